/*
 * Shared base for tasks that run nested tasks either on the calling thread or on a thread pool.
 * isThread decides the mode from the thread-count settings or an external queue. checkInit builds
 * the pool lazily, addRunnerTasks queues a list of task copies as one ParallelRunner, and
 * waitForFinish shuts the pool down and waits for it. A runner that fails with failOnAny set
 * raises the shared error flag, which stops further queueing and makes waitForFinish fail the
 * task.
 */
package de.nm.ant.parallel;

import de.nm.ant.AbstractWorkerTask;
import de.nm.ant.files.fileset.DependsFileSet;
import de.nm.string.XString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.ExitStatusException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public abstract class AbstractParallelTask
    extends AbstractWorkerTask
    {
    /**
     * Performs one list of task copies in order on a pool thread; a BuildException stops the rest
     * of its list.
     */
    protected class ParallelRunner
        implements Runnable
    {
        private final List<Task> nestedTasks;

        public ParallelRunner(List<Task> tasks)
        {
            nestedTasks = tasks;
        }

        @Override
        public void run() {
            try
            {
                for (Task task : nestedTasks)
                {
                    // The configured task runs, not its wrapper: a wrapper's execute clears the
                    // configuration that all copies of the task share while others are set up.
                    checkTask(task).perform();
                }
            }
            catch (BuildException e) {
                log(e.getMessage(), Project.MSG_ERR);

                // Without failOnAny the failure is only logged and the other runners go on.
                if (failOnAny) {

                    error = true;

                    // shutdownNow drops runners still waiting in the queue and interrupts the
                    // running ones.
                    threadPool.shutdownNow();

                    // exitOnError is on by default, so the whole JVM ends with status 1 unless it
                    // is turned off.
                    if (exitOnError)
                    {
                        /* ATTN sowohl shutdown und exit sinnvoll ?*/
                        System.exit(1);
                    }

                    throw new ExitStatusException("Parallel execution interrupted.", 1);
                }
            }
        }
    }

    protected final List<DependsFileSet> depends = new ArrayList<DependsFileSet>();

    /**
     * Set only by a failing runner and never cleared, so once it is set addRunnerTasks queues
     * nothing more for this instance.
     */
    private boolean error = false;

    private boolean exitOnError = true;

    private boolean failOnAny = false;

    private long keepAliveTime = 60L;

    protected int maxPoolSize = 2 * 1024;

    /**
     * Core size of the pool. With the unbounded work queue the pool does not grow past this, so
     * maxPoolSize only has to pass the constructor's checks.
     */
    protected int numThreads = 0;

    protected int numThreadsPerProcessor = 0;

    protected boolean parallelQueue = false;

    protected Vector<ParallelRunner> parallelRunner = new Vector<ParallelRunner>();

    protected ThreadPoolExecutor threadPool = null;

    protected LinkedBlockingQueue<Runnable> workQueue = null;

    public void addDependsFileset(DependsFileSet set)
    {
        depends.add(set);
    }

    protected void addRunnerTasks(List<Task> tasks)
    {
        checkInit();

        if (!error) {
            ParallelRunner pr = new ParallelRunner(tasks);
            threadPool.execute(pr);
        }
    }

    /**
     * Builds the pool lazily, once a run, and only in threaded mode; a pool supplied through
     * useParallelQueue is left as is.
     */
    protected void checkInit()
    {
        if (isThread() && (threadPool == null))
        {
            updateThreadCounts();

            workQueue = new LinkedBlockingQueue<Runnable>();
            // With numThreads 0 and threadsPerProcessor 2 on 4 processors, updateThreadCounts
            // makes 8 core threads. A negative result, or one above maxPoolSize, makes the
            // constructor throw IllegalArgumentException.
            threadPool = new ThreadPoolExecutor(
                    numThreads,
                    maxPoolSize,
                    keepAliveTime,
                    TimeUnit.SECONDS,
                    workQueue);
            // CallerRunsPolicy runs a rejected runner on the calling thread, or drops it when the
            // pool is shut down.
            threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        }
    }

    /**
     * Clones each task. On CloneNotSupportedException it logs the error and returns the copies
     * made before the failing task.
     */
    protected List<Task> copyTask(List<Task> nestedTasks)
    {
        List<Task> copytask = new ArrayList<Task>(nestedTasks.size());
        try {
            for (Task task : nestedTasks)
            {
                copytask.add((Task) task.clone());
            }
        }
        catch (CloneNotSupportedException e) {
            log("copytask - " + e.getMessage(), Project.MSG_ERR);
        }
        return copytask;
    }

    /**
     * Returns the newest lastModified time over all files included by the depends filesets, or -1
     * when they include none; a missing file counts as 0.
     */
    protected long getLastModified()
    {
        long lm = -1;

        // get lastmodified of depends
        for (DependsFileSet fs: depends)
        {
            DirectoryScanner ds = fs.getDirectoryScanner(getProject());
            File dir = fs.getDir();
            logVerbose(dir);

            for(String f : ds.getIncludedFiles())
            {
                File tf = createFile(dir, f);
                logVerbose(tf, "depends on");

                long l = tf.lastModified();
                if (l > lm)
                {
                    lm = l;
                }
            }
        }

        return lm;
    }

    /**
     * Threaded when an external queue is set or either thread count is positive. When both counts
     * are zero or negative, the tasks run on the calling thread.
     */
    protected boolean isThread()
    {
        if (!parallelQueue && (numThreads <= 0) && (numThreadsPerProcessor <= 0))
        {
            return false;
        }

        return true;
    }

    public void setExitOnError(boolean exitOnError) {
        this.exitOnError = exitOnError;
    }

    public void setFailOnAny(boolean failOnAny) {
        this.failOnAny = failOnAny;
    }

    public void setKeepAliveTime(long keepAliveTime)
    {
        this.keepAliveTime = keepAliveTime;
    }

    public void setMaxPoolSize(int maxPoolSize)
    {
        this.maxPoolSize = maxPoolSize;
    }

    public void setThreadCount(int numThreads)
    {
        this.numThreads = numThreads;
    }

    public void setThreadsPerProcessor(int numThreadsPerProcessor)
    {
        this.numThreadsPerProcessor = numThreadsPerProcessor;
    }

    @Override
    public String toString()
    {
        return XString.concat(
                " <AbstractParallelTask ",
                " numThreads=",
                String.valueOf(numThreads),
                " numThreadsPerProcessor=",
                String.valueOf(numThreadsPerProcessor),
                super.toString(),
                ">");
    }

    protected void updateThreadCounts()
    {
        if (numThreadsPerProcessor != 0)
        {
            numThreads = Runtime.getRuntime().availableProcessors()
                    * numThreadsPerProcessor;
        }
    }

    /**
     * Makes this task queue into a pool owned elsewhere. checkInit then builds none, and
     * checkThread and IfDiffTask skip the wait, so waiting is left to the pool's owner.
     */
    public void useParallelQueue(LinkedBlockingQueue<Runnable> newQueue, ThreadPoolExecutor newThreadPool)
    {
        parallelQueue = true;
        workQueue = newQueue;
        threadPool = newThreadPool;
    }

    /**
     * Shuts the pool down, so that it takes no new runners but still runs the queued ones, and
     * waits in steps of 100 ms until all are done; the next run builds a new pool. Interrupts are
     * printed and the wait goes on. A runner that failed with failOnAny then fails this task.
     */
    protected void waitForFinish()
    {
        if (threadPool != null)
        {
            threadPool.shutdown();

            while (!threadPool.isTerminated())
            {
                try
                {
                    threadPool.awaitTermination(100, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            threadPool = null;

            if (error)
            {
                throw new ExitStatusException("Parallel execution interrupted.", 1);
            }
        }
    }

     /**
      * In threaded mode this builds the pool as a side effect through checkInit.
      */
     protected void logStatus()
     {
         if (parallelQueue)
         {
             logDebug("using external queue!");
         }
         else if (isThread())
         {
             checkInit();
             logDebug("using (" + maxPoolSize + "," + numThreads + "," + numThreadsPerProcessor + ")");
         }
         else
         {
             logDebug("using no threads!");
         }
     }
}
