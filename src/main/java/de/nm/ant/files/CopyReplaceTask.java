/*
 * Reads the input file with the task's encoding, expands ${...} property references in its text
 * against the project and writes the result to the output file with the same encoding. An
 * IOException becomes a BuildException.
 */
package de.nm.ant.files;

import de.nm.ant.AbstractSrcDestTask;
import de.nm.file.XFile;

import java.io.File;
import java.io.IOException;

public class CopyReplaceTask extends AbstractSrcDestTask
{
    @Override
	public void execute()
    {
        try
		{
        	final File input = getInputFile();
        	final File output = getOutputFile();
            XFile.storeString(
            		output,
            		 getProject().replaceProperties(XFile.readFile(input, this.encoding)),
            		 this.encoding);
		}
		catch (final IOException e)
		{
			throwBuildException(e);
		}
    }
}
