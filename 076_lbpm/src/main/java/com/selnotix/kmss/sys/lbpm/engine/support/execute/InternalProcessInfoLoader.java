package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInfoLoader;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * 内部使用的加载器
 * 
 */
public interface InternalProcessInfoLoader extends ProcessInfoLoader {

	/**
	 * 加载流程上时转移的xml
	 * 
	 * @param lbpmProcess
	 * @return
	 */
	public String loadTranProcessXML(
			LbpmProcess lbpmProcess);
	
	/**
	 * 加载草稿意见
	 * 
	 * @param lbpmProcess
	 * @param workitem
	 * @return
	 */
	public String loadSavedNote(LbpmProcess lbpmProcess, LbpmWorkitem workitem);	
	
	/**
	 * 加载流程实例历史节点处理人
	 * 加载时转移历史节点处理人
	 * 
	 * @param fdProcessId 流程实例id
	 * @param fdActivityId  节点id
	 * @return
	 */
    public List<SysOrgElement> loadHistoryNodeHandler(String fdProcessId, String fdActivityId);
}
