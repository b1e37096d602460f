/*
 * Carries the leader, unit and creator fields of a leader record as strings between a page and the
 * model. reset clears them before the base reset. The lazily built static map tells the base
 * conversion which id strings become model references: the leader id becomes a SysOrgElement, the
 * unit ids a list of KmImissiveUnit, and the creator id a SysOrgPerson.
 */
package com.selnotix.kmss.sys.unit.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitBrunchLeader;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 分管领导表单。
 */
public class KmImissiveUnitBrunchLeaderForm extends ExtendForm {

	/**
	 * Converted to the fdLeader model on save through the map below.
	 */
	private String fdLeaderId;

	private String fdLeaderName;

	/**
	 * Holds several unit ids in one string, which FormConvertor_IDsToModelList turns into the
	 * fdUnits list; the model fills it back together with fdUnitNames.
	 */
	private String fdUnitIds;

	private String fdUnitNames;

	private String docCreatorId;

	private String docCreatorName;

	/**
	 * Kept as text and given no converter in this class.
	 */
	private String docCreateTime;

	public String getFdLeaderId() {
		return fdLeaderId;
	}

	public void setFdLeaderId(String fdLeaderId) {
		this.fdLeaderId = fdLeaderId;
	}

	public String getFdLeaderName() {
		return fdLeaderName;
	}

	public void setFdLeaderName(String fdLeaderName) {
		this.fdLeaderName = fdLeaderName;
	}

	public String getFdUnitIds() {
		return fdUnitIds;
	}

	public void setFdUnitIds(String fdUnitIds) {
		this.fdUnitIds = fdUnitIds;
	}

	public String getFdUnitNames() {
		return fdUnitNames;
	}

	public void setFdUnitNames(String fdUnitNames) {
		this.fdUnitNames = fdUnitNames;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Clearing before super.reset keeps a reused form from carrying values of the previous request
	 * into the next one.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdLeaderId = null;
		fdLeaderName = null;
		fdUnitIds = null;
		fdUnitNames = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmImissiveUnitBrunchLeader.class;
	}

	/**
	 * Shared by every instance and built on first use; an unsynchronized first call from two
	 * threads at once may build it twice with the same entries.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The base entries go in first, so the three added here replace any base entry with
			// the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdLeaderId",
					new FormConvertor_IDToModel("fdLeader", SysOrgElement.class));
			toModelPropertyMap.put("fdUnitIds",
					new FormConvertor_IDsToModelList("fdUnits", KmImissiveUnit.class));
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
