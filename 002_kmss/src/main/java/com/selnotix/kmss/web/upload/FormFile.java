package com.selnotix.kmss.web.upload;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file uploaded with a form; form properties of this type are filled from the multipart
 * request.
 */
public interface FormFile {

	public String getContentType();

	/**
	 * @return the file name given by the client
	 */
	public String getFileName();

	/**
	 * @return the size in bytes
	 */
	public int getFileSize();

	public byte[] getFileData() throws FileNotFoundException, IOException;

	public InputStream getInputStream() throws FileNotFoundException,
			IOException;
}
