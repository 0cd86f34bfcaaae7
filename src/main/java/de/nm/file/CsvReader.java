package de.nm.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads records, one per line, from a text and splits them into fields.
 */
public class CsvReader
{
    private final char delimiter;
    private final char quote;
    private final BufferedReader reader;

    /**
     * @param text the records, one per line
     * @param delimiter separates the fields
     * @param quote fields between two quote chars keep their delimiters and lose the quotes
     * @param fieldcount the number of fields per record; -1: no fixed number
     */
    public CsvReader(final String text, final char delimiter, final char quote, final int fieldcount)
    {
        this.reader = new BufferedReader(new StringReader(text));
        this.delimiter = delimiter;
        this.quote = quote;
    }

    /**
     * Returns the given fields without the empty ones; null gives null.
     */
    public static String[] removeEmptyEntries(final String[] fields)
    {
        if (fields == null)
        {
            return null;
        }
        final ArrayList<String> result = new ArrayList<String>(fields.length);
        for (final String field : fields)
        {
            if (field.length() > 0)
            {
                result.add(field);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Returns the fields of the next record, or null after the last one.
     */
    public String[] next() throws IOException
    {
        final String line = this.reader.readLine();
        if (line == null)
        {
            return null;
        }
        final ArrayList<String> fields = new ArrayList<String>();
        final StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (final char c : line.toCharArray())
        {
            if (c == this.quote)
            {
                quoted = !quoted;
            }
            else if (c == this.delimiter && !quoted)
            {
                fields.add(field.toString());
                field.setLength(0);
            }
            else
            {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields.toArray(new String[fields.size()]);
    }
}
