/*
 * Config form whose getModelClass binds it to the SysTransportExportConfig model.
 */
package com.selnotix.kmss.sys.transport.form;

import com.selnotix.kmss.sys.transport.model.SysTransportExportConfig;

public class SysTransportExportForm extends ConfigForm
{
	@Override
    public Class getModelClass()
	{
		return SysTransportExportConfig.class;
	}
}
