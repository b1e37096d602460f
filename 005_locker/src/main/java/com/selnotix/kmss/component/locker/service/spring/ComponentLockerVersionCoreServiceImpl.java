/*
 * Keeps a version counter and a change log for main documents that implement
 * IComponentLockerVersionModel, driven by the host's add, update, delete and form-conversion
 * calls. Adding a document creates its version record at 1, and each update raises it by one. Each
 * of these saves also writes a log row with the current user and time. When a submitted form
 * carries an older version than the stored one, the code puts the last modifier's name and the
 * minutes since that change into request attributes, resets the form, and throws
 * ComponentLockerVersionException, unless the current workflow node turns that warning off.
 * Model-to-form conversions first load the stored version record.
 */
package com.selnotix.kmss.component.locker.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.component.locker.forms.ComponentLockerVersionForm;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockerVersionException;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockerVersionForm;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockerVersionModel;
import com.selnotix.kmss.component.locker.model.ComponentLockerVersion;
import com.selnotix.kmss.component.locker.model.ComponentLockerVersionLog;
import com.selnotix.kmss.component.locker.service.IComponentLockerVersionLogService;
import com.selnotix.kmss.component.locker.service.IComponentLockerVersionService;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 松耦合接口实现
 * 
 * @see com.selnotix.kmss.common.service.ICoreOuterService
 */
public class ComponentLockerVersionCoreServiceImpl extends
		BaseCoreOuterServiceImp {

	private static final Logger logger = LoggerFactory
			.getLogger(ComponentLockerVersionCoreServiceImpl.class);

	/**
	 * Service for version records, set through the setter below; every read, write and delete of
	 * version rows in this class goes through it.
	 */
	private IComponentLockerVersionService componentLockerVersionService = null;

	public void setComponentLockerVersionService(
			IComponentLockerVersionService componentLockerVersionService) {
		this.componentLockerVersionService = componentLockerVersionService;
	}

	/**
	 * Service that stores the log rows written by addLog and read back by getLog when a conflict
	 * is reported.
	 */
	private IComponentLockerVersionLogService componentLockerVersionLogService = null;

	public void setComponentLockerVersionLogService(
			IComponentLockerVersionLogService componentLockerVersionLogService) {
		this.componentLockerVersionLogService = componentLockerVersionLogService;
	}

	/**
	 * Starts a document's version history. Any version object already on the model is reused, but
	 * its key is cleared and its counter is forced to 1, so the first log row is always for
	 * version 1.
	 */
	@Override
    public void add(IBaseModel model) throws Exception {
		// 如果主文档模型采用锁版本机制，则建立相应的版本数据
		if (model instanceof IComponentLockerVersionModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("锁版本机制，新增版本数据");
			}
			
			IComponentLockerVersionModel mainModelContext = (IComponentLockerVersionModel) model;
			
			ComponentLockerVersion componentLockerVersion = mainModelContext
					.getComponentLockerVersion();
			if (componentLockerVersion == null) {
				componentLockerVersion = new ComponentLockerVersion();
			}
			// 表单的ID和英文名称
			String fdModelId = model.getFdId();
			String fdModelName = ModelUtil.getModelClassName(model);
			componentLockerVersion.setFdModelId(fdModelId);
			componentLockerVersion.setFdModelName(fdModelName);
			// 主文档的Key
			componentLockerVersion.setFdKey(null);
			componentLockerVersion.setFdUpdateTime(new Date());
			componentLockerVersion.setFdVersion(1l);

			componentLockerVersionService.add(componentLockerVersion);
			// 添加版本信息
			addLog(model, 1l);
		}
	}

	/**
	 * Raises the stored counter by one and logs the new value; for example, version 3 is saved as
	 * 4 and a log row for version 4 is written. A model with no version object attached gets a
	 * fresh record at version 1, built as in add but without clearing the key.
	 */
	@Override
    public void update(IBaseModel model) throws Exception {
		// 如果主文档接口采用锁版本机制，则更新相应的版本数据
		if (model instanceof IComponentLockerVersionModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("锁版本机制，更新版本数据");
			}
			
			IComponentLockerVersionModel mainModelContext = (IComponentLockerVersionModel) model;
			ComponentLockerVersion componentLockerVersion = mainModelContext
					.getComponentLockerVersion();
			if (componentLockerVersion != null) {
				Long version = componentLockerVersion.getFdVersion();
				// The pre-increment writes the raised value back onto the record, so the later
				// addLog call reads the new number, not the old one.
				componentLockerVersion.setFdVersion(++version);
				componentLockerVersion.setFdUpdateTime(new Date());

				componentLockerVersionService.update(componentLockerVersion);
				// 添加版本信息
				addLog(model, componentLockerVersion.getFdVersion());
			} else { // 添加的时候没有加入版本库,判断是否为空再读取版本数据
				componentLockerVersion = new ComponentLockerVersion();
				componentLockerVersion.setFdVersion(1l);
				componentLockerVersion.setFdModelId(model.getFdId());
				componentLockerVersion.setFdUpdateTime(new Date());
				componentLockerVersion.setFdModelName(ModelUtil.getModelClassName(model));
				componentLockerVersionService.add(componentLockerVersion);
				// 添加版本信息
				addLog(model, componentLockerVersion.getFdVersion());
			}

		}
	}

	/**
	 * Removes the version records linked to this model through the service's deleteCoreModels; no
	 * log rows are touched here.
	 */
	@Override
    public void delete(IBaseModel model) throws Exception {
		if (model instanceof IComponentLockerVersionModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("锁版本机制，删除版本数据");
			}
			componentLockerVersionService.deleteCoreModels(model);
		}
	}

	/**
	 * Writes one log row keyed by model class name, model id and version. The conflict check later
	 * finds this row by those same three keys to report who made that version and when.
	 */
	private void addLog(IBaseModel model, Long version) throws Exception {
		// 添加锁版本日志
		ComponentLockerVersionLog log = new ComponentLockerVersionLog();
		// 表单的ID和英文名称
		String fdModelId = model.getFdId();
		String fdModelName = ModelUtil.getModelClassName(model);
		log.setDocModifyPerson(UserUtil.getUser());
		log.setDocModifyTime(new Date());
		log.setFdKey(null);
		log.setFdModelId(fdModelId);
		log.setFdModelName(fdModelName);
		log.setFdVersion(version);
		componentLockerVersionLogService.add(log);
	}

	/**
	 * Loads the stored version record, attaches it to the model, and converts it into the nested
	 * version form. If no record is found, the method returns and leaves the nested form as it
	 * was.
	 */
	@Override
    public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// 如果主文档接口采用锁版本机制，则将Model中相应的数据设置到Form中
		if ((model instanceof IComponentLockerVersionModel)
				&& (form instanceof IComponentLockerVersionForm)) {
			IComponentLockerVersionForm mainForm = (IComponentLockerVersionForm) form;
			IComponentLockerVersionModel mainModel = (IComponentLockerVersionModel) model;
			List coreModels = componentLockerVersionService.getCoreModels(model,
					null);
			if (coreModels == null || coreModels.size() == 0) {
				if (logger.isDebugEnabled()) {
					logger.debug("无法获取版本锁信息，忽略从Model中clone并转成Form的操作");
				}
				return;
			}
			// Only the first record is used; any further records returned for the model are
			// ignored.
			mainModel.setComponentLockerVersion((ComponentLockerVersion) coreModels
					.get(0));

			if (logger.isDebugEnabled()) {
				logger.debug("将标签信息从Model转成Form");
			}

			componentLockerVersionService.convertModelToForm(mainForm
					.getComponentLockerVersionForm(), mainModel
					.getComponentLockerVersion(), requestContext);

		}
	}

	/**
	 * Fills the nested version form as a normal conversion does, then clears its id so the copy
	 * does not point at the source document's version record.
	 */
	@Override
    public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// 如果主文档接口采用锁版本机制，则将Model中相应的数据克隆设置到Form中
		if ((model instanceof IComponentLockerVersionModel)
				&& (form instanceof IComponentLockerVersionForm)) {
			convertModelToForm(form, model, requestContext);
			// 将id设置为空
			ComponentLockerVersionForm componentLockerVersionForm = ((IComponentLockerVersionForm) form)
					.getComponentLockerVersionForm();
			componentLockerVersionForm.setFdId(null);

		} else {
			return;
		}
	}

	/**
	 * Checks whether the submitted form is stale. The check runs only when the nested form exists
	 * and the record its id names exists; in that case the stored record is always attached to the
	 * model first. When the form's version is not older, conversion returns normally and a later
	 * update raises the stored counter.
	 */
	@Override
    public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {

		if ((form instanceof IComponentLockerVersionForm)
				&& (model instanceof IComponentLockerVersionModel)) {
			if (logger.isDebugEnabled()) {
				logger.debug("将版本锁机制设置从Form转成Model");
			}
			IComponentLockerVersionForm mainForm = (IComponentLockerVersionForm) form;
			ComponentLockerVersionForm versionForm = mainForm
					.getComponentLockerVersionForm();
			if(versionForm == null){
				return;
			}
			String version_form = versionForm.getFdVersion(); 
			IComponentLockerVersionModel mainModel = (IComponentLockerVersionModel) model;

			if (componentLockerVersionService.getBaseDao().isExist(
							versionForm.getModelClass().getName(),
							versionForm.getFdId())) {
				ComponentLockerVersion originModel = (ComponentLockerVersion) componentLockerVersionService
						.findByPrimaryKey(versionForm.getFdId());
				mainModel.setComponentLockerVersion(originModel);
				Long version_model = originModel.getFdVersion();

				// An empty form version counts as stale. Example: the form says "3" and the stored
				// version is 4, so 3 < 4 takes the conflict path; a form version of "4" against a
				// stored 4 passes.
				if (StringUtil.isNull(version_form) || Long.parseLong(version_form) < version_model) {
					// Reads the taskId from the workflow parameter JSON and finds that workitem's
					// node in the process definition. Only a manual node whose processType is 2
					// can switch the warning off. Any failure during this lookup is logged and
					// leaves the warning on.
					boolean closeDataCoverageWarn = false;//是否关闭同时审核数据覆盖警告
					try {
						if (form instanceof ISysLbpmMainFormAdapter) {
							ISysLbpmMainFormAdapter lbpmMainForm = (ISysLbpmMainFormAdapter) form;
							LbpmProcessForm  sysWfBusinessForm = lbpmMainForm.getSysWfBusinessForm();
							String fdParameterJson = sysWfBusinessForm.getFdParameterJson();
							JSONObject params = JSONObject.fromObject(fdParameterJson);
							String fdTaskId = params.getString("taskId");// 获取传入的taskId
							if(StringUtil.isNotNull(fdTaskId)&&componentLockerVersionService.getBaseDao().isExist(LbpmWorkitem.class.getName(),
									fdTaskId)) {
								AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
								ProcessExecuteService processExecuteService=(ProcessExecuteService)SpringBeanUtil.getBean("lbpmProcessExecuteService");
								LbpmWorkitem lbpmWorkitem=accessManager.get(LbpmWorkitem.class, fdTaskId);
								ProcessInstanceInfo load =processExecuteService.load(sysWfBusinessForm.getFdProcessId());
								NodeDefinition definition = load.getProcessDefinitionInfo().getNodeInfo(lbpmWorkitem.getFdNode().getFdActivityId()).getDefinition();
								if(definition instanceof AbstractManualNode) {
									AbstractManualNode node = (AbstractManualNode)definition;
									if(2==node.getProcessType()) {
										closeDataCoverageWarn=node.isCloseDataCoverageWarn();
									}
									
								}
								
							}
							
						}
					}catch(Exception ex) {
						logger.error("获取是否关闭同时审核数据覆盖提醒失败",ex);
					}
					
					// With the warning on, the last modifier of the stored version is reported.
					// The elapsed time uses integer division, so 150000 ms gives 150000 / 60000 =
					// 2 minutes.
					if(!closeDataCoverageWarn) {
						ComponentLockerVersionLog log = componentLockerVersionLogService
						.getLog(model, version_model);
						if (log != null) {
							requestContext.getRequest().setAttribute(
									"modifyPerson",
									log.getDocModifyPerson().getFdName());
							Date modifyTime = log.getDocModifyTime();
							long minute = (new Date().getTime() - modifyTime.getTime()) / (60 * 1000);
							requestContext.getRequest().setAttribute("modifyTime", minute);
						}
						// The form takes the stored version, so a resubmission of this refreshed
						// form passes the check above.
						mainForm.getComponentLockerVersionForm().setFdVersion(
								version_model.toString());
						
						// The reloaded page opens in edit mode if the user may open the model URL
						// with method=edit, and in view mode otherwise.
						if(form instanceof BaseForm) {
							// 修改后刷新Form.method_GET应该为edit，无编辑权限时为view
							String modelUrl = ModelUtil.getModelUrl(model);
							modelUrl = replaceUrlParam(modelUrl, "method","edit");
							String method = "edit";
							if(!UserUtil.checkAuthentication(modelUrl,"edit")){
								 method = "view";
							}
							((BaseForm) form).setMethod_GET(method);
						}
						// Throwing here aborts the conversion, so the stale form is never applied
						// to the model.
						throw new ComponentLockerVersionException();
					}
					
				}
				
			} else {
				return;
			}

		}
	}
	
	/**
	 * Replaces the value of the first "paramName=" occurrence, up to the next "&". Example:
	 * "/a.do?method=view&fdId=1" becomes "/a.do?method=edit&fdId=1", and
	 * "/a.do?fdId=1&method=view" becomes "/a.do?fdId=1&method=edit". A missing parameter, a null
	 * URL or a null value returns the URL unchanged.
	 */
	private String replaceUrlParam(String url, String paramName, String paramValue) {
		if(StringUtil.isNotNull(url) && StringUtil.isNotNull(paramValue)) {
			int index = url.indexOf(paramName+"=");
			if(index!=-1) {
				StringBuilder sb = new StringBuilder();
				sb.append(url.substring(0, index)).append(paramName).append("=").append(paramValue);
				int idx = url.indexOf("&", index);
				if(idx!=-1) {
					sb.append(url.substring(idx));
				}
				url = sb.toString();
			}
			
		}
		return url;
	}

}
