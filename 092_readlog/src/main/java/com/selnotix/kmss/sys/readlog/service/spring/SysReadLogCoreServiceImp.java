/*
 * Hooks read logging into the document lifecycle for models that support it. When a document is
 * converted to its form, convertModelToForm decides whether the read panel shows and fills the
 * embedded ReadLogForm. It then asks a plugin-supplied trigger whether this request counts as a
 * read and, if so, saves a new entry through sysReadLogService. delete removes a document's
 * entries, and getReadLogList queries them for reporting.
 */
package com.selnotix.kmss.sys.readlog.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogCoreService;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogModel;
import com.selnotix.kmss.sys.readlog.model.SysReadLog;
import com.selnotix.kmss.sys.readlog.model.SysReadProcessLog;
import com.selnotix.kmss.sys.readlog.service.ISysReadLogService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 阅读日志(核心扩展接口实现)
 * 
 * 
 */
public class SysReadLogCoreServiceImp extends BaseCoreOuterServiceImp
		implements ISysReadLogCoreService {

	/**
	 * Extension point searched for a per-model trigger; PARAM_ITEM names the item used for the "*"
	 * fallback, and PARAM_BEAN names the parameter holding the trigger bean.
	 */
	private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.readlog.service.spring";

	private static final String PARAM_ITEM = "createLog";

	private static final String PARAM_BEAN = "bean";

	private ISysReadLogService sysReadLogService = null;

	private static final Log logger = LogFactory
			.getLog(SysReadLogCoreServiceImp.class);

	public void delete(IBaseModel model) throws Exception {
		// Other model types are ignored; only read-log models have their entries removed.
		if (!(model instanceof ISysReadLogModel))
			return;

		if (logger.isDebugEnabled()) {
			logger.debug("删除相关的阅读记录");
		}
		sysReadLogService.deleteCoreModels(model);
	}

	public void setSysReadLogService(ISysReadLogService sysReadLogService) {
		this.sysReadLogService = sysReadLogService;
	}

	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// Both the model and its form must support read logging; otherwise the form is left
		// untouched.
		if (model instanceof ISysReadLogModel
				&& form instanceof ISysReadLogForm) {
			ISysReadLogModel mainModel = (ISysReadLogModel) model;
			ISysReadLogForm mainForm = (ISysReadLogForm) form;
			// Doc status is compared by its first character and must be non-empty: "30" gives
			// shown and published, while "20" gives neither.
			boolean isShow = mainModel.getDocStatus().charAt(0) >= '3';
			boolean isPublish = true;
			if (!isShow)
				isPublish = false;

			// Workflow documents show the panel even before publishing; isPublish stays false, so
			// a workflow document with status "20" is logged as a process read below.
			if (model instanceof ISysWfMainModel) {
				isShow = true;
			}
			ReadLogForm readLogForm = mainForm.getReadLogForm();

			// A hidden panel stops here, so no read is recorded and no count or model details are
			// set.
			if (!isShow) {
				readLogForm.setFdIsShow("false");
				return;
			} else {
				readLogForm.setFdIsShow("true");
			}

			// 设置模块ID
			readLogForm.setFdModelId(model.getFdId().toString());
			// 设置模块名称
			String modelName = ModelUtil.getModelClassName(model);
			readLogForm.setFdModelName(modelName);

			// 阅读次数取主文档保存的计数，并计入本次阅读
			if (model instanceof ISysReadLogAutoSaveModel) {
				// The stored count excludes this read, so the form shows it plus one: null or 0
				// gives "1", and 5 gives "6".
				Long readCount = ((ISysReadLogAutoSaveModel) model)
						.getDocReadCount();
				if (readCount == null || readCount == 0) {
					readLogForm.setFdReadCount("1");
				} else {
					readLogForm
							.setFdReadCount(String.valueOf((readCount + 1)));
				}
			}

			// Non-edition models count as the latest version; edition models report their own
			// flag.
			Boolean isNewVersion = new Boolean(true);// 默认情况是最新版本
			if (model instanceof ISysEditionMainModel) {
				ISysEditionMainModel sysEditionModel = (ISysEditionMainModel) model;
				isNewVersion = sysEditionModel.getDocIsNewVersion();
			}

			ITriggerCreateLog trigger = null;
			IExtension extension = null;
			// Uses the first extension registered for this model class; with none it falls back to
			// the wildcard extension, and without that no read is logged.
			IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT,
					modelName, true);

			if (extensions == null) {
				extension = Plugin.getExtension(EXTENSION_POINT, "*",
						PARAM_ITEM);
				if(extension == null){
					return;
				}
			} else {
				extension = extensions[0];
			}

			trigger = (ITriggerCreateLog) Plugin.getParamValue(
					extension, PARAM_BEAN);

			// The trigger decides whether this request is a read; the default accepts only view
			// and viewPublish.
			if (!trigger.triggerCreate(mainModel, requestContext))
				return;

			// isShow is true here because of the earlier return; isPublish picks the entry, a
			// SysReadLog with type 0 for published reads or a SysReadProcessLog with type 1 for
			// in-process reads.
			if (isShow) {
				SysReadLog sysReadLog = null;
				if (isPublish) {
					sysReadLog = new SysReadLog();
					sysReadLog.setReadType(SysReadLog.READ_LOG_TYPE_PUBLISH);
				} else {
					sysReadLog = new SysReadProcessLog();
					sysReadLog.setReadType(SysReadLog.READ_LOG_TYPE_PROCESS);
				}
				sysReadLog.setFdReader(UserUtil.getUser());
				sysReadLog.setFdReadTime(new Date());
				sysReadLog.setFdIsNewVersion(isNewVersion);
				sysReadLog.setFdReaderClientIP(requestContext.getRemoteAddr());
				sysReadLog.setFdModelId(model.getFdId());
				sysReadLog.setFdModelName(ModelUtil.getModelClassName(model));
				sysReadLogService.add(sysReadLog, mainModel);
			}
		}
	}

	/**
	 * 根据单据模块类名和时间段查所有阅读日志
	 * 
	 * @param modelNameList
	 * @param startDate
	 * @param endDate
	 * @param isNewVersion
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getReadLogList(List modelNameList, Date startDate, Date endDate,
			boolean isNewVersion) throws Exception {
		// A null or empty model list is rejected with a KmssException before any query is built.
		if (modelNameList == null || modelNameList.isEmpty())
			throw new KmssException(new KmssMessage("sys-readlog:sysReadLog.error.modelNameListIsNull"));
		
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = HQLUtil.buildLogicIN("sysReadLog.fdModelName",
				modelNameList);
		// Both date bounds are optional and inclusive; a null bound leaves that side open.
		if (startDate != null) {
			whereBlock += " and sysReadLog.fdReadTime >= :startDate";
			hqlInfo.setParameter("startDate", startDate);
		}
		if (endDate != null) {
			whereBlock += " and sysReadLog.fdReadTime <= :endDate";
			hqlInfo.setParameter("endDate", endDate);
		}
		// When requested, only entries flagged as the latest version match; otherwise all versions
		// do.
		if (isNewVersion) {
			whereBlock += " and sysReadLog.fdIsNewVersion = 1";
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("sysReadLog.fdReadTime");
		List rtnList = sysReadLogService.findList(hqlInfo);

		return rtnList;
	}
}
