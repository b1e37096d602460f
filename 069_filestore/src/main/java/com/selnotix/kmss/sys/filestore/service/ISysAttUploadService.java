package com.selnotix.kmss.sys.filestore.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;

import java.io.InputStream;
import java.util.Date;

/**
 * Stores file content in the file store and keeps its sys_att_file record. Attachments refer to
 * the returned file id.
 */
public interface ISysAttUploadService extends IBaseService {

	/** Stores the content as a new file and returns its id. */
	public String addFile(InputStream in, String fileName) throws Exception;

	/**
	 * Stores the content and returns the file id. Unless isNew, a stored file with the same MD5
	 * and size is reused instead of a new copy.
	 */
	public String addFile(String fdMd5, long fdFileSize, InputStream in, boolean isNew, String fileName)
			throws Exception;

	/**
	 * As above; when in is null the content is read from the local file at filePath (e.g. the
	 * temporary file of an upload).
	 */
	public String addFile(String fdMd5, long fdFileSize, InputStream in, boolean isNew, String filePath,
			String fileName) throws Exception;

	public SysAttFile getFileById(String fileId) throws Exception;

	/** The plain content of the file, or null when the file or its content is missing. */
	public InputStream getFileData(String fileId) throws Exception;

	/** Absolute path of the stored file on this machine. */
	public String getAbsouluteFilePath(SysAttFile file) throws Exception;

	/**
	 * Absolute path of the stored file; with fetch, a file of a remote store is first copied to
	 * the local disk under the same path.
	 */
	public String getAbsouluteFilePath(SysAttFile file, boolean fetch) throws Exception;

	public String getAbsouluteFilePath(String fileId) throws Exception;

	/** Deletes the file record (not the stored content). */
	public void deleteRecord(String fileId) throws Exception;

	/** Time of the database server, the clock that upload tokens are checked against. */
	public Date getCurTimestamp() throws Exception;
}
