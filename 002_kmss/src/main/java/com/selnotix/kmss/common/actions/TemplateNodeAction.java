package com.selnotix.kmss.common.actions;

/**
 * The action of records listed under their template.
 */
public abstract class TemplateNodeAction extends TreeNodeAction {

	@Override
	protected String getParentProperty() {
		return "fdTemplate";
	}
}
