package com.vallevan.colossalfurnace.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.block.LiquidXpTank;
import com.vallevan.colossalfurnace.item.UpgradeItem;
import com.vallevan.colossalfurnace.menu.ColossalFurnaceMenu;
import com.vallevan.colossalfurnace.menu.ColossalSyncData;
import com.vallevan.colossalfurnace.tier.Growth;
import com.vallevan.colossalfurnace.tier.Tier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The furnace GUI, drawn from a single flat atlas PNG ({@code textures/gui/colossal_furnace.png}, 1024x512).
 * <p>
 * Each {@link ColossalFurnaceMenu.Grid} has its own scroll bar, which can be dragged or driven by the mouse
 * wheel when the grid holds more rows than it shows.
 */
public class ColossalFurnaceScreen extends AbstractContainerScreen<ColossalFurnaceMenu> {

    private static final ResourceLocation TEXTURE = ModContent.id("textures/gui/colossal_furnace.png");
    private static final int ATLAS_W = 1024;
    private static final int ATLAS_H = 512;

    // --- Shared atlas regions (absolute coordinates in the atlas) --------------------------------------------------

    /** The trim layer: drawn over the base at this v and tinted by the tier's trim colour. */
    private static final int TRIM_V = 256;

    /** The lit fire interior and its overheated overlay, drawn into the firebox window. */
    private static final int FIRE_LIT_U = 400, FIRE_LIT_V = 0;
    private static final int FIRE_HOT_U = 400, FIRE_HOT_V = 64;

    /** The process arrow, filling left to right by progress. */
    private static final int ARROW_U = 400, ARROW_V = 128, ARROW_W = 24, ARROW_H = 17;

    /** The burn indicator: a flame strip filling bottom-up by the remaining burn. */
    private static final int FLAME_U = 430, FLAME_V = 128, FLAME_SIZE = 14;

    /** The heart-progress bar fill. */
    private static final int BAR_U = 450, BAR_V = 128;

    /** The glow drawn around the heart slot while a heart is growing. */
    private static final int HEART_GLOW_U = 400, HEART_GLOW_V = 160, HEART_GLOW = 48;

    /** The grid scroll-bar thumb. */
    private static final int THUMB_U = 520, THUMB_V = 128;
    /** The disabled thumb, drawn when the grid cannot scroll. */
    private static final int THUMB_OFF_U = 526;

    /** The plate drawn behind the bonus slots. */
    private static final int BONUS_PLATE_U = 460, BONUS_PLATE_V = 160, BONUS_PLATE_W = 82, BONUS_PLATE_H = 26;

    /** The XP tank's frame, liquid fill and glass overlay. */
    private static final int TANK_FRAME_U = 560, TANK_FRAME_V = 128, TANK_FRAME = 3;
    private static final int TANK_FILL_U = 600, TANK_FILL_V = 128;
    private static final int TANK_GLASS_U = 620, TANK_GLASS_V = 128;

    // --- Geometry (offsets from leftPos / topPos) ------------------------------------------------------------------

    /** The firebox window the fire is drawn into. */
    private static final int FIREBOX_X = 9, FIREBOX_Y = 101, FIREBOX_W = 166, FIREBOX_H = 51;

    /** Centre of the heart glow. */
    private static final int HEART_CX = 326, HEART_CY = 122;

    /** Row of the panel labels. */
    private static final int LABEL_Y = 91;

    /** Body text colour. */
    private static final int TEXT = 0xD8CFC4;
    private static final int TITLE = 0xF4EADC;

    /** Tier trim colours, indexed by tier ordinal ({@link Tier}). */
    private static final int[] TRIM = {
            0x9696A0,
            0xFF8C1E,
            0xFF3C1E,
            0xF0BE32,
            0xFFFAEB,
            0x46C8FF,
    };

    /** The grid whose scroll bar is mid-drag, or null. */
    private ColossalFurnaceMenu.Grid dragging = null;

    public ColossalFurnaceScreen(ColossalFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The base fills atlas rows 0-251 and the trim layer starts at row 256, so an imageHeight
        // above 256 would pull trim pixels into the base.
        imageWidth = ColossalFurnaceMenu.WIDTH;
        imageHeight = ColossalFurnaceMenu.HEIGHT;
        titleLabelX = 12;
        titleLabelY = 8;
        inventoryLabelX = ColossalFurnaceMenu.PLAYER_X;
        inventoryLabelY = 155;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Refresh the grid layout before drawing.
        menu.refreshLayout();
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        renderInfoTooltips(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x0 = leftPos;
        int y0 = topPos;
        // Animations run on wall-clock seconds, not ticks or partialTick.
        double seconds = Util.getMillis() / 1000.0;
        boolean burning = menu.isBurning();
        boolean overheated = menu.isOverheated();

        // Blending is needed for the alpha-tinted fire, overlay and glow. It is turned off again
        // at the end of this method.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // The flat base, then this tier's trim layer tinted over it.
        graphics.blit(TEXTURE, x0, y0, 0, 0, imageWidth, imageHeight, ATLAS_W, ATLAS_H);
        // TRIM needs one entry per Tier ordinal, or this index throws.
        int trim = TRIM[menu.tier().ordinal()];
        tinted(graphics, trim, 1.0F, () ->
                graphics.blit(TEXTURE, x0, y0, 0, TRIM_V, imageWidth, imageHeight, ATLAS_W, ATLAS_H));

        // The animated fire inside the firebox: brightness follows the burn fraction, with two sines as flicker.
        if (burning) {
            // The two sines together add at most ±0.10 to the alpha.
            float flicker = (float) (0.06 * Math.sin(seconds * 7.3) + 0.04 * Math.sin(seconds * 13.1));
            // burnFraction is in thousandths. At 500 this gives 0.55 + 0.225 = 0.775, plus
            // flicker. The alpha stays between 0.45 and 1.0.
            float heat = Math.min(1.0F, 0.55F + 0.45F * menu.burnFraction() / ColossalSyncData.SCALE + flicker);
            // Overheated: the fire is drawn at full alpha with a pulsing hot overlay on top.
            tinted(graphics, 0xFFFFFF, overheated ? 1.0F : heat, () ->
                    graphics.blit(TEXTURE, x0 + FIREBOX_X, y0 + FIREBOX_Y,
                            FIRE_LIT_U, FIRE_LIT_V, FIREBOX_W, FIREBOX_H, ATLAS_W, ATLAS_H));
            if (overheated) {
                // Alpha swings between 0.55 and 0.90 with a 1.2-second period.
                float pulse = (float) (0.55 + 0.35 * (0.5 + 0.5 * Math.sin(seconds * Math.PI * 2.0 / 1.2)));
                tinted(graphics, 0xFFFFFF, pulse, () ->
                        graphics.blit(TEXTURE, x0 + FIREBOX_X, y0 + FIREBOX_Y,
                                FIRE_HOT_U, FIRE_HOT_V, FIREBOX_W, FIREBOX_H, ATLAS_W, ATLAS_H));
            }
            // The burn indicator fills bottom-up with the remaining burn, floored at one pixel while burning.
            int tongue = Math.max(1, menu.burnFraction() * FLAME_SIZE / ColossalSyncData.SCALE);
            // The screen y and the atlas v both shift by the unfilled height, so the top of the
            // flame is cropped rather than squashed.
            graphics.blit(TEXTURE, x0 + ColossalFurnaceMenu.FLAME_X, y0 + ColossalFurnaceMenu.FLAME_Y + FLAME_SIZE - tongue,
                    FLAME_U, FLAME_V + FLAME_SIZE - tongue, FLAME_SIZE, tongue, ATLAS_W, ATLAS_H);
        }

        // The process arrow, filling by progress.
        if (menu.recipesInFlight() > 0) {
            // Progress is in thousandths. 500 fills 12 of the 24 arrow pixels, and anything under
            // 42 rounds down to nothing.
            int fill = menu.progress() * ARROW_W / ColossalSyncData.SCALE;
            if (fill > 0) {
                graphics.blit(TEXTURE, x0 + ColossalFurnaceMenu.ARROW_X, y0 + ColossalFurnaceMenu.ARROW_Y,
                        ARROW_U, ARROW_V, fill, ARROW_H, ATLAS_W, ATLAS_H);
            }
        }

        // The heart glow and its growth bar, shown while a heart is growing.
        int growth = menu.heartGrowth();
        // A negative heartGrowth hides both the glow and the bar.
        if (growth >= 0) {
            // Dim when idle, brighter while recipes run, pulsing while overheated and running.
            float glow;
            if (overheated && menu.recipesInFlight() > 0) {
                // Alpha swings between 0.10 and 1.00 with a 0.8-second period.
                glow = (float) (0.55 + 0.45 * Math.sin(seconds * Math.PI * 2.0 / 0.8));
            } else {
                glow = menu.recipesInFlight() > 0 ? 0.45F : 0.18F;
            }
            tinted(graphics, 0xFFFFFF, Math.max(0.0F, glow), () ->
                    graphics.blit(TEXTURE, x0 + HEART_CX - HEART_GLOW / 2, y0 + HEART_CY - HEART_GLOW / 2,
                            HEART_GLOW_U, HEART_GLOW_V, HEART_GLOW, HEART_GLOW, ATLAS_W, ATLAS_H));
            // The bar is 52 pixels wide. A growth of 250 thousandths gives 13.
            int fill = growth * ColossalFurnaceMenu.GROWTH_BAR_W / ColossalSyncData.SCALE;
            if (fill > 0) {
                graphics.blit(TEXTURE, x0 + ColossalFurnaceMenu.GROWTH_BAR_X, y0 + ColossalFurnaceMenu.GROWTH_BAR_Y,
                        BAR_U, BAR_V, fill, ColossalFurnaceMenu.GROWTH_BAR_H, ATLAS_W, ATLAS_H);
            }
        }

        // The bonus plate, drawn while the bonus slots are open or the upgrade is locked.
        if (menu.bonusOpen() || menu.upgradeLocked()) {
            // The plate sits 6 pixels left of and 5 above the bonus slot row, which starts at
            // (290, 184).
            graphics.blit(TEXTURE, x0 + ColossalFurnaceMenu.BONUS_X - 6, y0 + ColossalFurnaceMenu.BONUS_Y - 5,
                    BONUS_PLATE_U, BONUS_PLATE_V, BONUS_PLATE_W, BONUS_PLATE_H, ATLAS_W, ATLAS_H);
        }

        // The XP tank: frame, then the liquid filling from the bottom, then the glass on top.
        if (menu.hasTank()) {
            int tankX = ColossalFurnaceMenu.TANK_X, tankY = ColossalFurnaceMenu.TANK_Y;
            // The frame wraps the 16x64 tank by TANK_FRAME on each side, making 22x70. That
            // matches the tank tooltip's hover rect.
            graphics.blit(TEXTURE, x0 + tankX - TANK_FRAME, y0 + tankY - TANK_FRAME,
                    TANK_FRAME_U, TANK_FRAME_V,
                    ColossalFurnaceMenu.TANK_W + 2 * TANK_FRAME, ColossalFurnaceMenu.TANK_H + 2 * TANK_FRAME,
                    ATLAS_W, ATLAS_H);
            int fill = tankFill(menu.tankAmount(), menu.tankCapacity());
            if (fill > 0) {
                // The liquid is cropped from the top, like the flame, so it rises from the bottom
                // of the tank.
                graphics.blit(TEXTURE, x0 + tankX, y0 + tankY + ColossalFurnaceMenu.TANK_H - fill,
                        TANK_FILL_U, TANK_FILL_V + ColossalFurnaceMenu.TANK_H - fill,
                        ColossalFurnaceMenu.TANK_W, fill, ATLAS_W, ATLAS_H);
            }
            graphics.blit(TEXTURE, x0 + tankX, y0 + tankY,
                    TANK_GLASS_U, TANK_GLASS_V, ColossalFurnaceMenu.TANK_W, ColossalFurnaceMenu.TANK_H, ATLAS_W, ATLAS_H);
        }

        // One scroll-bar thumb per grid, positioned by its scroll row; disabled when the grid cannot scroll.
        for (ColossalFurnaceMenu.Grid grid : ColossalFurnaceMenu.Grid.values()) {
            int max = menu.maxScroll(grid);
            // The thumb travels the track minus its own 15 pixels. With 4 rows that is 57 pixels,
            // so row 2 of max 4 sits 28 pixels down. Skipping the max == 0 case avoids dividing by
            // zero.
            int thumbY = y0 + grid.y - 1 + (max == 0
                    ? 0 : (trackHeight(grid) - ColossalFurnaceMenu.SCROLL_THUMB_H) * menu.scrollRow(grid) / max);
            graphics.blit(TEXTURE, x0 + grid.scrollX, thumbY,
                    max == 0 ? THUMB_OFF_U : THUMB_U, THUMB_V,
                    ColossalFurnaceMenu.SCROLL_W, ColossalFurnaceMenu.SCROLL_THUMB_H, ATLAS_W, ATLAS_H);
        }

        RenderSystem.disableBlend();
    }

    /** The liquid height in pixels of the 64-pixel tank: an empty tank is 0, any content shows at least one
     *  pixel, and a full tank or a non-positive capacity draws all 64. */
    private static int tankFill(int amount, int capacity) {
        // Any positive amount draws at least one pixel. With amount 10 and capacity 1000 the ratio
        // rounds to 0 and is raised to 1.
        if (amount <= 0) {
            return 0;
        }
        // An amount above capacity also draws a full tank.
        if (capacity <= 0 || amount >= capacity) {
            return ColossalFurnaceMenu.TANK_H;
        }
        // Long arithmetic keeps amount * 64 from overflowing int once amount passes about 33.5
        // million.
        return (int) Math.max(1L, (long) amount * ColossalFurnaceMenu.TANK_H / capacity);
    }

    /** Draws with a colour and alpha multiplied onto the atlas, then restores white. */
    private void tinted(GuiGraphics graphics, int rgb, float alpha, Runnable draw) {
        // setColor multiplies every following blit. It is reset to opaque white after the draw so
        // later blits are not tinted.
        graphics.setColor((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F,
                (rgb & 0xFF) / 255.0F, alpha);
        draw.run();
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** Pixel height of a grid's track: one 18-pixel slot row per row. */
    private static int trackHeight(ColossalFurnaceMenu.Grid grid) {
        return grid.rows * ColossalFurnaceMenu.SLOT;
    }

    /** The grid whose slots or scroll bar contain the screen-space point, or null. */
    private ColossalFurnaceMenu.Grid gridAt(double mouseX, double mouseY) {
        double mx = mouseX - leftPos;
        double my = mouseY - topPos;
        for (ColossalFurnaceMenu.Grid grid : ColossalFurnaceMenu.Grid.values()) {
            // The hit area runs from one pixel left of the slots to the right edge of the 4-pixel
            // scroll bar. The first matching grid wins.
            if (mx >= grid.x - 1 && mx < grid.scrollX + ColossalFurnaceMenu.SCROLL_W
                    && my >= grid.y - 1 && my < grid.y - 1 + trackHeight(grid)) {
                return grid;
            }
        }
        return null;
    }

    /** Whether the point is over this grid's scroll-bar strip. */
    private boolean onTrack(ColossalFurnaceMenu.Grid grid, double mouseX, double mouseY) {
        double mx = mouseX - leftPos;
        double my = mouseY - topPos;
        // Grabbing allows one pixel of slack on each side of the 4-pixel bar.
        return mx >= grid.scrollX - 1 && mx < grid.scrollX + ColossalFurnaceMenu.SCROLL_W + 1
                && my >= grid.y - 1 && my < grid.y - 1 + trackHeight(grid);
    }

    /** Maps the mouse's height on a grid's track to a row offset, with the thumb centred under the cursor. */
    private void dragTo(ColossalFurnaceMenu.Grid grid, double mouseY) {
        int max = menu.maxScroll(grid);
        // The thumb centre lies 7.5 pixels (half the thumb) below the track top at row 0. It
        // reaches the bottom after span pixels.
        double top = topPos + grid.y - 1 + 7.5;
        double span = trackHeight(grid) - ColossalFurnaceMenu.SCROLL_THUMB_H;
        // A track of no more than 15 pixels has no travel, so it maps to row 0.
        double t = span <= 0 ? 0.0 : (mouseY - top) / span;
        // The fraction is clamped to 0..1 and then rounded. With a 57-pixel span, a cursor 28.5
        // pixels past the top and max 4, this gives row 2.
        menu.scrollTo(grid, (int) Math.round(Math.max(0.0, Math.min(1.0, t)) * max));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        ColossalFurnaceMenu.Grid grid = gridAt(mouseX, mouseY);
        // Scrolling is only consumed over a grid that can scroll. Otherwise it falls through to
        // the default handling.
        if (grid != null && menu.maxScroll(grid) > 0 && scrollY != 0) {
            // Each wheel event moves exactly one row, whatever its magnitude. A positive scrollY
            // moves toward row 0.
            menu.scrollTo(grid, menu.scrollRow(grid) - (int) Math.signum(scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left click on the track of a scrollable grid starts a drag. That click is
        // consumed, so it never reaches the slots.
        if (button == 0) {
            for (ColossalFurnaceMenu.Grid grid : ColossalFurnaceMenu.Grid.values()) {
                if (menu.maxScroll(grid) > 0 && onTrack(grid, mouseX, mouseY)) {
                    dragging = grid;
                    dragTo(grid, mouseY);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While dragging, every mouse move follows the cursor even after it leaves the track. The
        // clamp in dragTo holds the row at either end.
        if (dragging != null) {
            dragTo(dragging, mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only releasing the left button ends the drag.
        if (dragging != null && button == 0) {
            dragging = null;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        Tier tier = menu.tier();
        String prefix = "gui.colossalfurnace.";

        // The title carries the tier number.
        graphics.drawString(font, Component.translatable("container.colossalfurnace.colossal_furnace_tier",
                        tier.number()),
                titleLabelX, titleLabelY, TITLE, true);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, TEXT, true);

        int underGrids = 77;
        graphics.drawString(font, Component.translatable(prefix + "input"), ColossalFurnaceMenu.INPUT_X, underGrids,
                TEXT, true);
        graphics.drawString(font, Component.translatable(prefix + "output"), ColossalFurnaceMenu.OUTPUT_X, underGrids,
                TEXT, true);

        // Recipes in flight out of the furnace's cap, right-aligned.
        Component count = Component.translatable(prefix + "recipes",
                UpgradeItem.number(menu.recipesInFlight()), UpgradeItem.number(menu.maxRecipes()));
        // The count is right-aligned so its right edge stays at x = 366.
        graphics.drawString(font, count, 366 - font.width(count), underGrids, TEXT, true);

        graphics.drawString(font, Component.translatable(prefix + "fuel"), ColossalFurnaceMenu.FUEL_X,
                LABEL_Y, TEXT, true);
        centered(graphics, Component.translatable(prefix + "upgrade"), 244, LABEL_Y, TEXT);
        centered(graphics, Component.translatable(prefix + "heart"), 326, LABEL_Y, TEXT);
        centered(graphics, Component.translatable(prefix + "tier", tier.number()), 244, LABEL_Y + 50, TRIM[tier.ordinal()]);

        if (menu.hasTank()) {
            centered(graphics, Component.translatable(prefix + "xp_tank"), 55, 157, TEXT);
        }

        // The bonus header and one tier label per bonus slot.
        if (menu.bonusOpen() || menu.upgradeLocked()) {
            // Four 18-pixel slots less the trailing 2-pixel gap span 70 pixels, which puts the
            // centre at 325.
            int rowCentre = ColossalFurnaceMenu.BONUS_X
                    + (ColossalFurnaceMenu.BONUS_SLOTS * ColossalFurnaceMenu.SLOT - 2) / 2;
            centered(graphics, Component.translatable(prefix + "bonus"), rowCentre, 162, TRIM[Tier.TIER_20.ordinal()]);
            for (int i = 0; i < ColossalFurnaceMenu.BONUS_SLOTS; i++) {
                centered(graphics, Component.translatable(prefix + "bonus.slot", Tier.BONUS_TIERS.get(i).number()),
                        ColossalFurnaceMenu.BONUS_X + i * ColossalFurnaceMenu.SLOT + 8, 174, TEXT);
            }
        }
    }

    /** Draws a shadowed label centred on a pixel x. */
    private void centered(GuiGraphics graphics, Component text, int centreX, int y, int colour) {
        graphics.drawString(font, text, centreX - font.width(text) / 2, y, colour, true);
    }

    /** Hover tooltips for the upgrade, heart and bonus slots, the heart bar and the XP tank. */
    private void renderInfoTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        String prefix = "gui.colossalfurnace.";
        int mx = mouseX - leftPos;
        int my = mouseY - topPos;
        List<Component> lines = new ArrayList<>();
        boolean overUpgrade = inside(mx, my, 235, 113, 18, 18);
        boolean overHeart = inside(mx, my, 317, 113, 18, 18);
        boolean overBar = inside(mx, my, 299, 148, 54, 7);
        ItemStack heart = menu.getSlot(ColossalFurnaceMenu.HEART_SLOT).getItem();
        int overBonus = -1;
        for (int i = 0; i < ColossalFurnaceMenu.BONUS_SLOTS; i++) {
            // Only active bonus slots count. Their rects do not overlap, so at most one matches.
            if (inside(mx, my, 290 + i * 18 - 1, 183, 18, 18)
                    && menu.getSlot(ColossalFurnaceMenu.FIRST_BONUS + i).isActive()) {
                overBonus = i;
            }
        }
        // At most one of these branches adds lines. The heart text shows over the heart slot only
        // when it is empty, and always over the bar.
        if (overUpgrade && !menu.getSlot(ColossalFurnaceMenu.UPGRADE_SLOT).hasItem()) {
            lines.add(Component.translatable(prefix + "upgrade.empty"));
        } else if (overUpgrade && menu.upgradeLocked()) {
            lines.add(Component.translatable(prefix + "upgrade.locked").withStyle(ChatFormatting.GOLD));
        } else if (overBonus >= 0
                && !menu.getSlot(ColossalFurnaceMenu.FIRST_BONUS + overBonus).hasItem()) {
            lines.add(Component.translatable(prefix + "bonus.empty", Tier.BONUS_TIERS.get(overBonus).number()));
        } else if ((overHeart && heart.isEmpty()) || overBar) {
            // The heart's growth state, then its overheat status.
            Growth growth = Growth.forItem(heart).orElse(null);
            // With no growth state, an empty slot reads as empty and anything else reads as grown.
            // A non-empty heart only reaches this point through the bar.
            if (growth == null) {
                lines.add(Component.translatable(
                        heart.isEmpty() ? prefix + "heart.empty" : prefix + "heart.grown"));
            } else {
                lines.add(Component.translatable(prefix + "heart.growing",
                                UpgradeItem.number(Growth.progress(heart)), UpgradeItem.number(growth.target()))
                        .withStyle(ChatFormatting.YELLOW));
                lines.add(Component.translatable(prefix + "heart.rate").withStyle(ChatFormatting.GRAY));
            }
            String multiplier = UpgradeItem.decimal(ModContent.SERVER_CONFIG.overheatMultiplier());
            int fuelSlots = menu.tier().fuelSlots;
            // The two keys take their arguments in opposite orders, and each must match its
            // translation's placeholders.
            lines.add(menu.isOverheated()
                    ? Component.translatable(prefix + "heart.overheated", multiplier, fuelSlots)
                            .withStyle(ChatFormatting.GOLD)
                    : Component.translatable(prefix + "heart.not_overheated", fuelSlots, multiplier)
                            .withStyle(ChatFormatting.DARK_GRAY));
        }
        // The tank's amount, its value in experience points, a pipe hint, and a full/over warning.
        if (menu.hasTank() && inside(mx, my, 44, 169, 22, 70)) {
            int amount = menu.tankAmount();
            int capacity = menu.tankCapacity();
            lines.add(Component.translatable(prefix + "xp_tank.amount",
                            UpgradeItem.number(amount), UpgradeItem.number(capacity))
                    .withStyle(ChatFormatting.GREEN));
            lines.add(Component.translatable(prefix + "xp_tank.points",
                    UpgradeItem.number(amount / LiquidXpTank.MB_PER_POINT))
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable(prefix + "xp_tank.pipes").withStyle(ChatFormatting.GRAY));
            // The amount can exceed capacity, while the gauge itself still draws as full.
            if (amount > capacity) {
                lines.add(Component.translatable(prefix + "xp_tank.over",
                        UpgradeItem.number(capacity)).withStyle(ChatFormatting.GOLD));
            } else if (amount == capacity) {
                lines.add(Component.translatable(prefix + "xp_tank.full").withStyle(ChatFormatting.GOLD));
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        // Wrapped explicitly at 220 pixels.
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (Component line : lines) {
            // One component can wrap into several tooltip lines.
            wrapped.addAll(font.split(line, 220));
        }
        graphics.renderTooltip(font, wrapped, mouseX, mouseY);
    }

    /** Whether a GUI-relative point falls inside a GUI-pixel rect. */
    private static boolean inside(int x, int y, int left, int top, int w, int h) {
        // The rect is half-open, so a point at left + w or top + h is outside.
        return x >= left && x < left + w && y >= top && y < top + h;
    }
}
