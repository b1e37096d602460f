/*
 * Relation-source context that extends RelationParamsSourceContext with in-system source details:
 * the source model's ID and name, and the property names used for ID and subject. It also holds a
 * hasUrl flag. Only plain getters and setters are present, with Java defaults of null and false
 * until set.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsSourceContext;

public class RelationParamsInsystemSourceContext extends RelationParamsSourceContext {
	// 来源业务模型的ID
	private String fdSourceId;

	// 来源业务模型的名称
	private String fdSourceModelName;

	// 来源业务模型的属性名
	private String fdIdProperty;
	
	// 来源业务模型的标题属性名
	private String fdSubjectProperty;
	
	/**
	 * Defaults to false until setHasUrl is called.
	 */
	private boolean hasUrl;
	

	public String getFdSubjectProperty() {
		return fdSubjectProperty;
	}

	public void setFdSubjectProperty(String fdSubjectProperty) {
		this.fdSubjectProperty = fdSubjectProperty;
	}

	public String getFdSourceId() {
		return fdSourceId;
	}

	public void setFdSourceId(String fdSourceId) {
		this.fdSourceId = fdSourceId;
	}

	public String getFdSourceModelName() {
		return fdSourceModelName;
	}

	public void setFdSourceModelName(String fdSourceModelName) {
		this.fdSourceModelName = fdSourceModelName;
	}

	public String getFdIdProperty() {
		return fdIdProperty;
	}

	public void setFdIdProperty(String fdIdProperty) {
		this.fdIdProperty = fdIdProperty;
	}

	public boolean isHasUrl() {
		return hasUrl;
	}

	public void setHasUrl(boolean hasUrl) {
		this.hasUrl = hasUrl;
	}

	
}
