package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;

/**
 * 内部的执行服务
 * 
 */
public interface InternalProcessExecuteService extends ProcessExecuteService {

	/**
	 * 执行
	 * 
	 * @param parameters
	 *            操作参数（主干数据）
	 * @param executeParam
	 *            操作参数（非主干数据）
	 * @param model
	 *            业务模型
	 */
	public void doExecute(OperationParameters parameters,
			ExecuteParameters executeParam, ExternalModel model);
}
