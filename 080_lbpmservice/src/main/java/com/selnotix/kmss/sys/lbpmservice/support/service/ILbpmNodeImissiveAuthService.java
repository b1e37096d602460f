package com.selnotix.kmss.sys.lbpmservice.support.service;

/**
 * 节点是否可进行签批操作<br>
 * true :可进行签批<br>
 * false:不能进行签批<br>
 */
public interface ILbpmNodeImissiveAuthService {
	/**
	 * 根据流程id和节点id,判断节点是否可进行签批操作<br>
	 * @param fdProcessId
	 * @param fdNodeId
	 * @return true :可进行签批<br>
	 *         false:不能进行签批<br>
	 * @throws Exception 
	 */
	public String getNodeImissiveAuthTitle(String fdProcessId,String fdNodeId) throws Exception;
}
