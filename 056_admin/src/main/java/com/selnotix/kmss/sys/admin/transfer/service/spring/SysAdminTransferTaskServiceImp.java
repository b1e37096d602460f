/*
 * Runs one stored data-transfer task by id and records how it went. The task's UUID selects a
 * plugin config through PluginUtil. A missing config marks the task deleted. A "notify" config
 * marks it read. A "transfer" config has its "upgrade" class instantiated and run with a context
 * built from the config and the task's params, then the task's result, details, params and run
 * time are saved. getDataJSON wraps transfer for a request, returns the status and result as JSON,
 * and feeds the user-operation log before and after the call.
 */
package com.selnotix.kmss.sys.admin.transfer.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.admin.common.service.IJSONDataBean;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.util.PluginUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class SysAdminTransferTaskServiceImp extends BaseServiceImp
		implements
			ISysAdminTransferTaskService,
			IJSONDataBean {

	private static final Log logger = LogFactory
			.getLog(SysAdminTransferTaskServiceImp.class);

	@Override
	public SysAdminTransferTask transfer(String fdId) throws Exception {
		SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) this
				.findByPrimaryKey(fdId, null, true);
		// An unknown id skips all work and returns null, which getDataJSON reports as the deleted
		// status.
		if (sysAdminTransferTask != null) {
			Map<String, String> pluginConfigMap = PluginUtil
					.getConfigByUUID(sysAdminTransferTask.getFdUuid());
			// Only the status is saved here, so the result, details, params and run time keep
			// their earlier values.
			if (pluginConfigMap == null) {
				// 当配置不找到，则修改状态为已删除
				sysAdminTransferTask
						.setFdStatus(ISysAdminTransferConstant.TASK_STATUS_DELETED);
				this.update(sysAdminTransferTask);
				logger.debug("任务 [" + sysAdminTransferTask.getFdUuid()
						+ "] 状态被置为删除");
			} else {
				String type = pluginConfigMap.get("type");
				SysAdminTransferResult sysAdminTransferResult = null;
				Map<String, String> parameterMap = sysAdminTransferTask
						.getParams();
				if (type.equals("notify")) {
					// 通知类更新状态
					sysAdminTransferResult = SysAdminTransferResult.OK;
					sysAdminTransferTask
							.setFdStatus(ISysAdminTransferConstant.TASK_STATUS_READ);
				} else if (type.equals("transfer")) {
					String upgrade = pluginConfigMap.get("upgrade");
					SysAdminTransferContext sysAdminTransferContext = new SysAdminTransferContext(
							pluginConfigMap, parameterMap);
					// 数据转移类更新状态
					try {
						// The class named by the config's "upgrade" entry is loaded by name and
						// built with its no-argument constructor on every call.
						ISysAdminTransferTask task = (ISysAdminTransferTask) (ClassUtils
								.forName(upgrade)).newInstance();
						// 运行结果
						sysAdminTransferResult = task
								.run(sysAdminTransferContext);
						// Flushing inside the try makes database errors from the task's changes
						// land in the catch, so the task is marked not run instead of run.
						this.getBaseDao().flushHibernateSession();
						// 修改状态
						sysAdminTransferTask
								.setFdStatus(ISysAdminTransferConstant.TASK_STATUS_RUNED);
					} catch (Exception e) {
						// 修改为未完成
						sysAdminTransferTask
								.setFdStatus(ISysAdminTransferConstant.TASK_STATUS_NOT_RUNED);
						// The result is still null only when run itself threw; a result that run
						// already returned is kept if the flush failed.
						if (sysAdminTransferResult == null) {
							sysAdminTransferResult = new SysAdminTransferResult(
									ISysAdminTransferConstant.TASK_RESULT_ERROR, "",
									e);
						}
						// 记录错误日志
						logger.error("扩展[" + sysAdminTransferTask.getFdUuid()
								+ "]执行数据迁移失败", e);
					}
					// A task that returns null without throwing counts as a success.
					if (sysAdminTransferResult == null) {
						logger.debug("扩展["
								+ sysAdminTransferTask.getFdUuid()
								+ "]执行结果返回null，没有异常认为执行成功");
						sysAdminTransferResult = SysAdminTransferResult.OK;
					}
				}
				sysAdminTransferTask
						.setFdResult(sysAdminTransferResult.getResult());
				sysAdminTransferTask
						.setFdDetails(sysAdminTransferResult.getResultDetails());
				// 更新参数
				sysAdminTransferTask.setParams(parameterMap);
				sysAdminTransferTask.setFdRunTime(new Date());
				this.update(sysAdminTransferTask);
			}
		}
		return sysAdminTransferTask;
	}

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		String fdId = requestInfo.getParameter("fdId");
		JSONObject jsonObject = new JSONObject();
		try {
			// 日志记录
			if (UserOperHelper.allowLogOper("sysAdminTransferTaskService",
					null)) {
				UserOperHelper.setModelNameAndModelDesc(
						SysAdminTransferTask.class.getName());
			}
			// The model name is set before the call so that the log entry is tied to the task
			// model.
			SysAdminTransferTask sysAdminTransferTask = transfer(fdId);
			// 日志记录
			if (UserOperHelper.allowLogOper("sysAdminTransferTaskService",
					null)) {
				if (sysAdminTransferTask != null) {
					UserOperContentHelper.putFind(sysAdminTransferTask);
				}
				UserOperHelper.setOperSuccess(true);
			}
			// With no task there is no result to report, so only the deleted status is sent.
			if (sysAdminTransferTask == null) {
				jsonObject.put("status", String
						.valueOf(ISysAdminTransferConstant.TASK_STATUS_DELETED));
			} else {
				jsonObject.put("result",
						String.valueOf(sysAdminTransferTask.getFdResult()));
				jsonObject.put("status",
						String.valueOf(sysAdminTransferTask.getFdStatus()));
			}
			return jsonObject;
		} catch(Exception e) {
			// 日志记录
			if (UserOperHelper.allowLogOper("sysAdminTransferTaskService",
					null)) {
				UserOperHelper.setOperSuccess(false);
				UserOperHelper.logErrorMessage(StringUtil.getStackTrace(e));
			}
			// The failure is logged for the operation and then rethrown to the caller unchanged.
			throw e;
		}
	}
}
