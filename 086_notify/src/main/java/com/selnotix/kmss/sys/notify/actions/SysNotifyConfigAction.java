/*
 * Saves the notify configuration through the inherited app-config update, then applies the side
 * effects the save needs. The two display-app-name flags are copied into SysNotifyConfigUtil. A
 * change in either queue thread pool size is broadcast to every cluster node through
 * MessageCenter.
 */
package com.selnotix.kmss.sys.notify.actions;

import com.selnotix.kmss.sys.appconfig.actions.SysAppConfigAction;
import com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.notify.cluster.SysNotifyExtendQueueThreadPoolSizeMessage;
import com.selnotix.kmss.sys.notify.cluster.SysNotifyQueueThreadPoolSizeMessage;
import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.sys.notify.util.SysNotifyConfigUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 配置信息Action
 */
public class SysNotifyConfigAction extends SysAppConfigAction {

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The pool sizes are read before super.update runs, so they hold the values stored before
		// this save and can be compared with the submitted ones.
		SysNotifyConfig config = new SysNotifyConfig();
		String notifyQueueThreadPoolSize = config
				.getNotifyQueueThreadPoolSize();
		String notifyExtendQueueThreadPoolSize = config
				.getNotifyExtendQueueThreadPoolSize();
		ActionForward actionForward = super.update(mapping, form, request,
				response);
		SysAppConfigForm appConfigForm = (SysAppConfigForm) form;
		Map map = appConfigForm.getMap();
		String fdDisplayAppName = (String) map.get("fdDisplayAppName");
		// A missing or empty flag resets the setting to 0. A non-numeric value throws
		// NumberFormatException after the config has already been saved.
		if (StringUtil.isNotNull(fdDisplayAppName)) {
			SysNotifyConfigUtil.setFdDisplayAppName(Integer.valueOf(fdDisplayAppName));
		} else {
			SysNotifyConfigUtil.setFdDisplayAppName(0);
		}
		fdDisplayAppName = (String) map.get("fdDisplayAppNameHome");
		if (StringUtil.isNotNull(fdDisplayAppName)) {
			SysNotifyConfigUtil.setFdDisplayAppNameHome(Integer.valueOf(fdDisplayAppName));
		} else {
			SysNotifyConfigUtil.setFdDisplayAppNameHome(0);
		}

		// 检查待办线程池大小是否发生了变化，若有则发送集群同步消息
		String newThreadPoolSize = (String) map.get("notifyQueueThreadPoolSize");
		String newExtendThreadPoolSize = (String) map.get("notifyExtendQueueThreadPoolSize");
		// A message is sent only when an old value exists, a new value was submitted and the two
		// strings differ. Old 10 with new 20 sends a message carrying 20, while old 10 with new 10
		// sends nothing. Because strings are compared, 10 and 010 count as different.
		if (notifyQueueThreadPoolSize != null && StringUtil.isNotNull(newThreadPoolSize)
				&& !notifyQueueThreadPoolSize.equals(newThreadPoolSize)) {
			SysNotifyQueueThreadPoolSizeMessage message  = new SysNotifyQueueThreadPoolSizeMessage(Integer.valueOf(newThreadPoolSize));
			MessageCenter.getInstance().sendToAll(message);
		}

		//检查待办扩展线程池大小是否发生了变化，若有则发送集群同步消息
		if (notifyExtendQueueThreadPoolSize != null && StringUtil.isNotNull(newExtendThreadPoolSize) && !notifyExtendQueueThreadPoolSize.equals(newExtendThreadPoolSize)) {
			SysNotifyExtendQueueThreadPoolSizeMessage message  = new SysNotifyExtendQueueThreadPoolSizeMessage(Integer.valueOf(newExtendThreadPoolSize));
			MessageCenter.getInstance().sendToAll(message);
		}

		return actionForward;
	}

}
