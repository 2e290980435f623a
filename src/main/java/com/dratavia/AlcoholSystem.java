/*
 * Tracks each player's drunkenness on the server in a compound kept in the player's persistent
 * data, and turns it into effects, movement, slurred chat and a collapse sequence. drink queues
 * alcohol as Pending hundredths of a point. Each player tick moves Pending into Intoxication and
 * Fraction and later sobers it off; reaching 100 points starts the STUMBLING, FALLING, BLACKOUT,
 * DOWN sequence, which stand or reset ends. Tick results are written back to the tag and pushed to
 * clients through AlcoholNetwork. Event handlers block actions while incapacitated, make drunk
 * swings miss, garble chat, reset on dimension change, and grant hydration or fed effects from
 * water and food.
 */
package com.dratavia;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "dratavia")
public final class AlcoholSystem {
    /**
     * Intoxication thresholds, in whole points: hiccups, slurred chat with slowness, then the
     * brawler bonus, misses and nausea on absorption.
     */
    public static final int HICCUP_LEVEL   = 30;
    public static final int SLUR_LEVEL     = 45;
    public static final int BRAWL_LEVEL    = 65;
    public static final int BLUR_LEVEL     = 75;
    /** Chance a swing whiffs, once you're properly drunk. */
    public static final float BRAWL_MISS_CHANCE = 0.30F;
    /** The drunken brawler's bonus melee damage: one whole heart. */
    public static final double BRAWL_DAMAGE = 2.0;
    /** How long a glass of water speeds up sobering. */
    public static final int HYDRATED_TICKS = 20 * 120;
    /** How long a meal slows alcohol absorption. */
    public static final int FED_TICKS = 20 * 90;

    /**
     * Fixed id, so brawler can find, add and remove the same attack-damage modifier.
     */
    private static final ResourceLocation BRAWL_ID =
            ResourceLocation.fromNamespaceAndPath("dratavia", "drunken_brawler");

    /**
     * Values stored under "Phase"; only NORMAL lets absorption, sobering and hangover run, and
     * FALLING, BLACKOUT and DOWN count as incapacitated.
     */
    public static final int NORMAL = 0;
    public static final int STUMBLING = 1;
    public static final int BLACKOUT = 2;
    public static final int DOWN = 3;
    public static final int FALLING = 4;
    /**
     * Durations in ticks: BLACKOUT_TICKS, STUMBLE_TICKS and FALL_TICKS are the lengths of those
     * phases. SOBER_DELAY_TICKS is the wait after drinking before sobering starts. Each
     * SOBER_INTERVAL_TICKS then removes one point, each HANGOVER_STEP_TICKS lowers the hangover by
     * one, and ABSORB_TICKS sets how often Pending is absorbed.
     */
    public static final int BLACKOUT_TICKS = 200;
    public static final int STUMBLE_TICKS = 80;
    public static final int FALL_TICKS = 30;
    public static final int DOSE_SCALE = 250;
    public static final int POINTS_PER_DRINK = 10;
    public static final int SOBER_DELAY_TICKS = 2400;
    public static final int SOBER_INTERVAL_TICKS = 200;
    public static final int HANGOVER_STEP_TICKS = 40;
    public static final int ABSORB_TICKS = 10;

    /**
     * Every counter lives in one compound under this key, so reset can clear them all by removing
     * it.
     */
    private static final String KEY = "DrataviaAlcohol";

    private AlcoholSystem() {
    }

    /**
     * Creates the compound on first use and returns the nested tag itself, so callers' puts land
     * in the player's persistent data.
     */
    public static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        if (!root.contains(KEY, Tag.TAG_COMPOUND)) {
            root.put(KEY, new CompoundTag());
        }

        return root.getCompound(KEY);
    }

    /**
     * STUMBLING is left out, so a stumbling player can still act.
     */
    public static boolean incapacitated(Player player) {
        int phase = data(player).getInt("Phase");
        return phase == FALLING || phase == BLACKOUT || phase == DOWN;
    }

    /** Drinks' worth of alcohol per sip at the given strength, capped at 75%. */
    public static float drinksPerSip(float alcoholPercent) {
        // Example: 40% gives 40 / 10 * 250 / 100 / 10 = 1.0 drink per sip; anything above 75%
        // counts as 75, giving 1.875.
        float effective = Math.min(75.0F, alcoholPercent);
        return effective / POINTS_PER_DRINK * DOSE_SCALE / 100.0F / 10.0F;
    }

    /**
     * Only queues alcohol as Pending hundredths; tick absorbs it gradually, which is why
     * intoxication rises after the sip rather than at once.
     */
    public static void drink(ServerPlayer player, float alcoholPercent) {
        CompoundTag tag = data(player);
        if (!Float.isFinite(alcoholPercent) || alcoholPercent <= 0) {
            return;
        }
        float effective = Math.min(75.0F, alcoholPercent);
        // A 40% sip adds 10000 hundredths, 100 points; the 14000 cap equals 140 points, the same
        // cap absorb puts on intoxication.
        tag.putInt("Pending", Math.min(14000, tag.getInt("Pending") + Math.round(effective * DOSE_SCALE)));
        // Each sip restarts the full delay before sobering and discards progress toward the next
        // point.
        tag.putInt("SoberDelay", SOBER_DELAY_TICKS);
        tag.putInt("SoberProgress", 0);
        AlcoholNetwork.sync(player);
    }

    /**
     * Integer.MAX_VALUE moves the whole Pending amount into intoxication in one step.
     */
    public static void absorbAll(ServerPlayer player) {
        absorb(player, data(player), Integer.MAX_VALUE);
        AlcoholNetwork.sync(player);
    }

    /**
     * Moves up to amount hundredths from Pending into Intoxication and Fraction, then refreshes
     * the effects that depend on the new level.
     */
    private static void absorb(ServerPlayer player, CompoundTag tag, int amount) {
        int pending = tag.getInt("Pending");
        if (pending <= 0) {
            return;
        }

        int taken = Math.min(pending, amount);
        tag.putInt("Pending", pending - taken);
        // Works in hundredths: level 3 with fraction 40 taking 100 gives 440, stored as level 4,
        // fraction 40; capped at 14000.
        int total = Math.min(14000, tag.getInt("Intoxication") * 100 + tag.getInt("Fraction") + taken);
        int level = total / 100;
        tag.putInt("Fraction", total % 100);
        tag.putInt("Intoxication", level);
        tag.putInt("SoberDelay", SOBER_DELAY_TICKS);
        tag.putInt("SoberProgress", 0);

        if (level > 0) {
            // DRUNK amplifier rises every 35 points: 70 gives amplifier 2.
            player.addEffect(new MobEffectInstance(Dratavia.DRUNK, 120, level / 35, false, false));
        }
        if (level >= BRAWL_LEVEL && !player.hasEffect(MobEffects.CONFUSION)) {
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200, 0, false, false));
        }
        // Collapse only starts from NORMAL, so absorbing more while already in the sequence does
        // not restart the stumble timer.
        if (level >= 100 && tag.getInt("Phase") == NORMAL) {
            tag.putInt("Phase", STUMBLING);
            tag.putInt("Remaining", STUMBLE_TICKS);
            player.displayClientMessage(Component.literal("Your eyelids are getting heavy..."), true);
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tick(player);
        }
    }

    /**
     * Runs once per server tick per player: brawler check, absorption, then exactly one branch for
     * the current phase, then write-back, level effects and sync.
     */
    public static void tick(ServerPlayer player) {
        CompoundTag tag = data(player);
        if (player.tickCount % 20 == 0) {
            // Once a second; the bonus needs NORMAL as well as the level, so collapse phases drop
            // it.
            brawler(player, tag.getInt("Phase") == NORMAL && tag.getInt("Intoxication") >= BRAWL_LEVEL);
        }

        // A FED player absorbs 100 hundredths every 20 ticks instead of every 10, halving the
        // rate.
        int ticks = player.hasEffect(Dratavia.FED) ? 20 : ABSORB_TICKS;
        if (tag.getInt("Phase") == NORMAL && tag.getInt("Pending") > 0
                && player.tickCount % ticks == 0 && player.isAlive()) {
            absorb(player, tag, 100);
        }

        int phase = tag.getInt("Phase");
        int remaining = tag.getInt("Remaining");
        int level = tag.getInt("Intoxication");
        int hangover = tag.getInt("Hangover");
        // Fully sober players skip the rest, including syncing; absorption above already ran, so
        // new Pending is never stuck behind this return.
        if (phase == NORMAL && level == 0 && tag.getInt("Fraction") == 0
                && hangover == 0 && tag.getInt("Pending") == 0) {
            return;
        }

        // Death or spectator mode wipes all alcohol state instead of carrying it through.
        if (!player.isAlive() || player.isSpectator()) {
            if (phase != NORMAL || level > 0) {
                reset(player);
            }
            return;
        }

        if (phase == STUMBLING) {
            // Full-strength wobble while the collapse warning counts down.
            stumble(player, 1.0);
            remaining--;
            if (remaining <= 0) {
                phase = FALLING;
                remaining = FALL_TICKS;
                player.stopRiding();
                // The spot where the legs give way becomes the anchor that BLACKOUT and DOWN pin
                // the body to.
                tag.putDouble("AnchorX", player.getX());
                tag.putDouble("AnchorY", player.getY());
                tag.putDouble("AnchorZ", player.getZ());
                player.displayClientMessage(Component.literal("Your legs give way..."), true);
            }
        } else if (phase == FALLING) {
            remaining--;
            // Velocity and fall distance are cleared each falling tick so the collapse neither
            // drifts nor causes fall damage.
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0;
            if (remaining <= 0) {
                phase = BLACKOUT;
                remaining = BLACKOUT_TICKS;
                // The pose is forced and dimensions refreshed so the sleeping hitbox applies while
                // blacked out.
                player.setForcedPose(Pose.SLEEPING);
                player.setPose(Pose.SLEEPING);
                player.refreshDimensions();
                player.level().playSound(null, player.blockPosition(),
                        SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 0.6F, 0.6F);
            }
        } else if (phase == BLACKOUT || phase == DOWN) {
            player.setForcedPose(Pose.SLEEPING);
            player.setPose(Pose.SLEEPING);
            double anchorX = tag.getDouble("AnchorX");
            double anchorY = tag.getDouble("AnchorY");
            double anchorZ = tag.getDouble("AnchorZ");
            // Pin the body in place while it is lying down.
            if (player.distanceToSqr(anchorX, anchorY, anchorZ) > 0.0025) {
                player.connection.teleport(anchorX, anchorY, anchorZ, player.getYRot(), player.getXRot());
            }
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0;
            if (phase == BLACKOUT) {
                remaining--;
                // One second before waking the body is moved to a nearby safe spot and the anchor
                // follows, so the pinning keeps it there.
                if (remaining == 20) {
                    Vec3 wake = safeWakePosition(player);
                    tag.putDouble("AnchorX", wake.x);
                    tag.putDouble("AnchorY", wake.y);
                    tag.putDouble("AnchorZ", wake.z);
                    player.teleportTo(wake.x, wake.y, wake.z);
                }
                // Waking clears all alcohol except a 100-point hangover; level is set to 0 here
                // and saved with the other locals after the branches.
                if (remaining <= 0) {
                    phase = DOWN;
                    remaining = 60;
                    level = 0;
                    hangover = 100;
                    tag.putInt("Hangover", hangover);
                    tag.putInt("Fraction", 0);
                    tag.putInt("Pending", 0);
                    tag.putInt("SoberDelay", 0);
                    tag.putInt("SoberProgress", 0);
                    player.removeEffect(Dratavia.DRUNK);
                    player.displayClientMessage(Component.literal("You wake up with a pounding headache."), true);
                    player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80, 0, false, false));
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.3F, 0.6F);
                }
            } else {
                // DOWN keeps the player lying pinned until stand succeeds; the counter only runs
                // down to zero.
                if (remaining > 0) {
                    remaining--;
                }
            }
        } else {
            // Wobble grows with level up to a cap: 48 gives 0.2, and 108 or more gives 0.45.
            if (level >= 35 && player.onGround() && !player.isPassenger() && !player.isSleeping()) {
                stumble(player, Math.min(0.45, level / 240.0));
            }
            if (level >= HICCUP_LEVEL
                    && player.getRandom().nextInt(Math.max(120, 420 - level * 3)) == 0) {
                hiccup(player);
            }
            if (hangover > 0) {
                // A 100-point hangover takes 4000 ticks to clear, and the effects below drop off
                // as it passes 65, 50 and 20.
                if (player.tickCount % HANGOVER_STEP_TICKS == 0) {
                    hangover--;
                    tag.putInt("Hangover", hangover);
                }
                if (player.tickCount % 20 == 0) {
                    if (hangover > 50) {
                        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 0, false, false));
                    }
                    if (hangover > 20) {
                        player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 50, 0, false, false));
                    }
                    if (hangover > 65) {
                        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 50, 0, false, false));
                    }
                }
            }
            // HYDRATED doubles both the post-drink delay countdown and sobering speed.
            int sober = player.hasEffect(Dratavia.HYDRATED) ? 2 : 1;
            if (tag.getInt("SoberDelay") > 0) {
                tag.putInt("SoberDelay", Math.max(0, tag.getInt("SoberDelay") - sober));
            } else if (level > 0 || tag.getInt("Fraction") > 0) {
                int progress = tag.getInt("SoberProgress") + sober;
                if (progress >= SOBER_INTERVAL_TICKS) {
                    // Removes one point in hundredths: level 3, fraction 40 becomes 2 and 40;
                    // level 0, fraction 40 floors at 0.
                    int total = Math.max(0, level * 100 + tag.getInt("Fraction") - 100);
                    level = total / 100;
                    tag.putInt("Fraction", total % 100);
                    progress = 0;
                    if (total == 0) player.removeEffect(Dratavia.DRUNK);
                }
                tag.putInt("SoberProgress", progress);
            }
        }

        // Locals changed by the branches are saved back so the next tick continues from them.
        tag.putInt("Phase", phase);
        tag.putInt("Remaining", remaining);
        tag.putInt("Intoxication", level);
        if (level > 0 && player.tickCount % 20 == 0) {
            // Refreshed each second for 60 ticks, so DRUNK lapses soon after the level reaches
            // zero.
            player.addEffect(new MobEffectInstance(Dratavia.DRUNK, 60, level / 35, false, false));
        }
        if (level >= SLUR_LEVEL && player.tickCount % 20 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, level >= 85 ? 1 : 0, false, false));
        }

        // Syncs every 5 ticks, at once on any phase change, compared against the phase stored last
        // tick, and on the tick that leaves the player fully sober, since syncing stops after it.
        if (player.tickCount % 5 == 0 || phase != tag.getInt("LastPhase") || (phase == NORMAL && level == 0
                && tag.getInt("Fraction") == 0 && hangover == 0 && tag.getInt("Pending") == 0)) {
            AlcoholNetwork.sync(player);
        }
        // Saved after the comparison above so the next tick can spot a phase change.
        tag.putInt("LastPhase", phase);
    }

    /**
     * Burp pitch varies between 1.6 and 1.9; grounded, unmounted players also get a small upward
     * hop, and hurtMarked makes the client take the new velocity.
     */
    public static void hiccup(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_BURP,
                SoundSource.PLAYERS, 0.35F, 1.6F + player.getRandom().nextFloat() * 0.3F);
        if (player.onGround() && !player.isPassenger()) {
            player.setDeltaMovement(player.getDeltaMovement().add(0, 0.22, 0));
            player.hurtMarked = true;
        }
    }

    /** Keeps the brawler bonus in step with the drunkenness. */
    private static void brawler(ServerPlayer player, boolean drunk) {
        AttributeInstance damage = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage == null) {
            return;
        }

        boolean present = damage.getModifier(BRAWL_ID) != null;

        if (drunk && !present) {
            damage.addTransientModifier(new AttributeModifier(
                BRAWL_ID,
                BRAWL_DAMAGE,
                AttributeModifier.Operation.ADD_VALUE
            ));

        } else if (!drunk && present) {
            damage.removeModifier(BRAWL_ID);
        }
    }

    /** Garbles chat the way a drunk mouth does. */
    public static String slur(String text, int level, Random random) {
        // Severity is 0.125 at level 45 and reaches the 0.60 cap at level 83; at 45 an s gets h
        // with chance 0.1875.
        float severity = Math.min(0.60F, (level - SLUR_LEVEL + 10) / 80.0F);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c == 's' || c == 'S') && random.nextFloat() < severity * 1.5F) {
                out.append(c).append(Character.isUpperCase(c) ? 'H' : 'h');
                continue;
            }
            out.append(c);
            if ("aeiouAEIOU".indexOf(c) >= 0 && random.nextFloat() < severity * 0.5F) {
                out.append(c);
            }
            if (c == ' ' && random.nextFloat() < severity * 0.12F) {
                out.append("*hic* ");
            }
        }
        return out.toString();
    }

    /**
     * Acts only every 8 ticks on grounded, unmounted players.
     */
    private static void stumble(ServerPlayer player, double strength) {
        if (player.tickCount % 8 != 0 || !player.onGround() || player.isPassenger()) {
            return;
        }
        // Deriving the push from tickCount makes successive pushes sway back and forth instead of
        // moving one way.
        double angle = player.tickCount * 0.35;
        player.setDeltaMovement(player.getDeltaMovement().add(
                Math.sin(angle) * 0.055 * strength, 0, Math.cos(angle * 0.7) * 0.055 * strength));
        player.hurtMarked = true;
    }

    /**
     * Searches ring points 3 then 2 blocks out, in eight 45-degree directions from a random start,
     * trying heights 0, +1, -1, +2, -2 in order; the first valid spot wins.
     */
    public static Vec3 safeWakePosition(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos origin = player.blockPosition();
        int offset = player.getRandom().nextInt(8);
        for (int distance = 3; distance >= 2; distance--) {
            for (int i = 0; i < 8; i++) {
                for (int dy : new int[]{0, 1, -1, 2, -2}) {
                    double angle = (i + offset) * Math.PI / 4;
                    // Rounding turns diagonals into offsets such as (2, 2) at distance 3.
                    BlockPos pos = origin.offset(
                            (int) Math.round(Math.cos(angle) * distance), dy,
                            (int) Math.round(Math.sin(angle) * distance));
                    if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)) {
                        continue;
                    }
                    BlockState floor = level.getBlockState(pos.below());
                    // The floor must have a sturdy top and not be a damaging block.
                    if (!floor.isFaceSturdy(level, pos.below(), Direction.UP)
                            || floor.is(Blocks.MAGMA_BLOCK) || floor.is(Blocks.CACTUS)
                            || floor.is(Blocks.CAMPFIRE) || floor.is(Blocks.SOUL_CAMPFIRE)) {
                        continue;
                    }
                    // Feet and head blocks must hold no fluid, and a 0.6 by 1.8 player box must be
                    // free of collisions and hazard blocks.
                    if (level.getFluidState(pos).isEmpty() && level.getFluidState(pos.above()).isEmpty()) {
                        Vec3 candidate = Vec3.atBottomCenterOf(pos);
                        AABB box = new AABB(candidate.x - 0.3, candidate.y, candidate.z - 0.3,
                                candidate.x + 0.3, candidate.y + 1.8, candidate.z + 0.3);
                        if (level.noCollision(player, box)
                                && !level.getBlockState(pos).is(Blocks.FIRE)
                                && !level.getBlockState(pos).is(Blocks.SOUL_FIRE)
                                && !level.getBlockState(pos).is(Blocks.SWEET_BERRY_BUSH)) {
                            return candidate;
                        }
                    }
                }
            }
        }
        // With no valid spot the player simply wakes where they lie.
        return player.position();
    }

    /**
     * Only a living player in DOWN can stand, and only with room for a full-height 0.6 by 1.8 box.
     */
    public static void stand(ServerPlayer player) {
        if (!player.isAlive() || data(player).getInt("Phase") != DOWN) {
            return;
        }
        AABB box = new AABB(player.getX() - 0.3, player.getY(), player.getZ() - 0.3,
                player.getX() + 0.3, player.getY() + 1.8, player.getZ() + 0.3);
        if (!player.level().noCollision(player, box)) {
            player.displayClientMessage(Component.literal("There is not enough room to stand up."), true);
            return;
        }
        data(player).putInt("Phase", NORMAL);
        data(player).putInt("Remaining", 0);
        player.setForcedPose(null);
        player.setPose(Pose.STANDING);
        player.refreshDimensions();
        AlcoholNetwork.sync(player);
    }

    /**
     * Removing the whole compound zeroes every counter and phase, since data recreates it empty on
     * next use.
     */
    public static void reset(ServerPlayer player) {
        brawler(player, false);
        player.getPersistentData().remove(KEY);
        player.setForcedPose(null);
        player.setPose(Pose.STANDING);
        player.removeEffect(Dratavia.DRUNK);
        AlcoholNetwork.sync(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AlcoholNetwork.sync(player);
        }
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer observer
                && event.getTarget() instanceof ServerPlayer target) {
            // Sends the target's alcohol state to the observer who begins tracking them.
            AlcoholNetwork.sendTo(observer, target);
        }
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Leaving a dimension clears all alcohol state, ending any collapse sequence.
            reset(player);
        }
    }

    @SubscribeEvent
    public static void blockInteraction(PlayerInteractEvent.RightClickBlock event) {
        if (incapacitated(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void itemInteraction(PlayerInteractEvent.RightClickItem event) {
        if (incapacitated(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void entityInteraction(PlayerInteractEvent.EntityInteract event) {
        if (incapacitated(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        // Incapacitated players cannot attack at all.
        if (incapacitated(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        int level = data(player).getInt("Intoxication");
        // At brawling level 30% of swings are cancelled with a miss sound, and the attack cooldown
        // restarts as though the swing landed.
        if (level >= BRAWL_LEVEL && player.getRandom().nextFloat() < BRAWL_MISS_CHANCE) {
            event.setCanceled(true);
            player.level().playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_NODAMAGE,
                    SoundSource.PLAYERS,
                    1.0F,
                    0.8F
            );
            player.resetAttackStrengthTicker();
        }
    }

    @SubscribeEvent
    public static void chat(ServerChatEvent event) {
        int level = data(event.getPlayer()).getInt("Intoxication");
        // The raw text is rebuilt as a plain literal, so any formatting the message had is
        // replaced.
        if (level >= SLUR_LEVEL) {
            event.setMessage(Component.literal(slur(event.getRawText(), level, new Random())));
        }
    }

    @SubscribeEvent
    public static void consumed(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack item = event.getItem();
        // Water bottles grant HYDRATED, which speeds up sobering.
        if (item.is(Items.POTION) && item.getOrDefault(
                DataComponents.POTION_CONTENTS, PotionContents.EMPTY
        ).is(Potions.WATER)) {
            player.addEffect(new MobEffectInstance(
                    Dratavia.HYDRATED, HYDRATED_TICKS, 0, false, false, true
            ));

        } else if (item.has(DataComponents.FOOD) && !(item.getItem() instanceof WineItem)) {
            player.addEffect(new MobEffectInstance(
                    Dratavia.FED,
                    item.is(Items.BREAD) ? 2 * FED_TICKS : FED_TICKS,
                    0,
                    false,
                    false,
                    true
            ));
        }
    }
}
