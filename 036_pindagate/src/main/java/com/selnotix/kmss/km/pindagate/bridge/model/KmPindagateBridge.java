/*
 * Persistent link between one pindagate main document and up to two related module documents, each
 * given by a module name and a document id (the t side and the s side). The bridge service creates
 * these records and later queries them by the linked main document's id, to delete them or to find
 * which pindagates to stop.
 */
package com.selnotix.kmss.km.pindagate.bridge.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;

/**
 * 引用文档：KmPindagateMain
 * 
 * @see com.selnotix.kmss.km.pindagate.model.KmPindagateMain
 */
public class KmPindagateBridge extends BaseModel {

	/**
	 * 关联模块名（tmodel）
	 */
	private String fdTModelName;

	public String getFdTModelName() {
		return fdTModelName;
	}

	public void setFdTModelName(String fdTModelName) {
		this.fdTModelName = fdTModelName;
	}

	/**
	 * 关联模块（tmodel）的文档id
	 */
	private String fdTModelId;

	public String getFdTModelId() {
		return fdTModelId;
	}

	public void setFdTModelId(String fdTModelId) {
		this.fdTModelId = fdTModelId;
	}

	/**
	 * 关联模块名（smodel）
	 */
	private String fdSModelName;

	public String getFdSModelName() {
		return fdSModelName;
	}

	public void setFdSModelName(String fdSModelName) {
		this.fdSModelName = fdSModelName;
	}

	/**
	 * 关联模块（smodel）的文档id
	 */
	private String fdSModelId;

	public String getFdSModelId() {
		return fdSModelId;
	}

	public void setFdSModelId(String fdSModelId) {
		this.fdSModelId = fdSModelId;
	}

	/**
	 * kmPindagateMain
	 */
	private KmPindagateMain fdPindageteMain;

	/**
	 * The property name is spelled fdPindageteMain; the bridge service's HQL uses the path
	 * fdPindageteMain.fdId, so renaming it means changing those queries too.
	 */
	public KmPindagateMain getFdPindageteMain() {
		return fdPindageteMain;
	}

	public void setFdPindageteMain(KmPindagateMain fdPindageteMain) {
		this.fdPindageteMain = fdPindageteMain;
	}

	/**
	 * Returns null, so no form class is declared for this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
