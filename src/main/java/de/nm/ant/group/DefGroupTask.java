/*
 * Defines a named group from the nested tasks. Execute checks the name and refuses to replace an
 * existing group when overwrite is off. It then copies the nested task list into a new entry with
 * the passthrough flag and stores it in the shared map, where GroupTask later looks it up by name.
 */
package de.nm.ant.group;

import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

public class DefGroupTask
    extends AbstractGroup
    implements TaskContainer
{
    private final Vector<Task>   nestedTasks = new Vector<Task>();

    protected boolean            overwrite   = true;

    private boolean passthrough = true;

    public void addTask(Task task)
    {
        nestedTasks.add(task);
    }

    @Override
    public void execute()
        throws BuildException
    {
        if (name == null)
        {
            throw new BuildException("name must be set.");
        }

        logVerboseHeader("create group " + name);

        // With overwrite on, which is the default, a second definition under the same name
        // replaces the first.
        if (!overwrite && group.containsKey(name))
        {
            throw new BuildException("group exists!");
        }

        Vector<Task> tasks = new Vector<Task>(nestedTasks.size());

        for (Task task : nestedTasks)
        {
            tasks.add(task);
            logVerbose("add task " + task.getTaskName());
        }

        GroupEntry groupentry = new GroupEntry();
        groupentry.tasks = tasks;
        groupentry.passthrough = passthrough;

        group.put(name, groupentry);
    }

    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    public void setPassthrough(boolean passthrough)
    {
        this.passthrough = passthrough;
    }
}
