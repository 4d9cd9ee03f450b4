/*
 * Declares every block, item, block entity type, menu type, data component and creative tab
 * through NeoForge deferred registers and keeps their holders in static fields that the rest of
 * the mod reads. The static initialisers only queue entries in declaration order. Nothing exists
 * until register(modBus) attaches the registers and the registry events run. Several suppliers
 * call get() on other holders, such as the block item on its block and the block entity type on
 * the furnace block. These calls work because blocks are registered before items and block entity
 * types. The class also supplies small helpers for upgrade items, near-grown creative stacks,
 * namespaced ids and tooltip-bearing items.
 */
package com.vallevan.colossalfurnace;

import com.mojang.serialization.Codec;
import com.vallevan.colossalfurnace.block.ColossalFurnaceBlock;
import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.item.UpgradeItem;
import com.vallevan.colossalfurnace.menu.ColossalFurnaceMenu;
import com.vallevan.colossalfurnace.tier.Growth;
import com.vallevan.colossalfurnace.tier.ServerConfig;
import com.vallevan.colossalfurnace.tier.Tier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModContent {
    /**
     * These strings are registry paths. FURNACE_BLOCK names both a block and its item, and
     * COLOSSAL_FURNACE names both a block and a menu type; these do not clash because each pair
     * lives in separate registries.
     */
    public static final String FRAGMENT_MOLD = "fragment_mold";
    public static final String FRAGMENT = "jumbo_furnace_fragment";
    public static final String FURNACE_BLOCK = "colossal_furnace_block";
    public static final String COLOSSAL_FURNACE = "colossal_furnace";
    public static final String CORE = "colossal_furnace_core";
    public static final String TIER_2 = "tier_2_upgrade";
    public static final String TIER_3 = "tier_3_upgrade";
    public static final String TIER_4 = "tier_4_upgrade";
    public static final String TIER_5 = "tier_5_upgrade";
    public static final String UNFINISHED_4 = "unfinished_tier_4_upgrade";
    public static final String UNFINISHED_5 = "unfinished_tier_5_upgrade";
    public static final String GROWTH_COMPONENT = "growth";
    public static final String CREATIVE_TAB = "main";
    /**
     * Sets how far below a growth target the creative-tab sample stacks start; a target of 1000
     * yields a stack already at 900.
     */
    public static final int NEAR_GROWN_GAP = 100;
    public static final ServerConfig SERVER_CONFIG = new ServerConfig();
    /**
     * Both tags are namespaced with the mod id via id(); their members are defined by tag data,
     * not here.
     */
    public static final TagKey<Item> UPGRADE_TAG = TagKey.create(Registries.ITEM, id("furnace_upgrades"));
    public static final TagKey<Item> HEART_TAG = TagKey.create(Registries.ITEM, id("heart_growable"));

    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ModInfo.MODID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ModInfo.MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ModInfo.MODID);
    private static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(Registries.MENU, ModInfo.MODID);
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ModInfo.MODID);
    private static final DeferredRegister.DataComponents COMPONENTS =
        DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, ModInfo.MODID);

    /**
     * Growth is stored on item stacks as a non-negative int, so the persistent codec rejects
     * negative values when decoding. VAR_INT keeps the value synced to clients.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GROWTH = COMPONENTS.registerComponentType(
        GROWTH_COMPONENT,
        builder -> builder.persistent(Codec.intRange(0, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT)
    );

    /**
     * A plain Block has no lit state property. Because of that, the furnace's copied light
     * function, which reads that property, is replaced with a constant zero.
     */
    public static final DeferredBlock<Block> FURNACE_BLOCK_BLOCK = BLOCKS.register(
        FURNACE_BLOCK,
        () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.FURNACE).lightLevel(state -> 0))
    );
    /**
     * PushReaction.BLOCK keeps pistons from moving or breaking the furnace block.
     */
    public static final DeferredBlock<ColossalFurnaceBlock> COLOSSAL_FURNACE_BLOCK = BLOCKS.register(
        COLOSSAL_FURNACE,
        () -> new ColossalFurnaceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.FURNACE).pushReaction(PushReaction.BLOCK))
    );

    public static final DeferredItem<Item> FRAGMENT_MOLD_ITEM = ITEMS.register(
        FRAGMENT_MOLD,
        () -> new TooltipItem(new Item.Properties().stacksTo(64), "tooltip.colossalfurnace.fragment_mold")
    );
    public static final DeferredItem<Item> FRAGMENT_ITEM = ITEMS.register(
        FRAGMENT,
        () -> new TooltipItem(new Item.Properties(), "tooltip.colossalfurnace.jumbo_furnace_fragment")
    );
    public static final DeferredItem<BlockItem> FURNACE_BLOCK_ITEM = ITEMS.register(
        FURNACE_BLOCK,
        () -> new TooltipBlockItem(FURNACE_BLOCK_BLOCK.get(), new Item.Properties(), "tooltip.colossalfurnace.colossal_furnace_block")
    );
    /**
     * Each call goes through upgrade(), which differs only in name, tier and rarity.
     */
    public static final DeferredItem<UpgradeItem> TIER_2_UPGRADE = upgrade(TIER_2, Tier.TIER_2, Rarity.UNCOMMON);
    public static final DeferredItem<UpgradeItem> TIER_3_UPGRADE = upgrade(TIER_3, Tier.TIER_3, Rarity.RARE);
    public static final DeferredItem<UpgradeItem> TIER_4_UPGRADE = upgrade(TIER_4, Tier.TIER_4, Rarity.RARE);
    public static final DeferredItem<UpgradeItem> TIER_5_UPGRADE = upgrade(TIER_5, Tier.TIER_5, Rarity.EPIC);
    /**
     * The unfinished items are passed a null tier, so they carry no Tier of their own.
     */
    public static final DeferredItem<UpgradeItem> UNFINISHED_TIER_4 = upgrade(UNFINISHED_4, null, Rarity.RARE);
    public static final DeferredItem<UpgradeItem> UNFINISHED_TIER_5 = upgrade(UNFINISHED_5, null, Rarity.EPIC);
    /**
     * In this list each unfinished item sits just before its finished tier. The creative tab shows
     * the items in this order.
     */
    public static final List<DeferredItem<UpgradeItem>> UPGRADE_ITEMS =
        List.of(TIER_2_UPGRADE, TIER_3_UPGRADE, UNFINISHED_TIER_4, TIER_4_UPGRADE, UNFINISHED_TIER_5, TIER_5_UPGRADE);

    /**
     * The block entity type is valid only on the colossal furnace block. build(null) supplies no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ColossalFurnaceCoreBlockEntity>> CORE_BLOCK_ENTITY =
        BLOCK_ENTITIES.register(CORE, () -> BlockEntityType.Builder.of(ColossalFurnaceCoreBlockEntity::new, COLOSSAL_FURNACE_BLOCK.get()).build(null));

    /**
     * On the client, createClientMenu builds the menu when the server opens one of this type.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ColossalFurnaceMenu>> MENU = MENUS.register(
        COLOSSAL_FURNACE,
        () -> new MenuType<>(ColossalFurnaceMenu::createClientMenu, FeatureFlags.VANILLA_SET)
    );

    /**
     * withTabsBefore places this tab after the spawn egg tab in the creative inventory.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = CREATIVE_TABS.register(
        CREATIVE_TAB,
        () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup." + ModInfo.MODID))
            .icon(() -> new ItemStack(FURNACE_BLOCK_ITEM.get()))
            .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
            .displayItems((params, output) -> {
                output.accept(FRAGMENT_MOLD_ITEM.get());
                output.accept(FRAGMENT_ITEM.get());
                output.accept(FURNACE_BLOCK_ITEM.get());
                UPGRADE_ITEMS.forEach(item -> output.accept(item.get()));
                // Adds one near-grown sample for every Growth value. PARENT_TAB_ONLY keeps these
                // stacks out of the search tab.
                for (Growth growth : Growth.values()) {
                    output.accept(nearGrown(growth), CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
                }
            })
            .build()
    );

    /**
     * Attaches every deferred register to the mod event bus. If this is never called, no holder
     * above resolves and each get() fails.
     */
    static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        COMPONENTS.register(modBus);
        CREATIVE_TABS.register(modBus);
    }

    /**
     * Upgrades stack to 16 and survive fire. The tooltip key is built from the registry name, so
     * "tier_2_upgrade" reads "tooltip.colossalfurnace.tier_2_upgrade".
     */
    private static DeferredItem<UpgradeItem> upgrade(String name, Tier tier, Rarity rarity) {
        return ITEMS.register(
            name,
            () -> new UpgradeItem(
                new Item.Properties().stacksTo(16).rarity(rarity).fireResistant(),
                tier,
                "tooltip.colossalfurnace." + name
            )
        );
    }

    /**
     * Builds a stack of the growth's source item with GROWTH set to target minus NEAR_GROWN_GAP,
     * clamped at zero. A target of 1000 gives 900, and a target of 50 gives 0. It needs GROWTH to
     * be registered, which holds when the tab contents are built.
     */
    public static ItemStack nearGrown(Growth growth) {
        ItemStack stack = new ItemStack(growth.from());
        stack.set(GROWTH.get(), Math.max(0, growth.target() - NEAR_GROWN_GAP));
        return stack;
    }

    /**
     * Prefixes any path with the mod id namespace, so "furnace_upgrades" becomes a mod-namespaced
     * location.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ModInfo.MODID, path);
    }

    private ModContent() {}

    /**
     * The item adds one fixed translated line to its tooltip. The stack, context and flag are
     * ignored, so every stack shows the same text.
     */
    static class TooltipItem extends Item {
        private final String tooltipKey;

        TooltipItem(Item.Properties properties, String tooltipKey) {
            super(properties);
            this.tooltipKey = tooltipKey;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltipKey, tooltip);
        }
    }

    /**
     * The block-item counterpart of TooltipItem, used for the furnace block item.
     */
    static class TooltipBlockItem extends BlockItem {
        private final String tooltipKey;

        TooltipBlockItem(Block block, Item.Properties properties, String tooltipKey) {
            super(block, properties);
            this.tooltipKey = tooltipKey;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltipKey, tooltip);
        }
    }

    /**
     * Both tooltip classes share this helper, so all mod tooltips use the same gray style.
     */
    private static void addTooltip(String key, List<Component> tooltip) {
        tooltip.add(Component.translatable(key).withStyle(ChatFormatting.GRAY));
    }
}
