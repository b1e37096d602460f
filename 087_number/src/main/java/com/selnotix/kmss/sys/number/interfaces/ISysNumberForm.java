/*
 * Lets a form hold a SysNumberMainMappForm through a matching getter and setter pair.
 */
package com.selnotix.kmss.sys.number.interfaces;

import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;

public interface ISysNumberForm {

	SysNumberMainMappForm getSysNumberMainMappForm();

	void setSysNumberMainMappForm(SysNumberMainMappForm sysNumberMainMappForm);
}
