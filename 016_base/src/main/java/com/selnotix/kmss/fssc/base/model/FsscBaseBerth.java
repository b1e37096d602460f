/*
 * Persistent bean tied to one vehicle and one company, with no form class bound.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 交通工具席别
 */
public class FsscBaseBerth extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/**
	 * Imported vehicle text is looked up by fdCode, or by fdName when the vehicle model has no
	 * fdCode in the dictionary.
	 */
	private FsscBaseVehicle fdVehicle;

	/**
	 * A company column adds fdCompany to the import key.
	 */
	private FsscBaseCompany fdCompany;

	private Boolean fdIsAvailable;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public FsscBaseVehicle getFdVehicle() {
		return fdVehicle;
	}

	public void setFdVehicle(FsscBaseVehicle fdVehicle) {
		this.fdVehicle = fdVehicle;
	}

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
