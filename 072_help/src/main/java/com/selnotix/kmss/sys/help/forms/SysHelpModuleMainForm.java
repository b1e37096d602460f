/*
 * Wraps a list of SysHelpModuleForm entries so one submit can carry several module definitions; it
 * binds to no model class.
 */
package com.selnotix.kmss.sys.help.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

public class SysHelpModuleMainForm extends ExtendForm {
    private static final long serialVersionUID = -9020619533309718408L;

	@Override
	public Class getModelClass() {
		return null;
	}
	
	private List<SysHelpModuleForm> moduleList = new AutoArrayList(SysHelpModuleForm.class);

	public List<SysHelpModuleForm> getModuleList() {
		return moduleList;
	}

	public void setModuleList(List<SysHelpModuleForm> moduleList) {
		this.moduleList = moduleList;
	}

}
