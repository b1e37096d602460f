/*
 * Key subclass for export whose constructors only pass through to Key.
 */
package com.selnotix.kmss.sys.transport.model;

public class SysTransportExportKey extends Key
{

	public SysTransportExportKey(String fdName)
	{
		super(fdName);
	}

	public SysTransportExportKey()
	{
		super();
	}

}
