/*
 * Restarts a process from a source node to a target node, and reads a process's restart logs and
 * its history nodes as JSON.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessRestartLog;

import java.util.List;

import net.sf.json.JSONArray;

public interface ILbpmProcessRestartService {

	public void restart(String fdSourceNode,String fdTargetNode) throws Exception;

	public List<LbpmProcessRestartLog> queryLogByProcessId(String processId);
	
	public JSONArray getHistoryNodesByProcessId(String processId)throws Exception;
}
