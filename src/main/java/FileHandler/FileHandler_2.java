package FileHandler;

import java.io.File;

/**
 * Helpers for file names.
 */
public class FileHandler_2 {

	/**
	 * Returns the path without the extension after the last '.' of the file name, or the path
	 * itself when the file name has none. "/data/run.mgf" gives "/data/run"; null gives null.
	 */
	public static String getFileNoExtension(String file) {
		if (file == null) {
			return null;
		}
		int dot = extensionDot(file);
		if (dot < 0) {
			return file;
		}
		return file.substring(0, dot);
	}

	/**
	 * Returns the text after the last '.' of the file name, "" when there is none.
	 * "/data/run.mgf" gives "mgf".
	 */
	public static String getExtension(String file) {
		int dot = extensionDot(file);
		if (dot < 0) {
			return "";
		}
		return file.substring(dot + 1);
	}

	/**
	 * Index of the dot starting the extension, -1 if the file name (after the last separator)
	 * has no dot.
	 */
	private static int extensionDot(String file) {
		int dot = file.lastIndexOf('.');
		int separator = Math.max(file.lastIndexOf('/'), file.lastIndexOf(File.separatorChar));
		if (dot <= separator) {
			return -1;
		}
		return dot;
	}
}
