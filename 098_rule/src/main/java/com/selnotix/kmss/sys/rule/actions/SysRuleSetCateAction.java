/*
 * Handles the web requests for rule-set categories. It narrows the category list by a name filter,
 * deletes one category or a batch, and pre-fills a new category form with its parent. Both delete
 * paths first ask the rule-set document service whether any documents belong to the target
 * categories, and refuse the whole deletion if so. They gather the outcome in a KmssMessages, save
 * it on the return page, and forward to "failure" or "success". The two services are fetched from
 * the bean container on first use and cached in instance fields.
 */
package com.selnotix.kmss.sys.rule.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.rule.forms.SysRuleSetCateForm;
import com.selnotix.kmss.sys.rule.model.SysRuleSetCate;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetCateService;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetDocService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysRuleSetCateAction extends ExtendAction {
    private Log logger = LogFactory.getLog(this.getClass());
    
    private ISysRuleSetCateService sysRuleSetCateServiceImp;
    
    private ISysRuleSetDocService sysRuleSetDocServiceImp;
    
    @Override
    protected ISysRuleSetCateService getServiceImp(HttpServletRequest request) {
        // The bean is looked up only on the first call and then reused from the field for the life
        // of this action instance.
        if (sysRuleSetCateServiceImp == null) {
            sysRuleSetCateServiceImp = (ISysRuleSetCateService) getBean("sysRuleSetCateService");
        }
        return sysRuleSetCateServiceImp;
    }
    private ISysRuleSetDocService getSysRuleSetDocService(){
        // Same lazy lookup-and-cache pattern as getServiceImp, used only by hasRuleSetDocs.
        if(sysRuleSetDocServiceImp==null){
            sysRuleSetDocServiceImp=(ISysRuleSetDocService)getBean("sysRuleSetDocService");
        }
        return sysRuleSetDocServiceImp;
    }
    
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        // The filter is optional; without q.fdName the where block from the superclass is left
        // unchanged.
        String fdName = request.getParameter("q.fdName");
        if (StringUtil.isNotNull(fdName)) {
            StringBuffer whereBlock = new StringBuffer();
            // An existing condition is kept and joined with "and", so the name filter narrows it
            // rather than replacing it.
            if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
                whereBlock.append(hqlInfo.getWhereBlock() + " and ");
            }
            whereBlock.append("sysRuleSetCate.fdName like :fdName and ");
            // The value is wrapped for a contains match, so q.fdName=abc binds ":fdName" to
            // "%abc%".
            hqlInfo.setParameter("fdName", "%" + fdName + "%");
            // Closes the dangling "and" appended two lines above, so the clause stays valid HQL.
            whereBlock.append("1 = 1");
            hqlInfo.setWhereBlock(whereBlock.toString());
        }
        // Runs on every list query, whether or not a name filter was applied.
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                SysAuthConstant.AllCheck.NO);
    }

    public ActionForward delete(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-delete", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Only GET is accepted here; any other method throws, and the catch below reports it
            // as a delete failure.
            if (!request.getMethod().equals("GET")) {
                throw new UnexpectedRequestException();
            }
            String id = request.getParameter("fdId");
            // A missing or blank fdId is reported as "no record" and nothing is deleted.
            if (StringUtil.isNull(id)) {
                messages.addError(new NoRecordException());
            } else {
                // A category that still has rule-set documents is not deleted; the thrown
                // exception is turned into the delete-failure message by the catch.
                if (this.hasRuleSetDocs(new String[]{id})){
                    throw new KmssRuntimeException(new KmssMessage("error.constraintViolationException"));
                }
                getServiceImp(request).delete(id);
            }
        } catch (Exception e) {
            messages.addError(new KmssMessage(
                    "sys-rule:sysRuleSetCate.delete.exception"), e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                .save(request);
        TimeCounter.logCurrentTime("Action-delete", false, getClass());
        // The forward depends only on whether an error was recorded above, either a missing id or
        // a caught exception.
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("success", mapping, form, request, response);
        }
    }

    public ActionForward deleteall(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Unlike single delete, the batch delete accepts only POST.
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            String[] ids = request.getParameterValues("List_Selected");
            // When area authorization is on, ids the user may not delete are dropped first. If ids
            // is null, control falls through to the else branch, which also does nothing, so no
            // selection means no deletion.
            if(ISysAuthConstant.IS_AREA_ENABLED && ids != null){
                String[] authIds = SysAuthAreaUtils.removeNoAuthIds(ids, request,
                        "method=delete&fdId=${id}");
                // For example, with 5 ids selected and 3 authorized, noAuthIdNum is 2 and an info
                // message reports the 2 skipped.
                int noAuthIdNum = ids.length - authIds.length;
                if (noAuthIdNum > 0) {
                    messages.addMsg(new KmssMessage(
                            "sys-authorization:area.batch.operation.info",
                            noAuthIdNum));
                }
                if(!ArrayUtils.isEmpty(authIds)){
                    // The document check is all-or-nothing: if any selected category has
                    // documents, none of the batch is deleted.
                    if (this.hasRuleSetDocs(authIds)){
                        throw new KmssRuntimeException(new KmssMessage("error.constraintViolationException"));
                    }
                    getServiceImp(request).delete(authIds); 
                }
            } else {
                if (ids != null) {
                    if (this.hasRuleSetDocs(ids)){
                        throw new KmssRuntimeException(new KmssMessage("error.constraintViolationException"));
                    }
                    getServiceImp(request).delete(ids);
                }
            }   
        } catch (Exception e) {
            // The failure is added through addMsg with message type 1 and the cause attached,
            // rather than through addError as in delete.
            KmssMessage message = new KmssMessage(
                    "sys-rule:sysRuleSetCate.delete.exception");
            message.setMessageType(1);
            message.setThrowable(e);
            messages.addMsg(message);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
                .save(request);
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("success", mapping, form, request, response);
        }
    }
	/**
	 * 分类下是否存在规则集
	 */
	private boolean hasRuleSetDocs(String[] cateIds)throws Exception{
		// Looks up documents for all given category ids in a single query. Both a null and an
		// empty result mean the categories hold no documents.
		List ruleSetDocs=this.getSysRuleSetDocService().getSysRuleSetDocsByCateIds(ArrayUtil.asList(cateIds));
		if(ruleSetDocs!=null&&!ruleSetDocs.isEmpty()){
			return true;
		}else{
			return false;
		}
	}
    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        SysRuleSetCateForm ruleSetCateForm = (SysRuleSetCateForm) super
                .createNewForm(mapping, form, request, response);
        // The parent is taken from the request only when creating. An id that matches no category
        // leaves the parent fields unset and does not fail.
        String parentId = request.getParameter("parentId");
        if (StringUtil.isNotNull(parentId)) {
            SysRuleSetCate pSysRuleSetCate = (SysRuleSetCate) getServiceImp(
                    request).findByPrimaryKey(parentId);
            if (pSysRuleSetCate != null) {
                ruleSetCateForm.setFdParentId(pSysRuleSetCate.getFdId());
                ruleSetCateForm.setFdParentName(pSysRuleSetCate.getFdName());
            }
        }

        return ruleSetCateForm;
    }
}
