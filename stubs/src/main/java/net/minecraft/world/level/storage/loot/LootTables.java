// Stand-in for the game's loot tables: reads data/<namespace>/loot_table/<path>.json from the classpath and rolls
// the plain item entries (one item each, or the count a set_count function gives).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class LootTables {
	private LootTables() {}

	public static List<ItemStack> drops(ResourceLocation table) {
		List<ItemStack> drops = new ArrayList<>();
		String path = "data/" + table.getNamespace() + "/loot_table/" + table.getPath() + ".json";
		try (InputStream in = LootTables.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null)
				return drops;
			JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			if (!json.has("pools"))
				return drops;
			for (JsonElement pool : json.getAsJsonArray("pools")) {
				// A rolls object, such as a uniform range, makes getAsInt throw; the game accepts
				// number providers.
				int rolls = pool.getAsJsonObject().has("rolls") ? pool.getAsJsonObject().get("rolls").getAsInt() : 1;
				for (int roll = 0; roll < rolls; roll++) {
					// Each roll adds every item entry; the game picks one entry per roll by weight
					// and checks conditions.
					for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
						JsonObject e = entry.getAsJsonObject();
						if (!e.get("type").getAsString().equals("minecraft:item"))
							continue;
						int count = 1;
						if (e.has("functions")) {
							for (JsonElement f : e.getAsJsonArray("functions")) {
								JsonObject fn = f.getAsJsonObject();
								if (fn.get("function").getAsString().equals("minecraft:set_count") && fn.get("count").isJsonPrimitive())
									count = fn.get("count").getAsInt();
							}
						}
						drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(e.get("name").getAsString())), count));
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Can't read loot table " + table, e);
		}
		return drops;
	}
}
