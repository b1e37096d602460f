/*
 * A persistent conversion task: the stored file and attachment it serves, the converter that runs
 * it and with what parameters, and where it stands. A new instance starts waiting and unfinished,
 * with a count of zero and its creation time taken at construction. Status, finish flag and count
 * are independent fields, and nothing here keeps them consistent.
 */
package com.selnotix.kmss.sys.filestore.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.Date;

/**
 * A conversion task of a stored file (sys_file_convert_queue). fdConvertStatus: 0 waiting,
 * 1 assigned, 2 converting, 3 failed, 4 done, 5 failed in the converter library.
 */
public class SysFileConvertQueue extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdFileId;

	private String fdAttMainId;

	private String fdAttModelId;

	private String fdFileName;

	private String fdFileExtName;

	/**
	 * Type, key and parameters mirror ConvertParameter; its dispenser is kept in fdDispenser.
	 */
	private String fdConverterKey;

	private String fdConverterType;

	private String fdConverterParam;

	/**
	 * Starts at 0 for a new task; the class never changes it.
	 */
	private Integer fdConvertNumber = 0;

	/**
	 * Starts FALSE and is set apart from fdConvertStatus, so a writer that changes one must update
	 * the other.
	 */
	private Boolean fdIsFinish = Boolean.FALSE;

	/**
	 * Only the starting value 0 is fixed here; this class does not enforce the order of the later
	 * states.
	 */
	private Integer fdConvertStatus = 0;

	/**
	 * Holds local or remote, as ConvertParameter's dispenser does.
	 */
	private String fdDispenser;

	/**
	 * Null until a status is recorded, unlike fdCreateTime.
	 */
	private Date fdStatusTime;

	/**
	 * Taken when the object is built, not when the row is saved.
	 */
	private Date fdCreateTime = new Date();

	private String fdModelUrl;

	private String fdModelName;

	/**
	 * Plain strings; nothing here checks that the model url or the download url resolves.
	 */
	private String fdFileDownUrl;

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdFileId() {
		return fdFileId;
	}

	public void setFdFileId(String fdFileId) {
		this.fdFileId = fdFileId;
	}

	public String getFdAttMainId() {
		return fdAttMainId;
	}

	public void setFdAttMainId(String fdAttMainId) {
		this.fdAttMainId = fdAttMainId;
	}

	public String getFdAttModelId() {
		return fdAttModelId;
	}

	public void setFdAttModelId(String fdAttModelId) {
		this.fdAttModelId = fdAttModelId;
	}

	public String getFdFileName() {
		return fdFileName;
	}

	public void setFdFileName(String fdFileName) {
		this.fdFileName = fdFileName;
	}

	public String getFdFileExtName() {
		return fdFileExtName;
	}

	public void setFdFileExtName(String fdFileExtName) {
		this.fdFileExtName = fdFileExtName;
	}

	public String getFdConverterKey() {
		return fdConverterKey;
	}

	public void setFdConverterKey(String fdConverterKey) {
		this.fdConverterKey = fdConverterKey;
	}

	public String getFdConverterType() {
		return fdConverterType;
	}

	public void setFdConverterType(String fdConverterType) {
		this.fdConverterType = fdConverterType;
	}

	public String getFdConverterParam() {
		return fdConverterParam;
	}

	public void setFdConverterParam(String fdConverterParam) {
		this.fdConverterParam = fdConverterParam;
	}

	public Integer getFdConvertNumber() {
		return fdConvertNumber;
	}

	public void setFdConvertNumber(Integer fdConvertNumber) {
		this.fdConvertNumber = fdConvertNumber;
	}

	public Boolean getFdIsFinish() {
		return fdIsFinish;
	}

	public void setFdIsFinish(Boolean fdIsFinish) {
		this.fdIsFinish = fdIsFinish;
	}

	public Integer getFdConvertStatus() {
		return fdConvertStatus;
	}

	public void setFdConvertStatus(Integer fdConvertStatus) {
		this.fdConvertStatus = fdConvertStatus;
	}

	public String getFdDispenser() {
		return fdDispenser;
	}

	public void setFdDispenser(String fdDispenser) {
		this.fdDispenser = fdDispenser;
	}

	public Date getFdStatusTime() {
		return fdStatusTime;
	}

	public void setFdStatusTime(Date fdStatusTime) {
		this.fdStatusTime = fdStatusTime;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdModelUrl() {
		return fdModelUrl;
	}

	public void setFdModelUrl(String fdModelUrl) {
		this.fdModelUrl = fdModelUrl;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdFileDownUrl() {
		return fdFileDownUrl;
	}

	public void setFdFileDownUrl(String fdFileDownUrl) {
		this.fdFileDownUrl = fdFileDownUrl;
	}
}
