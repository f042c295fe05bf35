package com.rennetra.bfcodec.util;

/**
 * The version comes from the jar manifest; run from classes it is "dev".
 */
public class VersionUtil {

	public static String getVersion() {
		String version = VersionUtil.class.getPackage().getImplementationVersion();
		return version == null ? "dev" : version;
	}
}
