/*
 * Copies the directory tree under srcdir into destdir. XFile.copyDirList builds the list of
 * source/target file pairs and receives the newer, forceOverwrite, copydotfiles and
 * skipfirstsubdir flags, which decide which files are listed. For each pair the target's parent
 * directory is created and then the file is copied.
 */
package de.nm.ant.files;

import de.nm.ant.AbstractWorkerTask;
import de.nm.file.XFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;

/**
 * kopiert Unterverzeichnisse von 'srcdir' nach 'destdir'.
 */
public class CopySubDirTask extends AbstractWorkerTask
{
	private boolean copydotfiles = false;
	private File destdir;
	private boolean forceOverwrite = false;
	/**
	 * Defaults to true, while every other flag defaults to false.
	 */
	private boolean newer = true;
	private boolean skipfirstsubdir = false;
	private File srcdir;

	@Override
	public void execute()
	{
		// Both directories are required. A srcdir that does not exist or is not a directory is
		// silently skipped, which is not an error.
		if (this.destdir == null)
		{
			throw new BuildException("No destdir set.");
		}
		if (this.srcdir == null)
		{
			throw new BuildException("No srcdir set.");
		}
		if (this.srcdir.exists() && this.srcdir.isDirectory())
		{
			try
			{
				final ArrayList<XFile.FilePair> filelist = XFile.copyDirList(this.srcdir, this.destdir, this.newer, this.forceOverwrite, this.copydotfiles, this.skipfirstsubdir);
				// The header is logged only when at least one file will be copied, so empty runs
				// stay quiet.
				if (filelist.size() > 0)
				{
					logVerboseHeader(this.srcdir);
				}
				for (final XFile.FilePair filePair : filelist)
				{
					logVerbose(filePair.getSrcFile(), filePair.getDestFile());
					// Nested target directories may not exist yet, so the parent has to be created
					// before each copy.
					XFile.createParent(filePair.getDestFile());
					XFile.copy(filePair.getSrcFile(), filePair.getDestFile());
				}
			}
			catch (final IOException e)
			{
				// The stack trace is printed before the exception is rethrown as a BuildException.
				e.printStackTrace();
				throwBuildException(e);
			}
		}
	}

	public void setCopydotfiles(final boolean copydotfiles)
	{
		this.copydotfiles = copydotfiles;
	}

	public void setDestdir(final File destdir)
	{
		this.destdir = destdir;
	}

	public void setForceOverwrite(final boolean forceOverwrite)
	{
		this.forceOverwrite = forceOverwrite;
	}

	public void setNewer(final boolean newer)
	{
		this.newer = newer;
	}

	/**
	 * nicht die 1. Subdir () kopieren sondern deren Unterverzeichnisse.
	 * @param skipfirstsubdir
	 */
	public void setSkipfirstsubdir(final boolean skipfirstsubdir)
	{
		this.skipfirstsubdir = skipfirstsubdir;
	}

	public void setSrcdir(final File srcdir)
	{
		this.srcdir = srcdir;
	}
}
