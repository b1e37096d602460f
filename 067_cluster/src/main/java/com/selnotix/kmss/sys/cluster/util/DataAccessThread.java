package com.selnotix.kmss.sys.cluster.util;

/**
 * Stand-in for the licence information-collection report (started only when the licence asks for
 * it): the collection server it reports to is not part of this program, so the thread reports
 * nothing and ends.
 */
public class DataAccessThread extends Thread {

	public DataAccessThread() {
		super("sys_cluster_data_access");
		setDaemon(true);
	}

	@Override
	public void run() {
		Logger.get().warn("licence information collection: no collection server, nothing reported");
	}
}
