/*
 * Failed-job log entry built on the document base record. It adds the push channel number and the
 * target recipients for its alerts, and names SysLogFaileJobForm as its form.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.log.forms.SysLogFaileJobForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 异常任务日志
 */
public class SysLogFaileJob extends SysDocBaseInfo  implements Serializable,InterceptFieldEnabled,ISysNotifyModel{
	private String fdNotifyType;// 推送通道编号
	/**
	 * Kept as a single string; the code here does not split or check it.
	 */
	private String fdNotifyTargets;// 推送通道目标人

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdNotifyTargets() {
		return fdNotifyTargets;
	}

	public void setFdNotifyTargets(String fdNotifyTargets) {
		this.fdNotifyTargets = fdNotifyTargets;
	}

	 public Class getFormClass() {
			return SysLogFaileJobForm.class;
		}
}
