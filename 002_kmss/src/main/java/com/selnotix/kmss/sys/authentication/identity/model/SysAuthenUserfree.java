/*
 * Model that links a SysAuthenEntity to a freeze record made of a reason, an end time, a module
 * path and a validation scene, with plain getters and setters for each. Its conversion to
 * SysAuthenUserfreeForm uses the parent's property map, extended with a date conversion for the
 * end time.
 */
package com.selnotix.kmss.sys.authentication.identity.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authentication.identity.forms.SysAuthenUserfreeForm;

import java.util.Date;

/**
 * 免验证对外开放接口 
 * 
 */
public class SysAuthenUserfree extends BaseModel {
	/**
	 * 用户账号验证对象
	 */
	private SysAuthenEntity sysAuthenEntity;
	
	/**
	 * 冻结原因
	 */
	private String fdDongJie;
	/**
	 * 冻结结束时间
	 */
	private Date fdEffeiceTime;
	/**
	 * 冻结编辑模块路径
	 */
	private String fdModelPath;
	/**
	 * 验证场景
	 */
	private String fdValidateType;
	

	@Override
	public Class<SysAuthenUserfreeForm> getFormClass() {
		return SysAuthenUserfreeForm.class;
	}

	/**
	 * Static, so every instance shares one map, which is built on the first call to
	 * getToFormPropertyMap and kept for the life of the class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built lazily only while the field is still null, so later calls return the
		// same instance without copying the parent's entries again.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Only fdEffeiceTime gets its own convertor, with date-time type "date"; all other
			// properties keep the conversions inherited from the parent map.
			toFormPropertyMap.put("fdEffeiceTime",
			        new ModelConvertor_Common("fdEffeiceTime").setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Adds no derived fields of its own and only delegates to the parent.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}
	
	public String getFdDongJie() {
		return fdDongJie;
	}
	
	public void setFdDongJie(String fdDongJie) {
		this.fdDongJie = fdDongJie;
	}
	
	public Date getFdEffeiceTime() {
		return fdEffeiceTime;
	}
	
	public void setFdEffeiceTime(Date fdEffeiceTime) {
		this.fdEffeiceTime = fdEffeiceTime;
	}
	
	public String getFdModelPath() {
		return fdModelPath;
	}
	
	public void setFdModelPath(String fdModelPath) {
		this.fdModelPath = fdModelPath;
	}
	
	public String getFdValidateType() {
		return fdValidateType;
	}
	
	public void setFdValidateType(String fdValidateType) {
		this.fdValidateType = fdValidateType;
	}

	public SysAuthenEntity getSysAuthenEntity() {
		return sysAuthenEntity;
	}

	public void setSysAuthenEntity(SysAuthenEntity sysAuthenEntity) {
		this.sysAuthenEntity = sysAuthenEntity;
	}
	
}
