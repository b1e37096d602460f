/*
 * Groups the design elements of one application into those to save and those to delete; both lists
 * start empty, so callers can add to them at once.
 */
package com.selnotix.kmss.common.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The design elements of one application to save and to delete in the cloud discovery service.
 */
public class DesignElementGroup {

	private String fdAppName;

	private List<DesignElementDetail> saveList = new ArrayList<DesignElementDetail>();

	private List<DesignElementDetail> deleteList = new ArrayList<DesignElementDetail>();

	public String getFdAppName() {
		return fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	public List<DesignElementDetail> getSaveList() {
		return saveList;
	}

	/**
	 * The given list is kept as it is, so a null passed here leaves the field null, unlike the
	 * default.
	 */
	public void setSaveList(List<DesignElementDetail> saveList) {
		this.saveList = saveList;
	}

	public List<DesignElementDetail> getDeleteList() {
		return deleteList;
	}

	public void setDeleteList(List<DesignElementDetail> deleteList) {
		this.deleteList = deleteList;
	}
}
