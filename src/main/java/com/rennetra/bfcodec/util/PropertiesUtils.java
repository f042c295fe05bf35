/*
 * Looks up one key in a properties file that is read again, as UTF-8 text, on every call.
 */
package com.rennetra.bfcodec.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads codec.properties from the config directory.
 */
public class PropertiesUtils {

	private static final String FILE_NAME = "codec.properties";

	public static String getProperty(String key) {
		Properties properties = new Properties();
		try (InputStreamReader reader = new InputStreamReader(
				new FileInputStream(ConfigUtils.getConfigDir() + FILE_NAME), "UTF-8")) {
			properties.load(reader);
		} catch (IOException e) {
			// A missing or unreadable file gives null, the same result as an absent key.
			return null;
		}
		return properties.getProperty(key);
	}
}
