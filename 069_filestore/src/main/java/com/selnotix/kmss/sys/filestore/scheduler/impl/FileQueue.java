/*
 * Holds one conversion task as the dispatchers read it, and through ITask a converter sees the
 * row's ids, extension, converter key and parameter, plus the encryption mode of stored files.
 * Every field except filePath is fixed by the constructor. filePath starts null and is filled in
 * later through setFilePath, so getFilePath returns null until a caller has set it. The other
 * getters (convert number, finish flag, status, dispenser, times) are not part of ITask and are
 * reachable only on this class.
 */
package com.selnotix.kmss.sys.filestore.scheduler.impl;

import com.selnotix.kmss.sys.filestore.scheduler.ITask;

import java.util.Date;

/**
 * A waiting conversion task read from sys_file_convert_queue.
 */
public class FileQueue implements ITask {

	private final String fdId;

	private final String fdFileId;

	private final String fdAttMainId;

	private final String fdFileExtName;

	private final String fdConverterKey;

	private final String fdConverterParam;

	private final Integer fdConvertNumber;

	private final Boolean fdIsFinish;

	private final Integer fdConvertStatus;

	private final String fdDispenser;

	private final Date fdStatusTime;

	private final Date fdCreateTime;

	private final String cryptionMode;

	/**
	 * This is the only mutable field. The constructor leaves it null, and it is set once the
	 * stored file's full path is known.
	 */
	private String filePath;

	/**
	 * Arguments are stored exactly as given, with no null checks, and the Date arguments are kept
	 * as the same objects rather than copied.
	 */
	public FileQueue(String fdId, String fdFileId, String fdAttMainId, String fdFileExtName, String fdConverterKey,
			String fdConverterParam, Integer fdConvertNumber, Boolean fdIsFinish, Integer fdConvertStatus,
			String fdDispenser, Date fdStatusTime, Date fdCreateTime, String cryptionMode) {
		this.fdId = fdId;
		this.fdFileId = fdFileId;
		this.fdAttMainId = fdAttMainId;
		this.fdFileExtName = fdFileExtName;
		this.fdConverterKey = fdConverterKey;
		this.fdConverterParam = fdConverterParam;
		this.fdConvertNumber = fdConvertNumber;
		this.fdIsFinish = fdIsFinish;
		this.fdConvertStatus = fdConvertStatus;
		this.fdDispenser = fdDispenser;
		this.fdStatusTime = fdStatusTime;
		this.fdCreateTime = fdCreateTime;
		this.cryptionMode = cryptionMode;
	}

	@Override
	public String getFdId() {
		return fdId;
	}

	@Override
	public String getFdFileId() {
		return fdFileId;
	}

	@Override
	public String getFdAttMainId() {
		return fdAttMainId;
	}

	@Override
	public String getFdFileExtName() {
		return fdFileExtName;
	}

	@Override
	public String getFdConverterKey() {
		return fdConverterKey;
	}

	@Override
	public String getFdConverterParam() {
		return fdConverterParam;
	}

	public Integer getFdConvertNumber() {
		return fdConvertNumber;
	}

	public Boolean getFdIsFinish() {
		return fdIsFinish;
	}

	public Integer getFdConvertStatus() {
		return fdConvertStatus;
	}

	public String getFdDispenser() {
		return fdDispenser;
	}

	public Date getFdStatusTime() {
		return fdStatusTime;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public String getCryptionMode() {
		return cryptionMode;
	}
}
