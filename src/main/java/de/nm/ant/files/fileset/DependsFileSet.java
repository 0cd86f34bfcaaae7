package de.nm.ant.files.fileset;

import org.apache.tools.ant.types.FileSet;

/**
 * FileSet whose matched files count as dependencies; their newest modification time is read by
 * getLastModified.
 */
public class DependsFileSet
    extends FileSet
{
    public DependsFileSet()
    {
        super();
    }

    /**
     * Creates a copy of the given fileset.
     *
     * @param fileset the DependsFileSet to copy
     */
    protected DependsFileSet(DependsFileSet fileset)
    {
        super(fileset);
    }
}
