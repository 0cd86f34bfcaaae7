/*
 * Reruns the nested tasks only for files whose content checksum changed since the last run. The
 * sums are kept in a properties file in destdir, read before the files are checked and written
 * back afterwards. A file whose new sum differs from the stored one, or has no stored sum, gets
 * its sum recorded and its tasks run with the matching destination file.
 */
package de.nm.ant.parallel;

import de.nm.file.XCheckSum;
import de.nm.file.XFile;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.TaskContainer;

public class IfChecksumTask
	extends IfNewerTask
	implements TaskContainer
{
	private static final String  CHECKSUMFILE = "checksum.properties";

    private String checksum = "sha-256";

    private String prename = "";

    private final Properties checksumprops = new Properties();

    private void checkChecksum(LinkedList<File> todofiles)
    {
        readsavechecksum(true);

        XCheckSum              chsum    = null;

		try
		{
			chsum = new XCheckSum(checksum);
		}
		catch (NoSuchAlgorithmException e1)
		{
			throwBuildException(e1);
		}

		// The count is taken first because removeFirst shrinks the list while it is walked.
		int n = todofiles.size();
        for (int i = 0; i < n; i++)
        {
        	File sf = todofiles.removeFirst();

        	if (!sf.exists())
        	{
        		log("File " + sf.getAbsoluteFile() + " not exists!", Project.MSG_ERR);
        	}

        	// The destination name joins destdir, XFile.getBasename of the source and destextname.
        	File df = new File(destdir + File.separator + XFile.getBasename(sf) + "." + destextname);

    		try
			{
    			String srcCheckSum    = chsum.getChecksum(sf);
				// Sums are keyed by absolute path. A file with no stored sum gives null, which
				// never equals the new sum, so its tasks run.
				String oldCheckSum = checksumprops.getProperty(sf.getAbsolutePath());

				if (!srcCheckSum.equals(oldCheckSum))
    			{
		    		checksumprops.setProperty(sf.getAbsolutePath(), srcCheckSum);

		    		/*
		    		 * LOG Message
		    		 */
		    		logVerboseHeader(sf);
		    		logVerbose(sf.getAbsolutePath() + " -> " + df.getAbsolutePath() + " (" + checksum + ": " + srcCheckSum + ")");

		    		runTasks(sf, df);
    			}
			}
			catch (IOException e)
			{
                throwBuildException(e);
			}
    		catch (NoSuchAlgorithmException e)
    		{
                throwBuildException(e);
    		}
        }

        // The file is rewritten with all loaded entries, including those of files not seen in this
        // run, plus the new sums.
        readsavechecksum(false);
    }

    @Override
    public void execute()
    {
        checkChecksum(todofiles());

        checkThread();
    }

    private void readsavechecksum(boolean read)
    {
        // prename lets several tasks that share a destdir keep separate checksum files; for
        // example, prename "css-" gives css-checksum.properties.
        File csfile = createFile(destdir, prename + CHECKSUMFILE);
        try
        {
            if (read)
            {
                if (csfile.exists())
                {
                    try (Reader in = XFile.getReader(csfile, encoding))
                    {
                        checksumprops.load(in);
                    }
                }
            }
            else
            {
                try (Writer out = XFile.getWriter(csfile, encoding))
                {
                    checksumprops.store(out, checksum);
                }
            }
        }
        catch (IOException e)
        {
            throwBuildException(e);
        }
    }

    public void setChecksum(String checksum)
    {
        this.checksum = checksum;
    }

    public void setPrename(String prename)
    {
        this.prename = prename;
    }
}
