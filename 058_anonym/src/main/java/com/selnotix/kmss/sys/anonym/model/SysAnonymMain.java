/*
 * Anonymous document model. It holds a category, name, status, deletion flag, summary, create,
 * alter and publish times, and a creator, all as plain properties. The mapping onto
 * SysAnonymMainForm is built once into a static table shared by all instances. The table adds
 * datetime formatting for the three time fields and flattens the creator and category names into
 * form properties.
 */
package com.selnotix.kmss.sys.anonym.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.anonym.forms.SysAnonymMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 匿名文档
 *
 */
public class SysAnonymMain extends BaseCoreInnerModel {

	/**
	 * The field is volatile so that a thread which reads a non-null value sees the complete table.
	 * The table is filled in a local variable and assigned only at the end.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;
	@SuppressWarnings("unchecked")
	public Class<SysAnonymMainForm> getFormClass() {
		return SysAnonymMainForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are added before this class's entries, so a key defined both
			// there and here takes the value set here.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// All three time fields use datetime formatting here, whereas SysAnonymCommon formats
			// docCreateTime as a date only.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlterTime", new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docPublishTime", new ModelConvertor_Common("docPublishTime").setDateTimeType("datetime"));
			// The string value renames a nested path. docCreator.fdName on the model becomes
			// docCreatorName on the form, and fdCategory.fdName becomes fdCategoryName.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");
			SysAnonymMain.toFormPropertyMap = toFormPropertyMap;
		}
		// This returns the static table. The local variable built above is out of scope here.
		return toFormPropertyMap;
	}

	/** 
	 * 类别
	 */
    private SysAnonymCate fdCategory;

	/**
	 * 名称
	 */
    private String fdName;
    
    /**
     * 状态
     */
    private Integer fdStatus;


    /**
     * 是否删除
     */
    private Integer fdDelete;
    
    /**
     * 摘要
     */
    private String fdSummary;
    
    /**
     * 创建时间
     */
    private Date docCreateTime;
    
    /**
     * 修改时间
     */
    private Date docAlterTime;
    
    /**
     * 发布时间
     */
    private Date docPublishTime;

	/**
	 * 创建者
	 */
    private SysOrgPerson docCreator;
    
	/**
	 * 重新计算冗余字段
	 */
	@Override
	public void recalculateFields() {
		// This calls the parent and adds no derived fields of its own.
		super.recalculateFields();
	}

	public SysAnonymCate getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(SysAnonymCate fdCategory) {
		this.fdCategory = fdCategory;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	public Integer getFdDelete() {
		return fdDelete;
	}

	public void setFdDelete(Integer fdDelete) {
		this.fdDelete = fdDelete;
	}

	public String getFdSummary() {
		return fdSummary;
	}

	public void setFdSummary(String fdSummary) {
		this.fdSummary = fdSummary;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}
}
