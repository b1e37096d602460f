package com.selnotix.kmss.sys.filestore.location.interfaces;

/**
 * Lets a browser send files to, and fetch them from, a store directly instead of through the
 * application server. A store that cannot do so answers false to isSupportDirect and gives no
 * urls.
 */
public interface ISysFileLocationDirectService {

	public boolean isSupportDirect(String userAgent);

	/** Url the browser uploads to, or null without direct upload. */
	public String getUploadUrl(String userAgent);

	/** Http method of the direct upload, or null without direct upload. */
	public String getMethodName();

	/** Name of the form field that carries the file in a direct upload. */
	public String getFileVal();

	/** Url that serves the stored file under the given name, or null without direct download. */
	public String getDownloadUrl(String filePath, String fileName) throws Exception;
}
