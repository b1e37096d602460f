/*
 * Creates, saves and files modeling documents that carry no flow. initBizModelSetting builds a
 * ModelingAppSimpleMain linked to the app model from fdAppModelId, and initCoreServiceFormSetting
 * sets up only the dispatch core service. add runs mechanism handling and optional numbering,
 * persists the document, and then submits an auto-filing task to a thread pool. update runs
 * mechanism handling before saving, and the filing entry points load a document by id and delegate
 * to inherited helpers.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.core.register.annotation.declare.ApiImplement;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.main.listener.ModelingArchivesAutoFileThread;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;
import com.selnotix.kmss.sys.quartz.scheduler.ThreadPoolManager;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppSimpleMainServiceImp
        extends ModelingAppMainBaseService
        implements IModelingAppSimpleMainService {

	/**
	 * Built from getClass(), so subclasses such as the trigger-operation service log under their
	 * own class name.
	 */
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	protected ISysModelingRelationService modelingRelationService;

	protected IModelingAppModelService modelingAppModelService;

	public ISysModelingRelationService getModelingRelationService() {
		return modelingRelationService;
	}

	public void setModelingRelationService(
			ISysModelingRelationService modelingRelationService) {
		this.modelingRelationService = modelingRelationService;
	}

	@Override
	public IModelingAppModelService getModelingAppModelService() {
		return modelingAppModelService;
	}

	@Override
	public void setModelingAppModelService(
			IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	/**
	 * Unlike the workflow variant, no flow is attached; without fdAppModelId the document has
	 * neither fdModel nor an extend file path.
	 */
	protected IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		ModelingAppSimpleMain model = new ModelingAppSimpleMain();
		String modelId = requestContext.getParameter("fdAppModelId");
		if (StringUtil.isNotNull(modelId)) {
			ModelingAppModel modelingAppModel = (ModelingAppModel) getModelingAppModelService()
					.findByPrimaryKey(modelId);
			model.setFdModel(modelingAppModel);
			model.setExtendFilePath(XFormUtil.getFileName(modelingAppModel,"modelingApp"));
		}
		return model;
	}

	protected void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		ModelingAppSimpleMain modelingAppSimpleMain = (ModelingAppSimpleMain) model;
		dispatchCoreService.initFormSetting(form, "modelingApp", modelingAppSimpleMain.getFdModel(),
				"modelingApp", requestContext);
	}
	
	/**
	 * handleMechanism always runs here, whatever the status. A number is generated only when the
	 * number service is present, the model deploys "number" and fdNumber is empty.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		ModelingAppModelMainBase model = (ModelingAppModelMainBase) modelObj;
		handleMechanism(modelObj);
		if (model.getFdModel().hasDeployMechanism("number")) {
			if (getSysNumberFlowService() != null && StringUtil.isNull(model.getFdNumber())) {
				String fdNumber = getSysNumberFlowService().generateFlowNumber(model);
				model.setFdNumber(fdNumber);
			}
		}
		// Persists first, so the auto-filing task below receives the id of the saved record.
		String fdId = super.add(modelObj);
		/*
		 * 自动归档
		 */
		try {
			// The pool is started before submitting. Any exception while scheduling is logged and
			// swallowed, so add still returns the id when queuing the filing task fails.
			ThreadPoolManager thread = ThreadPoolManager.getInstance();
			thread.start();
			// The task gets the calling thread, 0L, the app model id, the record id and its filing
			// flag.
			Runnable runnable = new ModelingArchivesAutoFileThread(Thread.currentThread(), 0L,
					model.getFdModel().getFdId(), model.getFdId(), model.getFdIsFiling());
			thread.submit(runnable);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return fdId;
	}

	/**
	 * Mechanism handling runs before the superclass saves the changes.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		handleMechanism(modelObj);
		super.update(modelObj);
	}

	/**
	 * Loads the document by id and passes it to the inherited overload that takes the model.
	 */
	@ApiImplement("com.selnotix.kmss.kms.multidoc.depend.IFileDataServiceApi")
	public String addSubsideFileMainDoc(HttpServletRequest request, String fdId,
			IBeanEnhance<?> subside) throws Exception {
		ModelingAppSimpleMain model = (ModelingAppSimpleMain) findByPrimaryKey(fdId);
		return addSubsideFileMainDoc(request, model, subside);
	}

	@Override
	@ApiImplement("com.selnotix.kmss.km.archives.depend.IAutoFileDataServiceApi")
	public void addAutoFileMainDoc(String fdId) throws Exception {
		// Only the first comma-separated id is used to load the document, while the full fdId
		// string is forwarded: "a,b" loads "a" and passes "a,b".
		ModelingAppSimpleMain mainModel = (ModelingAppSimpleMain) findByPrimaryKey(fdId.split(",")[0]);
			addAutoFileMainDocForModeling(fdId, mainModel);
	}

	@ApiImplement("com.selnotix.kmss.km.archives.depend.IFileDataServiceApi")
	public void addFileMainDoc(HttpServletRequest request, String fdId,
							   IBeanEnhance<?> fileTemplate) throws Exception {
		// Unlike the workflow variant, no docStatus check is made before filing.
		ModelingAppSimpleMain mainModel = (ModelingAppSimpleMain) findByPrimaryKey(
				fdId);
		addFileMainDocForModeling(request, mainModel, fileTemplate);
	}

}
