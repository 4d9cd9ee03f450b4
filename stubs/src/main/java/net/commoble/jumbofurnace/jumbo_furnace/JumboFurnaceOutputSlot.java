// Stand-in for Jumbo Furnace's output slot: nothing can be placed in it, and taking output pays the output handler's stored XP to the player.
package net.commoble.jumbofurnace.jumbo_furnace;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class JumboFurnaceOutputSlot extends SlotItemHandler {
    private final Player player;

    public JumboFurnaceOutputSlot(Player player, IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(itemHandler, index, xPosition, yPosition);
        this.player = player;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        this.payExperience();
        super.onTake(player, stack);
    }

    @Override
    protected void onQuickCraft(ItemStack stack, int amount) {
        this.payExperience();
    }

    /** Only the server pays, so a client menu's handler never consumes XP. */
    private void payExperience() {
        if (this.player.level() instanceof ServerLevel && this.getItemHandler() instanceof UninsertableItemStackHandler output) {
            spawnExpOrbs(this.player, output.getAndConsumeExperience());
        }
    }

    /**
     * Awards the whole points at the player, plus one more point with a chance equal to the
     * fraction, as the vanilla furnace does.
     */
    public static void spawnExpOrbs(Player player, float experience) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        int points = (int) Math.floor(experience);
        float fraction = experience - points;
        if (fraction > 0.0F && Math.random() < fraction) {
            points++;
        }
        if (points > 0) {
            ExperienceOrb.award(level, player.position(), points);
        }
    }
}
