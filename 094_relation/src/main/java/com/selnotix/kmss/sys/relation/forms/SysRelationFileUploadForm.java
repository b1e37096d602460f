/*
 * Four plain properties with unchecked getters and setters. Nothing is defaulted, so any field
 * that was never set, the file included, reads back as null.
 */
package com.selnotix.kmss.sys.relation.forms;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.upload.FormFile;

/**
 * 关联图片上传表单：所属文档（模型名、ID、关键字）与上传的文件。
 */
public class SysRelationFileUploadForm extends ActionForm {

	/**
	 * Together with fdModelName, this names the document the uploaded file is attached to.
	 */
	private String fdModelId;

	private String fdModelName;

	private String fdKey;

	/**
	 * 上传的文件
	 */
	private FormFile file;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}
}
