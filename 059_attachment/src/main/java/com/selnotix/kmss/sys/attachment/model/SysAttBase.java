package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.io.InputStream;
import java.sql.Blob;
import java.util.Date;

/**
 * Fields shared by every stored attachment record: the owning document (model name, id and key),
 * the file (name, content type, size, file id and path), where the content lives (a file of the
 * file store, or the record's own blob) and, while saving, the stream that carries new content.
 */
public abstract class SysAttBase extends BaseModel implements Cloneable {

	private static final long serialVersionUID = 1L;

	/** Ordinary file attachment. */
	public static final String ATTACHMENT_TYPE_BYTE = "byte";

	/** Picture attachment. */
	public static final String ATTACHMENT_TYPE_PIC = "pic";

	/** Office document edited online. */
	public static final String ATTACHMENT_TYPE_OFFICE = "office";

	/** Content held in the file store (sys_att_file). */
	public static final String ATTACHMENT_LOCATION_FILE = "file";

	/** Content held in the record's own blob (fdData). */
	public static final String ATTACHMENT_LOCATION_DB = "db";

	protected String fdModelName;

	protected String fdModelId;

	protected String fdKey;

	protected String fdFileName;

	protected String fdContentType;

	protected Double fdSize;

	protected String fdFileId;

	protected String fdFilePath;

	protected String fdAttType = ATTACHMENT_TYPE_BYTE;

	protected String fdAttLocation = ATTACHMENT_LOCATION_FILE;

	protected Blob fdData;

	protected Date docCreateTime = new Date();

	/** New content to store on the next add or update; never persisted itself. */
	protected transient InputStream inputStream;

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

	public Blob getFdData() {
		return fdData;
	}

	public void setFdData(Blob fdData) {
		this.fdData = fdData;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * A shallow copy with the same field values, the id included; callers give the copy a new id
	 * before they save it.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
