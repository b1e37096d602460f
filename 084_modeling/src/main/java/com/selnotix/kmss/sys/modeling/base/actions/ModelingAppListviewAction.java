/*
 * Handles the web requests that create, edit, save, update, delete and look up list-view
 * configurations belonging to a model. The add and edit handlers prepare a form and put it in
 * request attributes before forwarding to the edit page, together with the model's app id and data
 * dictionary strings. Edit also drops JSON entries whose field no longer occurs in the dictionary.
 * Save and update accept only POST, hand the form to the list-view service and then redirect to
 * the model's configuration page. Services are looked up on first use and cached in fields; the
 * operation service sits in a static field shared by every instance.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingAppListviewAction extends ModelingAppListviewBaseAction {
    protected IModelingAppListviewService modelingAppListviewService;
    /**
     * Static, so the first lookup from any instance is reused by all instances through
     * getSysModelingOperationService.
     */
    private static ISysModelingOperationService sysModelingOperationService;
    private SysFormDictTreeVarService sysFormDictVarTree;
    @Override
    protected IModelingAppListviewService getServiceImp(HttpServletRequest request) {
        // Fetched from the bean container on the first call and reused afterwards.
        if (modelingAppListviewService == null) {
            modelingAppListviewService = (IModelingAppListviewService) getBean("modelingAppListviewService");
        }
        return modelingAppListviewService;
    }
    
    
    public static ISysModelingOperationService getSysModelingOperationService() {
        if (sysModelingOperationService == null) {
            sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil.getBean("sysModelingOperationService");
        }
        return sysModelingOperationService;
    }
    
    public SysFormDictTreeVarService getSysFormDictVarTree() {
        if(sysFormDictVarTree==null){
            sysFormDictVarTree = (SysFormDictTreeVarService) SpringBeanUtil.getBean("sysFormDictVarTree");
        }   
        return sysFormDictVarTree;
    }
    
    /**
     * Builds a blank form and, when fdModelId is present, fills in default operations, the app id
     * and the dictionary attributes. Any exception is collected into messages and leads to the
     * "failure" forward instead of propagating.
     */
    @Override
    public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-add", true, getClass());
        KmssMessages messages = new KmssMessages();
        String forword = "edit";
        try {
            ModelingAppListviewForm mainForm = (ModelingAppListviewForm) createNewForm(mapping, form, request, response);
            String fdModelId = request.getParameter("fdModelId");
            // Set even when the parameter is missing, so the page always receives whatever value
            // the request carried.
            mainForm.setFdModelId(fdModelId);
            if (StringUtil.isNotNull(fdModelId)) {
                dealWithOperationWhenCreate(mainForm, request, fdModelId);
                ViewActionUtil.setFdAppIdByFdModelId(request, fdModelId);
                loadModelDict(request, fdModelId);
            }
            request.setAttribute(getFormName(mainForm, request), mainForm);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-add", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward(forword, mapping, form, request, response);
    }

    /**
     * 加载模型数据字典，放入 modelDict 与 allField 请求属性
     * @param request
     * @param fdModelId
     * @throws Exception
     */
    protected void loadModelDict(HttpServletRequest request, String fdModelId) throws Exception {
        // The dictionary service reads the model id from this context under the key fdAppModelId,
        // not from the HTTP request.
        RequestContext requestInfo = new RequestContext();
        requestInfo.setParameter("fdAppModelId", fdModelId);
        ViewActionUtil.setModelXformId(request, fdModelId);
        List<String> modelDictList = getModelingAppListviewModelDictService().getDataList(requestInfo);
        if (!ArrayUtil.isEmpty(modelDictList)) {
            // Entries 0 and 2 of the returned list become the modelDict and allField attributes;
            // entry 1 is not used here. A non-empty list with fewer than three entries would throw
            // at get(2). When the list is empty, neither attribute is set.
            request.setAttribute("modelDict", modelDictList.get(0));
            request.setAttribute("allField", modelDictList.get(2));
        }
    }

    @Override
    protected void loadActionForm(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Only delegates to the parent; it adds no behaviour of its own.
        super.loadActionForm(mapping, form, request, response);
    }

    /**
     * 创建元素视图默认操作
     * @param mainForm
     * @param request
     * @param fdModelId
     * @throws Exception
     */
    private void dealWithOperationWhenCreate(ModelingAppListviewForm mainForm, HttpServletRequest request, String fdModelId)
            throws Exception {
        //默认所有操作
        StringBuilder listOperationIds = new StringBuilder(
                mainForm.getListOperationIds() == null ? "" : mainForm.getListOperationIds());
        // Ids and names already on the form are kept and new ones are appended after them; null
        // starts from an empty string.
        StringBuilder listOperationNames = new StringBuilder(
                mainForm.getListOperationNames() == null ? "" : mainForm.getListOperationNames());
        // These three type codes are passed as strings to the operation service to select the
        // default operations.
        String[] type = {
                String.valueOf(6),
                String.valueOf(9),
                String.valueOf(0)
        };
        List<SysModelingOperation> listOperation = getSysModelingOperationService().getDefOperation(fdModelId, type);
        // With no default operations the form's id and name lists are left unchanged.
        if (ArrayUtil.isEmpty(listOperation)) {
            return;
        }
        // Each operation adds "id;" and "name;". For example, existing ids "a;" plus operations x
        // and y give "a;x;y;", and the names line up in the same order.
        for (SysModelingOperation oper : listOperation) {
            listOperationIds.append(oper.getFdId())
                    .append(";");
            listOperationNames.append(oper.getFdName())
                    .append(";");
        }
        mainForm.setListOperationIds(listOperationIds.toString());
        mainForm.setListOperationNames(listOperationNames.toString());
    }
    
    @Override
    public ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-edit", true, getClass());
        KmssMessages messages = new KmssMessages();
        String forword = "edit";
        try {
            // The form is reset first because the model is converted back into this same form
            // instance.
            form.reset(mapping, request);
            IBaseModel model;
            IExtendForm rtnForm = null;
            String id = request.getParameter("fdId");
            if (StringUtil.isNotNull(id)) {
                // A missing fdId or an id with no record both leave rtnForm null, which turns into
                // a NoRecordException below.
                model = getServiceImp(request).findByPrimaryKey(id, null, true);
                if (model != null) {
                    ModelingAppListview mainModel = (ModelingAppListview) model;
                    rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) form, mainModel, new RequestContext(request));
                    UserOperHelper.logFind(mainModel);
                    ViewActionUtil.setFdAppIdByFdModelId(request, mainModel.getFdModel().getFdId());
                    loadModelDict(request, mainModel.getFdModel().getFdId());
                    // The dictionary string is read back from the attribute that loadModelDict set
                    // just above, so that call must come first.
                    String  modelDict = (String) request.getAttribute("modelDict");
                    FilterMutiAddress(rtnForm,modelDict);
                    //元素视图关联的表单模板
                    SysFormTemplate sysFormTemplate = (SysFormTemplate) getSysFormDictVarTree().getFormByTempId(mainModel.getFdModel().getFdId(), "template");
                    // Exposes the id of the form template found for this model as the xformId
                    // attribute.
                    request.setAttribute("xformId", sysFormTemplate.getFdId());
                    
                }
            }
            // Both the missing-id case and the not-found case end here and go to the "failure"
            // forward with the error message.
            if (rtnForm == null) {
                throw new NoRecordException();
            } else {
                request.setAttribute(getFormName(rtnForm, request), rtnForm);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-edit", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward(forword, mapping, form, request, response);
        }
    }
    
	/**
	 * 从查询条件、筛选条件和显示项中去掉模型字典里已不存在的字段
	 */
	private IExtendForm FilterMutiAddress(IExtendForm rtnForm, String modelDict) {
		// The condition, where-block and display JSON strings are each pruned in the same way. A
		// null result means the property was empty, and in that case the form value is left as it
		// was.
		ModelingAppListviewForm modelingAppListviewForm = (ModelingAppListviewForm) rtnForm;
		JSONArray fdConditionJson = reomveMutiAddress(modelDict,modelingAppListviewForm.getFdCondition());
		if(fdConditionJson!=null)
		{
			modelingAppListviewForm.setFdCondition(fdConditionJson.toString());
		}
		JSONArray fdWhereBlockJson = reomveMutiAddress(modelDict,modelingAppListviewForm.getFdWhereBlock());
		if(fdWhereBlockJson!=null)
		{
			modelingAppListviewForm.setFdWhereBlock(fdWhereBlockJson.toString());
		}
		JSONArray fdDisplayJson = reomveMutiAddress(modelDict,modelingAppListviewForm.getFdDisplay());
		if(fdDisplayJson!=null)
		{
			modelingAppListviewForm.setFdDisplay(fdDisplayJson.toString());
		}
		return modelingAppListviewForm;
	}

	private JSONArray reomveMutiAddress(String modelDict, String fdDisplay) {
		// An empty or null JSON string yields null, so the caller keeps the original value.
		if(StringUtil.isNull(fdDisplay)) {
			return null;
		}
        // The string must parse as a JSON array; anything else makes fromObject throw, and edit
        // reports that as an error.
        JSONArray fdWhereBlockJson = JSONArray.fromObject(fdDisplay);
        return reomveMutiAddressData(fdWhereBlockJson, modelDict);
	}

	/**
	 * The array is changed in place and then returned. Entries are removed while iterating, so i
	 * steps back after each removal. For example, with [A,B,C] where B is missing, B is removed at
	 * i=1, i returns to 0 and then becomes 1 again, so C is checked at its new position.
	 */
	private JSONArray reomveMutiAddressData(JSONArray jsonArr,String modelDict) {
		int index= -1;
		for(int i=0;i<jsonArr.size();i++)
		{
			JSONObject it = jsonArr.getJSONObject(i);
			// Only the part before the first "|" is checked. For example, "fdSubject|text" is
			// looked up as "fdSubject". The check is a substring search in the whole dictionary
			// string, not a match against a parsed field list.
			String f = it.getString("field").split("\\|")[0];
			if(modelDict.indexOf(f)==-1)
			{
				// 删除后回到同一下标重新检查
				jsonArr.remove(i);
				i--;
			}
			index++;
		}
		return jsonArr;
	}



	@Override
	protected boolean checkDelete(HttpServletRequest request, HttpServletResponse response, String[] ids)
			throws Exception, IOException {
		
		 // The service returns the records linked to the given ids. If any exist, a JSON body is
		 // written with status false, err "related", a title and the linked data, and false tells
		 // deleteall to stop before deleting.
		 JSONArray array = getServiceImp(request).checkDelete(ids);
	        if (!array.isEmpty()) {
	            JSONObject json = new JSONObject();
	            json.put("status", false);
	            json.put("err", "related");
	            json.put("title", "\u5220\u9664\u5931\u8d25\uff0c\u5b58\u5728\u5173\u8054\u7684\u6570\u636e");
	            json.put("datas", array);
	            // The encoding is set before getWriter is called, because the servlet writer takes
	            // its charset at the moment it is obtained.
	            response.setCharacterEncoding("UTF-8");
	            response.getWriter()
	                    .write(json.toString());
	            return false;
	        }
		
		return true;
	}

    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-update", true, getClass());
        KmssMessages messages = new KmssMessages();
        // Read before the try block, so it is still available when the success branch chooses its
        // forward.
        String isInDialog = request.getParameter("isInDialog");
        try {
            // Only POST may change data; any other method is rejected and reported through the
            // error path.
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            getServiceImp(request).update((IExtendForm) form, new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-update", false, getClass());
        // On error the user is returned to the edit page with the messages, and no return button
        // is added.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            // Inside a dialog the plain "success" forward is used. Otherwise the redirect URL
            // carries the model id, for example fdModelId=m1 gives
            // index_body.jsp?fdModelId=m1&fdMobile=false.
            if (StringUtil.isNotNull(isInDialog) && "true".equals(isInDialog)) {
                return getActionForward("success", mapping, form, request, response);
            } else {
                ModelingAppListviewForm modelingAppListview = (ModelingAppListviewForm) form;
                String url = new StringBuilder("/sys/modeling/base/listview/config/index_body.jsp?")
                        .append("fdModelId=")
                        .append(modelingAppListview.getFdModelId())
                        .append("&fdMobile=false")
                        .toString();
                request.setAttribute("redirectto", url);
                return getActionForward("successAndRedirect", mapping, form, request, response);
            }
        }
    }
    
    
    /**
     * Works like update, but always redirects to the configuration page because it has no dialog
     * case.
     */
    @Override
    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();

        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            getServiceImp(request).add((IExtendForm) form, new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-save", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            ModelingAppListviewForm modelingAppListview = (ModelingAppListviewForm) form;
            String url = new StringBuilder("/sys/modeling/base/listview/config/index_body.jsp?")
                    .append("fdModelId=")
                    .append(modelingAppListview.getFdModelId())
                    .append("&fdMobile=false")
                    .toString();
            request.setAttribute("redirectto", url);
            return getActionForward("successAndRedirect", mapping, form, request, response);
        }
    }
    /**
     * This handler has no try/catch, so exceptions from the service propagate to the caller. The
     * JSON built from the request is exposed under the "lui-source" attribute and forward.
     */
    public ActionForward findFormByAppId(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    	JSONObject appCounts = this.getServiceImp(request).getInfosByModelId(request);
        request.setAttribute("lui-source", appCounts);
        return getActionForward("lui-source", mapping, form, request, response);
    }

}
