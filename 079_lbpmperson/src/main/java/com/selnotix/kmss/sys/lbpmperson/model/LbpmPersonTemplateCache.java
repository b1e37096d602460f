/*
 * Holds a cached template entry on top of BaseCoreInnerModel: its name, main model name and
 * category name, all as plain strings. It implements cglib's InterceptFieldEnabled, and
 * getFormClass returns null, so no form class is paired with it.
 */
package com.selnotix.kmss.sys.lbpmperson.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class LbpmPersonTemplateCache extends BaseCoreInnerModel implements InterceptFieldEnabled {
	private static final long serialVersionUID = 1L;
	private String fdName;
	private String fdMainModelName;
	private String fdCateName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	public String getFdCateName() {
		return fdCateName;
	}

	public void setFdCateName(String fdCateName) {
		this.fdCateName = fdCateName;
	}

}
