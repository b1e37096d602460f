/*
 * Key subclass for import whose constructors only pass through to Key.
 */
package com.selnotix.kmss.sys.transport.model;

public class SysTransportImportKey extends Key
{

	public SysTransportImportKey(String fdName)
	{
		super(fdName);
	}

	public SysTransportImportKey()
	{
		super();
	}

}
