/*
 * Handles the category tree for knowledge intros: building and loading category forms, working out
 * which maintainers a category inherits from its ancestors, and checking names for duplicates.
 * Forms for new and existing categories both call the private getParentMaintainer helper. The
 * helper walks up the parent chain while each node's inherit flag is true and joins the editors'
 * names with semicolons. The result goes into the parentMaintainer request attribute. A public
 * action of the same name writes that string straight to the response for a given parentId.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.common.forms.KmsHomeKnowledgeIntroCategoryForm;
import com.selnotix.kmss.kms.common.service.IKmsHomeKnowledgeIntroCategoryService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 知识介绍分类 动作类
 *
 */
public class KmsHomeKnowledgeIntroCategoryAction extends SysSimpleCategoryAction {
    protected IKmsHomeKnowledgeIntroCategoryService kmsHomeKnowledgeIntroCategoryService;

    @Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
        // The first call resolves the bean and later calls reuse the field.
        if (kmsHomeKnowledgeIntroCategoryService == null) {
            kmsHomeKnowledgeIntroCategoryService = (IKmsHomeKnowledgeIntroCategoryService) getBean(
                    "kmsHomeKnowledgeIntroCategoryService");
        }
        return kmsHomeKnowledgeIntroCategoryService;
    }

    @Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The superclass fills the form first. The creation time, creator and parent are then set
        // on that same form object, which is returned instead of the superclass result.
        super.createNewForm(mapping, form, request, response);
        KmsHomeKnowledgeIntroCategoryForm categoryForm = (KmsHomeKnowledgeIntroCategoryForm) form;
        categoryForm.setDocCreateTime(DateUtil.convertDateToString(
                new Date(), null, null));
        categoryForm.setDocCreatorId(UserUtil.getUser().getFdId());
        categoryForm.setDocCreatorName(UserUtil.getUser().getFdName());
        // When parentId names an existing category, the new category's parent id and name are
        // filled. The maintainer lookup runs even when no parent was found; a null parent collects
        // no editors.
        String parentId = request.getParameter("parentId");
        if (StringUtil.isNotNull(parentId)) {
            ISysSimpleCategoryModel parent = (ISysSimpleCategoryModel) getServiceImp(request).findByPrimaryKey(parentId);
            if (parent != null) {
                categoryForm.setFdParentId(parent.getFdId());
                categoryForm.setFdParentName(parent.getFdName());
            }
            String parentMaintainer = getParentMaintainer(parent, request, true);
            if (StringUtil.isNotNull(parentMaintainer)) {
                request.setAttribute("parentMaintainer", parentMaintainer);
            }
        }
        return form;
    }

    /**
     * 获取父级可继承的分类维护人
     *
     * @param category
     * @param request
     * @param isParent
     * @return
     * @throws Exception
     */
    private String getParentMaintainer(ISysSimpleCategoryModel category, HttpServletRequest request,
            boolean isParent) throws Exception {
        // With isParent true the walk starts at the given category itself, because it is the
        // parent of the form being built. With isParent false it starts at the category's parent,
        // so the category's own editors are left out.
        List allEditors = new ArrayList();
        if (!isParent && category != null) {
            category = (ISysSimpleCategoryModel) category.getFdParent();
        }
        // The loop stops at the first node whose inherit flag is null or false, or past the root.
        // Example: C (inherit true) under B (inherit true) under root R (inherit false). Starting
        // at C collects the editors of C and B, but not those of R.
        while (true) {
            if ((category == null) || (category.getFdIsinheritMaintainer() == null)
                    || !category.getFdIsinheritMaintainer() ) {
                break;
            }
            ArrayUtil.concatTwoList(category.getAuthEditors(), allEditors);
            category = (ISysSimpleCategoryModel) category.getFdParent();
        }
        // Joins the fdName of every collected editor with ";" and takes the first element of the
        // returned array.
        return ArrayUtil.joinProperty(allEditors, "fdName", ";")[0];
    }

    @Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Resets the form before filling it from the stored model.
        form.reset(mapping, request);
        IExtendForm rtnForm = null;
        String id = request.getParameter("fdId");
        if (!StringUtil.isNull(id)) {
            IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
            if (model != null) {
                rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) form, model, new RequestContext(request));
                // The read is logged for the user operation log only when a record was found.
                UserOperHelper.logFind(model);
            }
            // Inherited maintainers are gathered from the parent upward. A missing record passes
            // null, which collects no editors before NoRecordException is thrown below.
            String parentMaintainer = getParentMaintainer((ISysSimpleCategoryModel) model, request, false);
            if (StringUtil.isNotNull(parentMaintainer)) {
                request.setAttribute("parentMaintainer", parentMaintainer);
            }
        }
        // An empty fdId or an unknown id leaves rtnForm null.
        if (rtnForm == null) {
            throw new NoRecordException();
        }
        request.setAttribute(getFormName(rtnForm, request), rtnForm);
    }

    /**
     * 根据父级id获取对应的分类维护人
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getParentMaintainer(ActionMapping mapping, ActionForm form,
                                             HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Paired with the closing call below to time this action.
        TimeCounter.logCurrentTime("Action-getParentMaintainer", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String id = request.getParameter("parentId");
            // Without a parentId an empty string is written. Errors go into messages and are saved
            // to the return page. The method returns null because the body has already been
            // written.
            String rttext = "";
            if (StringUtil.isNotNull(id)) {
                ISysSimpleCategoryModel model = (ISysSimpleCategoryModel) getServiceImp(request).findByPrimaryKey(id);
                rttext = getParentMaintainer(model, request, true);
            }
            // The encoding is set before getWriter, since the servlet API ignores it once the
            // writer has been obtained.
            response.setCharacterEncoding("UTF-8");
            response.getWriter().append(rttext);
        } catch (Exception e) {
            messages.addError(e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                0).save(request);
        TimeCounter.logCurrentTime("Action-getParentMaintainer", false, getClass());
        return null;
    }

    /**
     * 验证分类名称是否重复
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws Exception
     */
    public void valiName(ActionMapping mapping,
                         ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Writes the literal true or false returned by the service's valiName for the given name
        // as the whole response body.
        String fdName = request.getParameter("fdName");
        boolean bool = ((IKmsHomeKnowledgeIntroCategoryService) getServiceImp(request)).valiName(fdName);
        response.getWriter().print(bool);
    }

}
