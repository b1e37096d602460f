/*
 * Builds an empty main-document form for previewing a form template. It instantiates the business
 * model named by fdMainModelName, creates that model's form, lets the model's extend-data service
 * set up the form, and points the form's extendFilePath at the template's file. Request attributes
 * carry the form, key, action URL and template ids to the preview page, and the display status is
 * fixed to edit. Any exception becomes a message and leads to the failure forward.
 */
package com.selnotix.kmss.sys.xform.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;

public class SysFormTemplatePreviewAction extends ExtendAction {

	/**
	 * Returns null; preview finds its service through the data dictionary instead of this method.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	public ActionForward preview(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-preview", true, getClass());
		KmssMessages messages = new KmssMessages();

		IExtendForm mainForm = null;
		// Stays empty when the model has no dictionary entry.
		String url = "";
		try {
			// 看看才做的业务文档是哪个业务文档
			String fdMainModelName = request.getParameter("fdMainModelName");
			String fdFormId = request.getParameter("fdFormId");
			String fdKey = request.getParameter("fdKey");
			String fdModelId  = request.getParameter("fdAppModelId");
			String fdModelName = request.getParameter("fdModelName");
			if (StringUtil.isNotNull(fdMainModelName)) {
				SysDictModel dictModel = SysDataDict.getInstance().getModel(
						fdMainModelName);
				// 只加载业务模型类：类型不对时不初始化也不实例化
				IExtendDataModel mainModel = Class.forName(fdMainModelName, false,
						Thread.currentThread().getContextClassLoader())
						.asSubclass(IExtendDataModel.class).newInstance();
				// The form instance comes from the model's own form class.
				mainForm = (IExtendForm) mainModel.getFormClass().newInstance();
				// Without a dictionary entry the form is still published, just without template
				// settings or a file path.
				if (dictModel != null) {
					String serviceBean = dictModel.getServiceBean();
					url = dictModel.getUrl();
					url = url.substring(0, url.indexOf("?"));
					if (StringUtil.isNotNull(serviceBean)) {
						IExtendDataService service = (IExtendDataService) SpringBeanUtil
								.getBean(serviceBean);
						SysFormTemplate formTemplate = (SysFormTemplate) service
								.findByPrimaryKey(fdFormId,
										SysFormTemplate.class.getName(), true);
						RequestContext requestContext = new RequestContext(
								request);
						// The fdAppModelId parameter reaches the service under the name
						// fdTemplateId.
						requestContext.setParameter("fdTemplateId", fdModelId);
						service.initFormSetting(mainForm, requestContext);
						// Sets extendDataFormInfo.extendFilePath to the template's form file, so
						// the preview uses that template.
						PropertyUtils.setNestedProperty(mainForm,
								"extendDataFormInfo.extendFilePath",
								formTemplate.getFdFormFileName());
					}
				}
			}
			// Attributes are set only when a form was built, which requires fdMainModelName.
			if(mainForm!=null){
				String formName = getFormName(mainForm, request);
				request.setAttribute("__formName", formName);
				request.setAttribute("_fdKey", fdKey);
				request.setAttribute(formName, mainForm);
				request.setAttribute("_url", url);
				request.setAttribute("fdTemplateId", fdModelId);
				request.setAttribute("fdModelName", fdModelName);
			}

		} catch (Exception e) {
			messages.addError(e);
		}
		// 预览只能是编辑模式
		Stack<String> stack = new Stack<String>();
		stack.push("edit");
		request.setAttribute("com.selnotix.kmss.web.taglib.cfg.ShowStatus",
				stack);
		request.setAttribute("_xformRight", "edit");
		TimeCounter.logCurrentTime("Action-preview", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("preview", mapping, form, request,
					response);
		}
	}

}
