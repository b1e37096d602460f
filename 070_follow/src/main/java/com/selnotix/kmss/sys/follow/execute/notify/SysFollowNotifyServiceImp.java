package com.selnotix.kmss.sys.follow.execute.notify;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.follow.model.SysFollowConfig;
import com.selnotix.kmss.sys.follow.model.SysFollowDoc;
import com.selnotix.kmss.sys.follow.util.ThreadPoolManager;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFollowNotifyServiceImp implements ISysFollowNotifyService {
	/*
	 * 系统通知接口
	 */
	ISysNotifyMainCoreService sysNotifyMainCoreService = null;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	Log logger = LogFactory.getLog(SysFollowNotifyServiceImp.class);

	/*
	 * 发送线程池
	 */
	ThreadPoolManager executor = ThreadPoolManager.getInstance();

	@Override
	public void notifyFollower(BaseModel followDoc, List<SysOrgElement> targets) {
		String sendType = getSendType();
		if (StringUtil.isNull(sendType)) {
			return;
		}

		// 线程池未启动时先启动
		if (!executor.isStarted()) {
			executor.start();
		}
		try {
			// The cast requires a SysFollowDoc; any other BaseModel throws ClassCastException,
			// which the catch below prints, so nothing is submitted.
			SysFollowDoc model = (SysFollowDoc) followDoc;
			executor.submit(new TaskRunnable(model, targets, sendType));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null both when the config has no default type and when reading it throws, and either
	 * case makes notifyFollower skip sending.
	 */
	private String getSendType() {
		try {
			SysFollowConfig sysFollowConfig = new SysFollowConfig();
			return sysFollowConfig.getDefaultNotifyType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Captures the document, targets and send type so the work can run later on a pool thread; the
	 * targets list is held by reference, not copied here.
	 */
	private class TaskRunnable implements Runnable {
		SysFollowDoc model;
		List<SysOrgElement> targets;
		String sendType;

		public TaskRunnable(SysFollowDoc model, List<SysOrgElement> targets,
				String sendType) {
			this.model = model;
			this.targets = targets;
			this.sendType = sendType;
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			try {
				// 先清空之前的待阅
				logger.warn("清空之前的待阅");
				ISysNotifyTodoService sysNotifyTodoService = (ISysNotifyTodoService) SpringBeanUtil
						.getBean("sysNotifyTodoService");
				// Runs before sendNotify, so the items it removes are those that existed before
				// this send.
				sysNotifyTodoService.deleteCoreModels(model);

				// 发送通知消息
				logger.warn("发送订阅更新通知");
				NotifyReplace notifyReplace = new NotifyReplace();
				// The docSubject key is the placeholder that is filled with this document's
				// subject in the notification text.
				notifyReplace.addReplaceText("docSubject", model.getDocSubject());

				NotifyContext notifyContext = sysNotifyMainCoreService
						.getContext("sys-follow:sysFollow.myFollowDoc");
				notifyContext.setSubject(ResourceUtil.getString(
						"sysFollow.myFollowDoc.subject", "sys-follow"));
				notifyContext.setNotifyType(sendType);
				notifyContext.setFlag(2);
				// The link points at the follow document's view action; for example, fdId abc
				// gives ...method=view&fdId=abc.
				notifyContext.setLink("/sys/follow/sys_follow_doc/sysFollowDoc.do?method=view&fdId="
						+ model.getFdId());
				notifyContext.setNotifyTarget(targets);
				sysNotifyMainCoreService.sendNotify(model, notifyContext,
						notifyReplace);

				if (logger.isDebugEnabled()) {
					long time = System.currentTimeMillis() - start;
					logger.debug("订阅发送待办消耗时间(ms)：" + time);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	public String getName() {
		return "订阅消息发送线程";
	}

	public void start() {
		// 启动队列
		executor.start();
	}

	/**
	 * Shuts the pool down; a later notifyFollower call starts it again when isStarted() reports
	 * false.
	 */
	public void stop() {
		executor.shutdown();
	}
}
