/*
 * Carries a start IP, an end IP and a remark for one network strategy entry, and names
 * SysProfileNetworkStrategy as its model. The values are kept exactly as the strings bound to the
 * form; nothing here parses or checks them.
 */
package com.selnotix.kmss.sys.profile.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.profile.model.SysProfileNetworkStrategy;

public class SysProfileNetworkStrategyForm extends ExtendForm {
	
	//访问起始IP
	private String fdStartIp;
	//访问结束IP
	private String fdEndIp;
	//IP备注
	private String fdMark;

	/**
	 * Returns a raw Class that names the entity this form is converted to.
	 */
	public Class getModelClass() {
		return SysProfileNetworkStrategy.class;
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
