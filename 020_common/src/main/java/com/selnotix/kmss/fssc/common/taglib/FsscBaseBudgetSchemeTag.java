/*
 * Shows a JSP tag body only when the budget scheme named by fdSchemeId includes the given
 * dimension value. doStartTag loads the scheme through a Spring service fetched on first use. It
 * then asks FsscCommonUtil.isContain whether the scheme's dimension string holds the value.
 */
package com.selnotix.kmss.fssc.common.taglib;

import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.service.IFsscBaseBudgetSchemeService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FsscBaseBudgetSchemeTag extends TagSupport {
	protected IFsscBaseBudgetSchemeService fsscBaseBudgetSchemeService;

	/**
	 * Looks the service bean up by name the first time the field is null, then keeps it on this
	 * tag instance.
	 */
	public IFsscBaseBudgetSchemeService getFsscBaseBudgetSchemeService() {
		if (fsscBaseBudgetSchemeService == null) {
			fsscBaseBudgetSchemeService = (IFsscBaseBudgetSchemeService) SpringBeanUtil
					.getBean("fsscBaseBudgetSchemeService");
		}
		return fsscBaseBudgetSchemeService;
	}

	private static final long serialVersionUID = -97206922070209413L;

	/**
	 * 预算方案id
	 */
	private String fdSchemeId;

	/**
	 * 预算方案id
	 */
	public String getFdSchemeId() {
		return fdSchemeId;
	}

	/**
	 * 预算方案id
	 */
	public void setFdSchemeId(String fdSchemeId) {
		this.fdSchemeId = fdSchemeId;
	}

	/**
	 * 维度值
	 */
	private Object value;

	/**
	 * 维度值
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 维度值
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public int doStartTag() throws JspException {
		try {
			FsscBaseBudgetScheme budgetScheme = (FsscBaseBudgetScheme) getFsscBaseBudgetSchemeService()
					.findByPrimaryKey(fdSchemeId);
			/* 判断预算方案的维度是否包含该值 */
			if (!FsscCommonUtil.isContain(budgetScheme.getFdDimension(),
					value + ";", ";")) {
				return 0;
			} else {
				return 1;
			}

		} catch (Exception e) {
			return 0;
		}
	}
}
