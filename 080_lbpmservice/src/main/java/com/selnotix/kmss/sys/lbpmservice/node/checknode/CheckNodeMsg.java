/*
 * Carries a check failure message with an optional source node id and name. CheckNodeBehaviour
 * renders it with toString when it finds it under the "nodeErrorSkip" temp parameter, the same key
 * as CHECK_MSG_KEY.
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class CheckNodeMsg {

	public static final String CHECK_MSG_KEY = "nodeErrorSkip";

	private static final String msgPrefixKey = "checknode.exception.msg.prefix";

	private String nodeId;
	private String nodeName;
	private String message;

	public CheckNodeMsg() {
	}

	public CheckNodeMsg(String message) {
		this.message = message;
	}

	public void setNodeInfo(AbstractNode node) {
		this.nodeId = node.getId();
		this.nodeName = node.getName();
	}

	public String getMessage() {
		return message;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	@Override
	public String toString() {
		String prefix = ResourceUtil.getString(msgPrefixKey,
				"sys-lbpmservice-node-checknode");
		String str = prefix;

		if (StringUtil.isNotNull(nodeId)) {
			str = str + nodeId + "." + nodeName;
		}

		str += "->";
		str += message;

		if (str.length() > 4000) {
			str = str.substring(0, 4000);
		}

		return str;
	}
}
