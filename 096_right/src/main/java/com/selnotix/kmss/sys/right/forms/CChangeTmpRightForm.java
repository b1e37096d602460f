/*
 * Holds the string-valued fields of a permission-change form, adding to what CChangeDocRightForm
 * carries. It adds a category name, a template model name, two "this template" check values, and,
 * for each kind of access, a trio of Ids, Names and Check strings, plus a not-reader flag and the
 * Nocopy, Nodownload and Noprint values. Every field is a plain String behind a getter and setter
 * that do no parsing or checking. reset returns the form to a known state: check values go to
 * "false", the others to null, and then the parent's reset runs. getFieldMessageKeyMap extends the
 * parent's field-to-message-key map with one entry for each field of this class that it names.
 */
package com.selnotix.kmss.sys.right.forms;

import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Both overridden methods call the parent's version rather than replacing it, so everything
 * CChangeDocRightForm defines for reset and message keys stays in force.
 */
public class CChangeTmpRightForm extends CChangeDocRightForm {
	/**
	 * This class's reset leaves this field unchanged, and getFieldMessageKeyMap gives it no entry.
	 */
	protected String categoryName = null;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Description 模板名称
	 */
	protected String templateModelName = null;

	public String getTemplateModelName() {
		return templateModelName;
	}

	public void setTemplateModelName(String templateModelName) {
		this.templateModelName = templateModelName;
	}

	/**
	 * Kept as text rather than a boolean; reset sets it to "false", so a request that never
	 * supplies it reads back as that string instead of null.
	 */
	protected String thisTemplateCheck = null;

	public String getThisTemplateCheck() {
		return thisTemplateCheck;
	}

	public void setThisTemplateCheck(String thisTemplateCheck) {
		this.thisTemplateCheck = thisTemplateCheck;
	}

	/**
	 * Handled the same way as thisTemplateCheck: reset presets it to "false", and
	 * getFieldMessageKeyMap gives it its own message key.
	 */
	protected String thisTemplateDocCheck = null;

	public String getThisTemplateDocCheck() {
		return thisTemplateDocCheck;
	}

	public void setThisTemplateDocCheck(String thisTemplateDocCheck) {
		this.thisTemplateDocCheck = thisTemplateDocCheck;
	}

	/**
	 * 模板维护可阅读人
	 */
	protected String authTemplateReaderIds = null;

	/**
	 * Each permission kind uses three sibling fields, Ids, Names and Check; reset clears Ids and
	 * Names to null but sets Check to "false". This form stores the Ids string exactly as set and
	 * does no splitting of its own.
	 */
	public String getAuthTemplateReaderIds() {
		return authTemplateReaderIds;
	}

	public void setAuthTemplateReaderIds(String authTemplateReaderIds) {
		this.authTemplateReaderIds = authTemplateReaderIds;
	}

	/**
	 * 模板维护可阅读人 txt
	 */
	protected String authTemplateReaderNames = null;

	public String getAuthTemplateReaderNames() {
		return authTemplateReaderNames;
	}

	public void setAuthTemplateReaderNames(String authTemplateReaderNames) {
		this.authTemplateReaderNames = authTemplateReaderNames;
	}

	/**
	 * 模板维护可阅读人 checkbox
	 */
	protected String authTemplateReaderCheck = null;

	public void setAuthTemplateReaderCheck(String authTemplateReaderCheck) {
		this.authTemplateReaderCheck = authTemplateReaderCheck;
	}

	public String getAuthTemplateReaderCheck() {
		return authTemplateReaderCheck;
	}

	/**
	 * 模板维护可编辑人
	 */
	protected String authTemplateEditorIds = null;

	public String getAuthTemplateEditorIds() {
		return authTemplateEditorIds;
	}

	public void setAuthTemplateEditorIds(String authTemplateEditorIds) {
		this.authTemplateEditorIds = authTemplateEditorIds;
	}

	/**
	 * 模板维护可编辑人 txt
	 */
	protected String authTemplateEditorNames = null;

	public String getAuthTemplateEditorNames() {
		return authTemplateEditorNames;
	}

	public void setAuthTemplateEditorNames(String authTemplateEditorNames) {
		this.authTemplateEditorNames = authTemplateEditorNames;
	}

	/**
	 * 模板维护可编辑人 checkbox
	 */
	protected String authTemplateEditorCheck = null;

	public String getAuthTemplateEditorCheck() {
		return authTemplateEditorCheck;
	}

	public void setAuthTemplateEditorCheck(String authTemplateEditorCheck) {
		this.authTemplateEditorCheck = authTemplateEditorCheck;
	}

	/**
	 * 模板可阅读人
	 */
	protected String authTmpReaderIds = null;

	/**
	 * The authTmp reader and editor groups follow the same Ids, Names and Check pattern and reset
	 * rules as the authTemplate groups above, but have separate message keys.
	 */
	public String getAuthTmpReaderIds() {
		return authTmpReaderIds;
	}

	public void setAuthTmpReaderIds(String authTmpReaderIds) {
		this.authTmpReaderIds = authTmpReaderIds;
	}

	/**
	 * 模板可阅读人
	 */
	protected String authTmpReaderNames = null;

	public String getAuthTmpReaderNames() {
		return authTmpReaderNames;
	}

	public void setAuthTmpReaderNames(String authTmpReaderNames) {
		this.authTmpReaderNames = authTmpReaderNames;
	}

	/**
	 * 模板可阅读人 checkbox
	 */
	protected String authTmpReaderCheck = null;

	public String getAuthTmpReaderCheck() {
		return authTmpReaderCheck;
	}

	public void setAuthTmpReaderCheck(String authTmpReaderCheck) {
		this.authTmpReaderCheck = authTmpReaderCheck;
	}

	/**
	 * 模板可编辑人
	 */
	protected String authTmpEditorIds = null;

	public String getAuthTmpEditorIds() {
		return authTmpEditorIds;
	}

	public void setAuthTmpEditorIds(String authTmpEditorIds) {
		this.authTmpEditorIds = authTmpEditorIds;
	}

	/**
	 * 模板可编辑人
	 */
	protected String authTmpEditorNames = null;

	public String getAuthTmpEditorNames() {
		return authTmpEditorNames;
	}

	public void setAuthTmpEditorNames(String authTmpEditorNames) {
		this.authTmpEditorNames = authTmpEditorNames;
	}

	/**
	 * 模板可编辑人
	 */
	protected String authTmpEditorCheck = null;

	public String getAuthTmpEditorCheck() {
		return authTmpEditorCheck;
	}

	public void setAuthTmpEditorCheck(String authTmpEditorCheck) {
		this.authTmpEditorCheck = authTmpEditorCheck;
	}

	/**
	 * 模板附件可拷贝人
	 */
	protected String authTmpAttCopyIds = null;

	/**
	 * The attachment copy, download and print groups repeat the same three-field pattern; each one
	 * has its Ids and Names reset to null and its Check reset to "false".
	 */
	public String getAuthTmpAttCopyIds() {
		return authTmpAttCopyIds;
	}

	public void setAuthTmpAttCopyIds(String authTmpAttCopyIds) {
		this.authTmpAttCopyIds = authTmpAttCopyIds;
	}

	/**
	 * 模板附件可拷贝人
	 */
	protected String authTmpAttCopyNames = null;

	public String getAuthTmpAttCopyNames() {
		return authTmpAttCopyNames;
	}

	public void setAuthTmpAttCopyNames(String authTmpAttCopyNames) {
		this.authTmpAttCopyNames = authTmpAttCopyNames;
	}

	/**
	 * 模板附件可拷贝人 checkbox
	 */
	protected String authTmpAttCopyCheck = null;

	public String getAuthTmpAttCopyCheck() {
		return authTmpAttCopyCheck;
	}

	public void setAuthTmpAttCopyCheck(String authTmpAttCopyCheck) {
		this.authTmpAttCopyCheck = authTmpAttCopyCheck;
	}

	/**
	 * 模板附件可下载人
	 */
	protected String authTmpAttDownloadIds = null;

	public String getAuthTmpAttDownloadIds() {
		return authTmpAttDownloadIds;
	}

	public void setAuthTmpAttDownloadIds(String authTmpAttDownloadIds) {
		this.authTmpAttDownloadIds = authTmpAttDownloadIds;
	}

	/**
	 * 模板附件可下载人
	 */
	protected String authTmpAttDownloadNames = null;

	public String getAuthTmpAttDownloadNames() {
		return authTmpAttDownloadNames;
	}

	public void setAuthTmpAttDownloadNames(String authTmpAttDownloadNames) {
		this.authTmpAttDownloadNames = authTmpAttDownloadNames;
	}

	/**
	 * 模板附件可下载人 checkbox
	 */
	protected String authTmpAttDownloadCheck = null;

	public String getAuthTmpAttDownloadCheck() {
		return authTmpAttDownloadCheck;
	}

	public void setAuthTmpAttDownloadCheck(String authTmpAttDownloadCheck) {
		this.authTmpAttDownloadCheck = authTmpAttDownloadCheck;
	}

	/**
	 * 模板附件可打印人
	 */
	protected String authTmpAttPrintIds = null;

	public String getAuthTmpAttPrintIds() {
		return authTmpAttPrintIds;
	}

	public void setAuthTmpAttPrintIds(String authTmpAttPrintIds) {
		this.authTmpAttPrintIds = authTmpAttPrintIds;
	}

	/**
	 * 模板附件可打印人
	 */
	protected String authTmpAttPrintNames = null;

	public String getAuthTmpAttPrintNames() {
		return authTmpAttPrintNames;
	}

	public void setAuthTmpAttPrintNames(String authTmpAttPrintNames) {
		this.authTmpAttPrintNames = authTmpAttPrintNames;
	}

	/**
	 * 模板附件可打印人 checkbox
	 */
	protected String authTmpAttPrintCheck = null;

	public String getAuthTmpAttPrintCheck() {
		return authTmpAttPrintCheck;
	}

	public void setAuthTmpAttPrintCheck(String authTmpAttPrintCheck) {
		this.authTmpAttPrintCheck = authTmpAttPrintCheck;

	}

	/**
	 * 不可阅读
	 */
	protected String authNotReaderFlag = null;
	/**
	 * 附件不可拷贝
	 */
	protected String authTmpAttNocopy;

	/**
	 * authTmpAttNocopy, authTmpAttNodownload and authTmpAttNoprint have no initializer, so they
	 * start as null. reset returns them and authNotReaderFlag to null, not "false", and none of
	 * the four has an entry in getFieldMessageKeyMap.
	 */
	public String getAuthTmpAttNocopy() {
		return authTmpAttNocopy;
	}

	public void setAuthTmpAttNocopy(String authTmpAttNocopy) {
		this.authTmpAttNocopy = authTmpAttNocopy;
	}

	/**
	 * 附件不可下载
	 */
	protected String authTmpAttNodownload;

	public String getAuthTmpAttNodownload() {
		return authTmpAttNodownload;
	}

	public void setAuthTmpAttNodownload(String authTmpAttNodownload) {
		this.authTmpAttNodownload = authTmpAttNodownload;
	}

	/**
	 * 附件不可打印
	 */
	protected String authTmpAttNoprint;

	public String getAuthTmpAttNoprint() {
		return authTmpAttNoprint;
	}

	public void setAuthTmpAttNoprint(String authTmpAttNoprint) {
		this.authTmpAttNoprint = authTmpAttNoprint;
	}

	/**
	 * Accessors for the authNotReaderFlag field declared just above the Nocopy field.
	 */
	public String getAuthNotReaderFlag() {
		return authNotReaderFlag;
	}

	public void setAuthNotReaderFlag(String authNotReaderFlag) {
		this.authNotReaderFlag = authNotReaderFlag;
	}

	/**
	 * Sets every field of this class except categoryName, then delegates to the parent's reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Presets checkbox-like values to "false". Browsers leave unchecked checkboxes out of a
		// submitted form, so if request binding runs after reset, an unchecked box leaves "false"
		// here rather than an earlier request's value.
		thisTemplateCheck = "false";
		thisTemplateDocCheck = "false";

		// Text fields go back to null, so no value from an earlier use of this form instance
		// carries over into the next one.
		templateModelName = null;

		authTemplateReaderIds = null;
		authTemplateReaderNames = null;

		authTemplateEditorIds = null;
		authTemplateEditorNames = null;

		authTmpReaderIds = null;
		authTmpReaderNames = null;

		authTmpEditorIds = null;
		authTmpEditorNames = null;

		authTmpAttCopyIds = null;
		authTmpAttCopyNames = null;

		authTmpAttDownloadIds = null;
		authTmpAttDownloadNames = null;

		authTmpAttPrintIds = null;
		authTmpAttPrintNames = null;

		// All seven per-permission Check fields get "false", matching the two this-template checks
		// set at the top of the method.
		authTemplateReaderCheck = "false";
		authTemplateEditorCheck = "false";
		authTmpReaderCheck = "false";
		authTmpEditorCheck = "false";
		authTmpAttCopyCheck = "false";
		authTmpAttDownloadCheck = "false";
		authTmpAttPrintCheck = "false";

		// The flag fields go back to null rather than "false", so code reading them has to treat
		// null as the unset case.
		authNotReaderFlag = null;

		authTmpAttNocopy = null;
		authTmpAttNodownload = null;
		authTmpAttNoprint = null;

		// The parent's reset runs last, after all of this class's fields have been set; the
		// parent's own fields are left to it.
		super.reset(mapping, request);
	}

	/**
	 * Starts from the parent's map and adds 24 entries keyed by this class's field names, each
	 * value a message key with the "sys-right:" prefix. Map.put replaces any existing value for
	 * the same key, so an entry here overrides a parent entry with the same field name.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> getFieldMessageKeyMap() {
		// The map returned by the parent is changed in place rather than copied in this method.
		Map<String, String> fieldMessageMap = super.getFieldMessageKeyMap();
		// The two this-template checks map to keys ending in thisTmpCheck and thisTmpDocCheck,
		// which differ from their field names. templateModelName sits under right.change rather
		// than right.category.change.
		fieldMessageMap.put("thisTemplateCheck",
				"sys-right:right.category.change.thisTmpCheck");
		fieldMessageMap.put("thisTemplateDocCheck",
				"sys-right:right.category.change.thisTmpDocCheck");
		fieldMessageMap.put("templateModelName",
				"sys-right:right.change.templateModelName");
		fieldMessageMap.put("authTemplateReaderIds",
				"sys-right:right.category.change.authTemplateReaderIds");
		fieldMessageMap.put("authTemplateReaderNames",
				"sys-right:right.category.change.authTemplateReaderNames");
		fieldMessageMap.put("authTemplateReaderCheck",
				"sys-right:right.category.change.authTemplateReaderCheck");
		fieldMessageMap.put("authTemplateEditorIds",
				"sys-right:right.category.change.authTemplateEditorIds");
		fieldMessageMap.put("authTemplateEditorNames",
				"sys-right:right.category.change.authTemplateEditorNames");
		fieldMessageMap.put("authTemplateEditorCheck",
				"sys-right:right.category.change.authTemplateEditorCheck");
		fieldMessageMap.put("authTmpReaderIds",
				"sys-right:right.category.change.authTmpReaderIds");
		fieldMessageMap.put("authTmpReaderNames",
				"sys-right:right.category.change.authTmpReaderNames");
		fieldMessageMap.put("authTmpReaderCheck",
				"sys-right:right.category.change.authTmpReaderCheck");
		fieldMessageMap.put("authTmpEditorIds",
				"sys-right:right.category.change.authTmpEditorIds");
		fieldMessageMap.put("authTmpEditorNames",
				"sys-right:right.category.change.authTmpEditorNames");
		fieldMessageMap.put("authTmpEditorCheck",
				"sys-right:right.category.change.authTmpEditorCheck");
		fieldMessageMap.put("authTmpAttCopyIds",
				"sys-right:right.category.change.authTmpAttCopyIds");
		fieldMessageMap.put("authTmpAttCopyNames",
				"sys-right:right.category.change.authTmpAttCopyNames");
		fieldMessageMap.put("authTmpAttCopyCheck",
				"sys-right:right.category.change.authTmpAttCopyCheck");
		fieldMessageMap.put("authTmpAttDownloadIds",
				"sys-right:right.category.change.authTmpAttDownloadIds");
		fieldMessageMap.put("authTmpAttDownloadNames",
				"sys-right:right.category.change.authTmpAttDownloadNames");
		fieldMessageMap.put("authTmpAttDownloadCheck",
				"sys-right:right.category.change.authTmpAttDownloadCheck");
		fieldMessageMap.put("authTmpAttPrintIds",
				"sys-right:right.category.change.authTmpAttPrintIds");
		fieldMessageMap.put("authTmpAttPrintNames",
				"sys-right:right.category.change.authTmpAttPrintNames");
		fieldMessageMap.put("authTmpAttPrintCheck",
				"sys-right:right.category.change.authTmpAttPrintCheck");

		// Returns the same map object obtained from the parent call, now holding both the parent's
		// entries and this class's.
		return fieldMessageMap;
	}

}
