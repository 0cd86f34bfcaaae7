package de.nm.ant;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildFileRule;
import org.junit.Before;
import org.junit.Rule;

/**
 * Runs the targets of one build file of src/test/resources in real Ant. The build file taskdefs
 * the tasks it uses and works in the folder ${out} under target/ (Maven's basedir is the build
 * files' basedir), which its target "init" empties.
 */
public abstract class AbstractBuildFileTest
{
    @Rule
    public final BuildFileRule rule = new BuildFileRule();

    private final String buildfile;

    protected AbstractBuildFileTest(final String buildfile)
    {
        this.buildfile = buildfile;
    }

    protected void assertFails(final String target, final String message)
    {
        try
        {
            this.rule.executeTarget(target);
            fail(target + " did not fail");
        }
        catch (final BuildException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    protected File out(final String path)
    {
        return new File(this.rule.getProject().getProperty("out"), path);
    }

    protected String read(final String path) throws IOException
    {
        return new String(Files.readAllBytes(out(path).toPath()), StandardCharsets.UTF_8);
    }

    @Before
    public void setUp()
    {
        this.rule.configureProject("src/test/resources/" + this.buildfile + ".xml");
        this.rule.executeTarget("init");
    }
}
