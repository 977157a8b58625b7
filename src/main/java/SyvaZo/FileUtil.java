/*
 * File-system helpers that report a failed move as false rather than throwing.
 */
package SyvaZo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
class FileUtil {
	/** Moves from to to, across file systems too; false when to exists or the move fails. */
	public static boolean rename(File from, File to) {
		try {
			Files.move(from.toPath(), to.toPath());
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
