/*
 * Keeps the SysQuartzJob records attached to a business model in step with that model. Saving a
 * model that is both an ISysQuartzModel and its own ISysQuartzModelContext runs saveScheduler.
 * That deletes the model's jobs under the context key, then adds one fresh job built from the
 * context. Deleting a model removes every job the job service matches to it. All persistence goes
 * through the injected job service.
 */
package com.selnotix.kmss.sys.quartz.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModelContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模型内嵌的定时任务服务实现
 * 
 */
public class SysQuartzCoreServiceImp extends BaseCoreOuterServiceImp
		implements ISysQuartzCoreService {

	private static final Logger logger = LoggerFactory
			.getLogger(SysQuartzCoreServiceImp.class);

	/**
	 * Set through the setter; every delete and add calls it, so it must be injected before any of
	 * them.
	 */
	private ISysQuartzJobService sysQuartzJobService;

	@Override
	public void delete(IBaseModel model) throws Exception {
		this.delete(model, null);
	}

	/**
	 * The key is passed through unchanged to getCoreModels, including the null coming from the
	 * one-argument overload.
	 */
	@Override
	public void delete(IBaseModel model, String key) throws Exception {
		if (!(model instanceof ISysQuartzModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("删除相关的定时任务");
		}
		List jobList = sysQuartzJobService.getCoreModels(model, key);
		for (Object job : jobList) {
			sysQuartzJobService.delete((SysQuartzJob) job);
		}
	}

	@Override
	public void save(IBaseModel model) throws Exception {
		// Models that are not both a quartz model and a quartz context are left alone.
		if (model instanceof ISysQuartzModelContext
				&& model instanceof ISysQuartzModel) {
			this.saveScheduler((ISysQuartzModelContext) model,
					(ISysQuartzModel) model);
			return;
		}
	}

	@Override
	public void saveScheduler(ISysQuartzModelContext quartzContext,
			ISysQuartzModel mainModel) throws Exception {
		// Deleting first means a repeated save replaces the jobs under this key instead of piling
		// up new ones.
		this.delete(mainModel, quartzContext.getQuartzKey());
		this.addScheduler(quartzContext, mainModel);
	}

	@Override
	public void addScheduler(ISysQuartzModelContext quartzContext,
			ISysQuartzModel mainModel) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("安排相关的定时任务");
		}
		// Because saveScheduler has already deleted, saving with the flag off leaves the model
		// with no job for this key.
		if (!quartzContext.getQuartzEnabled()) {
			if (logger.isDebugEnabled()) {
				logger.debug("定时任务Enabled为false，不安排定时任务");
			}
			return;
		}

		String cronExpression = quartzContext.getQuartzCronExpression();

		SysQuartzJob jobModel = new SysQuartzJob();
		jobModel.setFdCronExpression(cronExpression);
		jobModel.setFdEnabled(quartzContext.getQuartzEnabled());
		jobModel.setFdJobMethod(quartzContext.getQuartzJobMethod());
		jobModel.setFdJobService(quartzContext.getQuartzJobService());
		jobModel.setFdKey(quartzContext.getQuartzKey());
		jobModel.setFdModelId(mainModel.getFdId());
		jobModel.setFdModelName(ModelUtil.getModelClassName(mainModel));
		jobModel.setFdParameter(quartzContext.getQuartzParameter());
		jobModel.setFdRequired(quartzContext.getQuartzRequired());
		jobModel.setFdRunType(quartzContext.getQuartzRunType());
		jobModel.setFdSubject(quartzContext.getQuartzSubject());
		jobModel.setFdSyncKey(quartzContext.getQuartzSyncKey());

		// Only a null link falls back to the model URL; an empty string is stored as given.
		String link = quartzContext.getQuartzLink();
		if (link == null) {
			// 获取url
			link = ModelUtil.getModelUrl(mainModel);
		}
		jobModel.setFdLink(link);

		// The run server is only read from the concrete context class; other contexts leave it
		// unset.
		if (quartzContext instanceof SysQuartzModelContext) {
			jobModel.setFdRunServer(
					((SysQuartzModelContext) quartzContext).getQuartzRunServer());
		}

		// For example, subject "sys-quartz:title" is looked up as a resource when module
		// "/sys/quartz/" is configured; if the lookup yields nothing, the raw subject becomes the
		// title.
		String fdSubject = jobModel.getFdSubject();
		String fdTitle = null;
		if (isLangMsg(fdSubject)) {
			fdTitle = ResourceUtil.getString(fdSubject);
		}
		if (StringUtil.isNull(fdTitle)) {
			fdTitle = fdSubject;
		}
		jobModel.setFdTitle(fdTitle);

		sysQuartzJobService.add(jobModel);

	}

	/**
	 * Empty keys give false and keys without a colon give true. Otherwise the part before the
	 * first colon is turned into a module path, hyphens becoming slashes, and the key counts only
	 * if that module exists.
	 */
	private boolean isLangMsg(String key) {
		if (StringUtil.isNull(key)) {
			return false;
		}

		// 检查bundle是否存在，多语言中间有“:”分割
		int index = key.indexOf(':');
		String bundle = null;
		if (index > -1) {
			bundle = key.substring(0, index);
			key = key.substring(index + 1);
			String path = "/" + bundle.replaceAll("-", "/") + "/";
			SysCfgModule module = SysConfigs.getInstance().getModule(path);
			if (module != null ) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	public void setSysQuartzJobService(
			ISysQuartzJobService sysQuartzJobService) {
		this.sysQuartzJobService = sysQuartzJobService;
	}
}
