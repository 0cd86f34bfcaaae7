package de.nm.string;

/**
 * Static helpers for building strings.
 */
public final class XString
{
    private XString()
    {
    }

    /**
     * Joins the given parts with the separator between them, e.g. ('-', [a, b]) gives "a-b".
     */
    public static String append(final char separator, final String[] parts)
    {
        final StringBuilder buf = new StringBuilder(255);
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0)
            {
                buf.append(separator);
            }
            buf.append(parts[i]);
        }
        return buf.toString();
    }

    /**
     * Joins the String.valueOf of each part, with nothing between them.
     */
    public static String concat(final Object... parts)
    {
        final StringBuilder buf = new StringBuilder(255);
        for (final Object part : parts)
        {
            buf.append(part);
        }
        return buf.toString();
    }

    /**
     * Pads the value with leading zeros to the given number of digits, e.g. (7, 6) gives "000007".
     */
    public static String createZeroInt(final int value, final int digits)
    {
        return String.format("%0" + digits + "d", value);
    }
}
