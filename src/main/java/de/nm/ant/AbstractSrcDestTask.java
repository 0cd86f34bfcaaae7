/*
 * Resolves a task's input file and output file, falling back to files in the working directory
 * when srcfile or destfile is unset. Input lookups set basename from the source file name. Output
 * names come from outname with "$basename" replaced, so an input lookup usually runs before any
 * output lookup that needs basename.
 */
package de.nm.ant;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;

public abstract class AbstractSrcDestTask extends AbstractWorkdirTask
{
	protected File destfile = null;

	protected String outname = null;

	protected File srcfile = null;

	protected boolean usesrcfile = true;

	protected File createOutFile()
	{
		if (destfile == null)
			throw new BuildException("'destfile' not set!");

		// With no outname, destfile is used unchanged, so no new name is built.
		if (outname == null)
			return destfile;

		File parent = destfile.getParentFile();
		return createFile(parent, createOutname());
	}

	protected File createOutFile(final String ext)
	{
		if (destfile == null)
			throw new BuildException("'destfile' not set!");

		// With no outname, destfile is returned as is and ext is ignored.
		if (outname == null)
			return destfile;

		File parent = destfile.getParentFile();
		return createFile(parent, createOutname(), ext);
	}

	/**
	 * Unlike the other overloads, this one always builds a new name in destfile's directory:
	 * basename "doc", baseappend "-1", ext "pdf" gives "doc-1.pdf".
	 */
	protected File createOutFile(final String baseappend, final String ext)
	{
		if (destfile == null)
			throw new BuildException("'destfile' not set!");

		File parent = destfile.getParentFile();
		return createFile(parent, createOutname() + baseappend, ext);
	}

	protected String createOutname()
	{
		if (outname == null)
			return basename;

		// Each "$basename" is replaced: outname "$basename_out" with basename "report" gives
		// "report_out".
		if (outname.contains("$basename"))
			return outname.replace("$basename", basename);
		else
			return outname;
	}

	protected File createWorkingInput(final StringBuilder text,
			final String extname, final boolean endtext, final String command,
			boolean usesrcfile) throws IOException
	{
		File input = getInputFile(extname, usesrcfile);

		return createWorkingInput(text, input, extname, endtext, command);
	}

	protected File getInputFile()
	{
		if (srcfile == null)
			throw new BuildException("'scrfile' not set!");

		// Sets basename as a side effect, e.g. "report.tex" gives "report".
		basename = createBasename(srcfile);
		return srcfile;
	}

	protected File getInputFile(final String ext)
	{
		return getInputFile(ext, true);
	}

	protected File getInputFile(final String ext, boolean usesrcfile)
	{
		// With usesrcfile false or no srcfile, the input is workdir/newbasename.ext, which needs
		// basename set beforehand.
		if (usesrcfile && srcfile != null)
		{
			basename = createBasename(srcfile);
			return srcfile;
		} else
		{
			if (workdir == null)
				throw new BuildException("'workdir' not set!");
			if (basename == null)
				throw new BuildException("'basename' not set!");

			return createFile(workdir, createNewBasename(), ext);
		}
	}

	protected File getOutputFile()
	{
		if (destfile != null)
			return destfile;

		if (workdir == null)
			throw new BuildException("'workdir' not set!");
		if (basename == null)
			throw new BuildException("'basename' not set!");

		// No extension is added here, unlike the overloads that take ext.
		return createFile(workdir, createOutname());
	}

	protected File getOutputFile(final String ext)
	{
		return getOutputFile(ext, true);
	}

	protected File getOutputFile(final String ext, final boolean usedestfile)
	{
		// Routes through createOutFile, so ext only applies when outname is set.
		if (usedestfile && destfile != null)
			return createOutFile(ext);

		if (workdir == null)
			throw new BuildException("'workdir' not set!");
		if (basename == null)
			throw new BuildException("'basename' not set!");

		return createFile(workdir, createOutname(), ext);
	}

	protected File getOutputFile(final String baseappend, final String ext,
			final boolean usedestfile)
	{
		if (usedestfile && destfile != null)
			return createOutFile(baseappend, ext);

		if (workdir == null)
			throw new BuildException("'workdir' not set!");
		if (basename == null)
			throw new BuildException("'basename' not set!");

		return createFile(workdir, createOutname() + baseappend, ext);
	}

	public void setDestfile(final File destfile)
	{
		this.destfile = destfile;
	}

	public void setOutname(final String outname)
	{
		this.outname = outname;
	}

	public void setSrcfile(final File srcfile)
	{
		this.srcfile = srcfile;
	}

	public void setUsesrcfile(final boolean usesrcfile)
	{
		this.usesrcfile = usesrcfile;
	}

}
