/*
 * Reads and rewrites a drink's state, kept as a compound under KEY in the item's custom data
 * through ItemData. get is the single reader: it returns the KEY compound or a converted view of a
 * LEGACY_KEY compound, and alcohol, servingsRemaining and ageDays read through it with clamps and
 * defaults. initialize rebuilds the entry into its version 3 form, turning a game-time stamp into
 * a fixed AgeDays count, while addAge, pourOne and setServingsRemaining edit it in place. The
 * variety comes from which registered drink item the stack is, not from the stored Type.
 */
package com.dratavia;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class WineData {
    public static final String KEY = "DrataviaDrink";
    public static final String LEGACY_KEY = "DrataviaWine";
    public static final int SERVINGS_PER_BOTTLE = 10;
    public static final float MAX_ABV = 75.0f;

    private WineData() {}

    /**
     * Scans Dratavia.WINE for the entry whose item the stack is and returns its key; a stack
     * matching none is treated as merlot.
     */
    public static String variety(ItemStack stack) {
        for (Map.Entry<String, Supplier<Item>> entry : Dratavia.WINE.entrySet()) {
            if (stack.is(entry.getValue().get())) return entry.getKey();
        }
        return "merlot";
    }

    public static void initialize(ItemStack stack, Level level, UUID batch) {
        CompoundTag existing = get(stack);
        // An entry that is already version 3 and carries none of Date, Batch or Tick is left
        // alone; WineItem.inventoryTick tests the exact opposite before calling here.
        if (existing.getInt("Version") == 3 && !existing.contains("Date") && !existing.contains("Batch") && !existing.contains("Tick")) return;
        // These values are read before the entry is replaced, so a tick-stamped age is frozen
        // here: Tick 48000 at game time 120000 gives 72000 / 24000 = 3, and the new entry stores
        // AgeDays 3 with no Tick, so its age stops following game time.
        float alcohol = alcohol(stack);
        int servings = servingsRemaining(stack);
        long days = ageDays(stack, level.getGameTime());
        CompoundTag wine = new CompoundTag();
        wine.putString("Type", variety(stack));
        wine.putFloat("ABV", alcohol);
        wine.putInt("Version", 3);
        // Servings and AgeDays are stored only when they differ from 10 and 0, so a full, unaged
        // bottle's entry holds just Type, ABV and Version.
        if (servings < SERVINGS_PER_BOTTLE) wine.putInt("Servings", servings);
        if (days > 0) wine.putLong("AgeDays", days);
        // Replace the legacy entry with the current one.
        ItemData.update(stack, tag -> tag.remove(LEGACY_KEY));
        ItemData.update(stack, tag -> tag.put(KEY, wine));
    }

    public static void addAge(ItemStack stack, long days) {
        if (days > 0) {
            ItemData.update(stack, tag -> {
                CompoundTag wine = tag.contains(KEY, Tag.TAG_COMPOUND) ? tag.getCompound(KEY) : get(stack);
                // A tick-stamped entry ages by moving its stamp back: 2 days on Tick 100000 gives
                // 52000, so ageDays later reports two more days; otherwise AgeDays grows by days,
                // starting from 0 when absent.
                if (!wine.contains("AgeDays") && wine.contains("Tick")) wine.putLong("Tick", wine.getLong("Tick") - days * 24000L);
                else wine.putLong("AgeDays", get(stack).getLong("AgeDays") + days);
                tag.put(KEY, wine);
            });
        }
    }

    public static CompoundTag get(ItemStack stack) {
        // An empty compound when ItemData yields no tag, so callers read fields through the
        // compound getters' zero defaults.
        if (ItemData.get(stack) == null) return new CompoundTag();
        if (ItemData.get(stack).contains(KEY, Tag.TAG_COMPOUND)) return ItemData.get(stack).getCompound(KEY);
        // Without a KEY entry, LEGACY_KEY fields are mapped onto the current names in a new
        // compound; the stored tag is not changed. Such a view always carries Tick and Date, so it
        // never passes initialize's early return.
        CompoundTag old = ItemData.get(stack).getCompound(LEGACY_KEY);
        CompoundTag wine = new CompoundTag();
        if (old.isEmpty()) return wine;
        wine.putString("Type", old.getString("Variety"));
        if (old.hasUUID("Batch")) wine.putUUID("Batch", old.getUUID("Batch"));
        wine.putFloat("ABV", old.getFloat("AlcoholPercent"));
        wine.putLong("Tick", old.getLong("BottledAtGameTime"));
        wine.putLong("Day", old.getLong("VintageDay"));
        wine.putString("Date", old.getString("BottledOn"));
        return wine;
    }

    /**
     * Fallback ABV per variety, used by alcohol when the entry has no usable ABV; unknown
     * varieties get 13.5.
     */
    public static float defaultAlcohol(ItemStack stack) {
        return switch (variety(stack)) {
            case "grenache" -> 14.5f;
            case "merlot" -> 13.5f;
            case "chardonnay" -> 12.5f;
            case "pinot_noir" -> 13.0f;
            case "champagne" -> 12.0f;
            case "mead" -> 11.0f;
            case "tequila", "whiskey", "vodka", "rum" -> 40.0f;
            case "vermouth" -> 18.0f;
            case "brandy" -> 38.0f;
            case "pale_lager" -> 4.5f;
            case "pale_ale" -> 5.5f;
            case "dark_lager" -> 5.0f;
            case "wheat_beer" -> 5.2f;
            case "moonshine" -> 60.0f;
            default -> 13.5f;
        };
    }

    /**
     * Varieties that WineItem.getName prefixes with a year count; WINES_THAT_AGE get a maturity
     * word instead.
     */
    public static final Set<String> SPIRITS_THAT_AGE =
            Set.of("whiskey", "brandy", "rum", "tequila");

    public static final Set<String> WINES_THAT_AGE =
            Set.of("grenache", "merlot", "chardonnay", "pinot_noir", "mead", "champagne");

    /**
     * Packed 0xRRGGBB liquid tint per stored type name, grey for anything unlisted.
     */
    public static int liquidColor(String type) {
        return switch (type) {
            case "grenache" -> 0x9B2A43;
            case "merlot" -> 0x6A2144;
            case "pinot_noir" -> 0x74304C;
            case "chardonnay" -> 0xE3CB6A;
            case "champagne" -> 0xF0DB95;
            case "mead" -> 0xDDA333;
            case "pale_lager" -> 0xE8B830;
            case "pale_ale" -> 0xC98424;
            case "dark_lager" -> 0x4E2A18;
            case "wheat_beer" -> 0xE4BD59;
            case "tequila" -> 0xE9ECD3;
            case "whiskey" -> 0xB76A1E;
            case "brandy" -> 0x9E4E1C;
            case "vodka" -> 0xE4EEF3;
            case "rum" -> 0x8A4A1E;
            case "vermouth" -> 0xDCD796;
            case "moonshine" -> 0xF1F3EA;
            default -> 0xB0B8C0;
        };
    }

    /**
     * Pours a single serving out of a shared bottle: returns a single-item copy of
     * {@code bottle} with one serving fewer; when one serving or less is left, returns an
     * empty Glass Bottle instead (the Beer Mug for a draught). {@code bottle} itself is left untouched.
     */
    public static ItemStack pourOne(ItemStack bottle) {
        int remaining = servingsRemaining(bottle);
        if (remaining <= 1) return new ItemStack(ItemData.get(bottle).getBoolean(WineItem.DRAUGHT) ? Dratavia.BEER_MUG.get() : Items.GLASS_BOTTLE);
        ItemStack pour = bottle.copyWithCount(1);
        // Write the current drink entry first if the copy doesn't have one yet.
        if (!ItemData.get(pour).contains(KEY, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            CompoundTag wine = new CompoundTag();
            wine.putString("Type", variety(pour));
            wine.putFloat("ABV", alcohol(pour));
            wine.putInt("Version", 3);
            long days = get(pour).getLong("AgeDays");
            if (days > 0) wine.putLong("AgeDays", days);
            if (get(pour).contains("Tick")) wine.putLong("Tick", get(pour).getLong("Tick"));
            ItemData.update(pour, tag -> { tag.remove(LEGACY_KEY); tag.put(KEY, wine); });
        }
        setServingsRemaining(pour, remaining - 1);
        return pour;
    }

    public static float alcohol(ItemStack stack) {
        CompoundTag wine = get(stack);
        float abv = wine.contains("ABV", Tag.TAG_ANY_NUMERIC) ? wine.getFloat("ABV") : defaultAlcohol(stack);
        // NaN or infinite values fall back to the variety default and finite ones are clamped to
        // 0..MAX_ABV, so a stored 90 reads as 75.
        return Float.isFinite(abv) ? Math.max(0.0f, Math.min(MAX_ABV, abv)) : defaultAlcohol(stack);
    }
    public static int servingsRemaining(ItemStack stack) {
        CompoundTag wine = get(stack);
        // A missing count means a full bottle; stored values clamp to 1..10, so a stored 0 still
        // reads as one serving left.
        return wine.contains("Servings") ? Math.max(1, Math.min(SERVINGS_PER_BOTTLE, wine.getInt("Servings"))) : SERVINGS_PER_BOTTLE;
    }
    public static void setServingsRemaining(ItemStack stack, int servings) {
        ItemData.update(stack, tag -> {
            // Writes into the KEY compound only, creating it when absent, with the same 1..10
            // clamp.
            CompoundTag wine = tag.getCompound(KEY);
            wine.putInt("Servings", Math.max(1, Math.min(SERVINGS_PER_BOTTLE, servings)));
            tag.put(KEY, wine);
        });
    }
    public static long ageDays(ItemStack stack, long gameTime) {
        CompoundTag wine = get(stack);
        // A stored AgeDays wins; otherwise age is whole 24000-tick days since Tick, floored: Tick
        // 10000 at game time 60000 gives 50000 / 24000 = 2. Entries with neither are 0.
        return wine.contains("AgeDays") ? Math.max(0, wine.getLong("AgeDays")) :
                wine.contains("Tick") ? Math.max(0, gameTime - wine.getLong("Tick")) / 24000L : 0L;
    }
    public static String maturity(long days) {
        // 0 to 2 days is Young, 3 to 9 Aged, 10 to 29 Mature, 30 and up Reserve.
        return days >= 30 ? "Reserve" : days >= 10 ? "Mature" : days >= 3 ? "Aged" : "Young";
    }
}
