package com.selnotix.kmss.sys.filestore.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * Converter clients known to the file store (bean "sysFileConvertClientService").
 */
public interface ISysFileConvertClientService extends IBaseService {

	/**
	 * Marks clients whose last heartbeat is older than the timeout as unavailable (and those
	 * with a recent one as available). With force, every client is first set unavailable.
	 */
	public void refreshClients(boolean force) throws Exception;
}
