/*
 * Serves the pages for print template history records. createNewForm pre-fills a new history form
 * with the edition and designer data of one form template history row, plus the id of the
 * top-level print template for the requested model. edit calls loadActionForm, which rebuilds the
 * record's print template as a form, including sub and related templates taken from history rows
 * of the same edition, and then publishes the matching form designer HTML and file names. listForm
 * pages through form template history editions for a model. The services are looked up from the
 * bean container on first use and cached in fields shared by these methods.
 */
package com.selnotix.kmss.sys.print.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateHistoryForm;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateHistoryService;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.sys.print.util.SysPrintEditionUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateHistoryService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysPrintTemplateHistoryAction extends ExtendAction {
    
    /**
     * Each of these four service fields starts null and is filled by its getter on first call, so
     * code should read them through the getters.
     */
    protected ISysPrintTemplateHistoryService sysPrintTemplateHistoryService;
    
    protected ISysPrintTemplateService sysPrintTemplateService;
    
    private ISysFormTemplateHistoryService sysFormTemplateHistoryService;
    
    private ISysFormTemplateService sysFormTemplateService ;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // The request is never read here, which is why other methods can call getServiceImp(null).
        if (sysPrintTemplateHistoryService == null) {
            sysPrintTemplateHistoryService = (ISysPrintTemplateHistoryService) getBean("sysPrintTemplateHistoryService");
        }
        return sysPrintTemplateHistoryService;
    }

    protected ISysPrintTemplateService getTemplateServiceImp() {
        if (sysPrintTemplateService == null) {
            sysPrintTemplateService = (ISysPrintTemplateService) getBean("sysPrintTemplateService");
        }
        return sysPrintTemplateService;
    }

    protected ISysFormTemplateHistoryService getFormTemplateHistoryServiceImp() {
        if (sysFormTemplateHistoryService == null) {
            sysFormTemplateHistoryService = (ISysFormTemplateHistoryService) getBean("sysFormTemplateHistoryService");
        }
        return sysFormTemplateHistoryService;
    }

    protected ISysFormTemplateService getFormTemplateServiceImp() {
        if (sysFormTemplateService == null) {
            sysFormTemplateService = (ISysFormTemplateService) getBean("sysFormTemplateService");
        }
        return sysFormTemplateService;
    }
    
    @Override
    protected ActionForm createNewForm(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The form is reset before any field is set, so values left from an earlier request do not
        // leak into the new form.
        form.reset(mapping, request);
        SysPrintTemplateHistoryForm hisForm = (SysPrintTemplateHistoryForm) form;
        
        // Forms that carry an authorization area default to the current user's area.
        if (form instanceof ISysAuthAreaForm) {
            ISysAuthAreaForm sysAuthAreaForm = (ISysAuthAreaForm) form;
            KMSSUser user = UserUtil.getKMSSUser();
            sysAuthAreaForm.setAuthAreaId(user.getAuthAreaId());
            sysAuthAreaForm.setAuthAreaName(user.getAuthAreaName());
        }
        
        HQLInfo hql = new HQLInfo();
        StringBuffer where = new StringBuffer();
        // The parameter is matched against the history row's own fdId, so it must identify a form
        // template history record, not a form template.
        String fdFormTemplateId = request.getParameter("fdFormTemplateId");
        where.append("sysFormTemplateHistory.fdId=:fdFormTemplateId");
        hql.setParameter("fdFormTemplateId", fdFormTemplateId);
        hql.setWhereBlock(where.toString());
        Object obj = getFormTemplateHistoryServiceImp().findFirstOne(hql);
        // The edition stays empty when no history row matches, and the designer attributes are
        // then not set at all.
        String fdTemplateEdition = "";
        if(obj!=null){
            SysFormTemplateHistory formHistory = (SysFormTemplateHistory) obj;
            fdTemplateEdition = formHistory.getFdTemplateEdition();
            request.setAttribute("formDesginerHtml",formHistory.getFdDesignerHtml());
            request.setAttribute("fdFormFileName",formHistory.getFdFormFileName());
        }
        
        //复写setAttribute:templateForm
        SysPrintTemplateForm templateForm = new SysPrintTemplateForm();
        templateForm.setFdTemplateEdition(fdTemplateEdition);
        String templateModelName = request.getParameter("templateModelName");
        String fdModelId = request.getParameter("fdModelId");
        HQLInfo hqlInfo = new HQLInfo();
        // The left join lets the condition "fdParentTemplate is null" select the top-level print
        // template for the model name and model id.
        hqlInfo
                .setJoinBlock(" left join sysPrintTemplate.fdParentTemplate fdParentTemplate");
        StringBuffer sb = new StringBuffer();
        sb.append("sysPrintTemplate.fdModelName=:fdModelName and sysPrintTemplate.fdModelId=:fdModelId and fdParentTemplate is null");
        hqlInfo.setParameter("fdModelName", templateModelName);
        hqlInfo.setParameter("fdModelId", fdModelId);

        hqlInfo.setWhereBlock(sb.toString());
        Object objTemp = getTemplateServiceImp().findFirstOne(hqlInfo);
        if(objTemp != null){
            SysPrintTemplate printTemplate = (SysPrintTemplate)objTemp;
            // If no top-level template exists, fdTemplateId keeps whatever reset left in it.
            hisForm.setFdTemplateId(printTemplate.getFdId());
        }
        request.setAttribute(getFormName(templateForm,request),templateForm);
        return form;
    }
    
    @Override
    public ActionForward update(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Plain delegation; saving follows the base action's update flow unchanged.
        return super.update(mapping, form, request, response);
    }
    
    @Override
    public ActionForward edit(ActionMapping mapping,ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The start mark here is paired with the end mark written after the try block, so the time
        // is logged on both success and failure.
        TimeCounter.logCurrentTime("Action-edit", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // loadActionForm throws NoRecordException when fdId names no record; the catch below
            // turns that into the failure page.
            loadActionForm(mapping, form, request, response);
            // The form is read back from the request attribute, which holds the form filled from
            // the history model.
            SysPrintTemplateHistoryForm rtnForm = (SysPrintTemplateHistoryForm)request.getAttribute(getFormName(form,request));
            String fdModelName = rtnForm.getFdModelName();
            String fdModelId = rtnForm.getFdModelId();
            String fdTemplateEdition = rtnForm.getFdTemplateEdition();
            String fdFormMode = rtnForm.getFdFormMode();
            fdFormMode = (fdFormMode==null)?"":fdFormMode;
            String fdDesignerHtml = "";
            StringBuffer fileNames = new StringBuffer();
            // Mode "2" takes the designer HTML from the common template linked to the model's form
            // template. The first common history whose edition equals this record's edition wins,
            // and its single file name is appended with no separator.
            if("2".equals(fdFormMode)){
                HQLInfo hql = new HQLInfo();
                StringBuffer where = new StringBuffer();
                where.append("sysFormTemplate.fdModelName=:fdModelName and sysFormTemplate.fdModelId=:fdModelId");
                hql.setParameter("fdModelName",fdModelName);
                hql.setParameter("fdModelId",fdModelId);
                hql.setWhereBlock(where.toString());
                Object obj = getFormTemplateServiceImp().findFirstOne(hql);
                if(obj != null){
                    SysFormTemplate formTemplate = (SysFormTemplate)obj;
                    SysFormCommonTemplate commonTemplate = formTemplate.getFdCommonTemplate();
                    if(commonTemplate != null){
                        List<SysFormCommonTempHistory> commonHisList = commonTemplate.getHbmHistries();
                        if(commonHisList != null && !commonHisList.isEmpty()){
                            for(SysFormCommonTempHistory common:commonHisList){
                                if(fdTemplateEdition != null && fdTemplateEdition.equals(common.getFdTemplateEdition())){
                                    fdDesignerHtml = common.getFdDesignerHtml();
                                    fileNames.append(common.getFdFormFileName());
                                    break;
                                }
                            }
                        }
                    }
                }
            }else{
                // In other modes, form template history rows are looked up by model name and id,
                // filtered by edition only when the record has one.
                HQLInfo hql = new HQLInfo();
                StringBuffer where = new StringBuffer();
                where.append("sysFormTemplateHistory.fdModelName=:fdModelName and sysFormTemplateHistory.fdModelId=:fdModelId");
                if(StringUtil.isNotNull(fdTemplateEdition)){
                    where.append(" and sysFormTemplateHistory.fdTemplateEdition=:fdTemplateEdition");
                    hql.setParameter("fdTemplateEdition",fdTemplateEdition);
                }
                hql.setParameter("fdModelName",fdModelName);
                hql.setParameter("fdModelId",fdModelId);
                hql.setWhereBlock(where.toString());
                List<SysFormTemplateHistory> formList = getFormTemplateHistoryServiceImp().findList(hql);
                if(formList != null && !formList.isEmpty()){
                    SysFormTemplateHistory formHistory = formList.get(0);
                    for(SysFormTemplateHistory his:formList ){
                        // Each file name gets a leading ";", so rows with names "a" and "b" give
                        // ";a;b".
                        fileNames.append(";"+his.getFdFormFileName());
                        //父模板优先
                        SysFormTemplate formTemplate = his.getFdTemplate();
                        // formHistory starts as the first row and is replaced by every row whose
                        // form template has no parent form, so the last such row wins; with none,
                        // the first row is used. Every row must have a form template here.
                        if(formTemplate.getFdParentForm() == null){
                            formHistory = his;
                        }
                    }
                    fdDesignerHtml = formHistory.getFdDesignerHtml();
                }
            }
            // Both attributes are always set, as empty strings when nothing matched.
            request.setAttribute("formDesginerHtml", fdDesignerHtml);
            request.setAttribute("fdFormFileNames", fileNames.toString());
         }catch (Exception e) {
            	// Any exception raised while loading is collected as a message instead of
            	// propagating.
            	messages.addError(e);
        	}
        	TimeCounter.logCurrentTime("Action-edit", false,getClass());
        	if (messages.hasError()) {
            	KmssReturnPage.getInstance(request).addMessages(messages)
            	.addButton(0).save(request);
            	// Errors are saved to the return page with one button before the request is
            	// forwarded to the failure view.
            	return getActionForward("failure", mapping, form, request,response);
			} 
			else {
					return getActionForward("edit", mapping, form, request,
				response);
		}
    }

    /**
     * Fills the history form, and a matching print template form, from the record named by the
     * fdId parameter. Without fdId the reset blank form is published. With an fdId that matches
     * nothing, NoRecordException is thrown.
     */
    protected void loadActionForm(ActionMapping mapping,ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        form.reset(mapping,request);
        SysPrintTemplateHistoryForm rtnForm = (SysPrintTemplateHistoryForm) form;
        String id = request.getParameter("fdId");
        String fdMainModelName = request.getParameter("fdMainModelName");
        if (StringUtil.isNotNull(fdMainModelName)) {
            request.setAttribute("fdMainModelName", fdMainModelName);
        }
        if (!StringUtil.isNull(id)) {
            SysPrintTemplateHistory model = (SysPrintTemplateHistory) getServiceImp(request)
                    .findByPrimaryKey(id, null, true);
            String versionType = request.getParameter("versionType");
            // versionType is passed on only when it equals "new", ignoring case.
            if(StringUtil.isNotNull(versionType) && "new".equalsIgnoreCase(versionType)){
                request.setAttribute("versionType",versionType);
            }
            if (model == null) {
                // Clearing the form here makes the check at the end throw NoRecordException.
                rtnForm = null;
            }
            String modelTemplateName = model != null ? model.getFdModelName() : null;
            if(StringUtil.isNotNull(modelTemplateName)){
                SysDictModel modelDict = SysDataDict.getInstance().getModel(modelTemplateName);
                // The model's dictionary URL must contain "?"; the part before it becomes the
                // action URL, e.g. "/a/b.do?method=view" gives "/a/b.do".
                String url = modelDict.getUrl();
                String actionUrl = url.substring(0,url.indexOf("?"));
                request.setAttribute("actionUrl", actionUrl);
            }
            if (model != null) {
                SysPrintTemplate printTemplate = model.getFdTemplate();
                List<SysPrintTemplate> fdSubTemplate = printTemplate.getFdSubTemplates();
                SysPrintTemplate template = new SysPrintTemplate();
                // The history row is copied into a new template object, so the template service's
                // converter can turn it into an ordinary template form.
                SysPrintEditionUtil.copyToTemplate(template,model);
                SysPrintTemplateForm templateForm = null;
                templateForm = (SysPrintTemplateForm) getTemplateServiceImp()
                        .convertModelToForm(templateForm,template,new RequestContext(request));
                //子模板列表
                if(fdSubTemplate != null && !fdSubTemplate.isEmpty()){
                    List<String> subList = new ArrayList<String>();
                    for(SysPrintTemplate sub : fdSubTemplate){
                        subList.add(sub.getFdId());
                    }
                    
                    HQLInfo hqlInfo = new HQLInfo();
                    StringBuffer sb = new StringBuffer();
                    sb.append("fdModelName=:fdModelName and fdModelId = :fdModelId and fdTemplateEdition=:fdTemplateEdition and ");
                    // HQLUtil.buildLogicIN turns the collected ids into an IN condition on the
                    // history row's template id.
                    sb.append(HQLUtil.buildLogicIN("fdTemplate.fdId",subList));
                    hqlInfo.setWhereBlock(sb.toString());
                    String fdModelName = printTemplate.getFdModelName();
                    String fdModelId = printTemplate.getFdModelId();
                    hqlInfo.setParameter("fdModelName",fdModelName);
                    hqlInfo.setParameter("fdModelId",fdModelId);
                    hqlInfo.setParameter("fdTemplateEdition",printTemplate.getFdTemplateEdition());
                    // Passing null is possible because the getter ignores the request.
                    List<SysPrintTemplateHistory> subHisList = getServiceImp(null).findList(hqlInfo);
                    if(subHisList != null && !subHisList.isEmpty()){
                        for(SysPrintTemplateHistory subHis :subHisList){
                            SysPrintTemplate hisTemplate = new SysPrintTemplate();
                            SysPrintTemplateForm hisForm = null;
                            SysPrintEditionUtil.copyToTemplate(hisTemplate,subHis);
                            hisForm = (SysPrintTemplateForm) getTemplateServiceImp()
                                .convertModelToForm(hisForm,hisTemplate,new RequestContext(request));
                            // Each converted history is appended, so templateForm's sub template
                            // list must already exist after conversion.
                            templateForm.getFdSubTemplates().add(hisForm);
                        }
                    }
                }
                
                //关联模板列表
                List<SysPrintTemplate> fdRelTemplate = printTemplate.getFdRelTemplates();
                if(fdRelTemplate != null && !fdRelTemplate.isEmpty()){
                    List<String> relList = new ArrayList<String>();
                    for(SysPrintTemplate rel : fdRelTemplate){
                        relList.add(rel.getFdId());
                    }
                    
                    HQLInfo hqlInfo = new HQLInfo();
                    // Related templates are matched the same way as sub templates, but through an
                    // explicit join alias on the history's template.
                    hqlInfo.setJoinBlock(" left join sysPrintTemplateHistory.fdTemplate fdTemplate");
                    StringBuffer sb = new StringBuffer();
                    sb.append("sysPrintTemplateHistory.fdModelName=:fdModelName and sysPrintTemplateHistory.fdModelId = :fdModelId and sysPrintTemplateHistory.fdTemplateEdition=:fdTemplateEdition and ");
                    sb.append(HQLUtil.buildLogicIN("fdTemplate.fdId",relList));
                    hqlInfo.setWhereBlock(sb.toString());
                    String fdModelName = printTemplate.getFdModelName();
                    String fdModelId = printTemplate.getFdModelId();
                    hqlInfo.setParameter("fdModelName",fdModelName);
                    hqlInfo.setParameter("fdModelId",fdModelId);
                    hqlInfo.setParameter("fdTemplateEdition",printTemplate.getFdTemplateEdition());
                    List<SysPrintTemplateHistory> relHisList = getServiceImp(null).findList(hqlInfo);
                    if(relHisList != null && !relHisList.isEmpty()){
                        for(SysPrintTemplateHistory relHis :relHisList){
                            SysPrintTemplate hisTemplate = new SysPrintTemplate();
                            SysPrintTemplateForm hisForm = null;
                            SysPrintEditionUtil.copyToTemplate(hisTemplate,relHis);
                            hisForm = (SysPrintTemplateForm) getTemplateServiceImp()
                                .convertModelToForm(hisForm,hisTemplate,new RequestContext(request));
                            templateForm.getFdRelTemplates().add(hisForm);
                        }
                    }
                }
                // The history model is converted into the submitted form object, which then
                // replaces the null or blank value before publication.
                rtnForm = (SysPrintTemplateHistoryForm) getServiceImp(request)
                        .convertModelToForm((IExtendForm) form,model,
                                new RequestContext(request));
                // The rebuilt template form is published under its form name, so the view gets
                // both forms.
                request.setAttribute(getFormName(templateForm, request), templateForm);
            }
        }
        if (rtnForm == null) {
            throw new NoRecordException();
        }
        request.setAttribute(getFormName(rtnForm, request), rtnForm);
    }


    public ActionForward listForm(ActionMapping mapping,ActionForm form, HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-list", true,getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            String orderby = request.getParameter("orderby");
            String ordertype = request.getParameter("ordertype");
            boolean isReserve=false;
            if (ordertype!=null && "down".equalsIgnoreCase(ordertype)) {
                isReserve=true;
            }

            // Page number defaults to 0 and row size to the configured size; only positive parsed
            // values replace them. A non-numeric value throws NumberFormatException, which is
            // caught and leads to the failure page.
            int pageno = 0;
            int rowsize = SysConfigParameters.getRowSize();
            if (s_pageno != null && s_pageno.length() > 0
                    && Integer.parseInt(s_pageno) > 0) {
                pageno = Integer.parseInt(s_pageno);
            }
            if (s_rowsize != null && s_rowsize.length() > 0
                    && Integer.parseInt(s_rowsize) > 0) {
                rowsize = Integer.parseInt(s_rowsize);
            }

            if(isReserve){
                orderby = orderby + " desc";
            }
            String fdModelName = request.getParameter("fdModelName");
            String fdModelId = request.getParameter("fdModelId");
            String fdKey = request.getParameter("fdKey");

            String keyword = request.getParameter("q.keyword");
            HQLInfo hql = new HQLInfo();
            hql.setPageNo(pageno);
            hql.setRowSize(rowsize);

            // These editions, returned by the print template history service for the model, are
            // excluded from the listing below.
            List editionList = ((ISysPrintTemplateHistoryService)getServiceImp(null)).findTemplateHistoryEdition(fdModelName, fdModelId);
            StringBuffer where = new StringBuffer();
            where.append("sysFormTemplateHistory.fdModelName=:fdModelName and sysFormTemplateHistory.fdModelId=:fdModelId and sysFormTemplateHistory.fdTemplate.fdParentForm is null");
            if(StringUtil.isNotNull(fdKey)){
                where.append(" and sysFormTemplateHistory.fdKey=:fdKey");
                hql.setParameter("fdKey", fdKey);
            }
            // The exclusion is added only for a non-empty edition list, so the query never gets an
            // empty "not in" list.
            if(editionList!=null && !editionList.isEmpty()){
                where.append(" and sysFormTemplateHistory.fdTemplateEdition not in(:fdTemplateEditions)");
                hql.setParameter("fdTemplateEditions", editionList);
            }
            if(StringUtil.isNotNull(keyword)){
                where.append(" and sysFormTemplateHistory.fdTemplateEdition like :keyword");
                hql.setParameter("keyword", "%"+keyword+"%");
            }
            hql.setParameter("fdModelName", fdModelName);
            hql.setParameter("fdModelId", fdModelId);
            hql.setWhereBlock(where.toString());
            // Editions are cast to integers so that "10" sorts before "9" in descending order, as
            // a string sort would not do.
            hql.setOrderBy("CAST(sysFormTemplateHistory.fdTemplateEdition as integer) desc");
            Page page = getFormTemplateHistoryServiceImp().findPage(hql);
            // The user operation log records the found rows under the print history service's
            // model name, even though the rows are form template histories.
            UserOperHelper.logFindAll(page.getList(),
                    getServiceImp(request).getModelName());
            request.setAttribute("queryPage", page);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-list", false,getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            // On success the page is shown through the "list_formtemplate" forward, not a generic
            // list forward.
            return getActionForward("list_formtemplate", mapping, form, request,
                    response);
        }
    }
}
