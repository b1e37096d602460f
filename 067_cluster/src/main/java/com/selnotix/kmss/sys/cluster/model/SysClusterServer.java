/*
 * Model of one cluster server with its identity, address, process, timestamps and shutdown flag.
 * Named ports are kept both as fdPorts text "type:port;type:port" and as a parsed map. setFdPorts
 * parses the text into the map and addPort rebuilds the text from the map, so the two stay in step
 * through either path. Status and locality are judged against the shared SysClusterParameter, and
 * liveness against a database time passed by the caller.
 */
package com.selnotix.kmss.sys.cluster.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.cluster.forms.SysClusterServerForm;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群集分组中的机器。
 */
public class SysClusterServer extends BaseModel implements SysClusterConstants {

	private static final long serialVersionUID = -5920148076993632698L;

	/**
	 * 服务器名称。
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 服务器标识。
	 */
	protected String fdKey;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	/**
	 * 匿名访问。
	 */
	protected Boolean fdAnonymous;

	public Boolean getFdAnonymous() {
		return fdAnonymous;
	}

	public void setFdAnonymous(Boolean fdAnonymous) {
		this.fdAnonymous = fdAnonymous;
	}

	/**
	 * 分发器类型。
	 */
	protected Integer fdDispatcherType;

	public Integer getFdDispatcherType() {
		return fdDispatcherType;
	}

	public void setFdDispatcherType(Integer fdDispatcherType) {
		this.fdDispatcherType = fdDispatcherType;
	}

	/**
	 * 应用的URL。
	 */
	protected String fdUrl;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	/**
	 * 应用的进程。
	 */
	protected String fdPid;

	public String getFdPid() {
		return fdPid;
	}

	public void setFdPid(String fdPid) {
		this.fdPid = fdPid;
	}

	/**
	 * 应用的地址。
	 */
	protected String fdAddress;

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	/**
	 * 应用的端口。<br>
	 * 格式：type1:port1;type2:port2;....
	 */
	private String fdPorts;

	public String getFdPorts() {
		return fdPorts;
	}

	public void setFdPorts(String fdPorts) {
		this.fdPorts = fdPorts;
		// The map is cleared first, so ports missing from the new text disappear. Each entry must
		// hold ':' followed by an integer, otherwise substring or Integer.valueOf throws. For
		// example, "web:8080;cluster:9000" maps web to 8080 and cluster to 9000.
		portMap.clear();
		if (StringUtil.isNotNull(fdPorts)) {
			String[] ports = fdPorts.trim().split(";");
			for (String port : ports) {
				int index = port.indexOf(':');
				portMap.put(port.substring(0, index), Integer.valueOf(port.substring(index + 1)));
			}
		}
	}

	/**
	 * 服务开始时间。
	 */
	protected Date fdStartTime;

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	/**
	 * 服务刷新时间。
	 */
	protected Date fdRefreshTime;

	public Date getFdRefreshTime() {
		return fdRefreshTime;
	}

	public void setFdRefreshTime(Date fdRefreshTime) {
		this.fdRefreshTime = fdRefreshTime;
	}

	/**
	 * 已关闭。
	 */
	private Boolean fdShutdown;

	public Boolean getFdShutdown() {
		return fdShutdown;
	}

	public void setFdShutdown(Boolean fdShutdown) {
		this.fdShutdown = fdShutdown;
	}

	/**
	 * 是否死亡状态。<br>
	 * 关闭标记为true，或刷新时间超时。
	 * @param dbTime 当前数据库时间
	 * @return true：死亡；false：正常
	 */
	public boolean isDead(Date dbTime) {
		// A set shutdown flag wins regardless of refresh time. Otherwise fdRefreshTime must be
		// set, and the server is dead when the gap to dbTime exceeds DEAD_TIME milliseconds.
		if ((fdShutdown != null) && fdShutdown) {
			return true;
		}
		if ((dbTime.getTime() - fdRefreshTime.getTime()) > DEAD_TIME) {
			return true;
		}
		return false;
	}

	/**
	 * 服务器状态。
	 */
	public int getStatus() {
		// 存在于应用组列表中，则为“已加入”；不存在，则为“已离开”
		if (SysClusterParameter.getInstance().getAllServers().contains(this)) {
			// Membership is checked first, so a server still in the list reports 2 even when its
			// shutdown flag is set.
			return 2;
		// 服务器已关闭时，为“已停止”；否则一定为“已离开”
		} else if ((fdShutdown != null) && fdShutdown) {
			return 0;
		// 否则为“已离开”
		} else {
			return 1;
		}
	}

	/**
	 * 是否本地服务器。
	 * @return true：本地，false：远程
	 */
	public boolean isLocal() {
		// Compares ids with the local server, so the local server must be set and this server's id
		// must be non-null.
		return getFdId().equals(SysClusterParameter.getInstance().getLocalServer().getFdId());
	}

	/**
	 * 表单类。
	 */
	@Override
	public Class<?> getFormClass() {
		return SysClusterServerForm.class;
	}

	// **************************************************
	// 端口名称功能
	// **************************************************

	/**
	 * 端口结构。
	 */
	private transient Map<String, Integer> portMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * 获取端口。
	 * @param key 端口分类
	 * @return 端口号
	 */
	public Integer getPort(String key) {
		// Returns null when no port of that type is known.
		return portMap.get(key);
	}

	/**
	 * 增加端口号。
	 * @param key 端口分类
	 * @param port 端口号
	 */
	public synchronized void addPort(String key, Integer port) {
		// fdPorts is written directly rather than through setFdPorts, so the map is not cleared.
		// The map always holds at least the entry just added, so stripping the leading ';' is
		// valid. The text follows the map's iteration order, which need not be insertion order.
		portMap.put(key, port);
		// 重新设置数据项
		Set<Map.Entry<String, Integer>> entrys = portMap.entrySet();
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, Integer> entry : entrys) {
			sb.append(';').append(entry.getKey()).append(':').append(entry.getValue());
		}
		// 去掉起始的分号
		fdPorts = sb.substring(1);
	}

	@Override
	public void recalculateFields() {
		if (fdStartTime != null) {
			// Drops the millisecond part: a time ending in 345 ms loses those 345 ms. A time
			// before 1970 gives a negative remainder and is left unchanged.
			long t = fdStartTime.getTime() % 1000;
			if (t > 0) {
				fdStartTime = new Date(fdStartTime.getTime() - t);
			}
		}
	}
}
