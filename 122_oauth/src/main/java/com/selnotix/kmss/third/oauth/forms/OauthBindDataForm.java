/*
 * Web form of an OauthBindData record: seven string fields, cleared together by reset before the
 * base reset runs. getModelClass names the model class. getToModelPropertyMap takes the inherited
 * form-to-model map and adds a rule that turns fdOwnerId into the fdOwner reference of type
 * SysOrgElement. The resulting map is built once and shared by all instances through a static
 * volatile field.
 */
package com.selnotix.kmss.third.oauth.forms;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.oauth.model.OauthBindData;
import com.selnotix.kmss.web.action.ActionMapping;

public class OauthBindDataForm extends ExtendForm {

	private String fdAppKey;

	private String fdAppAccount;

	private String fdToken;

	private String fdTokenAvailable;

	private String fdIsDisbind;

	private String fdOwnerId;

	private String fdOwnerName;

	public String getFdAppKey() {
		return fdAppKey;
	}

	public void setFdAppKey(String fdAppKey) {
		this.fdAppKey = fdAppKey;
	}

	public String getFdAppAccount() {
		return fdAppAccount;
	}

	public void setFdAppAccount(String fdAppAccount) {
		this.fdAppAccount = fdAppAccount;
	}

	public String getFdToken() {
		return fdToken;
	}

	public void setFdToken(String fdToken) {
		this.fdToken = fdToken;
	}

	public String getFdTokenAvailable() {
		return fdTokenAvailable;
	}

	public void setFdTokenAvailable(String fdTokenAvailable) {
		this.fdTokenAvailable = fdTokenAvailable;
	}

	public String getFdIsDisbind() {
		return fdIsDisbind;
	}

	public void setFdIsDisbind(String fdIsDisbind) {
		this.fdIsDisbind = fdIsDisbind;
	}

	public String getFdOwnerId() {
		return fdOwnerId;
	}

	public void setFdOwnerId(String fdOwnerId) {
		this.fdOwnerId = fdOwnerId;
	}

	public String getFdOwnerName() {
		return fdOwnerName;
	}

	public void setFdOwnerName(String fdOwnerName) {
		this.fdOwnerName = fdOwnerName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field is nulled, so a reused form instance carries no value from an earlier
		// request into the next fill.
		fdAppKey = null;
		fdAppAccount = null;
		fdToken = null;
		fdTokenAvailable = null;
		fdIsDisbind = null;
		fdOwnerId = null;
		fdOwnerName = null;
		// Called after the local fields, so the base class clears its own state last.
		super.reset(mapping, request);
	}

	@Override
	public Class<OauthBindData> getModelClass() {
		return OauthBindData.class;
	}

	/**
	 * Shared by all instances and built lazily on the first call; volatile makes the finished map
	 * visible to other threads.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Two threads may both see null and both build a map; each builds the same content and the
		// last write wins.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Copying the base map first keeps its entries; the fdOwnerId rule is added on top of
			// them.
			map.putAll(super.getToModelPropertyMap());
			map.put("fdOwnerId", new FormConvertor_IDToModel("fdOwner", SysOrgElement.class));
			// Published only once fully filled, so no reader sees a half-built map.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
