/*
 * Base model that business modules extend. It holds name, author, numbering, summary, content and
 * ten typed extension fields, and it describes how these map onto SysAnonymCommonForm.
 * getToFormPropertyMap builds the mapping table on first use and stores it in a static field.
 * Every instance shares that table, including instances of subclasses that do not override the
 * method. Content is read and written through the lazy-field hooks; every other property uses its
 * plain field.
 */
package com.selnotix.kmss.sys.anonym.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.anonym.data.AnonymExtModel;
import com.selnotix.kmss.sys.anonym.forms.SysAnonymCommonForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

import java.util.Date;

/**
 * 通用模型，开发者通过继承自定义业务模块
 *
 */
public class SysAnonymCommon extends AnonymExtModel implements InterceptFieldEnabled {

	/**
	 * The field is volatile so that a thread which reads a non-null value also sees every entry
	 * that was put into the map before it was assigned.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;
	/**
	 * Names the form class that pairs with this model when converting.
	 */
	@SuppressWarnings("unchecked")
	public Class<SysAnonymCommonForm> getFormClass() {
		return SysAnonymCommonForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// The table is filled in a local variable and assigned to the static field only once
			// it is complete. If two threads make the first call at the same time, each builds an
			// equal table and the last assignment wins.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied first, so any put below that uses the same key
			// overrides the parent's entry.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// docCreateTime is formatted as a date only. The other time fields here are formatted
			// as date and time.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("date"));
			toFormPropertyMap.put("docAlterTime", new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docPublishTime", new ModelConvertor_Common("docPublishTime").setDateTimeType("datetime"));
			// docField6 to docField8 are the Date-typed extension fields, so they get datetime
			// formatting. The String, Integer and Boolean extension fields have no entry of their
			// own in this table.
			toFormPropertyMap.put("docField6", new ModelConvertor_Common("docField6").setDateTimeType("datetime"));
			toFormPropertyMap.put("docField7", new ModelConvertor_Common("docField7").setDateTimeType("datetime"));
			toFormPropertyMap.put("docField8", new ModelConvertor_Common("docField8").setDateTimeType("datetime"));
			// A plain String value renames a path. For example, the model path
			// sysAnonymCate.fdName becomes the flat form property anonymCateName, and
			// sysAnonymCate.fdId becomes anonymCateId.
			toFormPropertyMap.put("sysAnonymCate.fdName", "anonymCateName");
			toFormPropertyMap.put("sysAnonymCate.fdId", "anonymCateId");
			SysAnonymCommon.toFormPropertyMap = toFormPropertyMap;
		}
		// The local variable is out of scope here, so this returns the static field. After the
		// first call that field is never null.
		return toFormPropertyMap;
	}

	/** 
	 * 名称
	 */
    private String fdName;

	/** 
	 * 作者名称
	 */
    private String docAuthorName; 
    
	/** 
	 * 修改者名称
	 */
    private String docAlterorName; 
  
	/** 
	 * 创建者名称
	 */
    private String docCreatorName; 
    
	/** 
	 * 创建部门名称
	 */
    private String fdDeptName;

	/**
	 * 编号
	 */
    private String fdNumber;
    
    /**
     * 顺序号
     */
    private Integer fdOrder;
    
    /**
     * 简介
     */
    private String fdSummary;

	/**
	 * 内容
	 */
    private String docContent;
    
    /**
     * 是否有效
     */
    private Boolean fdIsAvailable;
    
    /**
	 * 扩展字段一
	 */
    private String docField1;

	/**
	 * 扩展字段二
	 */
    private String docField2;

	/**
	 * 扩展字段三
	 */
    private String docField3;

	/**
	 * 扩展字段四
	 */
    private String docField4;

	/**
	 * 扩展字段五
	 */
    private String docField5;

	/**
	 * 扩展字段六
	 */
	private Date docField6;

	/**
	 * 扩展字段七
	 */
    private Date docField7;

	/**
	 * 扩展字段八
	 */
    private Date docField8;

	/**
	 * 扩展字段九
	 */
    private Integer docField9;

	/**
	 * 扩展字段十
	 */
    private Boolean docField10;

	public Date getDocField6() {
		return docField6;
	}

	public void setDocField6(Date docField6) {
		this.docField6 = docField6;
	}

	public Date getDocField7() {
		return docField7;
	}

	public void setDocField7(Date docField7) {
		this.docField7 = docField7;
	}

	public Date getDocField8() {
		return docField8;
	}

	public void setDocField8(Date docField8) {
		this.docField8 = docField8;
	}

	public Integer getDocField9() {
		return docField9;
	}

	public void setDocField9(Integer docField9) {
		this.docField9 = docField9;
	}

	public Boolean getDocField10() {
		return docField10;
	}

	public void setDocField10(Boolean docField10) {
		this.docField10 = docField10;
	}
	
	/**
	 * 重新计算冗余字段
	 */
	@Override
	public void recalculateFields() {
		// This only delegates to the parent. The class adds no redundant fields of its own to
		// recalculate.
		super.recalculateFields();
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getDocAuthorName() {
		return docAuthorName;
	}

	public void setDocAuthorName(String docAuthorName) {
		this.docAuthorName = docAuthorName;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getFdDeptName() {
		return fdDeptName;
	}

	public void setFdDeptName(String fdDeptName) {
		this.fdDeptName = fdDeptName;
	}

	public String getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdSummary() {
		return fdSummary;
	}

	public void setFdSummary(String fdSummary) {
		this.fdSummary = fdSummary;
	}

	public String getDocContent() {
		// Unlike the other getters, this passes the property name and the current field value to
		// readLazyField and returns what that call gives back, not the field itself.
		return (String) readLazyField("docContent",docContent);
	}

	public void setDocContent(String docContent) {
		// The field receives the result of writeLazyField, which is given both the old and the new
		// value, not the argument directly. Assigning docContent elsewhere without this call would
		// skip that handling.
		this.docContent = (String) writeLazyField("docContent",this.docContent,docContent);
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getDocField1() {
		return docField1;
	}

	public void setDocField1(String docField1) {
		this.docField1 = docField1;
	}

	public String getDocField2() {
		return docField2;
	}

	public void setDocField2(String docField2) {
		this.docField2 = docField2;
	}

	public String getDocField3() {
		return docField3;
	}

	public void setDocField3(String docField3) {
		this.docField3 = docField3;
	}

	public String getDocField4() {
		return docField4;
	}

	public void setDocField4(String docField4) {
		this.docField4 = docField4;
	}

	public String getDocField5() {
		return docField5;
	}

	public void setDocField5(String docField5) {
		this.docField5 = docField5;
	}
}
