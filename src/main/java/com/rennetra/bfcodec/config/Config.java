package com.rennetra.bfcodec.config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Reads the decoder's JSON config file the way ConfigUtils.fileConfig reads its files: UTF-8,
 * lines whose trimmed text starts with "//" dropped.
 */
public class Config {

	public static JSONObject loadConfig(String path) throws IOException {
		StringBuilder builder = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().startsWith("//"))
					builder.append(line.trim());
			}
		}
		return new JSONObject(builder.toString());
	}
}
