package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown, lit molotov cocktail. Wherever it strikes it bursts into a round patch of fire and
 * sets every creature close by alight.
 */
public class ThrownMolotov extends ThrowableItemProjectile {

    public ThrownMolotov(EntityType<? extends ThrownMolotov> type, Level level) {
        super(type, level);
    }

    /** Thrown by {@code owner}, starting from its eyes. */
    public ThrownMolotov(Level level, LivingEntity owner) {
        super(Dratavia.MOLOTOV_ENTITY.get(), owner, level);
    }

    @Override
    protected Item getDefaultItem() {
        return Dratavia.MOLOTOV.get();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) return;
        // Against a block it bursts in the space in front of the face it hit; against a creature,
        // where it is.
        if (result instanceof BlockHitResult hit) burst(hit.getBlockPos().relative(hit.getDirection()));
        else burst();
        discard();
    }

    /** Bursts at the block the bottle is in. */
    public void burst() {
        burst(blockPosition());
    }

    private void burst(BlockPos centre) {
        Level level = level();
        BlockState fire = Blocks.FIRE.defaultBlockState();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // The corners are left out, so the patch is round: 21 blocks across five rows.
                if (dx * dx + dz * dz > 5) continue;
                // The burst height first, then a step down and a step up, so fire follows
                // uneven ground.
                for (int dy : new int[] {0, -1, 1}) {
                    BlockPos at = centre.offset(dx, dy, dz);
                    if (level.getBlockState(at).isAir() && fire.canSurvive(level, at)) {
                        level.setBlock(at, fire, Block.UPDATE_ALL);
                        break;
                    }
                }
            }
        }
        // Creatures within two blocks of the burst burn for 8 seconds.
        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, new AABB(centre).inflate(2))) {
            near.igniteForSeconds(8);
        }
        level.playSound(null, centre, SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }
}
