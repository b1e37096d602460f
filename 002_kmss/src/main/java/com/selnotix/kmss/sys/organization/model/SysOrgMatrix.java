package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * An org matrix: a table whose columns are the relations (condition and result columns) and whose
 * rows, kept as a JSON array in fdData, map relation ids to cell values. A cell of an element
 * column holds element ids separated by ";".
 */
public class SysOrgMatrix extends BaseModel {

	private String fdName;

	private String fdData;

	private List<SysOrgMatrixRelation> fdRelations = new ArrayList<SysOrgMatrixRelation>();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdData() {
		return fdData;
	}

	public void setFdData(String fdData) {
		this.fdData = fdData;
	}

	public List<SysOrgMatrixRelation> getFdRelations() {
		return fdRelations;
	}

	public void setFdRelations(List<SysOrgMatrixRelation> fdRelations) {
		this.fdRelations = fdRelations;
	}

	/**
	 * The result columns, in fdOrder.
	 */
	public List<SysOrgMatrixRelation> getFdRelationResults() {
		List<SysOrgMatrixRelation> results = new ArrayList<SysOrgMatrixRelation>();
		for (SysOrgMatrixRelation relation : fdRelations) {
			if (Boolean.TRUE.equals(relation.getFdIsResult())) {
				results.add(relation);
			}
		}
		return results;
	}

	/**
	 * No form class: the org models are not edited through the common form convertors here.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
