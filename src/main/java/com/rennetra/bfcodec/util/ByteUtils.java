/*
 * Helpers for byte buffers and readable sizes: string writes go to SjsProtocol.putString, and both
 * size formatters share one scaler.
 */
package com.rennetra.bfcodec.util;

import com.rennetra.bfcodec.protocol.SjsProtocol;

import java.nio.ByteBuffer;

public class ByteUtils {

	/**
	 * Writes exactly length bytes, truncated or padded with spaces.
	 */
	public static void putString(ByteBuffer byteBuffer, String value, int length) {
		SjsProtocol.putString(byteBuffer, value, length);
	}

	public static String bps2Kbps_Mbps(long bitsPerSecond) {
		return withUnit(bitsPerSecond, "bps", "Kbps", "Mbps");
	}

	public static String bytes2Kb_Mb(long bytes) {
		return withUnit(bytes, "B", "KB", "MB");
	}

	/**
	 * Thresholds are inclusive and powers of 1024: 1536 becomes 1.50KB, 1048576 becomes 1.00MB,
	 * and 1023 stays 1023B; scaled forms use the default locale's decimal mark.
	 */
	private static String withUnit(long value, String unit, String kiloUnit, String megaUnit) {
		if (value >= 1024 * 1024)
			return String.format("%.2f%s", value / (1024.0 * 1024), megaUnit);
		if (value >= 1024)
			return String.format("%.2f%s", value / 1024.0, kiloUnit);
		return value + unit;
	}
}
