/*
 * Attaches print-log records to host models that implement ISysPrintLogModel, mapping between the
 * host's form and model and the embedded SysPrintLogForm and SysPrintLog. addPrintLog builds a log
 * entry from the model and the request and stores it through ISysPrintLogService, and delete
 * removes the model's logs through the same service. Each method first checks the model, and the
 * form where one is passed, against the print-log interfaces.
 */
package com.selnotix.kmss.sys.print.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.attachment.model.SysAttBase;
import com.selnotix.kmss.sys.print.forms.SysPrintLogForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintLogCoreService;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintLogForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintLogModel;
import com.selnotix.kmss.sys.print.model.SysPrintLog;
import com.selnotix.kmss.sys.print.service.ISysPrintLogService;
import com.selnotix.kmss.sys.print.util.SysPrintConstants;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPrintLogCoreServiceImp extends BaseCoreOuterServiceImp
		implements ISysPrintLogCoreService {

	/**
	 * Set through the setter; addPrintLog, delete and convertFormToModel all call it.
	 */
	private ISysPrintLogService sysPrintLogService;

	public void setSysPrintLogService(ISysPrintLogService sysPrintLogService) {
		this.sysPrintLogService = sysPrintLogService;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(SysPrintLogCoreServiceImp.class);

	protected void save(IBaseModel model) throws Exception {
		if (model instanceof ISysPrintLogModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("新增保存相关的打印机制日志设置信息");
			}
		}
	}

	public void add(IBaseModel model) throws Exception {
		if (model instanceof ISysPrintLogModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("新增相关的打印机制日志信息");
			}
		}
	}

	public void addPrintLog(IBaseModel model, RequestContext context)
			throws Exception {
		if (model instanceof ISysPrintLogModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("手动新增相关的打印机制日志信息");
			}
			// getPrintLog reuses the model's existing log object when there is one, so that same
			// instance is filled in and added.
			SysPrintLog sysPrintLog = getPrintLog(model, context);
			if (sysPrintLog != null) {
				sysPrintLogService.add(sysPrintLog);
			}
		}
	}

	public void delete(IBaseModel model) throws Exception {
		if (model instanceof ISysPrintLogModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("删除相关的打印机制日志信息");
			}
			sysPrintLogService.deleteCoreModels(model);
		}
	}

	public void update(IBaseModel model) throws Exception {
		if (model instanceof ISysPrintLogModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("更新相关的打印机制日志信息");
			}
		}
	}

	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof ISysPrintLogForm
				&& model instanceof ISysPrintLogModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("将打印日志信息从Model中clone并转成Form");
			}
			// First copies the model id and class name into the sub-form, then gives the sub-form
			// a newly generated id in place of the source's.
			this.convertModelToForm(form, model, requestContext);
			SysPrintLogForm coreForm = ((ISysPrintLogForm) form)
					.getSysPrintLogForm();
			coreForm.setFdId(IDGenerator.generateID());
		}
	}

	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof ISysPrintLogForm
				&& model instanceof ISysPrintLogModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("将打印日志信息从Form转成Model");
			}
			ISysPrintLogForm mainForm = (ISysPrintLogForm) form;
			ISysPrintLogModel mainModel = (ISysPrintLogModel) model;
			SysPrintLog sysPrintLog = mainModel.getSysPrintLog();
			// associateMech2Main is inherited; it receives the sub-form and the log object before
			// the form values are applied.
			associateMech2Main(model, mainForm.getSysPrintLogForm(),
					sysPrintLog);
			// The service's result replaces the model's log reference, so whatever object the
			// service returns is the one kept.
			mainModel
					.setSysPrintLog((SysPrintLog) sysPrintLogService
							.convertFormToModel(
									mainForm.getSysPrintLogForm(), sysPrintLog,
									requestContext));
		}
	}

	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof ISysPrintLogForm
				&& model instanceof ISysPrintLogModel) {
			ISysPrintLogForm mainForm = (ISysPrintLogForm) form;
			if (logger.isDebugEnabled()) {
				logger.debug("将打印日志信息从Model转成Form");
			}
			SysPrintLogForm sysPrintLogForm = mainForm.getSysPrintLogForm();
			// Only the owning model's id and class name are written; the other sub-form fields are
			// left as they are.
			sysPrintLogForm.setFdModelId(model.getFdId());
			sysPrintLogForm.setFdModelName(ModelUtil.getModelClassName(model));
		}
	}

	private SysPrintLog getPrintLog(IBaseModel model) throws Exception {
		return getPrintLog(model, null);
	}

	private SysPrintLog getPrintLog(IBaseModel model, RequestContext context)
			throws Exception {
		// A null model yields null, so addPrintLog stores nothing. Any other model must implement
		// ISysPrintLogModel, or the cast fails.
		if (model == null) {
			return null;
		}
		ISysPrintLogModel mainModel = (ISysPrintLogModel) model;
		SysPrintLog sysPrintLog = mainModel.getSysPrintLog();
		if (sysPrintLog == null) {
			sysPrintLog = new SysPrintLog();
		}
		String fileTitle = null;
		// The title comes from docSubject, then fdFileName, then fdName. Each fallback is tried
		// only when reading the previous property throws, so a docSubject that exists but is null
		// stays null. If fdName also fails, the exception propagates.
		try {
			fileTitle = (String) PropertyUtils.getProperty(model, "docSubject");
		} catch (Exception e) {
			try {
				fileTitle = (String) PropertyUtils
						.getProperty(model, "fdFileName");
			} catch (Exception e2) {
				fileTitle = (String) PropertyUtils.getProperty(model, "fdName");
			}
		}

		sysPrintLog.setFdFileTitle(fileTitle);
		// Without a request context, the IP keeps whatever value the log already held.
		if (context != null) {
			sysPrintLog.setFdIp(context.getRemoteAddr());
		}
		// Attachment prints get the attachment print type and record the id and name of the model
		// that owns the attachment.
		if (model instanceof SysAttBase) {
			sysPrintLog.setFdPrintType(SysPrintConstants.PRINT_LOG_TYPE_ATTACHMENT);
			SysAttBase attMain = (SysAttBase) model;
			sysPrintLog.setFdParentModelId(attMain.getFdModelId());
			sysPrintLog.setFdParentModelName(attMain.getFdModelName());
		}
		String fdModelId = model.getFdId();
		String fdModelName = ModelUtil.getModelClassName(model);
		// An existing non-empty key is kept; otherwise the key falls back to the log's current id.
		String fdKey = StringUtils.isNotEmpty(sysPrintLog.getFdKey()) ? sysPrintLog
				.getFdKey() : sysPrintLog.getFdId();
		sysPrintLog.setFdModelId(fdModelId);
		sysPrintLog.setFdModelName(fdModelName);
		sysPrintLog.setFdKey(fdKey);
		return sysPrintLog;
	}
}
