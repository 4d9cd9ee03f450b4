// Stand-in for Minecraft's Language: the translation table read from the lang files on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the game's Language, which is an instance reached through getInstance(), this keeps one
 * static table filled only by load from en_us.json files, and a later file overwrites an earlier
 * one's value for the same key.
 */
public final class Language {
	private static final Map<String, String> TABLE = new HashMap<>();

	private Language() {}

	/** Loads assets/{namespace}/lang/en_us.json for each namespace given. */
	public static void load(Iterable<String> namespaces) {
		for (String namespace : namespaces) {
			try {
				Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
				while (files.hasMoreElements()) {
					try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
						JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
						json.entrySet().forEach(e -> TABLE.put(e.getKey(), e.getValue().getAsString()));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("Can't read the lang file of " + namespace, e);
			}
		}
	}

	public static String getOrDefault(String key, String fallback) {
		return TABLE.getOrDefault(key, fallback);
	}

	public static boolean has(String key) {
		return TABLE.containsKey(key);
	}
}
