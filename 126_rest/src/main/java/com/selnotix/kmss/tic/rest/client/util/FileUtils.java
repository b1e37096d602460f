package com.selnotix.kmss.tic.rest.client.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Saves downloaded content as temporary files.
 */
public class FileUtils {

	/**
	 * Writes the stream to a new file name*.ext in tmpDirFile (the system temp directory when
	 * null); the file is removed when the JVM exits.
	 */
	public static File createTmpFile(InputStream inputStream, String name, String ext,
			File tmpDirFile) throws IOException {
		File file = File.createTempFile(name.length() < 3 ? name + "___" : name, "." + ext, tmpDirFile);
		file.deleteOnExit();
		Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}
}
