// Stand-in for Minecraft's AttributeSupplier: the attributes a kind of entity has, with their
// base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

import org.jetbrains.annotations.Nullable;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> bases;

    private AttributeSupplier(Map<Holder<Attribute>, Double> bases) { this.bases = bases; }

    public static Builder builder() { return new Builder(); }

    /** A fresh instance at the base value, or null if this kind of entity lacks the attribute. */
    @Nullable public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double base = bases.get(attribute);
        return base == null ? null : new AttributeInstance(attribute, base);
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> bases = new HashMap<>();

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(new HashMap<>(bases)); }
    }
}
