/*
 * Performs nested tasks in order and logs the elapsed wall-clock time under the configured name,
 * split into minutes, seconds and milliseconds.
 */
package de.nm.ant.timer;

import de.nm.ant.AbstractWorkerTask;
import de.nm.string.XString;

import java.util.ArrayList;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

public class TimerTask extends AbstractWorkerTask implements TaskContainer {

    private static final int MILLIS_PER_MINUTE = 60000;
    /**
     * Label for both header log lines; stays default unless setName is called.
     */
    private String name = "default";

    private final ArrayList<Task> nestedTasks = new ArrayList<Task>();

    public void addTask(final Task task) {
        nestedTasks.add(task);
    }

    public void execute() {
        logVerboseHeader(name);
        final long start = System.currentTimeMillis();
        for (Task task : nestedTasks) {
            task = checkTask(task);
            task.perform();
        }
        final long elapsed = System.currentTimeMillis() - start;
        final long min = elapsed / MILLIS_PER_MINUTE;
        final long sec = (elapsed % MILLIS_PER_MINUTE) / 1000;
        // Remainder after whole minutes and seconds. For example, 125430 ms gives 2 minutes, then
        // 5430 ms leaves 5 seconds, and 430 milliseconds remain.
        final long mil = elapsed - (min * MILLIS_PER_MINUTE) - (sec * 1000);
        logVerboseHeader(XString.concat(name, ": ", min, " minute(s) ", sec, " second(s) ", mil, " millisecond(s)"));
    }

    public void setName(final String name) {
        this.name = name;
    }

}
