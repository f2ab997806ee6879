// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import org.jspecify.annotations.Nullable;

/** An entity's attributes: those of its type's supplier; others are made on first use from their default. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Set<AttributeInstance> dirty = new HashSet<>();

    public AttributeMap(AttributeSupplier supplier) {
        for (Map.Entry<Holder<Attribute>, Double> e : supplier.values().entrySet())
            create(e.getKey()).setBaseValue(e.getValue());
        dirty.clear();
    }

    private AttributeInstance create(Holder<Attribute> attribute) {
        // Makes any missing attribute from its default, where the game's getInstance gives null
        // and getValue throws.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, dirty::add));
    }

    public @Nullable AttributeInstance getInstance(Holder<Attribute> attribute) { return create(attribute); }

    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.containsKey(attribute); }

    public boolean hasModifier(Holder<Attribute> attribute, net.minecraft.resources.Identifier id) {
        AttributeInstance i = attributes.get(attribute);
        return i != null && i.getModifier(id) != null;
    }

    public double getValue(Holder<Attribute> attribute) { return create(attribute).getValue(); }

    public double getBaseValue(Holder<Attribute> attribute) { return create(attribute).getBaseValue(); }

    /**
     * Holds changed attributes whether syncable or not; the game keeps only syncable ones.
     */
    public Collection<AttributeInstance> getAttributesToSync() { return dirty; }

    public Collection<AttributeInstance> getSyncableAttributes() { return attributes.values(); }

    public void assignAllValues(AttributeMap other) {
        other.attributes.values().forEach(i -> create(i.getAttribute()).replaceFrom(i));
    }
}
