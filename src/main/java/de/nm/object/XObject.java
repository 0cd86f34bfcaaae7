package de.nm.object;

import java.lang.reflect.Field;

/**
 * Static helpers for reading objects by reflection.
 */
public final class XObject
{
    private XObject()
    {
    }

    /**
     * Returns the value of the named field, private ones too, declared in the target's class or in
     * one of its superclasses.
     *
     * @throws NoSuchFieldException if no class in the hierarchy declares the field
     */
    public static Object getValue(final Object target, final String fieldName) throws Exception
    {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                final Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            }
            catch (final NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
