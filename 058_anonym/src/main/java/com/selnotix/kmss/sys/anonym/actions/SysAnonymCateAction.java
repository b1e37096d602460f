/*
 * Handles web requests for anonymous-category records on top of ExtendAction. It prepares forms
 * for new child categories and copied categories, and loads an existing record into a form. It
 * also defaults two inherit flags before save and update, narrows list queries by parent and model
 * name, and answers a name-uniqueness check as JSON. Every method reaches the service through
 * getServiceImp, which looks it up lazily. createNewForm and copy both build their form through
 * getNewFormFromCate; only its isParent flag differs between them.
 */
package com.selnotix.kmss.sys.anonym.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.anonym.forms.SysAnonymCateForm;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCate;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymCateService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class SysAnonymCateAction extends ExtendAction {
    /**
     * Stays null until the first getServiceImp call, so other code should go through that method
     * rather than read the field directly.
     */
    protected ISysAnonymCateService sysAnonymCateService;

    @Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
        if(sysAnonymCateService==null){
            sysAnonymCateService = (ISysAnonymCateService)getBean("sysAnonymCateService");
        }
        return sysAnonymCateService;
    }
    
    @Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        SysAnonymCateForm sysAnonymCateForm = (SysAnonymCateForm) form;
        // The form is reset first so no values from an earlier request carry into the new record.
        sysAnonymCateForm.reset(mapping, request);
        // With a parentId the incoming form is replaced by one cloned from that parent, so
        // fdModelName comes from the parent unless the request's fdModelName overrides it inside
        // getNewFormFromCate.
        String selectedId = request.getParameter("parentId");        
        if(StringUtil.isNotNull(selectedId)){
            sysAnonymCateForm = getNewFormFromCate(selectedId,request,true);
        }else{
            sysAnonymCateForm.setFdModelName(request
                    .getParameter("fdModelName"));
        }
        // Creator, auth area and creation time are set after either branch, overwriting whatever
        // the cloned parent carried.
        sysAnonymCateForm.setDocCreatorId(UserUtil.getKMSSUser().getUserId());
        sysAnonymCateForm.setDocCreatorName(UserUtil.getKMSSUser().getUserName());
        KMSSUser user = UserUtil.getKMSSUser(request);
        sysAnonymCateForm.setAuthAreaId(user.getAuthAreaId());
        sysAnonymCateForm.setAuthAreaName(user.getAuthAreaName());
        // The creation time is formatted with the request locale and the date-time pattern, so it
        // shows in the user's own format.
        sysAnonymCateForm.setDocCreateTime(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME, request.getLocale()));

        return sysAnonymCateForm;
    }
    
    /**
     * Loads the category with the given id and clones it into a fresh form (null target). With
     * isParent true, the loaded record becomes the parent, and name, order, readers, editors and
     * dynamic properties are cleared. With false, the form is a copy whose name gets the localized
     * "button.copy" text and a space as a prefix, so "Sales" becomes that label plus " Sales".
     * Either way id and description are cleared, both inherit flags are "true", and the method is
     * "add", so saving inserts a new record.
     */
    protected SysAnonymCateForm getNewFormFromCate(String parentId,
            HttpServletRequest request, boolean isParent) throws Exception {
        SysAnonymCate sysAnonymCate = (SysAnonymCate) getServiceImp(request)
        .findByPrimaryKey(parentId);
        UserOperHelper.logFind(sysAnonymCate);

        SysAnonymCateForm sysAnonymCateForm = (SysAnonymCateForm) getServiceImp(
                request).cloneModelToForm(null, sysAnonymCate,
                new RequestContext(request));
        if(isParent){
            sysAnonymCateForm.setFdParentId(sysAnonymCate.getFdId());
            sysAnonymCateForm.setFdParentName(sysAnonymCate.getFdName());
            sysAnonymCateForm.setFdOrder(null);
            sysAnonymCateForm.setFdName(null);
            sysAnonymCateForm.setAuthReaderIds(null);
            sysAnonymCateForm.setAuthReaderNames(null);
            sysAnonymCateForm.setAuthEditorIds(null);
            sysAnonymCateForm.setAuthEditorNames(null);
            // Clearing the dynamic map keeps the parent's extension properties out of the child
            // form.
            sysAnonymCateForm.getDynamicMap().clear();
        }else{
            sysAnonymCateForm.setFdOrder(null);
            sysAnonymCateForm.setFdName(ResourceUtil.getString("button.copy", null, null)+" "+sysAnonymCateForm.getFdName());
        }
        String modelName = request.getParameter("fdModelName");
        if (StringUtil.isNotNull(modelName)) {
            sysAnonymCateForm.setFdModelName(modelName);
        }
        sysAnonymCateForm.setFdIsinheritMaintainer("true");
        sysAnonymCateForm.setFdIsinheritUser("true");
        // Without a null id, saving would target the source record instead of creating a new one.
        sysAnonymCateForm.setFdId(null);
        sysAnonymCateForm.setFdDesc(null);
        sysAnonymCateForm.setMethod("add");
        sysAnonymCateForm.setMethod_GET("add");
        return sysAnonymCateForm;
    }
    
    @Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    	SysAnonymCateForm rtnForm = null;
        // A missing fdId, or an id with no record, leaves rtnForm null and ends in
        // NoRecordException.
        String id = request.getParameter("fdId");
        if (!StringUtil.isNull(id)) {
        	SysAnonymCate model = (SysAnonymCate) getServiceImp(request)
                    .findByPrimaryKey(id, SysAnonymCate.class, true);
            if (model != null) {
                rtnForm = (SysAnonymCateForm) getServiceImp(request)
                        .convertModelToForm((IExtendForm) form, model,
                                new RequestContext(request));
                UserOperHelper.logFind(model);
            }
            // If the service returned a different form object, it is stored under the form name so
            // the view renders the loaded data instead of the empty incoming form.
            if (rtnForm != null && rtnForm != form) {
                request.setAttribute(getFormName(rtnForm, request), rtnForm);
            }
        }
        if (rtnForm == null) {
            throw new NoRecordException();
        }
    }
    @Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        SysAnonymCateForm rtnForm = (SysAnonymCateForm) form;
        // A request that omits either inherit flag is saved with inheritance on; update applies
        // the same defaults.
        if (StringUtil.isNull(rtnForm.getFdIsinheritMaintainer())) {
            rtnForm.setFdIsinheritMaintainer("true");
        }
        if (StringUtil.isNull(rtnForm.getFdIsinheritUser())) {
            rtnForm.setFdIsinheritUser("true");
        }
        return super.save(mapping, form, request, response);
    }
    
    @Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        SysAnonymCateForm rtnForm = (SysAnonymCateForm) form;
        if (StringUtil.isNull(rtnForm.getFdIsinheritMaintainer())) {
            rtnForm.setFdIsinheritMaintainer("true");
        }
        if (StringUtil.isNull(rtnForm.getFdIsinheritUser())) {
            rtnForm.setFdIsinheritUser("true");
        }
        return super.update(mapping, form, request, response);
    }
    
    /**
     * Prepares an edit page prefilled from the record named by fdCopyId. Any exception, such as a
     * missing record, goes into messages and leads to the failure page with one button. Otherwise
     * the edit forward is used, and the view reads the copied form from the request attribute.
     */
    public ActionForward copy(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        /* 统计请求开始 */
        TimeCounter.logCurrentTime("Action-copy", true, getClass());
        KmssMessages messages = new KmssMessages();
        String fdId = request.getParameter("fdCopyId");
        try {
                ActionForm newForm = getNewFormFromCate(fdId,request,false);
                if (newForm != form) {
                    request.setAttribute(getFormName(newForm, request), newForm);
                }
        } catch (Exception e) {
            messages.addError(e);
        }
        /* 统计请求结束 */
        TimeCounter.logCurrentTime("Action-add", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request)
                    .addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
		
    }
    
    /**
     * Starts from the base class conditions, then appends optional filters for the parent id and
     * the model name.
     */
    @Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
            throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        String strPara = request.getParameter("parentId");
        String modelName = request.getParameter("modelName");
        String whereBlock = hqlInfo.getWhereBlock();
        if (StringUtil.isNull(whereBlock))
            whereBlock = "1=1 ";
        // Only null is checked here, so a parameter that is present but empty still adds the
        // parent condition.
        if (strPara != null) {
            whereBlock += " and sysAnonymCate.hbmParent.fdId= :hbmParentFdId";
            hqlInfo.setParameter("hbmParentFdId", strPara);
        }
        if (modelName != null && StringUtil.isNotNull(whereBlock)) {
            whereBlock += " and sysAnonymCate.fdModelName= :fdModelName";
            hqlInfo.setParameter("fdModelName", modelName);
        }
        hqlInfo.setWhereBlock(whereBlock);
    }
    
    /**
     * Writes {"flag":"true"} only when fdId is given and the service reports the name as unique. A
     * missing fdId or a service exception gives "false". It returns null because the JSON body is
     * the whole response.
     */
    public ActionForward checkUniqueName(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        /* 统计请求开始 */
        TimeCounter.logCurrentTime("Action-copy", true, getClass());
        KmssMessages messages = new KmssMessages();
        String fdId = request.getParameter("fdId");
        String fdParentId = request.getParameter("fdParentId");
        String modelName = request.getParameter("modelName");
        String cateName = request.getParameter("cateName");
        String flag = "false";
        JSONObject json = new JSONObject();
        try {  
        	
            if(StringUtil.isNotNull(fdId)){
               boolean isUnique = ((ISysAnonymCateService)getServiceImp(request)).checkUniqueName(fdId,fdParentId,cateName,modelName);
            	if(isUnique){
            		flag = "true";
            	}
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        
        json.put("flag", flag);
        // The encoding must be set before getWriter is called; afterwards the servlet container
        // ignores it.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());
        response.getWriter().flush();
        return null;
    	
    }

}
