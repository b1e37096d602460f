package com.selnotix.kmss.sys.filestore.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.Date;

/**
 * A stored file of the file store (sys_att_file): its path relative to its catalog (or to
 * kmss.resource.path), its size and MD5, and the location key of the store that holds it.
 * Attachments (sys_att_main) point at it by fdFileId; one file may serve several of them.
 */
public class SysAttFile extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdMd5;

	private Long fdFileSize;

	private String fdFilePath;

	private String fdAttLocation = "server";

	private SysAttCatalog fdCata;

	private Integer fdStatus = 1;

	private Date docCreateTime = new Date();

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdMd5() {
		return fdMd5;
	}

	public void setFdMd5(String fdMd5) {
		this.fdMd5 = fdMd5;
	}

	public Long getFdFileSize() {
		return fdFileSize;
	}

	public void setFdFileSize(Long fdFileSize) {
		this.fdFileSize = fdFileSize;
	}

	public String getFdFilePath() {
		return fdFilePath;
	}

	public void setFdFilePath(String fdFilePath) {
		this.fdFilePath = fdFilePath;
	}

	public String getFdAttLocation() {
		return fdAttLocation;
	}

	public void setFdAttLocation(String fdAttLocation) {
		this.fdAttLocation = fdAttLocation;
	}

	public SysAttCatalog getFdCata() {
		return fdCata;
	}

	public void setFdCata(SysAttCatalog fdCata) {
		this.fdCata = fdCata;
	}

	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
}
