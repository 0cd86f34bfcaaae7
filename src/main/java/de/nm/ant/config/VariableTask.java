/*
 * Ant task that sets, removes or bulk-loads project properties, optionally only when os.name
 * matches a regex. execute picks exactly one action: an OS mismatch only logs, remove deletes the
 * name, a file loads every property in it, and otherwise name is set to value. The static helpers
 * reach into the project's property tables through XObject.getValue by member name, and
 * setProperty writes into them directly.
 */
package de.nm.ant.config;

import de.nm.ant.AbstractWorkerTask;
import de.nm.file.XFile;
import de.nm.object.XObject;
import de.nm.string.XString;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class VariableTask extends AbstractWorkerTask
{
	/**
	 * Regex matched against the whole os.name. Null applies the task on every OS.
	 */
	private String osname = null;
	public void setOsname(String osname)
	{
		this.osname = osname;
	}

	private static final String REF_PROPERTY_HELPER = "ant.PropertyHelper";

	private static final String USERPROP = "userProperties";
    private static final String PROP = "properties";

    /**
     * Removes the name from four tables: the project's "properties" and "userProperties", then the
     * same two on the "ant.PropertyHelper" reference. Each lookup has its own catch, so a missing
     * table does not stop the remaining removals. The method is synchronized on the class, so
     * calls to it and to setProperty run one at a time.
     */
    public static synchronized void removeProperty(final Project project, String name)
    {
        @SuppressWarnings("unchecked")
        Hashtable<String, String> properties = null;
        try
        {
            properties = (Hashtable<String, String>) XObject.getValue(project, PROP); 
            if (properties != null)
            {
                properties.remove(name);
            }
        }
        catch(Exception e)
        {
            // do nothing!
        }
        
        try
        {
            properties = (Hashtable<String, String>) XObject.getValue(project, USERPROP); 
            if (properties != null)
            {
                properties.remove(name);
            }
        }
        catch(Exception e)
        {
            // do nothing!
        }

        try
        {
            final Object property_helper = project.getReference(REF_PROPERTY_HELPER); 
            if (property_helper != null)
            {
                try
                {
                    properties = (Hashtable<String, String>) XObject.getValue(property_helper, PROP); 
                    if (properties != null)
                    {
                        properties.remove(name);
                    }
                }
                catch(Exception e)
                {
                    // do nothing!
                }
                
                try
                {
                    properties = (Hashtable<String, String>) XObject.getValue(property_helper, USERPROP); 
                    if (properties != null)
                    {
                        properties.remove(name);
                    }
                }
                catch(Exception e)
                {
                    // do nothing!
                }
            }
        }
        catch(Exception e)
        {
            // do nothing!
        }
    }
    
	/**
	 * Expands ${...} references against the current project first, so "${base}/lib" with base=/opt
	 * becomes "/opt/lib". It then puts the result straight into the "properties" table, which
	 * replaces any existing value. If that table is null or the lookup throws, it falls back to
	 * setUserProperty.
	 */
	public static synchronized void setProperty(final Project project, String name, String value)
	{
		String newvalue = project.replaceProperties(value);
		try
		{
			@SuppressWarnings("unchecked")
			Hashtable<String, String> properties = (Hashtable<String, String>) XObject.getValue(project, PROP); 
        	if (properties == null)
        	{
				project.setUserProperty(name, newvalue);
        	}
        	else
        	{
        		properties.put(name, newvalue);
        	}
		}
		catch (Exception e)
		{
			project.setUserProperty(name, newvalue);
		}
	}

    private String name = null;
	private boolean remove = false;
	/**
	 * Defaults to the empty string, so a task with only a name sets that property to "".
	 */
	private String value = "";
	private File file = null;

	private void checkName()
	{
		if (this.name == null)
		{
			throw new BuildException("'name' must be set!");
		}
	}

	/**
	 * Read once when the class loads and shared by all instances.
	 */
	private static String os = System.getProperty("os.name");

	@Override
	public void execute() throws BuildException
	{
		// At least one of name or file is required, even when remove is set.
		if (this.name == null && this.file == null)
		{
			throw new BuildException("'name' or 'file' must be set!");
		}

		// matches needs the whole string to fit, so "Windows.*" matches "Windows 10" but "Windows"
		// alone does not. remove takes precedence over file, and name is ignored when a file is
		// loaded.
		if (this.osname != null && !os.matches(this.osname))
		{
			logDebug(XString.concat("os not matching: ", os, " != ", this.osname));
		}
		else if (this.remove)
		{
			checkName();
			removeProperty(getProject(), this.name);
			logVerbose(XString.concat("remove ", this.name));
		}
		else if (this.file != null)
		{
			loadFile();
		}
		else
		{
			checkName();
			setProperty(getProject(), this.name, this.value);
			logVerbose(XString.concat("set ", this.name, "=", this.value));
		}
	}

	/**
	 * A missing file fails the build. Otherwise the file is read with the task's encoding into
	 * java.util.Properties, and each key goes through setProperty, so its value is expanded
	 * against the properties already set. Hashtable enumeration does not follow the file order, so
	 * a value that refers to another key in the same file depends on which key was set first. The
	 * reader is closed by try-with-resources, and an IOException becomes a BuildException.
	 */
	private void loadFile()
	{
        if (!this.file.exists())
        {
            throw new BuildException("file '" + this.file.getName() + "' dont exists!");
        }

        try (final Reader in = XFile.getReader(this.file, this.encoding))
        {
            logVerbose(this.file, " loading properties.");
            final Properties props = new Properties();
            props.load(in);

            final Enumeration<Object> en = props.keys();
            while(en.hasMoreElements())
            {
                String name = (String) en.nextElement();
                String value = props.getProperty(name);
                setProperty(getProject(), name, value);
                logVerbose(XString.concat("set ", name, "=", value));
            }
        }
        catch (final IOException e)
        {
            throwBuildException(e);
        }
	}

	public void setFile(final File file)
	{
		this.file = file;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setRemove(final boolean remove)
	{
		this.remove = remove;
	}

	public void setValue(final String value)
	{
		this.value = value;
	}
}
