/*
 * Serves the runtime pages of a modeling application view. modelView resolves which view to show,
 * asks the service for the tab list, the operation list and the content URL, and forwards to that
 * URL. isExitView runs the same view resolution and writes the service's answer straight to the
 * response as JSON. A pamId parameter may name a combined PC/mobile view record, whose PC or
 * mobile view is picked by the requesting device; otherwise it is tried as a single view record.
 * The remaining methods return a model's default view id, prepare the archives-file settings form,
 * and write a model's dictionary data.
 */
package com.selnotix.kmss.sys.modeling.main.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.base.constant.ViewIncParamConstant;
import com.selnotix.kmss.sys.modeling.base.depend.IKmArchivesServiceApi;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileViewService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * @Description 业务建模应用实例
 */
public class ModelingAppViewAction extends ExtendAction
		implements ViewIncParamConstant {

    /**
     * Cached view service; getServiceImp fills it on the first call.
     */
    private IModelingAppViewService modelingAppViewService;
    
    /**
     * Filled on first use by getModelingPcAndMobileViewService, through SpringBeanUtil rather than
     * getBean.
     */
    private IModelingPcAndMobileViewService modelingPcAndMobileViewService;

    @Override
    protected IModelingAppViewService getServiceImp(
            HttpServletRequest request) {
        if (modelingAppViewService == null) {
            modelingAppViewService = (IModelingAppViewService) getBean(
                    "modelingAppViewService");
        }
        return modelingAppViewService;
    }

	public ActionForward modelView(ActionMapping mapping, ActionForm form,

			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Starts timing; the matching end call is made only on the failure path below, because
		// both successful forwards return early.
		TimeCounter.logCurrentTime("Action-modelView", true, getClass());
		KmssMessages messages = new KmssMessages();
		Boolean isPcRequest = ModelingPcAndMobileUtil.judgePc(request);
		String pamId = request.getParameter("pamId");
    	// A mobile request without a pamId goes to the mobile view action by a server-side
    	// forward. Null is returned so no other forward is resolved here.
    	if(StringUtil.isNull(pamId) && !isPcRequest) {//移动端分发
    		request.getRequestDispatcher("/sys/modeling/main/mobile/modelingAppMainMobileView.do?method=modelView").forward(request, response);
    		return null;
    	}else {
  			try {
  				String fdId = request.getParameter("fdId");
  				String listviewId = request.getParameter("listviewId");
  				String viewId = request.getParameter("viewId");
  				String modelName = request.getParameter("modelName");
  				Object modelNameAttrObj = request.getAttribute("modelName");
              // Example: pamId names a combined record and the request comes from a PC, so viewId
              // becomes that record's PC view id and the viewId parameter is ignored. If no
              // combined record matches, pamId is tried as a plain view id. viewId keeps the
              // parameter value when neither record is found.
              if (StringUtil.isNotNull(pamId)) {//根据PC、移动端视图id查询相关视图id
                  ModelingPcAndMobileView pcAndMobileView = (ModelingPcAndMobileView) getModelingPcAndMobileViewService()
                          .findByPrimaryKey(pamId, ModelingPcAndMobileView.class,
                                  true);
                  if (pcAndMobileView != null) {
                      Boolean isPC = ModelingPcAndMobileUtil.judgePc(request);
                      if (isPC) {
                          viewId = pcAndMobileView.getPcView().getFdId();
                      } else {
                          viewId = pcAndMobileView.getMobileView().getFdId();
                      }
                  } else {
                      ModelingAppView modelingAppView = (ModelingAppView) this
                              .getServiceImp(request).findByPrimaryKey(
                                      pamId, ModelingAppView.class, true);
                      if (modelingAppView != null) {
                          viewId = modelingAppView.getFdId();
                      }
                  }
              }
              // A modelName request attribute takes precedence over the modelName parameter.
              if(modelNameAttrObj != null) {
                modelName = String.valueOf(modelNameAttrObj);
              }
  				// The service writes the content address into urlRef during loadTabsVO; the
  				// forward below depends on that call having run first.
  				StringBuilder urlRef = new StringBuilder();
  				List<Map<String, String>> tabList = this.getServiceImp(request).loadTabsVO(fdId, modelName, listviewId,
  						viewId, urlRef, request);
  				List<Map<String, String>> operList = this.getServiceImp(request).loadOpersVO(fdId, modelName, listviewId,
  						viewId, request);
  				request.setAttribute("tabList", tabList);
  				request.setAttribute("operList", operList);
  				// The JSON form of the operation list is set to an empty array, independent of
  				// operList.
  				request.setAttribute("jsonOperList", new JSONArray());
  				// 加载内容
  				request.getRequestDispatcher(urlRef.toString()).forward(request, response);
  				return null;
  			} catch (NoRecordException e) {
  				messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
  			} catch (Exception e) {
  				messages.addError(e);
  			}
      }
    	// Reached only after an exception was caught, so the failure page carries at least one
    	// error.
    	TimeCounter.logCurrentTime("Action-modelView", false, getClass());
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("failure", mapping, form, request, response);
	}

	/**
	 * Writes the service's result for the given ids and the resolved view as a JSON array, and
	 * writes an empty array when the result is null. On an exception only a log entry is made and
	 * no body is written; null is returned either way.
	 */
	public ActionForward isExitView(ActionMapping mapping, ActionForm form,

			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-isExitView", true, getClass());
		try {
			// The encoding must be set before getWriter is called for it to apply to the writer.
			response.setCharacterEncoding("UTF-8");
			String ids = request.getParameter("ids");
			String listviewId = request.getParameter("listviewId");
			String viewId = request.getParameter("viewId");
			String pamId = request.getParameter("pamId");
			String modelName = request.getParameter("modelName");
			Object modelNameAttrObj = request.getAttribute("modelName");
			if(modelNameAttrObj != null) {
				modelName = String.valueOf(modelNameAttrObj);
			}
			// Same pamId resolution as in modelView: the combined record first with a
			// device-specific view id, then a plain view with that id.
			if (StringUtil.isNotNull(pamId)) {
				ModelingPcAndMobileView pcAndMobileView = (ModelingPcAndMobileView) getModelingPcAndMobileViewService()
						.findByPrimaryKey(pamId, ModelingPcAndMobileView.class,
								true);
				if (pcAndMobileView != null) {
					Boolean isPC = ModelingPcAndMobileUtil.judgePc(request);
					if (isPC) {
						viewId = pcAndMobileView.getPcView().getFdId();
					} else {
						viewId = pcAndMobileView.getMobileView().getFdId();
					}
				} else {
					ModelingAppView modelingAppView = (ModelingAppView) this
							.getServiceImp(request).findByPrimaryKey(pamId,
									ModelingAppView.class, true);
					if (modelingAppView != null) {
						viewId = modelingAppView.getFdId();
					}
				}
			}
			List<Map<String, String>> result = this.getServiceImp(request).isExitView(ids, modelName, listviewId, viewId);
			if (result != null) {
				response.getWriter().print(JSONArray.fromObject(result).toString());
			} else {
				response.getWriter().print(new JSONArray().toString());
			}
		} catch (Exception e) {
			log.error("判断视图是否存在出错：" + e);
			TimeCounter.logCurrentTime("Action-isExitView", false, getClass());
		}
		return null;
	}

	/**
	 * Returns the IBaseService type, which is enough for the findByPrimaryKey calls made through
	 * it.
	 */
	private IBaseService getModelingPcAndMobileViewService() {
		if (modelingPcAndMobileViewService == null) {
			modelingPcAndMobileViewService = (IModelingPcAndMobileViewService) SpringBeanUtil
					.getBean("modelingPcAndMobileViewService");
		}
		return modelingPcAndMobileViewService;
	}

	/**
	 * 根据业务模型id获取默认视图id
	 * */
	public ActionForward getDefaultView(ActionMapping mapping, ActionForm form,

			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getDefaultView", true, getClass());
		String modelId = request.getParameter("modelId");
		ModelingAppView view = this.getServiceImp(request).findDefaultView(modelId, true);
		JSONObject json = new JSONObject();
		// When no default view is found, the response is an empty JSON object, so callers must
		// handle a missing viewId key.
		if (view != null) {
			json.put("viewId", view.getFdId());
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 档案文件模块人员设置
	 */
	public ActionForward archivesFileUserSetting(ActionMapping mapping, ActionForm form, HttpServletRequest request,
												 HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// The main model's id and name come from fdMainModelId and fdMainModelName. A missing
			// id throws NoRecordException, which is collected like any other error and leads to
			// the failure page.
			String fdModelId = request.getParameter("fdMainModelId");
			String modelName = request.getParameter("fdMainModelName");
			request.setAttribute("modelName", modelName);
			if (StringUtil.isNull(fdModelId)) {
				throw new NoRecordException();
			}
			// The archives configuration bean is created by class name through ModuleCenter. The
			// template form is prepared only when that bean exists and its fdStartFile property is
			// the string "true"; otherwise the settings page is shown without a form attribute.
			IBeanEnhance config = ModuleCenter.createEnhanceBean("com.selnotix.kmss.km.archives.model.KmArchivesFileConfig");
			if (config != null && "true".equals(config.getProperty("fdStartFile"))) {
				String serviceName = request.getParameter("serviceName");
				String cateName = request.getParameter("cateName");
				// serviceName names a bean that loads the main model by id. cateName is the
				// property on that model whose value is passed to the archives API to find the
				// templates.
				IBaseService service = (IBaseService) SpringBeanUtil.getBean(serviceName);
				IBaseModel mainModel = service.findByPrimaryKey(fdModelId);

				// 根据主档获取对应的模板数据
				IKmArchivesServiceApi apiProxy = (IKmArchivesServiceApi) ModuleCenter.getApiProxy(IKmArchivesServiceApi.class);
				List list = null;
				if (apiProxy != null) {
					list = apiProxy.getCoreModels((IBaseModel) PropertyUtils.getProperty(mainModel, cateName),
							null);
				}
				// Only the first returned core model is used as the template. It is converted into
				// a template form and stored under the name getFormName derives for that form.
				if (list != null && list.size() > 0) {
					IBeanEnhance template = ModuleCenter.enhanceBean(list.get(0));
					IBeanEnhance templateForm = (IBeanEnhance) ModuleCenter
							.createEnhanceBean("com.selnotix.kmss.km.archives.forms.KmArchivesFileTemplateForm");
					if (templateForm != null) {
						IExtendForm rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) templateForm.get(IExtendForm.class),
							(IBaseModel) template.get(IBaseModel.class), new RequestContext(request));
						String formName = getFormName(rtnForm, request);
						request.setAttribute(formName, rtnForm);
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("setting", mapping, form, request, response);
		}
	}

	/**
	 * Writes the dictionary data for fdModelId as JSON. A blank id throws an exception, which is
	 * logged together with any other failure and answered with status 500.
	 */
	public ActionForward getSubjectOption(ActionMapping mapping, ActionForm form,
										HttpServletRequest request, HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		ModelingDictDataUtil modelingDictDataUtil = new ModelingDictDataUtil();
		String fdModelId = request.getParameter("fdModelId");
		try {
			if (StringUtil.isNull(fdModelId)) {
				throw new IllegalArgumentException("fdModelId is null");
			}
			JSONObject docSubject = modelingDictDataUtil.getDictData(fdModelId);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(docSubject.toString());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			messages.addError(e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}

}
