/*
 * Supplies the parameters for the admin recover screen as a JSON object whose "subProcessList"
 * holds one entry per recoverable child. A child is recoverable when its sub status is 0 and its
 * status is not "30". Each entry carries the id, document subject, creator name and parent node
 * id.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.operation;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationParamAccessor;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmAdminRecoverSubProcessAccessor implements IOperationParamAccessor {
	
	private ProcessServiceManager processServiceManager;

	@Override
	public JSONObject getParams(OperationParamContext context) {
		JSONObject rtn = new JSONObject();
		// The cast requires the instance held by the context to be an LbpmProcess.
		LbpmProcess process = (LbpmProcess) context.getProcessInstanceInfo()
				.getProcessInstance();
		JSONArray array = new JSONArray();
		for(LbpmProcess subProcess:process.getFdChildren()){
			// 可回收的子流程：子状态为0且流程状态不是30
			if (subProcess.getFdSubStatus().intValue() == 0
					&& !"30".equals(subProcess.getFdStatus())) {
				IBaseModel model = this.processServiceManager.getMainModelPerstenceService()
						.findByPrimaryKey(subProcess.getFdId(), subProcess.getFdModelName(), true);
				// A child whose main document cannot be found is left out of the list.
				if(model!=null){
					JSONObject obj = new JSONObject();
					obj.accumulate("id", subProcess.getFdId());
					obj.accumulate("name", LbpmTemplateUtil.getDocSubject(model));
					obj.accumulate("creator", subProcess.getFdCreator().getFdName());
					obj.accumulate("parentNodeId", subProcess.getFdParentNodeId());
					array.add(obj);
				}
			}
		}
		// With no recoverable children the key is still present and holds an empty array.
		rtn.accumulate("subProcessList", array);
		return rtn;
	}

	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

}
