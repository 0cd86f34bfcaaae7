/*
 * Runs the tasks of a group stored earlier under the same name in the shared map. Each stored task
 * is cloned under a lock on the group entry. If the group has passthrough set, this task's file
 * settings are handed to the copy through checkMethod before it is performed, and the mode chooses
 * which settings are passed. The tasks run one after another on the calling thread.
 */
package de.nm.ant.group;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GroupTask
    extends AbstractGroup
{
    protected String basename;
    private File destdir;
    protected File destfile = null;
    private String extname;
    protected String mode = "ifnewer";
    protected File srcfile = null;
    protected File workdir;

    @Override
    public void execute()
        throws BuildException
    {
        if (name == null)
        {
            throw new BuildException("name must be set.");
        }

        GroupEntry groupentry = group.get(name);
        // An undefined name gives null here and is only logged as an empty group, not treated as
        // an error.
        Vector<Task> tasks = groupentry == null ? null : groupentry.tasks;

        logVerboseHeader("use group " + name);

        if (tasks != null)
        {
            for (Task task : tasks)
            {
                logVerbose("run task " + task.getTaskName());

                // Each use configures and runs its own copy of the stored task, so that runners on
                // several threads never share one. The copies share their wrapper, so they are
                // configured one at a time.
                try
                {
                    synchronized (groupentry)
                    {
                        task = checkTask((Task) task.clone());
                    }
                }
                catch (CloneNotSupportedException e)
                {
                    throwBuildException(e);
                }

                if (groupentry.passthrough)
                {
                    // Mode defaults to "ifnewer" and is compared ignoring case. Any other value
                    // takes the second branch, which passes destdir and extname instead of srcfile
                    // and destfile.
                    if ("ifnewer".equalsIgnoreCase(mode))
                    {
                        checkMethod(task, "setWorkdir", workdir);
                        checkMethod(task, "setSrcfile", srcfile);
                        checkMethod(task, "setDestfile", destfile);
                        checkMethod(task, "setBasename", basename);
                    }
                    else
                    {
                        checkMethod(task, "setDestdir", destdir);
                        // In this branch the copy's workdir is set from destdir; the workdir
                        // attribute of this task is not used.
                        checkMethod(task, "setWorkdir", destdir);
                        checkMethod(task, "setBasename", basename);
                        checkMethod(task, "setExtname", extname);
                    }
                }

                task.perform();
            }
        }
        else
        {
            logVerboseHeader("group is empty");
        }
    }

    public void setBasename(String basename)
    {
        this.basename = basename;
    }

    public void setDestdir(File destdir)
    {
        this.destdir = destdir;
    }

    public void setDestfile(File destfile)
    {
        this.destfile = destfile;
    }

    public void setExtname(String extname)
    {
        this.extname = extname;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    public void setSrcfile(File srcfile)
    {
        this.srcfile = srcfile;
    }

    public void setWorkdir(File workdir)
    {
        this.workdir = workdir;
    }
}
