/*
 * Keeps key/value Variable objects in a HashMap keyed by each variable's own key, so a later put
 * with the same key replaces the earlier variable. Iteration and toString walk the key set and
 * look up each value.
 */
package de.nm.ant.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ConfigKV implements Iterable<ConfigKV.Variable>
{
    /**
     * Plain key/value holder filled by Ant setters; toString renders it as "[key=value]".
     */
    public static class Variable
    {
        private String key;
        private String value;

        public String getKey()
        {
            return this.key;
        }

        public String getValue()
        {
            return this.value;
        }

        public void setKey(final String key)
        {
            this.key = key;
        }

        public void setValue(final String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            final StringBuilder buf = new StringBuilder(255);
            buf.append("[").append(this.key).append("=").append(this.value).append("]");
            return buf.toString();
        }
    }

    private final HashMap<String, Variable> variables = new HashMap<String, Variable>();

    /**
     * add variable from configuration.
     * @param var key/value data.
     */
    public void addVariable(final Variable var)
    {
        put(var);
    }

    public void clear()
    {
        this.variables.clear();
    }

    public boolean isEmpty()
    {
        return this.variables.isEmpty();
    }

    /**
     * Walks the key set and fetches each value by key. The iterator's remove does nothing, so
     * entries must be removed through remove(key). Structural changes to the map during iteration
     * make the underlying HashMap iterator fail.
     */
    public Iterator<Variable> iterator()
    {
        return new Iterator<Variable>()
           {
            private final Iterator<String> keys = ConfigKV.this.variables.keySet().iterator();

            public boolean hasNext()
            {
                return this.keys.hasNext();
            }

            public Variable next()
            {
                return ConfigKV.this.variables.get(this.keys.next());
            }

            public void remove()
            {
            // empty
            }
        };
    }

    public Set<String> keySet()
    {
        return this.variables.keySet();
    }

    /**
     * Rejects null and returns the Variable that was replaced under the same key, or null if there
     * was none.
     */
    public Variable put(final Variable value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("value is null!");
        }
        return this.variables.put(value.getKey(), value);
    }

    public Variable remove(final Object key)
    {
        return this.variables.remove(key);
    }

    public int size()
    {
        return this.variables.size();
    }

    /**
     * Joins the entries without a separator, for example "[a=1][b=2]", in HashMap order.
     */
    @Override
    public String toString()
    {
        final StringBuilder buf = new StringBuilder(255);
        final Iterator<String> it = keySet().iterator();
        while (it.hasNext())
        {
            buf.append(this.variables.get(it.next()).toString());
        }
        return buf.toString();
    }
}
