/*
 * Runs target systeminfo of the build file "info" and checks the log. It must start with
 * java.specification properties, must not hold java.vm.name, and must end with --quiet--.
 */
package de.nm.ant.info;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.nm.ant.AbstractBuildFileTest;

import org.junit.Test;

public class SystemInfoTaskTest extends AbstractBuildFileTest
{
    public SystemInfoTaskTest()
    {
        super("info");
    }

    @Test
    public void logsMatchingPropertiesWhenVerbose()
    {
        this.rule.executeTarget("systeminfo");
        final String log = this.rule.getLog();
        assertTrue(log, log.startsWith("java.specification."));
        // The expected value is read with System.getProperty in this JVM, which is the one
        // BuildFileRule runs Ant in.
        assertTrue(log, log.contains("java.specification.version=" + System.getProperty("java.specification.version")));
        assertFalse(log, log.contains("java.vm.name="));
        assertTrue(log, log.endsWith("--quiet--"));
    }
}
