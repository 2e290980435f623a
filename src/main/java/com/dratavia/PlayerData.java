/*
 * Static helpers that cast a player to PlayerData; if the object does not implement it, the cast
 * throws ClassCastException.
 */
package com.dratavia;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_4050;

public interface PlayerData {
    class_2487 dratavia$data();
    void dratavia$force(class_4050 pose);
    static class_2487 of(class_1657 player) {
        return ((PlayerData) player).dratavia$data();
    }
    static void force(class_1657 player, class_4050 pose) {
        ((PlayerData) player).dratavia$force(pose);
    }
}
