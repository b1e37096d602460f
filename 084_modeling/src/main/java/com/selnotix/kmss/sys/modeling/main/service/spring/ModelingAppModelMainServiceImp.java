/*
 * Creates, saves and files workflow-backed modeling documents. When a new document is prepared,
 * initBizModelSetting reads the app model and flow from request parameters and places them on a
 * fresh ModelingAppModelMain. initCoreServiceFormSetting then hands that model and flow to the
 * dispatch, process and right core services. add and update run mechanism handling unless the
 * status is "10", and add fills in a generated number when the model deploys a "number" mechanism.
 * The filing entry points load a document by id and pass it to inherited helpers, and
 * addFileMainDoc first checks that the status allows filing.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.core.register.annotation.declare.ApiImplement;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCoreService;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutoTimeoutStrategyService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppModelMainServiceImp extends ModelingAppMainBaseService
		implements IModelingAppModelMainService {
	protected IModelingAppFlowService modelingAppFlowService;

	protected ILbpmProcessCoreService lbpmProcessCoreService;

	protected ICoreOuterService rightCoreService;

	/**
	 * Has no setter; getModelingAutoTimeoutStrategyService fills it from the Spring context on
	 * first use, so code should read it through that getter rather than directly.
	 */
	private IModelingAutoTimeoutStrategyService modelingAutoTimeoutStrategyService;

	protected IModelingAppModelService modelingAppModelService;

	public ILbpmProcessCoreService getLbpmProcessCoreService() {
		return lbpmProcessCoreService;
	}

	public void setLbpmProcessCoreService(ILbpmProcessCoreService lbpmProcessCoreService) {
		this.lbpmProcessCoreService = lbpmProcessCoreService;
	}

	public IModelingAppFlowService getModelingAppFlowService() {
		return modelingAppFlowService;
	}

	public void setModelingAppFlowService(
			IModelingAppFlowService modelingAppFlowService) {
		this.modelingAppFlowService = modelingAppFlowService;
	}

	public ICoreOuterService getRightCoreService() {
		return rightCoreService;
	}

	public void setRightCoreService(ICoreOuterService rightCoreService) {
		this.rightCoreService = rightCoreService;
	}

	/**
	 * Looks up the bean named modelingAutoTimeoutStrategyService on the first call and caches it
	 * in the field, so later calls skip the lookup.
	 */
	public IModelingAutoTimeoutStrategyService getModelingAutoTimeoutStrategyService() {
    	if (modelingAutoTimeoutStrategyService == null) {
			modelingAutoTimeoutStrategyService = (IModelingAutoTimeoutStrategyService) SpringBeanUtil
					.getBean("modelingAutoTimeoutStrategyService");
		}
		return modelingAutoTimeoutStrategyService;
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
	 * Builds an unsaved document for a new form: the app model comes from fdAppModelId and the
	 * flow from fdAppFlowId, or else from the model's first flow.
	 */
	protected IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		ModelingAppModelMain model = new ModelingAppModelMain();
		String modelId = requestContext.getParameter("fdAppModelId");
		ModelingAppModel modelingAppModel = null;
		// Without fdAppModelId the document has no fdModel and no extend file path, and the
		// first-flow fallback below cannot run.
		if (StringUtil.isNotNull(modelId)) {
			modelingAppModel = (ModelingAppModel) getModelingAppModelService()
					.findByPrimaryKey(modelId);
			model.setFdModel(modelingAppModel);
			model.setExtendFilePath(XFormUtil.getFileName(modelingAppModel,"modelingApp"));
		}
		String fdFlowId = requestContext.getParameter("fdAppFlowId");
		if (StringUtil.isNotNull(fdFlowId)) {
			ModelingAppFlow modelingAppFlow = (ModelingAppFlow) getModelingAppFlowService()
					.findByPrimaryKey(fdFlowId);
			// The flow's authorization is checked before it is attached, and an access-denied
			// KmssException stops building the new document.
			if (!getModelingAppFlowService().isAuthEnabled(modelingAppFlow)) {
				throw new KmssException(new KmssMessage("global.accessDenied"));
			}
			model.setFdFlow(modelingAppFlow);
		} else if(modelingAppModel != null) {
			List<ModelingAppFlow> flowList = modelingAppModel.getFdFlows();
			if(flowList.size()>0) {
				model.setFdFlow(flowList.get(0));
			}
		}
		return model;
	}

	/**
	 * The dispatch service receives the app model, while the process and right services both
	 * receive the flow chosen in initBizModelSetting. All three use the "modelingApp" key.
	 */
	protected void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		ModelingAppModelMain modelingAppModelMain = (ModelingAppModelMain) model;
		dispatchCoreService.initFormSetting(form, "modelingApp", modelingAppModelMain.getFdModel(),
				"modelingApp", requestContext);
		getLbpmProcessCoreService().initFormSetting(form, "modelingApp", modelingAppModelMain.getFdFlow(),
				"modelingApp", requestContext);
		getRightCoreService().initFormSetting(form, "modelingApp", modelingAppModelMain.getFdFlow(),
				"modelingApp", requestContext);
	}
	
	/**
	 * Prepares the document and then persists it through the superclass, which returns the new id.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		ModelingAppModelMain model = (ModelingAppModelMain) modelObj;
		if(!"10".equals(model.getDocStatus())) {
			handleMechanism(model);
		}
		// The numbering check runs whatever the status is, and an fdNumber that is already set is
		// kept rather than regenerated.
		if (model.getFdModel().hasDeployMechanism("number")) {
			if ( StringUtil.isNull(model.getFdNumber())) {
				String fdNumber = getSysNumberFlowService().generateFlowNumber(model);
				model.setFdNumber(fdNumber);
			}
		}
		return super.add(modelObj);
	}

	/**
	 * The superclass update runs first, and the timeout-notification check then runs on the saved
	 * document.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		ModelingAppModelMain model = (ModelingAppModelMain) modelObj;
		if(!"10".equals(model.getDocStatus())) {
			handleMechanism(model);
		}
		super.update(modelObj);
		// 可发起流程时检查并清理超时通知
		if ("true".equals(model.getSysWfBusinessModel().getCanStartProcess())
				|| StringUtil.isNull(model.getSysWfBusinessModel().getCanStartProcess())) {
			// A null or empty canStartProcess is treated the same as "true"; any other value skips
			// the notification check.
			getModelingAutoTimeoutStrategyService().checkDelNotify(model);
		}
	}

	/**
	 * Loads the document by id and passes it to the inherited overload that takes the model.
	 */
	@ApiImplement("com.selnotix.kmss.kms.multidoc.depend.IFileDataServiceApi")
	public String addSubsideFileMainDoc(HttpServletRequest request, String fdId,
			IBeanEnhance<?> subside) throws Exception {
		ModelingAppModelMain model = (ModelingAppModelMain) findByPrimaryKey(
				fdId);
		return addSubsideFileMainDoc(request,model,subside);
	}

	@Override
	@ApiImplement("com.selnotix.kmss.km.archives.depend.IAutoFileDataServiceApi")
	public void addAutoFileMainDoc(String fdId) throws Exception {
		// fdId may hold several comma-separated ids. Only the first one is used to load the
		// document, and the full string is passed on: "a,b" loads "a" and forwards "a,b".
		ModelingAppModelMain  mainModel = (ModelingAppModelMain) findByPrimaryKey(fdId.split(",")[0]);
		addAutoFileMainDocForModeling(fdId,mainModel);
	}


	@ApiImplement("com.selnotix.kmss.km.archives.depend.IFileDataServiceApi")
	public void addFileMainDoc(HttpServletRequest request, String fdId,
							   IBeanEnhance<?> fileTemplate) throws Exception {
		ModelingAppModelMain mainModel = (ModelingAppModelMain) findByPrimaryKey(
				fdId);

		// Only docStatus "30" or "31" may be filed. Any other status, including null, throws
		// KmssRuntimeException with the km-archives:file.notsupport message.
		if (!"30".equals(mainModel.getDocStatus()) && !"31".equals(mainModel.getDocStatus())) {
			throw new KmssRuntimeException(new KmssMessage("km-archives:file.notsupport"));
		}

		addFileMainDocForModeling(request, mainModel, fileTemplate);
	}


}
