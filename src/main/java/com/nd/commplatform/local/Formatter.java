/*
 * Turns a byte count into short text using 1024-based units.
 */
package com.nd.commplatform.local;

import java.util.Locale;

public class Formatter {

	/**
	 * 字节数写成 B、KB 或 MB
	 */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			// For example, 1536 gives 1.5KB; Locale.US keeps the decimal separator a dot.
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024.0));
	}
}
