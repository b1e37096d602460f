package com.selnotix.kmss.sys.archives.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.ArrayList;
import java.util.List;

/**
 * SysArchivesParamModel
 */
public class SysArchivesParamModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String auto;

	private List<Map<String,String>> extendUrlList = new ArrayList<Map<String,String>>();

	private String fileName;

	private String url;

	public String getAuto() {
		return auto;
	}

	public void setAuto(String auto) {
		this.auto = auto;
	}

	public List<Map<String,String>> getExtendUrlList() {
		return extendUrlList;
	}

	public void setExtendUrlList(List<Map<String,String>> extendUrlList) {
		this.extendUrlList = extendUrlList;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
