// Stand-in for Minecraft's EquipmentSlot: only the members dratavia calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(0), OFFHAND(1), FEET(0), LEGS(1), CHEST(2), HEAD(3);

    private final int index;

    EquipmentSlot(int index) { this.index = index; }

    /** The slot's place in its list: hands in the hand list, armour in the armour list. */
    public int getIndex() { return index; }

    public boolean isArmor() { return this != MAINHAND && this != OFFHAND; }
}
