// Stand-in for NeoForge's EnumProxy: only the members dratavia calls.
package net.neoforged.fml.common.asm.enumextension;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;

/**
 * Holds the enum class and constructor arguments of an extra enum constant. The host adds the
 * constant when the enum loads; the stand-in builds it on first use through the enum's
 * constructor that takes as many arguments, so it stays out of values().
 */
public class EnumProxy<T extends Enum<T>> {
    private static int extensions;

    private final Class<T> enumClass;
    private final Object[] arguments;
    private T value;

    public EnumProxy(Class<T> enumClass, Object... arguments) {
        this.enumClass = enumClass;
        this.arguments = arguments;
    }

    public T getValue() {
        synchronized (EnumProxy.class) {
            if (value == null) {
                // an enum constructor takes the constant's name and ordinal first
                int ordinal = enumClass.getEnumConstants().length + extensions++;
                Object[] full = new Object[arguments.length + 2];
                full[0] = "EXTENSION_" + ordinal;
                full[1] = ordinal;
                System.arraycopy(arguments, 0, full, 2, arguments.length);
                for (Constructor<?> constructor : enumClass.getDeclaredConstructors()) {
                    if (constructor.getParameterCount() != full.length) continue;
                    try {
                        value = enumClass.cast(MethodHandles.privateLookupIn(enumClass, MethodHandles.lookup())
                                .unreflectConstructor(constructor).invokeWithArguments(full));
                    } catch (Throwable e) {
                        throw new IllegalStateException("Cannot extend " + enumClass.getName(), e);
                    }
                    return value;
                }
                throw new IllegalStateException("No constructor of " + enumClass.getName() + " takes " + arguments.length + " arguments");
            }
            return value;
        }
    }
}
