/*
 * Runs one follow log end to end: active schedules the log id to be sent to the follow dispatcher
 * on a transaction-commit event, and the dispatcher later calls doTask on a pool thread. doTask
 * loads the document the log points at, deletes the log, collects matching person configs from
 * every rule bean listed by PluginUtil, saves the result through the result service and notifies
 * each config's follower. Rule beans are resolved once and kept in ruleList.
 */
package com.selnotix.kmss.sys.follow.execute;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.SimpleMessage;
import com.selnotix.kmss.sys.follow.execute.notify.ISysFollowNotifyService;
import com.selnotix.kmss.sys.follow.execute.rule.IRuleDistribute;
import com.selnotix.kmss.sys.follow.model.SysFollowLog;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.service.ISysFollowLogService;
import com.selnotix.kmss.sys.follow.service.ISysFollowResultService;
import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;

public class FollowMessageServiceImp implements IFollowMessageService,
		IEventMulticasterAware {

	private static Log logger = LogFactory
			.getLog(FollowMessageServiceImp.class);

	IEventMulticaster multicaster = null;

	@Override
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}

	private IBaseDao baseDao;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	volatile List<IRuleDistribute> ruleList = null;

	/**
	 * Builds the rule list from the bean names in PluginUtil.getAllRules on first use; concurrent
	 * first calls may each build a list, but each list is complete before the volatile write
	 * publishes it.
	 */
	public List<IRuleDistribute> getRuleList() {
		if (ruleList == null) {
			List<IRuleDistribute> rules = new ArrayList<IRuleDistribute>();
			List<Map<String, Object>> list = PluginUtil.getAllRules();

			for (Map<String, Object> rule : list) {
				rules.add((IRuleDistribute) SpringBeanUtil.getBean((String) rule
						.get("bean")));
			}
			ruleList = rules;
		}

		return ruleList;
	}

	ISysFollowNotifyService sysFollowNotifyService = null;

	public void setSysFollowNotifyService(
			ISysFollowNotifyService sysFollowNotifyService) {
		this.sysFollowNotifyService = sysFollowNotifyService;
	}

	protected ISysFollowResultService sysFollowResultService = null;

	protected ISysFollowResultService getFollowResultService() {
		return sysFollowResultService;
	}

	public void setSysFollowResultService(
			ISysFollowResultService sysFollowResultService) {
		this.sysFollowResultService = sysFollowResultService;
	}

	private ISysFollowLogService sysFollowLogService = null;

	public void setSysFollowLogService(
			ISysFollowLogService sysFollowLogService) {
		this.sysFollowLogService = sysFollowLogService;
	}

	/**
	 * 激活
	 * 
	 * @param logId
	 */
	@Override
	public void active(final String logId) {
		// The send is attached to an EventOfTransactionCommit through the multicaster instead of
		// being done at once; logId is final so the callback can capture it.
		multicaster.attatchEvent(new EventOfTransactionCommit(""),
				new IEventCallBack() {

					@Override
					public void execute(ApplicationEvent event) throws Throwable {
						sendMessage(logId);
					}

				});

	}

	/**
	 * Failures are printed and logged, not thrown, so the caller cannot tell a send failed; the
	 * log stays stored, and FollowMessageDispatcher.start resubmits stored logs.
	 */
	public void sendMessage(String logId) {
		DispatcherCenter dc = DispatcherCenter.getInstance();
		try {
			dc.sendToDispatcher(new SimpleMessage("STRING", logId),
					FollowMessageDispatcher.FOLLOW_DISPATCHER_KEY);
		} catch (Exception e) {
			logger.error("订阅消息发送失败");
			e.printStackTrace();
		}
	}

	@Override
	public void doTask(SysFollowLog log) {
		long start = System.currentTimeMillis();
		BaseModel model = getBaseModel(log);

		// 删除日志记录避免下次再次被获取出来
		try {
			// The log is deleted even when the model is missing, so it is not resubmitted on the
			// next start; a failed delete is only logged and processing goes on.
			sysFollowLogService.delete(log);
		} catch (Exception e) {
			logger.error("删除已经分发订阅日志错误");
		}

		// getBaseModel returns null when the lookup throws, and then nothing is distributed.
		if (model == null)
			return;

		long start1 = System.currentTimeMillis();
		List<SysFollowPersonConfig> list = doDistribute(model);

		long dis_time = System.currentTimeMillis();
		// With no matching configs, nothing is saved and no one is notified.
		if (!list.isEmpty()) {
			// followDoc, the saved result, is what followers are notified about, not the original
			// model.
			BaseModel followDoc = sysFollowResultService.save(model, list);
			long db_time = System.currentTimeMillis();

			notifyFollowr(followDoc, list);
			long notify_time = System.currentTimeMillis();

			if (logger.isDebugEnabled()) {
				// s0 covers model load and log delete, s1 rule distribution, s2 saving, s3
				// notification; for example start=0, start1=40, dis_time=55, db_time=90,
				// notify_time=120 gives s0=40, s1=15, s2=35, s3=30 ms.
				long s0 = start1 - start;
				long s1 = dis_time - start1;
				long s2 = db_time - dis_time;
				long s3 = (notify_time - db_time);
				logger.debug(new StringBuilder("订阅处理结束日志ID:").append(log.getFdId())
						.append(";分发消耗时间：").append(s1).append(";数据存储消化时间：")
						.append(s2).append(";提交待办消耗时间：").append(s3)
						.append(";删除日志及其它时间:").append(s0).toString());
			}
		}
	}

	public List<SysFollowPersonConfig> doDistribute(BaseModel model) {
		List<SysFollowPersonConfig> list = new ArrayList<SysFollowPersonConfig>();
		// Results of all rules are concatenated in rule order, so a config returned by two rules
		// appears twice; a null return from handle makes addAll throw.
		for (IRuleDistribute rule : getRuleList()) {
			list.addAll(rule.handle(model));
		}
		return list;
	}

	public void notifyFollowr(BaseModel followDoc,
			List<SysFollowPersonConfig> list) {
		// 组装需要的数据
		List<SysOrgElement> orgList = new ArrayList<SysOrgElement>();
		// One entry per config in list order, so a follower named in several configs is passed
		// several times.
		for (SysFollowPersonConfig config : list) {
			orgList.add(config.getFollower());
		}

		sysFollowNotifyService.notifyFollower(followDoc, orgList);
	}

	/**
	 * 根据ID获取对应模块
	 */
	private BaseModel getBaseModel(SysFollowLog log) {
		BaseModel baseModel = null;
		try {
			// Any exception from the lookup is logged with the model id and turns into a null
			// result.
			baseModel = (BaseModel) baseDao.findByPrimaryKey(
					log.getFdModelId(), log.getFdModelName(), true);
		} catch (Exception e) {
			logger.error(new StringBuilder("订阅主文档不存在").append(log.getFdModelId())
					.toString());
			baseModel = null;
		}

		return baseModel;
	}

}
