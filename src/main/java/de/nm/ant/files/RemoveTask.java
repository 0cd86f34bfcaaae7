package de.nm.ant.files;

import de.nm.ant.AbstractWorkdirTask;

import java.io.File;

import org.apache.tools.ant.BuildException;

public class RemoveTask extends AbstractWorkdirTask
{
	private String extname;

	@Override
	public void execute()
	{
		if (this.extname == null)
		{
			throw new BuildException("No extname set.");
		}

		final File remove = getFile(this.extname);
		logVerbose(remove);
		// A file that does not exist is not an error; the task then does nothing. One that stays
		// fails the build.
		if (remove.exists() && !remove.delete())
		{
			throw new BuildException("Unable to delete " + remove.getAbsolutePath());
		}
	}

	public void setExtname(final String extname)
	{
		this.extname = extname;
	}
}
