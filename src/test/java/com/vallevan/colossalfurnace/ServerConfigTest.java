/*
 * Starts a server on a temporary world twice to show the config round trip. The first start writes
 * serverconfig/colossalfurnace-server.toml with the defaults. The second start reads the edited
 * file, and a newly built core reports the new items_at_once value.
 */
package com.vallevan.colossalfurnace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The server config file: written with the defaults when absent, and edited values change the furnace. */
class ServerConfigTest {
	@Test
	void anEditedConfigFileChangesTheStats(@TempDir Path world) throws Exception {
		TestGame.get(false).startServer(world);
		Path file = world.resolve("serverconfig/colossalfurnace-server.toml");
		// The defaults must already be on disk after the first start, with items_at_once at 512.
		String defaults = Files.readString(file);
		assertTrue(defaults.contains("items_at_once = 512"), defaults);

		Files.writeString(file, defaults.replace("items_at_once = 512", "items_at_once = 100"));
		// The replaced text only counts because the second startServer on the same folder reads
		// the file again.
		ServerLevel level = TestGame.get(false).startServer(world);
		ServerPlayer player = new ServerPlayer(level);
		ColossalFurnaceCoreBlockEntity core = TestGame.build(level, new BlockPos(0, 64, 0), player);
		assertEquals(100, core.getMaxSimultaneousRecipes());
	}
}
