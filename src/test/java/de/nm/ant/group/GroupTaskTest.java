/*
 * Runs targets of the build file "group" and checks the group tasks by their log, by the files
 * left under ${out}, and by failure messages.
 */
package de.nm.ant.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.nm.ant.AbstractBuildFileTest;

import org.junit.Test;

public class GroupTaskTest extends AbstractBuildFileTest
{
    public GroupTaskTest()
    {
        super("group");
    }

    @Test
    public void definedGroupRunsTwice()
    {
        this.rule.executeTarget("twice");
        // With limit -1, split keeps trailing empty strings, so two occurrences of "ran once;"
        // give three parts.
        assertEquals(3, this.rule.getLog().split("ran once;", -1).length);
    }

    @Test
    public void passesAttributesThroughByMode()
    {
        this.rule.executeTarget("passthrough");
        assertTrue(out("passed.txt").exists());
        assertFalse(out("doc.aux").exists());
        assertTrue(out("own.txt").exists());
        assertFalse(out("other.txt").exists());
    }

    @Test
    public void groupInThreadedLoopRunsItsOwnTasks()
    {
        this.rule.executeTarget("threads");
        // Counts every entry that File.list reports directly in ${out}, folders and files alike.
        assertEquals(401, out("").list().length);
    }

    @Test
    public void existingNameFailsWithoutOverwrite()
    {
        assertFails("nooverwrite", "group exists!");
    }

    @Test
    public void unknownGroupIsEmpty()
    {
        this.rule.executeTarget("unknown");
        assertTrue(this.rule.getLog().contains("group is empty"));
    }
}
