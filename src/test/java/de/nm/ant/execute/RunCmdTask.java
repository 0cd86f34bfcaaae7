/*
 * Ant task that lets the tests drive AbstractWorkerTask's command helpers. Ant calls the setters
 * from the task's attributes before execute. execute builds an Execute on the handler from
 * executeStramHandler, sets its working directory to workdir, and hands the split args and command
 * to executeCmd. An IOException from that call goes to throwBuildException.
 */
package de.nm.ant.execute;

import de.nm.ant.AbstractWorkerTask;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.ExecuteStreamHandler;
import org.apache.tools.ant.types.Commandline;

/**
 * The tests' own task built on AbstractWorkerTask: runs command with args in workdir through
 * executeCmd.
 */
public class RunCmdTask extends AbstractWorkerTask
{
    private String args;
    private String command;
    private File workdir;

    @Override
    public void execute()
    {
        final ExecuteStreamHandler esh = executeStramHandler();
        final Execute exe = new Execute(esh);
        setExecuteWorkingDir(exe, this.workdir);
        try
        {
            // Commandline.translateCommandline splits args at blanks but keeps quoted parts whole,
            // so "a 'b c'" gives two arguments.
            executeCmd(esh, exe, Commandline.translateCommandline(this.args), this.command);
        }
        catch (final IOException e)
        {
            throwBuildException(e);
        }
    }

    public void setArgs(final String args)
    {
        this.args = args;
    }

    public void setCommand(final String command)
    {
        this.command = command;
    }

    public void setWorkdir(final File workdir)
    {
        this.workdir = workdir;
    }
}
