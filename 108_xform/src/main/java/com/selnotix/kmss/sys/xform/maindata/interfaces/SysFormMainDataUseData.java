/*
 * Holds a business document's id, its model name with any '$' suffix cut off, a relate-way string,
 * and the set of main-data records the document uses. The model name is trimmed both at
 * construction and on every later set.
 */
package com.selnotix.kmss.sys.xform.maindata.interfaces;

import java.util.Set;

/**
 * 表单主数据使用的业务数据
 */
public class SysFormMainDataUseData {

	private String docId;

	private String docModelName;

	private String relateWay;
	
	private Set<SysFormMainDataUseModel> mainDataModelSet;

	public SysFormMainDataUseData(String docId, String docModelName) {
		this.docId = docId;
		// A null model name throws NullPointerException here, because parseModelName calls indexOf
		// on it. The same happens in setDocModelName.
		this.docModelName = parseModelName(docModelName);
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocModelName() {
		return docModelName;
	}

	public void setDocModelName(String docModelName) {
		this.docModelName = parseModelName(docModelName);
	}

	public String getRelateWay() {
		return relateWay;
	}

	public void setRelateWay(String relateWay) {
		this.relateWay = relateWay;
	}

	public Set<SysFormMainDataUseModel> getMainDataModelSet() {
		return mainDataModelSet;
	}

	public void setMainDataModelSet(Set<SysFormMainDataUseModel> mainDataModelSet) {
		this.mainDataModelSet = mainDataModelSet;
	}

	/**
	 * 从全名称中解析出标准modelName
	 */
	private String parseModelName(String modelName) {
		// Cuts at the first '$', so "a.b.Doc$1" becomes "a.b.Doc". A name with no '$' is returned
		// unchanged, and a name that starts with '$' becomes "".
		int dollarIndex = modelName.indexOf('$');
		if (dollarIndex > -1) {
			modelName = modelName.substring(0, dollarIndex);
		}

		return modelName;
	}
}
