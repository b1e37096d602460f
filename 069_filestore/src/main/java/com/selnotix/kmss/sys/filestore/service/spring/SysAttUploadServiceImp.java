/*
 * Writes incoming content into the file store while measuring its MD5 and size on the fly, then
 * records one sys_att_file row pointing at the stored relative path. When the caller gives an MD5
 * and size and does not insist on a new copy, an existing stored copy that is really present is
 * reused instead. Reads take the same split: a file with a catalog is read from the catalog
 * folder, and one without is read through the proxy of its fdAttLocation. getRoot builds local
 * absolute paths for both cases, and getAbsouluteFilePath(String) first pulls a remote file to
 * local disk.
 */
package com.selnotix.kmss.sys.filestore.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.attachment.io.EncryptionInputStream;
import com.selnotix.kmss.sys.filestore.api.io.AbstractInputStream;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttCatalog;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;

/**
 * Stores each file as /sys/attachment/yyyy/MM/dd/&lt;file id&gt; in the current catalog (the
 * SysAttCatalog marked fdIsCurrent, a folder on the local disk) when there is one, else in the
 * store of the attachment location key (for "server" relative to kmss.resource.path), and
 * keeps one sys_att_file row per stored file.
 */
public class SysAttUploadServiceImp extends BaseServiceImp implements ISysAttUploadService {

	@Override
	public String addFile(InputStream in, String fileName) throws Exception {
		return addFile(null, 0L, in, true, fileName);
	}

	@Override
	public String addFile(String fdMd5, long fdFileSize, InputStream in, boolean isNew, String fileName)
			throws Exception {
		return addFile(fdMd5, fdFileSize, in, isNew, null, fileName);
	}

	@Override
	public String addFile(String fdMd5, long fdFileSize, InputStream in, boolean isNew, String filePath,
			String fileName) throws Exception {
		// Deduplication runs only when an MD5 is passed and a new copy is not required. The
		// caller's stream is closed here because it will never be read.
		if (!isNew && StringUtil.isNotNull(fdMd5)) {
			SysAttFile same = findByMd5(fdMd5, fdFileSize);
			if (same != null) {
				if (in != null) {
					in.close();
				}
				return same.getFdId();
			}
		}
		// A null stream means the content comes from filePath; if filePath is null too, the
		// FileInputStream constructor throws.
		if (in == null) {
			in = new FileInputStream(filePath);
		}
		String fileId = IDGenerator.generateID();
		// The date part is the server's current day in the default time zone, e.g.
		// /sys/attachment/yyyy/MM/dd/<new id>.
		String relativePath = "/sys/attachment/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/"
				+ fileId;
		// The location key is taken even when a catalog is used, so the row records it in both
		// cases.
		String location = SysFileLocationUtil.getKey(null);
		SysAttCatalog catalog = findCurrentCatalog();
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The digest and counter sit between the source and the encryption stream, so the stored
		// MD5 and size describe the plain content, not the encrypted bytes written.
		CountingInputStream counter = new CountingInputStream(new DigestInputStream(in, md));
		try {
			if (catalog != null) {
				FileUtils.copyInputStreamToFile(new EncryptionInputStream(counter),
						new File(catalog.getFdPath(), relativePath));
			} else {
				SysFileLocationUtil.getProxyService(location).writeFile(new EncryptionInputStream(counter),
						relativePath);
			}
		} finally {
			// The source is closed whether or not the write succeeds; the row below is added only
			// after a write that did not throw.
			IOUtils.closeQuietly(in);
		}
		SysAttFile file = new SysAttFile();
		file.setFdCata(catalog);
		file.setFdId(fileId);
		file.setFdFilePath(relativePath);
		file.setFdAttLocation(location);
		// Size and MD5 are measured here rather than taken from the caller's fdMd5 and fdFileSize,
		// which serve only the deduplication lookup.
		file.setFdFileSize(counter.getByteCount());
		file.setFdMd5(Hex.encodeHexString(md.digest()));
		file.setDocCreateTime(new Date());
		getBaseDao().add(file);
		return fileId;
	}

	private SysAttCatalog findCurrentCatalog() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysAttCatalog.class.getName());
		hqlInfo.setWhereBlock("sysAttCatalog.fdIsCurrent = :current");
		hqlInfo.setParameter("current", Boolean.TRUE);
		List<?> catalogs = findList(hqlInfo);
		// If several catalogs are marked current, the first row the query returns is used.
		return catalogs.isEmpty() ? null : (SysAttCatalog) catalogs.get(0);
	}

	private SysAttFile findByMd5(String fdMd5, long fdFileSize) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysAttFile.fdMd5 = :fdMd5 and sysAttFile.fdFileSize = :fdFileSize");
		hqlInfo.setParameter("fdMd5", fdMd5);
		hqlInfo.setParameter("fdFileSize", Long.valueOf(fdFileSize));
		List<?> files = findList(hqlInfo);
		for (Object o : files) {
			SysAttFile f = (SysAttFile) o;
			// A candidate counts only if its content is present: first as a local file under its
			// root, else, for a file without a catalog, through its location proxy. getRoot throws
			// when there is neither a catalog nor kmss.resource.path.
			if (new File(getRoot(f) + f.getFdFilePath()).isFile()
					|| (f.getFdCata() == null && getProxy(f).doesFileExist(f.getFdFilePath()))) {
				return f;
			}
		}
		return null;
	}

	@Override
	public SysAttFile getFileById(String fileId) throws Exception {
		if (StringUtil.isNull(fileId)) {
			return null;
		}
		return (SysAttFile) findByPrimaryKey(fileId, null, true);
	}

	@Override
	public InputStream getFileData(String fileId) throws Exception {
		SysAttFile file = getFileById(fileId);
		if (file == null) {
			return null;
		}
		InputStream in;
		if (file.getFdCata() != null) {
			File f = new File(file.getFdCata().getFdPath(), file.getFdFilePath());
			in = f.isFile() ? new FileInputStream(f) : null;
		} else {
			in = getProxy(file).readFile(file.getFdFilePath());
		}
		// The raw stream is passed to AbstractInputStream.open, and the first element of its
		// result is what the caller gets.
		return in == null ? null : (InputStream) AbstractInputStream.open(in)[0];
	}

	@Override
	public String getAbsouluteFilePath(SysAttFile file) throws Exception {
		return getAbsouluteFilePath(file, false);
	}

	@Override
	public String getAbsouluteFilePath(SysAttFile file, boolean fetch) throws Exception {
		String path = getRoot(file) + file.getFdFilePath();
		File local = new File(path);
		// Only files without a catalog are fetched, and only when missing locally. The path is
		// returned even if the proxy had no content.
		if (fetch && file.getFdCata() == null && !local.isFile()) {
			InputStream in = getProxy(file).readFile(file.getFdFilePath());
			if (in != null) {
				try {
					FileUtils.copyInputStreamToFile(in, local);
				} finally {
					IOUtils.closeQuietly(in);
				}
			}
		}
		return path;
	}

	@Override
	public String getAbsouluteFilePath(String fileId) throws Exception {
		SysAttFile file = getFileById(fileId);
		return file == null ? null : getAbsouluteFilePath(file, true);
	}

	@Override
	public void deleteRecord(String fileId) throws Exception {
		SysAttFile file = getFileById(fileId);
		if (file != null) {
			getBaseDao().delete(file);
		}
	}

	@Override
	public Date getCurTimestamp() throws Exception {
		// Asks the database for its clock. The value is copied into a plain Date, and if the
		// driver gives back something other than a Date, the local clock is used.
		Object now = getBaseDao().getHibernateSession().createNativeQuery("select current_timestamp").uniqueResult();
		return now instanceof Date ? new Date(((Date) now).getTime()) : new Date();
	}

	private ISysFileLocationProxyService getProxy(SysAttFile file) {
		return SysFileLocationUtil.getProxyService(file.getFdAttLocation());
	}

	/** Root of the file's path: its catalog's folder, else kmss.resource.path; no trailing slash. */
	private String getRoot(SysAttFile file) {
		String root = file.getFdCata() != null ? file.getFdCata().getFdPath()
				: ResourceUtil.getKmssConfigString("kmss.resource.path");
		if (root == null || root.trim().isEmpty()) {
			throw new IllegalStateException("kmss.resource.path is not set");
		}
		// Example: "D:\data\" becomes "D:/data", so appending "/sys/attachment/..." yields exactly
		// one slash.
		root = root.replace('\\', '/');
		return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
	}
}
