// Stand-in for Minecraft's Items: only the members dratavia calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The vanilla items dratavia names, registered under minecraft: ids when this class loads, and a
 * block item for every other vanilla block that has one in the host.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item APPLE = register("apple", food(4, 0.3F));
    public static final Item BREAD = register("bread", food(5, 0.6F));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item CACTUS = block(Blocks.CACTUS);
    public static final Item CAMPFIRE = block(Blocks.CAMPFIRE);
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    /**
     * Cobblestone, ice, packed ice, sugar cane and white wool are registered as plain Item here,
     * not as BlockItem as in vanilla, and because their ids are then taken, the block loop below
     * gives their blocks no item.
     */
    public static final Item COBBLESTONE = register("cobblestone", new Item(new Item.Properties()));
    public static final Item FARMLAND = block(Blocks.FARMLAND);
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item ICE = register("ice", new Item(new Item.Properties()));
    /**
     * Counts every block tagged mineable with pickaxe as correct for drops, while vanilla's iron
     * pickaxe also refuses drops from blocks that need a diamond tool, such as obsidian.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties().stacksTo(1)) {
        @Override public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return state.is(BlockTags.MINEABLE_WITH_PICKAXE); }
    });
    /**
     * A plain single-stack item, with no durability or attack damage, unlike vanilla's sword.
     */
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().stacksTo(1)));
    public static final Item PACKED_ICE = register("packed_ice", new Item(new Item.Properties()));
    public static final Item POTATO = register("potato", food(1, 0.3F));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item SUGAR = register("sugar", new Item(new Item.Properties()));
    public static final Item SUGAR_CANE = register("sugar_cane", new Item(new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new ItemNameBlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item WHITE_WOOL = register("white_wool", new Item(new Item.Properties()));

    static {
        // The vanilla item tag the mod's recipes name (the molotov's rag), with the wool the stand-in has.
        BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("wool")), List.of(WHITE_WOOL));
    }

    static {
        // Blocks the host gives no item of their own: air, fire and fluids, and crops whose id an
        // item above already holds.
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            Block block = BuiltInRegistries.BLOCK.get(id);
            if (id.getNamespace().equals("minecraft") && !Item.BY_BLOCK.containsKey(block) && block != Blocks.AIR
                    && block != Blocks.FIRE && block != Blocks.SOUL_FIRE && block != Blocks.WATER
                    && !BuiltInRegistries.ITEM.containsKey(id)) {
                register(id.getPath(), new BlockItem(block, new Item.Properties()));
            }
        }
    }

    private Items() {}

    private static Item food(int nutrition, float saturation) {
        return new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build()));
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    /** The item registered under the id, or null; loads the vanilla items first. */
    static Item byId(ResourceLocation id) {
        return BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id) : null;
    }
}
