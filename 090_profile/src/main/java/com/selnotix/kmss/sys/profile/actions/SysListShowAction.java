/*
 * Serves the pages where a user picks which columns a model's list shows, their widths and the
 * sort column, by reading request parameters and handing storage to the list-show service. The
 * category service is used only in getSort, to resolve a category. The four field-listing handlers
 * call initFields for the model and fdId before reading fields, put the results into request
 * attributes and forward to "edit". Any exception is collected in KmssMessages, saved as a return
 * page and forwarded to "failure". Both services are looked up lazily and cached in fields, and
 * two handlers write their result straight to the response.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.profile.model.SysListShow;
import com.selnotix.kmss.sys.profile.model.SysListshowCategory;
import com.selnotix.kmss.sys.profile.service.ISysListShowService;
import com.selnotix.kmss.sys.profile.service.ISysListshowCategoryService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * Action for choosing which list columns a model shows, their widths and the sort field. Most
 * handlers forward to "edit" or "failure". getDefaultFields and getSort write to the response
 * directly and return null on success.
 */
public class SysListShowAction extends ExtendAction {
    /**
     * Cached list-show service; null until getServiceImp first runs.
     */
    protected ISysListShowService sysListshowService;

    /**
     * Cached category service; null until getSysListshowCategoryService first runs.
     */
    protected ISysListshowCategoryService sysListshowCategoryService;

    @Override
    protected ISysListShowService getServiceImp(HttpServletRequest request) {
        // Looks the bean up by name on the first call only; later calls reuse the cached field.
        if (sysListshowService == null) {
            sysListshowService = (ISysListShowService) getBean("sysListShowService");
        }
        return sysListshowService;
    }

    protected ISysListshowCategoryService getSysListshowCategoryService(
            HttpServletRequest request) {
        // Same lazy lookup as getServiceImp, for the category service bean.
        if (sysListshowCategoryService == null) {
            sysListshowCategoryService = (ISysListshowCategoryService) getBean("sysListshowCategoryService");
        }
        return sysListshowCategoryService;
    }

    public ActionForward getFields(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        String modelName = request.getParameter("modelName");
        String fdId = request.getParameter("fdId");
        try {
            // initFields runs before the query here as in the other listing handlers; getAllFields
            // is then keyed by modelName, while the selected and unselected queries are keyed by
            // fdId.
            this.getServiceImp(request).initFields(modelName, fdId);

            List list = this.getServiceImp(request).getAllFields(modelName);
            request.setAttribute("list", list);
        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
    }

    public ActionForward getUnselectedFields(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        String modelName = request.getParameter("modelName");
        String fdId = request.getParameter("fdId");
        try {
            this.getServiceImp(request).initFields(modelName, fdId);
            List list = this.getServiceImp(request).getUnselectedFields(fdId);
            request.setAttribute("list", list);
        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
    }

    public ActionForward getSelectedFields(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        String modelName = request.getParameter("modelName");
        String fdId = request.getParameter("fdId");
        try {
            this.getServiceImp(request).initFields(modelName, fdId);
            List list = this.getServiceImp(request).getSelectedFields(fdId);
            request.setAttribute("list", list);
        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
    }

    public ActionForward selectFields(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            // selectIdsLast is the earlier selection, selectIds the new one, selectWidth the
            // widths for the new one, and sortfields with sort describe the sort column.
            String idsLast = request.getParameter("selectIdsLast");
            String selectWidth = request.getParameter("selectWidth");
            String sortfieldIds = request.getParameter("sortfields");
            String sort = request.getParameter("sort");
            String fdId = request.getParameter("fdId");
            // The update is logged against the category model before any field is changed.
            UserOperHelper.logUpdate(SysListshowCategory.class.getName());
            // The earlier selection is reset first, with flag "0" and an empty width, and only
            // then is the new one flagged "1" with selectWidth. An id found in both lists
            // therefore ends up selected, which would not hold if the two calls were swapped.
            if (StringUtil.isNotNull(idsLast)) {
                this.getServiceImp(request).updateSelectedFields(idsLast, "0", "");
            }

            String ids = request.getParameter("selectIds");
            if (StringUtil.isNotNull(ids)) {
                this.getServiceImp(request)
                        .updateSelectedFields(ids, "1", selectWidth);
            }
            // Sort settings change only when sortfields is given; the record fdId is passed along
            // with the sort value.
            if (StringUtil.isNotNull(sortfieldIds)) {
                this.getServiceImp(request).updateSortFields(sortfieldIds, sort, fdId);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            // On success two return-page entries are saved, one with button 0 and one with button
            // 1, before forwarding to "success".
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                    .save(request);
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
                    .save(request);

            return getActionForward("success", mapping, form, request, response);
        }
    }

    public ActionForward showFields(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        String modelName = request.getParameter("modelName");
        String fdId = request.getParameter("fdId");
        try {
            this.getServiceImp(request).initFields(modelName, fdId);
            // Invalid fields are deleted after initFields and before the lists are read, so
            // neither list holds them.
            this.getServiceImp(request).deleteInvalidFields(modelName, fdId);
            List selectedlist = this.getServiceImp(request).getSelectedFields(fdId);
            List unselectedlist = this.getServiceImp(request).getUnselectedFields(fdId);
            // With nothing selected yet, the default columns stand in as the selection and the
            // unselected list is recomputed as the fields left over, so the page shows the
            // defaults.
            if (selectedlist.size() <= 0) {
                selectedlist = this.getServiceImp(request).getDefaultFields(
                        fdId, modelName);
                unselectedlist = this.getServiceImp(request)
                        .getUnselectedFieldsElese(fdId, selectedlist);
            }
            List canSortFields = this.getServiceImp(request).getCanSortFields(fdId);
            List sorts = this.getServiceImp(request).getCanSortField(fdId);
            // checkAreaEnable removes the area field from selectedlist in place when areas are
            // off, so the id string built below already leaves it out.
            request.setAttribute("selectedlist", checkAreaEnable(selectedlist));
            request.setAttribute("unselectedlist", checkAreaEnable(unselectedlist));
            String selectIdsLast = null;
            if (selectedlist != null) {
                // Joins selected ids with commas, for example ids a, b and c give "a,b,c"; an
                // empty list leaves selectIdsLast null. selectFields reads a parameter of the same
                // name as the list to reset.
                for (int i = 0; i < selectedlist.size(); i++) {
                    if (i == 0) {
                        selectIdsLast = ((SysListShow) selectedlist.get(i)).getFdId();
                    } else {
                        selectIdsLast = selectIdsLast + ","
                                + ((SysListShow) selectedlist.get(i)).getFdId();
                    }
                }
            }
            request.setAttribute("selectIdsLast", selectIdsLast);
            request.setAttribute("fdId", fdId);
            request.setAttribute("modelName", modelName);
            request.setAttribute("canSortFields", this.checkAreaEnable(canSortFields));
            // Only the first sortable entry is exposed as "sorted"; with none the attribute is set
            // to null.
            if(sorts.size() > 0){
                request.setAttribute("sorted", (SysListShow) sorts.get(0));
            } else {
                request.setAttribute("sorted", null);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
    }
    //获取默认栏目
    public ActionForward getDefaultFields(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        KmssMessages messages = new KmssMessages();
        String modelName = request.getParameter("modelName");
        String fdId = request.getParameter("fdId");
        try {
            // Unlike showFields, no initFields call precedes this lookup.
            List sysListShows = this.getServiceImp(request).getDefaultFields(fdId, modelName);
            String defaultFields = null;
            // Joins ids with semicolons, for example a and b give "a;b"; an empty list leaves
            // defaultFields null.
            for(int i = 0; i < sysListShows.size(); i++){
                if (defaultFields == null) {
                    defaultFields = ((SysListShow) sysListShows.get(i)).getFdId();
                } else {
                    defaultFields = defaultFields + ";"
                            + ((SysListShow) sysListShows.get(i)).getFdId();
                }
            }

            JSONObject json = new JSONObject();
            json.put("value", defaultFields);
            response.getWriter().append(json.toString());
            response.getWriter().flush();
            response.getWriter().close();
            // Returning null leaves the already written JSON as the whole response; the failure
            // branch below is reached only when an exception was caught.
            return null;
        } catch (Exception e){
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return null;
    }
    //获取栏目排序方式
    public ActionForward getSort(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        KmssMessages messages = new KmssMessages();
        String modelName = request.getParameter("modelName");
        String page = request.getParameter("page");
        try {
            // The category is resolved from modelName and page, and its fdId selects the sortable
            // fields.
            SysListshowCategory sysListshowCategory = getSysListshowCategoryService(request).getCategory(modelName, page);
            List sysListShows = this.getServiceImp(request).getCanSortField(sysListshowCategory.getFdId());
            String data = null;//拼接字符串
            if(sysListShows.size()>0){
                String ordertype = null;
                // A canSort of "2" maps to "up" and "3" to "down"; any other value leaves
                // ordertype null, giving "ordertype=null". For example, field f with canSort "3"
                // yields "orderby=f&ordertype=down".
                if("2".equals(((SysListShow) sysListShows.get(0)).getCanSort())){
                    ordertype = "up";
                }else if("3".equals(((SysListShow) sysListShows.get(0)).getCanSort())){
                    ordertype = "down";
                }
                data = "orderby=" + ((SysListShow) sysListShows.get(0)).getFdField() + "&ordertype=" + ordertype;
            }else{
                data = null;
            }
            // With no sortable field, data is null, and Writer.append writes the text null for a
            // null argument.
            response.getWriter().append(data);
            response.getWriter().flush();
            response.getWriter().close();
        } catch (Exception e){
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return null;
    }

    /**
     * Drops the column whose fdField is "authArea.fdName" when areas are disabled; otherwise it
     * returns the same list untouched.
     */
    private List checkAreaEnable(List list) {
        List rtnList = new ArrayList();
        if (!ISysAuthConstant.IS_AREA_ENABLED) {
            // A null or empty list is returned as it is, not as a new list.
            if(list == null || list.size() == 0) {
                return list;
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                SysListShow sysListShow = (SysListShow) it.next();
                if ("authArea.fdName".equals(sysListShow.getFdField())){
                    // Removal goes through the iterator on the caller's own list, so the caller
                    // sees the entry gone as well as in the returned copy.
                    it.remove();
                }
            }
            rtnList.addAll(list);
            return rtnList;
        } else {
            return list;
        }

    }
}
