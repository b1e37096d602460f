/*
 * Holds, as plain strings, the ids and names of the units and people a supervise form refers to,
 * and tells the form-to-model conversion how to turn each id field into model references. reset
 * clears every one of these fields before handing off to the parent reset, so values from an
 * earlier use of the form do not carry over. getToModelPropertyMap builds one static map that
 * starts from the parent's entries and adds one converter per id field. Subclasses such as
 * KmSuperviseBackForm copy this map and extend it. The name fields get no entry in this map.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 督办模块表单基类
 */
public abstract class BaseKmSuperviseForm extends ExtendAuthForm {
	/**
	 * Built on the first call to getToModelPropertyMap and returned to every caller after that.
	 * Being static and private, it is a single map for all instances and subclasses; subclasses
	 * keep their own maps built from it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Single id that the map turns into the model property fdUnit, loaded as a SysOrgElement.
	 */
	private String fdUnitId;

	private String fdUnitName;

	/**
	 * Single id loaded as a KmImissiveUnit rather than an organization element, unlike fdUnitId.
	 */
	private String fdSysUnitId;

	private String fdSysUnitName;

	/**
	 * Single id loaded as a SysOrgPerson, so it must refer to a person rather than any
	 * organization element.
	 */
	private String fdSponsorId;

	private String fdSponsorName;

	/**
	 * May hold several ids in one string; the list converter turns them into the fdLeads
	 * collection. fdLiaisonIds, fdOUnitIds, fdOtherLeadIds, fdOtherLiaisonIds and
	 * fdOtherSponsorIds are handled the same way with SysOrgElement.
	 */
	private String fdLeadIds;

	private String fdLeadNames;

	private String fdLiaisonIds;

	private String fdLiaisonNames;

	private String fdOUnitIds;

	private String fdOUnitNames;
	
	/**
	 * The only multi-id field loaded as KmImissiveUnit instead of SysOrgElement.
	 */
	private String fdOtherUnitIds;

	private String fdOtherUnitNames;
	
	private String fdOtherLeadIds;

	private String fdOtherLeadNames;
	
	private String fdOtherLiaisonIds;

	private String fdOtherLiaisonNames;
	/**
	 * Unlike the single fdSponsorId, which becomes a SysOrgPerson, these sponsor ids become a list
	 * of SysOrgElement.
	 */
	private String fdOtherSponsorIds;

	private String fdOtherSponsorNames;
	/**
	 * Nulls every field declared here, then lets the parent reset its own state. A field added to
	 * this class needs its own line here, or a value from an earlier request could remain.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		this.fdUnitId = null;

		this.fdUnitName = null;

		this.fdSysUnitId = null;

		this.fdSysUnitName = null;

		this.fdSponsorId = null;

		this.fdSponsorName = null;

		this.fdLeadIds = null;

		this.fdLeadNames = null;

		this.fdOUnitIds = null;

		this.fdOUnitNames = null;

		this.fdOtherUnitIds = null;

		this.fdOtherUnitNames = null;

		this.fdLiaisonIds = null;

		this.fdLiaisonNames = null;
		
		this.fdOtherLeadIds = null;

		this.fdOtherLeadNames = null;

		this.fdOtherLiaisonIds = null;

		this.fdOtherLiaisonNames = null;
		
		this.fdOtherSponsorIds = null;

		this.fdOtherSponsorNames = null;		
		super.reset(mapping, request);
	}

	/**
	 * Keys are form property names. Each converter names the model property to fill and the class
	 * to load; for example, the id in fdSponsorId fills fdSponsor with a SysOrgPerson.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The lock covers both the null check and the build, so two threads calling at once cannot
		// each create a map or see one that is only half filled.
		synchronized (BaseKmSuperviseForm.class) {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries go in first, so a key put below with the same name replaces the
			// parent's converter.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdUnitId", new FormConvertor_IDToModel(
					"fdUnit", SysOrgElement.class));
			toModelPropertyMap.put("fdSysUnitId",
					new FormConvertor_IDToModel("fdSysUnit",
							KmImissiveUnit.class));
			toModelPropertyMap.put("fdSponsorId",
					new FormConvertor_IDToModel("fdSponsor",
							SysOrgPerson.class));
			toModelPropertyMap.put("fdLeadIds",
					new FormConvertor_IDsToModelList("fdLeads",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOUnitIds",
					new FormConvertor_IDsToModelList("fdOUnits",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOtherUnitIds",
					new FormConvertor_IDsToModelList("fdOtherUnits",
							KmImissiveUnit.class));			
			toModelPropertyMap.put("fdLiaisonIds",
					new FormConvertor_IDsToModelList("fdLiaisons",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOtherLeadIds",
					new FormConvertor_IDsToModelList("fdOtherLeads",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOtherLiaisonIds",
					new FormConvertor_IDsToModelList("fdOtherLiaisons",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOtherSponsorIds",
					new FormConvertor_IDsToModelList("fdOtherSponsors",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
		}
	}

	
	public String getFdUnitId() {
		return this.fdUnitId;
	}

	public void setFdUnitId(String fdUnitId) {
		this.fdUnitId = fdUnitId;
	}

	
	public String getFdUnitName() {
		return this.fdUnitName;
	}

	public void setFdUnitName(String fdUnitName) {
		this.fdUnitName = fdUnitName;
	}

	
	public String getFdSysUnitId() {
		return this.fdSysUnitId;
	}

	public void setFdSysUnitId(String fdSysUnitId) {
		this.fdSysUnitId = fdSysUnitId;
	}

	
	public String getFdSysUnitName() {
		return this.fdSysUnitName;
	}

	public void setFdSysUnitName(String fdSysUnitName) {
		this.fdSysUnitName = fdSysUnitName;
	}

	
	public String getFdSponsorId() {
		return this.fdSponsorId;
	}

	public void setFdSponsorId(String fdSponsorId) {
		this.fdSponsorId = fdSponsorId;
	}

	
	public String getFdSponsorName() {
		return this.fdSponsorName;
	}

	public void setFdSponsorName(String fdSponsorName) {
		this.fdSponsorName = fdSponsorName;
	}

	
	public String getFdLeadIds() {
		return this.fdLeadIds;
	}

	public void setFdLeadIds(String fdLeadIds) {
		this.fdLeadIds = fdLeadIds;
	}

	
	public String getFdLeadNames() {
		return this.fdLeadNames;
	}

	public void setFdLeadNames(String fdLeadNames) {
		this.fdLeadNames = fdLeadNames;
	}

	
	public String getFdLiaisonIds() {
		return this.fdLiaisonIds;
	}

	public void setFdLiaisonIds(String fdLiaisonIds) {
		this.fdLiaisonIds = fdLiaisonIds;
	}

	
	public String getFdLiaisonNames() {
		return this.fdLiaisonNames;
	}

	public void setFdLiaisonNames(String fdLiaisonNames) {
		this.fdLiaisonNames = fdLiaisonNames;
	}

	
	public String getFdOUnitIds() {
		return this.fdOUnitIds;
	}

	public void setFdOUnitIds(String fdOUnitIds) {
		this.fdOUnitIds = fdOUnitIds;
	}

	
	public String getFdOUnitNames() {
		return this.fdOUnitNames;
	}

	public void setFdOUnitNames(String fdOUnitNames) {
		this.fdOUnitNames = fdOUnitNames;
	}

	
	public String getFdOtherUnitIds() {
		return fdOtherUnitIds;
	}


	public void setFdOtherUnitIds(String fdOtherUnitIds) {
		this.fdOtherUnitIds = fdOtherUnitIds;
	}


	
	public String getFdOtherUnitNames() {
		return fdOtherUnitNames;
	}


	public void setFdOtherUnitNames(String fdOtherUnitNames) {
		this.fdOtherUnitNames = fdOtherUnitNames;
	}
	
	public String getFdOtherLeadIds() {
		return fdOtherLeadIds;
	}

	public void setFdOtherLeadIds(String fdOtherLeadIds) {
		this.fdOtherLeadIds = fdOtherLeadIds;
	}

	public String getFdOtherLeadNames() {
		return fdOtherLeadNames;
	}

	public void setFdOtherLeadNames(String fdOtherLeadNames) {
		this.fdOtherLeadNames = fdOtherLeadNames;
	}

	public String getFdOtherLiaisonIds() {
		return fdOtherLiaisonIds;
	}

	public void setFdOtherLiaisonIds(String fdOtherLiaisonIds) {
		this.fdOtherLiaisonIds = fdOtherLiaisonIds;
	}
	
	public String getFdOtherLiaisonNames() {
		return fdOtherLiaisonNames;
	}

	public void setFdOtherLiaisonNames(String fdOtherLiaisonNames) {
		this.fdOtherLiaisonNames = fdOtherLiaisonNames;
	}	

	public String getFdOtherSponsorIds() {
		return fdOtherSponsorIds;
	}
	
	public void setFdOtherSponsorIds(String fdOtherSponsorIds) {
		this.fdOtherSponsorIds = fdOtherSponsorIds;
	}
	
	public String getFdOtherSponsorNames() {
		return fdOtherSponsorNames;
	}
	
	public void setFdOtherSponsorNames(String fdOtherSponsorNames) {
		this.fdOtherSponsorNames = fdOtherSponsorNames;
	}
}
