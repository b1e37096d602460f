/*
 * Form bean for changing document permissions. Readers, editors and the attachment copy, download
 * and print rights each have ids, names and a string change flag. Three attachment no-copy,
 * no-download and no-print values sit beside them, along with the target ids, model name, template
 * name, an operation code (1 add, 2 delete, 3 reset) and a reader note flag. reset puts most of
 * these back to null or "false" before the parent reset. getFieldMessageKeyMap supplies the
 * property-to-message-key map that RightOperationLogUtil passes to the operation log.
 */
package com.selnotix.kmss.sys.right.forms;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 权限更改表单模块
 * 
 */
public class CChangeDocRightForm extends BaseForm {

	
	private static final long serialVersionUID = -626007129699782137L;
	
	/**
	 * 增加操作
	 */
	public static final String OPR_ADD = "1";
	
	/**
	 * 删除操作
	 */
	public static final String OPR_DELETE = "2";
	
	/**
	 * 重置操作
	 */
	public static final String OPR_RESET = "3";

	// Ids字段
	protected String fdIds = null;

	/**
	 * The ids arrive as one string; RightOperationLogUtil splits it on commas or semicolons and
	 * calls split on it directly, so it must be set before that step.
	 */
	@SuppressWarnings("unused") //用于表单自动填充
    public String getFdIds() {
		return this.fdIds;
	}

	public void setFdIds(String ids) {
		this.fdIds = ids;
	}

	// 模块名称
	protected String modelName = null;

	/**
	 * RightOperationLogUtil does not read this field; it receives the model name as a separate
	 * argument.
	 */
	@SuppressWarnings("unused") //用于表单自动填充
    public String getModelName() {
		return this.modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	// 模板名称
	protected String templateName = null;

	/**
	 * templateName gets no entry in the message key map added by this class.
	 */
	public String getTemplateName() {
		return this.templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	// 操作类型:增加/删除/重置
	protected String oprType = null;

	/**
	 * Holds OPR_ADD, OPR_DELETE or OPR_RESET; RightOperationLogUtil turns 1, 2 and 3 into add,
	 * delete and reset event labels for this form, and any other value into no label.
	 */
	@SuppressWarnings("unused") //用于表单自动填充
    public String getOprType() {
		return this.oprType;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setOprType(String oprType) {
		this.oprType = oprType;
	}

	// 权限阅读者Ids
	protected String authReaderIds = null;

	/**
	 * Readers are the first of five rights laid out the same way, with an Ids field, a Names field
	 * and a Check flag; editors and the three attachment rights follow.
	 */
	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthReaderIds() {
		return this.authReaderIds;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}

	// 权限阅读者Names
	protected String authReaderNames = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthReaderNames() {
		return this.authReaderNames;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
	}

	// 是否更改阅读者
	protected String authReaderCheck = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthReaderCheck() {
		return this.authReaderCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthReaderCheck(String authReaderCheck) {
		this.authReaderCheck = authReaderCheck;
	}

	// 权限编辑者Ids
	protected String authEditorIds = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthEditorIds() {
		return this.authEditorIds;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	// 权限编辑者Names
	protected String authEditorNames = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthEditorNames() {
		return this.authEditorNames;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	// 是否更改编辑者
	protected String authEditorCheck = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthEditorCheck() {
		return this.authEditorCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthEditorCheck(String authEditorCheck) {
		this.authEditorCheck = authEditorCheck;
	}

	// 权限附件可拷贝人Ids
	protected String authAttCopyIds = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthAttCopyIds() {
		return this.authAttCopyIds;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthAttCopyIds(String authAttCopyIds) {
		this.authAttCopyIds = authAttCopyIds;
	}

	// 权限附件可拷贝人Names
	protected String authAttCopyNames = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthAttCopyNames() {
		return this.authAttCopyNames;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthAttCopyNames(String authAttCopyNames) {
		this.authAttCopyNames = authAttCopyNames;
	}

	// 是否更改附件可拷贝人
	protected String authAttCopyCheck = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthAttCopyCheck() {
		return this.authAttCopyCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthAttCopyCheck(String authAttCopyCheck) {
		this.authAttCopyCheck = authAttCopyCheck;
	}

	// 权限附件可下载人Ids
	protected String authAttDownloadIds = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthAttDownloadIds() {
		return this.authAttDownloadIds;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthAttDownloadIds(String authAttDownloadIds) {
		this.authAttDownloadIds = authAttDownloadIds;
	}

	// 权限附件可下载人Names
	protected String authAttDownloadNames = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthAttDownloadNames() {
		return this.authAttDownloadNames;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthAttDownloadNames(String authAttDownloadNames) {
		this.authAttDownloadNames = authAttDownloadNames;
	}

	// 是否更改附件可下载人
	protected String authAttDownloadCheck = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthAttDownloadCheck() {
		return this.authAttDownloadCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthAttDownloadCheck(String authAttDownloadCheck) {
		this.authAttDownloadCheck = authAttDownloadCheck;
	}

	// 权限附件可打印人Ids
	protected String authAttPrintIds = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthAttPrintIds() {
		return this.authAttPrintIds;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthAttPrintIds(String authAttPrintIds) {
		this.authAttPrintIds = authAttPrintIds;
	}

	// 权限附件可打印人Names
	protected String authAttPrintNames = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthAttPrintNames() {
		return this.authAttPrintNames;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthAttPrintNames(String authAttPrintNames) {
		this.authAttPrintNames = authAttPrintNames;
	}

	// 是否更改附件可打印人
	protected String authAttPrintCheck = null;

	@SuppressWarnings("unused") //用于表单自动填充
    public String getAuthAttPrintCheck() {
		return this.authAttPrintCheck;
	}

	@SuppressWarnings("unused") //用于表单自动填充
    public void setAuthAttPrintCheck(String authAttPrintCheck) {
		this.authAttPrintCheck = authAttPrintCheck;
	}

    protected String authAttNocopy;

    /**
     * The no-copy, no-download and no-print fields have no Check flag of their own, and reset sets
     * them to null, not to "false".
     */
    public String getAuthAttNocopy() {
        return authAttNocopy;
    }

    public void setAuthAttNocopy(String authAttNocopy) {
        this.authAttNocopy = authAttNocopy;
    }

    protected String authAttNodownload;

    public String getAuthAttNodownload() {
        return authAttNodownload;
    }

    public void setAuthAttNodownload(String authAttNodownload) {
        this.authAttNodownload = authAttNodownload;
    }

    protected String authAttNoprint;

    public String getAuthAttNoprint() {
        return authAttNoprint;
    }

    public void setAuthAttNoprint(String authAttNoprint) {
        this.authAttNoprint = authAttNoprint;
    }
    
	/**
	 * The accessors precede the field, and its message key sits under sys-right:right.read, unlike
	 * the right.change keys of the other fields.
	 */
	public String getAuthReaderNoteFlag() {
		return authReaderNoteFlag;
	}

	public void setAuthReaderNoteFlag(String authReaderNoteFlag) {
		this.authReaderNoteFlag = authReaderNoteFlag;
	}

	protected String authReaderNoteFlag;
	
	/**
	 * Ids and names go to null and Check flags to the string "false", then the parent reset runs.
	 * oprType goes to null. templateName and authReaderNoteFlag are not touched and keep their
	 * previous values.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		// fdIds and modelName are cleared with the rest, so both must be set again before the form
		// reaches RightOperationLogUtil, which splits fdIds without a null check.
		this.fdIds = null;
		this.modelName = null;
		this.oprType = null;
		this.authReaderIds = null;
		this.authReaderNames = null;
		this.authEditorIds = null;
		this.authEditorNames = null;
		this.authAttCopyIds = null;
		this.authAttCopyNames = null;
		this.authAttDownloadIds = null;
		this.authAttDownloadNames = null;
		this.authAttPrintIds = null;
		this.authAttPrintNames = null;
		this.authReaderCheck = "false";
		this.authEditorCheck = "false";
		this.authAttCopyCheck = "false";
		this.authAttDownloadCheck = "false";
		this.authAttPrintCheck = "false";
		this.authAttNocopy = null;
		this.authAttNodownload = null;
		this.authAttNoprint = null;
		super.reset(mapping, request);
	}

	@Override
    public Map<String, String> getFieldMessageKeyMap() {
        // The parent's map is extended in place and returned with 20 entries added here; a key the
        // parent already set is overwritten.
        Map<String, String> fieldMessageMap = super.getFieldMessageKeyMap();
		

        // Keys are the property names used by the accessors, and values are resource keys; fdIds,
        // modelName and templateName get no entry here.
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

        fieldMessageMap.put("authReaderNoteFlag", "sys-right:right.read.authReaderNoteFlag");

        // The operation code is labelled as well, besides the event label that
        // RightOperationLogUtil derives from it.
        fieldMessageMap.put("oprType", "sys-right:right.change.opr");

        return fieldMessageMap;
	}
}
