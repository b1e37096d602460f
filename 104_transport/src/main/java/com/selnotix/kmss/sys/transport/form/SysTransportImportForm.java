/*
 * Config form whose getModelClass binds it to the SysTransportImportConfig model.
 */
package com.selnotix.kmss.sys.transport.form;

import com.selnotix.kmss.sys.transport.model.SysTransportImportConfig;

public class SysTransportImportForm extends ConfigForm
{
	@Override
    public Class getModelClass()
	{
		return SysTransportImportConfig.class;
	}
}
