/*
 * Carries the request values for a document-level permission operation. These are the target fdIds
 * and model name, an operation code, Ids/Names/Check triples for readers, editors and attachment
 * copy, download and print lists, three No* values and a reader note flag. CateAuthForm extends it
 * and calls both its reset and its getFieldMessageKeyMap, layering its own fields on top. reset
 * clears these fields and then delegates to BaseForm. getFieldMessageKeyMap adds this level's
 * field-to-message-key entries to the map BaseForm supplies.
 */
package com.selnotix.kmss.sys.right.forms;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DocAuthForm extends BaseForm {
	
	/**
	 * The three operation codes are distinct one-character strings. Since the form fields are
	 * strings too, any comparison against a request value must use equals, not ==.
	 */
	public final static String OPR_ADD = "1";
	
	public final static String OPR_RESET = "2";
	
	public final static String OPR_DELETE = "3";
	
	/**
	 * Held as one string; the setter's parameter is named ids. reset returns it to null.
	 */
	protected String fdIds = null;
	
	public String getFdIds() {
		return fdIds;
	}
	
	public void setFdIds(String ids) {
		this.fdIds = ids;
	}
	
	protected String modelName = null;
	
	public String getModelName() {
		return modelName;
	}
	
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	
	/**
	 * Null on a new form and after reset. Its message key is right.change.opr rather than one
	 * named after the field.
	 */
	protected String oprType = null;
	
	public String getOprType() {
		return oprType;
	}
	
	public void setOprType(String oprType) {
		this.oprType = oprType;
	}
	
	/**
	 * The reader Ids and Names are parallel strings. reset nulls both together, and the message
	 * map has an entry for each.
	 */
	protected String authReaderIds = null;
	
	public String getAuthReaderIds() {
		return authReaderIds;
	}
	
	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}
	
	protected String authReaderNames = null;
	
	public String getAuthReaderNames() {
		return authReaderNames;
	}
	
	public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
	}
	
	/**
	 * Null by initializer on a new form but "false" after reset. Code reading it before any reset
	 * therefore sees null, and should test it with "true".equals rather than assuming a value.
	 */
	protected String authReaderCheck = null;
	
	public String getAuthReaderCheck() {
		return authReaderCheck;
	}
	
	public void setAuthReaderCheck(String authReaderCheck) {
		this.authReaderCheck = authReaderCheck;
	}
	
	protected String authEditorIds = null;
	
	public String getAuthEditorIds() {
		return authEditorIds;
	}
	
	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}
	
	protected String authEditorNames = null;
	
	public String getAuthEditorNames() {
		return authEditorNames;
	}
	
	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}
	
	protected String authEditorCheck = null;
	
	public String getAuthEditorCheck() {
		return authEditorCheck;
	}
	
	public void setAuthEditorCheck(String authEditorCheck) {
		this.authEditorCheck = authEditorCheck;
	}
	
	/**
	 * The attachment copy, download and print lists each use the same Ids/Names/Check shape as
	 * readers and editors. CateAuthForm mirrors them with Tmp-prefixed fields.
	 */
	protected String authAttCopyIds = null;
	
	public String getAuthAttCopyIds() {
		return authAttCopyIds;
	}
	
	public void setAuthAttCopyIds(String authAttCopyIds) {
		this.authAttCopyIds = authAttCopyIds;
	}
	
	protected String authAttCopyNames = null;
	
	public String getAuthAttCopyNames() {
		return authAttCopyNames;
	}
	
	public void setAuthAttCopyNames(String authAttCopyNames) {
		this.authAttCopyNames = authAttCopyNames;
	}
	
	protected String authAttCopyCheck = null;
	
	public String getAuthAttCopyCheck() {
		return authAttCopyCheck;
	}
	
	public void setAuthAttCopyCheck(String authAttCopyCheck) {
		this.authAttCopyCheck = authAttCopyCheck;
	}
	
	protected String authAttDownloadIds = null;
	
	public String getAuthAttDownloadIds() {
		return authAttDownloadIds;
	}
	
	public void setAuthAttDownloadIds(String authAttDownloadIds) {
		this.authAttDownloadIds = authAttDownloadIds;
	}
	
	protected String authAttDownloadNames = null;
	
	public String getAuthAttDownloadNames() {
		return authAttDownloadNames;
	}
	
	public void setAuthAttDownloadNames(String authAttDownloadNames) {
		this.authAttDownloadNames = authAttDownloadNames;
	}
	
	protected String authAttDownloadCheck = null;
	
	public String getAuthAttDownloadCheck() {
		return authAttDownloadCheck;
	}
	
	public void setAuthAttDownloadCheck(String authAttDownloadCheck) {
		this.authAttDownloadCheck = authAttDownloadCheck;
	}
	
	protected String authAttPrintIds = null;
	
	public String getAuthAttPrintIds() {
		return authAttPrintIds;
	}
	
	public void setAuthAttPrintIds(String authAttPrintIds) {
		this.authAttPrintIds = authAttPrintIds;
	}
	
	protected String authAttPrintNames = null;
	
	public String getAuthAttPrintNames() {
		return authAttPrintNames;
	}
	
	public void setAuthAttPrintNames(String authAttPrintNames) {
		this.authAttPrintNames = authAttPrintNames;
	}
	
	protected String authAttPrintCheck = null;
	
	public String getAuthAttPrintCheck() {
		return authAttPrintCheck;
	}
	
	public void setAuthAttPrintCheck(String authAttPrintCheck) {
		this.authAttPrintCheck = authAttPrintCheck;
	}
	
	/**
	 * The three No* fields have no initializer and are nulled by reset. They are not paired with
	 * Ids or Names.
	 */
	protected String authAttNocopy;
	
	protected String authAttNodownload;
	
	protected String authAttNoprint;
	
	/**
	 * No initializer, so it reads null until set. Its message key sits under right.read, not
	 * right.change.
	 */
	protected String authReaderNoteFlag;
	
	public String getAuthAttNocopy() {
		return authAttNocopy;
	}
	
	public void setAuthAttNocopy(String authAttNocopy) {
		this.authAttNocopy = authAttNocopy;
	}
	
	public String getAuthAttNodownload() {
		return authAttNodownload;
	}
	
	public void setAuthAttNodownload(String authAttNodownload) {
		this.authAttNodownload = authAttNodownload;
	}
	
	public String getAuthAttNoprint() {
		return authAttNoprint;
	}
	
	public void setAuthAttNoprint(String authAttNoprint) {
		this.authAttNoprint = authAttNoprint;
	}
	
	public String getAuthReaderNoteFlag() {
		return authReaderNoteFlag;
	}
	
	public void setAuthReaderNoteFlag(String authReaderNoteFlag) {
		this.authReaderNoteFlag = authReaderNoteFlag;
	}

	/**
	 * Nulls the target, the operation code and every Ids/Names field. It then sets the five Check
	 * strings to "false" and the three No* values to null, and finally lets BaseForm reset its own
	 * state. CateAuthForm.reset reaches this only after clearing its own fields.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdIds = null;
		modelName = null;
		oprType = null;
		authReaderIds = null;
		authReaderNames = null;
		authEditorIds = null;
		authEditorNames = null;
		authAttCopyIds = null;
		authAttCopyNames = null;
		authAttDownloadIds = null;
		authAttDownloadNames = null;
		authAttPrintIds = null;
		authAttPrintNames = null;
		
		// A Check field that is not set afterwards reads "false" rather than null.
		authReaderCheck = "false";
		authEditorCheck = "false";
		authAttCopyCheck = "false";
		authAttDownloadCheck = "false";
		authAttPrintCheck = "false";
		authAttNocopy = null;
		authAttNodownload = null;
		authAttNoprint = null;

		// Runs last, so BaseForm resets after this level's fields are already cleared.
		super.reset(mapping, request);
	}
	
	/**
	 * Takes the map from BaseForm and adds one entry per field here, keyed by field name. For
	 * example, authAttPrintNames maps to sys-right:right.change.authAttPrintNames. CateAuthForm
	 * adds its own entries on top of the map returned here.
	 */
	@SuppressWarnings("unchecked")
	public Map<String,String> getFieldMessageKeyMap(){
		Map<String,String> fieldMessageMap = super.getFieldMessageKeyMap();
		fieldMessageMap.put("authReaderIds", "sys-right:right.change.authReaderIds");
		fieldMessageMap.put("authReaderNames", "sys-right:right.change.authReaderNames");
		fieldMessageMap.put("authReaderCheck", "sys-right:right.change.authReaderCheck");
		fieldMessageMap.put("authEditorIds", "sys-right:right.change.authEditorIds");
		fieldMessageMap.put("authEditorNames", "sys-right:right.change.authEditorNames");
		fieldMessageMap.put("authEditorCheck", "sys-right:right.change.authEditorCheck");
		fieldMessageMap.put("authAttCopyIds", "sys-right:right.change.authAttCopyIds");
		fieldMessageMap.put("authAttCopyNames", "sys-right:right.change.authAttCopyNames");
		fieldMessageMap.put("authAttCopyCheck", "sys-right:right.change.authAttCopyCheck");
		fieldMessageMap.put("authAttDownloadIds", "sys-right:right.change.authAttDownloadIds");
		fieldMessageMap.put("authAttDownloadNames", "sys-right:right.change.authAttDownloadNames");
		fieldMessageMap.put("authAttDownloadCheck", "sys-right:right.change.authAttDownloadCheck");
		fieldMessageMap.put("authAttPrintIds", "sys-right:right.change.authAttPrintIds");
		fieldMessageMap.put("authAttPrintNames", "sys-right:right.change.authAttPrintNames");
		fieldMessageMap.put("authAttPrintCheck", "sys-right:right.change.authAttPrintCheck");
		fieldMessageMap.put("authAttNocopy", "sys-right:right.change.authAttNocopy");
		fieldMessageMap.put("authAttNodownload", "sys-right:right.change.authAttNodownload");
		fieldMessageMap.put("authAttNoprint", "sys-right:right.change.authAttNoprint");
		// The only key in this map under right.read instead of right.change.
		fieldMessageMap.put("authReaderNoteFlag", "sys-right:right.read.authReaderNoteFlag");
		// The key name differs from the field name: oprType maps to right.change.opr.
		fieldMessageMap.put("oprType", "sys-right:right.change.opr");
		return fieldMessageMap;
	}
}
