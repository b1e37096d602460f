package com.selnotix.kmss.sys.modeling.datainit.model;

/**
 * A record that an exported item depends on (an application or a model), named for the page. Two are equal when their fdId is.
 */
public class ModelingDependTargetBo {
	private String fdId;
	private String fdName;

	public ModelingDependTargetBo() {
	}

	public ModelingDependTargetBo(String fdId, String fdName) {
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
		if (obj instanceof ModelingDependTargetBo) {
			String other = ((ModelingDependTargetBo) obj).getFdId();
			return fdId == null ? other == null : fdId.equals(other);
		}
		return false;
	}
}
