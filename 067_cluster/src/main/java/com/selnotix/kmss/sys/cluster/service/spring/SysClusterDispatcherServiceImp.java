/*
 * Keeps the dispatcher-to-server assignment table in the database and exposes it as a map from
 * dispatcher key to a list of server keys. init inserts rows only for dispatcher keys absent from
 * the table. Saving copies the caller's map, widens each list with same-group dynamic servers when
 * dynamic nodes are enabled, and then rewrites the whole table. The check loads the table and
 * widens it the same way; only if a server was added does it hand the widened map to
 * DispatcherSwitcher on a new thread.
 */
package com.selnotix.kmss.sys.cluster.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.cluster.dispatcher.DispatcherSwitcher;
import com.selnotix.kmss.sys.cluster.model.SysClusterDispatcher;
import com.selnotix.kmss.sys.cluster.service.ISysClusterDispatcherService;
import com.selnotix.kmss.sys.cluster.service.ISysClusterServerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 分发的服务类
 * 
 *
 */
public class SysClusterDispatcherServiceImp extends BaseServiceImp implements
		ISysClusterDispatcherService {

	private final static Log logger = LogFactory
			.getLog(SysClusterDispatcherServiceImp.class);

	private ISysClusterServerService sysClusterServerService;

	@Override
	public void init(List<String> dispatcherKeys, String serverKey)
			throws Exception {
		// The map is loaded once and is not updated inside the loop, so a new key that appears
		// twice in dispatcherKeys adds two rows.
		Map<String, List<String>> map = loadDispatcherServerMap();

		for (String key : dispatcherKeys) {
			if (!map.containsKey(key)) {// 如果表中无该分发器则插入数据库
				SysClusterDispatcher model = new SysClusterDispatcher();
				model.setFdDispatcherKey(key);
				model.setFdServerKey(serverKey);
				add(model);
			}
		}
	}

	@Override
	public void doSaveDispatcherServerMap(Map<String, List<String>> map)
			throws Exception {
		// Each list is copied so that servers appended by completeDispatcherServerMap do not
		// change the caller's lists.
		Map<String, List<String>> newMap = new HashMap<String, List<String>>();
		for (String key : map.keySet()) {
			newMap.put(key, new ArrayList<String>(map.get(key)));
		}

		completeDispatcherServerMap(newMap);
		saveDispatcherServerMap(newMap);

	}

	/**
	 * 把分配器和服务器的key存在数据库中
	 * 
	 * @param map ：需要存储的map集合
	 * @throws Exception
	 */
	private void saveDispatcherServerMap(Map<String, List<String>> map)
			throws Exception {
		// Every row is deleted before the map is re-inserted, so the table ends up holding exactly
		// the map's pairs; an empty map leaves the table empty.
		StringBuffer sb = new StringBuffer();
		sb.append("delete ")
		  .append(SysClusterDispatcher.class.getName())
		  .append(" where fdId is not null");
		getBaseDao().getHibernateSession().createQuery(sb.toString())
				.executeUpdate();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			String dispatcherKey = entry.getKey();
			for (String serverKey : entry.getValue()) {
				SysClusterDispatcher model = new SysClusterDispatcher();
				model.setFdDispatcherKey(dispatcherKey);
				model.setFdServerKey(serverKey);
				add(model);
			}
		}
	}



	/**
	 * 启用动态节点时，把与已分配服务器同组的动态服务器补充到各分发器的服务器列表中
	 * 
	 * @param map 分发器与服务器的映射表
	 * 
	 * @return 是否补充了新的服务器
	 * @throws Exception
	 */
	private boolean completeDispatcherServerMap(Map<String, List<String>> map)
			throws Exception {
		// With dynamic nodes disabled, the map is left unchanged and false is returned.
		boolean result = false;
		if (sysClusterServerService.isDynamicEnabled()) {
			Set<String> allServers = sysClusterServerService.getServerOptions()
					.keySet();
			// Each known server that a list lacks is appended once, when it matches any listed
			// server; for example, [app001] with known servers {app001, app002, web01} becomes
			// [app001, app002], and the method returns true.
			for (List<String> runServers : map.values()) {
				for (String server : allServers) {
					if (!runServers.contains(server)) {
						// The list is scanned from its end, and the loop breaks right after the
						// append, so a server is never added twice and the growing list is not
						// scanned again.
						for (int i = runServers.size() - 1; i >= 0; i--) {
							if (isSameDynamicServer(server, runServers.get(i))) {
								runServers.add(server);
								result = true;
								break;
							}
						}
					}
				}
			}

		}
		return result;
	}

	/**
	 * 	判断两个服务器是否为同一组动态节点（前缀相同，末三位均为数字）
	 * @param server1 服务器1
	 * @param server2 服务器2
	 * @return 是否为同一组动态节点
	 */
	private boolean isSameDynamicServer(String server1, String server2) {
		// Example: "app001" and "app017" have equal length 6, the same prefix "app" and three
		// digits each, so the result is true. "app01x", names shorter than three characters, or
		// names of different lengths such as "app1000" and "app001" give false.
		int index = server1.length();
		if (index < 3 || index != server2.length()) {
			return false;
		}
		index -= 3;
		if (!server1.substring(0, index).equals(server2.substring(0, index))) {
			return false;
		}
		for (int i = 0; i < 3; i++) {
			char c = server1.charAt(index + i);
			if (c < '0' || c > '9') {
				return false;
			}
			c = server2.charAt(index + i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return 从数据库中查询所有的分配关系
	 * @throws Exception
	 */
	@Override
	public Map<String, List<String>> loadDispatcherServerMap() throws Exception {
		// Each row is [dispatcherKey, serverKey]. Rows are grouped by dispatcher key, so a
		// dispatcher with several rows gets several servers in the order the query returns them.
		// An empty table gives an empty map.
		List<Object[]> values = findValue(
				"fdDispatcherKey, fdServerKey", null, null);
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for (Object[] value : values) {
			//将数组里面的值取出来存到String中
			String k = (String) value[0];
			List<String> v = map.get(k);
			if (v == null) {
				v = new ArrayList<String>();
				map.put(k, v);
			}
			v.add((String) value[1]);//添加第二个值，取出来的数组一共就2个key对应value值
		}
		return map;
	}

	@Override
	public void doCheckDispatcherServer() throws Exception {
		if (!sysClusterServerService.isDynamicEnabled()) {
			// 如果非动态节点则退出
			return;
		}
		
		Map<String, List<String>> map = loadDispatcherServerMap();
		// Nothing is switched unless completion actually appended a server. The widened map is not
		// written back to the table here.
		if (!completeDispatcherServerMap(map)) {
			return;
		}

		// The switch runs on its own thread so the caller does not wait; any exception from it is
		// logged and not passed back.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DispatcherSwitcher.startSwitch(map);
				} catch (Exception e) {
					logger.error("切换服务发生错误", e);
				}
			}
		}).start();// 启动新的线程并开始执行

	}

	/**
	 * Must be set before completeDispatcherServerMap or doCheckDispatcherServer runs, since both
	 * call it unconditionally.
	 */
	public void setSysClusterServerService(
			ISysClusterServerService sysClusterServerService) {
		this.sysClusterServerService = sysClusterServerService;
	}
}
