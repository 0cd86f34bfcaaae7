/*
 * Runs targets of the build file "execute" and checks three things: the command output in the Ant
 * log, the entries left in the folder ${out}, and the failure messages.
 */
package de.nm.ant.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.nm.ant.AbstractBuildFileTest;

import java.util.Arrays;

import org.junit.Test;

public class ExecuteCmdTaskTest extends AbstractBuildFileTest
{
    public ExecuteCmdTaskTest()
    {
        super("execute");
    }

    @Test
    public void runsCommandWithoutEntry()
    {
        this.rule.executeTarget("plain");
        assertTrue(this.rule.getLog(), this.rule.getLog().contains("plain output"));
    }

    @Test
    public void entryParamsReplaceTheName()
    {
        this.rule.executeTarget("params");
        assertTrue(this.rule.getLog(), this.rule.getLog().contains("from entry and args"));
        // Each test gets a fresh setUp and init run, so this failing target runs after target
        // params in the same emptied ${out}.
        assertFails("emptyparams", "At least, one parameter must be set!");
    }

    @Test
    public void scriptEntryRunsThroughShellcmd()
    {
        this.rule.executeTarget("script");
        final String log = this.rule.getLog();
        assertTrue(log, log.contains("greeting=hello"));
        assertTrue(log, log.contains("a  b; done"));
        assertTrue(log, log.contains("greeting=kept"));
        // Arrays.toString of the whole listing makes the check exact: ${out} must hold only the
        // entry kept, and kept must hold exactly one entry.
        assertEquals("[kept]", Arrays.toString(out("").list()));
        assertEquals(1, out("kept").list().length);
    }

    @Test
    public void failingCommandFails()
    {
        // assertFails passes when the BuildException message contains this text anywhere, not only
        // when the two are equal.
        assertFails("failing", "ERROR (3) -c exit 3");
    }
}
