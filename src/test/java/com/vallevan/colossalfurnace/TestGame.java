package com.vallevan.colossalfurnace;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.block.ColossalStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;

/** Starts the mod once per test JVM, as the game does, with game tests enabled. */
final class TestGame {
	private static ModLoader.Game game;
	private static Path world;

	private TestGame() {}

	/** Starts the game; with {@code xpWorks} the XP Works mod's part is done first: its id loads and its fluid registers. */
	static synchronized ModLoader.Game get(boolean xpWorks) {
		if (game == null) {
			System.setProperty("neoforge.enableGameTest", "true");
			if (xpWorks) {
				ModList.get().setLoaded("xpworks", true);
				Registry.register(BuiltInRegistries.FLUID, "xpworks:liquid_experience", new Fluid());
			}
			game = ModLoader.start(Dist.CLIENT, ColossalFurnaceMod.class);
			try {
				world = Files.createTempDirectory("colossalfurnace-world");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return game;
	}

	/**
	 * Builds the cube at {@code min} as a player does: 215 loose blocks set, the last placed by {@code placer}.
	 * Returns the core, or null when the cube didn't form.
	 */
	static ColossalFurnaceCoreBlockEntity build(ServerLevel level, BlockPos min, Player placer) {
		BlockPos last = min.offset(2, 5, 2);
		for (BlockPos pos : ColossalStructure.positions(min)) {
			if (!pos.equals(last))
				level.setBlock(pos, ModContent.FURNACE_BLOCK_BLOCK.get().defaultBlockState(), 3);
		}
		ItemStack stack = new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get());
		((BlockItem) stack.getItem()).place(level, last, placer, stack, Blocks.AIR.defaultBlockState());
		return level.getBlockEntity(min.offset(2, 2, 2)) instanceof ColossalFurnaceCoreBlockEntity core ? core : null;
	}

	/** A fresh level in the test world; the server config loads from its folder. */
	static ServerLevel level(boolean xpWorks) {
		return get(xpWorks).startServer(world);
	}
}
