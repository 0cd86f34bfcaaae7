/*
 * Runs the nested tasks once per value. Before each run it sets a project property named by param
 * (default "i") to the value, and it removes the property after the loop. Values come from list
 * split by delimiter, or else from the files included by the filesets, given as relative paths or
 * as absolute ones when full is set.
 */
package de.nm.ant.parallel;

import de.nm.ant.config.VariableTask;
import de.nm.string.XString;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.FileSet;

public class ForEachTask
    extends AbstractLoopTask
{
    private String delimiter = ",";
    private final List<FileSet> fileset = new Vector<FileSet>();
    private boolean full = false;
    private String list = null;
    private String param = "i";

    public void addFileset(FileSet set)
    {
        fileset.add(set);
    }

    @Override
    public void execute()
    {
        if (list != null)
        {
            // The delimiter is a regular expression for String.split, so "a,b,,c" gives "a", "b",
            // "" and "c", and trailing empty values are dropped. A delimiter such as "." or "|"
            // needs escaping.
            String[] split = list.split(delimiter);
            for (String value : split)
            {
                logVerbose(XString.concat("set ", param, "=", value));

                VariableTask.setProperty(getProject(), param, value);

                runTasks();
            }
        }
        else
        {
            for (FileSet fs : fileset)
            {
                DirectoryScanner ds = fs.getDirectoryScanner(getProject());
                String[] files = ds.getIncludedFiles();
                File dir = fs.getDir();
                for (String f : files)
                {
                    String value = f;
                    if (full)
                    {
                        value = createFile(dir, f).getAbsolutePath();
                    }
                    logVerbose(XString.concat("set ", param, "=", value));
                    /*
                     * set param
                     */
                    VariableTask.setProperty(getProject(), param, value);

                    runTasks();
                }
            }
        }

        // Waits for queued runners before the property is removed, unless an external queue is
        // used.
        checkThread();

        logVerbose(XString.concat("remove ", param));

        VariableTask.removeProperty(getProject(), param);
    }

    public void setDelimiter(String delimiter)
    {
        this.delimiter = delimiter;
    }

    public void setFull(boolean full)
    {
        this.full = full;
    }

    public void setList(String list)
    {
        this.list = list;
    }

    public void setParam(String param)
    {
        this.param = param;
    }
}
