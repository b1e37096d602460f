/*
 * Registers workflow timer jobs with the scheduler service and later dispatches them back to the
 * workflow job bean named in the job. scheduleJob(QuartzJobContext) builds a scheduler context
 * whose service is this bean and whose method is run, with the parameter "service#key". Any
 * existing job with the same key for the host model is deleted before the new one is added. When
 * the scheduler fires, run splits that parameter, looks the named bean up in the Spring context,
 * calls execute with the key and flushes the persistence session. deleteJobs removes a host
 * model's jobs, either all of them or those with the given keys, and reports each removed key's
 * run time.
 */
package com.selnotix.kmss.sys.lbpmext.quartz;

import com.selnotix.kmss.common.model.IBaseCoreInnerModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.exception.PerstenceRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.ILbpmQuartzJobService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzJob;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.QuartzJobContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.StaleStateException;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public class LbpmQuartzJobProvider
		implements ILbpmQuartzJobService, BeanNameAware, ApplicationContextAware {
	private static final Log logger = LogFactory
			.getLog(LbpmQuartzJobProvider.class);

	/**
	 * Prefix of the sync key: with host model id "A1" the sync key becomes "lbpm_A1", so the jobs
	 * of one host model share one sync key.
	 */
	private static final String LBPM_QUARTZ_KEY = "lbpm_";

	/**
	 * Spring bean name of this provider, stored as the job service so the scheduler calls run on
	 * this bean; it must be set before scheduleJob is called.
	 */
	private String beanName = null;

	/**
	 * @param beanName
	 *            the BeanName to set
	 */
	@Override
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	private ISysQuartzJobService quartzJobService;
	private ApplicationContext applicationContext;

	@Override
	public void scheduleJob(QuartzJobContext context) {
		String serviceName = context.getJobService();
		// Fails fast with IllegalArgumentException when the named bean exists but is not a
		// LbpmQuartzJob; an unknown bean name makes getBean itself throw.
		Assert.isTrue(getQuartzService(serviceName) != null, "执行流程定时任务的服务必须要实现LbpmQuartzJob接口。");

		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		quartzContext.setQuartzSubject(context.getSubject());
		quartzContext.setQuartzJobService(this.beanName);
		quartzContext.setQuartzJobMethod("run");
		quartzContext.setQuartzCronExpression(context.getCronExpression());
		quartzContext.setQuartzKey(context.getKey());
		// Packs the target service and the key as "service#key", e.g. "svcA#k1"; run splits this
		// back on '#', so neither part may contain '#'.
		quartzContext
				.setQuartzParameter(new StringBuilder(String.valueOf(serviceName)).append("#")
						.append(context.getKey()).toString());
		quartzContext.setQuartzRequired(true);

		quartzContext.setQuartzSyncKey(new StringBuilder(LBPM_QUARTZ_KEY)
				.append(context.getHostModel().getFdId()).toString());
		// The server key of the lbpm queue dispatcher decides whether the job is pinned to one
		// node.
		String serverKey = DispatcherCenter.getInstance()
				.getDispatcherServerKey("lbpmQueueDispatcher");
		// 判断定时任务顺序任务任务,如果模块分发的同步任务分发为非匿名的,定时任务增加到锁定服务器上运行,否则还是集群节点排队调度
		List<String> serverKeys = new ArrayList<String>();
		serverKeys.add(serverKey);
		List<SysClusterServer> servers = SysClusterParameter.getInstance()
				.getServerByKey(serverKeys);
		// 如果锁定服务器为非匿名的,定时任务锁定到队列节点执行
		if (!CollectionUtils.isEmpty(servers)) {
			SysClusterServer server = servers.get(0);
			// Only an explicit false pins the job, with run type 2 and the dispatcher's server
			// key; null or true leaves both unset.
			if (server.getFdAnonymous() != null && !server.getFdAnonymous()) {
				// 设置了定时任务的运行方式和执行的集群节点
				quartzContext.setQuartzRunType(2);
				quartzContext.setQuartzRunServer(serverKey);
			}
		}
		scheduleJob(quartzContext, context.getHostModel());
	}

	/**
	 * Replaces rather than duplicates: any job of mainModel with the same key is deleted first, so
	 * scheduling key "k1" twice leaves one job.
	 */
	private void scheduleJob(SysQuartzModelContext context,
			IBaseModel mainModel) {
		List<String> keys = new ArrayList<String>();
		keys.add(context.getQuartzKey());
		// 先删除
		deleteJobs(mainModel, keys);
		// 再新增
		addScheduler(context, mainModel);
	}

	/**
	 * 安排定时任务
	 * 
	 * @param context
	 *            SysQuartzModelContext
	 * @param mainModel
	 */
	private void addScheduler(SysQuartzModelContext context,
			IBaseModel mainModel) {
		if (logger.isDebugEnabled()) {
			logger.debug("安排相关的定时任务");
		}
		// A disabled context adds nothing, even though the caller has already deleted the old job
		// with the same key.
		if (!context.getQuartzEnabled()) {
			// 定时任务不可用
			if (logger.isDebugEnabled()) {
				logger.debug("定时任务Enabled为false，不安排定时任务");
			}
			return;
		}

		SysQuartzJob job = new SysQuartzJob();
		job.setFdCronExpression(context.getQuartzCronExpression());
		job.setFdEnabled(context.getQuartzEnabled());
		job.setFdJobMethod(context.getQuartzJobMethod());
		job.setFdJobService(context.getQuartzJobService());
		job.setFdKey(context.getQuartzKey());
		// 主文档
		job.setFdModelId(mainModel.getFdId());
		job.setFdModelName(ModelUtil.getModelClassName(mainModel));
		job.setFdParameter(context.getQuartzParameter());
		job.setFdRequired(context.getQuartzRequired());
		job.setFdRunType(context.getQuartzRunType());
		job.setFdSubject(context.getQuartzSubject());
		// 标题
		job.setFdTitle(context.getQuartzSubject());
		// 模块分发key
		job.setFdSyncKey(context.getQuartzSyncKey());
		// 链接
		String link = context.getQuartzLink();
		// An explicit context link wins. For an inner model, the owning main document is loaded
		// and its URL used, falling back to the dictionary URL of the inner model itself. A null
		// model leaves the link null.
		if (link == null) {
			if (mainModel instanceof IBaseCoreInnerModel) {
				IBaseCoreInnerModel mmodel = (IBaseCoreInnerModel) mainModel;
				IBaseModel model = findMainModel(mmodel);
				if (model != null) {
					link = ModelUtil.getModelUrl(model);
				} else {
					link = getModelUrl(mainModel);
				}
			}
			else if (mainModel != null) {
				link = ModelUtil.getModelUrl(mainModel);
			}
		}
		job.setFdLink(link);
		// 任务运行的服务器(集群名称)
		job.setFdRunServer(context.getQuartzRunServer());
		// Any failure while adding is rethrown unchecked as PerstenceRuntimeException.
		try {
			quartzJobService.add(job);
		} catch (Exception ex) {
			throw new PerstenceRuntimeException(ex);
		}
	}

	/**
	 * Loads the owning document by HQL built from the inner model's fdModelName, e.g. "from Foo m
	 * where m.fdId = ?", bound to its fdModelId; the first result is returned.
	 */
	private IBaseModel findMainModel(IBaseCoreInnerModel mmodel) {
		StringBuffer hqlBuff = new StringBuffer();
		hqlBuff.append("from ");
		hqlBuff.append(getMainModelTableName(mmodel.getFdModelName()));
		hqlBuff.append(" m where m.fdId = ?");
		return accessManager.findFirst(hqlBuff.toString(),
				new Object[] { mmodel.getFdModelId() });
	}

	/**
	 * Reduces a class name to its simple entity name: "a.b.Foo$Bar" is cut at '$' to "a.b.Foo",
	 * then after the last '.' to "Foo". A name with neither character is returned as is.
	 */
	protected String getMainModelTableName(String modelName) {
		String result = modelName;
		int i = result.indexOf("$");
		if (i > -1) {
			result = result.substring(0, i);
		}
		int last = result.lastIndexOf('.');
		if (last > -1) {
			result = result.substring(last + 1);
		}
		return result;
	}

	/**
	 * Builds a URL from the data dictionary entry for the object's fdModelName. Returns null when
	 * fdModelName can't be read or the entry has no URL.
	 */
	public String getModelUrl(Object mainModel) {
		String className = "";
		try {
			className = (String) PropertyUtils.getSimpleProperty(mainModel,
					"fdModelName");
		} catch (Exception e) {
			return null;
		}
		SysDictModel model = SysDataDict.getInstance().getModel(className);
		String url = model == null ? null : model.getUrl();
		if (StringUtil.isNull(url)) {
			return null;
		}
		Pattern p = Pattern.compile("\\$\\{([^}]+)\\}");
		Matcher m = p.matcher(url);
		// The matcher walks the original template while url is rewritten:
		// "/view.do?fdId=${fdModelId}" with fdModelId "42" gives "/view.do?fdId=42".
		while (m.find()) {
			String property = m.group(1);
			try {
				String value = BeanUtils.getProperty(mainModel, property);
				url = StringUtil.replace(url, "${" + property + "}", value);
			} catch (Exception e) {
				// 无法读取的属性保持原样
			}
		}
		return url;
	}

	/**
	 * 根据定时任务KEY删除定时任务
	 * 如果传入的keys为null，则删除hostModel关联的所有定时任务
	 * 
	 * @return key=fdKey;value=runTime
	 */
	@Override
	public Map<String, Date> deleteJobs(IBaseModel hostModel,
			Collection<String> keys) {
		if (logger.isDebugEnabled()) {
			logger.debug("删除相关的定时任务");
		}
		Map<String, Date> results = new HashMap<String, Date>();

		try {
			// Fetches every job of the host model and filters by key here; null keys means all
			// jobs, and an empty collection means none.
			List jobList = quartzJobService.getCoreModels(hostModel, null);
			if (CollectionUtils.isEmpty(jobList)) {
				return results;
			}
			for (Object job : jobList) {
				SysQuartzJob quertzJob = (SysQuartzJob) job;
				String key = quertzJob.getFdKey();
				if (keys != null && !keys.contains(key)) {
					continue;
				}
				// The run time is recorded before the delete, so a key whose delete failed and was
				// only logged still appears in the result. Duplicate keys keep the last job's run
				// time.
				results.put(key, quertzJob.getFdRunTime());
				try {
					quartzJobService.delete(quertzJob);
				} catch (Exception ex) {
					logger.error("定时任务删除", ex);
				}
			}
		} catch (Exception ex) {
			// A failure to list the jobs, or a list element that is not a SysQuartzJob, is
			// rethrown as PerstenceRuntimeException.
			throw new PerstenceRuntimeException(ex);
		}
		return results;
	}

	@Override
	public Map<String, Date> deleteJobs(IBaseModel hostModel) {
		return this.deleteJobs(hostModel, null);
	}

	/**
	 * Scheduler entry point named by the job method "run": parameter "svcA#k1" calls execute("k1")
	 * on bean svcA.
	 */
	public void run(SysQuartzJobContext jobContext) throws Exception {
		String info = new StringBuilder("定时任务参数：")
				.append(jobContext.getParameter()).toString();
		Assert.hasLength(jobContext.getParameter(), info);
		String[] parameters = jobContext.getParameter().split("#");

		// Exactly two parts are required: "svcA#" splits to one part and "a#b#c" to three, and
		// both fail here.
		Assert.isTrue(parameters != null && parameters.length == 2, info);

		LbpmQuartzJob job = getQuartzService(
				parameters[0]);
		// Null here means the bean exists but is not a LbpmQuartzJob.
		Assert.notNull(job);
		// A Hibernate StaleStateException, raised when a flushed update or delete finds no
		// expected row, is logged as a cancelled job and swallowed; every other exception
		// propagates to the scheduler.
		try {
			job.execute(parameters[1]);
			// 主动触发Hibernate 刷新更新操作。
			accessManager.flush();
		} catch (StaleStateException e) {
			// 忽略异常，仅记录日志
			logger.error(
					new StringBuilder("流程定时任务[").append(parameters[1]).append("]执行过程中被取消")
							.toString());
		}
	}

	/**
	 * 获取spring中的定时任务bean
	 * 
	 * @param beanName
	 * @return
	 */
	private LbpmQuartzJob getQuartzService(
			String beanName) {
		// getBean throws when no bean has that name, so only a bean of the wrong type yields null.
		Object service = applicationContext.getBean(beanName);
		if (service instanceof LbpmQuartzJob) {
			return (LbpmQuartzJob) service;
		}
		return null;
	}

	public void setQuartzJobService(ISysQuartzJobService quartzJobService) {
		this.quartzJobService = quartzJobService;
	}

	/**
	 * Persistence access used to load main documents and to flush after a job runs.
	 */
	protected AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
}
