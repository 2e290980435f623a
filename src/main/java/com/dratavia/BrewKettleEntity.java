/*
 * Runs a brewing kettle whose server tick works through four slots in a fixed order: it lights
 * fuel, draws water, commits a grain lane, adds hops, hands out finished must, and then heats the
 * mash one step. The water, mash, boil, hops, fuel and grain fields are the state that these steps
 * share. A batch ends when its water units are all turned into must, and then reset clears it. The
 * fields are written to NBT and clamped when read back, and legacy grain names are mapped to the
 * current ones.
 */
package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Mashes grain in water over a fuel fire and, once enough hops are in, turns the wash into must. */
public class BrewKettleEntity extends MachineEntity {
    /**
     * Heated ticks needed for a full mash, since mash rises by one for each tick spent cooking.
     */
    public static final int MASH_TICKS = 300;
    /**
     * Boil is copied from mash on every cooking tick, so it reaches this total on the same tick
     * that mash reaches MASH_TICKS.
     */
    public static final int BOIL_TICKS = 300;

    /** Wash volume drawn from one water bucket. */
    public int water = 0;
    /** Progress from added grain until its starch has fully converted. */
    public int mash = 0;
    /** Boil progress; follows the mash progress. */
    public int boil = 0;
    /** Hops added so far: two for ale, one for the other beers. */
    public int hops = 0;
    /** Burn ticks remaining on the fuel already taken from the fuel slot. */
    public int fuel = 0;
    /** Current grain identity, or empty before the lane has been committed. */
    public String grain = "";

    public BrewKettleEntity(BlockPos pos, BlockState state) {
        super(Dratavia.KETTLE_ENTITY.get(), pos, state);
    }

    @Override
    public boolean isStill() {
        return false;
    }

    @Override
    public int progressValue() {
        return mash;
    }

    @Override
    public int progressTotal() {
        return MASH_TICKS;
    }

    @Override
    public int fuelValue() {
        return fuel;
    }

    @Override
    public int liquidValue() {
        return water;
    }

    @Override
    public int outputValue() {
        // Returns 1 when a batch is ready and 0 otherwise.
        return ready() ? 1 : 0;
    }

    public boolean heated() {
        return fuel > 0;
    }

    public boolean ready() {
        // The ale lane needs two hops and every other lane needs one. For example, a lager batch
        // with water 4, mash 300, boil 300 and hops 1 is ready.
        return water > 0 && mash >= MASH_TICKS && hops >= (grain.equals("ale") || grain.equals("pale") ? 2 : 1)
                && boil >= BOIL_TICKS;
    }

    public boolean spiritMashReady() {
        // True for a mashed batch that has no hops in it. A cactus lane can only reach this state,
        // because the tick never adds hops to it.
        return water > 0 && mash >= MASH_TICKS && hops == 0 && !grain.isEmpty();
    }

    /** Must type for the current grain. */
    public String kind() {
        // Any grain value other than wheat, dark or lager maps to pale_ale, and this includes
        // "ale".
        return grain.equals("wheat") ? "wheat_beer"
                : grain.equals("dark")
                ? "dark_lager"
                : grain.equals("lager")
                        ? "pale_lager"
                        : "pale_ale";
    }

    public void reset() {
        // Fuel is left untouched, so burn time that remains carries into the next batch.
        water = mash = boil = hops = 0;
        grain = "";
        sync();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BrewKettleEntity kettle) {
        if (level.isClientSide)
            return;

        // slots: 0 water, 1 grain, 2 hops, 3 fuel
        if (kettle.fuel == 0 && (kettle.getItem(3).is(Items.COAL)
                || kettle.getItem(3).is(Items.CHARCOAL))) {
            // A new item is taken only once the burn from the last one has run out. At one fuel
            // per cooking tick, 1200 ticks covers four full 300-tick mashes.
            kettle.take(3, 1);
            kettle.fuel = 1200;
            kettle.sync();
        }

        // Water is drawn only when the kettle is empty, so a second bucket can't top up a batch
        // that is already running.
        if (kettle.water == 0 && kettle.getItem(0).is(Items.WATER_BUCKET)) {
            kettle.take(0, 1);
            kettle.water = 4;
            // The water bucket is swapped for an empty bucket in the same slot.
            kettle.setItem(0, new ItemStack(Items.BUCKET));
        }

        // The lane is fixed once, while there is water and no grain is set, so later grain stays
        // in its slot until reset.
        if (kettle.water > 0 && kettle.grain.isEmpty()) {
            ItemStack in = kettle.getItem(1);
            if (!in.isEmpty() && kettle.canPlaceItem(1, in)) {
                // Roasted malt gives the dark lane and barley the lager lane. Any other item that
                // canPlaceItem accepts falls through to ale.
                kettle.grain = in.is(Items.CACTUS) ? "cactus"
                        : in.is(Items.WHEAT)
                        ? "wheat"
                        : in.is(Dratavia.ROASTED_MALT.get()) ? "dark" : in.is(Dratavia.BARLEY.get()) ? "lager" : "ale";
                kettle.take(1, 1);
            }
        }

        // The cactus lane never takes hops. Other lanes take one hop per tick until they reach
        // their count.
        if (kettle.water > 0 && !kettle.grain.isEmpty() && !kettle.grain.equals("cactus")
                && kettle.hops < (kettle.grain.equals("ale") || kettle.grain.equals("pale") ? 2 : 1)
                && kettle.getItem(2).is(Dratavia.HOPS.get())) {
            kettle.take(2, 1);
            kettle.hops++;
        }

        // At most one must is made per tick, and only when output accepts it, so a full output
        // holds the batch. One bucket yields four must.
        if (kettle.ready()) {
            ItemStack must = new ItemStack(Dratavia.MUST.get(kettle.kind()).get());
            if (kettle.output(must)) {
                kettle.water--;
                if (kettle.water == 0)
                    kettle.reset();
                else
                    kettle.sync();
            }
        }

        // Cooking stops once mash reaches MASH_TICKS, so a finished batch burns no more fuel.
        boolean cooking = kettle.heated() && kettle.water > 0 && !kettle.grain.isEmpty() && kettle.mash < MASH_TICKS;
        FiredMachineBlock.setBurning(level, pos, cooking,
                kettle.water == 0 ? 0 : kettle.ready() ? 2 : 1);
        if (!cooking)
            return;
        kettle.fuel--;

        kettle.mash++;
        kettle.boil = kettle.mash;
        // A full sync runs every 20 steps and on the step that makes the batch ready. Other steps
        // only mark the entity changed.
        if (kettle.mash % 20 == 0 || kettle.ready())
            kettle.sync();
        else
            kettle.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag t, HolderLookup.Provider p) {
        super.saveAdditional(t, p);
        t.putInt("Fuel", fuel);
        t.putInt("Water", water);
        t.putInt("Mash", mash);
        t.putInt("Boil", boil);
        t.putInt("Hops", hops);
        t.putString("Grain", grain);
    }

    @Override
    public void loadAdditional(CompoundTag t, HolderLookup.Provider p) {
        super.loadAdditional(t, p);
        // Each value is clamped to the range the tick can produce, which is 0 to 1200 for fuel, 0
        // to 4 for water and 0 to 2 for hops.
        fuel = Math.max(0, Math.min(1200, t.getInt("Fuel")));
        water = Math.max(0, Math.min(4, t.getInt("Water")));
        mash = Math.max(0, Math.min(MASH_TICKS, t.getInt("Mash")));
        // Boil is rebuilt from mash because the tick always keeps the two equal.
        boil = mash;
        hops = Math.max(0, Math.min(2, t.getInt("Hops")));
        grain = t.getString("Grain");
        if (grain.equals("agave"))
            grain = "cactus";
        // A saved "pale" lane becomes ale when it already holds two hops, and lager otherwise.
        if (grain.equals("pale"))
            grain = hops >= 2 ? "ale" : "lager";
        // Any unrecognised grain name clears the lane, so the next grain item commits it again.
        if (!grain.isEmpty()
                && !grain.equals("wheat") && !grain.equals("dark")
                && !grain.equals("lager") && !grain.equals("ale")
                && !grain.equals("cactus"))
            grain = "";
    }
}
