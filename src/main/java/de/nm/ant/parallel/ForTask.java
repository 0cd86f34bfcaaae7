/*
 * Counts from start up to but not including end in steps of count. For each value it sets the
 * project property named by param and runs the nested tasks. The property is removed once the loop
 * and any pool have finished.
 */
package de.nm.ant.parallel;

import de.nm.ant.config.VariableTask;
import de.nm.string.XString;

import org.apache.tools.ant.BuildException;

public class ForTask
    extends AbstractLoopTask
{
    private int count = 1;
    private Integer end = null;
    private String param = "i";
    private int start = 0;

    @Override
    public void execute()
    {
        if (end == null)
        {
            throw new BuildException("'end' must be set!");
        }

        if (count == 0)
        {
            throw new BuildException("'count' must be != 0!");
        }

        logVerboseHeader(XString.concat(param, ": ",
                "start=", String.valueOf(start),
                " end=", String.valueOf(end),
                " count=", String.valueOf(count)));

        // With start 0, end 10 and count 3 the values are 0, 3, 6 and 9; when start is not below
        // end nothing runs.
        for (int i = start; i < end; i += count)
        {
            logVerbose(XString.concat("set ", param, "=", String.valueOf(i)));

            VariableTask.setProperty(getProject(), param, String.valueOf(i));

            runTasks();
        }

        checkThread();

        logVerbose(XString.concat("remove ", param));

        VariableTask.removeProperty(getProject(), param);
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setEnd(Integer end)
    {
        this.end = end;
    }

    public void setParam(String param)
    {
        this.param = param;
    }

    public void setStart(int start)
    {
        this.start = start;
    }
}
