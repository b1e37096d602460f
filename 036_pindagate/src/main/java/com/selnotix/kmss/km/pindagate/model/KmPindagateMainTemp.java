/*
 * Holds a KmPindagateMainTemp record, extending ExtendAuthTmpModel: a subject, order number,
 * category, creator, creation time, question list and a select-all flag. The subject is read and
 * written through SysLangUtil, and getFdName returns the same value, so code reading the name gets
 * the subject. getToFormPropertyMap builds, once for all instances, the mapping of the creator,
 * category, questions, creation time and auth area onto KmPindagateMainTempForm fields.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateMainTempForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class KmPindagateMainTemp extends ExtendAuthTmpModel implements ISysAuthAreaModel {

	protected String docSubject;
	private static final long serialVersionUID = -4820592702537588601L;


	public String getDocSubject() {
		// Passes the property name and the stored field to SysLangUtil.getPropValue and returns
		// its result instead of the field itself; the setter sets the field first and then hands
		// the same value to SysLangUtil.setPropValue.
		return SysLangUtil.getPropValue(this, "docSubject", docSubject);
	}

	/**
	 * 设置主题
	 */
	public void setDocSubject(String docSubject) {
	    this.docSubject = docSubject;
        SysLangUtil.setPropValue(this, "docSubject", docSubject);
	}

    @Override
    public String getFdName() {
       // Delegates to getDocSubject, so the name goes through the same SysLangUtil lookup as the
       // subject.
       return getDocSubject();
    }
	protected Long fdOrder;

	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}
	
	protected SysCategoryMain docCategory = null;

	/**
     * 创建时间
     */
    protected Date docCreateTime;

	public Date getDocCreateTime() {
        return docCreateTime;
    }
    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }
    
    public SysCategoryMain getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysCategoryMain docCategory) {
		this.docCategory = docCategory;
	}
    /**
     * 拟稿人
     */
    protected SysOrgPerson docCreator;

    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson creator) {
        docCreator = creator;
    }
    
    
	protected List<KmPindagateQuestion> fdItems = new ArrayList<KmPindagateQuestion>();
	
	/**
	 * Returns the list itself, so questions added to it belong to this record directly.
	 */
	public List<KmPindagateQuestion> getFdItems() {
		return fdItems;
	}

	public void setFdItems(List<KmPindagateQuestion> fdItems) {
		this.fdItems = fdItems;
	}
	
	@Override
	public Class getFormClass() {
		return KmPindagateMainTempForm.class;
	}
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built in a local map and assigned to the volatile static field only when complete.
		// Concurrent first callers may each build one; the last assignment stays, and both hold
		// the same entries.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdId","docCreatorId");
			map.put("docCreator.fdName","docCreatorName");
			// The category reference flattens to fdCategoryName and fdCategoryId on the form.
			map.put("docCategory.fdName", "fdCategoryName");
        	map.put("docCategory.fdId", "fdCategoryId");
			// 问题实体
			map.put("fdItems", new ModelConvertor_ModelListToFormList("fdItems"));
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			map.put("authArea.fdId",
                    "authAreaId");
			map.put("authArea.fdName",
                    "authAreaName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
	
	protected Boolean fdSelectAll;
	public Boolean getFdSelectAll() {
		return fdSelectAll;
	}

	public void setFdSelectAll(Boolean fdSelectAll) {
		this.fdSelectAll = fdSelectAll;
	}
	
}
