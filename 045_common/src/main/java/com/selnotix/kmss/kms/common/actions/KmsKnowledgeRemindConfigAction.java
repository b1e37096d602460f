/*
 * Edits the knowledge reminder settings as a single batch page. edit loads every stored config
 * into a wrapper form. update has the service save the submitted wrapper and then reloads it
 * through edit. A separate action returns a localized title for the selected remind type as a
 * small JSON object. Both getServiceImp variants return the same service, which is fetched on
 * first use and kept in a field.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.common.forms.KmsKnowledgeRemindConfigForm;
import com.selnotix.kmss.kms.common.forms.KmsKnowledgeRemindConfigsForm;
import com.selnotix.kmss.kms.common.model.KmsKnowledgeRemindConfig;
import com.selnotix.kmss.kms.common.service.IKmsKnowledgeRemindConfigService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class KmsKnowledgeRemindConfigAction extends ExtendAction {

	protected IKmsKnowledgeRemindConfigService kmsKnowledgeRemindConfigService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return getServiceImp();
	}

	protected IKmsKnowledgeRemindConfigService getServiceImp() {
		if (kmsKnowledgeRemindConfigService == null) {
			kmsKnowledgeRemindConfigService = (IKmsKnowledgeRemindConfigService) getBean(
					"kmsKnowledgeRemindConfigService");
		}
		return kmsKnowledgeRemindConfigService;
	}

	public void queryRemindDocList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonData = new JSONObject();
		String fdRemindType = request.getParameter("fdRemindType");
		String title = "";
		// Only "00" selects the batch title. Any other value, including a missing parameter,
		// selects the single title.
		if("00".equals(fdRemindType)) {
			title = ResourceUtil.getString("kmsRemindType.batch", "kms-common");
		}else {
			title = ResourceUtil.getString("kmsRemindType.single", "kms-common");
		}
		jsonData.put("title", title);
		// The content type is set before getWriter so that the UTF-8 charset applies to the
		// written JSON.
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().print(jsonData);
	}

	@Override
	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// A form of any other type throws ClassCastException here, which is caught and
			// reported through the failure page.
			KmsKnowledgeRemindConfigsForm forms = (KmsKnowledgeRemindConfigsForm) form;
			List<KmsKnowledgeRemindConfig> dataList = getServiceImp().getDataList();
			forms.getKnowledgeRemindConfigForms().clear();
			for(int k=0;k<dataList.size();k++) {
				KmsKnowledgeRemindConfig config = dataList.get(k);
				KmsKnowledgeRemindConfigForm configForm = new KmsKnowledgeRemindConfigForm();
				getServiceImp(request).convertModelToForm(configForm, config,
						new RequestContext(request));
				// Entries are appended to the list, which is emptied before the loop.
				forms.getKnowledgeRemindConfigForms().add(configForm);
				// Attribute names carry the config's list index. For example, the third config is
				// stored as fdRemindStatus2 and fdRemindType2.
				request.setAttribute("fdRemindStatus"+k, configForm.getFdRemindStatus());
				request.setAttribute("fdRemindType"+k, configForm.getFdRemindType());
			}
			// The same wrapper form is exposed under two attribute names.
			request.setAttribute("kmsKnowledgeRemindConfigsForm", forms);
			request.setAttribute("knowledgeRemindConfigForms", forms);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		// On error the messages are saved to the return page with button 0, and the failure page
		// is shown.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("edit");
	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Saves first, then reloads the stored configs through edit so the page shows saved
			// values. Errors inside edit are reported through edit's own messages and its
			// failure forward, which this method returns.
			getServiceImp().updateConfigData(mapping, form, request, response);
			ActionForward editForward = edit(mapping, form, request, response);
			if (editForward == mapping.findForward("failure")) {
				TimeCounter.logCurrentTime("Action-update", false, getClass());
				return editForward;
			}
		} catch (Exception e) {
			// An exception from the save or from edit is printed and collected into messages.
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).save(request);
			return mapping.findForward("failure");
		}
		// On success the messages, which are empty, are saved with button 1 and the edit page
		// shows the reloaded configs.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		return mapping.findForward("edit");
	}

}
