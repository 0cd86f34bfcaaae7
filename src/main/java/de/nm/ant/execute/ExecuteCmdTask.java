/*
 * Collects command definitions into one static ConfigExecute shared by every instance of the task.
 * Definitions added by one task element can therefore be found through getEntry from anywhere in
 * the same JVM. execute only logs what has been collected.
 */
package de.nm.ant.execute;

import de.nm.ant.AbstractWorkerTask;
import de.nm.ant.config.ConfigExecute;

import java.util.List;

import org.apache.tools.ant.BuildException;

public class ExecuteCmdTask extends AbstractWorkerTask
{
    private static ConfigExecute confexe = new ConfigExecute();

    private static String osname = System.getProperty("os.name");

    /**
     * Case-insensitive prefix test on os.name.
     */
    public static boolean isWindows()
    {
        if (osname.toLowerCase().startsWith("windows"))
        {
            return true;
        }
        return false;
    }

    /**
     * get executing part for right os and name.
     * @param name of execution.
     * @return execution part.
     */
    public static ConfigExecute.Entry getEntry(final String name)
    {
        // Returns the first entry under the name, in the order it was added, whose osname regex
        // matches the whole os.name. It returns null when the name is unknown or no entry matches.
        final List<ConfigExecute.Entry> liste = confexe.get(name);
        if (liste != null)
        {
             for (final ConfigExecute.Entry entry : liste)
             {
                 if (osname.matches(entry.getOsname()))
                 {
                     return entry;
                 }
             }
        }
        return null;
    }

    /**
     * add entry from configuration.
     * @param entry execution config data.
     */
    public void addConfiguredConfigExecute(final ConfigExecute.Entry entry)
    {
        // Goes into the static map, so the entry outlives this task instance.
        confexe.put(entry);
    }

    @Override
    public void execute() throws BuildException
    {
        logVerboseHeader("define execute commands");
        logDebug(confexe.toString());
    }
}
