/*
 * Recomputes each converter client's availability from its last heartbeat, and writes a client
 * only when its flag changes.
 */
package com.selnotix.kmss.sys.filestore.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertClient;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertClientService;

import java.util.Date;
import java.util.List;

/**
 * Converter clients announce themselves with a heartbeat; a client not heard of for
 * HEARTBEAT_TIMEOUT is unavailable.
 */
public class SysFileConvertClientServiceImp extends BaseServiceImp implements ISysFileConvertClientService {

	public static final long HEARTBEAT_TIMEOUT = 3 * 60 * 1000L;

	@Override
	public void refreshClients(boolean force) throws Exception {
		long now = System.currentTimeMillis();
		List<?> clients = findList((String) null, null);
		for (Object o : clients) {
			SysFileConvertClient client = (SysFileConvertClient) o;
			Date beat = client.getLastHeartbeat();
			// Example: a heartbeat two minutes old is available, while one three minutes and one
			// millisecond old is not. A missing heartbeat, or force, always gives unavailable.
			boolean avail = !force && beat != null && now - beat.getTime() <= HEARTBEAT_TIMEOUT;
			// Comparing through Boolean.valueOf also treats a null stored flag as a change.
			if (!Boolean.valueOf(avail).equals(client.getAvail())) {
				client.setAvail(avail);
				update(client);
			}
		}
	}
}
