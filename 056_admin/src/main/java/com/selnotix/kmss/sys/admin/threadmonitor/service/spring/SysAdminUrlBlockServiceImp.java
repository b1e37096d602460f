/*
 * Replaces the whole set of URL block rules in one call. A bulk HQL delete removes every row, then
 * one rule is added for each submitted fdUrl. Once the transaction commits, a message is broadcast
 * to every cluster node so that node caches reload. When operation logging is allowed, each added
 * rule is recorded.
 */
package com.selnotix.kmss.sys.admin.threadmonitor.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.admin.threadmonitor.model.SysAdminUrlBlock;
import com.selnotix.kmss.sys.admin.threadmonitor.service.ISysAdminUrlBlockService;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.SimpleMessage;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserAddOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ResourceUtil;

import org.springframework.context.ApplicationEvent;

/**
 * 工具_线程监控模块_Url禁用 Service接口实现
 */
public class SysAdminUrlBlockServiceImp extends BaseServiceImp implements
		ISysAdminUrlBlockService, IEventMulticasterAware{

	private IEventMulticaster multicaster;

	@Override
	public void updateAll(RequestContext requestContext) throws Exception {
		// The bulk delete runs first and the rows are recreated below, so a submission without any
		// fdUrl leaves no rules at all.
		getBaseDao()
				.getHibernateSession()
				.createQuery("delete " + SysAdminUrlBlock.class.getName())
				.executeUpdate();
		String[] fdUrls = requestContext.getParameterValues("fdUrl");
		String[] fdDescriptions = requestContext
				.getParameterValues("fdDescription");
			IUserAddOper addOper = null;
		// The flag is read once and reused in the loop to decide whether each added rule is
		// logged.
		boolean allowLogOper = UserOperHelper.allowLogOper("update", null);
		if (UserOperHelper.allowLogOper("update", null)) {
			UserOperHelper.setModelNameAndModelDesc(SysAdminUrlBlock.class
					.getName(),ResourceUtil.getString("sys-admin:sys.sysAdminThreadMonitor"));
			UserOperHelper.logMessage(ResourceUtil
					.getString("sysAdmin.threadmonitor.updateAll"));
		}
		if (fdUrls != null) {
			for (int i = 0; i < fdUrls.length; i++) {
				SysAdminUrlBlock model = new SysAdminUrlBlock();
				model.setFdUrl(fdUrls[i].trim());
				// Paired with fdUrls by index, so the form must send one fdDescription for every
				// fdUrl; both values are trimmed before saving.
				model.setFdDescription(fdDescriptions[i].trim());
				if (allowLogOper) {
					addOper = UserOperContentHelper.putAdd(model);
					addOper.putSimple("fdUrl", model
							.getFdUrl());
					addOper.putSimple("fdDescription", model
							.getFdDescription());
				}
				this.add(model);
			}
		}
		notifyClearCache();
	}

	// 事务提交后通知集群各节点清空URL禁用缓存
	private void notifyClearCache() {
		// Deferred until the transaction commits, so other nodes reload only after the new rows
		// are committed.
		multicaster.attatchEvent(new EventOfTransactionCommit(""),
				new IEventCallBack() {

					@Override
					public void execute(ApplicationEvent event) throws Throwable {
						// The message carries the block model's class name; the cache manager
						// clears its list on any message it receives.
						IMessage rMessage = new SimpleMessage(
								SysAdminUrlBlock.class.getName(), "");
						MessageCenter.getInstance().sendToAll(rMessage);
					}

				});
	}

	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}
}
