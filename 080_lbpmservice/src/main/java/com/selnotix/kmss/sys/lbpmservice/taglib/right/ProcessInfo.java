/*
 * Describes the current process for right calculation: current nodes, their handlers, and past
 * handlers per node.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

import java.util.List;

public interface ProcessInfo {
	/**
	 * 是否是草稿
	 * 
	 * @return
	 */
	boolean isDraft();

	boolean isHandler(String nodeId, UserInfo userInfo);

	boolean hasProcess();

	String[] getNodeIds();

	boolean isHistoryHandlers(String nodeId, UserInfo userInfo);

	List<String> getHandlerHistoryNodeIds();
}
