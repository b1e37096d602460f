/*
 * Profile config that adds to SysCfgProfileConfig one Boolean flag, fdIsModuleExist, which starts
 * as false, and marks the class Serializable.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.sys.config.design.SysCfgProfileConfig;

import java.io.Serializable;

public class KmsCommonSysProfile extends SysCfgProfileConfig implements Serializable {
	
	private Boolean fdIsModuleExist = false;
	
	public Boolean getFdIsModuleExist() {
		return this.fdIsModuleExist;
	}
	
	public void setFdIsModuleExist(Boolean fdIsModuleExist) {
		this.fdIsModuleExist = fdIsModuleExist;
	}

}
