/*
 * Decides, for each category, whether the current user may edit it by testing access to the edit
 * URL for that id; when no filter URL is set, every id passes.
 */
package com.selnotix.kmss.sys.anonym.service.spring;

import com.selnotix.kmss.util.UserUtil;

/**
 * 分类节点的编辑权限判断
 */
public class SysAnonymCateTreeAuthCheck {

	private boolean isCheckEditor = false;

	private String filterUrl = null;
	
	private String checkType = "";
	
	private String baseUrl = "/sys/anonym/";
	
	public boolean checkAuth(String fdId) {
		boolean rtnVal = false;
		if (getFilterUrl() == null) {
			rtnVal = true;
		} else {
			// With filterUrl "sys_anonym_cate/sysAnonymCate.do" and id "abc", the checked URL is
			// "/sys/anonym/sys_anonym_cate/sysAnonymCate.do?method=edit&fdId=abc", tested for
			// POST.
			rtnVal = UserUtil.checkAuthentication(getBaseUrl() + getFilterUrl() + "?method=edit" + "&fdId=" + fdId,"post");
		}
		return rtnVal;
	}

	public boolean isCheckEditor() {
		return isCheckEditor;
	}

	public void setCheckEditor(boolean isCheckEditor) {
		this.isCheckEditor = isCheckEditor;
	}

	public String getFilterUrl() {
		return filterUrl;
	}

	public void setFilterUrl(String filterUrl) {
		this.filterUrl = filterUrl;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

}
