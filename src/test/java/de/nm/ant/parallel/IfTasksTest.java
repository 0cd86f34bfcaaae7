/*
 * Runs targets of the build file "if" and checks the order of the log, the files written under
 * ${out}/dest, and the messages of the targets that must fail.
 */
package de.nm.ant.parallel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.nm.ant.AbstractBuildFileTest;

import java.io.IOException;

import org.junit.Test;

public class IfTasksTest extends AbstractBuildFileTest
{
    public IfTasksTest()
    {
        super("if");
    }

    @Test
    public void ifNewerRunsForNewerSourcesAndDepends() throws IOException
    {
        this.rule.executeTarget("ifnewer");
        final String log = this.rule.getLog();
        assertTrue(log, log.startsWith("a.txt--second--") && log.endsWith("--depends--b.txt"));
        assertEquals("a", read("dest/a.html"));
        assertEquals("b", read("dest/b.html"));
        assertFails("ifnewer-nodestextname", "No destextname set.");
    }

    @Test
    public void ifChecksumRunsForChangedContent() throws IOException
    {
        this.rule.executeTarget("ifchecksum");
        final String log = this.rule.getLog();
        // The pattern accepts a.txt and b.txt in either order before --second--, and only b.txt
        // after it.
        assertTrue(log, log.matches("(a.txtb.txt|b.txta.txt)--second--b.txt"));
        assertEquals("b changed", read("dest/b.out"));
        assertTrue(read("dest/mychecksum.properties").contains("a.txt="));
        // The message only has to contain the exception's class name.
        assertFails("ifchecksum-unknown", "NoSuchAlgorithmException");
    }

    @Test
    public void ifDiffCopiesNewerSourcesAndRunsTasksOnCopies() throws IOException
    {
        this.rule.executeTarget("ifdiff");
        assertFalse(out("dest/a-old.txt").exists());
        assertEquals("edited", read("dest/a.txt"));
        assertEquals("b", read("dest/b.txt"));
        // endsWith means that nothing is logged after the --second-- mark.
        assertTrue(this.rule.getLog().endsWith("--second--"));
        assertFails("ifdiff-nosrcdir", "No srcdir set.");
    }
}
