/*
 * Carries a KmCollaborateLogs entry's fields as strings between the request and the model. reset
 * clears each field it declares before the base reset runs, and getToModelPropertyMap extends the
 * inherited mapping so the two id fields map onto the docAuthor and fdDoc references, built
 * through FormConvertor_IDToModel as SysOrgElement and KmCollaborateMain models. The map is built
 * once and shared by all instances.
 */
package com.selnotix.kmss.km.collaborate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateLogs;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmCollaborateLogsForm extends ExtendForm {

	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String fdIpAddress = null;

	public String getFdIpAddress() {
		return fdIpAddress;
	}

	public void setFdIpAddress(String fdIpAddress) {
		this.fdIpAddress = fdIpAddress;
	}

	protected String operate = null;

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	protected String docAuthorId = null;

	public String getDocAuthorId() {
		return docAuthorId;
	}

	public void setDocAuthorId(String docAuthorId) {
		this.docAuthorId = docAuthorId;
	}

	protected String docAuthorName = null;

	public String getDocAuthorName() {
		return docAuthorName;
	}

	public void setDocAuthorName(String docAuthorName) {
		this.docAuthorName = docAuthorName;
	}

	protected String fdDocId = null;

	public String getFdDocId() {
		return fdDocId;
	}

	public void setFdDocId(String fdDocId) {
		this.fdDocId = fdDocId;
	}

	protected String fdDocName = null;

	public String getFdDocName() {
		return fdDocName;
	}

	public void setFdDocName(String fdDocName) {
		this.fdDocName = fdDocName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Nulls match the field initializers, so a reused form starts out blank.
		docCreateTime = null;
		fdIpAddress = null;
		operate = null;
		docAuthorId = null;
		docAuthorName = null;
		fdDocId = null;
		fdDocName = null;
		// The base reset runs last, after this class's own fields are cleared.
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmCollaborateLogs.class;
	}

	/**
	 * Shared by every instance; volatile so a map one thread finishes is seen whole by the others.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Two threads may both see null and each build the map; the contents are the same, and the
		// last assignment wins.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Inherited entries are copied first so the puts below override any entry with the
			// same key.
			map.putAll(super.getToModelPropertyMap());
			// Maps the form's docAuthorId onto the model's docAuthor, converted by
			// FormConvertor_IDToModel with SysOrgElement as the target class.
			map.put("docAuthorId",
					new FormConvertor_IDToModel("docAuthor",
							SysOrgElement.class));
			// Maps fdDocId onto the model's fdDoc in the same way, with KmCollaborateMain as the
			// target class.
			map.put("fdDocId", new FormConvertor_IDToModel(
					"fdDoc", KmCollaborateMain.class));
			// Assigned only after it is filled, so readers never see a half-built map.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
