/*
 * Wires the mod into the loader: the constructor registers content and the server config,
 * initializes the guide book, attaches two event listeners, and runs client-only setup. Capability
 * registration sends item and fluid lookups on any formed furnace block to static lookups in
 * ColossalFurnaceBlock, and adds the test tanks only when gametests run. The placement listener
 * passes each server-side placement of the loose furnace block to ColossalStructure.tryForm, which
 * may turn a complete cube into the formed furnace.
 */
package com.vallevan.colossalfurnace;

import com.vallevan.colossalfurnace.block.ColossalFurnaceBlock;
import com.vallevan.colossalfurnace.block.ColossalStructure;
import com.vallevan.colossalfurnace.client.ClientEvents;
import com.vallevan.colossalfurnace.gametest.TestTanks;
import com.vallevan.colossalfurnace.guide.GuideBook;

import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHooks;

/**
 * Mod entry point for The Colossal Furnace.
 */
@Mod(ModInfo.MODID)
public class ColossalFurnaceMod {

	public ColossalFurnaceMod(IEventBus bus, ModContainer container) {
		ModContent.register(bus);
		container.registerConfig(ModConfig.Type.SERVER, ModContent.SERVER_CONFIG.spec);
		GuideBook.init();
		bus.addListener(ColossalFurnaceMod::onRegisterCapabilities);
		// Block placement events fire on the game bus, not on the mod bus passed to the
		// constructor.
		NeoForge.EVENT_BUS.addListener(ColossalFurnaceMod::onEntityPlaceBlock);
		if (FMLEnvironment.dist == Dist.CLIENT) {
			ClientEvents.init(bus);
		}
	}

	private static void onRegisterCapabilities(final RegisterCapabilitiesEvent event) {
		// Every block of the formed cube routes item and fluid access to its core
		event.registerBlock(
				Capabilities.ItemHandler.BLOCK,
				(level, pos, state, blockEntity, side) -> ColossalFurnaceBlock.getItemHandler(level, pos, state, side),
				ModContent.COLOSSAL_FURNACE_BLOCK.get());
		event.registerBlock(
				Capabilities.FluidHandler.BLOCK,
				(level, pos, state, blockEntity, side) -> ColossalFurnaceBlock.getFluidHandler(level, pos, state),
				ModContent.COLOSSAL_FURNACE_BLOCK.get());
		// The gametest-only tanks, registered only when gametests are enabled
		if (GameTestHooks.isGametestEnabled()) {
			TestTanks.register(event);
		}
	}

	private static void onEntityPlaceBlock(final BlockEvent.EntityPlaceEvent event) {
		// Forming posts an EntityMultiPlaceEvent, which is a subtype of EntityPlaceEvent, so this
		// early return keeps a formation from re-entering tryForm.
		if (event instanceof BlockEvent.EntityMultiPlaceEvent) {
			return; // our own forming places report through here too; never react to them
		}
		if (!event.getPlacedBlock().is(ModContent.FURNACE_BLOCK_BLOCK.get())) {
			return;
		}
		// Forming runs only on the server, and the pattern match skips any level accessor that is
		// not a full Level.
		if (event.getLevel() instanceof Level level && !level.isClientSide()) {
			ColossalStructure.tryForm(level, event.getPos(), event.getPlacedAgainst(), event.getEntity());
		}
	}
}
