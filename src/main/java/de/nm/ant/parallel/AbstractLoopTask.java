/*
 * Base for loop tasks that rerun their nested tasks once per iteration. runTasks clones the nested
 * tasks and either performs the copies at once or hands them as one runner to the pool.
 * checkThread, called after the loop, waits for the pool.
 */
package de.nm.ant.parallel;

import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

public class AbstractLoopTask
    extends AbstractParallelTask
    implements TaskContainer
{
    protected final Vector<Task> nestedTasks = new Vector<Task>();

    public void addTask(Task task)
    {
        nestedTasks.add(task);
    }

    protected void checkThread()
    {
        if (!parallelQueue && isThread())
        {
            waitForFinish();
        }
    }

    protected void runTasks()
    {
        List<Task> copytask = copyTask(nestedTasks);

        if (!isThread())
        {
            for (Task task : copytask)
            {
                task = checkTask(task);
                task.perform();
            }
        }
        else
        {
            for (Task task : copytask)
            {
                // The checked result is dropped here; each runner calls checkTask on the copy
                // again before performing it.
                checkTask(task);
            }

            addRunnerTasks(copytask);
        }
    }
}
