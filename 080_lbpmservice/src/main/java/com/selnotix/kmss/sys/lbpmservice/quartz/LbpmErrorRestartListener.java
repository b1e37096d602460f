/*
 * Retries a process that is in error state without user action. When an event arrives, it first
 * confirms that the process and its record exist and that the process is flagged as error. It then
 * finds the queued error entry for that process, picks the node that raised it, and submits an
 * admin_retry operation through the process execution service. checkStatus gates handleEvent, and
 * both fetch the base DAO from the Spring context on each call.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.TempDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程异常自动重提交事件
 */
public class LbpmErrorRestartListener extends AbstractQuartzListener {

	public static final String LISTENER_ID = "lbpmErrorRestartListener";

	private static final Logger logger = LoggerFactory.getLogger(LbpmErrorRestartListener.class);

	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		return null;
	}

	/**
	 * Returns true only when the context carries a process instance, a record is found by that
	 * instance's id and model name, and the instance reports isError. A missing record or any
	 * lookup exception gives false without logging.
	 */
	protected boolean checkStatus(EventExecutionContext context) {
		IBaseModel doc = null;
		if (context.getProcessInstance() != null) {
			try {
				IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
				doc = baseDao.findByPrimaryKey(context.getProcessInstance().getFdId(), context.getProcessInstance().getFdModelName(), true);
				if (doc == null) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			
			if(!context.getProcessInstance().isError()) {
				logger.info("流程：" + context.getProcessInstance().getFdId() + "不是异常流程，无需自动重试");
				return false;
			}

			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public void handleEvent(final EventExecutionContext context, final String parameter) throws Exception {
		if (!checkStatus(context)) {
			return;
		}
		
		// 拿出流程
		LbpmProcess process = context.getProcessInstance();
		
		// 查询流程对应的异常对象
		LbpmErrorQueue errorQueue = null;
		IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue");
		hqlInfo.setWhereBlock("lbpmErrorQueue.fdProcessId=:fdProcessId");
		hqlInfo.setParameter("fdProcessId", process.getFdId());
		// Only the first matching queue entry is used. Its id becomes the errorQueueIds value of
		// the retry, so other entries for the same process are not named in this call.
		errorQueue = (LbpmErrorQueue)baseDao.findFirstOne(hqlInfo);
		if(errorQueue == null) {
			logger.debug("找不到该流程："+process.getFdId()+"对应的异常队列,忽略......");
			return;
		}
		
		// 获取触发异常的节点
		List<LbpmNode> nodes = process.getFdNodes();
		LbpmNode fdTask = null;
		for (LbpmNode node : nodes) {
			// Matches on the fact node id recorded as the error's source. If no node matches, the
			// process's first node becomes the retry target.
			if (node.getFdFactNodeId().equals(errorQueue.getFdSourceNodeFactId())) {
				fdTask = node;
				break;
			}
		}
		if (fdTask == null) {
			fdTask = nodes.get(0);
		}

		// The operation is built as JSON and then read back field by field, and the nested param
		// object is passed on as its JSON text, e.g. {"auditNote":"","errorQueueIds":"<queue
		// id>","notifyType":...}.
		JSONObject operationParam = new JSONObject();
		operationParam.put("operationType", "admin_retry");
		operationParam.put("activityType", fdTask.getFdNodeType());
		operationParam.put("taskId", fdTask.getFdId());
		JSONObject params = new JSONObject();
		params.put("auditNote", "");
		params.put("errorQueueIds", errorQueue.getFdId());
		params.put("notifyType", new LbpmSettingDefault().getDefaultNotifyType());
		operationParam.put("param", params);

		// 准备操作参数并且执行自动重试
		OperationParameters operParameters = new OperationParameters(process.getFdModelId(), operationParam.getString("operationType"),
				operationParam.getString("activityType"), operationParam.getString("taskId"), operationParam.getString("param"));
		ExecuteParameters exeParameters = new ExecuteParameters(process.getFdModelName(), process.getFdModelId());
		ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
				.getBean("lbpmProcessExecuteService");
		// The admin flag has to be on the process before execute is called. It is set here and is
		// not cleared afterwards in this method.
		TempDataAccess.setAdmin(process, true);
		processExecuteService.execute(operParameters, exeParameters, null);

	}

}
