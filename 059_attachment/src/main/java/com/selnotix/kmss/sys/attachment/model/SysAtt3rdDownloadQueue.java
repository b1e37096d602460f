/*
 * Persistent model for one queued download of a third-party document attachment. It records the
 * task, status, document type, download method and sync flag, the owning model's id and name, the
 * attachment id, the creator, and create and update times. Apart from field defaults there is no
 * logic, only plain accessors. getFormClass ties it to SysAtt3rdDownloadQueueForm.
 */
package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.attachment.forms.SysAtt3rdDownloadQueueForm;

import java.util.Date;

/**
 * 存放三方文档下载附件信息
 *
 */
public class SysAtt3rdDownloadQueue extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdTaskId;

	/**
	 * 下载状态，默认0
	 */
	private Integer fdStatus = Integer.valueOf("0");

	/**
	 * 文档类别
	 */
	private Integer fdType;

	/**
	 * 下载方式，默认1
	 */
	private Integer fdDownloadMethod = Integer.valueOf("1");

	/**
	 * 是否同步文档编辑内容，默认同步
	 */
	private boolean fdSync = true;

	/**
	 * 模块id
	 */
	private String fdModelId;

	/**
	 * 模块名称
	 */
	private String fdModelName;

	/**
	 * 附件id
	 */
	private String fdAttMainId;

	/**
	 * 创建人
	 */
	private String fdCreatedBy;

	/**
	 * 创建时间
	 */
	private Date fdCreateTime;

	/**
	 * 修改时间
	 */
	private Date fdUpdateTime;

	/**
	 * Names the form class paired with this model, so form conversion produces a
	 * SysAtt3rdDownloadQueueForm.
	 */
	@Override
	public Class getFormClass() {
		return SysAtt3rdDownloadQueueForm.class;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public Integer getFdStatus() {
		return fdStatus;
	}

	/**
	 * Status is an Integer, so passing null here replaces the default 0 with no status at all.
	 */
	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	public Integer getFdDownloadMethod() {
		return fdDownloadMethod;
	}

	/**
	 * Passing null also clears the default method 1.
	 */
	public void setFdDownloadMethod(Integer fdDownloadMethod) {
		this.fdDownloadMethod = fdDownloadMethod;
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

	public String getFdAttMainId() {
		return fdAttMainId;
	}

	public void setFdAttMainId(String fdAttMainId) {
		this.fdAttMainId = fdAttMainId;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public Date getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(Date fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	public String getFdCreatedBy() {
		return fdCreatedBy;
	}

	public void setFdCreatedBy(String fdCreatedBy) {
		this.fdCreatedBy = fdCreatedBy;
	}

	public boolean isFdSync() {
		return fdSync;
	}

	/**
	 * fdSync is a primitive, so unlike the Integer fields it can never be null and is true until
	 * set otherwise.
	 */
	public void setFdSync(boolean fdSync) {
		this.fdSync = fdSync;
	}
}
