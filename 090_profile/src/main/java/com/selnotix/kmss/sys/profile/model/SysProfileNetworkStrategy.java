/*
 * Network range record made of a start IP, end IP and remark, with creator details from
 * BaseCreateInfoModel. It converts to SysProfileNetworkStrategyForm.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.profile.forms.SysProfileNetworkStrategyForm;

public class SysProfileNetworkStrategy extends BaseCreateInfoModel {

	/**
	 * Both range ends are plain strings; this class never parses or compares them.
	 */
	private String fdStartIp;

	private String fdEndIp;

	private String fdMark;

	@Override
	public Class getFormClass() {
		return SysProfileNetworkStrategyForm.class;
	}

	public String getFdStartIp() {
		return fdStartIp;
	}

	public void setFdStartIp(String fdStartIp) {
		this.fdStartIp = fdStartIp;
	}

	public String getFdEndIp() {
		return fdEndIp;
	}

	public void setFdEndIp(String fdEndIp) {
		this.fdEndIp = fdEndIp;
	}

	public String getFdMark() {
		return fdMark;
	}

	public void setFdMark(String fdMark) {
		this.fdMark = fdMark;
	}
}
