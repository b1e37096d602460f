package com.selnotix.kmss.common.forms;

import com.selnotix.kmss.web.upload.FormFile;

import java.io.IOException;

import org.apache.commons.fileupload.FileItem;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * An uploaded file of a multipart request (see KmssMultipartResolver), usable both as Spring
 * MultipartFile and as form FormFile.
 */
public class KmssFormFile extends CommonsMultipartFile implements FormFile {

	private static final long serialVersionUID = 3260951824576L;

	public KmssFormFile(FileItem fileItem) {
		super(fileItem);
	}

	@Override
	public String getFileName() {
		return getOriginalFilename();
	}

	@Override
	public int getFileSize() {
		return (int) getSize();
	}

	@Override
	public byte[] getFileData() throws IOException {
		return getBytes();
	}
}
