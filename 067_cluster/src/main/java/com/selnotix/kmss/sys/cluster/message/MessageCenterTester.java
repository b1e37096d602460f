/*
 * Measures round-trip delay and clock readings across the cluster. start records the local server
 * and time, lists every other server as a target, and sends them a type 0 request whose id is the
 * start time. Each receiver answers the sender with a type 1 reply that carries its own server
 * time and database time. update stores those times, plus the elapsed milliseconds, against the
 * matching target. RESULT is static state shared under the class lock, and getResult hands out a
 * copy.
 */
package com.selnotix.kmss.sys.cluster.message;

import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.SimpleMessage;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.util.DbUtils;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MessageCenterTester extends DefaultMessageReceiver {

	/**
	 * Holds the latest run; it is null until start is first called, and each new start replaces
	 * it.
	 */
	private static JSONObject RESULT;

	public static synchronized void start() throws Exception {
		SysClusterParameter p = SysClusterParameter.getInstance();
		String localKey = p.getLocalServer().getFdKey();
		List<SysClusterServer> servers = new ArrayList<SysClusterServer>(
				p.getAllServers());
		JSONArray targets = new JSONArray();
		for (SysClusterServer server : servers) {
			if (server.getFdKey().equals(localKey)) {
				continue;
			}
			JSONObject svr = new JSONObject();
			svr.put("svr", server.getFdKey());
			targets.add(svr);
		}
		RESULT = new JSONObject();
		RESULT.put("svr", localKey);
		RESULT.put("svrTime", System.currentTimeMillis());
		RESULT.put("dbTime", DbUtils.getDbTimeMillis());
		RESULT.put("targets", targets);
		JSONObject body = new JSONObject();
		// The request id is the start timestamp, so update can tell replies to this run from those
		// to an earlier one.
		body.put("id", RESULT.get("svrTime"));
		body.put("type", 0); // 请求测试
		body.put("svr", localKey);
		SimpleMessage message = new SimpleMessage(MessageCenterTester.class
				.getName(), body.toString());
		MessageCenter.getInstance().sendToOther(message);
	}

	public static synchronized JSONObject getResult() {
		if (RESULT == null) {
			return null;
		}
		// Copies through a JSON round trip, so callers cannot change RESULT while replies are
		// still updating it.
		return JSONObject.fromObject(RESULT.toString());
	}

	private static synchronized void update(JSONObject body) {
		if (RESULT == null) {
			return;
		}
		long start = RESULT.getLong("svrTime");
		// Replies carrying another run's id are ignored. Example: a late answer with id 1000
		// arrives after a run started at 5000 and is dropped.
		if (start != body.getLong("id")) {
			return;
		}
		long now = System.currentTimeMillis();
		String from = body.getString("svr");
		JSONArray targets = RESULT.getJSONArray("targets");
		for (int i = 0; i < targets.size(); i++) {
			JSONObject svr = targets.getJSONObject(i);
			if (from.equals(svr.getString("svr"))) {
				svr.put("svrTime", body.get("svrTime"));
				svr.put("dbTime", body.get("dbTime"));
				// dt is the full round trip measured from when start ran, in milliseconds.
				svr.put("dt", now - start);
				break;
			}
		}
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		SysClusterParameter p = SysClusterParameter.getInstance();
		String localKey = p.getLocalServer().getFdKey();
		SimpleMessage sm = (SimpleMessage) message;
		JSONObject body = JSONObject.fromObject(sm.getBody());
		long id = body.getLong("id");
		int type = body.getInt("type");
		if (type == 0) {
			// 应答
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("type", 1);
			json.put("svr", localKey);
			json.put("svrTime", System.currentTimeMillis());
			json.put("dbTime", DbUtils.getDbTimeMillis());
			SimpleMessage response = new SimpleMessage(MessageCenterTester.class
					.getName(), json.toString());
			String from = body.getString("svr");
			// The answer goes only to the server named in the request.
			MessageCenter.getInstance().sendToServer(response, from);
		} else if (type == 1) {
			// 计算时间差
			update(body);
		}
	}

}
