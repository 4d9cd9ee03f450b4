// Stand-in for FML's ModList: the ids of the loaded mods.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
	private static final ModList INSTANCE = new ModList();
	private final Set<String> loaded = new LinkedHashSet<>();

	private ModList() {}

	public static ModList get() {
		return INSTANCE;
	}

	public boolean isLoaded(String modId) {
		return loaded.contains(modId);
	}

	/** Stand-in part: the loader (or a test standing in for another mod) marks a mod id loaded or not. */
	public void setLoaded(String modId, boolean isLoaded) {
		if (isLoaded)
			loaded.add(modId);
		else
			loaded.remove(modId);
	}
}
