/*
 * A plain record holding one parameter string for viewing a converted file, identified by file,
 * converter key and viewer key; it sets no defaults and checks nothing.
 */
package com.selnotix.kmss.sys.filestore.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * Viewer parameters that a converter left for one converted file (sys_file_viewer_param).
 */
public class SysFileViewerParam extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdFileId;

	private String fdConverterKey;

	private String fdViewerKey;

	/**
	 * One opaque string; its format is up to the converter that writes it and the viewer that
	 * reads it.
	 */
	private String fdParameter;

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdFileId() {
		return fdFileId;
	}

	public void setFdFileId(String fdFileId) {
		this.fdFileId = fdFileId;
	}

	public String getFdConverterKey() {
		return fdConverterKey;
	}

	public void setFdConverterKey(String fdConverterKey) {
		this.fdConverterKey = fdConverterKey;
	}

	public String getFdViewerKey() {
		return fdViewerKey;
	}

	public void setFdViewerKey(String fdViewerKey) {
		this.fdViewerKey = fdViewerKey;
	}

	public String getFdParameter() {
		return fdParameter;
	}

	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}
}
