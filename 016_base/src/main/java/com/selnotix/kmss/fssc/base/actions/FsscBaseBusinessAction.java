/*
 * Handles generic maintenance requests for any business model named by the modelName parameter:
 * enabling, disabling, copying, Excel import and export, and template downloads. getServiceImp
 * resolves that model's service bean from the data dictionary on every call. Most actions cast
 * that bean to IFsscBaseBusinessService, so each model's service must implement that interface.
 * Detail import and its template download instead use the single fsscBaseBusinessService bean,
 * which is cached in a field. Most errors are saved as return-page messages and routed to the
 * failure forward, while file-producing actions return null after the service has written to the
 * response.
 */
package com.selnotix.kmss.fssc.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.forms.FsscBaseBusinessForm;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.service.IFsscBaseBusinessService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FsscBaseBusinessAction extends ExtendAction {

    protected IFsscBaseBusinessService fsscBaseBusinessService;

    /**
     * Nothing is cached here: the bean name is looked up from the model's data-dictionary entry on
     * each request, so one action instance can serve many models.
     */
    protected IBaseService getServiceImp(HttpServletRequest request) {
		String modelName = request.getParameter("modelName");
		String bean = SysDataDict.getInstance().getModel(modelName).getServiceBean();
		return (IBaseService) SpringBeanUtil.getBean(bean);
	}

    /**
     * Fetched once and reused; only detailImport and downloadDetailTemplate call it.
     */
    protected IFsscBaseBusinessService getFsscBaseBusinessService() {
        if (fsscBaseBusinessService == null) {
            fsscBaseBusinessService = (IFsscBaseBusinessService) SpringBeanUtil.getBean("fsscBaseBusinessService");
        }
        return fsscBaseBusinessService;
    }

	public ActionForward enable(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// param is handed only to the duplicate check, while the ids list drives the actual
		// enable.
		String param = request.getParameter("param");
		String ids = request.getParameter("ids");
		// ids arrives as a query string of selected rows. For List_Selected=a1&List_Selected=b2
		// the loop yields a1;b2;, because the branch taken on every pass appends a semicolon. A
		// missing ids parameter fails here, before the try, so that exception leaves the method.
		String[] idarr = ids.split("&");
		String idstr = "";
		String id = "";
		for (int i = 0; i < idarr.length; i++){
			id = idarr[i].replace("List_Selected=", "").trim();
			if (i < idarr.length){
				idstr = idstr + id + ";";
			}else{
				idstr = idstr + id;
			}
		}
		String modelName = request.getParameter("modelName");
        try {
			List<String> list = new ArrayList<>();
			// The duplicate check runs only for models that have an fdCode property; for other
			// models the list stays empty and the enable proceeds.
			if(SysDataDict.getInstance().getModel(modelName).getPropertyMap().containsKey("fdCode")){
				list=((IFsscBaseBusinessService) getServiceImp(request)).checkEnable(param,modelName);
			}
			// On a conflict the failure forward is returned without saving any message to the
			// return page, unlike in the catch below.
			if(list.size()>0){
				//说明启用的时候，有同名的数据不能启用
				return getActionForward("failure", mapping, form, request,response);
			}else{
				((IFsscBaseBusinessService) getServiceImp(request)).saveEnable(idstr, modelName);
			}
        } catch (Exception e) {
			KmssMessages msgs = new KmssMessages();
			msgs.addError(e);
			KmssReturnPage.getInstance(request)
					.addMessages(msgs).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,response);
        }
		return getActionForward("success", mapping, form, request,response);
	}

	public ActionForward disable(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String ids = request.getParameter("ids");
		// Same id parsing as enable: each selected id, the last one included, is followed by a
		// semicolon.
		String[] idarr = ids.split("&");
		String idstr = "";
		String id = "";
		for (int i = 0; i < idarr.length; i++){
			id = idarr[i].replace("List_Selected=", "").trim();
			if (i < idarr.length){
				idstr = idstr + id + ";";
			}else{
				idstr = idstr + id;
			}
		}
		String modelName = request.getParameter("modelName");
		// Disabling has no conflict check; the semicolon-joined ids go straight to saveDisable.
		try {
			((IFsscBaseBusinessService) getServiceImp(request)).saveDisable(idstr, modelName);
		} catch (Exception e) {
			KmssMessages msgs = new KmssMessages();
			msgs.addError(e);
			KmssReturnPage.getInstance(request)
					.addMessages(msgs).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,response);
		}
		return getActionForward("success", mapping, form, request,response);
	}

    public ActionForward copy(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// ids and fdCompanyIds are passed to saveCopy without any parsing here.
		String ids = request.getParameter("ids");
		String modelName = request.getParameter("modelName");
		String fdCompanyIds = request.getParameter("fdCompanyIds");
        try {
			((IFsscBaseBusinessService) getServiceImp(request)).saveCopy(ids, modelName, fdCompanyIds);
        } catch (Exception e) {
			// The exception is only printed and not added to the return page, so the failure view
			// gets no message.
			e.printStackTrace();
            return getActionForward("failure", mapping, form, request,
                    response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	public ActionForward saveImport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		FsscBaseBusinessForm uploadForm = (FsscBaseBusinessForm) form;
		List<FsscBaseImportMessage> messages = null;
		KmssMessages msgs = new KmssMessages();
		try {
			// The form carries the uploaded file and a model name, but the service lookup still
			// uses the modelName request parameter.
			messages = ((IFsscBaseBusinessService) getServiceImp(request)).saveImport(uploadForm.getFdFile(), uploadForm.getModelName());
			request.setAttribute("messages", messages);
		} catch (Exception e) {
			msgs.addError(e);
		}
		if (msgs.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(msgs).addButton(0).save(request);
			return getActionForward("failure", mapping, uploadForm, request,
					response);
		} else {
			// The import messages choose the page: none means success, while any messages send the
			// user to the importResult page that shows the messages stored above.
			if (ArrayUtil.isEmpty(messages)) {
				return getActionForward("success", mapping, uploadForm, request,
						response);
			} else {
				return getActionForward("importResult", mapping, uploadForm, request,
						response);
			}
		}
	}

	public ActionForward downloadTemplate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String modelName = request.getParameter("modelName");
		KmssMessages msgs = new KmssMessages();
		try {
			((IFsscBaseBusinessService) getServiceImp(request)).downloadTemplate(response, modelName);
		} catch (Exception e) {
			msgs.addError(e);
		}
		if (msgs.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(msgs).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return null;
	}

	public ActionForward exportData(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String modelName = request.getParameter("modelName");
		String fdCompanyId = request.getParameter("fdCompanyId");
		KmssMessages msgs = new KmssMessages();
		try {
			((IFsscBaseBusinessService) getServiceImp(request)).exportData(response, modelName, fdCompanyId);
		} catch (Exception e) {
			msgs.addError(e);
		}
		if (msgs.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(msgs).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return null;
	}

	// 明细excel导入
	public ActionForward detailImport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Uses the fixed business service rather than the model-resolved one, passing the
		// properties value and the company and template ids from the request.
		FsscBaseBusinessForm uploadForm = (FsscBaseBusinessForm) form;
		String properties = request.getParameter("properties");
		String fdCompanyId =  request.getParameter("fdCompanyId");
		String docTemplateId =  request.getParameter("docTemplateId");
		JSONArray data = null;
		JSONObject cols = null;
		List<FsscBaseImportMessage> messages = null;
		KmssMessages msgs = new KmssMessages();
		try {
			Map<String, Object> rtn = getFsscBaseBusinessService().detailImport(uploadForm
					.getFdFile(), uploadForm
					.getModelName(), properties, fdCompanyId, docTemplateId);
			// The result map must hold data as a JSONArray, cols as a JSONObject and messages as a
			// list. A wrong type fails the cast and a missing data or cols fails at toString, and
			// both land in the catch.
			data = (JSONArray) rtn.get("data");
			cols = (JSONObject) rtn.get("cols");
			messages = (List<FsscBaseImportMessage>) rtn.get("messages");

			// UTF-8 is set on the response before forwarding to the page that receives the JSON
			// strings stored in the request.
			response.setCharacterEncoding("UTF-8");
			request.setAttribute("messages", messages);
			request.setAttribute("data", data.toString());
			request.setAttribute("cols", cols.toString());
		} catch (Exception e) {
			msgs.addError(e);
		}
		if (msgs.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(msgs).addButton(0).save(request);
			return getActionForward("failure", mapping, uploadForm, request,
					response);
		} else {
			// Without an exception the detail result page is shown, whatever messages contains.
			return getActionForward("importResultDetail", mapping, uploadForm, request,
					response);
		}
	}

	public ActionForward downloadDetailTemplate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String modelName = request.getParameter("modelName");
		String properties = request.getParameter("properties");
		KmssMessages msgs = new KmssMessages();
		try {
			// properties is passed along with the model name; on success the file is already in
			// the response and null is returned.
			getFsscBaseBusinessService().downloadDetailTemplate(response, modelName, properties);
		} catch (Exception e) {
			msgs.addError(e);
		}
		if (msgs.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(msgs).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return null;
	}
}
