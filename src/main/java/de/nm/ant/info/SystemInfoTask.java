/*
 * Logs the JVM system properties as key=value lines when verbose is on, keeping only keys that
 * match the filter pattern.
 */
package de.nm.ant.info;

import de.nm.ant.AbstractWorkerTask;
import de.nm.string.XString;

import java.util.Enumeration;
import java.util.Properties;

public class SystemInfoTask
    extends AbstractWorkerTask
{
    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    private String filter = "";


    @Override
    public void execute()
    {
        if (verbose)
        {
            Properties props = System.getProperties();

            for (Enumeration<Object> keys = props.keys(); keys.hasMoreElements();)
            {
                String key = (String) keys.nextElement();
                // An empty filter keeps every key. Otherwise String.matches needs the whole key to
                // match, so "java.*" keeps "java.version" but "version" alone does not match it.
                if ((filter.length() == 0) || (key.matches(filter)))
                {
                    String value = props.getProperty(key);
                    logVerbose(XString.concat(key, "=", value));
                }
            }
        }
    }
}
