/*
 * Records one @ entry for an ask or answer as strings for KmsCommonAtUser: message id, fdAtedUser,
 * the asker or answerer (fdAtUser) and a creation time. The property map copies the parent's
 * mappings and converts both user ids to SysOrgElement on fdAtedUser and fdAtUser. The name fields
 * get no converter. reset clears all six fields before the parent reset.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsCommonAtUser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * ask/answer回答或者提问@用户记录
 */
public class KmsCommonAtUserForm extends ExtendForm {

	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String fdMessageId = null;

	public String getFdMessageId() {
		return fdMessageId;
	}

	public void setFdMessageId(String fdMessageId) {
		this.fdMessageId = fdMessageId;
	}

	/**
	 * Turned into the fdAtedUser reference by the property map; fdAtedUserName is carried
	 * alongside without conversion.
	 */
	protected String fdAtedUserId = null;

	public String getFdAtedUserId() {
		return fdAtedUserId;
	}

	public void setFdAtedUserId(String fdAtedUserId) {
		this.fdAtedUserId = fdAtedUserId;
	}

	protected String fdAtedUserName = null;

	public String getFdAtedUserName() {
		return fdAtedUserName;
	}

	public void setFdAtedUserName(String fdAtedUserName) {
		this.fdAtedUserName = fdAtedUserName;
	}

	// 提问或者回答者
	protected String fdAtUserId = null;

	public String getFdAtUserId() {
		return fdAtUserId;
	}

	public void setFdAtUserId(String fdAtUserId) {
		this.fdAtUserId = fdAtUserId;
	}

	// 提问或者回答者 名称
	protected String fdAtUserName = null;

	public String getFdAtUserName() {
		return fdAtUserName;
	}

	public void setFdAtUserName(String fdAtUserName) {
		this.fdAtUserName = fdAtUserName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docCreateTime = null;
		fdMessageId = null;
		fdAtedUserId = null;
		fdAtedUserName = null;
		fdAtUserId = null;
		fdAtUserName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsCommonAtUser.class;
	}

	/**
	 * Static, so it is built once on the first call and shared by every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdAtedUserId",
					new FormConvertor_IDToModel("fdAtedUser",
							SysOrgElement.class));
			// 提问或者回答者
			toModelPropertyMap.put("fdAtUserId",
					new FormConvertor_IDToModel("fdAtUser",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
