// Stand-in for the game's part of starting mods (FML): constructs each @Mod class with its own mod bus and
// container, fires registration in the game's registry order, capabilities and client setup, reads the data
// (tags, recipes, lang) from the classpath, and loads server configs when a world starts.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
	/** The order the game fires registration in: components before items, blocks before items, and so on. */
	private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(Registries.DATA_COMPONENT_TYPE,
			Registries.FLUID, Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
			Registries.RECIPE_TYPE, Registries.CREATIVE_MODE_TAB);
	/**
	 * Only these three registries get tags; the game loads tag folders for every registry.
	 */
	private static final String[] TAG_FOLDERS = {"item", "block", "fluid"};

	private ModLoader() {}

	/** The started game: each mod's bus and container, the recipes, and the screens the client registered. */
	public record Game(Map<String, IEventBus> modBuses, Map<String, ModContainer> containers, RecipeManager recipes,
			RegisterMenuScreensEvent screens) {
		/**
		 * Starts a world in {@code worldDir}: the server configs load from its serverconfig folder, then the level is
		 * made; on a client game the client joins it with a level and player of its own.
		 */
		public ServerLevel startServer(Path worldDir) {
			containers.values().forEach(container -> loadServerConfigs(container, worldDir.resolve("serverconfig")));
			if (FMLEnvironment.dist.isClient()) {
				Minecraft minecraft = Minecraft.getInstance();
				minecraft.level = new ClientLevel(recipes);
				minecraft.player = new Player(minecraft.level, GameType.SURVIVAL);
				minecraft.setScreen(null);
			}
			return new ServerLevel(recipes);
		}
	}

	public static Game start(Dist dist, Class<?>... modClasses) {
		FMLEnvironment.dist = dist;
		bootstrap();
		Map<String, IEventBus> buses = new LinkedHashMap<>();
		Map<String, ModContainer> containers = new LinkedHashMap<>();
		for (Class<?> modClass : modClasses)
			ModList.get().setLoaded(modClass.getAnnotation(Mod.class).value(), true);
		for (Class<?> modClass : modClasses) {
			String modId = modClass.getAnnotation(Mod.class).value();
			IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
			ModContainer container = new ModContainer(modId);
			construct(modClass, bus, container);
			buses.put(modId, bus);
			containers.put(modId, container);
		}
		// Only the eight registries in REGISTRY_ORDER get a RegisterEvent; the game fires one for
		// every registry.
		for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER)
			postAll(buses, () -> new RegisterEvent(key));
		postAll(buses, RegisterCapabilitiesEvent::new);
		Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft", "c"));
		namespaces.addAll(buses.keySet());
		loadTags();
		RecipeManager recipes = new RecipeManager();
		// Recipes are read once here and shared by every level startServer makes; the game reloads
		// them with each server's data packs.
		recipes.load(readJson("recipe"));
		Language.load(namespaces);
		RegisterMenuScreensEvent screens = new RegisterMenuScreensEvent(Minecraft.getInstance().menuScreens);
		if (dist == Dist.CLIENT) {
			for (IEventBus bus : buses.values()) {
				FMLClientSetupEvent setup = bus.post(new FMLClientSetupEvent());
				setup.runEnqueuedWork();
			}
			buses.values().forEach(bus -> bus.post(screens));
		}
		return new Game(buses, containers, recipes, screens);
	}

	/** Vanilla content registers itself as its classes load, before any mod is constructed. */
	private static void bootstrap() {
		List.of(Fluids.EMPTY, Blocks.AIR, Items.AIR, DataComponents.ENCHANTMENTS, Enchantments.SHARPNESS,
				CreativeModeTabs.SPAWN_EGGS, HopperBlockEntity.TYPE).forEach(loaded -> {
		});
	}

	private static void construct(Class<?> modClass, IEventBus bus, ModContainer container) {
		try {
			// Only the (IEventBus, ModContainer) constructor is looked up; FML also accepts
			// constructors taking other combinations of these and Dist.
			modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Can't construct mod " + modClass, e);
		}
	}

	private static <E extends Event> void postAll(Map<String, IEventBus> buses, java.util.function.Supplier<E> event) {
		buses.values().forEach(bus -> bus.post(event.get()));
	}

	private static void loadServerConfigs(ModContainer container, Path folder) {
		IConfigSpec spec = container.getConfigs().get(ModConfig.Type.SERVER);
		if (!(spec instanceof ModConfigSpec configSpec))
			return;
		try {
			Files.createDirectories(folder);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		CommentedFileConfig file = CommentedFileConfig.builder(folder.resolve(container.getModId() + "-server.toml")).sync().build();
		file.load();
		if (configSpec.correct(file) > 0)
			file.save();
		configSpec.acceptConfig(file);
	}

	/** Binds every data/<ns>/tags/<kind>/<path>.json to its registry (entries may name other tags with #). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void loadTags() {
		for (String folder : TAG_FOLDERS) {
			Registry registry = BuiltInRegistries.byKey(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(folder)));
			Map<ResourceLocation, JsonElement> tags = readJson("tags/" + folder);
			for (ResourceLocation tag : tags.keySet())
				registry.bindTag(tag, resolveTag(registry, tags, tag, new HashSet<>()));
		}
	}

	private static <T> Set<T> resolveTag(Registry<T> registry, Map<ResourceLocation, JsonElement> tags, ResourceLocation tag, Set<ResourceLocation> seen) {
		Set<T> values = new LinkedHashSet<>();
		// A tag seen earlier in this resolution, or one with no file, adds nothing, so cycles and
		// missing references end quietly; the game reports both as errors.
		if (!seen.add(tag) || !tags.containsKey(tag))
			return values;
		for (JsonElement entry : tags.get(tag).getAsJsonObject().getAsJsonArray("values")) {
			String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
			// An id with no registry entry is skipped silently; the game reports a missing
			// required entry.
			if (id.startsWith("#"))
				values.addAll(resolveTag(registry, tags, ResourceLocation.parse(id.substring(1)), seen));
			else
				registry.getOptional(ResourceLocation.parse(id)).ifPresent(values::add);
		}
		return values;
	}

	/** Every data/<namespace>/<kind>/<path>.json on the classpath, by namespace:path. */
	private static Map<ResourceLocation, JsonElement> readJson(String kind) {
		Map<ResourceLocation, JsonElement> found = new LinkedHashMap<>();
		for (String resource : listResources("data")) {
			String[] parts = resource.split("/", 3);
			if (parts.length < 3 || !parts[2].startsWith(kind + "/") || !parts[2].endsWith(".json"))
				continue;
			String path = parts[2].substring(kind.length() + 1, parts[2].length() - ".json".length());
			try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(resource)) {
				// A later file with the same id overwrites an earlier one; the game merges tag
				// files from all packs unless one sets replace.
				found.put(ResourceLocation.fromNamespaceAndPath(parts[1], path), JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return found;
	}

	/** Resource names under {@code root} in every classpath folder and jar. */
	private static List<String> listResources(String root) {
		List<String> names = new ArrayList<>();
		try {
			Enumeration<URL> roots = ModLoader.class.getClassLoader().getResources(root);
			while (roots.hasMoreElements()) {
				URL url = roots.nextElement();
				if (url.getProtocol().equals("jar")) {
					var connection = (JarURLConnection) url.openConnection();
					connection.setUseCaches(false);
					try (var jar = connection.getJarFile()) {
						jar.stream().map(JarEntry::getName).filter(n -> n.startsWith(root + "/") && !n.endsWith("/")).forEach(names::add);
					}
				} else {
					Path base = Paths.get(url.toURI());
					try (Stream<Path> files = Files.walk(base)) {
						files.filter(Files::isRegularFile).forEach(f -> names.add(root + "/" + base.relativize(f).toString().replace('\\', '/')));
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("Can't list resources under " + root, e);
		}
		return names;
	}
}
