package com.selnotix.kmss.sys.lbpmservice.webservice;

import java.util.List;

/**
 * 启动流程的可选参数
 */
public interface LbpmStartParameter {

	/**
	 * 重新选择起草人
	 * @return
	 */
	public String getDrafterId();

	/**
	 * 指定审核意见
	 * @return
	 */
	public String getAuditNode();
	
	/**
	 * 设置流程状态
	 * 
	 * @return
	 */
	public String getDocStatus();
	
	/**
	 * 未来节点
	 * @return
	 */
	public String getFutureNodeId();
	
	/**
	 * 修改节点执行人
	 * @return
	 */
	public List<String> getChangeNodeHandlers();
}
