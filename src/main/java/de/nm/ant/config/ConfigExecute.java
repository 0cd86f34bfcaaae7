/*
 * Holds named command definitions for Ant. Each Entry collects an OS name pattern, a parameter
 * list, an optional shell command, environment variables and inline script text. The outer class
 * groups entries by name in a map of lists, so several OS variants can share one name. Entries
 * come in through addEntry or put and are looked up by name with get, which returns null for an
 * unknown name. The JVM's os.name value, read once into a static field, decides the default script
 * extension.
 */
package de.nm.ant.config;

import de.nm.file.CsvReader;
import de.nm.string.XString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Environment;

public class ConfigExecute
{
    /**
     * One command definition. Ant fills it through the setters and add methods, and the owning
     * ConfigExecute files it under its name.
     */
    public static class Entry
    {
        /**
         * Defaults to true; the flag is only stored and returned here.
         */
        private boolean deleteScript = true;
        private final Environment env = new Environment();
        private String name;
        private String osname;
        private String[] params;
        /**
         * Null means getScriptext derives the extension from the OS instead of returning this
         * field.
         */
        private String scriptext = null;
        private String[] shellcmd = null;
        private final StringBuilder text = new StringBuilder(512);

        public void addEnv(final Environment.Variable variable)
        {
            this.env.addVariable(variable);
        }

        /**
         * Trims each chunk, skips null or blank ones and ends every kept chunk with a newline, so
         * "  echo hi  " is stored as "echo hi\n". Any kept chunk makes isScript true.
         */
        public void addText(final String txt)
        {
            if (txt != null && txt.trim().length() > 0)
            {
                this.text.append(txt.trim()).append("\n");
            }
        }

        public Environment getEnv()
        {
            return this.env;
        }

        public String getName()
        {
            return this.name;
        }

        public String getOsname()
        {
            return this.osname;
        }

        public String[] getParams()
        {
            return this.params;
        }

        /**
         * An explicit extension always wins. Otherwise the result is ".cmd" when os.name starts
         * with "Windows" or "windows", and "" for Linux and for every other OS.
         */
        public String getScriptext()
        {
            if (this.scriptext == null)
            {
                if (ConfigExecute.osname.matches("[Ww]indows.*"))
                {
                    return ".cmd";
                }
                if (ConfigExecute.osname.matches("[Ll]inux.*"))
                {
                    return "";
                }
                return "";
            }
            return this.scriptext;
        }

        public String[] getShellcmd()
        {
            return this.shellcmd;
        }

        public String getText()
        {
            return this.text.toString();
        }

        public boolean isDeleteScript()
        {
            return this.deleteScript;
        }

        /**
         * True as soon as at least one non-blank text chunk has been added.
         */
        public boolean isScript()
        {
            if (this.text.length() > 0)
            {
                return true;
            }
            return false;
        }

        public void setDeleteScript(final boolean deleteScript)
        {
            this.deleteScript = deleteScript;
        }

        public void setName(final String name)
        {
            this.name = name;
        }

        public void setOsname(final String osname)
        {
            this.osname = osname;
        }

        /**
         * Reads only the first record of the string through CsvReader, with a space as separator
         * and a single quote as quote character, then drops empty entries. A read failure is
         * printed and treated like an empty result. An empty result throws a BuildException, which
         * adds name and osname only if they were set before this call.
         */
        public void setParams(final String sparam)
        {
            final CsvReader csv = new CsvReader(sparam, ' ', '\'', -1);
            try
            {
                this.params = CsvReader.removeEmptyEntries(csv.next());
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                this.params = null;
            }
            if (this.params == null || this.params.length == 0)
            {
                final StringBuilder message = new StringBuilder(255);
                message.append("At least, one parameter must be set!");
                if (this.name != null)
                {
                    message.append(" name=").append(this.name);
                }
                if (this.osname != null)
                {
                    message.append(" osname=").append(this.osname);
                }
                throw new BuildException(message.toString());
            }
        }

        public void setScriptext(final String scriptext)
        {
            this.scriptext = scriptext;
        }

        /**
         * Parsed the same way as setParams, but an empty result is accepted, and a read failure
         * leaves shellcmd null.
         */
        public void setShellcmd(final String sshellcmd)
        {
            final CsvReader csv = new CsvReader(sshellcmd, ' ', '\'', -1);
            try
            {
                this.shellcmd = CsvReader.removeEmptyEntries(csv.next());
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                this.shellcmd = null;
            }
        }

        /**
         * Gives "name osname -> p1,p2", followed by an environment section and a text section when
         * those are non-empty.
         */
        @Override
        public String toString()
        {
            final StringBuilder buf = new StringBuilder(255);
            buf.append(XString.concat(this.name, " ", this.osname, " -> "));
            buf.append(this.params == null ? "" : XString.append(',', this.params));
            final Vector<Environment.Variable> envv = this.env.getVariablesVector();
            if (envv.size() > 0)
            {
                buf.append("\nEnvirionment:\n");
                for (final Environment.Variable v : envv)
                {
                    buf.append(v.getContent());
                    buf.append(" ");
                }
            }
            if (this.text.length() > 0)
            {
                buf.append("\nText:\n");
                buf.append(this.text);
            }
            return buf.toString();
        }
    }

    /**
     * Shared by all instances and used by Entry.getScriptext.
     */
    private static String osname = System.getProperty("os.name");

    /**
     * Maps each entry name to its entries in the order they were added. A null name is a valid
     * HashMap key.
     */
    private final HashMap<String, ArrayList<Entry>> map = new HashMap<String, ArrayList<Entry>>();

    /**
     * add entry from configuration.
     * @param entry execution config data.
     */
    public void addEntry(final Entry entry)
    {
        put(entry);
    }

    public List<Entry> get(final String name)
    {
        return this.map.get(name);
    }

    /**
     * Rejects a null entry. Otherwise it appends the entry to the list for its name and creates
     * that list on first use, so duplicates are kept rather than replaced.
     */
    public void put(final Entry entry)
    {
        if (entry == null)
        {
            throw new IllegalArgumentException("entry is null!");
        }
        ArrayList<Entry> liste = this.map.get(entry.getName());
        if (liste == null)
        {
            liste = new ArrayList<Entry>();
            this.map.put(entry.getName(), liste);
        }
        liste.add(entry);
    }

    /**
     * Prints one block per name with one entry per line and a dashed separator after each block.
     * The order of the names follows the HashMap and is not defined.
     */
    @Override
    public String toString()
    {
        final StringBuilder buf = new StringBuilder(255);
        final Iterator<String> it = this.map.keySet().iterator();
        while (it.hasNext())
        {
            final String key = it.next();
            final ArrayList<Entry> liste = this.map.get(key);
            final Iterator<Entry> iterator = liste.iterator();
            while (iterator.hasNext())
            {
                final Entry entry = iterator.next();
                buf.append(entry);
                buf.append("\n");
            }
            buf.append("-------------\n");
        }
        return buf.toString();
    }
}
