/*
 * Runs targets of the build file "files" and checks the files the copy and remove tasks leave
 * under ${out}. Where a test also names a second target, that target must fail with the given
 * message.
 */
package de.nm.ant.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.nm.ant.AbstractBuildFileTest;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class FilesTest extends AbstractBuildFileTest
{
    public FilesTest()
    {
        super("files");
    }

    @Test
    public void copyNamespaceFoldsThePathIntoTheName()
    {
        this.rule.executeTarget("copynamespace");
        assertTrue(out("to/a_b_c.txt").exists());
        assertFails("copynamespace-notodir", "'todir' not!");
    }

    @Test
    public void copyReplaceExpandsProperties() throws IOException
    {
        this.rule.executeTarget("copyreplace");
        assertEquals("hello world", read("dest.txt"));
        assertEquals("hello world", read("tpl-out"));
        assertFails("copyreplace-nosrcfile", "'scrfile' not set!");
    }

    @Test
    public void copySubDirFollowsItsFlags() throws IOException
    {
        this.rule.executeTarget("copysubdir");
        assertEquals("new", read("newer/A/x"));
        assertEquals("y", read("newer/A/B/y"));
        // Neither top nor the dot name .hid reaches newer/: a file lying directly in the source
        // folder is not copied, and without the dot flag neither is a name starting with '.'.
        assertFalse(out("newer/top").exists());
        assertFalse(out("newer/A/.hid").exists());
        // Under older/, x keeps its old content, while y, which had no destination yet, is still
        // copied.
        assertEquals("old", read("older/A/x"));
        assertEquals("y", read("older/A/B/y"));
        assertEquals("new", read("force/A/x"));
        assertEquals("hidden", read("dot/A/.hid"));
        // The listing holds only B, which shows that the first-level folder A is dropped from the
        // destination path.
        assertEquals("[B]", Arrays.toString(out("skip").list()));
        assertEquals("y", read("skip/B/y"));
    }

    @Test
    public void removeTasksDeleteTheRightFiles()
    {
        this.rule.executeTarget("remove");
        final String[] left = out("").list();
        Arrays.sort(left);
        // Sorting makes the check independent of the order File.list returns, so only the set of
        // names matters.
        assertEquals("[doc.log, other.tex]", Arrays.toString(left));
        assertFails("remove-noextname", "No extname set.");
        assertFails("removeother-noothernames", "No othernames set.");
    }
}
