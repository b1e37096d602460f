package com.selnotix.kmss.sys.cluster;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyClientConfig;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyRemotingClient;
import com.selnotix.kmss.sys.cluster.remoting.netty.SimpleCancelableDelayQueue;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.cluster.remoting.util.concurrent.IndexableDelayed;
import com.selnotix.kmss.sys.cluster.util.HttpSecurity;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssSettings;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The cluster screens as the administrator, on a database of the test's own and with a cluster key
 * made by the program's key action: two groups, one of them this system, the other reached at this
 * server's address, which the sync posts the groups to; the dispatchers of this node.
 */
public class SysClusterJobsTest {

	static final String GROUP = "/sys/cluster/sys_cluster_group/sysClusterGroup.do",
			CONFIG = "/resource/sys/cluster/config.do", DISPATCHER = "/sys/cluster/sys_cluster_dispatcher/sysClusterDispatcher.do";

	@Test
	public void groupsSyncAndDispatchers() throws Exception {
		if (System.getProperty("kmss.test.settings") == null) {
			String key = page("admin", CONFIG, "method", "key").body;
			assertTrue(key, key.matches("[A-Za-z0-9+/=]{32}"));
			try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "")) {
				c.createStatement().execute("create database if not exists test_h5");
			}
			assertTrue(KmssSettings.runWith("cluster", "kmss.cluster.security", key, "hibernate.connection.url",
					"jdbc:mariadb://127.0.0.1:3306/test_h5?useUnicode=true&characterEncoding=UTF-8"));
			return;
		}
		String base = KmssServer.start();
		SysClusterServer local = ClusterBehindLicence.start();
		String here = "here" + System.nanoTime(), there = "there" + System.nanoTime();
		assertTrue(save(here, base + "/here", "fdLocal", "true").contains("操作成功"));
		assertTrue(save(there, base).contains("操作成功"));
		String again = save(there, base + "/again");
		assertTrue(again, again.contains("分组标识“" + there + "”已存在"));
		String list = pageGet("admin", GROUP, "method", "list", "rowsize", "1000").body;
		assertTrue(list.contains("<td>" + here + "</td>") && list.contains("<td>" + there + "</td>"));
		IBaseService groups = (IBaseService) SpringBeanUtil.getBean("sysClusterGroupService");
		String thereId = id(groups, there), hereId = id(groups, here);
		assertTrue(pageGet("admin", GROUP, "method", "view", "fdId", hereId).body.contains("<td id=\"fdLocal\">true</td>"));
		// the other system (this server) receives the groups through its signed config address
		String sync = page("admin", GROUP, "method", "syncGroup", "List_Selected", thereId, "List_Selected", hereId).body;
		assertTrue(sync, sync.contains("已同步到“" + there + "”") && !sync.contains("已同步到“" + here + "”"));
		assertEquals(2, groups.findList("sysClusterGroup.fdKey in ('" + here + "','" + there + "')", null).size());
		// a group configuration kept on disk for the other systems
		Map<String, String> data = new HashMap<String, String>();
		data.put("method", "syncConfig");
		data.put("type", "portal");
		data.put("groupKey", there);
		data.put("content", "{\"a\":1}");
		assertEquals("success", HttpSecurity.request(base + CONFIG, data, 10000));
		assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(ResourceUtil.KMSS_RESOURCE_PATH
				+ "/cluster_group_config/" + there + "/portal").toPath()), "UTF-8"));
		// no system of the group reads this server's group names yet
		assertEquals("", page("admin", CONFIG, "method", "address").body);
		// unsigned, the config address refuses
		assertTrue(page("admin", CONFIG, "method", "group", "data", "{}").status >= 400);
		// this node runs the dispatchers
		String dispatchers = pageGet("admin", DISPATCHER, "method", "list").body;
		assertTrue(dispatchers, dispatchers.contains("<span id=\"localServerKey\">" + local.getFdKey() + "</span>"));
		assertTrue(page("admin", DISPATCHER, "method", "update").body.contains("操作成功"));
		// a call that waits for its answer on this node's cluster port: a message for another server gets status 1
		// and its own server key back, not this node's
		NettyRemotingClient client = new NettyRemotingClient("test", new NettyClientConfig());
		client.start();
		try {
			Command request = Command.createRequestCommand(1000, null);
			request.setRemark(there);
			Command reply = client.sendMessageOnSync(local.getFdAddress() + ":" + local.getPort("cluster"), request, 5000L);
			assertEquals(1, reply.getBody()[0]);
			assertEquals(there, reply.getRemark());
		} finally {
			client.shutdown();
		}
	}

	/** The command-line main of the delay queue of the cluster's remoting: it fills and trims a queue; a queue of one slot grows. */
	@Test
	public void delayQueueMain() throws Exception {
		String printed = KmssServer.printed(() -> com.selnotix.kmss.sys.cluster.remoting.netty.SimpleCancelableDelayQueue.main(new String[0]));
		assertTrue(printed, printed.startsWith("Q offer performance:1999999, cost:"));
		SimpleCancelableDelayQueue small = new SimpleCancelableDelayQueue(1, 10);
		for (int i = 0; i < 3; i++) {
			assertTrue(small.offer(due(9000 - i)));
		}
		assertEquals(3, small.size());
	}

	/** A queued element that falls due after the given milliseconds. */
	static IndexableDelayed due(long millis) {
		final long at = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
		return new IndexableDelayed() {
			int index = -1;

			public int getIndex() {
				return index;
			}

			public void setIndex(int i) {
				index = i;
			}

			public long getDelay(TimeUnit unit) {
				return unit.convert(at - System.nanoTime(), TimeUnit.NANOSECONDS);
			}

			public int compareTo(Delayed o) {
				return Long.compare(getDelay(TimeUnit.NANOSECONDS), o.getDelay(TimeUnit.NANOSECONDS));
			}
		};
	}

	static String save(String key, String url, String... more) throws Exception {
		String[] all = { "method", "save", "method_GET", "add", "fdName", key, "fdKey", key, "fdOrder", "1", "fdUrl", url };
		if (more.length > 0) {
			all = java.util.Arrays.copyOf(all, all.length + more.length);
			System.arraycopy(more, 0, all, all.length - more.length, more.length);
		}
		return page("admin", GROUP, all).body;
	}

	static String id(IBaseService groups, String key) throws Exception {
		List<?> found = groups.findList("sysClusterGroup.fdKey = '" + key + "'", null);
		return ((SysClusterGroup) found.get(0)).getFdId();
	}
}
