/*
 * Reloads system configs and the extended operation role permissions locally. It then publishes an
 * "oprAuth" message through the cluster config service and sends a form database publish message
 * to all nodes.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.modeling.auth.service.spring.SysModelingExtendOprAuthHandler;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingConfigClusterService;
import com.selnotix.kmss.sys.xform.base.service.spring.SysFormDbPublishMessage;
import com.selnotix.kmss.util.SpringBeanUtil;

public class ModelingDatainitHelper {
	public static void init() throws Exception{
		//更新sysConfigs
		SysConfigs.reload();
		//重新加载权限方法
		new SysModelingExtendOprAuthHandler().handleRoleOpr();
		// The service is looked up by bean name on each call, since the static method has no
		// injected fields.
		ISysModelingConfigClusterService sysModelingConfigClusterService=(ISysModelingConfigClusterService) SpringBeanUtil.getBean("sysModelingConfigClusterService");
		sysModelingConfigClusterService.publishMessage("oprAuth");
		MessageCenter.getInstance().sendToAll(new SysFormDbPublishMessage("1"));
	}
}
