/*
 * Converts a WorkerServer to and from a JSON object with the keys id, ip, port and loadId. The
 * private constructor means instances exist only as results of decode.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.support;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.WorkerServer;

import net.sf.json.JSONObject;

public class WorkerServerWraper implements WorkerServer {

	// 服务器ID
	private String id;
	// 服务器所在的IP
	private String ip;
	// 端口
	private Integer port;
	// 加载服务器的ID
	private String loadId;

	// 只能通过decode创建
	private WorkerServerWraper() {
	}

	@Override
	public String getFdServerId() {
		return this.id;
	}

	@Override
	public String getFdIp() {
		return this.ip;
	}

	@Override
	public Integer getFdPort() {
		return this.port;
	}

	@Override
	public String getFdLoadId() {
		return this.loadId;
	}

	/**
	 * Only the four WorkerServer fields are written, so a type held by LbpmWorkerServer is lost in
	 * the round trip.
	 */
	public static String encode(WorkerServer server) {
		JSONObject jo = new JSONObject();
		jo.put("id", server.getFdServerId());
		jo.put("ip", server.getFdIp());
		jo.put("port", server.getFdPort());
		jo.put("loadId", server.getFdLoadId());
		return jo.toString();
	}

	public static WorkerServer decode(String jsonObj) {
		WorkerServerWraper wrapper = new WorkerServerWraper();
		JSONObject jo = JSONObject.fromObject(jsonObj);
		wrapper.id = jo.getString("id");
		wrapper.ip = jo.getString("ip");
		// getInt reads port as a primitive int, which is boxed into the Integer field.
		wrapper.port = jo.getInt("port");
		wrapper.loadId = jo.getString("loadId");
		return wrapper;
	}
}
