/*
 * Once the cluster is ready, a background thread checks that stored data sources can connect. Each
 * failure is logged without stopping the check.
 */
package com.selnotix.kmss.component.dbop.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.util.ResourceUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationListener;

public class CompDbcpStartListener implements ApplicationListener<Event_ClusterReady>, Runnable {

	private static final Log logger = LogFactory.getLog(CompDbcpStartListener.class);
	private ICompDbcpService compDbcpService;

	/**
	 * Defaults to true, and each run overwrites it from configuration when the setting is
	 * non-blank.
	 */
	private boolean enable = true;

	public void setCompDbcpService(ICompDbcpService compDbcpService) {
		this.compDbcpService = compDbcpService;
	}

	@Override
	public void onApplicationEvent(Event_ClusterReady event) {
		// A new thread is started for every ClusterReady event, so the delay below does not block
		// event delivery.
		new Thread(this).start();
	}

	@Override
	public void run() {
		// 系统启动完成后,检测数据源连接
		try {
			String enableString = ResourceUtil.getKmssConfigString("kmss.comp.dbcp.test.thread.enable");
			if (StringUtils.isNoneBlank(enableString)) {
				// Boolean.valueOf gives true only for "true" in any letter case, so any other
				// non-blank value disables the check.
				enable = Boolean.valueOf(enableString);
			}
			if (enable) {
				//设置个延时
				Thread.sleep(300000);
				HQLInfo hqlInfo = new HQLInfo();
				// Only the first page of up to 500 records is tested, with SYS_NONE authorization
				// and no area check.
				hqlInfo.setRowSize(500);
				hqlInfo.setAuthCheckType("SYS_NONE");
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.NO);
				Page page = this.compDbcpService.findPage(hqlInfo);
				List<?> dbcpList = page.getList();
				for (int i = 0; i < dbcpList.size(); i++) {
					CompDbcp dbcp = (CompDbcp) dbcpList.get(i);
					try {
						compDbcpService.testConnection(dbcp);
					} catch (Exception e) {
						logger.error("数据源<" + dbcp.getDocSubject() + ">连接失败:" + e.getMessage(), e);
					}
				}
			}
		} catch (Exception e) {
			logger.error("初始化失败:" + e.getMessage(), e);
		}
	}
}
