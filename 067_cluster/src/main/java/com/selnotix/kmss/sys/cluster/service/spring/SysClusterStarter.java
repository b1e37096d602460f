/*
 * Starts and stops the cluster runtime as a Spring-managed bean. afterContextLoaded runs its work
 * once per instance. It initialises the injected services, then starts the thread pool, message
 * center, dispatcher center and heartbeat thread, in that order. It then publishes a cluster-ready
 * event, starts the background threads and checks the licensed DNS list last. A receiver
 * registered on the message center lets a shutdown message from another node stop this one.
 * destroy tears down what startup began, guarded by the shared started flag.
 */
package com.selnotix.kmss.sys.cluster.service.spring;

import com.selnotix.kmss.framework.spring.core.ContextLoadedListener;
import com.selnotix.kmss.lic.SystemParameter;
import com.selnotix.kmss.sys.cluster.dispatcher.DispatcherCenterImp;
import com.selnotix.kmss.sys.cluster.exception.ServerShutdownException;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.SimpleMessage;
import com.selnotix.kmss.sys.cluster.message.MessageCenterImp;
import com.selnotix.kmss.sys.cluster.message.MessageCenterTester;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.service.ISysClusterGroupService;
import com.selnotix.kmss.sys.cluster.service.ISysClusterServerService;
import com.selnotix.kmss.sys.cluster.util.DataAccessThread;
import com.selnotix.kmss.sys.cluster.util.HeartbeatThread;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;
import com.selnotix.kmss.sys.cluster.util.SysOrgPersonRestrictionThread;
import com.selnotix.kmss.sys.cluster.util.SystemUtils;
import com.selnotix.kmss.sys.cluster.util.ThreadPoolManager;
import com.selnotix.kmss.sys.config.service.ISysDaemonService;
import com.selnotix.kmss.sys.config.service.ISysEmptyService;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.Ordered;
import org.springframework.web.context.WebApplicationContext;

/**
 * EKP集群启动类，由Spring实例化、销毁。
 * 
 */
public class SysClusterStarter implements ContextLoadedListener, Ordered,
		DisposableBean, SysClusterConstants {

	/**
	 * Set before any startup step runs, so a startup that throws partway still counts as started
	 * and destroy will run its teardown. Only destroy clears it.
	 */
	private boolean started = false;

	private ISysEmptyService sysEmptyService = null;

	private ISysDaemonService sysDaemonService = null;

	private ISysClusterServerService sysClusterServerService = null;

	private ISysClusterGroupService sysClusterGroupService = null;

	/**
	 * Cast to the implementing class because start, stop and registReceiver are called on it here.
	 */
	private MessageCenterImp messageCenter = (MessageCenterImp) MessageCenter
			.getInstance();

	private DispatcherCenterImp dispatcherCenter = (DispatcherCenterImp) DispatcherCenter
			.getInstance();

	private HeartbeatThread heartbeatThread = null;

	private DataAccessThread dataAccessThread = null;

	private SysOrgPersonRestrictionThread sysOrgPersonRestrictionThread = null;

	@Override
	public void afterContextLoaded() {
		// A repeated context-loaded callback only logs a warning, so services and threads are
		// never initialised twice.
		if (started) {
			Logger
					.get()
					.warn(
							"系统发布了不止一次的ContextRefreshedEvent事件，可能存在风险！");
			return;
		}
		this.started = true;
		try {
			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("正在启动EKP服务器...");
			}

			sysEmptyService.init();
			sysDaemonService.init();

			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("正在加载服务器节点信息...");
			}

			// The order is kept: server nodes are loaded first, then groups, then the thread pool
			// and messaging.
			sysClusterServerService.waitForInit();
			sysClusterServerService.init();

			sysClusterGroupService.init();

			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("正在启动线程池...");
			}

			ThreadPoolManager.getInstance().start();

			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("正在启动消息中心...");
			}

			messageCenter.start();

			messageCenter.registReceiver(MessageCenterTester.class.getName(),
					new MessageCenterTester());

			// Handles shutdown messages such as the one checkDns sends to other nodes. Anything
			// that is not a SimpleMessage of type clusterShutdownType is ignored. Otherwise the
			// body is logged and passed to SystemUtils.shutdown as the reason.
			messageCenter.registReceiver("clusterShutdownType",
					new DefaultMessageReceiver() {

						@Override
						public void receiveMessage(IMessage message)
								throws Exception {
							if (!(message instanceof SimpleMessage)) {
								return;
							}

							SimpleMessage msg = (SimpleMessage) message;

							if (!"clusterShutdownType".equals(msg.getType())) {
								return;
							}
							if (Logger.get().isWarnEnabled()) {
								Logger.get().warn(
										new StringBuilder("收到停机消息：").append(
												msg.getBody()).toString());
							}
							SystemUtils.shutdown(msg.getBody());
						}
					});

			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("正在启动任务中心...");
			}

			dispatcherCenter.start();

			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("正在启动心跳线程...");
			}

			heartbeatThread = new HeartbeatThread();
			heartbeatThread.start();

			// Listeners get the local server only after messaging, dispatching and the heartbeat
			// are running.
			SpringBeanUtil.getApplicationContext().publishEvent(
					new Event_ClusterReady(SysClusterParameter.getInstance()
							.getLocalServer()));

			// The data access thread starts only when remote license checking is enabled and
			// license-customer-id has a value. Otherwise dataAccessThread stays null.
			if (LicenseUtil.isEnableRemoteCheck()
					&& StringUtil.isNotNull(SystemParameter
							.get("license-customer-id"))) {
				dataAccessThread = new DataAccessThread();
				dataAccessThread.start();
			}

			sysOrgPersonRestrictionThread = new SysOrgPersonRestrictionThread();
			sysOrgPersonRestrictionThread.start();

			checkDns();

			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("EKP服务器启动完毕！");
			}
		} catch (ServerShutdownException e) {

		} catch (Exception e) {
			// A ServerShutdownException ends startup with no log entry. Any other exception is
			// logged as fatal, the remaining steps are skipped, and started stays true.
			Logger.get().fatal(
					new StringBuilder("系统启动的时候发生错误: ").append(e.getMessage())
							.toString(), e);
		}
	}

	/**
	 * Reads the servlet init parameter pluginMode, and only "safe" in any letter case returns
	 * true. This requires the context to be a WebApplicationContext.
	 */
	private boolean isSafeMode() {
		String mode=((WebApplicationContext)SpringBeanUtil.getApplicationContext())
			.getServletContext().getInitParameter("pluginMode");
		if("safe".equalsIgnoreCase(mode)){
			return true;
		}
		return false;
	}

	private void checkDns() throws Exception {
		if(isSafeMode()){
			return;
		}
		// An unset license-dns skips the check. Otherwise each semicolon-separated entry is
		// compared with kmss.urlPrefix by exact, case-sensitive equality. For example, with "a;b"
		// and urlPrefix "b" the second entry matches, while "B" or an unset urlPrefix matches
		// nothing.
		String dnses = LicenseUtil.get("license-dns");
		if (StringUtil.isNotNull(dnses)) {
			String urlPrefix = ResourceUtil
					.getKmssConfigString("kmss.urlPrefix");
			String[] dnsArr = dnses.split(";");
			boolean match = false;
			for (String dns : dnsArr) {
				if (dns.equals(urlPrefix)) {
					match = true;
					break;
				}
			}
			if (!match) {
				// Other nodes are told to shut down first, then this node shuts down with the same
				// reason.
				MessageCenter
						.getInstance()
						.sendToOther(
								new SimpleMessage("clusterShutdownType",
										"配置的服务器DNS(外网)与许可不一致，请重新配置！"));
				SystemUtils.shutdown("配置的服务器DNS(外网)与许可不一致，请重新配置！");
			}
		}
	}

	@Override
	public int getOrder() {
		// Ten below Ordered.LOWEST_PRECEDENCE, so this bean sorts late but ahead of beans at the
		// lowest precedence.
		return Ordered.LOWEST_PRECEDENCE - 10;
	}

	@Override
	public void destroy() throws Exception {
		if (!started) {
			return;
		}
		if (Logger.get().isInfoEnabled()) {
			Logger.get().info("正在关闭EKP服务器...");
		}

		// Teardown runs the heartbeat first, then the dispatcher and message center, then the
		// thread pool, and finally the server service's doShutdown.
		if (heartbeatThread != null) {
			heartbeatThread.stopMe();
			heartbeatThread = null;
		}

		dispatcherCenter.stop();
		messageCenter.stop();

		ThreadPoolManager.getInstance().shutdown();

		sysClusterServerService.doShutdown();

		this.started = false;

		if (Logger.get().isInfoEnabled()) {
			Logger.get().info("EKP服务器关闭完毕！");
		}
	}

	/**
	 * afterContextLoaded calls all four injected services without a null check, so each setter
	 * must have run before it.
	 */
	public void setSysClusterServerService(
			ISysClusterServerService sysClusterServerService) {
		this.sysClusterServerService = sysClusterServerService;
	}

	public void setSysClusterGroupService(
			ISysClusterGroupService sysClusterGroupService) {
		this.sysClusterGroupService = sysClusterGroupService;
	}

	public void setSysEmptyService(ISysEmptyService sysEmptyService) {
		this.sysEmptyService = sysEmptyService;
	}

	public void setSysDaemonService(ISysDaemonService sysDaemonService) {
		this.sysDaemonService = sysDaemonService;
	}

}
