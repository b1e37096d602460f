/*
 * Holds the text fields of one detail row of an allocation application, linking an asset card to
 * its KmAssetApplyTask, and binds them between a page and the KmAssetApplyTaskDetail model. Apart
 * from getFdStandard, which can substitute an empty string, every accessor passes its value
 * through unchanged. reset clears each field before the parent's reset. The lazily built property
 * map converts the card and task IDs into model references.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTaskDetail;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 说明：配发申请明细 编辑界面Form
 *
 */
public class KmAssetApplyTaskDetailForm extends ExtendForm {

	/**
	 * A fixed serialization version, so Java serialization does not derive one from the class
	 * shape.
	 */
	private static final long serialVersionUID = -7266366811143433940L;
	// 名称
	private String fdName;
	// 状态
	private String fdStatus;
	// 资产卡片
	private String fdAssetCardId;
	// 资产卡片
	private String fdAssetCardName;
	// 配发申请
	private String fdTaskId;
	// 配发申请
	private String fdTaskName;
	// 资产状态
	protected String fdAssetStatus;
	// 编号
	protected String fdCode;
	// 规格型号
	protected String fdStandard;
	// 责任人
	protected String fdResponsiblePerson;
	// 资产分类
	protected String fdAssetCategory;
	// 功能URL列表
	protected String fdOprUrlRecord;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdAssetCardId() {
		return fdAssetCardId;
	}

	public void setFdAssetCardId(String fdAssetCardId) {
		this.fdAssetCardId = fdAssetCardId;
	}

	public String getFdAssetCardName() {
		return fdAssetCardName;
	}

	public void setFdAssetCardName(String fdAssetCardName) {
		this.fdAssetCardName = fdAssetCardName;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public String getFdTaskName() {
		return fdTaskName;
	}

	public void setFdTaskName(String fdTaskName) {
		this.fdTaskName = fdTaskName;
	}

	public String getFdAssetStatus() {
		return fdAssetStatus;
	}

	public void setFdAssetStatus(String fdAssetStatus) {
		this.fdAssetStatus = fdAssetStatus;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	/**
	 * Returns "" instead of the stored value whenever StringUtil.isNull holds for it, so pages
	 * that display or concatenate the standard receive text rather than a possibly null value. The
	 * field itself is not altered.
	 */
	public String getFdStandard() {
		if (StringUtil.isNull(this.fdStandard)) {
			return "";
		} else {
			return this.fdStandard;
		}
	}

	public void setFdStandard(String fdStandard) {
		this.fdStandard = fdStandard;
	}

	public String getFdResponsiblePerson() {
		return fdResponsiblePerson;
	}

	public void setFdResponsiblePerson(String fdResponsiblePerson) {
		this.fdResponsiblePerson = fdResponsiblePerson;
	}

	public String getFdAssetCategory() {
		return fdAssetCategory;
	}

	public void setFdAssetCategory(String fdAssetCategory) {
		this.fdAssetCategory = fdAssetCategory;
	}

	public String getFdOprUrlRecord() {
		return fdOprUrlRecord;
	}

	public void setFdOprUrlRecord(String fdOprUrlRecord) {
		this.fdOprUrlRecord = fdOprUrlRecord;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each field declared here is cleared before the parent's reset.
		this.fdName = null;
		this.fdStatus = null;
		this.fdAssetCardId = null;
		this.fdAssetCardName = null;
		this.fdTaskId = null;
		this.fdTaskName = null;
		this.fdAssetStatus = null;
		this.fdAssetCategory = null;
		this.fdResponsiblePerson = null;
		this.fdStandard = null;
		this.fdCode = null;
		this.fdOprUrlRecord = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<KmAssetApplyTaskDetail> getModelClass() {
		return KmAssetApplyTaskDetail.class;
	}

	/**
	 * One map per class, shared by all instances and filled on the first call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only once. Parent entries go in first, then the two ID converters, which replace
		// any parent entry with the same key.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdAssetCardId becomes the fdAssetCard reference of type KmAssetCard, and fdTaskId
			// becomes fdTask of type KmAssetApplyTask. The card and task name fields are given no
			// converter here.
			toModelPropertyMap.put("fdAssetCardId",
					new FormConvertor_IDToModel("fdAssetCard", KmAssetCard.class));
			toModelPropertyMap.put("fdTaskId",
					new FormConvertor_IDToModel("fdTask", KmAssetApplyTask.class));

		}
		return toModelPropertyMap;
	}
}
