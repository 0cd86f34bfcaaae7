/*
 * Keeps a registry of named task groups shared by every instance in the JVM: a static map from
 * group name to an entry holding the stored tasks and a passthrough flag.
 */
package de.nm.ant.group;

import de.nm.ant.AbstractWorkerTask;

import java.util.HashMap;
import java.util.Vector;

import org.apache.tools.ant.Task;

public abstract class AbstractGroup
    extends AbstractWorkerTask
{
    protected class GroupEntry
    {
        Vector<Task> tasks;
        boolean      passthrough = true;
    }

    protected static final HashMap<String, GroupEntry> group = new HashMap<String, GroupEntry>();

    protected String                            name;

    public void setName(String name)
    {
        this.name = name;
    }
}
