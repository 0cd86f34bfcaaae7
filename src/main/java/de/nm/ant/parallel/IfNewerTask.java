/*
 * Runs its nested Ant tasks once for each source file whose destination file is out of date.
 * execute gathers sources from the nested filesets and from a name pattern in srcdir. checkNewer
 * maps each source to destdir/basename.destextname and, if it needs rebuilding, calls runTasks.
 * runTasks copies the nested tasks, passes the copies the source, destination, basename and
 * destdir, and either performs them at once or hands them to addRunnerTasks. Queued work is
 * awaited at the end unless a shared parallel queue is in use.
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

public class IfNewerTask extends AbstractParallelTask implements TaskContainer {

    protected File destdir;
    /**
     * Extension appended after a dot to each source basename to name the destination; required.
     */
    protected String destextname;
    protected final List<FileSet> fileset = new ArrayList<FileSet>();
    protected final Vector<Task> nestedTasks = new Vector<Task>();
    protected File srcdir;
    /**
     * Regular expression matched against the whole file name of entries directly in srcdir;
     * optional.
     */
    protected String srcextname;


    public void addFileset(final FileSet set) {
        fileset.add(set);
    }

    public void addTask(final Task task) {
        nestedTasks.add(task);
    }

    private void checkNewer(final LinkedList<File> todofiles) {
        final long lastModified = getLastModified();
        // Drains the list: n is fixed before the loop and every pass removes the head, so each
        // file is handled once and the list ends empty.
        for (int i = 0, n = todofiles.size(); i < n; i++) {
            final File sf = todofiles.removeFirst();
            // A missing source is only logged; it still goes through the date test below.
            if (!sf.exists()) {
                log("File " + sf.getAbsoluteFile() + " not exists!", Project.MSG_ERR);
            }
            // For basename report and destextname pdf this gives destdir/report.pdf.
            final File df = new File(destdir + File.separator + XFile.getBasename(sf) + "." + destextname);
            try {
                // Rebuild when the source is newer or the destination is older than
                // getLastModified(). File.lastModified() returns 0 for a missing destination, so a
                // missing destination also rebuilds whenever that threshold is above zero.
                if (XFile.isnewerDate(sf, df) || df.lastModified() < lastModified) {
                    if (verboseheader) {
                        log(sf.getName(), Project.MSG_INFO);
                    }
                    if (verbose) {
                        log(sf.getAbsolutePath() + " -> " + df.getAbsolutePath());
                    }
                    runTasks(sf, df);
                }
            } catch (final IOException e) {
                log(this.getClass().getName() + " " + e.getMessage(),Project.MSG_ERR);
            }
        }
    }

    /**
     * Waits for queued runners here only in threaded mode without parallelQueue; with
     * parallelQueue set, waiting is left to whoever owns the queue.
     */
    protected void checkThread() {
        if (!parallelQueue && isThread()) {
            waitForFinish();
        }
    }
    @Override
    public void execute() {
        checkNewer(todofiles());
        checkThread();
    }

    /**
     * Copies nestedTasks for each source, so every file gets its own task instances. Each copy is
     * passed workdir, source, destination and basename through checkMethod by setter name.
     */
    protected void runTasks(final File sf, final File df) {

            if (!isThread()) {
                final List<Task> copytask = copyTask(nestedTasks);
                for (Task task : copytask) {
                    task = checkTask(task);
                    checkMethod(task,"setWorkdir", destdir);
                    checkMethod(task,"setSrcfile", sf);
                    checkMethod(task,"setDestfile", df);
                    checkMethod(task,"setBasename", XFile.getBasename(sf));
                    task.perform();
                }
            } else {
                // Threaded path: the same setup, but the copies are handed to addRunnerTasks
                // instead of being performed here.
                final List<Task> copytask = copyTask(nestedTasks);
                for (Task task : copytask) {
                    task = checkTask(task);
                    checkMethod(task,"setWorkdir", destdir);
                    checkMethod(task,"setSrcfile", sf);
                    checkMethod(task,"setDestfile", df);
                    checkMethod(task,"setBasename", XFile.getBasename(sf));
                }
                addRunnerTasks(copytask);
            }
        }

    public void setDestdir(final File destdir) {
        this.destdir = destdir;
    }

    public void setDestextname(final String destextname) {
        this.destextname = destextname;
    }

    public void setSrcdir(final File srcdir) {
        this.srcdir = srcdir;
    }

    public void setSrcextname(final String srcextname) {
        this.srcextname = srcextname;
    }

    /**
     * Fails fast on the three required settings before any file is scanned. srcextname and
     * filesets are optional; with neither, the list is empty and nothing runs.
     */
    protected LinkedList<File> todofiles() {
        if (srcdir == null) {
            throw new BuildException("No srcdir set.");
        }
        if (destdir == null) {
            throw new BuildException("No destdir set.");
        }
        if (destextname == null) {
            throw new BuildException("No destextname set.");
        }
        checkInit();

        logStatus();
        final LinkedList<File> todofiles = new LinkedList<File>();

        for (final FileSet fs : fileset) {
            final DirectoryScanner ds = fs.getDirectoryScanner(getProject());
            final String[] files = ds.getIncludedFiles();
            // Included paths are relative to each fileset's own directory but are joined to srcdir
            // here, so the results point into srcdir whatever directory the fileset names.
            for (final String f : files) {
                todofiles.add(new File(srcdir + File.separator + f));
            }
        }

        if (srcextname != null) {
            // The listing is not recursive. A file picked by both a fileset and the pattern is
            // added twice and so processed twice.
            final File[] files = srcdir.listFiles(new FileFilter() {

                public boolean accept(final File pathname) {
                    if (pathname.getName().matches(srcextname)) {
                        return true;
                    }
                    return false;
                }
            });
            // listFiles returns null when srcdir is not a directory or cannot be read, which adds
            // no files.
            if (files != null) {
                for (final File f : files) {
                    todofiles.add(f);
                }
            }
        }
        return todofiles;
    }

}
