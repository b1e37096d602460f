/*
 * Backs the supplier maintenance screens: listing, creating, importing from Excel, downloading the
 * import template and exporting. The supplier service and the company service are each looked up
 * once by bean name and cached in fields. changeFindPageHQLInfo narrows the list query by an
 * optional company id and by the companies found for the current user, then hands it to HQLHelper
 * and the sort step. The template, import and export actions call the service inside a try block,
 * turn any exception into an error message shown through the "failure" forward, and otherwise
 * return null or pick a forward from the import result.
 */
package com.selnotix.kmss.fssc.base.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.forms.FsscBaseSupplierForm;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseSupplierService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscBaseSupplierAction extends FsscBaseBusinessAction{
    private IFsscBaseSupplierService fsscBaseSupplierService;
    /**
     * Null until getFsscBaseCompanyService first runs; that getter is the only route
     * changeFindPageHQLInfo uses to reach it.
     */
    private IFsscBaseCompanyService fsscBaseCompanyService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        if (fsscBaseSupplierService == null) {
            fsscBaseSupplierService = (IFsscBaseSupplierService) getBean("fsscBaseSupplierService");
        }
        return fsscBaseSupplierService;
    }

    public IFsscBaseCompanyService getFsscBaseCompanyService() {
        if (fsscBaseCompanyService == null) {
            fsscBaseCompanyService = (IFsscBaseCompanyService) getBean("fsscBaseCompanyService");
        }
        return fsscBaseCompanyService;
    }

    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // Starts from any where block already on hqlInfo, so each condition below is joined to it
        // with " and " instead of replacing it.
        String where = hqlInfo.getWhereBlock();
        String fdCompanyId = request.getParameter("fdCompanyId");
        // Without an fdCompanyId parameter, both the condition and its named parameter are
        // skipped, so the query never refers to an unbound :fdCompanyId.
        if (StringUtil.isNotNull(fdCompanyId)) {
            where = StringUtil.linkString(where, " and ",
                    "fsscBaseSupplier.fdCompany.fdId=:fdCompanyId");
            hqlInfo.setParameter("fdCompanyId", fdCompanyId);
        }
        // Users who are neither admins nor hold ROLE_FSSCBASE_COMPANY_DATA see only suppliers of
        // companies found for them. If that list is empty, they see no suppliers.
        if (!UserUtil.getKMSSUser().isAdmin() && !UserUtil.checkRole("ROLE_FSSCBASE_COMPANY_DATA")) {
            List<FsscBaseCompany> companyList = getFsscBaseCompanyService()
                    .findCompanyByUserId(UserUtil.getUser().getFdId());
            if (!ArrayUtil.isEmpty(companyList)) {
                // joinProperty returns the company fdId values joined by ";" in its first element;
                // splitting that string again gives one id per company. For example, companies A
                // and B become "A;B", then ["A","B"], which become the values of an IN condition
                // on the supplier's company id.
                String companyIds = ArrayUtil.joinProperty(companyList,
                        "fdId", ";")[0];
                List<String> valueList = ArrayUtil
                        .convertArrayToList(companyIds.split(";"));
                where = StringUtil.linkString(where, " and ", HQLUtil
                        .buildLogicIN("fsscBaseSupplier.fdCompany.fdId",
                                valueList));
            } else {
                where = StringUtil.linkString(where, " and ", "1=2");
            }
        }

        // The where block is written back before HQLHelper.buildHQLInfo runs, so that call
        // receives hqlInfo with the company limits already in place.
        hqlInfo.setWhereBlock(where);
        HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscBaseSupplier.class);
        // Sort order is resolved last, from whatever order-by the earlier steps left on hqlInfo.
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
    }

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The returned form is the one created by the base class; initFormSetting is given the
        // incoming form argument and a RequestContext around the request.
        FsscBaseSupplierForm fsscBaseSupplierForm = (FsscBaseSupplierForm) super.createNewForm(mapping, form, request, response);
        ((IFsscBaseSupplierService)getServiceImp(request)).initFormSetting((IExtendForm)form,new RequestContext(request));
        return fsscBaseSupplierForm;
    }

    /**
     * 下载供应商维护导入模板
     */
    public ActionForward downloadTemp(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // On success the service writes the template straight to the response, so null is returned
        // and no page is forwarded; only a caught exception leads to the failure page carrying the
        // error.
        KmssMessages msgs = new KmssMessages();
        try {
            ((IFsscBaseSupplierService) getServiceImp(request))
                .downloadTemp(response);
        } catch (Exception e) {
            msgs.addError(e);
        }
        if (msgs.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(msgs).addButton(
                0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else { 
            return null;
        }
    }

    /**
     * 导入包含供应商信息的excel表格
     */
    @Override
    public ActionForward saveImport(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        FsscBaseSupplierForm uploadForm = (FsscBaseSupplierForm) form;
        // Stays null if saveImport throws; that case ends at the failure forward, so the emptiness
        // check below only sees what the service returned.
        List<FsscBaseImportMessage> messages = null;
        KmssMessages msgs = new KmssMessages();
        try {
            messages = ((IFsscBaseSupplierService) getServiceImp(request))
                .saveImport(uploadForm.getFdFile());
            request.setAttribute("messages", messages);
        } catch (Exception e) {
            msgs.addError(e);
        }
        if (msgs.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(msgs).addButton(
                0).save(request);
            return getActionForward("failure", mapping, uploadForm, request,
                response);
        } else {
            // With no returned messages the plain "success" forward is used; otherwise the
            // messages, already stored in the request attribute "messages", are shown through
            // "importResult".
            if (ArrayUtil.isEmpty(messages)) {
                return getActionForward("success", mapping, uploadForm,
                    request, response);
            } else {
                return getActionForward("importResult", mapping, uploadForm,
                    request, response);
            }
        }
    }

    /**
     * 导出供应商维护数据excel
     */
    public ActionForward exportSupplier(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Passed to the service exactly as read, so it is null when the request has no fdCompanyId
        // parameter.
        String fdCompanyId = request.getParameter("fdCompanyId");
        KmssMessages msgs = new KmssMessages();
        try {
            ((IFsscBaseSupplierService) getServiceImp(request))
                    .exportSupplier(response, fdCompanyId);
        } catch (Exception e) {
            msgs.addError(e);
        }
        // As with the template download, success returns null because the file has gone out on the
        // response, and an exception switches to the failure page.
        if (msgs.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(msgs).addButton(
                    0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return null;
        }
    }

}
