/*
 * Imports one batch of modeling data inside a single new transaction, in phases over the runtime's
 * ImportContexts. Each JSON is first converted to a form, then each form is imported as a model,
 * then beforeCommit hooks and main-data sync run, followed by signature handling. Per-item errors
 * are stored on the context or recorded as failures instead of thrown, so the batch continues.
 * setResultStatus then commits the batch or rolls all of it back depending on the failure count. A
 * stop request, checked before each item in the first two phases, rolls back and returns.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingDatainitProcessService;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.ModelingSignatureInfoHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.SysMainDataHandler;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitFileUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 导入的具体流程实现
 *
 */
public class ModelingDatainitProcessServiceImp
		implements IModelingDatainitProcessService {

	private static Logger logger = LoggerFactory
			.getLogger(ModelingDatainitProcessServiceImp.class);

	/**
	 * @param processRuntime
	 * @throws Exception
	 * @see com.selnotix.kmss.sys.modeling.datainit.service.IModelingDatainitProcessService#importDatas(ProcessRuntime)
	 */
	@Override
	public void importDatas(ProcessRuntime processRuntime) throws Exception {
		TransactionStatus status = null;
		long startTime = System.currentTimeMillis();
		try {
			// Every phase shares this status, and each exit path must either roll it back or
			// commit it.
			status = TransactionUtils.beginNewTransaction();
			logger.info("导入应用开始~");
			List<ImportContext> importList = processRuntime.getImportContexts();
			// 处理json并封装为form对象
			for (int i = 0; i < importList.size(); i++) {
				ImportContext importContext = importList.get(i);
				// When a stop is requested, the method returns after the rollback without changing
				// the runtime status.
				if (processRuntime.checkStop()) {
					logger.info("导入事务回滚");
					TransactionUtils.rollback(status);
					return;
				}
				// convertJSONToForm does not throw; an error is kept as the context's
				// lastException, and importData later rethrows it so the item counts as a failure.
				convertJSONToForm(importContext);
			}
			// 导入数据
			boolean t = false;
			for (int i = 0; i < importList.size(); i++) {
				ImportContext importContext = importList.get(i);
				if (processRuntime.checkStop()) {
					logger.info("导入事务回滚");
					TransactionUtils.rollback(status);
					return;
				}
				importData(importContext);
			}
			// beforeCommit
			for (int i = 0; i < importList.size(); i++) {
				ImportContext importContext = importList.get(i);
				// beforeCommit runs only for contexts whose model was set by convertFormToModel,
				// unless the convertor forces it; the convertor used here is looked up from the
				// runtime by form.
				if (importContext.getModel() != null
						|| importContext.getConvertor()
								.isEnforceBeforeCommit(importContext)) {
					processRuntime.getConvertor(importContext.getForm())
							.beforeCommit(importContext);
				}
			}
			// 主数据同步
			for (int i = 0; i < importList.size(); i++) {
				ImportContext importContext = importList.get(i);
				SysMainDataHandler.syncImportMainData4Json(
						importContext);
			}
			// 签章数据处理
			ModelingSignatureInfoHandler.setSignatureInfo(processRuntime);
			// 根据结果设置状态
			setResultStatus(processRuntime, status);

		} catch (Exception e) {
			// Exactly one counter is decremented, ignoreCount if positive and otherwise
			// successCount; for example, ignore 2 and success 5 become ignore 1 and success 5.
			if (processRuntime.getIgnoreCount() > 0) {
				processRuntime.setIgnoreCount(processRuntime.getIgnoreCount() - 1);
			} else {
				processRuntime.setSuccessCount(processRuntime.getSuccessCount() - 1);
			}
			// status is null only if beginNewTransaction itself threw; a rollback error is only
			// logged, so the original exception is still rethrown.
			if (status != null) {
				try {
					logger.info("导入事务回滚");
					TransactionUtils.rollback(status);
				} catch (Exception ex) {
					logger.error("事务回滚出错", ex);
				}
			}
			processRuntime.setStatus(-2);
			logger.error("导入应用失败:" + processRuntime.getFileName(), e);
			processRuntime.addFailureFileInfo("导入失败，详细错误请查看后台日志", e);
			throw e;
		} finally {
			// Elapsed time is reported in whole seconds through integer division; for example,
			// 2500 ms prints 2.
			logger.info("导入应用结束，总耗时：" + (System.currentTimeMillis() - startTime) / 1000);
		}
	}

	/**
	 * A single failure rolls back every imported item. Status -2 marks a failed run and -1 a
	 * committed one; the progress bean treats both as terminal.
	 */
	private void setResultStatus(ProcessRuntime processRuntime,
			TransactionStatus status) {
		if (processRuntime.getFailureCount() > 0) {
			logger.info("导入事务回滚");
			TransactionUtils.rollback(status);
			processRuntime.setStatus(-2);
		} else {
			logger.info("导入事务提交");
			TransactionUtils.commit(status);
			processRuntime.setStatus(-1);
		}
	}

	/**
	 * 执行导入
	 *
	 * @param importContext
	 */
	private void importData(ImportContext importContext) {
		String path = importContext.getPath();
		ProcessRuntime processRuntime = importContext.getProcessRuntime();
		try {
			// An error stored during JSON conversion is rethrown here so it is recorded against
			// this path.
			if (importContext.getLastException() != null) {
				throw importContext.getLastException();
			}
			// 处理主文档数据
			if (importMainModel(importContext)) {
				processRuntime.addSuccessCount();
				if (logger.isDebugEnabled()) {
					logger.debug("成功导入文件信息：" + path);
				}
			} else {
				processRuntime.addIgnoreCount(path);
				if (logger.isDebugEnabled()) {
					logger.debug("忽略导入的数据信息：" + path);
				}
			}
		} catch (Exception e) {
			// The failure is recorded rather than rethrown, so the loop moves on to the next
			// context.
			processRuntime.addFailureFileInfo(path, e);
			logger.error("导入文件时发生错误：" + path, e);
		}
	}

	/**
	 * 执行主文档数据的导入、更新
	 */
	private boolean importMainModel(ImportContext importContext)
			throws Exception {
		if (importContext.getConvertor().isIgnoreImport(importContext)) {
			if (logger.isDebugEnabled()) {
				logger.debug("isIgnoreImport=true 不导入该条数据："
						+ importContext.getForm().getFdId());
			}
			return false;
		}

		// Reference ids are resolved before the existing record is looked up by primary key.
		DatainitRelationUtil.handleReferenceId(importContext);
		IBaseModel model = importContext.getConvertor().findByPrimaryKey(importContext);
		// If the record exists and update mode is off, the item is ignored before any conversion
		// work is done.
		if (model != null && !importContext.isUpdate()) {
			if (logger.isDebugEnabled()) {
				logger.debug("数据已存在，且跳过不更新原有数据：" + model.getFdId());
			}
			return false;
		}
		// 执行实体对象转换
		IBaseModel baseModel = convertFormToModel(importContext);
		if (baseModel == null) {
			return false;
		}
		// 执行数据保存或更新操作
		return saveOrUpdate(importContext);
	}

	/**
	 * 根据json映射转换成{@link IExtendForm}表单对象
	 *
	 * @param importContext
	 */
	public void convertJSONToForm(ImportContext importContext) {
		try {
			// 转换前
			importContext.getConvertor().beforeJSONToForm(importContext);
			// 映射对象
			JSONObject json = importContext.getJson();
			// getString on net.sf.json throws if modelClass is absent; the catch below stores that
			// as lastException.
			String modelName = json.getString("modelClass");
			// 兼容处理应用扩展菜单的修改
			if (StringUtil.isNotNull(modelName)
					&& modelName.contains("ModelingAppNav")) {
				modelName = ModelingAppNav.class.getName();
			}
			// 兼容处理手机视图
			if (StringUtil.isNotNull(modelName)
					&& modelName.contains("ModelingPcAndMobileView")) {
				modelName = ModelingPcAndMobileView.class.getName();
			}
			// The model is instantiated only to obtain its form class, which drives the
			// JSON-to-bean mapping.
			IBaseModel modelInstance = (IBaseModel) ClassUtils
					.forName(modelName).newInstance();
			Class<IExtendForm> formClass = modelInstance.getFormClass();
			Map<String, Class> classMap = new HashMap<String, Class>();
			importContext.getConvertor().buildJSONToFormClassMap(json, classMap);
			Set<String> ignoreFileds = importContext.getConvertor().buildImportIgnoreFields();
			JsonConfig jc = DatainitFileUtil.buildImportJsonConfig(formClass,
					classMap, ignoreFileds);
			IExtendForm form = (IExtendForm) JSONObject.toBean(json, jc);
			importContext.setForm(form);
			// The id is captured before handleModelFdId can change it, so afterJSONToForm receives
			// both the original and the current id.
			String oldFdId = form.getFdId();
			// 处理模型ID
			DatainitRelationUtil.handleModelFdId(importContext);
			// 转换后
			importContext.getConvertor().afterJSONToForm(importContext, oldFdId);
		} catch (Exception e) {
			importContext.setLastException(e);
		}
	}

	/**
	 * 将VO表单对象转换成实体对象
	 *
	 * @param importContext
	 * @return
	 */
	public IBaseModel convertFormToModel(ImportContext importContext)
			throws Exception {
		IModelingAppDatainitConvertor convertor = importContext.getConvertor();
		// 转换前
		convertor.beforeFormToModel(importContext);
		// 某些导入步骤不存在主模型对象
		if (importContext.getForm() == null) {
			return null;
		}
		// The convertor is given no existing model and a fresh RequestContext.
		IBaseModel model = convertor.convertFormToModel(
				importContext.getForm(), null, new RequestContext());
		importContext.setModel(model);
		// 转换后
		convertor.afterFormToModel(importContext);
		return model;
	}

	/**
	 * 数据保存或更新操作
	 *
	 * @param importContext
	 * @return 是否执行了保存或更新操作
	 */
	private boolean saveOrUpdate(ImportContext importContext)
			throws Exception {
		IBaseModel model = importContext.getConvertor().findByPrimaryKey(importContext);
		if (logger.isDebugEnabled()) {
			// getModel is non-null here, because convertFormToModel set it before returning a
			// non-null model.
			logger.debug(importContext.getModel().toString());
		}
		// 执行更新操作
		if (model != null) {
			// If the mode forbids this operation (update for an existing record, add for a new
			// one), false is returned and importData counts the item as ignored.
			if (!importContext.isUpdate()) {
				return false;
			}
			importContext.getConvertor().update(importContext);
			importContext.getProcessRuntime().addUpdateCount();
		} else {
			if (!importContext.isAdd()) {
				return false;
			}
			importContext.getConvertor().add(importContext);
			importContext.getProcessRuntime().addAddCount();
		}
		return true;
	}
}
