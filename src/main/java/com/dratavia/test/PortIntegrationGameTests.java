/*
 * Game tests checking that the mod's items and block data survive a block being broken and placed
 * again. One test builds the mod's creative tab and looks for cash. The other three share one
 * pattern at POS: place the block, set state on its block entity, collect drops with that entity
 * passed in, expect one item, replace the block with air and place it anew, restore from the
 * dropped stack, then check each field. Each test calls succeed in the tick it starts.
 */
package com.dratavia.test;

import com.dratavia.CashRegisterEntity;
import com.dratavia.CoolerEntity;
import com.dratavia.Dratavia;
import com.dratavia.ItemData;
import com.dratavia.SafeEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Template names are used as written, so "empty" is not prefixed with the class name.
 */
@GameTestHolder("dratavia") @PrefixGameTestTemplate(false)
public final class PortIntegrationGameTests {
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void cash_is_available_in_dratavia_creative_tab(GameTestHelper h) {
        CreativeModeTab tab = Dratavia.TAB.get();
        // Display items exist only after the tab is built; the true flag builds with operator
        // permissions, using the test level's features and registries.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(h.getLevel().enabledFeatures(), true, h.getLevel().registryAccess()));
        h.assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(Dratavia.CASH.get())),
                "Cash is registered but missing from the Dratavia creative tab");
        h.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void cooler_item_preserves_drinks_and_exact_layout(GameTestHelper h) {
        h.setBlock(POS, Dratavia.COOLER.get());
        CoolerEntity cooler = (CoolerEntity) h.getBlockEntity(POS);
        cooler.insert(new ItemStack(Dratavia.WINE.get("merlot").get()));
        cooler.insert(new ItemStack(Dratavia.MARGARITA.get()));
        // The arrangement value is set after inserting, so it is the value the drop carries and
        // the restored check can compare.
        cooler.shuffle = 123_456_789;
        // Passing the block entity lets the drop take its data, not just the block state.
        List<ItemStack> drops = Block.getDrops(h.getBlockState(POS), h.getLevel(), h.absolutePos(POS), cooler);
        h.assertTrue(drops.size() == 1, "Cooler did not drop as one item");
        // Clearing to air first means the cooler placed next has a new block entity rather than
        // the old one.
        h.setBlock(POS, Blocks.AIR);
        h.setBlock(POS, Dratavia.COOLER.get());
        CoolerEntity restored = (CoolerEntity) h.getBlockEntity(POS);
        // Restores from the dropped item's data components directly; the check then expects merlot
        // at index 0 and margarita at 1.
        restored.applyComponentsFromItemStack(drops.getFirst());
        h.assertTrue(restored.shuffle == 123_456_789, "Replaced cooler changed the original arrangement");
        h.assertTrue(restored.drinks.size() == 2 && restored.drinks.get(0).is(Dratavia.WINE.get("merlot").get())
                && restored.drinks.get(1).is(Dratavia.MARGARITA.get()), "Replaced cooler lost drinks or changed their order");
        h.succeed();
    }

    /**
     * Static final, so it is set before any test runs even though it is declared after its first
     * use.
     */
    private static final BlockPos POS = new BlockPos(1, 2, 1);

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void register_item_preserves_pub_and_medieval_mode(GameTestHelper h) {
        h.setBlock(POS, Dratavia.CASH_REGISTER.get());
        CashRegisterEntity register = (CashRegisterEntity) h.getBlockEntity(POS);
        // The profile tag is edited and loaded back; the test expects Style 1 to make medieval()
        // report true.
        CompoundTag profile = register.profile();
        profile.putInt("Style", 1);
        profile.putInt("Capacity", 12);
        profile.putInt("Reputation", 83);
        register.loadProfile(profile);

        List<ItemStack> drops = Block.getDrops(h.getBlockState(POS), h.getLevel(), h.absolutePos(POS), register);
        // The drop's data is read through ItemData under BlockEntityTag, with the settings nested
        // under Profile.
        h.assertTrue(drops.size() == 1 && ItemData.get(drops.getFirst()).getCompound("BlockEntityTag")
                .getCompound("Profile").getInt("Style") == 1, "Dropped register lost medieval pub profile");

        h.setBlock(POS, Blocks.AIR);
        h.setBlock(POS, Dratavia.CASH_REGISTER.get());
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // Placing with setBlock runs no placement hook, so setPlacedBy is called directly with the
        // dropped stack to apply its data.
        Dratavia.CASH_REGISTER.get().setPlacedBy(h.getLevel(), h.absolutePos(POS), h.getBlockState(POS), player, drops.getFirst());
        CashRegisterEntity restored = (CashRegisterEntity) h.getBlockEntity(POS);
        h.assertTrue(restored.medieval() && restored.capacity == 12 && restored.reputation == 83,
                "Replaced register lost settings");
        h.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void safe_item_preserves_balance_owner_and_supplier(GameTestHelper h) {
        h.setBlock(POS, Dratavia.SAFE.get());
        SafeEntity safe = (SafeEntity) h.getBlockEntity(POS);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        safe.balance = 32_145;
        // Owner is the mock player's UUID, and the same player places the safe again below.
        safe.owner = player.getUUID();
        safe.supplier = true;
        List<ItemStack> drops = Block.getDrops(h.getBlockState(POS), h.getLevel(), h.absolutePos(POS), safe);
        // Only the balance is checked on the dropped item; owner and supplier are checked after
        // placing.
        h.assertTrue(drops.size() == 1 && ItemData.get(drops.getFirst()).getCompound("BlockEntityTag")
                .getInt("Balance") == 32_145, "Dropped safe lost balance");
        h.setBlock(POS, Blocks.AIR);
        h.setBlock(POS, Dratavia.SAFE.get());
        Dratavia.SAFE.get().setPlacedBy(h.getLevel(), h.absolutePos(POS), h.getBlockState(POS), player, drops.getFirst());
        SafeEntity restored = (SafeEntity) h.getBlockEntity(POS);
        h.assertTrue(restored.balance == 32_145 && restored.supplier && player.getUUID().equals(restored.owner),
                "Replaced safe lost contents or ownership");
        h.succeed();
    }

}
