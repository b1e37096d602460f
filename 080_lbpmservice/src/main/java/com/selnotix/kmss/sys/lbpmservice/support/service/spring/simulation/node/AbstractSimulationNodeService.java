/*
 * Shared base for the node simulators. Each subclass's nodeSimulation builds a fresh test log with
 * initLbpmSimulationNodeTestLog and stores it in lbpmSimulationNodeTestLog. It then appends its
 * checks to checkChain and hands both to nodeCheckChainExecute.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeCheckService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.NodeCheckChainExecute;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSimulationNodeService {

	/**
	 * 检查链
	 */
	protected List<ILbpmSimulationNodeCheckService> checkChain = new ArrayList<>();

	/**
	 * 链式检查执行的工具
	 */
	protected NodeCheckChainExecute nodeCheckChainExecute = new NodeCheckChainExecute();

	/**
	 * Log of the node this instance simulated most recently. Every nodeSimulation call replaces
	 * it, and getLbpmNodeTestLog reads it afterwards.
	 */
	protected LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog;

	public List<ILbpmSimulationNodeCheckService> getCheckChain() {
		return checkChain;
	}

	/**
	 * Replaces the list outright; subclasses add their own checks after whatever this list already
	 * holds.
	 */
	public void setCheckChain(List<ILbpmSimulationNodeCheckService> checkChain) {
		this.checkChain = checkChain;
	}

	public void setLbpmNodeTestLog(LbpmSimulationNodeTestLog lbpmNodeTestLog) {
		this.lbpmSimulationNodeTestLog = lbpmNodeTestLog;
	}

    public LbpmSimulationNodeTestLog getLbpmNodeTestLog() {
		return this.lbpmSimulationNodeTestLog;
	}

    /**
     * 初始化模拟测试节点日志
     * @param logId
     * @param nodeDefinition
     * @return
     */
    public LbpmSimulationNodeTestLog initLbpmSimulationNodeTestLog(String logId, NodeDefinition nodeDefinition){
        // Each call returns a new log built from the node definition and stamped with logId; it
        // does not set the field.
        LbpmSimulationNodeTestLog model = new LbpmSimulationNodeTestLog(nodeDefinition);
        model.setFdLogId(logId);
        return model;
    }

}
