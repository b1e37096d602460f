/*
 * Carries one life-history record of an asset card as strings and converts it to the
 * KmAssetCardLife model. reset clears every field declared here, then hands over to the ExtendForm
 * reset. getToModelPropertyMap adds two id-to-model mappings to the superclass ones: the applying
 * person becomes a SysOrgElement and the card id becomes its KmAssetCard.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.model.KmAssetCardLife;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 卡片生命历程
 */
public class KmAssetCardLifeForm extends ExtendForm {
	
	protected String fdOperType = null;

	public String getFdOperType() {
		return fdOperType;
	}

	public void setFdOperType(String fdOperType) {
		this.fdOperType = fdOperType;
	}

	protected String fdOperContent = null;

	public String getFdOperContent() {
		return fdOperContent;
	}

	public void setFdOperContent(String fdOperContent) {
		this.fdOperContent = fdOperContent;
	}

	protected String fdApplyDate = null;

	protected String fdApplyModelNo;

	public String getFdApplyDate() {
		return fdApplyDate;
	}

	public void setFdApplyDate(String fdApplyDate) {
		this.fdApplyDate = fdApplyDate;
	}

	public String getFdApplyModelNo() {
		return this.fdApplyModelNo;
	}

	public void setFdApplyModelNo(String fdApplyModelNo) {
		this.fdApplyModelNo = fdApplyModelNo;
	}

	protected String fdApplyModelid = null;

	public String getFdApplyModelid() {
		return fdApplyModelid;
	}

	public void setFdApplyModelid(String fdApplyModelid) {
		this.fdApplyModelid = fdApplyModelid;
	}

	protected String fdApplyModelname = null;

	public String getFdApplyModelname() {
		return fdApplyModelname;
	}

	public void setFdApplyModelname(String fdApplyModelname) {
		this.fdApplyModelname = fdApplyModelname;
	}

	protected String fdApplyPersonId = null;

	public String getFdApplyPersonId() {
		return fdApplyPersonId;
	}

	public void setFdApplyPersonId(String fdApplyPersonId) {
		this.fdApplyPersonId = fdApplyPersonId;
	}

	protected String fdApplyPersonName = null;

	public String getFdApplyPersonName() {
		return fdApplyPersonName;
	}

	public void setFdApplyPersonName(String fdApplyPersonName) {
		this.fdApplyPersonName = fdApplyPersonName;
	}

	protected String fdAssetCardFdidId = null;

	public String getFdAssetCardFdidId() {
		return fdAssetCardFdidId;
	}

	public void setFdAssetCardFdidId(String fdAssetCardFdidId) {
		this.fdAssetCardFdidId = fdAssetCardFdidId;
	}

	protected String fdAssetCardFdidName = null;

	public String getFdAssetCardFdidName() {
		return fdAssetCardFdidName;
	}

	public void setFdAssetCardFdidName(String fdAssetCardFdidName) {
		this.fdAssetCardFdidName = fdAssetCardFdidName;
	}

	/**
	 * One map shared by all instances, created on the first call to getToModelPropertyMap and
	 * reused after that.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears all ten fields of this class before ExtendForm resets its own state.
		fdOperType = null;
		fdOperContent = null;
		fdApplyDate = null;
		fdApplyModelid = null;
		fdApplyModelNo = null;
		fdApplyModelname = null;
		fdApplyPersonId = null;
		fdApplyPersonName = null;
		fdAssetCardFdidId = null;
		fdAssetCardFdidName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmAssetCardLife.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is created and assigned to the static field before it is filled. Superclass
		// entries go in first, so the two id entries added after them replace any with the same
		// key.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdApplyPersonId becomes the model's fdApplyPerson as a SysOrgElement, and
			// fdApplyPersonName has no mapping.
			toModelPropertyMap.put("fdApplyPersonId",
					new FormConvertor_IDToModel("fdApplyPerson",
							SysOrgElement.class));
			// fdAssetCardFdidId links the record to a KmAssetCard through the fdAssetCardFdid
			// property, and fdAssetCardFdidName is not mapped.
			toModelPropertyMap.put("fdAssetCardFdidId",
					new FormConvertor_IDToModel("fdAssetCardFdid",
							KmAssetCard.class));
		}
		return toModelPropertyMap;
	}

}
