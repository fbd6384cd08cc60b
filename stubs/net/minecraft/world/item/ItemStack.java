package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

/** Stand-in for Minecraft's ItemStack: an item, a count and its enchantments. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return item;
    }

    public Item m_41720_() {
        return getItem();
    }

    public void enchant(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /** The glint shows on an enchanted stack. */
    public boolean hasFoil() {
        // Only enchantments count in this stub; in Minecraft the item decides, so some items show
        // the glint with no enchantment at all.
        return !enchantments.isEmpty();
    }
}
