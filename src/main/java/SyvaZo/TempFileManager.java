package SyvaZo;

import java.io.File;
import java.io.IOException;

/**
 * Creates the library's temporary files in the system temporary directory.
 */
class TempFileManager {
	private static final TempFileManager instance = new TempFileManager();

	private final SocketFileSupport support = new DefaultSocketFileSupport();

	public static TempFileManager getInstance() {
		return instance;
	}

	/** Creates a new empty file under a free name. */
	public File createFile() throws BitStreamException {
		try {
			File file = support.createTempFileIn(System.getProperty("java.io.tmpdir"));
			if (!file.createNewFile())
				throw new BitStreamException(285, "Could not create temporary file.");
			return file;
		} catch (SupportException e) {
			throw new BitStreamException(e.getCode(), e.getMessage());
		} catch (IOException e) {
			throw new BitStreamException(285, "Could not create temporary file: " + e.getMessage());
		}
	}
}
