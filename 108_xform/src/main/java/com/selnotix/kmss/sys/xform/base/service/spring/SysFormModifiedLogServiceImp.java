/*
 * Records form-definition change logs and deletes them again, acting both as the log service and
 * as a template post-processor. After an edition is calculated, the template's last history is
 * logged with the template's pending change text. Before a template is deleted, every log tied to
 * any of its histories is removed. Because saveFormModify stores the form's own fdId as fdFormId,
 * logs written through the post-processor are keyed by history id, and deleteCoreModels looks them
 * up the same way. The other hooks do nothing. findFormMLog pages through the logs for one form,
 * filtered by form id, fdKey and form model class.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormModifiedLogDao;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormFieldModifiedLog;
import com.selnotix.kmss.sys.xform.base.model.SysFormModifiedLog;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormModifiedLogService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControlPostProcessor;
import com.selnotix.kmss.sys.xform.base.service.util.SysFormLogUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormModifiedLogServiceImp extends BaseServiceImp implements
		ISysFormModifiedLogService,ISysFormTemplateControlPostProcessor {
	private static Log logger = LogFactory
			.getLog(SysFormModifiedLogServiceImp.class);
	/**
	 * Injected through the setter below. The methods here use the inherited base service and DAO
	 * for persistence and queries.
	 */
	private ISysFormModifiedLogDao sysFormModifiedLogDao;
	
	public void setSysFormModifiedLogDao(
			ISysFormModifiedLogDao sysFormModifiedLogDao) {
		this.sysFormModifiedLogDao = sysFormModifiedLogDao;

	}

	@Override
	public void saveFormModify(AbstractFormTemplate formTemplate)
			throws Exception {
		logger.debug("===开始记录 表单更改日志===");
		// Forms flagged as default web forms are never logged.
		if (formTemplate.getFdIsDefWebForm() != null
				&& formTemplate.getFdIsDefWebForm()) {
			return;
		}
		String fdChangeLog = formTemplate.getFdChangeLog();

		if (StringUtil.isNull(fdChangeLog)) { // 更改日志为空不保存
			return;
		}

		logger.debug("开始组装更改日志，" + "sysFormID=" + formTemplate.getFdId()
				+ "; fdModelId=" + formTemplate.getFdModelId()
				+ "; fdModelName=" + formTemplate.getFdModelName());
		logger.debug("sysFormId=" + formTemplate.getFdId());
		// Any exception thrown while building or saving the log is caught here, so the save never
		// propagates an error to the caller.
		try {

			SysFormModifiedLog sysFormModifiedLog = new SysFormModifiedLog();

			// 主日志设值
			sysFormModifiedLog.setDocCreateTime(new Date());
			sysFormModifiedLog.setDocCreator(UserUtil.getUser());
			// fdFormId takes the passed object's own id; when called from
			// postProcessAfterCalculateEdition, that is the history's id.
			sysFormModifiedLog.setFdFormId(formTemplate.getFdId());
			sysFormModifiedLog
					.setFdFormModelName(ModelUtil.getModelClassName(formTemplate));
			sysFormModifiedLog.setFdKey(formTemplate.getFdKey());
			String fdModelId = formTemplate.getFdModelId();
			String fdModelName = formTemplate.getFdModelName();
			sysFormModifiedLog.setFdModelId(fdModelId);
			sysFormModifiedLog.setFdModelName(fdModelName);
			// The client IP is taken from the request bound to the current thread.
			HttpServletRequest currentRequest = Plugin.currentRequest();
			sysFormModifiedLog.setFdIp(SysFormLogUtil
					.getIpAddr(currentRequest));
			// 上级表单设值
			if (formTemplate instanceof SysFormTemplate) {
				SysFormTemplate sysFormtemplate = (SysFormTemplate) formTemplate;
				SysFormTemplate fdParentForm = sysFormtemplate.getFdParentForm();
				if (fdParentForm != null) {
					sysFormModifiedLog.setFdParentFormId(fdParentForm.getFdId());
				}
			}
			// 设值更改日志
			SysFormLogUtil.createChangeLog(sysFormModifiedLog, fdChangeLog);
			// 如果本次表单定义没有变动的内容，也要记录一条日志
			if (ArrayUtil.isEmpty(sysFormModifiedLog.getModifiedLogs())) {
				SysFormFieldModifiedLog emptyChangeLog = SysFormLogUtil.
						createEmptyChangeLog (sysFormModifiedLog);
				sysFormModifiedLog.getModifiedLogs().add(emptyChangeLog );
			}
			super.add(sysFormModifiedLog);
		} catch (Exception e) { // 记录日志出错时忽略，不向外抛出
		}
		logger.debug("===结束记录 表单更改日志===");

	}

	@Override
	public void deleteCoreModels(AbstractFormTemplate formTemplate)
			throws Exception {
		// Stays an empty list for templates of any other type, and then the loop deletes nothing.
		List hbmHistries= new ArrayList();
		if(formTemplate instanceof SysFormTemplate)
		{
			SysFormTemplate sysFormTemplate=(SysFormTemplate)formTemplate;
			hbmHistries=sysFormTemplate.getHbmHistries();
		}
		if(formTemplate instanceof SysFormCommonTemplate)
		{
			SysFormCommonTemplate sysFormCommonTemplate=(SysFormCommonTemplate)formTemplate;
			hbmHistries=sysFormCommonTemplate.getHbmHistries();
		}
				
		for (int i=0;i<hbmHistries.size();i++) {
			BaseFormTemplateHistory baseFormHistory=(BaseFormTemplateHistory) hbmHistries.get(i);
			
			HQLInfo hqlInfo =new HQLInfo();
			// Logs are matched by history id, so one query runs for each history.
			hqlInfo.setWhereBlock("fdFormId = :fdFormId");
			hqlInfo.setParameter("fdFormId", baseFormHistory.getFdId());
			
			List<SysFormModifiedLog>  logList =findList(hqlInfo);
			if(logList!=null && logList.size()!=0){
				for(SysFormModifiedLog formlog:logList){
					delete(formlog);
				}
				
			}
		}
	}
	/**
	 * Public wrapper that deletes one log through the base service.
	 */
	public void delete(SysFormModifiedLog formlog) throws Exception {
		super.delete(formlog);
	}

	/**
	 * The before-generate, after-generate, before-calculate and before-update hooks are empty;
	 * this class acts only after edition calculation and before deletion.
	 */
	@Override
	public void postProcessBeforeExecGenerate(BaseFormTemplate formTemplate)
			throws Exception {
		
	}

	@Override
	public void postProcessAfterExecGenerate(BaseFormTemplate formTemplate)
			throws Exception {
		
	}

	@Override
	public void postProcessBeforeCalculateEdition(BaseFormTemplate formTemplate)
			throws Exception {
		
	}

	@Override
	public void postProcessAfterCalculateEdition(BaseFormTemplate formTemplate)
			throws Exception {
		// Logs the newest history, not the template itself, so the saved log carries the history's
		// id, key and model fields.
		BaseFormTemplateHistory lastHistory = EditionManager
				.getLastHistory(formTemplate.getHbmHistries());
		this.saveFormModify(lastHistory);
	}

	@Override
	public void postProcessorBeforeDelete(BaseFormTemplate formTemplate)
			throws Exception {
		// Logs must be removed before the template, since they are found through the template's
		// histories.
		this.deleteCoreModels(formTemplate);
	}

	@Override
	public void postProcessorBeforeUpdate(BaseFormTemplate formTemplate)
			throws Exception {
		
	}
	@Override
	public Page findFormMLog(RequestContext requestContext) throws Exception {
		String formId = requestContext.getParameter("formId");
		String formModelName = requestContext.getParameter("formModelName");
		String fdKey = requestContext.getParameter("fdKey");
		// Starts from the base query SysFormLogUtil builds from the request, then replaces its
		// where clause with the three filters. A parameter missing from the request is bound as
		// null.
		HQLInfo hqlInfo = SysFormLogUtil.buildBaseHQL(requestContext);
		hqlInfo.setWhereBlock("fdFormId = :formId and fdKey = :fdKey and fdFormModelName = :formModelName");
		hqlInfo.setParameter("formId", formId);
		hqlInfo.setParameter("fdKey", fdKey);
		hqlInfo.setParameter("formModelName", formModelName);
		// Newest logs first.
		hqlInfo.setOrderBy("docCreateTime desc");
		Page pages =this.getBaseDao().findPage(hqlInfo);
		return pages;
	}

    @Override
    public Page findFormMLog(AbstractFormTemplate formTemplate) throws Exception {

        // The model name comes from the runtime class, matching the fdFormModelName written by
        // saveFormModify.
        String modelName = ModelUtil.getModelClassName(formTemplate);
        String fdFormId = formTemplate.getFdId();
        String fdKey = formTemplate.getFdKey();
        // Wraps the template's values in a fresh request context so both overloads share one query
        // path.
        RequestContext requestContext = new RequestContext();
        requestContext.setParameter("formId", fdFormId);
        requestContext.setParameter("formModelName", modelName);
        requestContext.setParameter("fdKey", fdKey);
        return this.findFormMLog(requestContext);
    }

	

}
