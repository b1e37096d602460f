/*
 * Holds the request values for a Cate-level permission change and adds them to the document-level
 * fields inherited from DocAuthForm, so one form carries both sets. Its own values are a Cate
 * model name, a docFkName, four thisCate* scope flags, and Ids/Names/Check triples for Cate
 * readers and editors and for Tmp readers, editors and attachment copy, download and print lists,
 * plus a not-reader flag and three Tmp No* values. reset clears this class's fields before handing
 * over to DocAuthForm.reset, which clears the inherited ones and then BaseForm's.
 * getFieldMessageKeyMap works the same way up the chain, filling the parent's map with entries
 * keyed by this class's field names.
 */
package com.selnotix.kmss.sys.right.forms;

import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CateAuthForm extends DocAuthForm {

	/**
	 * Set through its setter and returned unchanged. Its initializer and reset both give null, so
	 * code reading it must handle null when the request did not supply it.
	 */
	protected String cateModelName = null;
	
	public String getCateModelName() {
		return cateModelName;
	}
	
	public void setCateModelName(String cateModelName) {
		this.cateModelName = cateModelName;
	}
	
	/**
	 * Like cateModelName, it is null both on a new form and after reset. It is a plain string with
	 * no checking here.
	 */
	protected String docFkName = null;
	
	public String getDocFkName() {
		return docFkName;
	}
	
	public void setDocFkName(String docFkName) {
		this.docFkName = docFkName;
	}

	/**
	 * The four thisCate* flags are strings, not booleans. Each is null on a new form but "false"
	 * after reset, so callers comparing with "true" through equals get the same answer in both
	 * states, while a null check would not.
	 */
	protected String thisCateCheck = null;

	public String getThisCateCheck() {
		return thisCateCheck;
	}

	public void setThisCateCheck(String thisCateCheck) {
		this.thisCateCheck = thisCateCheck;
	}

	protected String thisCateDocCheck = null;

	public String getThisCateDocCheck() {
		return thisCateDocCheck;
	}

	public void setThisCateDocCheck(String thisCateDocCheck) {
		this.thisCateDocCheck = thisCateDocCheck;
	}

	protected String thisCateChildCheck = null;

	public String getThisCateChildCheck() {
		return thisCateChildCheck;
	}

	public void setThisCateChildCheck(String thisCateChildCheck) {
		this.thisCateChildCheck = thisCateChildCheck;
	}

	protected String thisCateChildDocCheck = null;

	public String getThisCateChildDocCheck() {
		return thisCateChildDocCheck;
	}

	public void setThisCateChildDocCheck(String thisCateChildDocCheck) {
		this.thisCateChildDocCheck = thisCateChildDocCheck;
	}

	/**
	 * Each list comes as an Ids string and a Names string kept side by side. reset nulls both
	 * halves of every pair together, so a new list added here needs both fields cleared in reset
	 * to stay in step.
	 */
	protected String authCateReaderIds = null;

	public String getAuthCateReaderIds() {
		return authCateReaderIds;
	}

	public void setAuthCateReaderIds(String authCateReaderIds) {
		this.authCateReaderIds = authCateReaderIds;
	}

	protected String authCateReaderNames = null;

	public String getAuthCateReaderNames() {
		return authCateReaderNames;
	}

	public void setAuthCateReaderNames(String authCateReaderNames) {
		this.authCateReaderNames = authCateReaderNames;
	}

	/**
	 * This is the Check member of the Cate reader triple. Unlike its Ids and Names, reset sets it
	 * to "false" rather than null.
	 */
	protected String authCateReaderCheck = null;

	public void setAuthCateReaderCheck(String authCateReaderCheck) {
		this.authCateReaderCheck = authCateReaderCheck;
	}

	public String getAuthCateReaderCheck() {
		return authCateReaderCheck;
	}

	protected String authCateEditorIds = null;

	public String getAuthCateEditorIds() {
		return authCateEditorIds;
	}

	public void setAuthCateEditorIds(String authCateEditorIds) {
		this.authCateEditorIds = authCateEditorIds;
	}

	protected String authCateEditorNames = null;

	public String getAuthCateEditorNames() {
		return authCateEditorNames;
	}

	public void setAuthCateEditorNames(String authCateEditorNames) {
		this.authCateEditorNames = authCateEditorNames;
	}

	protected String authCateEditorCheck = null;

	public String getAuthCateEditorCheck() {
		return authCateEditorCheck;
	}

	public void setAuthCateEditorCheck(String authCateEditorCheck) {
		this.authCateEditorCheck = authCateEditorCheck;
	}

	/**
	 * The Tmp reader and editor lists repeat the Cate Ids/Names/Check shape under separate fields.
	 * A change to one group does not touch the other.
	 */
	protected String authTmpReaderIds = null;

	public String getAuthTmpReaderIds() {
		return authTmpReaderIds;
	}

	public void setAuthTmpReaderIds(String authTmpReaderIds) {
		this.authTmpReaderIds = authTmpReaderIds;
	}

	protected String authTmpReaderNames = null;

	public String getAuthTmpReaderNames() {
		return authTmpReaderNames;
	}

	public void setAuthTmpReaderNames(String authTmpReaderNames) {
		this.authTmpReaderNames = authTmpReaderNames;
	}

	protected String authTmpReaderCheck = null;

	public String getAuthTmpReaderCheck() {
		return authTmpReaderCheck;
	}

	public void setAuthTmpReaderCheck(String authTmpReaderCheck) {
		this.authTmpReaderCheck = authTmpReaderCheck;
	}

	protected String authTmpEditorIds = null;

	public String getAuthTmpEditorIds() {
		return authTmpEditorIds;
	}

	public void setAuthTmpEditorIds(String authTmpEditorIds) {
		this.authTmpEditorIds = authTmpEditorIds;
	}

	protected String authTmpEditorNames = null;

	public String getAuthTmpEditorNames() {
		return authTmpEditorNames;
	}

	public void setAuthTmpEditorNames(String authTmpEditorNames) {
		this.authTmpEditorNames = authTmpEditorNames;
	}

	protected String authTmpEditorCheck = null;

	public String getAuthTmpEditorCheck() {
		return authTmpEditorCheck;
	}

	public void setAuthTmpEditorCheck(String authTmpEditorCheck) {
		this.authTmpEditorCheck = authTmpEditorCheck;
	}

	/**
	 * The Tmp attachment copy, download and print lists each follow the same triple pattern. Their
	 * Ids and Names entries are in the message map, but their Check fields are not.
	 */
	protected String authTmpAttCopyIds = null;

	public String getAuthTmpAttCopyIds() {
		return authTmpAttCopyIds;
	}

	public void setAuthTmpAttCopyIds(String authTmpAttCopyIds) {
		this.authTmpAttCopyIds = authTmpAttCopyIds;
	}

	protected String authTmpAttCopyNames = null;

	public String getAuthTmpAttCopyNames() {
		return authTmpAttCopyNames;
	}

	public void setAuthTmpAttCopyNames(String authTmpAttCopyNames) {
		this.authTmpAttCopyNames = authTmpAttCopyNames;
	}

	protected String authTmpAttCopyCheck = null;

	public String getAuthTmpAttCopyCheck() {
		return authTmpAttCopyCheck;
	}

	public void setAuthTmpAttCopyCheck(String authTmpAttCopyCheck) {
		this.authTmpAttCopyCheck = authTmpAttCopyCheck;
	}

	protected String authTmpAttDownloadIds = null;

	public String getAuthTmpAttDownloadIds() {
		return authTmpAttDownloadIds;
	}

	public void setAuthTmpAttDownloadIds(String authTmpAttDownloadIds) {
		this.authTmpAttDownloadIds = authTmpAttDownloadIds;
	}

	protected String authTmpAttDownloadNames = null;

	public String getAuthTmpAttDownloadNames() {
		return authTmpAttDownloadNames;
	}

	public void setAuthTmpAttDownloadNames(String authTmpAttDownloadNames) {
		this.authTmpAttDownloadNames = authTmpAttDownloadNames;
	}

	protected String authTmpAttDownloadCheck = null;

	public String getAuthTmpAttDownloadCheck() {
		return authTmpAttDownloadCheck;
	}

	public void setAuthTmpAttDownloadCheck(String authTmpAttDownloadCheck) {
		this.authTmpAttDownloadCheck = authTmpAttDownloadCheck;
	}

	protected String authTmpAttPrintIds = null;

	public String getAuthTmpAttPrintIds() {
		return authTmpAttPrintIds;
	}

	public void setAuthTmpAttPrintIds(String authTmpAttPrintIds) {
		this.authTmpAttPrintIds = authTmpAttPrintIds;
	}

	protected String authTmpAttPrintNames = null;

	public String getAuthTmpAttPrintNames() {
		return authTmpAttPrintNames;
	}

	public void setAuthTmpAttPrintNames(String authTmpAttPrintNames) {
		this.authTmpAttPrintNames = authTmpAttPrintNames;
	}

	protected String authTmpAttPrintCheck = null;

	public String getAuthTmpAttPrintCheck() {
		return authTmpAttPrintCheck;
	}

	public void setAuthTmpAttPrintCheck(String authTmpAttPrintCheck) {
		this.authTmpAttPrintCheck = authTmpAttPrintCheck;
	}
	
	/**
	 * Has no getter-side default: it is null until set, and reset returns it to null.
	 */
	protected String authNotReaderFlag = null;
	
	/**
	 * The three Tmp No* fields have no initializer, so they start as null. reset also returns them
	 * to null, unlike the Check strings, which reset returns to "false".
	 */
	protected String authTmpAttNocopy;
	protected String authTmpAttNodownload;
	protected String authTmpAttNoprint;

	public String getAuthNotReaderFlag() {
		return authNotReaderFlag;
	}

	public void setAuthNotReaderFlag(String authNotReaderFlag) {
		this.authNotReaderFlag = authNotReaderFlag;
	}

	public String getAuthTmpAttNocopy() {
		return authTmpAttNocopy;
	}

	public void setAuthTmpAttNocopy(String authTmpAttNocopy) {
		this.authTmpAttNocopy = authTmpAttNocopy;
	}

	public String getAuthTmpAttNodownload() {
		return authTmpAttNodownload;
	}

	public void setAuthTmpAttNodownload(String authTmpAttNodownload) {
		this.authTmpAttNodownload = authTmpAttNodownload;
	}

	public String getAuthTmpAttNoprint() {
		return authTmpAttNoprint;
	}

	public void setAuthTmpAttNoprint(String authTmpAttNoprint) {
		this.authTmpAttNoprint = authTmpAttNoprint;
	}

	/**
	 * Clears every field declared here first, then calls DocAuthForm.reset, which nulls fdIds,
	 * modelName, oprType and the document-level lists before calling BaseForm. Dropping the super
	 * call would leave those inherited values from the previous use of the form.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The scope flags go to "false", so a flag that is not set afterwards reads "false", not
		// null.
		thisCateCheck = "false";
		thisCateDocCheck = "false";
		thisCateChildCheck = "false";
		thisCateChildDocCheck = "false";
		cateModelName = null;
		docFkName = null;
		authCateReaderIds = null;
		authCateReaderNames = null;
		authCateEditorIds = null;
		authCateEditorNames = null;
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
		// All seven list Check fields go to "false" here, while their Ids and Names were nulled
		// above.
		authCateReaderCheck = "false";
		authCateEditorCheck = "false";
		authTmpReaderCheck = "false";
		authTmpEditorCheck = "false";
		authTmpAttCopyCheck = "false";
		authTmpAttDownloadCheck = "false";
		authTmpAttPrintCheck = "false";
		authTmpReaderCheck = "false";
		authNotReaderFlag = null;
		authTmpAttNocopy = null;
		authTmpAttNodownload = null;
		authTmpAttNoprint = null;

		// Must stay after this class's own assignments so the parent chain runs with this level
		// already cleared. Moving it first would not change the result, since the two levels touch
		// separate fields.
		super.reset(mapping, request);
	}
	
	/**
	 * Starts from the map DocAuthForm builds, which already holds the document-level keys, and
	 * adds one entry per Cate/Tmp field. For example, field authTmpEditorIds maps to
	 * sys-right:right.change.authTmpEditorIds.
	 */
	@SuppressWarnings("unchecked")
	public Map<String,String> getFieldMessageKeyMap(){
		// Entries are added to whatever map the parent returns, and that same map is returned, so
		// both levels' keys end up in one map. None of the keys here matches a parent key, so each
		// put adds an entry rather than replacing one.
		Map<String,String> fieldMessageMap = super.getFieldMessageKeyMap();
		fieldMessageMap.put("thisCateCheck", "sys-right:right.change.thisCateCheck");
		fieldMessageMap.put("thisCateDocCheck", "sys-right:right.change.thisCateDocCheck");
		fieldMessageMap.put("thisCateChildCheck", "sys-right:right.change.thisCateChildCheck");
		fieldMessageMap.put("thisCateChildDocCheck", "sys-right:right.change.thisCateChildDocCheck");
		fieldMessageMap.put("authCateReaderIds", "sys-right:right.change.authCateReaderIds");
		fieldMessageMap.put("authCateReaderNames", "sys-right:right.change.authCateReaderNames");
		fieldMessageMap.put("authCateEditorIds", "sys-right:right.change.authCateEditorIds");
		fieldMessageMap.put("authCateEditorNames", "sys-right:right.change.authCateEditorNames");
		fieldMessageMap.put("authTmpReaderIds", "sys-right:right.change.authTmpReaderIds");
		fieldMessageMap.put("authTmpReaderNames", "sys-right:right.change.authTmpReaderNames");
		fieldMessageMap.put("authTmpEditorIds", "sys-right:right.change.authTmpEditorIds");
		fieldMessageMap.put("authTmpEditorNames", "sys-right:right.change.authTmpEditorNames");
		fieldMessageMap.put("authTmpAttCopyIds", "sys-right:right.change.authTmpAttCopyIds");
		fieldMessageMap.put("authTmpAttCopyNames", "sys-right:right.change.authTmpAttCopyNames");
		fieldMessageMap.put("authTmpAttDownloadIds", "sys-right:right.change.authTmpAttDownloadIds");
		fieldMessageMap.put("authTmpAttDownloadNames", "sys-right:right.change.authTmpAttDownloadNames");
		fieldMessageMap.put("authTmpAttPrintIds", "sys-right:right.change.authTmpAttPrintIds");
		fieldMessageMap.put("authTmpAttPrintNames", "sys-right:right.change.authTmpAttPrintNames");
		fieldMessageMap.put("authNotReaderFlag", "sys-right:right.change.authNotReaderFlag");
		fieldMessageMap.put("authTmpAttNocopy", "sys-right:right.change.authTmpAttNocopy");
		fieldMessageMap.put("authTmpAttNodownload", "sys-right:right.change.authTmpAttNodownload");
		fieldMessageMap.put("authTmpAttNoprint", "sys-right:right.change.authTmpAttNoprint");
		return fieldMessageMap;
	}
}
