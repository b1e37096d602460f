/*
 * Lock record for one uploaded file and client IP, with a creation time and a version counter. Its
 * id is the MD5 of the file name joined to the IP, so two locks for the same pair get the same id.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.MD5Util;

import java.util.Date;
import java.util.Map;

/**
 * 
 * 文件上传解压锁
 */
public class SysLogFileLock extends BaseModel implements ComponentLockable {

	private static final long serialVersionUID = 1L;

	public SysLogFileLock(String fdFileName, String fdIp) {
		super();
		this.fdFileName = fdFileName;
		this.fdIp = fdIp;
		fdCreateTime = new Date();
		// No separator is placed between the two parts, and a null part becomes the text null in
		// the hashed input.
		fdId = MD5Util.getMD5String(this.fdFileName + this.fdIp);
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;

	}

	@Override
	public void recalculateFields() {

	}

	public SysDictModel getSysDictModel() {
		return null;
	}

	public void setSysDictModel(SysDictModel sysDictModel) {

	}

	/**
	 * Returns null: this model has no form class, and the form mapping, dictionary and extra
	 * property maps below also return null.
	 */
	public Class getFormClass() {
		return null;
	}

	public ModelToFormPropertyMap getToFormPropertyMap() {
		return null;
	}

	public Map<String, String> getDynamicMap() {
		return null;
	}

	public Map<String, Object> getCustomPropMap() {
		return null;
	}

	/**
	 * Starts at 1 for every new instance.
	 */
	private Integer version = 1;

	public void setVersion(Integer version){
		this.version = version;
	}

	public  Integer getVersion(){
		return this.version;
	}

	private String fdIp;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	private String fdFileName;

	public String getFdFileName() {
		return fdFileName;
	}

	public void setFdFileName(String fdFileName) {
		this.fdFileName = fdFileName;
	}

	private Date fdCreateTime;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

}
