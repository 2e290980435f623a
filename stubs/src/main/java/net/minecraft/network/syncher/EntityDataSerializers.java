// Stand-in for Minecraft's EntityDataSerializers: only the members dratavia calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /**
     * Empty markers; Minecraft's serializers encode values.
     */
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() {};

    private EntityDataSerializers() {}
}
