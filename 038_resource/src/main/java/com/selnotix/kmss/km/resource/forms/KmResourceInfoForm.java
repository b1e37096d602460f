/*
 * Holds an item's editable data between the request and a KmResourceInfo model: category, name,
 * number, order, keepers, contact, description and a status string, plus two child row lists and a
 * map of workflow template forms. getToModelPropertyMap resolves the category id to a
 * SysCategoryMain, the keeper ids to a list of SysOrgElement, and the detail rows in
 * fdInfoContainFormList to the model's fdInfoContains collection. reset returns a reused instance
 * to a blank state with status "1" and empty collections.
 */
package com.selnotix.kmss.km.resource.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.resource.model.KmResourceInfo;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.sys.workflow.base.forms.SysWfTemplateForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 物品
 */
@SuppressWarnings("serial")
public class KmResourceInfoForm extends ExtendAuthTmpForm implements
		ISysWfTemplateForm {
	/**
	 * 所属类别
	 */
	private String docCategoryId = null;

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	/**
	 * 所属类别名
	 */
	private String docCategoryName = null;

	/**
	 * 物品名称
	 */
	private String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 物品来源
	 */
	private String fdMeetingResource = null;

	public String getFdMeetingResource() {
		return fdMeetingResource;
	}

	public void setFdMeetingResource(String fdMeetingResource) {
		this.fdMeetingResource = fdMeetingResource;
	}

	/**
	 * 物品项明细
	 */
	private List fdInfoContainFormList = new AutoArrayList(
			KmResourceInfoContainsForm.class);

	/**
	 * The list was created with KmResourceInfoContainsForm as its element class; it lives as long
	 * as the form and reset only clears it.
	 */
	public List getFdInfoContainFormList() {
		return fdInfoContainFormList;
	}

	public void setFdInfoContainFormList(List fdInfoContainList) {
		this.fdInfoContainFormList = fdInfoContainList;
	}

	/**
	 * 物品借用明细
	 */
	private List fdResourceMainFormList = new AutoArrayList(
			KmResourceMainForm.class);

	/**
	 * Created with KmResourceMainForm as its element class; this class adds no converter for it in
	 * getToModelPropertyMap.
	 */
	public List getFdResourceMainFormList() {
		return fdResourceMainFormList;
	}

	public void setFdResourceMainFormList(List fdResourceMainFormList) {
		this.fdResourceMainFormList = fdResourceMainFormList;
	}

	/**
	 * 排序号
	 */
	private String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	private String docStatus = null;
	

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	/**
	 * Returns the first character of docStatus, e.g. "1" after reset or "3" for "30"; null when
	 * docStatus is null, and an empty docStatus makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public String getDocStatusFirstDigit() {
		if (docStatus == null) {
			return null;
		}
		return docStatus.substring(0, 1);
	}

	/**
	 * 物品编号
	 */
	private String fdResourceNo = null;

	public String getFdResourceNo() {
		return fdResourceNo;
	}

	public void setFdResourceNo(String fdResourceNo) {
		this.fdResourceNo = fdResourceNo;
	}

	private String docCreatorIds = null;

	private String docCreatorNames = null;

	private String docCreateTime = null;

	private String fdInfoKeeperIds = null;

	private String fdInfoKeeperNames = null;

	private String fdTelephoNumber = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdTelephoNumber() {
		return fdTelephoNumber;
	}

	public void setFdTelephoNumber(String fdTelephoNumber) {
		this.fdTelephoNumber = fdTelephoNumber;
	}

	/**
	 * 详细描述
	 */
	private String fdResourceDetail = null;

	public String getFdResourceDetail() {
		return fdResourceDetail;
	}

	public void setFdResourceDetail(String fdResourceDetail) {
		this.fdResourceDetail = fdResourceDetail;
	}

	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		docCategoryId = null;
		docCategoryName = null;
		fdName = null;
		fdMeetingResource = null;
		fdOrder = null;
		docCreatorIds = null;
		docCreatorNames = null;
		docCreateTime = null;
		fdResourceNo = null;
		fdTelephoNumber = null;
		fdResourceDetail = null;
		fdInfoKeeperIds = null;
		fdInfoKeeperNames = null;
		// New forms start with status "1" rather than null, so getDocStatusFirstDigit yields "1"
		// until a request sets another value.
		docStatus = "1";
		// The lists and map are cleared in place rather than replaced, so the same objects, with
		// their configured element classes, stay bound to the form.
		fdInfoContainFormList.clear();
		fdResourceMainFormList.clear();
		sysWfTemplateForms.clear();
		super.reset(mapping, request);
	}

	/**
	 * Static and built lazily, shared by all instances; concurrent first calls may each build an
	 * equal map, and volatile publishes only the completed one.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Superclass entries go in first so the keys added below take precedence for category,
			// keepers and detail rows.
			map.putAll(super.getToModelPropertyMap());
			// 所属类别
			map.put("docCategoryId",
					new FormConvertor_IDToModel("docCategory",
							SysCategoryMain.class));
			// 维护人
			map.put("fdInfoKeeperIds",
					new FormConvertor_IDsToModelList("fdInfoKeeper",
							SysOrgElement.class));
			// Maps the detail rows onto the model's fdInfoContains; the second argument,
			// fdResourceInfo, is the same property each row's fdInfoId converts to in
			// KmResourceInfoContainsForm.
			map.put("fdInfoContainFormList",new FormConvertor_FormListToModelList("fdInfoContains","fdResourceInfo"));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	public Class getModelClass() {
		return KmResourceInfo.class;
	}

	public String getDocCreatorIds() {
		return docCreatorIds;
	}

	public void setDocCreatorIds(String docCreatorIds) {
		this.docCreatorIds = docCreatorIds;
	}

	public String getDocCreatorNames() {
		return docCreatorNames;
	}

	public void setDocCreatorNames(String docCreatorNames) {
		this.docCreatorNames = docCreatorNames;
	}

	public String getFdInfoKeeperIds() {
		return fdInfoKeeperIds;
	}

	public void setFdInfoKeeperIds(String fdInfoKeeperIds) {
		this.fdInfoKeeperIds = fdInfoKeeperIds;
	}

	public String getFdInfoKeeperNames() {
		return fdInfoKeeperNames;
	}

	public void setFdInfoKeeperNames(String fdInfoKeeperNames) {
		this.fdInfoKeeperNames = fdInfoKeeperNames;
	}

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}
	/**
	 * 自增数组
	 */
	private AutoArrayList autoArrayList = null;

	public AutoArrayList getAutoArrayList() {
		return autoArrayList;
	}

	public void setAutoArrayList(AutoArrayList autoArrayList) {
		this.autoArrayList = autoArrayList;
	}

	/**
	 * 工作流Form
	 */
	private AutoHashMap sysWfTemplateForms = new AutoHashMap(
			SysWfTemplateForm.class);

	/**
	 * Workflow template forms, keyed, created with SysWfTemplateForm as the value class; exposed
	 * only through this getter and emptied by reset.
	 */
	public AutoHashMap getSysWfTemplateForms() {
		return sysWfTemplateForms;
	}
}
