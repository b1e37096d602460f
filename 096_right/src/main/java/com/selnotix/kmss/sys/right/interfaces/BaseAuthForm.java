/*
 * Base web form for documents with rights: it carries reader and editor ids and names as strings,
 * plus document status, change flags, the RBP flag and the authorization area. reset clears these
 * fields before the parent reset runs. getToModelPropertyMap tells the form-to-model conversion to
 * turn the area id into a SysAuthArea and each id string into a list of SysOrgElement. The name
 * strings have no mapping back to the model.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public abstract class BaseAuthForm extends ExtendForm implements
		IBaseAuthForm, ISysAuthAreaForm {

	protected String authReaderIds = null;

	@Override
	public String getAuthReaderIds() {
		return authReaderIds;
	}

	@Override
	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}

	@Override
	public String getAuthReaderNoteFlag() {
		return "1";
	}

	protected String authReaderNames = null;

	@Override
	public String getAuthReaderNames() {
		return authReaderNames;
	}

	@Override
	public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
	}

	protected String authEditorIds = null;

	@Override
	public String getAuthEditorIds() {
		return authEditorIds;
	}

	@Override
	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	protected String authEditorNames = null;

	@Override
	public String getAuthEditorNames() {
		return authEditorNames;
	}

	@Override
	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	protected String docStatus = null;

	protected Boolean authChangeEditorFlag;

	protected String authRBPFlag;

	protected Boolean authChangeReaderFlag;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getDocStatusFirstDigit() {
		// For example, "30" gives "3" and null stays null; an empty status string would throw
		// StringIndexOutOfBoundsException.
		if (docStatus == null) {
			return null;
		} else {
			return docStatus.substring(0, 1);
		}
	}

	@Override
	public Boolean getAuthChangeEditorFlag() {
		return authChangeEditorFlag;
	}

	@Override
	public void setAuthChangeEditorFlag(Boolean valued) {
		authChangeEditorFlag = valued;
	}

	@Override
	public String getAuthRBPFlag() {
		return authRBPFlag;
	}

	@Override
	public void setAuthRBPFlag(String valued) {
		authRBPFlag = valued;
	}

	@Override
	public Boolean getAuthChangeReaderFlag() {
		return authChangeReaderFlag;
	}

	@Override
	public void setAuthChangeReaderFlag(Boolean valued) {
		authChangeReaderFlag = valued;
	}

	protected String authAreaId = null;

	public String getAuthAreaId() {
		return authAreaId;
	}

	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}

	protected String authAreaName = null;

	public String getAuthAreaName() {
		return authAreaName;
	}

	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		authReaderIds = null;
		authReaderNames = null;
		authEditorIds = null;
		authEditorNames = null;
		docStatus = null;
		// The change flags are reset to false rather than null, and authRBPFlag is not cleared
		// here, so it keeps whatever value it had before.
		authChangeEditorFlag = false;
		authChangeReaderFlag = false;
		authAreaId = null;
		authAreaName = null;
		super.reset(mapping, request);
	}

	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built once per form instance and cached, so later calls reuse the same
		// entries.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// authAreaId becomes the authArea reference. The reader and editor id strings become
			// the authReaders and authEditors lists, which match the model properties that
			// getToFormPropertyMap in BaseAuthModel maps back from.
			toModelPropertyMap.put("authAreaId",
					new FormConvertor_IDToModel("authArea",
						SysAuthArea.class));
			toModelPropertyMap.put("authReaderIds",
					new FormConvertor_IDsToModelList("authReaders",
						SysOrgElement.class));
			toModelPropertyMap.put("authEditorIds",
					new FormConvertor_IDsToModelList("authEditors",
						SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
