package com.selnotix.kmss.sys.lbpmservice.node.robotnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;

/**
 * 机器人节点定义。unid names the robot configuration (extension) that runs, content is its
 * configuration; nodeErrorSkip lets the flow go on when the robot fails.
 */
public class RobotNode extends AbstractNode {

	private String unid;

	private String content;

	private boolean nodeErrorSkip;

	@Override
	public String getType() {
		return "robotNode";
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isNodeErrorSkip() {
		return nodeErrorSkip;
	}

	public void setNodeErrorSkip(boolean nodeErrorSkip) {
		this.nodeErrorSkip = nodeErrorSkip;
	}
}
