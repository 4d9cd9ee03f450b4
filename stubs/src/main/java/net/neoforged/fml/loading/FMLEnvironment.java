// Stand-in for FML's FMLEnvironment: which side this game runs as, set by the stand-in loader before mods load.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
	public static Dist dist = Dist.CLIENT;

	private FMLEnvironment() {}
}
