/*
 * Runs targets of the build file "variable" and checks the Ant log, or the message of the
 * BuildException a target throws.
 */
package de.nm.ant.config;

import static org.junit.Assert.assertTrue;

import de.nm.ant.AbstractBuildFileTest;

import org.junit.Test;

public class VariableTaskTest extends AbstractBuildFileTest
{
    public VariableTaskTest()
    {
        super("variable");
    }

    @Test
    public void setsOverwritesRemovesAndLoads()
    {
        this.rule.executeTarget("setremoveload");
        final String log = this.rule.getLog();
        assertTrue(log, log.contains("x=12;"));
        // Ant leaves a reference to an unset property as it stands, so the literal ${x} in the log
        // shows that x was removed.
        assertTrue(log, log.contains("removed=${x};"));
        assertTrue(log, log.contains("a=A;"));
    }

    @Test
    public void otherOsSkips()
    {
        this.rule.executeTarget("otheros");
        assertTrue(this.rule.getLog().contains("y=${y};"));
    }

    @Test
    public void failsWithoutNameAndFile()
    {
        assertFails("noname", "'name' or 'file' must be set!");
    }
}
