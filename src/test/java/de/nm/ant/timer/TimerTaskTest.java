/*
 * Runs target timer of the build file "info" and matches the whole log: clock, the output of the
 * two nested tasks, then the elapsed time, which must be below one minute.
 */
package de.nm.ant.timer;

import static org.junit.Assert.assertTrue;

import de.nm.ant.AbstractBuildFileTest;

import org.junit.Test;

public class TimerTaskTest extends AbstractBuildFileTest
{
    public TimerTaskTest()
    {
        super("info");
    }

    @Test
    public void runsNestedTasksInOrderAndLogsTheTime()
    {
        this.rule.executeTarget("timer");
        final String log = this.rule.getLog();
        assertTrue(log, log.matches("clockfirst;second;clock: 0 minute\\(s\\) \\d+ second\\(s\\) \\d+ millisecond\\(s\\)"));
    }
}
