/*
 * Drives the alcohol system through the same calls a player's actions make, with the client
 * running in the same JVM. JUnit builds a new instance for each test, so each test gets a fresh
 * level and player from the field initialisers. join lays a stone floor and connects the client,
 * and leave disconnects it after every test. sip starts a use and then ticks the level, so a drink
 * completes only because the level keeps ticking while the use is held. Assertions read the
 * server's stored values through AlcoholSystem.data and the client's copy through
 * AlcoholClient.state, so syncing is checked along with the rules.
 */
package com.dratavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.dratavia.client.AlcoholClient;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drinking as a player does it: drinking into a blackout, with chat and the client following; a thrown molotov. */
class DrinkingTest {
    /**
     * Runs once, before any instance is built, so the level, player and client created by the
     * field initialisers already see the loaded mod.
     */
    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    private final ServerLevel level = new ServerLevel(7);
    private final ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "regular"));
    private final Minecraft client = Minecraft.getInstance();

    /** The player joins with its client in this JVM. */
    @BeforeEach
    void join() {
        // Lays a 9 by 17 stone floor at y=1, with x from -4 to 4 and z from -4 to 12. The player
        // at y=2 and the pig at z=8.5 both stand on it, and the molotov test counts fire over this
        // same area.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 12; z++) level.setBlock(new BlockPos(x, 1, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.setPos(0.5, 2, 0.5);
        // The client joins last, after the floor and the player's position are set; the tests read
        // its view through client.player.
        client.join(player);
    }

    /**
     * The client from Minecraft.getInstance() is one shared instance, so it must be disconnected
     * before the next test's join.
     */
    @AfterEach
    void leave() { client.disconnect(); }

    private void ticks(int n) {
        // Each level tick gets a supplier that always answers true, so no tick is cut short; n
        // calls advance the game by n ticks.
        for (int i = 0; i < n; i++) level.tick(() -> true);
    }

    /** One sip: use the held bottle and hold it for the 32 ticks a drink takes. */
    private void sip() {
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        ticks(32);
    }

    @Test
    void drinkingToBlackoutSlursChatStopsClicksAndReachesTheClient() {
        // The same line is sent sober and drunk, so both results can be compared with it.
        String line = "so sorry sis, six silly sausages";
        assertEquals(line, player.connection.handleChat(line).getString(), "sober chat is left alone");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.WINE.get("vodka").get()));
        // The hand is set only once and used nine times, so the 90 expected below needs every sip
        // to drink from the stack still held.
        for (int i = 0; i < 9; i++) sip();
        // The 1,000 quiet ticks let the value settle before it is read; the expected 90 is 9 sips
        // at 10 each.
        ticks(1_000);
        int drunk = AlcoholSystem.data(player).getInt("Intoxication");
        assertEquals(90, drunk, "nine sips of vodka are nine drinks");
        assertEquals(drunk, AlcoholClient.state(client.player).intoxication(), "the client follows the server's state");
        assertNotEquals(line, player.connection.handleChat(line).getString(), "drunk chat is slurred");

        // A tenth sip would bring the count to 100 at the same rate; the 260 ticks that follow
        // give the blackout time to be reached and sent to the client.
        sip();
        ticks(260);
        assertEquals(AlcoholSystem.BLACKOUT, AlcoholSystem.data(player).getInt("Phase"), "the tenth drink ends in a blackout");
        assertEquals(AlcoholSystem.BLACKOUT, AlcoholClient.state(client.player).phase());
        // A fresh bottle goes in hand, so the refusal below comes from the blackout and not from a
        // spent stack.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.WINE.get("vodka").get()));
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // No ticks run between the use and this check, so a drink that had started would still be
        // in progress; false therefore means the use was refused outright.
        assertFalse(player.isUsingItem(), "a blacked-out player cannot drink");

        ticks(200);
        assertEquals(AlcoholSystem.DOWN, AlcoholClient.state(client.player).phase(), "the player wakes, down");
        // The stand request is sent with no ticks in between, so it must change the server's Phase
        // at once for the NORMAL check to pass.
        AlcoholNetwork.stand();
        assertEquals(AlcoholSystem.NORMAL, AlcoholSystem.data(player).getInt("Phase"), "the client's stand request gets the player up");
        assertTrue(AlcoholSystem.data(player).getInt("Hangover") > 0, "with a hangover");
    }

    @Test
    void aThrownMolotovBurstsIntoFireAndSetsAPigAlight() {
        var pig = EntityType.PIG.create(level);
        // The pig stands on the floor eight blocks along z from the player, inside the area where
        // fire is counted.
        pig.moveTo(0.5, 2, 8.5, 0, 0);
        level.addFreshEntity(pig);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.MOLOTOV.get(), 2));
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // A stack of two is used, so a count of 1 shows that exactly one bottle left the hand.
        assertEquals(1, player.getMainHandItem().getCount(), "one molotov is thrown");
        ticks(40);
        int fire = 0;
        // Counts fire on top of the floor (y=2) over the area laid in join; at least nine blocks
        // are required, for example a 3 by 3 patch.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 12; z++) if (level.getBlockState(new BlockPos(x, 2, z)).is(Blocks.FIRE)) fire++;
        assertTrue(fire >= 9, "it burst into a patch of fire: " + fire);
        assertTrue(pig.isOnFire(), "the pig beside it burns");
        assertTrue(level.getAllEntities().stream().noneMatch(e -> e instanceof ThrownMolotov), "the bottle is gone");
    }
}
