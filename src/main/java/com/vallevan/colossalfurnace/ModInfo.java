/*
 * Fixed identifiers for the mod, and the private constructor blocks instantiation.
 */
package com.vallevan.colossalfurnace;

public final class ModInfo {
	public static final String MODID = "colossalfurnace";
	public static final String NAME = "Colossal Furnace";
	public static final String VERSION = "1.5.0";

	private ModInfo() {}
}
