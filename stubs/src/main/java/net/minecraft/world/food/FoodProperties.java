// Stand-in for Minecraft's FoodProperties: only the members dratavia calls.
package net.minecraft.world.food;

/** What an item gives when eaten. Saturation is nutrition * modifier * 2, as the host counts it. */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds) {

    public int eatDurationTicks() {
        return (int) (eatSeconds * 20.0F);
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private float eatSeconds = 1.6F;

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float modifier) {
            this.saturationModifier = modifier;
            return this;
        }

        public Builder fast() {
            this.eatSeconds = 0.8F;
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, false, eatSeconds);
        }
    }
}
