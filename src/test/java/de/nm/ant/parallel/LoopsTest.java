/*
 * Runs the loop targets of the build file "loops" and checks them from the Ant log. It checks the
 * values a loop sets, that each value run on threads appears once, the failure messages, and the
 * order in which parallelqueue logs its loops.
 */
package de.nm.ant.parallel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.nm.ant.AbstractBuildFileTest;

import java.io.File;

import org.junit.Test;

public class LoopsTest extends AbstractBuildFileTest
{
    public LoopsTest()
    {
        super("loops");
    }

    @Test
    public void forSetsParamAndRemovesIt()
    {
        this.rule.executeTarget("for");
        // After the loop, ${i} stays unexpanded, which shows that the parameter is no longer set.
        assertTrue(this.rule.getLog().endsWith("count=4i=1;i=5;i=9;after=${i};"));
    }

    @Test
    public void forOnThreadsRunsEachValueOnce()
    {
        this.rule.executeTarget("for-threads");
        final String log = this.rule.getLog();
        for (int t = 0; t < 1000; t++)
        {
            // Splitting at the literal [t], with the brackets escaped for the regex and limit -1,
            // gives two parts only when [t] occurs exactly once. For t=7 this checks [7], which
            // [17] does not match.
            assertEquals(log, 2, log.split("\\[" + t + "\\]", -1).length);
        }
    }

    @Test
    public void forOnThreadsFailsWhenARunnerFailsWithFailOnAny()
    {
        assertFails("for-failonany", "Parallel execution interrupted.");
    }

    @Test
    public void forFailsWithoutEndOrStep()
    {
        assertFails("for-noend", "'end' must be set!");
        assertFails("for-count0", "'count' must be != 0!");
    }

    @Test
    public void forEachOverListAndFilesets()
    {
        this.rule.executeTarget("foreach");
        final String log = this.rule.getLog();
        // The relative path is logged with the platform's separator, so the expected text is built
        // with File.separator.
        assertTrue(log, log.contains("list=a;list=b;rel=sub" + File.separator + "y.txt;"));
        assertTrue(log, log.endsWith("full=" + out("fs/sub/y.txt").getAbsolutePath() + ";"));
    }

    @Test
    public void parallelQueueRunsTheLoopsOnItsPoolUntilAllWorkIsDone()
    {
        this.rule.executeTarget("parallelqueue");
        final String log = this.rule.getLog();
        // The log must show five loop entries in any order after queued;, then end;, so end; must
        // come after every loop has logged.
        assertTrue(log, log.matches(".*queued;(for\\d;|foreach[ab];){5}end;"));
        for (final String done : new String[] {"for0;", "for1;", "for2;", "foreacha;", "foreachb;"})
        {
            assertTrue(log, log.contains(done));
        }
    }
}
