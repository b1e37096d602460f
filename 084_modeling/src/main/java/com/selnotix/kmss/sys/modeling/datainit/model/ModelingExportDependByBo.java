package com.selnotix.kmss.sys.modeling.datainit.model;

/**
 * An item that depends on an exported record, named for the page. Two are equal when their fdId is.
 */
public class ModelingExportDependByBo {
	private String fdId;
	private String fdName;

	public ModelingExportDependByBo() {
	}

	public ModelingExportDependByBo(String fdId, String fdName) {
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

	@Override
	public int hashCode() {
		return fdId == null ? 0 : fdId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ModelingExportDependByBo) {
			String other = ((ModelingExportDependByBo) obj).getFdId();
			return fdId == null ? other == null : fdId.equals(other);
		}
		return false;
	}
}
