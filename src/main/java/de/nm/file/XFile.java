package de.nm.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers for reading, writing, copying and removing files.
 */
public final class XFile
{
    /**
     * A source file and the destination it is copied to.
     */
    public static class FilePair
    {
        private final File destFile;
        private final File srcFile;

        public FilePair(final File srcFile, final File destFile)
        {
            this.srcFile = srcFile;
            this.destFile = destFile;
        }

        public File getDestFile()
        {
            return this.destFile;
        }

        public File getSrcFile()
        {
            return this.srcFile;
        }
    }

    private XFile()
    {
    }

    /**
     * Lists each file under src that is to be copied to the same relative path under dest: a
     * missing destination, forceOverwrite, or newer with a newer source.
     */
    private static void addCopyFiles(final ArrayList<FilePair> list, final File src, final File dest,
            final boolean newer, final boolean forceOverwrite, final boolean copydotfiles) throws IOException
    {
        for (final File file : listFiles(src, copydotfiles))
        {
            final File destfile = new File(dest, file.getName());
            if (file.isDirectory())
            {
                addCopyFiles(list, file, destfile, newer, forceOverwrite, copydotfiles);
            }
            else if (!destfile.exists() || forceOverwrite || (newer && isnewerDate(file, destfile)))
            {
                list.add(new FilePair(file, destfile));
            }
        }
    }

    /**
     * Copies src to dest byte by byte, replacing dest.
     */
    public static void copy(final File src, final File dest) throws IOException
    {
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Lists the files under each subdirectory of srcdir with their destination at the same
     * relative path under destdir; files lying directly in srcdir are not listed. With
     * skipfirstsubdir the subdirectories of each first-level subdirectory are taken instead
     * (srcdir/A/B/x gives destdir/B/x). Names starting with '.' are left out unless copydotfiles.
     */
    public static ArrayList<FilePair> copyDirList(final File srcdir, final File destdir, final boolean newer,
            final boolean forceOverwrite, final boolean copydotfiles, final boolean skipfirstsubdir)
            throws IOException
    {
        final ArrayList<FilePair> list = new ArrayList<FilePair>();
        for (final File subdir : listFiles(srcdir, copydotfiles))
        {
            final List<File> dirs = skipfirstsubdir ? listFiles(subdir, copydotfiles) : Arrays.asList(subdir);
            for (final File dir : dirs)
            {
                if (dir.isDirectory())
                {
                    addCopyFiles(list, dir, new File(destdir, dir.getName()), newer, forceOverwrite, copydotfiles);
                }
            }
        }
        return list;
    }

    /**
     * Copies src over dest when src is newer.
     *
     * @return true if it copied
     */
    public static boolean copyisnewer(final File src, final File dest) throws IOException
    {
        if (!isnewerDate(src, dest))
        {
            return false;
        }
        copy(src, dest);
        return true;
    }

    /**
     * Creates the missing parent directories of the file.
     */
    public static void createParent(final File file)
    {
        final File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null)
        {
            parent.mkdirs();
        }
    }

    /**
     * Returns the name without its last extension: "a.tar.gz" gives "a.tar".
     */
    public static String getBasename(final File file)
    {
        final String name = file.getName();
        final int idx = name.lastIndexOf('.');
        return idx >= 0 ? name.substring(0, idx) : name;
    }

    public static BufferedReader getReader(final File file, final String encoding) throws IOException
    {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
    }

    public static BufferedWriter getWriter(final File file, final String encoding) throws IOException
    {
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));
    }

    /**
     * True if src was modified after dest; a missing dest counts as oldest.
     */
    public static boolean isnewerDate(final File src, final File dest) throws IOException
    {
        return !dest.exists() || src.lastModified() > dest.lastModified();
    }

    /**
     * The files in dir, without the names starting with '.' unless dotfiles.
     */
    private static List<File> listFiles(final File dir, final boolean dotfiles)
    {
        final File[] files = dir.listFiles();
        final ArrayList<File> list = new ArrayList<File>();
        if (files != null)
        {
            for (final File file : files)
            {
                if (dotfiles || !file.getName().startsWith("."))
                {
                    list.add(file);
                }
            }
        }
        return list;
    }

    public static String readFile(final File file, final String encoding) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), encoding);
    }

    /**
     * Deletes each file directly in dir whose extension is one of exts and whose basename is not
     * the name of keep.
     */
    public static void removeOther(final File dir, final File keep, final String[] exts)
    {
        final List<String> extlist = Arrays.asList(exts);
        for (final File file : listFiles(dir, true))
        {
            final String basename = getBasename(file);
            if (file.isFile() && !basename.equals(keep.getName()) && basename.length() < file.getName().length()
                    && extlist.contains(file.getName().substring(basename.length() + 1)))
            {
                file.delete();
            }
        }
    }

    /**
     * Replaces the file's content with the text.
     */
    public static void storeString(final File file, final String text, final String encoding) throws IOException
    {
        Files.write(file.toPath(), text.getBytes(encoding));
    }
}
