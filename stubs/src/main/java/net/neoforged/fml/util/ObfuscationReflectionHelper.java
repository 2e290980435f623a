// Stand-in for NeoForge's ObfuscationReflectionHelper: only the members dratavia calls.
package net.neoforged.fml.util;

import java.lang.reflect.Field;

/** Plain reflection: the stand-in's names are the ones the mod asks for. */
public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> classToAccess, E instance, String fieldName) {
        try {
            Field field = classToAccess.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + classToAccess.getName() + "." + fieldName, e);
        }
    }
}
