/*
 * Copies every file included by the nested filesets into the single flat directory todir. The
 * file's relative path becomes its new name, with '/' and '\' replaced by '_', so "a/b/c.txt"
 * becomes "a_b_c.txt". Files from different filesets whose flattened names are equal end up on the
 * same target name.
 */
package de.nm.ant.files;

import de.nm.ant.AbstractWorkerTask;
import de.nm.file.XFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.FileSet;

/**
 * Kopiert die Dateien der Filesets nach 'todir', der relative Pfad wird mit '_' in den Dateinamen uebernommen.
 */
public class CopyNamespaceTask extends AbstractWorkerTask
{
    protected final List<FileSet> fileset = new ArrayList<FileSet>();
    private File toDir = null;
    private final boolean replace = false;

    public void addFileset(final FileSet set)
    {
        this.fileset.add(set);
    }

    @Override
    public void execute()
    {
        // todir is checked before any fileset is scanned, so nothing is copied without it.
        if (this.toDir == null)
        {
            throw new BuildException("'todir' not!");
        }

        logVerboseHeader("copy namespace files");

        try
        {
            for (final  FileSet fs : this.fileset)
            {
                final DirectoryScanner ds = fs.getDirectoryScanner(getProject());
                final String[] files = ds.getIncludedFiles();
                final File dir = ds.getBasedir();
                for (final String f : files)
                {
                    final File src = createFile(dir, f);
                    // Both separators are replaced, so a path gives the same flat name whichever
                    // separator it uses.
                    final File dest = createFile(this.toDir, f.replace('/','_').replace('\\', '_'));
                    logVerbose(src, dest);
                    XFile.copy(src, dest);
                }
            }
        }
        catch (final IOException e)
        {
            // The first IOException stops the copy and becomes a BuildException. Files copied
            // before it remain in place.
            throwBuildException(e);
        }
    }

    public void setToDir(File toDir)
	{
		this.toDir = toDir;
	}
}
