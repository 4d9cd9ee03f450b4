// Stand-in for Minecraft's Ingredient: only the members this mod calls; one item or one item tag per value.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private static final String COMPOUND_TYPE = "neoforge:compound";
    private static final Codec<TagKey<Item>> TAG_CODEC =
            ResourceLocation.CODEC.xmap(id -> TagKey.create(Registries.ITEM, id), TagKey::location);

    /**
     * The map form: {"item": id} or {"tag": id} for one value, and NeoForge's compound form
     * {"type": "neoforge:compound", "children": [...]} for several; anything else reads as EMPTY.
     */
    public static final MapCodec<Ingredient> MAP_CODEC_NONEMPTY = RecordCodecBuilder.<Ingredient>mapCodec(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("item").forGetter(Ingredient::singleItem),
            TAG_CODEC.optionalFieldOf("tag").forGetter(Ingredient::singleTag),
            Codec.STRING.optionalFieldOf("type").forGetter(i -> i.values.size() > 1 ? Optional.of(COMPOUND_TYPE) : Optional.empty()),
            Codec.lazyInitialized(() -> Ingredient.CODEC).listOf().optionalFieldOf("children").forGetter(Ingredient::children)
    ).apply(instance, Ingredient::fromFields));
    /**
     * Reads only the object form; the game's Ingredient.CODEC also reads a JSON array of values,
     * which here is joined by merge when RecipeManager parses a smelting recipe.
     */
    public static final Codec<Ingredient> CODEC = MAP_CODEC_NONEMPTY.codec();
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(
            ingredient -> ingredient.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(ingredient));

    private final List<Value> values;
    @Nullable
    private ItemStack[] itemStacks;

    private Ingredient(List<Value> values) {
        this.values = values;
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        List<Value> values = new ArrayList<>();
        for (ItemLike item : items)
            values.add(new ItemValue(item.asItem()));
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new TagValue(tag)));
    }

    /** Stand-in part: the game's array form ([value, value, ...]) joined into one ingredient. */
    public static Ingredient merge(List<Ingredient> parts) {
        List<Value> values = new ArrayList<>();
        for (Ingredient part : parts)
            values.addAll(part.values);
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public ItemStack[] getItems() {
        if (this.itemStacks == null) {
            List<ItemStack> stacks = new ArrayList<>();
            for (Value value : this.values) {
                if (value instanceof ItemValue itemValue) {
                    stacks.add(new ItemStack(itemValue.item()));
                } else if (value instanceof TagValue tagValue) {
                    for (Item item : BuiltInRegistries.ITEM) {
                        if (item.builtInRegistryHolder().is(tagValue.tag()))
                            stacks.add(new ItemStack(item));
                    }
                }
            }
            this.itemStacks = stacks.toArray(ItemStack[]::new);
        }
        return this.itemStacks;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null)
            return false;
        if (this.isEmpty())
            return stack.isEmpty();
        for (Value value : this.values) {
            if (value instanceof ItemValue itemValue ? stack.is(itemValue.item()) : stack.is(((TagValue) value).tag()))
                return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return this.values.isEmpty();
    }

    private Optional<Item> singleItem() {
        return this.values.size() == 1 && this.values.get(0) instanceof ItemValue itemValue ? Optional.of(itemValue.item()) : Optional.empty();
    }

    private Optional<TagKey<Item>> singleTag() {
        return this.values.size() == 1 && this.values.get(0) instanceof TagValue tagValue ? Optional.of(tagValue.tag()) : Optional.empty();
    }

    private Optional<List<Ingredient>> children() {
        if (this.values.size() <= 1)
            return Optional.empty();
        List<Ingredient> children = new ArrayList<>();
        for (Value value : this.values)
            children.add(new Ingredient(List.of(value)));
        return Optional.of(children);
    }

    private static Ingredient fromFields(Optional<Item> item, Optional<TagKey<Item>> tag, Optional<String> type, Optional<List<Ingredient>> children) {
        // An object with both item and tag reads as the item alone; the game's value codec refuses
        // an object that matches both forms.
        if (item.isPresent())
            return new Ingredient(List.of(new ItemValue(item.get())));
        if (tag.isPresent())
            return new Ingredient(List.of(new TagValue(tag.get())));
        if (type.isPresent() && type.get().equals(COMPOUND_TYPE) && children.isPresent())
            return merge(children.get());
        return EMPTY;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ingredient ingredient && this.values.equals(ingredient.values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return "Ingredient" + Arrays.toString(this.values.toArray());
    }

    private sealed interface Value permits ItemValue, TagValue {}

    private record ItemValue(Item item) implements Value {}

    private record TagValue(TagKey<Item> tag) implements Value {}
}
