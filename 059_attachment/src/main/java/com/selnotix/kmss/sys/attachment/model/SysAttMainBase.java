package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.sys.attachment.forms.SysAttMainForm;

import java.util.Date;

/**
 * An attachment of a document (sys_att_main): the shared attachment fields plus upload and usage
 * data (uploader, order, download and borrow counts) and whether a saved file goes to the
 * conversion queue.
 */
public class SysAttMainBase extends SysAttBase {

	private static final long serialVersionUID = 1L;

	private Integer fdOrder;

	private String fdUploaderId;

	private String fdCreatorId;

	private Date fdUploadTime = new Date();

	private Date fdLastOpenTime;

	private Integer downloadSum = 0;

	private Long fdBorrowCount;

	/** Whether saving this attachment adds its file to the conversion queue (not persisted). */
	private transient boolean addQueue = true;

	@Override
	public Class getFormClass() {
		return SysAttMainForm.class;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdUploaderId() {
		return fdUploaderId;
	}

	public void setFdUploaderId(String fdUploaderId) {
		this.fdUploaderId = fdUploaderId;
	}

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public Date getFdUploadTime() {
		return fdUploadTime;
	}

	public void setFdUploadTime(Date fdUploadTime) {
		this.fdUploadTime = fdUploadTime;
	}

	public Date getFdLastOpenTime() {
		return fdLastOpenTime;
	}

	public void setFdLastOpenTime(Date fdLastOpenTime) {
		this.fdLastOpenTime = fdLastOpenTime;
	}

	public Integer getDownloadSum() {
		return downloadSum;
	}

	public void setDownloadSum(Integer downloadSum) {
		this.downloadSum = downloadSum;
	}

	public Long getFdBorrowCount() {
		return fdBorrowCount;
	}

	public void setFdBorrowCount(Long fdBorrowCount) {
		this.fdBorrowCount = fdBorrowCount;
	}

	public boolean isAddQueue() {
		return addQueue;
	}

	public void setAddQueue(boolean addQueue) {
		this.addQueue = addQueue;
	}
}
