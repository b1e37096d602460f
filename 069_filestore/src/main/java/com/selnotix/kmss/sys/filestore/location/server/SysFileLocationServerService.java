/*
 * Implements both store interfaces on the local file system. Relative paths resolve against
 * kmss.resource.path, which is read anew on each call; the two-argument reads may resolve against
 * a catalog root instead. Reads answer false or null where no regular file lies, writes and copies
 * use Commons IO, and deletes stay silent on missing targets. The direct-service methods all
 * answer false or null, so this store never offers a direct transfer.
 */
package com.selnotix.kmss.sys.filestore.location.server;

import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationDirectService;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * The built-in store "server": files on the local disk under kmss.resource.path (or under a
 * catalog's path). Browsers reach its files only through the application, so it offers no
 * direct upload or download.
 */
public class SysFileLocationServerService implements ISysFileLocationProxyService, ISysFileLocationDirectService {

	public static final String KEY = "server";

	/** kmss.resource.path; files are never written elsewhere when it is not set. */
	protected String getRoot() {
		String root = ResourceUtil.getKmssConfigString("kmss.resource.path");
		// A blank setting is rejected, so every call that resolves paths through toFile(String)
		// throws IllegalStateException.
		if (root == null || root.trim().isEmpty()) {
			throw new IllegalStateException("kmss.resource.path is not set");
		}
		return root;
	}

	protected File toFile(String root, String filePath) {
		// A null path stands for the root itself; root /data with att/a.pdf gives /data/att/a.pdf.
		return new File(root, filePath == null ? "" : filePath);
	}

	protected File toFile(String filePath) {
		return toFile(getRoot(), filePath);
	}

	@Override
	public boolean doesFileExist(String filePath) throws Exception {
		return toFile(filePath).isFile();
	}

	@Override
	public boolean doesFileExist(String filePath, String pathPrefix) throws Exception {
		// A null prefix falls back to kmss.resource.path.
		return toFile(pathPrefix == null ? getRoot() : pathPrefix, filePath).isFile();
	}

	@Override
	public InputStream readFile(String filePath) throws Exception {
		File file = toFile(filePath);
		// Folders and missing paths both give null rather than an exception; the caller closes the
		// stream.
		return file.isFile() ? new FileInputStream(file) : null;
	}

	@Override
	public InputStream readFile(String filePath, String pathPrefix) throws Exception {
		File file = toFile(pathPrefix == null ? getRoot() : pathPrefix, filePath);
		return file.isFile() ? new FileInputStream(file) : null;
	}

	@Override
	public void writeFile(byte[] data, String filePath) throws Exception {
		// Missing parent folders are created and an existing file is overwritten.
		FileUtils.writeByteArrayToFile(toFile(filePath), data);
	}

	@Override
	public void writeFile(InputStream in, String filePath) throws Exception {
		FileUtils.copyInputStreamToFile(in, toFile(filePath));
	}

	@Override
	public void deleteFile(String filePath) throws Exception {
		// deleteQuietly also removes folders and reports no failure.
		FileUtils.deleteQuietly(toFile(filePath));
	}

	@Override
	public void deleteDirectory(String dirPath) throws Exception {
		FileUtils.deleteQuietly(toFile(dirPath));
	}

	@Override
	public List<String> listFileNames(String dirPath) throws Exception {
		List<String> names = new ArrayList<String>();
		// listFiles gives null for a missing path or a plain file, which leaves the list empty.
		File[] files = toFile(dirPath).listFiles();
		if (files != null) {
			// Adds one slash when it is missing, so att/2020 yields att/2020/a.pdf; subfolders are
			// skipped and nothing is listed recursively.
			String prefix = dirPath.endsWith("/") ? dirPath : dirPath + "/";
			for (File f : files) {
				if (f.isFile()) {
					names.add(prefix + f.getName());
				}
			}
		}
		return names;
	}

	@Override
	public File downloadFile(String relativePath, String fileName, String localRelativePath) throws Exception {
		File stored = toFile(relativePath + "/" + fileName);
		File local = toFile((localRelativePath == null ? relativePath : localRelativePath) + "/" + fileName);
		// Equal canonical files skip the copy, which a null localRelativePath always causes; a
		// missing stored file skips it too, so the returned file may not exist.
		if (!stored.getCanonicalFile().equals(local.getCanonicalFile()) && stored.isFile()) {
			FileUtils.copyFile(stored, local);
		}
		return local;
	}

	@Override
	public void writeOFolder(String localFolder, String relativePath, String fileName,
			String otherRelativePath, String otherFileName) throws Exception {
		File local = new File(localFolder, fileName);
		if (!local.exists()) {
			// the caller names the zip of the folder itself (login templates): this store keeps the folder
			// unpacked, under the zip's name without ".zip", where the pages read it
			local = new File(localFolder);
			fileName = FilenameUtils.getBaseName(fileName);
		}
		// Neither the named file nor the folder exists: nothing is stored and nothing is reported.
		if (!local.exists()) {
			return;
		}
		// For a missing login.zip the whole localFolder is copied to relativePath/login.
		copyIfOther(local, toFile(relativePath + "/" + fileName));
		if (otherRelativePath != null) {
			// A null otherFileName reuses fileName, after any .zip stripping above.
			copyIfOther(local, toFile(otherRelativePath + "/" + (otherFileName == null ? fileName : otherFileName)));
		}
	}

	private void copyIfOther(File src, File dest) throws Exception {
		// The same file on both sides is left alone rather than copied onto itself.
		if (src.getCanonicalFile().equals(dest.getCanonicalFile())) {
			return;
		}
		if (src.isDirectory()) {
			// copyDirectory merges into an existing target and keeps files already there.
			FileUtils.copyDirectory(src, dest);
		} else {
			FileUtils.copyFile(src, dest);
		}
	}

	@Override
	public boolean compareFile(String localFolder, String relativePath, String fileName) throws Exception {
		File stored = toFile(relativePath + "/" + fileName);
		// With a null localFolder both sides are one file, so contentEquals answers true even when
		// that file is missing.
		File local = localFolder == null ? stored : new File(localFolder, fileName);
		return FileUtils.contentEquals(stored, local);
	}

	@Override
	public boolean isSupportDirect(String userAgent) {
		return false;
	}

	@Override
	public String getUploadUrl(String userAgent) {
		return null;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	@Override
	public String getFileVal() {
		return null;
	}

	@Override
	public String getDownloadUrl(String filePath, String fileName) throws Exception {
		return null;
	}
}
