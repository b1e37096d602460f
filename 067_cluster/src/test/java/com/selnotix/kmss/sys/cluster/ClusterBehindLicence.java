package com.selnotix.kmss.sys.cluster;

import com.selnotix.kmss.sys.cluster.dispatcher.DispatcherCenterImp;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.message.MessageCenterImp;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.service.ISysClusterGroupService;
import com.selnotix.kmss.sys.cluster.service.ISysClusterServerService;
import com.selnotix.kmss.sys.cluster.util.NetUtil;
import com.selnotix.kmss.sys.cluster.util.ThreadPoolManager;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.DispatcherLoader;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test code only: the cluster of the started program as SysClusterStarter starts it once the licence
 * allows this node to join (the licence's node count is read before the node is registered, and
 * without a licence the start stops there). Like KmssServer.page, the tests enter behind that check:
 * this node is registered alone, as the single server that runs every dispatcher, and the message
 * and dispatcher centers start on it.
 */
public final class ClusterBehindLicence {

	/**
	 * The started cluster's schedulers and flow workers take up the jobs and queues of the database that the test
	 * JVMs, run side by side, share: one JVM with a started cluster at a time, until the test class that started it
	 * ends (ClassEnd).
	 */
	private static Connection alone;

	private ClusterBehindLicence() {
	}

	public static synchronized SysClusterServer start() throws Exception {
		KmssServer.start();
		SysClusterParameter parameter = SysClusterParameter.getInstance();
		if (!MessageCenter.getInstance().isStarted()) {
			alone = KmssServer.namedLock("kmss.test.cluster");
			ISysClusterServerService servers = (ISysClusterServerService) SpringBeanUtil
					.getBean("sysClusterServerService");
			SysClusterServer local = new SysClusterServer();
			local.setFdKey(local.getFdId());
			local.setFdName("Anonymous");
			local.setFdAnonymous(true);
			local.setFdDispatcherType(2);
			local.setFdPid(ManagementFactory.getRuntimeMXBean().getName());
			local.setFdAddress(NetUtil.getLocalAddress());
			Date now = DbUtils.getDbTime();
			local.setFdStartTime(now);
			local.setFdRefreshTime(now);
			local.setFdShutdown(false);
			servers.add(local);
			List<SysClusterServer> all = new ArrayList<SysClusterServer>();
			all.add(local);
			parameter.setAllServers(all);
			parameter.setLocalServer(local);
			((ISysClusterGroupService) SpringBeanUtil.getBean("sysClusterGroupService")).init();
			ThreadPoolManager.getInstance().start();
			((MessageCenterImp) MessageCenter.getInstance()).start();
			((DispatcherCenterImp) DispatcherCenter.getInstance()).start();
		}
		return parameter.getLocalServer();
	}

	/** Stops the cluster this JVM started, as its centers stop when the node leaves, and lets another JVM start one. */
	public static synchronized void stop() throws Exception {
		if (alone != null) {
			((DispatcherCenterImp) DispatcherCenter.getInstance()).stop();
			// and the flow worker that the cluster-ready event started
			((DispatcherLoader) SpringBeanUtil.getBean("lbpmDistributeLoader")).shutdownWorker();
			((MessageCenterImp) MessageCenter.getInstance()).stop();
			ThreadPoolManager.getInstance().shutdown();
			alone.close();
			alone = null;
		}
	}

	/**
	 * Surefire's listener (pom.xml): a test class that started the cluster stops it when it ends, and so the scheduler
	 * that a test started without the cluster: the next class in this JVM finds the program as it started.
	 */
	public static final class ClassEnd extends RunListener {
		@Override
		public void testSuiteFinished(Description description) throws Exception {
			stop();
			if (SpringBeanUtil.isInit()) {
				((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).stop();
			}
		}
	}
}
