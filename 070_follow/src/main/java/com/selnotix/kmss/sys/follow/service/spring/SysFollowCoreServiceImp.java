/*
 * Keeps follow records and follow logs in step with document update and delete events. Each event
 * is first offered to the rule beans listed by PluginUtil.getAllRules, which are loaded lazily
 * once. If none of them claims the event, default handling runs, but only for models, or their
 * parent models, that appear in PluginUtil.getLogConfigs. On update, the subject is refreshed on
 * matching SysFollowDoc rows and, for status "30", a log is written through addLog. On delete,
 * matching SysFollowDoc rows are removed. addLog saves a SysFollowLog and then activates the
 * follow message for the new log id.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.follow.execute.IFollowMessageService;
import com.selnotix.kmss.sys.follow.execute.rule.IRuleDistribute;
import com.selnotix.kmss.sys.follow.model.SysFollowDoc;
import com.selnotix.kmss.sys.follow.model.SysFollowLog;
import com.selnotix.kmss.sys.follow.service.ISysFollowCoreService;
import com.selnotix.kmss.sys.follow.service.ISysFollowDocService;
import com.selnotix.kmss.sys.follow.service.ISysFollowLogService;
import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFollowCoreServiceImp extends BaseCoreOuterServiceImp implements
		ISysFollowCoreService {
	private Log logger = LogFactory.getLog(SysFollowCoreServiceImp.class);
	private ISysFollowLogService sysFollowLogService = null;

	public void setSysFollowLogService(ISysFollowLogService sysFollowLogService) {
		this.sysFollowLogService = sysFollowLogService;
	}

	private IFollowMessageService subscribeMessageService = null;

	public void setFollowMessageService(
			IFollowMessageService subscribeMessageService) {
		this.subscribeMessageService = subscribeMessageService;
	}

	private ISysFollowDocService sysFollowDocService = null;

	public ISysFollowDocService getSysFollowDocService() {
		return sysFollowDocService;
	}

	public void setSysFollowDocService(
			ISysFollowDocService sysFollowDocService) {
		this.sysFollowDocService = sysFollowDocService;
	}

	/**
	 * Declared volatile so that the double-checked locking in getRuleList hands other threads a
	 * fully built list.
	 */
	volatile List<IRuleDistribute> ruleList = null;

	@SuppressWarnings("unchecked") 
	public List<IRuleDistribute> getRuleList() {
		if (ruleList == null) {//非方法同步，防止多次初始化
			synchronized (this) {
				if (ruleList == null) {
					// The list is filled in a local variable and assigned only when complete, so a
					// reader never sees a partly built list.
					List<IRuleDistribute> rules = new ArrayList<IRuleDistribute>();
					List list = PluginUtil.getAllRules();
					for (Iterator iterator = list.iterator(); iterator
							.hasNext();) {
						Map rule = (Map) iterator.next();
						// Each rule map's "bean" entry names a Spring bean; if the lookup or cast
						// throws, ruleList stays null and the next call tries again.
						rules.add((IRuleDistribute) SpringBeanUtil
								.getBean((String) rule.get("bean")));
					}
					ruleList = rules;
				}
			}

		}
		return ruleList;
	}

	public void update(IBaseModel model) throws Exception {
		for (Iterator iterator = getRuleList().iterator(); iterator.hasNext();) {
			IRuleDistribute rule = (IRuleDistribute) iterator.next();
			// Rules are tried in configured order, and the first one that returns true ends
			// handling, so later rules and the default handling below are skipped.
			if (rule.update(model) == true) {
				return;
			}
		}
		String modelName = ModelUtil.getModelClassName(model);
		if (isContainModel(modelName) == false) {
			return;
		}
		// The subject is synced for any configured model regardless of its status; only the log
		// below is limited by status.
		updateFollowDoc(model);
		// 仅对状态为30的文档记录订阅日志
		try {
			// "30".equals is false for null or for a non-String value such as Integer 30, so those
			// models return without a log.
			if ("30".equals(PropertyUtils.getProperty(model, "docStatus")) == false ) {
				return;
			}
		} catch (Exception e) {
			// If docStatus cannot be read, the trace is printed and control falls through to
			// addLog, so the model is still logged.
			e.printStackTrace();
		}

		// addLog checks the model again and also requires that the configured operation string
		// contains "update".
		addLog(model, "update");
	}

	public void delete(IBaseModel model) throws Exception {
		for (Iterator iterator = getRuleList().iterator(); iterator.hasNext();) {
			IRuleDistribute rule = (IRuleDistribute) iterator.next();
			if (rule.delete(model) == true) {
				return;
			}
		}
		String modelName = ModelUtil.getModelClassName(model);
		if (isContainModel(modelName) == false) {
			return;
		}
		// Delete removes follow records but writes no follow log.
		deleteFollowDoc(model, modelName);
	}

	private void deleteFollowDoc(IBaseModel model, String modelName)
			throws Exception {
		// Only a null or empty name is recomputed from the model; delete always passes the name it
		// already resolved.
		if (StringUtil.isNull(modelName)) {
			modelName = ModelUtil.getModelClassName(model);
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("sysFollowDoc.fdModelId=:fdModelId and sysFollowDoc.fdModelName=:modelName");
		hqlInfo.setParameter("fdModelId", model.getFdId());
		hqlInfo.setParameter("modelName", modelName);
		List<SysFollowDoc> list = getSysFollowDocService().findList(hqlInfo);

		if (ArrayUtil.isEmpty(list) == false) {
			for (SysFollowDoc doc : list) {
				getSysFollowDocService().delete(doc);
			}
		} else {
			return;
		}
	}

	private void updateFollowDoc(IBaseModel model) {

		HQLInfo hqlInfo = new HQLInfo();
		// This lookup matches on id alone, so rows with this id are updated whatever model name
		// they carry.
		hqlInfo.setWhereBlock("sysFollowDoc.fdModelId=:fdModelId");
		hqlInfo.setParameter("fdModelId", model.getFdId());
		try {
			List<SysFollowDoc> list = getSysFollowDocService().findList(hqlInfo);
			if (list == null || list.isEmpty()) {
				return;
			}
			
			String docSubject = (String) PropertyUtils.getProperty(model, "docSubject");
			for(SysFollowDoc doc: list){
				// Only rows whose stored subject differs are written back, which avoids needless
				// updates.
				if (!doc.getDocSubject().equals(docSubject)) {
					doc.setDocSubject(docSubject);
					getSysFollowDocService().update(doc);
				}				
			}
		}catch (Exception e) {
			// Any failure is only printed, and update goes on to the status check and log.
			e.printStackTrace();
		}
	}

	// 判断配置中是否包含该模块（或其父模块）
	public static boolean isContainModel(String modelName) {
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		// With no dictionary entry, superModelName is null and only the exact model name can
		// match.
		String superModelName = (dictModel == null) ? null : dictModel
				.getExtendClass();
		Map<String, String> createLogConfigs = PluginUtil.getLogConfigs();
		// Example: if the config has a key for class P and the model's dictionary entry extends P,
		// this returns true even without a key for the model itself.
		if (createLogConfigs.containsKey(modelName)
				|| createLogConfigs.containsKey(superModelName)) {
			return true;
		} else {
			return false;
		}
	}

	// 判断注册的方法是否包含该操作
	public static boolean isContainOperateName(String modelName,
			String operateName) {
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		String superModelName = (dictModel == null) ? null : dictModel
				.getExtendClass();
		Map<String, String> createLogConfigs = PluginUtil.getLogConfigs();
		// The model's own configured value is used when it is non-empty; otherwise the parent
		// model's value is used.
		String methodName = ( StringUtil.isNotNull(createLogConfigs
				.get(modelName))) ? createLogConfigs.get(modelName)
				: createLogConfigs.get(superModelName);
		// This is a plain substring test: a configured value of "update;delete" matches
		// operateName "update".
		if (methodName.indexOf(operateName) > -1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean addLog(IBaseModel model, String methodName) {
		String modelName = ModelUtil.getModelClassName(model);
		if (!isContainModel(modelName)) {
			return false;
		}

		if (!isContainOperateName(modelName, methodName)) {
			return false;
		}

		try {
			SysFollowLog logModel = new SysFollowLog();
			// 添加操作
			logModel.setFdAction(methodName);
			logModel.setFdModelName(modelName);
			logModel.setFdModelId(model.getFdId());
			// The creation time is the field that SysFollowLogServiceImp.findLogByTop sorts on,
			// newest first.
			logModel.setDocCreateTime(new Date());
			String id = sysFollowLogService.add(logModel);
			if (logger.isDebugEnabled()) {
				logger.debug(model.getFdId() + "创建文档订阅日志");
			}
			// Activation must come after the save because it is given the id returned by add.
			subscribeMessageService.active(id);
			if (logger.isDebugEnabled()) {
				logger.debug("发送订阅消息成功!");
			}
			return true;
		} catch (Exception e) {
			// Failures in saving or activating are logged here and reported as false instead of
			// being thrown to the caller.
			logger.error(model.getFdId() + "创建文档订阅日志错误");
			e.printStackTrace();
			return false;
		}

	}

}
