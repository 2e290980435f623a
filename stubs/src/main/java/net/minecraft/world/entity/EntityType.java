// Stand-in for Minecraft's EntityType: makes entities of one kind, with their size.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Pig> PIG = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("pig"),
            Builder.of(Pig::new, MobCategory.CREATURE).sized(0.9f, 0.9f).build("pig"));
    public static final EntityType<ItemEntity> ITEM = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("item"),
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f).build("item"));
    /** Players are not made from their type but by the server (or a test) for a profile. */
    public static final EntityType<Player> PLAYER = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("player"),
            Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6f, 1.8f).build("player"));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    public T create(Level level) { return factory.create(this, level); }

    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }

    @Override public String toString() { return "EntityType{" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "}"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float width, float height) { dimensions = EntityDimensions.scalable(width, height); return this; }

        /** How far clients track the entity, in chunks; the stand-in's client sees the whole level. */
        public Builder<T> clientTrackingRange(int chunks) { return this; }
        /**
         * Here the interval is ignored; in Minecraft it sets how many ticks pass between the
         * server's movement updates for this type.
         */
        public Builder<T> updateInterval(int ticks) { return this; }
        /**
         * Ignored here; in Minecraft it stops the summon command from making entities of this
         * type.
         */
        public Builder<T> noSummon() { return this; }

        public EntityType<T> build(String id) { return new EntityType<>(factory, category, dimensions); }
    }
}
