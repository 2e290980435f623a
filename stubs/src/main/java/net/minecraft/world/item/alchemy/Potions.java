// Stand-in for Minecraft's Potions: only the members dratavia calls.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public final class Potions {
    private static final Map<String, Holder<Potion>> BY_NAME = new LinkedHashMap<>();
    public static final Holder<Potion> WATER = register("water");

    private Potions() {}

    private static Holder<Potion> register(String name) {
        Holder<Potion> potion = Holder.direct(new Potion(name));
        BY_NAME.put("minecraft:" + name, potion);
        return potion;
    }

    /** The saved id of a potion. */
    public static String name(Holder<Potion> potion) {
        return "minecraft:" + potion.value().name;
    }

    /** The potion saved under this id; unknown ids read as water. */
    public static Holder<Potion> byName(String id) {
        return BY_NAME.getOrDefault(id.contains(":") ? id : "minecraft:" + id, WATER);
    }
}
