package de.nm.ant;

import de.nm.string.XString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.tools.ant.BuildException;

/**
 * Parent class with workdir, basename and working methods.
 */
public abstract class AbstractWorkdirTask extends AbstractWorkerTask
{
	protected String basename;

	/**
	 * Buffer size for all streams, readers and writers created here.
	 */
	protected int buffersize = 65535;

	protected String newbasename = null;

	protected File workdir;

	protected InputStream createInputStream(File file) throws IOException
	{
		return new BufferedInputStream(new FileInputStream(file), buffersize);
	}

	/**
	 * Every "$basename" in newbasename is replaced, e.g. "$basename-x" with basename "doc" gives
	 * "doc-x". Callers check basename for null first, since String.replace throws on a null
	 * replacement.
	 */
	protected String createNewBasename()
	{
		String bn;
		if (newbasename == null)
			bn = basename;
		else if (newbasename.contains("$basename"))
			bn = newbasename.replace("$basename", basename);
		else
			bn = newbasename;
		return bn;
	}

	protected OutputStream createOutputStream(File file) throws IOException
	{
		return new BufferedOutputStream(new FileOutputStream(file), buffersize);
	}

	protected BufferedReader createReader(File file) throws IOException
	{
		return new BufferedReader(new InputStreamReader(new FileInputStream(
				file), encoding), buffersize);
	}

	/**
	 * Creates a working input file from the given input file.
	 * <p>
	 * If the given text is not empty, a new working input file will created
	 * form the given input file. The given text will written to the working
	 * input as first line and, if endtext is set, the given command as last
	 * line.<br/>
	 * Returns the given input file, if the given text is empty.
	 * </p>
	 *
	 * @param text
	 *            an optional text at beginning of the input file
	 * @param input
	 *            The given input file.
	 * @param extname
	 *            The extension for the working input file.
	 * @param endtext
	 *            If 'true' the given command will written at end of file.
	 * @param command
	 *            a command line at end of file
	 * @return The working input file or the given input file (if the given
	 *         text is empty).
	 */
	protected File createWorkingInput(final StringBuilder text, File input,
			final String extname, final boolean endtext, final String command)
			throws IOException
	{
		// With null or empty text the input is returned as it is, and workdir is not needed.
		File workinput = input;

		if (text != null && text.length() != 0)
		{
			if (workdir == null)
				throw new BuildException("No workdir set.");

			// The source extension is dropped and extname added, so doc.tex with extname "tex"
			// becomes doc.tex-tmp in workdir.
			workinput = createFile(workdir, XString.concat(
					createBasename(input), ".", extname, "-tmp"));
			try (BufferedWriter out = createWriter(workinput);
					BufferedReader in = createReader(input))
			{
				out.write(text.toString());
				out.newLine();
				String line = null;
				// Copying line by line rewrites every line ending as the platform separator. Both
				// reading and writing use the task encoding.
				while ((line = in.readLine()) != null)
				{
					out.write(line);
					out.newLine();
				}
				// The command is written without a trailing line break.
				if (endtext)
					out.write(command);
			}
		}

		return workinput;
	}

	protected BufferedWriter createWriter(File file) throws IOException
	{
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
				file), encoding), buffersize);
	}

	protected File getFile(String ext)
	{
		if (workdir == null)
			throw new BuildException("'workdir' not set!");
		if (basename == null)
			throw new BuildException("'basename' not set!");

		return createFile(workdir, createNewBasename(), ext);
	}

	public void setBasename(String basename)
	{
		this.basename = basename;
	}

	public void setBuffersize(int buffersize)
	{
		this.buffersize = buffersize;
	}

	public void setNewbasename(String newbasename)
	{
		this.newbasename = newbasename;
	}

	public void setWorkdir(File dir)
	{
		this.workdir = dir;
	}

}
