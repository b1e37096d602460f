/*
 * Pairs an exported item's ID and name with the set of items that depend on it. addDependBy
 * creates that set on first use and returns false for an entry the set already holds. As with
 * ModelingDependBo, equality compares only fdId and the hash is a constant.
 */
package com.selnotix.kmss.sys.modeling.datainit.model;

import java.util.HashSet;
import java.util.Set;

public class ModelingExportDependBo {

	private String fdId;
	private String fdName;
	/**
	 * Stays null until the first addDependBy or setDependBy call.
	 */
	private Set<ModelingExportDependByBo> dependBy;

	public ModelingExportDependBo() {
	}

	public ModelingExportDependBo(String fdId, String fdName) {
		this.fdId = fdId;
		this.fdName = fdName;
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * @return the dependBy
	 */
	public Set<ModelingExportDependByBo> getDependBy() {
		return dependBy;
	}

	/**
	 * @param dependBy the dependBy to set
	 */
	public void setDependBy(Set<ModelingExportDependByBo> dependBy) {
		this.dependBy = dependBy;
	}

	public boolean addDependBy(String fdId, String fdName) {
		if (dependBy == null) {
			dependBy = new HashSet<>();
		}
		return this.dependBy.add(new ModelingExportDependByBo(fdId, fdName));
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ModelingExportDependBo) {
			return this.fdId.equals(((ModelingExportDependBo) obj).getFdId());
		}
		return false;
	}
}
