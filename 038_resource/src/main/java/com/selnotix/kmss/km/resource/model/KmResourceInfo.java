/*
 * Models a resource: its name, number, order, contact telephone, details, category, keepers,
 * contained items and fdResourceMains list, plus the reader, editor and workflow-template support
 * it inherits or implements. Conversion to KmResourceInfoForm uses a property map that is built
 * once and shared by all instances. When recalculateFields runs, the parent's recalculation goes
 * first. Keepers and editors are then combined with authAllReaders, and finally the last-modified
 * time is set to now.
 */
package com.selnotix.kmss.km.resource.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.model.ILastModifiedTimeModel;
import com.selnotix.kmss.km.resource.forms.KmResourceInfoForm;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.Date;
import java.util.List;

public class KmResourceInfo extends ExtendAuthTmpModel implements
        ISysWfTemplateModel, IBaseTemplateModel, ILastModifiedTimeModel {

	/**
	 * 名称
	 */
	protected String fdName;

	protected Long fdMeetingResource;

	/**
	 * 排序号
	 */
	protected Long fdOrder;

	/**
	 * 资源编号
	 */
	protected String fdResourceNo;
	
	/**
	 * 创建时间
	 * 
	 */
	protected java.util.Date docCreateTime;


	/**
	 * 联系电话
	 */
	protected String fdTelephoNumber;

	/**
	 * 资源详情
	 */
	protected String fdResourceDetail;
	
	/**
	 * 所属分类
	 */
	protected SysCategoryMain docCategory = null;
	
	/**
	 * 资源保管员
	 */
	protected List fdInfoKeeper = null;
	
	protected String docStatus = null;
	
	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	// 资源设置
	protected List fdInfoContains = null;
	/**
	 * Shared by every instance; stays null until the first getToFormPropertyMap call fills it, and
	 * later calls return that same map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	/**
	 * Workflow template list exposed for ISysWfTemplateModel; this class only stores and returns
	 * it.
	 */
	private List sysWfTemplateModels;
	
	protected List fdResourceMains = null;
	
	

	public List getFdResourceMains() {
		return fdResourceMains;
	}

	public void setFdResourceMains(List fdResourceMains) {
		this.fdResourceMains = fdResourceMains;
	}

	/**
	 * @return 返回 fdName
	 */
	public String getFdName() {
		return fdName;
	}

	/**
	 * @param fdName
	 *            要设置的 fdName
	 */
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * @return 返回 fdMeetingResource
	 */
	public Long getFdMeetingResource() {
		return fdMeetingResource;
	}

	/**
	 * @param fdMeetingResource
	 *            要设置的 fdMeetingResource
	 */
	public void setFdMeetingResource(Long fdMeetingResource) {
		this.fdMeetingResource = fdMeetingResource;
	}

	/**
	 * @return 返回 fdOrder
	 */
	public Long getFdOrder() {
		return fdOrder;
	}

	/**
	 * @param fdOrder
	 *            要设置的 fdOrder
	 */
	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * @return 返回 docCreateTime
	 */
	public java.util.Date getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * @param docCreateTime
	 *            要设置的 docCreateTime
	 */
	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}


	public String getFdTelephoNumber() {
		return fdTelephoNumber;
	}

	public void setFdTelephoNumber(String fdTelephoNumber) {
		this.fdTelephoNumber = fdTelephoNumber;
	}

	public String getFdResourceDetail() {
		return fdResourceDetail;
	}

	public void setFdResourceDetail(String fdResourceDetail) {
		this.fdResourceDetail = fdResourceDetail;
	}


	/**
	 * @return 返回 docCategory
	 */
	public SysCategoryMain getDocCategory() {
		return docCategory;
	}

	/**
	 * @param docCategory 要设置的 docCategory
	 */
	public void setDocCategory(SysCategoryMain docCategory) {
		this.docCategory = docCategory;
	}
	
	/**
	 * Names KmResourceInfoForm as the form this model converts to; getToFormPropertyMap supplies
	 * the property names that differ between the two.
	 */
	public Class getFormClass() {
		return KmResourceInfoForm.class;
	}

	/**
	 * @return 返回 infoKeeper
	 */
	public List getFdInfoKeeper() {
		return fdInfoKeeper;
	}

	/**
	 * @param infoKeeper 要设置的 infoKeeper
	 */
	public void setFdInfoKeeper(List infoKeeper) {
		this.fdInfoKeeper = infoKeeper;
	}

	/**
	 * Parent entries are copied first, so the puts below override any parent entry with the same
	 * key. Creator name and category id and name are flattened to single form fields; for example,
	 * docCategory.fdName becomes docCategoryName. The keeper list goes through
	 * ModelConvertor_ModelListToString, whose two colon-separated specs pair form fields with
	 * keeper properties in order: fdInfoKeeperIds with fdId, and fdInfoKeeperNames with fdName.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdName", "docCreatorNames");
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
			// 资源保管员
			toFormPropertyMap.put(
					"fdInfoKeeper",
					new ModelConvertor_ModelListToString(
							"fdInfoKeeperIds:fdInfoKeeperNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}


	/**
	 * @return 返回 infoContains
	 */
	public List getFdInfoContains() {
		return fdInfoContains;
	}

	/**
	 * @param infoContains 要设置的 infoContains
	 */
	public void setFdInfoContains(List infoContains) {
		this.fdInfoContains = infoContains;
	}

	public String getFdResourceNo() {
		return fdResourceNo;
	}

	public void setFdResourceNo(String fdResourceNo) {
		this.fdResourceNo = fdResourceNo;
	}
	
	public List getSysWfTemplateModels() {
		return sysWfTemplateModels;
	}

	public void setSysWfTemplateModels(List sysWfTemplateModels) {
		this.sysWfTemplateModels = sysWfTemplateModels;
	}

	/**
	 * Extends the reader list by passing the keepers first and then the editors to
	 * ArrayUtil.concatTwoList together with authAllReaders. The isEmpty check skips a null or
	 * empty list, so a resource with no keepers contributes only its editors.
	 */
	protected void recalculateReaderField() {
        List tmpList = null;
        tmpList = getFdInfoKeeper();
        if (!com.selnotix.kmss.util.ArrayUtil.isEmpty(tmpList)) {
			com.selnotix.kmss.util.ArrayUtil
					.concatTwoList(tmpList, authAllReaders);
		}
        tmpList = getAuthEditors();
        if (!com.selnotix.kmss.util.ArrayUtil.isEmpty(tmpList)) {
			com.selnotix.kmss.util.ArrayUtil
					.concatTwoList(tmpList, authAllReaders);
		}
    }
	
	public Date getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(Date fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}
	/**
	 * Declared after its accessors. recalculateFields overwrites it with the current time on every
	 * call, so a value set through setFdLastModifiedTime lasts only until the next recalculation.
	 */
	protected Date fdLastModifiedTime = null;

	/**
	 * Order matters: super.recalculateFields runs first, so whatever the parent computes is in
	 * place before keepers and editors are added, and the timestamp is taken last.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
		recalculateReaderField();
		setFdLastModifiedTime(new Date());
		
	}
}
