package de.nm.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes file checksums with a java.security.MessageDigest algorithm, e.g. "sha-256".
 */
public class XCheckSum
{
    private final String algorithm;

    /**
     * @throws NoSuchAlgorithmException if the algorithm is unknown
     */
    public XCheckSum(final String algorithm) throws NoSuchAlgorithmException
    {
        MessageDigest.getInstance(algorithm);
        this.algorithm = algorithm;
    }

    /**
     * Returns the digest of the file's content in lower-case hex. Each call uses its own digest,
     * so one instance may serve several threads.
     */
    public String getChecksum(final File file) throws IOException, NoSuchAlgorithmException
    {
        final MessageDigest digest = MessageDigest.getInstance(this.algorithm);
        final InputStream in = new FileInputStream(file);
        try
        {
            final byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                digest.update(buf, 0, len);
            }
        }
        finally
        {
            in.close();
        }
        final StringBuilder hex = new StringBuilder(64);
        for (final byte b : digest.digest())
        {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
