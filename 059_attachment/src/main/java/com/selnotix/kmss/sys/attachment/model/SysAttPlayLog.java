/*
 * Stores one play-state record: the attachment's model id and key, the free-form param string, the
 * person it belongs to and a creation time, all through plain accessors.
 */
package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.Date;

/**
 * Play state (fdParam, e.g. the position reached) of an audio or video attachment, kept per
 * attachment (sys_att_play_log).
 */
public class SysAttPlayLog extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Together with fdKey, identifies the attachment; no model name is stored alongside it.
	 */
	private String fdModelId;

	private String fdKey;

	private String fdParam;

	private String fdPersonId;

	/**
	 * No default value, so it stays null unless it is set.
	 */
	private Date docCreateTime;

	@Override
	public Class getFormClass() {
		// No form class is bound to this model.
		return null;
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

	public String getFdParam() {
		return fdParam;
	}

	public void setFdParam(String fdParam) {
		this.fdParam = fdParam;
	}

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
}
