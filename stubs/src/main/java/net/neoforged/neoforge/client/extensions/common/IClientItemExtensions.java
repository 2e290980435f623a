// Stand-in for NeoForge's IClientItemExtensions: only the members dratavia calls, and the lookup
// of an item's extensions, which the item hands over in initializeClient.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    static IClientItemExtensions of(ItemStack stack) {
        IClientItemExtensions[] found = {DEFAULT};
        stack.getItem().initializeClient(extensions -> found[0] = extensions);
        return found[0];
    }

    /** The arm pose for holding this stack, or null for the usual one. */
    default HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) { return null; }
}
