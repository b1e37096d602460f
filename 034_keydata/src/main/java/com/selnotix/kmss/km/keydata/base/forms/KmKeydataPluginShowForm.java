/*
 * Web form for a plugin display record that holds the message key, name, type, action URL and show
 * flag as strings so the framework can bind request parameters. It names the model class it
 * converts to and reuses the parent's form-to-model property map without adding entries.
 */
package com.selnotix.kmss.km.keydata.base.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataPluginShow;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 关键数据插件显示配置 Form
 */
public class KmKeydataPluginShowForm extends ExtendAuthForm {
	/**
	 * 标题
	 */
	protected String fdMessageKey = null;

	public String getFdMessageKey() {
		return fdMessageKey;
	}

	public void setFdMessageKey(String fdMessageKey) {
		this.fdMessageKey = fdMessageKey;
	}

	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/** 是否显示 **/
	private String fdIsShow = "false";
	/**
	 * 类型
	 */
	private String fdType;
	/**
	 * 操作的地址
	 */
	private String  fdActionUrl;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Restores every field before a new request is bound, and sets the show flag back to the
		// string "false" rather than null, so an absent parameter leaves it false.
		fdMessageKey = null;
		fdName = null;
		fdType = null;
		fdActionUrl = null;
		setFdIsShow("false");
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmKeydataPluginShow.class;
	}

	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {

		// The map is built lazily and cached in a static field that every form instance shares;
		// threads that race here each build a map with the same parent entries, and one of them is
		// kept.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Only the parent's entries are copied, so no field declared in this form gets a
			// mapping of its own here.
			map.putAll(super.getToModelPropertyMap());
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * 设置类型
	 */
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdType() {
		return fdType;
	}

	/**
	 * 设置操作的地址
	 */
	public void setFdActionUrl(String fdActionUrl) {
		this.fdActionUrl = fdActionUrl;
	}

	public String getFdActionUrl() {
		return fdActionUrl;
	}

	public void setFdIsShow(String fdIsShow) {
		this.fdIsShow = fdIsShow;
	}

	public String getFdIsShow() {
		return fdIsShow;
	}
}
