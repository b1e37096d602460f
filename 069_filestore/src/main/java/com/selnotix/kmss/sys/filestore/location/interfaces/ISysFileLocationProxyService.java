package com.selnotix.kmss.sys.filestore.location.interfaces;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * A file store seen through paths relative to its root. The built-in store ("server") is the
 * local disk under kmss.resource.path; other stores come from extensions of
 * com.selnotix.kmss.sys.filestore.location.
 */
public interface ISysFileLocationProxyService {

	/** Whether the file exists under the store's root. */
	public boolean doesFileExist(String filePath) throws Exception;

	/** Whether the file exists under the given root (a catalog path) instead of the store's root. */
	public boolean doesFileExist(String filePath, String pathPrefix) throws Exception;

	/** Opens the stored file, or returns null when there is none. */
	public InputStream readFile(String filePath) throws Exception;

	/** Opens the file stored under the given root (a catalog path), or returns null when there is none. */
	public InputStream readFile(String filePath, String pathPrefix) throws Exception;

	/** Stores the bytes as the file, replacing any earlier content. */
	public void writeFile(byte[] data, String filePath) throws Exception;

	/** Stores the stream's content as the file, replacing any earlier content. */
	public void writeFile(InputStream in, String filePath) throws Exception;

	public void deleteFile(String filePath) throws Exception;

	public void deleteDirectory(String dirPath) throws Exception;

	/** Paths (relative to the root) of the files in the folder, or an empty list. */
	public List<String> listFileNames(String dirPath) throws Exception;

	/**
	 * Copies the stored file relativePath/fileName to the local folder localRelativePath under
	 * kmss.resource.path (relativePath when null) and returns the local file.
	 */
	public File downloadFile(String relativePath, String fileName, String localRelativePath) throws Exception;

	/**
	 * Stores the local file localFolder/fileName as relativePath/fileName. The last two
	 * arguments name a second copy (folder, file name) to store as well; null for none.
	 */
	public void writeOFolder(String localFolder, String relativePath, String fileName,
			String otherRelativePath, String otherFileName) throws Exception;

	/**
	 * Whether the stored file relativePath/fileName has the same content as the local one under
	 * localFolder (kmss.resource.path/relativePath when null).
	 */
	public boolean compareFile(String localFolder, String relativePath, String fileName) throws Exception;
}
