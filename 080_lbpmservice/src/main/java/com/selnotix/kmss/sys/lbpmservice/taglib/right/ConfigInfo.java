/*
 * A read-only view of form right settings: default, normal and per-node rights, plus reader
 * membership.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

public interface ConfigInfo {

	RIGHT getNormalRight();

	RIGHT getDefRight();

	boolean isReader(UserInfo user);

	RIGHT getNodeRight(String nodeId, boolean isDraft);
}
