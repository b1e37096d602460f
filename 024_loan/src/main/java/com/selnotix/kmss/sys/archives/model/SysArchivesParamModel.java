/*
 * Parameters for one archiving call: the print page url, the archive file name, an auto flag kept
 * as a string, extra pages as a list of string maps, and extra attachments as an untyped list.
 * Both lists start empty, so callers can append to them at once. getFormClass returns null.
 */
package com.selnotix.kmss.sys.archives.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 归档参数：打印页地址、文件名、是否自动归档及附加页面
 */
public class SysArchivesParamModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String auto;

	private String fileName;

	private String url;

	/**
	 * Each map describes one extra page. Its keys are whatever the code that fills the list puts
	 * in.
	 */
	private List<Map<String,String>> extendUrlList = new ArrayList<Map<String,String>>();

	public String getAuto() {
		return auto;
	}

	public void setAuto(String auto) {
		this.auto = auto;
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

	// attachments (SysAttMain) archived with the document beside its own
	private List extendAttList = new ArrayList();

	public List getExtendAttList() {
		return extendAttList;
	}

	public void setExtendAttList(List extendAttList) {
		this.extendAttList = extendAttList;
	}

	public List<Map<String,String>> getExtendUrlList() {
		return extendUrlList;
	}

	public void setExtendUrlList(List<Map<String,String>> extendUrlList) {
		this.extendUrlList = extendUrlList;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
