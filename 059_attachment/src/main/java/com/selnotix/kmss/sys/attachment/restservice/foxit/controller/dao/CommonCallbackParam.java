package com.selnotix.kmss.sys.attachment.restservice.foxit.controller.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the Foxit converter's callback: a result code (0 for success) and the converted files.
 */
public class CommonCallbackParam {

	private Integer code;

	private String message;

	private List<FileInfoMinioBase> files = new ArrayList<FileInfoMinioBase>();

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<FileInfoMinioBase> getFiles() {
		return files;
	}

	public void setFiles(List<FileInfoMinioBase> files) {
		this.files = files;
	}
}
