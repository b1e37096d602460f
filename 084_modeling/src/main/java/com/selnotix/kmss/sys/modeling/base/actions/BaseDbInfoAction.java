/*
 * Makes sure a fixed JDBC data-set category exists and then sends the browser to a main-data
 * management list filtered by that category. index first checks for the category with
 * ModelUtil.isModelMerge and adds it through the lazily fetched category service only when that
 * check returns false. It then redirects to the custom main-data list, or to the in-system list
 * when the request has type=system. Any exception is logged and leads to the "failure" forward.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseDbInfoAction extends ExtendAction {

    /**
     * Fetched by bean name on the first getServiceImp call and reused by this action instance
     * afterwards.
     */
    protected ISysFormJdbcDataSetCategoryService xFormJdbcDataSetCategoryService;

    /**
     * Used both as the id of the category record that is created and as the categoryId parameter
     * in both redirect URLs, so the list opens on that same category.
     */
    public static final String CATE_ID = "a6ef9d5c650a7c6475d5b774aff94fa4";

    public static final String CATE_NAME = "低代码平台基础数据";

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (xFormJdbcDataSetCategoryService == null) {
            xFormJdbcDataSetCategoryService = (ISysFormJdbcDataSetCategoryService) getBean("xFormJdbcDataSetCategoryService");
        }
        return xFormJdbcDataSetCategoryService;
    }

    public ActionForward index(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        try {
            // The category is added only when this check returns false; otherwise the existing
            // record is used unchanged.
            if (!ModelUtil.isModelMerge(
                    SysFormJdbcDataSetCategory.class.getName(), CATE_ID)) {
                // 新增基础数据目录
                SysFormJdbcDataSetCategory cate = new SysFormJdbcDataSetCategory();
                cate.setFdId(CATE_ID);
                cate.setFdName(CATE_NAME);
                getServiceImp(request).add(cate);
            }

            String url = request.getContextPath()
                    + "/sys/xform/maindata/main_data_custom/sysFormMainDataCustom.do?method=manageList&from=modeling&categoryId="
                    + CATE_ID;
            // Only the exact value "system" switches the target; a missing or other type keeps the
            // custom-data list.
            if ("system".equals(request.getParameter("type"))) {
                url = request.getContextPath()
                        + "/sys/xform/maindata/main_data_insystem/sysFormMainDataInsystem.do?method=manageList&from=modeling&categoryId="
                        + CATE_ID;
            }
            // sendRedirect commits the response, so the method returns null instead of a forward
            // on success.
            response.sendRedirect(url);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return null;
    }

}
