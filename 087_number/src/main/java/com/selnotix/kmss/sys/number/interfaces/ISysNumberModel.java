/*
 * Lets a model hold its SysNumberMainMapp record through a getter and setter pair.
 */
package com.selnotix.kmss.sys.number.interfaces;

import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;

public interface ISysNumberModel {

	SysNumberMainMapp getSysNumberMainMappModel();

	void setSysNumberMainMappModel(SysNumberMainMapp sysNumberMainMappModel);
}
