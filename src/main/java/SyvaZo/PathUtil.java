/*
 * Joins path parts through java.io.File, using the platform's separator.
 */
package SyvaZo;

import java.io.File;

/**
 * Path helpers.
 */
class PathUtil {
	/** Joins a directory (null for none) and a name. */
	public static String combine(String directory, String name) {
		return new File(directory, name).getPath();
	}
}
