/*
 * Holds a process snapshot: current node ids, a per-node handler map and a per-node history
 * handler map. It checks a user against these maps. The no-argument constructor describes a
 * document without a process. Both other constructors call it first for the defaults and then set
 * hasProcess to true.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProcessInfoImp implements ProcessInfo {

	private String[] nodeIds;
	private boolean hasProcess = false;

	public ProcessInfoImp() {
		nodeIds = new String[] {};
		handlers = Collections.emptyMap();
		this.isDraft = false;
		this.historyHandlers = Collections.emptyMap();
		handlerHistoryNodeIds = Collections.emptyList();
	}

	/**
	 * Node ids stay empty here and only history data is filled in.
	 */
	public ProcessInfoImp(Map<String, List<String>> historyHandlers) {
		this();

		this.historyHandlers = historyHandlers;
		handlerHistoryNodeIds = new ArrayList<>();
		// The history node list follows the map's iteration order.
		for (Map.Entry<String, List<String>> entry : historyHandlers.entrySet()) {
			handlerHistoryNodeIds.add(entry.getKey());
		}
		this.hasProcess = true;
	}

	public ProcessInfoImp(String[] nodeIds, Map<String, List<String>> handlers,
			Map<String, List<String>> historyHandlers) {
		this();
		this.nodeIds = nodeIds;
		this.hasProcess = true;
		this.handlers = handlers;
		// Draft only when N2 is the sole current node.
		this.isDraft = nodeIds.length == 1 && "N2".equals(nodeIds[0]);
		this.historyHandlers = historyHandlers;
		handlerHistoryNodeIds = new ArrayList<>();
		for (Map.Entry<String, List<String>> entry : historyHandlers.entrySet()) {
			handlerHistoryNodeIds.add(entry.getKey());
		}
	}

	@Override
	public String[] getNodeIds() {
		return nodeIds;
	}

	@Override
	public boolean hasProcess() {
		return hasProcess;
	}

	private Map<String, List<String>> handlers;
	@Override
	public boolean isDraft() {
		return isDraft;
	}

	private boolean isDraft = false;

	@Override
	public boolean isHandler(String nodeId, UserInfo userInfo) {
		// A user matches by their own id or by any id in getOrgIds(); for example, handlers [u1,
		// d2] match a user whose orgs include d2.
		List<String> orgs = userInfo.getOrgIds();
		List<String> hs = handlers.get(nodeId);
		for (String h : hs) {
			if (h.equals(userInfo.getId())) {
				return true;
			}
			if (orgs == null || !orgs.contains(h)) {
				continue;
			}
			return true;
		}
		return false;
	}

	private Map<String, List<String>> historyHandlers;
	private List<String> handlerHistoryNodeIds;

	@Override
	public boolean isHistoryHandlers(String nodeId, UserInfo userInfo) {
		List<String> his = historyHandlers.get(nodeId);
		// A node with no history entries matches nobody.
		if (his == null || his.isEmpty()) {
			return false;
		}
		List<String> orgs = userInfo.getOrgIds();
		for (String hi : his) {
			if (hi.equals(userInfo.getId())) {
				return true;
			}
			if (orgs == null || !orgs.contains(hi)) {
				continue;
			}
			return true;
		}
		return false;
	}

	@Override
	public List<String> getHandlerHistoryNodeIds() {
		return handlerHistoryNodeIds;
	}

}
