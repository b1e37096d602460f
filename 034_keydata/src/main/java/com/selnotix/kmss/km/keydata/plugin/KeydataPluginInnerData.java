/*
 * Holds one "inner" keydata extension as read by KeydataPluginUtil.getInnerExtensionList: its
 * display name, the fdType key used for lookups, and the sync handler and extend provider taken
 * from the extension's parameters. It does no checks, so any field may stay null.
 */
package com.selnotix.kmss.km.keydata.plugin;

import com.selnotix.kmss.km.keydata.base.interfaces.IKmKeydataExtendProvider;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncHandleService;

public class KeydataPluginInnerData {

	private String name;
	
	private String fdType;
	
	private IKeydataSyncHandleService syncService;
	
	private IKmKeydataExtendProvider provider;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdType() {
		return fdType;
	}

	public void setSyncService(IKeydataSyncHandleService syncService) {
		this.syncService = syncService;
	}

	public IKeydataSyncHandleService getSyncService() {
		return syncService;
	}
	
	public void setProvider(IKmKeydataExtendProvider provider) {
		this.provider = provider;
	}

	public IKmKeydataExtendProvider getProvider() {
		return provider;
	}
	
}
