/*
 * Has the same fields as SysAttFile but is its own entity, so a copied row lives apart from the
 * live file records. Unlike SysAttFile it sets no defaults: location, status and creation time
 * stay null unless they are copied from the original row.
 */
package com.selnotix.kmss.sys.filestore.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.Date;

/**
 * Copy of a sys_att_file row whose file was moved to the history folder (sys_att_file_bak).
 */
public class SysAttFileBak extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdMd5;

	private Long fdFileSize;

	private String fdFilePath;

	/**
	 * Null until set; SysAttFile starts this at server.
	 */
	private String fdAttLocation;

	/**
	 * The catalog still decides the folder that fdFilePath is relative to.
	 */
	private SysAttCatalog fdCata;

	private Integer fdStatus;

	/**
	 * No default, so the original's creation time survives the copy only if it is set explicitly.
	 */
	private Date docCreateTime;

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
