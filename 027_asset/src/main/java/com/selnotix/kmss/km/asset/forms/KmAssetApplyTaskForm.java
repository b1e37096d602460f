/*
 * Binds an allocation application page to the KmAssetApplyTask model, adding to
 * KmAssetApplyBaseForm the request description, dates, status, category, address, assigned
 * personnel and a list of detail row forms. The detail rows are KmAssetApplyTaskDetailForm
 * objects, whose fdTaskId the detail form maps to fdTask, and the list converter here is given
 * that same fdTask name. Three integer counters start at zero and return to zero with everything
 * else on reset. getToModelPropertyMap builds, once per class, the converters for category,
 * address, personnel and detail rows on top of the parent's entries.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.model.KmAssetCategory;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 说明：配发申请 编辑界面Form
 *
 */ 
public class KmAssetApplyTaskForm extends KmAssetApplyBaseForm {

	/**
	 * A fixed serialization version, as in the detail form.
	 */
	private static final long serialVersionUID = 1160349717023865042L;
	// 需求描述
	private String fdDescription;
	// 分配人
	private String fdAssignUser;
	// 预计完成时间
	private String fdCompleteDate;
	// 预计采购时间
	private String fdPurchaseTime;
	// 日期始
	private String fdStartDate;
	// 日期迄
	private String fdEndDate;
	// 状态
	private String fdStatus;
	// 通知方式
	private String fdNotifyType;
	// 资产分类
	private String fdAssetCategoryId;
	// 资产分类
	private String fdAssetCategoryName;
	// 使用地点
	private String fdAssetAddressId;
	// 使用地点
	private String fdAssetAddressName;
	// 配发人
	private String kmAssignPersonnelIds;
	// 配发人
	private String kmAssignPersonnelNames;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdAssignUser() {
		return fdAssignUser;
	}

	public void setFdAssignUser(String fdAssignUser) {
		this.fdAssignUser = fdAssignUser;
	}

	public String getFdCompleteDate() {
		return fdCompleteDate;
	}

	public void setFdCompleteDate(String fdCompleteDate) {
		this.fdCompleteDate = fdCompleteDate;
	}

	public String getFdPurchaseTime() {
		return fdPurchaseTime;
	}

	public void setFdPurchaseTime(String fdPurchaseTime) {
		this.fdPurchaseTime = fdPurchaseTime;
	}

	public String getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(String fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public String getFdEndDate() {
		return fdEndDate;
	}

	public void setFdEndDate(String fdEndDate) {
		this.fdEndDate = fdEndDate;
	}
	
	public String getFdStatus() {

		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {

		this.fdStatus = fdStatus;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdAssetCategoryId() {
		return fdAssetCategoryId;
	}

	public void setFdAssetCategoryId(String fdAssetCategoryId) {
		this.fdAssetCategoryId = fdAssetCategoryId;
	}

	public String getFdAssetCategoryName() {
		return fdAssetCategoryName;
	}

	public void setFdAssetCategoryName(String fdAssetCategoryName) {
		this.fdAssetCategoryName = fdAssetCategoryName;
	}

	public String getFdAssetAddressId() {
		return fdAssetAddressId;
	}

	public void setFdAssetAddressId(String fdAssetAddressId) {
		this.fdAssetAddressId = fdAssetAddressId;
	}

	public String getFdAssetAddressName() {
		return fdAssetAddressName;
	}

	public void setFdAssetAddressName(String fdAssetAddressName) {
		this.fdAssetAddressName = fdAssetAddressName;
	}

	/**
	 * A single string that the IDsToModelList converter in getToModelPropertyMap turns into a list
	 * of SysOrgElement stored under kmAssignPersonnel. The matching names field is given no
	 * converter here.
	 */
	public String getKmAssignPersonnelIds() {
		return kmAssignPersonnelIds;
	}

	public void setKmAssignPersonnelIds(String kmAssignPersonnelIds) {
		this.kmAssignPersonnelIds = kmAssignPersonnelIds;
	}

	public String getKmAssignPersonnelNames() {
		return kmAssignPersonnelNames;
	}

	public void setKmAssignPersonnelNames(String kmAssignPersonnelNames) {
		this.kmAssignPersonnelNames = kmAssignPersonnelNames;
	}

	//配发申请明细
	private AutoArrayList fdTaskDetailForms = new AutoArrayList(
			KmAssetApplyTaskDetailForm.class);

	/**
	 * Returns the list held by this form rather than a copy, so rows added through it become part
	 * of this form.
	 */
	public AutoArrayList getFdTaskDetailForms() {
		return fdTaskDetailForms;
	}

	/**
	 * Replaces the whole list. A null passed here is stored, and the getter will then return null.
	 */
	public void setFdTaskDetailForms(AutoArrayList fdTaskDetailForms) {
		this.fdTaskDetailForms = fdTaskDetailForms;
	}

	/**
	 * This counter and the two below default to 0 and are set back to 0 by reset. Because they are
	 * Integer, their setters also accept null. None of them has an entry in this form's property
	 * map.
	 */
	private Integer todoNumber = 0;

	public Integer getTodoNumber() {
		return todoNumber;
	}

	public void setTodoNumber(Integer todoNumber) {
		this.todoNumber = todoNumber;
	}

	private Integer hasdoNumber = 0;

	public Integer getHasdoNumber() {
		return hasdoNumber;
	}

	public void setHasdoNumber(Integer hasdoNumber) {
		this.hasdoNumber = hasdoNumber;
	}

	private Integer doNumber = 0;

	public Integer getDoNumber() {
		return doNumber;
	}

	public void setDoNumber(Integer doNumber) {
		this.doNumber = doNumber;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdDescription = null;
		this.fdAssignUser = null;
		this.fdPurchaseTime = null;
		this.fdStartDate = null;
		this.fdEndDate = null;
		this.fdStatus = null;	
		this.fdAssetCategoryId = null;
		this.fdAssetCategoryName = null;
		this.fdAssetAddressId = null;
		this.fdAssetAddressName = null;
		this.kmAssignPersonnelIds = null;
		this.kmAssignPersonnelNames = null;
		this.fdCompleteDate = null;
		this.fdNotifyType = null;
		// A new list replaces the old one instead of clearing it, so rows from an earlier request
		// cannot survive, and a list obtained earlier through the getter is left untouched.
		fdTaskDetailForms = new AutoArrayList(KmAssetApplyTaskDetailForm.class);
		todoNumber = 0; hasdoNumber = 0;doNumber = 0;
		// The parent's reset runs after this class's own fields are cleared, so the inherited
		// fields from KmAssetApplyBaseForm are handled there.
		super.reset(mapping, request);
	}

	@Override
	public Class<KmAssetApplyTask> getModelClass() {
		return KmAssetApplyTask.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call only. Later calls return the same map, with the parent's entries
		// copied first and the four converters below added after them.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdAssetCategoryId",
					new FormConvertor_IDToModel("fdAssetCategory", KmAssetCategory.class));
			toModelPropertyMap.put("fdAssetAddressId",
										new FormConvertor_IDToModel("fdAssetAddress", KmAssetAddress.class));
			// IDsToModelList turns one string of IDs into a list of models, unlike the
			// single-object IDToModel converters above.
			toModelPropertyMap.put("kmAssignPersonnelIds",
					new FormConvertor_IDsToModelList("kmAssignPersonnel", SysOrgElement.class));
			// Converts the detail form list into models for the fdTaskDetail property. "fdTask" is
			// the same property name that the detail form maps its fdTaskId to.
			toModelPropertyMap.put("fdTaskDetailForms",
							new FormConvertor_FormListToModelList("fdTaskDetail", "fdTask"));

		}
		return toModelPropertyMap;
	}
}
