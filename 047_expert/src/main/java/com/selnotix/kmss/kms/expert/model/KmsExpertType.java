/*
 * Models a node of the expert category tree on top of the simple-category model with authorisation
 * template. It adds a property template, exposed through the ISysPropertyTemplate accessors, and a
 * list of child types. getFormClass returns null, so no form class is named for this model.
 */
package com.selnotix.kmss.kms.expert.model;

import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

import java.util.List;

/**
 * 专家类别
 */
@SuppressWarnings("serial")
public class KmsExpertType extends SysSimpleCategoryAuthTmpModel
		implements ISysPropertyTemplate {

	/**
	 * 属性模板
	 */
	protected SysPropertyTemplate sysPropertyTemplate;

	@Override
	public SysPropertyTemplate getSysPropertyTemplate() {
		return sysPropertyTemplate;
	}

	@Override
	public void setSysPropertyTemplate(SysPropertyTemplate sysPropertyTemplate) {
		this.sysPropertyTemplate = sysPropertyTemplate;
	}

	/**
	 * 下级类别
	 */
	protected List<KmsExpertType> kmsExpertTypechildren;

	/**
	 * Accessor names keep the lowercase k of the field, as in getkmsExpertTypechildren.
	 */
	public List<KmsExpertType> getkmsExpertTypechildren() {
		return kmsExpertTypechildren;
	}

	public void setkmsExpertTypechildren(List<KmsExpertType> kmsExpertTypechildren) {
		this.kmsExpertTypechildren = kmsExpertTypechildren;
	}

	@Override
	public Class getFormClass() {
		// Null means callers that ask for a form class for this model get none.
		return null;
	}
}
