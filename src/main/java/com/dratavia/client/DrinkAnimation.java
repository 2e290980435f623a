package com.dratavia.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Client extensions for drinks: the arm takes the SIP pose while the drink in that hand is in use. */
public final class DrinkAnimation implements IClientItemExtensions {
    public static final DrinkAnimation INSTANCE = new DrinkAnimation();

    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        // Only the hand being drunk from is raised. SIP scales by ticks of use, so returning it for
        // a drink merely held would pin that arm still at the side.
        return entity.isUsingItem() && entity.getUsedItemHand() == hand ? ArmPoses.SIP.getValue() : null;
    }
}
