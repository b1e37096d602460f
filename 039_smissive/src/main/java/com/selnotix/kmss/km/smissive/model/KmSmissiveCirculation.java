/*
 * Stores one circulation of a KmSmissiveMain, linked back through fdSmissiveMain, with creation
 * data inherited from BaseCreateInfoModel. Its readers are kept as two parallel strings, one of
 * ids and one of names, rather than as a list of organisation objects.
 */
package com.selnotix.kmss.km.smissive.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * One circulation of a document: its reason (docSubject) and the readers it was sent to.
 */
public class KmSmissiveCirculation extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	/**
	 * Ids of the readers, kept in step with fdCirculationNames.
	 */
	protected String fdCirculationIds;

	protected String fdCirculationNames;

	protected KmSmissiveMain fdSmissiveMain;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdCirculationIds() {
		return fdCirculationIds;
	}

	public void setFdCirculationIds(String fdCirculationIds) {
		this.fdCirculationIds = fdCirculationIds;
	}

	public String getFdCirculationNames() {
		return fdCirculationNames;
	}

	public void setFdCirculationNames(String fdCirculationNames) {
		this.fdCirculationNames = fdCirculationNames;
	}

	public KmSmissiveMain getFdSmissiveMain() {
		return fdSmissiveMain;
	}

	public void setFdSmissiveMain(KmSmissiveMain fdSmissiveMain) {
		this.fdSmissiveMain = fdSmissiveMain;
	}

	/** No form edits a circulation record. */
	@Override
	public Class getFormClass() {
		return null;
	}
}
