/*
 * Reads back what the mod registers with the guide library, JEI and EMI. Each test starts the game
 * through TestGame and then calls the mod's own hooks or API lookups: the guide step condition,
 * the recipe drawer, the JEI plugin against a recording registration, and the EMI plugin against a
 * recording registry. The assertions check what those recorders or objects hold afterwards:
 * counts, items, sizes and subtype strings.
 */
package com.vallevan.colossalfurnace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import com.vallevan.colossalfurnace.compat.emi.EmiCompat;
import com.vallevan.colossalfurnace.compat.jei.JeiCompat;
import com.vallevan.decayguides.api.GuidebookApi;
import com.vallevan.decayguides.api.client.GuidebookClientApi;
import com.vallevan.decayguides.api.client.RecipeDrawer;

import dev.emi.emi.api.RecordingEmiRegistry;
import dev.emi.emi.api.stack.EmiStack;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.RecordingRegistration;
import net.commoble.jumbofurnace.JumboFurnace;
import net.commoble.jumbofurnace.client.emi.EmiProxy;
import net.commoble.jumbofurnace.client.jei.JumboSmeltingCategory;
import net.commoble.jumbofurnace.recipes.JumboFurnaceRecipe;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;

/** The guide library, JEI and EMI doing their part: reading back what the mod registers with them. */
class ViewerPluginsTest {
	/**
	 * The condition sums furnace blocks over all slots however they are split: 64 + 64 + 87 = 215
	 * fails, and one more block in slot 10 makes 216, which passes.
	 */
	@Test
	void hasAllBlocksNeeds216BlocksAcrossStacks() {
		Player player = new Player(TestGame.level(false), GameType.SURVIVAL);
		// The step condition is looked up by the id has_all_blocks and created with no parameters.
		Predicate<Player> condition = GuidebookApi.stepCondition(ModContent.id("has_all_blocks")).create(Map.of());
		player.getInventory().setItem(0, new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get(), 64));
		player.getInventory().setItem(5, new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get(), 64));
		player.getInventory().setItem(9, new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get(), 87));
		assertFalse(condition.test(player), "215 blocks");
		player.getInventory().setItem(10, new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get()));
		assertTrue(condition.test(player), "216 blocks");
	}

	@Test
	@SuppressWarnings("unchecked")
	void theDrawerLaysOutTheTier2RecipeAndFindsItsStacks() {
		TestGame.get(false);
		// Picks the Tier 2 upgrade recipe out of all jumbo smelting recipes by id; orElseThrow
		// fails the test if it isn't loaded.
		RecipeHolder<JumboFurnaceRecipe> holder = (RecipeHolder<JumboFurnaceRecipe>) (RecipeHolder<?>) TestGame.level(false).getRecipeManager()
				.getAllRecipesFor(JumboFurnace.get().jumboSmeltingRecipeType.get()).stream()
				.filter(recipe -> recipe.id().equals(ModContent.id("tier_2_upgrade"))).findFirst().orElseThrow();
		RecipeDrawer<JumboFurnaceRecipe> drawer = (RecipeDrawer<JumboFurnaceRecipe>) GuidebookClientApi.recipeDrawer(JumboFurnace.get().jumboSmeltingRecipeType.get());
		// Four ingredients in one row, the arrow, then two results.
		assertEquals(4 * 18 + 24 + 2 * 18, drawer.width(holder));
		assertEquals(18, drawer.height(holder));
		// With the recipe drawn at (100, 50), x = 123 falls in the second 18-pixel cell (118 to
		// 135). x = 201 falls in the first result cell, after 72 pixels of ingredients and the
		// 24-pixel arrow (196 to 213). x = 177 is inside the arrow and finds no stack.
		assertTrue(drawer.stackAt(holder, 100, 50, 100 + 18 + 5, 55).is(Items.BLAZE_ROD), "second ingredient");
		assertTrue(drawer.stackAt(holder, 100, 50, 100 + 4 * 18 + 24 + 5, 55).is(ModContent.TIER_2_UPGRADE.get()), "first result");
		assertNull(drawer.stackAt(holder, 100, 50, 100 + 4 * 18 + 5, 55), "the arrow gap");
	}

	@Test
	void jeiGetsTheCatalystInfoPagesAndGrowthSubtypes() {
		TestGame.get(false);
		RecordingRegistration jei = new RecordingRegistration();
		JeiCompat plugin = new JeiCompat();
		// The three hooks are called directly on one recording registration, which keeps every
		// catalyst, info page and subtype interpreter for the assertions.
		plugin.registerItemSubtypes(jei);
		plugin.registerRecipeCatalysts(jei);
		plugin.registerRecipes(jei);
		assertEquals(1, jei.catalysts.size());
		assertTrue(jei.catalysts.get(0).ingredient().is(ModContent.FURNACE_BLOCK_ITEM.get()));
		assertEquals(List.of(JumboSmeltingCategory.TYPE), jei.catalysts.get(0).recipeTypes());
		// Eight info pages; the EMI test below expects the same count of recipes.
		assertEquals(8, jei.ingredientInfo.size());
		ItemStack growing = new ItemStack(ModContent.TIER_2_UPGRADE.get());
		growing.set(ModContent.GROWTH.get(), 5);
		var interpreter = jei.subtypeInterpreters.get(ModContent.TIER_2_UPGRADE.get());
		// A stack with growth set reads "growing" and one without reads "" in the ingredient
		// context. In the recipe context no subtype data is given, so recipes match growing and
		// fresh upgrades alike.
		assertEquals("growing", interpreter.getLegacyStringSubtypeInfo(growing, UidContext.Ingredient));
		assertEquals("", interpreter.getLegacyStringSubtypeInfo(new ItemStack(ModContent.TIER_2_UPGRADE.get()), UidContext.Ingredient));
		assertNull(interpreter.getSubtypeData(growing, UidContext.Recipe), "recipes match growing stacks too");
	}

	@Test
	void emiGetsTheWorkstationAndInfoPages() {
		TestGame.get(false);
		RecordingEmiRegistry emi = new RecordingEmiRegistry();
		new EmiCompat().register(emi);
		// The first workstation listed for the jumbo smelting category must be the furnace block
		// item itself.
		assertSame(ModContent.FURNACE_BLOCK_ITEM.get(), ((EmiStack) emi.workstations.get(EmiProxy.JUMBO_SMELTING_CATEGORY).get(0)).getItemStack().getItem());
		assertEquals(8, emi.recipes.size());
	}
}
