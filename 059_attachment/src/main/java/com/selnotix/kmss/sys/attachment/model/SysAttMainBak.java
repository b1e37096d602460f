/*
 * Holds a copy of an attachment record's fields (owning model, file data, order, uploader, creator
 * and times), plus the time and status of moving its file, through plain getters and setters. It
 * extends BaseModel directly rather than the live attachment base, so it has no blob or transient
 * content stream. The only default it sets is the moving status. Every other field stays null
 * until a caller copies a value in.
 */
package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.Date;

/**
 * An attachment record moved out of sys_att_main into the backup table (sys_att_main_bak),
 * waiting for its file to be moved to the history folder. fdMovingStatus: 0 waiting, 1 moved,
 * 2 file record missing, 3 file missing.
 */
public class SysAttMainBak extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdModelName;

	private String fdModelId;

	private String fdKey;

	private String fdFileName;

	private String fdContentType;

	private Double fdSize;

	private String fdFileId;

	private String fdFilePath;

	/**
	 * Unlike SysAttBase, which starts a record as type byte and location file, this class gives
	 * fdAttType and fdAttLocation no default, so both stay null unless they are set.
	 */
	private String fdAttType;

	private String fdAttLocation;

	/**
	 * A boxed Integer, so an order that was never copied stays null rather than 0.
	 */
	private Integer fdOrder;

	private String fdUploaderId;

	private String fdCreatorId;

	private Date fdUploadTime;

	/**
	 * No date is set by default here, unlike the live models, which stamp docCreateTime and
	 * fdUploadTime with the current time. Both stay null unless they are copied in.
	 */
	private Date docCreateTime;

	private Date fdMovingTime;

	/**
	 * New objects start at 0, the waiting state, so a fresh backup record counts as pending unless
	 * the caller sets another status.
	 */
	private Integer fdMovingStatus = 0;

	@Override
	public Class getFormClass() {
		// No form class is bound to this model.
		return null;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdFileName() {
		return fdFileName;
	}

	public void setFdFileName(String fdFileName) {
		this.fdFileName = fdFileName;
	}

	public String getFdContentType() {
		return fdContentType;
	}

	public void setFdContentType(String fdContentType) {
		this.fdContentType = fdContentType;
	}

	public Double getFdSize() {
		return fdSize;
	}

	public void setFdSize(Double fdSize) {
		this.fdSize = fdSize;
	}

	public String getFdFileId() {
		return fdFileId;
	}

	public void setFdFileId(String fdFileId) {
		this.fdFileId = fdFileId;
	}

	public String getFdFilePath() {
		return fdFilePath;
	}

	public void setFdFilePath(String fdFilePath) {
		this.fdFilePath = fdFilePath;
	}

	public String getFdAttType() {
		return fdAttType;
	}

	public void setFdAttType(String fdAttType) {
		this.fdAttType = fdAttType;
	}

	public String getFdAttLocation() {
		return fdAttLocation;
	}

	public void setFdAttLocation(String fdAttLocation) {
		this.fdAttLocation = fdAttLocation;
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

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getFdMovingTime() {
		return fdMovingTime;
	}

	public void setFdMovingTime(Date fdMovingTime) {
		this.fdMovingTime = fdMovingTime;
	}

	public Integer getFdMovingStatus() {
		return fdMovingStatus;
	}

	/**
	 * The value is stored as given, null included; only the meanings 0 to 3 from the class comment
	 * are defined.
	 */
	public void setFdMovingStatus(Integer fdMovingStatus) {
		this.fdMovingStatus = fdMovingStatus;
	}
}
