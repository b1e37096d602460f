/*
 * Listens for workflow-finish events and writes an "add" follow log for the finished document. The
 * log is written only when the document's model, or the class it extends in the data dictionary,
 * appears in PluginUtil's log configuration. The follow message service is then activated with the
 * new log id. Both services are set through setters.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.follow.execute.IFollowMessageService;
import com.selnotix.kmss.sys.follow.model.SysFollowLog;
import com.selnotix.kmss.sys.follow.service.ISysFollowLogService;
import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.ModelUtil;

import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class SysFollowProcessEndListener implements ApplicationListener {

	Log logger = LogFactory.getLog(SysFollowProcessEndListener.class);

	private ISysFollowLogService sysFollowLogService = null;

	public void setSysFollowLogService(
			ISysFollowLogService sysFollowLogService) {
		this.sysFollowLogService = sysFollowLogService;
	}

	private IFollowMessageService subscribeMessageService = null;

	public void setFollowMessageService(
			IFollowMessageService subscribeMessageService) {
		this.subscribeMessageService = subscribeMessageService;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		if (!(event instanceof Event_SysFlowFinish)) {
			return;
		}
		Object obj = event.getSource();
		String modelName = ModelUtil.getModelClassName(obj);
		String superModelName = null;
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		if (dictModel != null) {
			superModelName = dictModel.getExtendClass();
		}

		// With no log configuration at all, nothing is recorded.
		Map<String, String> modelMap = PluginUtil.getLogConfigs();

		// 未配置 不产生日志
		if (modelMap.isEmpty()) {
			return;
		}
		if (modelMap.get(modelName) == null && modelMap.get(superModelName) == null) {
			return;
		}

		// When the parent model is configured, the log is filed under the parent model's name,
		// even if the model's own name is configured too.
		if (modelMap.get(superModelName) != null) {
			modelName = superModelName;
		}

		if (event instanceof Event_SysFlowFinish) {
			BaseModel model = (BaseModel) obj;
			SysFollowLog logModel = new SysFollowLog();
			logModel.setFdAction("add");
			logModel.setFdModelName(modelName);
			logModel.setFdModelId(model.getFdId());
			logModel.setDocCreateTime(new Date());
			// The message service runs only after the log is saved. Failures in either step are
			// logged and not rethrown to the event publisher.
			try {
				String id = sysFollowLogService.add(logModel);
				if (logger.isDebugEnabled()) {
					logger.debug(model.getFdId() + "创建文档订阅日志");
				}
				subscribeMessageService.active(id);
			} catch (Exception e) {
				logger.error(model.getFdId() + "创建文档订阅日志错误");
				e.printStackTrace();
			}
		}
	}

}
