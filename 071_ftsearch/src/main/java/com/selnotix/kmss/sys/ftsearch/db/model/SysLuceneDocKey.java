/*
 * Persistent entity pairing a node name with a document key; the DAO lists and deletes these rows
 * by fdNodeName, and getFormClass returns this class itself.
 */
package com.selnotix.kmss.sys.ftsearch.db.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysLuceneDocKey extends BaseModel {
	protected String fdNodeName;
	protected String fdDocKey;
	public String getFdNodeName() {
		return fdNodeName;
	}
	public void setFdNodeName(String fdNodeName) {
		this.fdNodeName = fdNodeName;
	}
	public String getFdDocKey() {
		return fdDocKey;
	}
	public void setFdDocKey(String fdDocKey) {
		this.fdDocKey = fdDocKey;
	}
	public Class getFormClass() {
		return SysLuceneDocKey.class;
	}
}
