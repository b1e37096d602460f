/*
 * Persistent record of a login page template, converted to SysLoginTemplateForm.
 * SysLoginTemplateMessageReceiver looks a template up by its key. The source value then decides
 * how that receiver refreshes the template's files on each node.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.profile.forms.SysLoginTemplateForm;

/**
 * 自主登陆模板
 */
public class SysLoginTemplate extends BaseModel {

    /**
     * 模板key
     */
    private String fdKey;

    /**
     * 模板名称
     */
    private String fdName;

    /**
     * 引用jsp地址
     */
    private String fdJspUrl;

    /**
     * 即作即改
     */
    private Boolean fdCustomed;

	private String fdCuxJsp;

    private String fdDesignJsp;


    /**
     * 是否默认
     */
	private Boolean fdDefault = Boolean.FALSE;


	/**
	 * 模板来源
	 */
	private Integer fdSource;

	/**
	 * 模板顺序
	 */
	private Integer fdOrder;

	private String fdThumbnail;
	

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdThumbnail() {
		return fdThumbnail;
	}

	public void setFdThumbnail(String fdThumbnail) {
		this.fdThumbnail = fdThumbnail;
	}

	/**
	 * The receiver compares this with 1 (rebuild through DesignLoginTemplate) and 2 (refresh from
	 * the uploaded package). Any other value on a found template makes it do nothing. It calls
	 * equals on the value, so the value must be non-null there.
	 */
	public Integer getFdSource() {
		return fdSource;
	}

	public void setFdSource(Integer fdSource) {
		this.fdSource = fdSource;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdJspUrl() {
		return fdJspUrl;
	}

	public void setFdJspUrl(String fdJspUrl) {
		this.fdJspUrl = fdJspUrl;
	}

	public Boolean getFdCustomed() {
		return fdCustomed;
	}

	public void setFdCustomed(Boolean fdCustomed) {
		this.fdCustomed = fdCustomed;
	}

	public String getFdCuxJsp() {
		return fdCuxJsp;
	}

	public void setFdCuxJsp(String fdCuxJsp) {
		this.fdCuxJsp = fdCuxJsp;
	}

	public String getFdDesignJsp() {
		return fdDesignJsp;
	}

	public void setFdDesignJsp(String fdDesignJsp) {
		this.fdDesignJsp = fdDesignJsp;
	}

	/**
	 * The field starts as Boolean.FALSE, so a new template reads as not default until it is set.
	 */
	public Boolean getFdDefault() {
		return fdDefault;
	}

	public void setFdDefault(Boolean fdDefault) {
		this.fdDefault = fdDefault;
	}

	@Override
	public Class getFormClass() {
		return SysLoginTemplateForm.class;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
}
