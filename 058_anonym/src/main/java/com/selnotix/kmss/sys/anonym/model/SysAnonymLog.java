/*
 * Log entry for an operation on an anonymous document. It records who acted, when, at which node,
 * with what message and at what status, along with the document, the category before and after the
 * change, and a model id, model name and key. The form mapping table is built once into a static
 * field shared by all instances. It formats the operation time and flattens the operator, category
 * and document names into single form properties.
 */
package com.selnotix.kmss.sys.anonym.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.anonym.forms.SysAnonymLogForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 匿名日志
 *
 */
public class SysAnonymLog extends BaseModel {

	/**
	 * The field is volatile so that a thread which sees it non-null also sees the fully filled
	 * table.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;
	@SuppressWarnings("unchecked")
	public Class<SysAnonymLogForm> getFormClass() {
		return SysAnonymLogForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// The table is built locally and published only once it is complete. Concurrent first
			// calls may each build an equal table.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries go in first, so the entries below win for any key they share
			// with it.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// docOptTime is the only time field this class maps, and it is formatted with both
			// date and time.
			toFormPropertyMap.put("docOptTime", new ModelConvertor_Common("docOptTime").setDateTimeType("datetime"));
			// docOptor.fdName on the model is exposed as docOptorName on the form. The two
			// category paths below follow the same pattern, and this keeps the before and after
			// names apart.
			toFormPropertyMap.put("docOptor.fdName", "docOptorName");
			toFormPropertyMap.put("beforeCategory.fdName", "beforeCategoryName");
			toFormPropertyMap.put("nowCategory.fdName", "nowCategoryName");
            // The linked document's name is flattened into sysAnonymMainName.
            toFormPropertyMap.put("sysAnonymMain.fdName", "sysAnonymMainName");
			SysAnonymLog.toFormPropertyMap = toFormPropertyMap;
		}
		// Once the first call has completed, this returns the shared static table.
		return toFormPropertyMap;
	}

	/** 
	 * 名称
	 */
    private String fdName;
    
    /**
     * 状态
     */
    private Integer fdStatus;

	/**
	 * 删除标记
	 */
	private Integer fdDelete;
    
    /**
     * 关联模型ID
     */
    private String fdModelId;
    
    /**
     * 关联模型名称
     */
    private String fdModelName;
    
    /**
     * 唯一标识
     */
    private String fdKey;

	/**
	 * 文档
	 */
	private SysAnonymMain sysAnonymMain;
    
    /**
     * 操作节点
     */
    private String fdOptNode;
    
    /**
     * 操作信息
     */
    private String fdOptInfo;
    
    /**
     * 操作时间
     */
    private Date docOptTime;

	/**
	 * 操作人员
	 */
    private SysOrgPerson docOptor;   

	/**
	 * 更改前类别
	 */
    private SysAnonymCate beforeCategory;
    
    /**
     * 更改后类别
     */
    private SysAnonymCate nowCategory;

	public Integer getFdDelete() {
		return fdDelete;
	}

	public void setFdDelete(Integer fdDelete) {
		this.fdDelete = fdDelete;
	}


	public SysAnonymCate getBeforeCategory() {
		return beforeCategory;
	}

	public void setBeforeCategory(SysAnonymCate beforeCategory) {
		this.beforeCategory = beforeCategory;
	}

	public SysAnonymCate getNowCategory() {
		return nowCategory;
	}

	public void setNowCategory(SysAnonymCate nowCategory) {
		this.nowCategory = nowCategory;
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

	public String getFdOptNode() {
		return fdOptNode;
	}

	public void setFdOptNode(String fdOptNode) {
		this.fdOptNode = fdOptNode;
	}

	public String getFdOptInfo() {
		return fdOptInfo;
	}

	public void setFdOptInfo(String fdOptInfo) {
		this.fdOptInfo = fdOptInfo;
	}

	public Date getDocOptTime() {
		return docOptTime;
	}

	public void setDocOptTime(Date docOptTime) {
		this.docOptTime = docOptTime;
	}

	public SysOrgPerson getDocOptor() {
		return docOptor;
	}

	public void setDocOptor(SysOrgPerson docOptor) {
		this.docOptor = docOptor;
	}

	/**
	 * 重新计算冗余字段
	 */
	@Override
	public void recalculateFields() {
		// This only defers to the parent. No field here is derived from another.
		super.recalculateFields();
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public SysAnonymMain getSysAnonymMain() {
		return sysAnonymMain;
	}

	public void setSysAnonymMain(SysAnonymMain sysAnonymMain) {
		this.sysAnonymMain = sysAnonymMain;
	}
}
