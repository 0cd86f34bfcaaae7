/*
 * Checks that workdir, basename and othernames are set, turns the comma-separated othernames into
 * an array and picks a base name. It then passes the workdir, a File with that base name and the
 * array to XFile.removeOther. newbasename can override the inherited basename.
 */
package de.nm.ant.files;

import de.nm.ant.AbstractWorkdirTask;
import de.nm.file.XFile;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * remove other files with different name.
 */
public class RemoveOtherTask extends AbstractWorkdirTask
{
	private String othernames;
	private String newbasename = null;

	@Override
	public void setNewbasename(String newbasename)
	{
		this.newbasename = newbasename;
	}	
	
	@Override
	public void execute()
	{
		if (this.workdir == null)
		{
			throw new BuildException("No workdir set.");
		}
		if (this.basename == null)
		{
			throw new BuildException("No basename set.");
		}
		if (this.othernames == null)
		{
			throw new BuildException("No othernames set.");
		}
		
		// Splitting on commas with the whitespace around them turns "a , b,c" into a, b and c.
		// Whitespace before the first or after the last name is kept.
		final String[] exts = this.othernames.split("\\s*,\\s*");
		
		// Without newbasename the inherited basename is used. A "$basename" inside newbasename is
		// replaced, so "$basename-old" with basename "doc" gives "doc-old". Any other newbasename
		// is used as given. basename is required even when it ends up unused.
		final String bn;
		if (this.newbasename == null)
		{
			bn = this.basename;
		}
		else if (this.newbasename.contains("$basename"))
		{
			bn = this.newbasename.replace("$basename", this.basename);
		}
		else
		{
			bn = this.newbasename;
		}
		
		logVerbose(bn + " -> " + this.othernames);
		XFile.removeOther(this.workdir, new File(bn), exts);
	}
	
	/**
	 * @param othernames
	 *            , separated
	 */
	public void setOthernames(final String othernames)
	{
		this.othernames = othernames;
	}
}
