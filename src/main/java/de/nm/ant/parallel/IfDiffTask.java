/*
 * Copies source files into destdir when XFile.copyisnewer reports a copy. For each copied file it
 * runs clones of the nested tasks configured with destdir and the file's basename and extname.
 * Sources come from filesets resolved against srcdir and from srcdir entries whose name matches
 * regexpfile. Each copied destination is queued in destfilelist and taken off again by runTasks,
 * which either performs the copies at once or queues them on the pool. Execute then waits for the
 * pool unless it is external.
 */
package de.nm.ant.parallel;

import de.nm.file.XFile;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;
import org.apache.tools.ant.types.FileSet;

public class IfDiffTask
    extends AbstractParallelTask
    implements TaskContainer
{
    private File                srcdir;

    private File                destdir;

    private final LinkedList<File> destfilelist = new LinkedList<File>();

    private final List<FileSet> fileset       = new ArrayList<FileSet>();

    private final Vector<Task>  nestedTasks   = new Vector<Task>();

    private String regexpfile;

    public void addFileset(FileSet set)
    {
        fileset.add(set);
    }

    public void addTask(Task task)
    {
        nestedTasks.add(task);
    }

    @Override
    public void execute()
    {
        if (srcdir == null)
        {
            throw new BuildException("No srcdir set.");
        }

        if (destdir == null)
        {
            throw new BuildException("No destdir set.");
        }

        // The pool is built before logStatus, so the logged thread counts are the computed ones.
        checkInit();

        logStatus();

        LinkedList<File> todofiles = new LinkedList<File>();

        // collect files
        for (FileSet fs : fileset)
        {
            DirectoryScanner ds = fs.getDirectoryScanner(getProject());
            String[] files = ds.getIncludedFiles();

            for(String f : files)
            {
                // Fileset paths are resolved against srcdir, not against the fileset's own dir.
                todofiles.add(createFile(srcdir, f));
            }
        }

        // search regexp files
        if (regexpfile != null)
        {
            // Only direct entries of srcdir are listed, directories included, and the whole name
            // must match the pattern.
            File[] files = srcdir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname)
                {
                    if (pathname.getName().matches(regexpfile))
                    {
                        return true;
                    }
                    return false;
                }
            });

            // listFiles gives null when srcdir is not a directory or cannot be read.
            if (files != null)
            {
                for(File f : files)
                {
                    todofiles.add(f);
                }
            }
        }

        /**
         * exec tasks
         */
        while (!todofiles.isEmpty())
        {
            File sf = todofiles.removeFirst();

            // A missing source is only logged; copyisnewer still gets it and decides.
            if (!sf.exists())
            {
                log("File " + sf.getAbsoluteFile() + " not exists!", Project.MSG_ERR);
            }

            // The destination keeps the source's file name, so two sources with the same name map
            // to one destination.
            File df = new File(destdir + File.separator + sf.getName());

            try
            {
                if (XFile.copyisnewer(sf, df))
                {
                    /*
                      LOG Message
                     */
                    if (verboseheader) log("<" + sf.getName() + ">", Project.MSG_INFO);

                    destfilelist.add(df);

                    if (verbose)
                    {
                        log("copy " + sf.getAbsolutePath() + " to " + df.getAbsolutePath());
                    }

                    runTasks();
                }
            }
            catch (IOException e)
            {
                // An I/O failure is logged and the loop goes on with the next file.
                log(getClass().getName() + e.getMessage(), Project.MSG_ERR);
            }
        }

        if (!parallelQueue && isThread())
        {
            waitForFinish();
        }
    }

    private void runTasks()
    {
        // destfilelist holds at most the one file just added by execute, so each call handles
        // exactly that file.
        if (!destfilelist.isEmpty())
        {
            File file = destfilelist.removeFirst();

            if (!isThread())
            {
                List<Task> copytask = copyTask(nestedTasks);
                for (Task task : copytask)
                {
                    task = checkTask(task);

                    checkMethod(task, "setDestdir", destdir);
                    checkMethod(task, "setWorkdir", destdir);
                    checkMethod(task, "setBasename", createBasename(file));
                    checkMethod(task, "setExtname", createExtname(file));

                    task.perform();
                }
            }
            else
            {
                // Configured the same way as in the unthreaded branch, but the copies go to the
                // pool as one runner, which runs them in order.
                List<Task> copytask = copyTask(nestedTasks);
                for (Task task : copytask)
                {
                    task = checkTask(task);

                    checkMethod(task, "setDestdir", destdir);
                    checkMethod(task, "setWorkdir", destdir);
                    checkMethod(task, "setBasename", createBasename(file));
                    checkMethod(task, "setExtname", createExtname(file));
                }

                addRunnerTasks(copytask);
            }
        }
    }

    public void setDestdir(File destdir)
    {
        this.destdir = destdir;
    }

    public void setRegExpFile(String file)
    {
        this.regexpfile = file;
    }

    public void setSrcdir(File srcdir)
    {
        this.srcdir = srcdir;
    }
}
