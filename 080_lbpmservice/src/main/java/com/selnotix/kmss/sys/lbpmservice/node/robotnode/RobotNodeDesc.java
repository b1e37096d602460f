/*
 * Describes the robot node type as one the engine runs automatically, with no handler.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

public class RobotNodeDesc extends AbstractNodeDesc {

	public boolean isAutomaticRun() {
		return true;
	}

	public boolean isHandler() {
		return false;
	}

}
