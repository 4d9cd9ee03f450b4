// Stand-in for Minecraft's ItemStack: an item, a count and data components, with the game's save codec.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
	/** Components by their registered type; values are immutable. */
	private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC = new Codec<>() {
		@Override
		@SuppressWarnings("unchecked")
		public <T> DataResult<T> encode(Map<DataComponentType<?>, Object> input, DynamicOps<T> ops) {
			Map<String, T> out = new LinkedHashMap<>();
			for (var e : input.entrySet()) {
				Codec<Object> codec = (Codec<Object>) e.getKey().codec();
				if (codec == null)
					continue;
				DataResult<T> value = codec.encode(e.getValue(), ops);
				if (value.isError())
					return DataResult.error(() -> "Can't encode component " + e.getValue());
				out.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()).toString(), value.getOrThrow());
			}
			return DataResult.success(ops.createMap(out));
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> DataResult<Map<DataComponentType<?>, Object>> decode(DynamicOps<T> ops, T input) {
			return ops.getMapValues(input).flatMap(map -> {
				Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
				for (var e : map.entrySet()) {
					DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(net.minecraft.resources.ResourceLocation.tryParse(e.getKey()));
					if (type == null || type.codec() == null)
						return DataResult.error(() -> "Unknown component " + e.getKey());
					DataResult<Object> value = ((Codec<Object>) type.codec()).decode(ops, e.getValue());
					if (value.isError())
						return DataResult.error(() -> "Bad component " + e.getKey() + ": " + value.error().get().message());
					out.put(type, value.getOrThrow());
				}
				return DataResult.success(out);
			});
		}
	};

	public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(instance -> instance.group(
			BuiltInRegistries.ITEM.byNameCodec().validate(item -> item == Items.AIR ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(item))
					.fieldOf("id").forGetter(ItemStack::getItem),
			Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter(ItemStack::getCount),
			COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(stack -> stack.components)
	).apply(instance, ItemStack::new)));
	public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops) {
			return input.isEmpty() ? DataResult.success(ops.empty()) : CODEC.encode(input, ops);
		}

		@Override
		public <T> DataResult<ItemStack> decode(DynamicOps<T> ops, T input) {
			DataResult<Map<String, T>> map = ops.getMapValues(input);
			return map.isSuccess() && map.getOrThrow().isEmpty() ? DataResult.success(EMPTY) : CODEC.decode(ops, input);
		}
	};

	public static final ItemStack EMPTY = new ItemStack((Void) null);

	@Nullable
	private final Item item;
	private int count;
	private Map<DataComponentType<?>, Object> components;

	private ItemStack(Void empty) {
		this.item = null;
		this.components = new LinkedHashMap<>();
	}

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(Holder<Item> item) {
		this(item.value(), 1);
	}

	public ItemStack(ItemLike item, int count) {
		this.item = item.asItem();
		this.count = count;
		this.components = new LinkedHashMap<>();
	}

	private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
		this(item, count);
		this.components.putAll(components);
	}

	public boolean isEmpty() {
		return this == EMPTY || item == null || item == Items.AIR || count <= 0;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		if (this != EMPTY)
			this.count = count;
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack result = copyWithCount(taken);
		shrink(taken);
		return result;
	}

	public ItemStack copy() {
		return isEmpty() ? EMPTY : new ItemStack(item, count, components);
	}

	public ItemStack copyWithCount(int count) {
		if (isEmpty())
			return EMPTY;
		ItemStack copy = copy();
		copy.setCount(count);
		return copy;
	}

	public int getMaxStackSize() {
		// Read from the item only; in Minecraft a max stack size component set on the stack
		// overrides the item's default.
		return getItem().getDefaultMaxStackSize();
	}

	public boolean isStackable() {
		// Minecraft also treats a damaged damageable stack as not stackable; this stub checks only
		// the max stack size.
		return getMaxStackSize() > 1;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public boolean is(TagKey<Item> tag) {
		return BuiltInRegistries.ITEM.isIn(tag, getItem());
	}

	public boolean is(Holder<Item> holder) {
		return getItem() == holder.value();
	}

	public ItemStack getCraftingRemainingItem() {
		return getItem().getCraftingRemainingItem(this);
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		// Only components set on this stack are seen here. Minecraft's stack also returns the
		// item's default components, such as its max stack size or rarity, when the stack does not
		// override them.
		return (T) components.get(type);
	}

	public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
		T value = get(type);
		return value != null ? value : fallback;
	}

	public boolean has(DataComponentType<?> type) {
		return components.containsKey(type);
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
		if (this == EMPTY)
			return null;
		return value == null ? (T) components.remove(type) : (T) components.put(type, value);
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T remove(DataComponentType<? extends T> type) {
		return this == EMPTY ? null : (T) components.remove(type);
	}

	public void enchant(Holder<Enchantment> enchantment, int level) {
		// Holders that are not references are ignored here, while Minecraft enchants with any
		// holder.
		if (enchantment instanceof Holder.Reference<Enchantment> ref)
			set(DataComponents.ENCHANTMENTS, getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).with(ref.key().location(), level));
	}

	public static boolean matches(ItemStack a, ItemStack b) {
		return a == b || (a.getCount() == b.getCount() && isSameItemSameComponents(a, b));
	}

	public static boolean isSameItem(ItemStack a, ItemStack b) {
		return a.getItem() == b.getItem();
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		if (a.isEmpty() || b.isEmpty())
			return a.isEmpty() && b.isEmpty();
		return a.getItem() == b.getItem() && a.components.equals(b.components);
	}

	public static int hashItemAndComponents(@Nullable ItemStack stack) {
		return stack == null || stack.isEmpty() ? 0 : Objects.hash(stack.getItem(), stack.components);
	}

	public Tag save(HolderLookup.Provider registries, Tag prefix) {
		if (isEmpty())
			throw new IllegalStateException("Cannot encode empty ItemStack");
		Tag encoded = CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
		if (prefix instanceof CompoundTag into && encoded instanceof CompoundTag fields)
			return into.merge(fields);
		return encoded;
	}

	public Tag save(HolderLookup.Provider registries) {
		return save(registries, new CompoundTag());
	}

	public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
		// Decode errors are dropped silently here; Minecraft logs the invalid item before
		// returning empty.
		return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result();
	}

	public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
		return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
