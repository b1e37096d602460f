/*
 * Handles web requests for the material ledger: list queries, new-form setup, template download,
 * spreadsheet import and material export. Every handler obtains the material service through
 * getServiceImp, which fetches the bean once and caches it in a field. Download, import and export
 * each wrap the service call so that any exception is collected into KmssMessages and turned into
 * an error page with the "failure" forward. Otherwise download and export return null, leaving the
 * response to the service that received it, while import picks its forward from the import
 * messages returned.
 */
package com.selnotix.kmss.fssc.ledger.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerMaterialForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterial;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerMaterialService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 物料台账 Action对象
 * 
 * 
 */
public class FsscLedgerMaterialAction extends ExtendAction {
    private IFsscLedgerMaterialService fsscLedgerMaterialService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        if (fsscLedgerMaterialService == null) {
            fsscLedgerMaterialService = (IFsscLedgerMaterialService) getBean(
                    "fsscLedgerMaterialService");
        }
        return fsscLedgerMaterialService;
    }

    /**
     * Lets HQLHelper adjust the query for FsscLedgerMaterial from the request first, then replaces
     * the order-by with the one getFindPageOrderBy derives from the current value, and finally
     * lets FsscLedgerUtil add date and model conditions on top.
     */
    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                FsscLedgerMaterial.class);

        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        FsscLedgerUtil.buildHqlInfoDate(hqlInfo, request,
                FsscLedgerMaterial.class);
        FsscLedgerUtil.buildHqlInfoModel(hqlInfo, request);
    }

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The returned form is the one the parent creates; the service's initFormSetting call
        // receives the incoming form argument together with a RequestContext wrapping the request.
        FsscLedgerMaterialForm fsscLedgerMaterialForm = (FsscLedgerMaterialForm) super.createNewForm(
                mapping, form, request, response);
        ((IFsscLedgerMaterialService) getServiceImp(request))
                .initFormSetting((IExtendForm) form,
                        new RequestContext(request));
        return fsscLedgerMaterialForm;
    }

    /**
     * 下载模版
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward downloadTemp(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages msgs = new KmssMessages();
        try {
            ((IFsscLedgerMaterialService) getServiceImp(
                    request)).downloadTemp(response);
        } catch (Exception e) {
            msgs.addError(e);
        }
        if (msgs.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(msgs)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        // A null forward means no view is rendered here, because the service was handed the
        // response to write the template.
        return null;
    }

    /**
     * 导入数据
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward saveImport(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        FsscLedgerMaterialForm uploadForm = (FsscLedgerMaterialForm) form;
        // Stays null if saveImport throws; that case leaves through the failure forward below.
        List<FsscBaseImportMessage> messages = null;
        KmssMessages msgs = new KmssMessages();

        try {
            messages = ((IFsscLedgerMaterialService) this
                    .getServiceImp(request))
                            .saveImport(uploadForm.getFdFile());

            // Exposed to the import result view under the attribute name "messages".
            request.setAttribute("messages", messages);
        } catch (Exception e) {
            msgs.addError(e);
        }

        if (msgs.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(msgs)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, uploadForm, request,
                    response);
        }

        // An empty message list goes to "success"; a non-empty one goes to "importResult", where
        // the view can show the stored messages.
        if (ArrayUtil.isEmpty(messages)) {
            return getActionForward("success", mapping, uploadForm, request,
                    response);
        }

        return getActionForward("importResult", mapping, uploadForm, request,
                response);
    }

    /**
     * 导出物料
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward exportMaterial(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages msgs = new KmssMessages();

        try {
            ((IFsscLedgerMaterialService) this
                    .getServiceImp(request)).exportMaterial(response);
        } catch (Exception e) {
            msgs.addError(e);
        }

        if (msgs.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(msgs)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }

        // As with downloadTemp, returning null leaves the response to the output written by the
        // service it was passed to.
        return null;
    }
}
