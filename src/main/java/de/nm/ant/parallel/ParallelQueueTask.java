/*
 * Performs nested tasks in order, first offering each one the shared workQueue and threadPool
 * through a reflective useParallelQueue call. After all tasks have been performed, it waits for
 * the queued work to finish.
 */
package de.nm.ant.parallel;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

public class ParallelQueueTask extends AbstractParallelTask implements TaskContainer {

    private final Vector<Task> nestedTasks = new Vector<Task>();

    public void addTask(final Task task) {
        nestedTasks.add(task);
    }

    @Override
    public void execute() {

        checkInit();
        logStatus();

        for (Task task : nestedTasks) {
            task = checkTask(task);

            try {
                Class<? extends Task> c = task.getClass();
                // Tasks without a public useParallelQueue(LinkedBlockingQueue, ThreadPoolExecutor)
                // throw here; the exception is swallowed and they simply run on their own.
                Method m = c.getMethod("useParallelQueue", LinkedBlockingQueue.class, ThreadPoolExecutor.class);
                m.invoke(task, workQueue, threadPool);
                logDebug("set queue");
            } catch (Exception e) {
                // ignore
            }

            logVerbose("run task " + task.getTaskName());
            task.perform();

        }
        // Reached only after every nested task has been performed, so all work they queued is
        // awaited together.
        waitForFinish();
        logVerbose("stopping");
    }
}
