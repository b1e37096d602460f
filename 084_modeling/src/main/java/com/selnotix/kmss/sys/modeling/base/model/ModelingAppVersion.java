/*
 * Records one version of a modeling application. It holds the version number, the status, the
 * creator, modifier and publisher with their times, and the IDs of the original version and the
 * previous version. getFdOrder derives a sort value from the status alone. getToFormPropertyMap
 * builds a class-wide map once, adding the application's ID and name to the inherited mappings for
 * ModelingAppVersionForm.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppVersionForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class ModelingAppVersion extends BaseModel{
	
	/**
	 * 版本号
	 */
	private Integer fdVersion;
	

	public Integer getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(Integer fdVersion) {
		this.fdVersion = fdVersion;
	}

	/**
	 * 应用
	 */
	private ModelingApplication fdApplication;

    public ModelingApplication getFdApplication() {
		return fdApplication;
	}
    
	public void setFdApplication(ModelingApplication fdApplication) {
		this.fdApplication = fdApplication;
	}
    
    
	/**
	 * 版本状态 1.创建中 cur 运行中 pre 贮存中
	 */
    private String fdStatus;

    public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}
    
	/**
	 * 序号，当前版本最小
	 */
    private Integer fdOrder;

    /**
     * Derives the order from fdStatus only. "cur" in any letter case, for example "CUR", gives 0.
     * Every other status, including null and "pre", gives null.
     */
    public Integer getFdOrder() {
    	if("cur".equalsIgnoreCase(fdStatus)) {
    		return 0;
    	}
		return null;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
	
    
	/**
	 * 创建人
	 */
    private SysOrgPerson fdCreator;
    public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	/**
	 * 创建时间
	 */
    private Date fdCreateTime;
    public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * 修改人
	 */
    private SysOrgPerson fdModifier;
    public SysOrgPerson getFdModifier() {
		return fdModifier;
	}

	public void setFdModifier(SysOrgPerson fdModifier) {
		this.fdModifier = fdModifier;
	}

	/**
	 * 最后修改时间
	 */
    private Date fdUpdateTime;

    public Date getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(Date fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	/**
	 * 发布人
	 */
    private SysOrgPerson fdPublisher;
    
    public SysOrgPerson getFdPublisher() {
		return fdPublisher;
	}

	public void setFdPublisher(SysOrgPerson fdPublisher) {
		this.fdPublisher = fdPublisher;
	}
	
	/**
	 * 发布时间
	 */
    private Date fdPublishTime;
	public Date getFdPublishTime() {
		return fdPublishTime;
	}

	public void setFdPublishTime(Date fdPublishTime) {
		this.fdPublishTime = fdPublishTime;
	}

	/**
	 * 建模应用ID（原始版本号）
	 */
	private String fdOriginVersionId;
	public String getFdOriginVersionId() {
		return fdOriginVersionId;
	}

	public void setFdOriginVersionId(String fdOriginVersionId) {
		this.fdOriginVersionId = fdOriginVersionId;
	}
	
	/**
	 * 前一个版本ID
	 */
	private String fdBaseVersionId;

	public String getFdBaseVersionId() {
		return fdBaseVersionId;
	}

	public void setFdBaseVersionId(String fdBaseVersionId) {
		this.fdBaseVersionId = fdBaseVersionId;
	}


	@SuppressWarnings("rawtypes")
	@Override
	public Class getFormClass() {
		return ModelingAppVersionForm.class;
	}


	/**
	 * Static, so one map serves every version object; it is created on the first call and reused
	 * afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
			if (toFormPropertyMap==null) {
				toFormPropertyMap = new ModelToFormPropertyMap();
				// Starts from BaseModel's mappings, then adds the application's ID and name as
				// fdApplicationId and fdApplicationName.
				toFormPropertyMap.putAll(super.getToFormPropertyMap());
				toFormPropertyMap.put("fdApplication.fdId",
						"fdApplicationId");
				toFormPropertyMap.put("fdApplication.fdName",
						"fdApplicationName");
				
			}
			return toFormPropertyMap;
	}
    
}
