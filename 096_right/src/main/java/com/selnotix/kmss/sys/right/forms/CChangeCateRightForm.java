/*
 * Adds category-level options to the template permission change form. Four scope flags choose
 * whether the change covers the category itself, its child categories and templates, its
 * documents, and the documents of it and its children. Reader and editor ids, names and change
 * flags for the category come with them. reset sets every flag to "false" and the ids and names to
 * null before the parent reset runs. getFieldMessageKeyMap adds message keys for these ten
 * properties to the map built by the parent chain, which RightOperationLogUtil hands to the
 * operation log as the parameter whitelist.
 */
package com.selnotix.kmss.sys.right.forms;

import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("serial")
public class CChangeCateRightForm extends CChangeTmpRightForm {

	/**
	 * 分类模型名称
	 */
	public static final String CATEMODELNAME = "com.selnotix.kmss.sys.category.model.SysCategoryMain";
	
	// 本目录节点
	protected String thisCateCheck = null;

	/**
	 * Flags are held as strings, and reset sets them to the text "false" rather than to null.
	 */
	@SuppressWarnings("unused") //用于表单自动填充
    public String getThisCateCheck() {
		return thisCateCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setThisCateCheck(String thisCateCheck) {
		this.thisCateCheck = thisCateCheck;
	}

	// 本目录节点下属分类及模板
	protected String thisCateChildAndTmpCheck = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getThisCateChildAndTmpCheck() {
		return thisCateChildAndTmpCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setThisCateChildAndTmpCheck(String thisCateChildAndTmpCheck) {
		this.thisCateChildAndTmpCheck = thisCateChildAndTmpCheck;
	}

	// 本分类节点文档
	protected String thisCateDocCheck = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getThisCateDocCheck() {
		return thisCateDocCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setThisCateDocCheck(String thisCateDocCheck) {
		this.thisCateDocCheck = thisCateDocCheck;
	}

	// 本分类及下属分类文档
	protected String thisCateChildDocCheck = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getThisCateChildDocCheck() {
		return thisCateChildDocCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setThisCateChildDocCheck(String thisCateChildDocCheck) {
		this.thisCateChildDocCheck = thisCateChildDocCheck;
	}

	// 目录阅读者Id
	protected String authCateReaderIds = null;

	// 目录阅读者Name
	protected String authCateReaderNames = null;
	
	// 目录编辑者Id
	protected String authCateEditorIds = null;

	// 目录编辑者Name
	protected String authCateEditorNames = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthCateReaderIds() {
		return authCateReaderIds;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthCateReaderIds(String authCateReaderIds) {
		this.authCateReaderIds = authCateReaderIds;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthCateReaderNames() {
		return authCateReaderNames;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthCateReaderNames(String authCateReaderNames) {
		this.authCateReaderNames = authCateReaderNames;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthCateEditorIds() {
		return authCateEditorIds;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthCateEditorIds(String authCateEditorIds) {
		this.authCateEditorIds = authCateEditorIds;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthCateEditorNames() {
		return authCateEditorNames;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthCateEditorNames(String authCateEditorNames) {
		this.authCateEditorNames = authCateEditorNames;
	}

	// 目录阅读者刷新数据
	protected String authCateReaderCheck = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthCateReaderCheck() {
		return authCateReaderCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthCateReaderCheck(String authCateReaderCheck) {
		this.authCateReaderCheck = authCateReaderCheck;
	}

	// 目录编辑者刷新数据
	protected String authCateEditorCheck = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthCateEditorCheck() {
		return authCateEditorCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthCateEditorCheck(String authCateEditorCheck) {
		this.authCateEditorCheck = authCateEditorCheck;
	}

	/**
	 * The six flags are set to "false" and the four id and name fields to null first; fields of
	 * the parent forms are left to the super call at the end.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {

		// 是否对本分类节点刷新
		this.thisCateCheck = "false";

		// 是否对本分类节点文档刷新
		this.thisCateDocCheck = "false";

		// 是否对本分类下属分类及模板刷新
		this.thisCateChildAndTmpCheck = "false";

		// 是否对本分类及下属分类文档刷新
		this.thisCateChildDocCheck = "false";

		// 目录阅读者Ids
		this.authCateReaderIds = null;
		
		// 目录阅读者Names
		this.authCateReaderNames = null;
		
		// 目录编辑者Ids
		this.authCateEditorIds = null;

		// 目录编辑者Names
		this.authCateEditorNames = null;

		// 目录阅读者刷新数据
		this.authCateReaderCheck = "false";

		// 目录编辑者刷新数据
		this.authCateEditorCheck = "false";

		super.reset(mapping, request);
	}

	@Override
    public Map<String, String> getFieldMessageKeyMap() {
        // The parent's map is extended in place and returned, so these ten entries sit beside
        // whatever the parent chain added, and a put for a key already present replaces its
        // message key.
        Map<String, String> fieldMessageMap = super.getFieldMessageKeyMap();
		
        // Keys are the property names used by the accessors above, and values are resource keys
        // under sys-right:right.category.change.
        fieldMessageMap.put("thisCateCheck", "sys-right:right.category.change.thisCateCheck");

        fieldMessageMap.put("thisCateDocCheck", "sys-right:right.category.change.thisCateDocCheck");

        fieldMessageMap.put("thisCateChildAndTmpCheck", "sys-right:right.category.change.thisCateChildAndTmpCheck");

        fieldMessageMap.put("thisCateChildDocCheck", "sys-right:right.category.change.thisCateChildDocCheck");

        fieldMessageMap.put("authCateReaderIds", "sys-right:right.category.change.authCateReaderIds");

        fieldMessageMap.put("authCateReaderNames", "sys-right:right.category.change.authCateReaderNames");

        fieldMessageMap.put("authCateReaderCheck", "sys-right:right.category.change.authCateReaderCheck");

        fieldMessageMap.put("authCateEditorIds", "sys-right:right.category.change.authCateEditorIds");

        fieldMessageMap.put("authCateEditorNames", "sys-right:right.category.change.authCateEditorNames");

        fieldMessageMap.put("authCateEditorCheck", "sys-right:right.category.change.authCateEditorCheck");

        return fieldMessageMap;
	}
}
