/*
 * Serves the web requests for a user's personal bookmarks and their categories. List and search
 * pages get HQL filters for creator, category, uncategorised items and source module. Several
 * endpoints write a small JSON reply straight to the response, such as whether a URL is
 * bookmarked, a delete-by-URL flag or a document's bookmark count. The tree-editing endpoints add,
 * update or delete a category or bookmark, then rebuild the full category and bookmark JSON for
 * the current user through buildBookmarkAllJsonData and buildJsonResultInfo, which share data
 * through request attributes. The count endpoint builds a cross-join HQL that counts distinct
 * bookmarked documents in one or more modules.
 */
package com.selnotix.kmss.sys.bookmark.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.bookmark.forms.SysBookmarkMainForm;
import com.selnotix.kmss.sys.bookmark.interfaces.ISysBookmarkModel;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkPersonCategory;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkCategoryService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkMainService;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionAutoDeleteModel;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.recycle.util.SysRecycleUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import com.selnotix.kmss.util.ClassUtils;

/**
 * Each service field starts null and is filled by bean name on first use, then reused by later
 * calls on the same action instance.
 */
public class SysBookmarkMainAction extends ExtendAction {

    /**
     * Main bookmark service, resolved lazily by getServiceImp.
     */
    protected ISysBookmarkMainService sysBookmarkMainService;

    /**
     * Category service used for lookups, the editAll JSON and category create, update and delete.
     */
    protected ISysBookmarkCategoryService sysBookmarkCategoryService;

    /**
     * Data bean that supplies the category tree nodes for the portlet.
     */
    protected IXMLDataBean sysBookmarkCategoryTreeService;

    @Override
    protected ISysBookmarkMainService getServiceImp(HttpServletRequest request) {
        // Looks up the bean only while the field is still null, so every later request reuses the
        // cached instance.
        if (sysBookmarkMainService == null) {
            sysBookmarkMainService = (ISysBookmarkMainService) getBean(
                    "sysBookmarkMainService");
        }
        return sysBookmarkMainService;
    }

    protected ISysBookmarkCategoryService getSysBookmarkCategoryService(
            HttpServletRequest request) {
        // Same lazy lookup as getServiceImp, keyed by the category service bean name.
        if (sysBookmarkCategoryService == null) {
            sysBookmarkCategoryService = (ISysBookmarkCategoryService) getBean(
                    "sysBookmarkCategoryService");
        }
        return sysBookmarkCategoryService;
    }

    protected IXMLDataBean getCategoryTreeService() {
        // Lazy lookup of the tree data bean, cast to IXMLDataBean so portlet can call getDataList.
        if (sysBookmarkCategoryTreeService == null) {
            sysBookmarkCategoryTreeService = (IXMLDataBean) getBean(
                    "sysBookmarkCategoryTreeService");
        }
        return sysBookmarkCategoryTreeService;
    }

    @Override
    protected void changeSearchPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        // The parent class fills in the base search query first, and the filters below are
        // appended to its where block.
        super.changeSearchPageHQLInfo(request, hqlInfo);
        if (StringUtil.isNull(hqlInfo.getWhereBlock())) {
            // 添加一个空的where条件，使用户自定义的扩展where条件可以正确的被
            // "and"连接
            hqlInfo.setWhereBlock("1=1 ");
        }
        // Search results are always limited to bookmarks created by the current user, whatever the
        // request parameters are.
        getUserWhereBlock(hqlInfo);
    }

    protected String getFindPageOrderBy(HttpServletRequest request, String curOrderBy)
			throws Exception {
		// With no order requested, the list shows the newest bookmarks first.
		if (StringUtil.isNull(curOrderBy)) {
			curOrderBy = "sysBookmarkMain.docCreateTime desc";
		}
		return curOrderBy;
	}

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        if (StringUtil.isNull(hqlInfo.getWhereBlock())) {
            // 添加一个空的where条件，使用户自定义的扩展where条件可以正确的被
            // "and"连接
            hqlInfo.setWhereBlock("1=1 ");
        }

        // When ai is "true", only the creator filter is applied and the cateid, category and
        // modelName parameters are ignored. Otherwise those three filters are applied, and the
        // creator filter is added only when mydoc is also "true".
        String ai = request.getParameter("ai");
        if (StringUtil.isNotNull(ai) && "true".equals(ai)) {
            getUserWhereBlock(hqlInfo);
        } else {
            getCateIdWhereBlock(request, hqlInfo);
            getNotCategoryWhereBlock(request, hqlInfo);
            getModelNameWhereBlock(request, hqlInfo);
            String mydoc = request.getParameter("mydoc");
            if ("true".equals(mydoc)) {
                getUserWhereBlock(hqlInfo);
            }
        }
		// Extra criteria taken from the request are appended last, after the filters above, by
		// CriteriaUtil against the SysBookmarkMain model.
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, SysBookmarkMain.class);
    }

    /* ***************************************************** */
    /* HQL处理 */
    /* ***************************************************** */

    /**
     * 我创建的收藏
     */
    private String getUserWhereBlock(HQLInfo hqlInfo) {
        // Appends the creator condition and binds curFdId to the current user's id. For example,
        // an empty where block becomes " 1=1  and sysBookmarkMain.docCreator.fdId = :curFdId". The
        // block is also stored back into hqlInfo, so callers may ignore the return value.
        String where = hqlInfo.getWhereBlock();
        if (StringUtil.isNull(where)) {
            where = " 1=1 ";
        }
        where += " and sysBookmarkMain.docCreator.fdId = :curFdId";
        hqlInfo.setWhereBlock(where);
        hqlInfo.setParameter("curFdId", UserUtil.getUser()
                .getFdId());
        return where;
    }

    /**
     * 过滤收藏模块
     */
    private String getModelNameWhereBlock(HttpServletRequest request, HQLInfo hqlInfo) {
        // The modelName parameter has three cases: the literal text "null" keeps bookmarks with no
        // model, "all" keeps those that have any model, and any other value is bound as an exact
        // model-name match. An empty parameter leaves the where block unchanged.
        String modelName = request.getParameter("modelName");
        String where = hqlInfo.getWhereBlock();
        if (StringUtil.isNotNull(modelName)) {
            if ("null".equals(modelName)) {
                where = StringUtil.linkString(where, " and ",
                        "sysBookmarkMain.fdModelName is null");
            } else if ("all".equals(modelName)) {
                where = StringUtil.linkString(where, " and ",
                        "sysBookmarkMain.fdModelName is not null");
            } else {
                where = StringUtil.linkString(where, " and ",
                        "sysBookmarkMain.fdModelName = :modelName");
                hqlInfo.setParameter("modelName", modelName);
            }
            hqlInfo.setWhereBlock(where);
        }
        return where;
    }

    /**
     * 过滤目录
     */
    private String getCateIdWhereBlock(HttpServletRequest request, HQLInfo hqlInfo) {
        // Uses a substring match on the category hierarchy id. Any bookmark whose category
        // hierarchy id contains the given value anywhere is kept, because the value is wrapped in
        // percent signs before binding.
        String cateid = request.getParameter("cateid");
        String where = hqlInfo.getWhereBlock();
        if (StringUtil.isNotNull(cateid)) {
            where = StringUtil.linkString(where, " and ",
                    "sysBookmarkMain.docCategory.fdHierarchyId like :cateid");
            hqlInfo.setParameter("cateid", "%" + cateid + "%");
            hqlInfo.setWhereBlock(where);
        }
        return where;
    }

    private String getNotCategoryWhereBlock(HttpServletRequest request, HQLInfo hqlInfo) {
        String where = hqlInfo.getWhereBlock();
        // Any non-empty value of the category parameter, whatever it is, restricts the list to
        // bookmarks with no category.
        boolean notCateory = StringUtil.isNotNull(request.getParameter("category"));
        if (notCateory) {
            where = StringUtil.linkString(where, " and ",
                    "sysBookmarkMain.docCategory is null");
            hqlInfo.setWhereBlock(where);
        }
        return where;
    }

    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // A new form is pre-filled with the category named by cateid. An id that finds no category
        // leaves the category fields as the parent class set them.
        String cateid = request.getParameter("cateid");
        SysBookmarkMainForm mainForm = (SysBookmarkMainForm) super.createNewForm(
                mapping, form, request, response);
        if (StringUtil.isNotNull(cateid)) {
            SysBookmarkCategory category = (SysBookmarkCategory) getSysBookmarkCategoryService(
                    request).findByPrimaryKey(cateid);
            if (category != null) {
                mainForm.setDocCategoryId(category.getFdId());
                mainForm.setDocCategoryName(category.getFdName());
            }
        }
        return mainForm;
    }

    /**
     * 保存收藏
     */
    public ActionForward save(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Only POST is accepted. Any other method raises an exception that is recorded as an
            // error, and the edit page is shown again.
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            // 添加收藏
            String fdId = getServiceImp(request).add(
                    (IExtendForm) form, new RequestContext(request));
            // The new bookmark id is returned to the client as {"fdId": id} through the lui-source
            // attribute.
            JSONObject jsonObj = new JSONObject();
            jsonObj.accumulate("fdId", fdId);
            request.setAttribute("lui-source", jsonObj);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-save", false, getClass());
        // On failure the messages are saved and the user goes back to the edit view. On success a
        // button is added and the success forward is used.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request)
                    .addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response);
        }
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);
        return getActionForward("success", mapping, form, request, response);
    }

    /* ********************************** */
    /* 判断收藏是否存在 */
    /* ********************************** */
    public ActionForward CheckBooked(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-CheckBooked", true, getClass());
        KmssMessages messages = new KmssMessages();
        // The reply carries booked as the string "true" or "false", not a JSON boolean.
        String booked = "false";
        try {
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            String fdUrl = request.getParameter("bookUrl");
            String fdCateId = request.getParameter("fdCateId");
            // The service looks for the current URL within the given category. Any match at all
            // counts as booked.
            List list = getServiceImp(request).getBookedByUrl(fdUrl, fdCateId);
            if (list.size() > 0) {
                booked = "true";
            }
            // Records the outcome for operation logging. The catch branch records failure.
            UserOperHelper.setOperSuccess(true);
        } catch (Exception e) {
            UserOperHelper.setOperSuccess(false);
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-CheckBooked", false, getClass());
        // Errors set status 500, but the JSON body is still written and reports booked as "false".
        if (messages.hasError()) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        JSONObject json = new JSONObject();
        json.put("booked", booked);
        response.setCharacterEncoding("UTF-8");
        // The reply goes straight to the response writer, and null is returned so no page forward
        // follows.
        response.getWriter().append(json.toString());

        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }

    /* ********************************** */
    /* 检查收藏 */
    /* ********************************** */
    public ActionForward CheckBookedInAllCate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-CheckBookedInAllCate", true, getClass());
        KmssMessages messages = new KmssMessages();
        String booked = "false";
        try {
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            // Same as CheckBooked, but the URL comes from the url parameter and is searched across
            // all categories. The reply is also sent with a text/html content type.
            String fdUrl = request.getParameter("url");
            List list = getServiceImp(request).getBookedByUrlInAllCate(fdUrl);
            if (list.size() > 0) {
                booked = "true";
            }
            UserOperHelper.setOperSuccess(true);
        } catch (Exception e) {
            UserOperHelper.setOperSuccess(false);
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-CheckBookedInAllCate", false, getClass());
        if (messages.hasError()) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        JSONObject json = new JSONObject();
        json.put("booked", booked);
        response.setHeader("content-type", "text/html;charset=utf-8");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());

        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }

    public ActionForward setCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            // List_Selected holds the ids of the checked bookmarks, which all move to
            // docCategoryId. With nothing selected no update runs, and the request still ends on
            // the success forward.
            String[] ids = request.getParameterValues("List_Selected");
            String cataid = request.getParameter("docCategoryId");
            if (ids != null) {
                getServiceImp(request).updateCategory(ids, cataid);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        // The return page is saved on both outcomes. Only the forward name depends on whether an
        // error was recorded.
        KmssReturnPage.getInstance(request)
                .addMessages(messages).addButton(1)
                .save(request);
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("success", mapping, form, request, response);
    }

    /**
     * 批量收藏知识
     */
    public ActionForward updateBookmarkAll(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-updateBookmarkAll", true, getClass());

        KmssMessages messages = new KmssMessages();

        try {
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            // ids is a semicolon-separated list, so "a;b" gives ["a", "b"]. A missing ids
            // parameter makes getParameter return null, the split throws, and the catch sends the
            // request to the failure forward.
            String[] ids = request.getParameter("ids").split(";");
            String fdCategoryId = request.getParameter("fdCategoryId");
            String fdModelName = request.getParameter("fdModelName");
            String fdTitleProName = request.getParameter("fdTitleProName");

            if (ids != null) {
                // The service receives the document ids together with the target category, the
                // model class name and the title property name used for the new bookmarks.
                getServiceImp(request).updateBookmarkAll(ids, fdCategoryId,
                        fdModelName, fdTitleProName);
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);

        TimeCounter.logCurrentTime("Action-updateBookmarkAll", false, getClass());

        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        }

        return getActionForward("success", mapping, form, request, response);

    }

    public ActionForward portlet(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // parentId picks the folder being expanded. With none given, the uncategorised bookmarks
        // are listed.
        String cateid = request.getParameter("parentId");
        JSONArray array = new JSONArray();
        HQLInfo hqlInfo = new HQLInfo();
        // At most 1000 bookmarks are fetched for one folder, and all of them belong to the current
        // user.
        hqlInfo.setRowSize(1000);
        getUserWhereBlock(hqlInfo);
        RequestContext requestInfo = new RequestContext(request);
        // Category nodes come from the tree bean with type set to "all". Each one becomes an
        // expandable node, so autoFetch is true and the client asks for its children later.
        requestInfo.setParameter("type", "all");
        List<Map<String, String>> cateList = getCategoryTreeService()
                .getDataList(requestInfo);
        for (int i = 0; i < cateList.size(); i++) {
            Map<String, String> node = cateList.get(i);
            JSONObject json = new JSONObject();
            json.put("text", node.get("text"));
            json.put("value", node.get("value"));
            json.put("icon", "lui_icon_s_category");
            json.put("autoFetch", true);
            array.add(json);
        }
        String whereblock = hqlInfo.getWhereBlock();
        // getUserWhereBlock has already set a where block, so the category condition is joined to
        // it with "and".
        if (StringUtil.isNull(cateid)) {
            if (StringUtil.isNotNull(whereblock)) {
                whereblock = StringUtil.linkString(whereblock, " and ",
                        "sysBookmarkMain.docCategory is null");
            } else {
                whereblock = "sysBookmarkMain.docCategory is null";
            }
        } else {
            if (StringUtil.isNotNull(whereblock)) {
                whereblock = StringUtil
                        .linkString(whereblock, " and ", "sysBookmarkMain.docCategory.fdId = :cateid");
            } else {
                whereblock = " sysBookmarkMain.docCategory.fdId = :cateid";
            }
            // The cateid parameter is bound only in this branch, because the uncategorised branch
            // has no placeholder.
            hqlInfo.setParameter("cateid", cateid);
        }
        hqlInfo.setWhereBlock(whereblock);
        List rtnList = getServiceImp(request).findPage(hqlInfo)
                .getList();
        // The logging check is done once, before the loop, and each listed bookmark is then logged
        // as a find on its own model.
        Boolean allow = UserOperHelper.allowLogOper("portlet",
                getServiceImp(request).getModelName());
        for (int i = 0; i < rtnList.size(); i++) {
            SysBookmarkMain sysBookmarkMain = (SysBookmarkMain) rtnList.get(i);
            JSONObject json = new JSONObject();
            json.put("text", sysBookmarkMain.getDocSubject());
            json.put("href", sysBookmarkMain.getFdUrl());
            // Bookmarks are leaf nodes: they carry href and use autoFetch false, which is what
            // tells them apart from the category nodes added above.
            json.put("icon", "lui_icon_s_txt");
            json.put("autoFetch", false);
            if (allow) {
                UserOperContentHelper.putFind("",
                        json.getString("text"), sysBookmarkMain.getFdModelName());
            }
            array.add(json);
        }
        request.setAttribute("lui-source", array);
        return getActionForward("lui-source", mapping, form, request, response);
    }

    private void buildBookmarkAllJsonData(HttpServletRequest request)
            throws Exception {
        // Each category row is [id, name, parent id, category type], in that order. The JSON below
        // reads these by index, so the select list and the indexes must change together.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("fdId, fdName, hbmParent.fdId, fdCategoryType");
        hqlInfo.setOrderBy("fdCategoryType, fdOrder");
        hqlInfo.setWhereBlock(
                "fdCategoryType = '1' or (fdCategoryType = '2' and docCreator.fdId = :user)");
        hqlInfo.setParameter("user", UserUtil.getUser().getFdId());
        List<Object[]> categories = getSysBookmarkCategoryService(request)
                .findValue(hqlInfo);
        // 构建JSon
        JSONArray cates = new JSONArray();
        // A root category has a null parent id, which is stored as the parent value of its JSON
        // node.
        for (Object[] category : categories) {
            JSONObject cate = new JSONObject();
            cate.put("value", category[0]);
            cate.put("text", category[1]);
            cate.put("parent", category[2]);
            cate.put("cateType", category[3]);
            cates.add(cate);
            String modelName = getServiceImp(request).getModelName();
            // The log check is repeated for every category row. When it is allowed, each category
            // is recorded as a find.
            if (UserOperHelper.allowLogOper("buildBookmarkAllJsonData",
                    modelName)) {
                UserOperContentHelper.putFind(category[0].toString(),
                        category[1].toString(), modelName);
            }
        }

        hqlInfo = new HQLInfo();
        // Bookmark rows are [id, subject, category id, url], ordered by id and limited to the
        // current user. Their parent field points at the value of a category node above, and it is
        // null when the bookmark has no category.
        hqlInfo.setSelectBlock("fdId, docSubject, docCategory.fdId, fdUrl");
        hqlInfo.setOrderBy("fdId");
        hqlInfo.setWhereBlock("docCreator.fdId = :user");
        hqlInfo.setParameter("user", UserUtil.getUser().getFdId());
        List<Object[]> bookmarks = getServiceImp(request).findValue(hqlInfo);
        JSONArray marks = new JSONArray();
        Boolean allow = UserOperHelper.allowLogOper("buildBookmarkAllJsonData",
                getServiceImp(request).getModelName());
        for (Object[] bookmark : bookmarks) {
            JSONObject mark = new JSONObject();
            mark.put("value", bookmark[0]);
            mark.put("text", bookmark[1]);
            mark.put("parent", bookmark[2]);
            mark.put("url", bookmark[3]);
            marks.add(mark);
            if (allow) {
                UserOperContentHelper.putFind(bookmark[0].toString(),
                        bookmark[1].toString(), null);
            }
        }

        // Both arrays are left as request attributes. buildJsonResultInfo reads them, so this
        // method must run first on the same request.
        request.setAttribute("categories", cates);
        request.setAttribute("bookmarks", marks);
    }

    private void buildJsonResultInfo(HttpServletRequest request, String msg) {
        // Reads the arrays stored by buildBookmarkAllJsonData. If that method has not run on this
        // request, both come back null and are put into the result as such.
        JSONArray categories = (JSONArray) request.getAttribute("categories");
        JSONArray bookmarks = (JSONArray) request.getAttribute("bookmarks");

        JSONObject result = new JSONObject();
        result.put("msg", msg);
        result.put("categories", categories);
        result.put("bookmarks", bookmarks);

        request.setAttribute("lui-source", result);
    }

    public ActionForward editAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
    	// Builds the category and bookmark arrays for the edit page, then forwards to editAll
    	// without a message.
    	buildBookmarkAllJsonData(request);
        return getActionForward("editAll", mapping, form, request, response);
    }

    public ActionForward updateCatogory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {

        try {

            SysBookmarkPersonCategory category = null;

            String id = request.getParameter("categoryId");
            // An empty categoryId creates a new personal category. Otherwise the category is
            // loaded by id as SysBookmarkPersonCategory.
            if (StringUtil.isNull(id)) {
                category = new SysBookmarkPersonCategory();
            } else {
                category = (SysBookmarkPersonCategory) getSysBookmarkCategoryService(
                        request).findByPrimaryKey(id,
                                SysBookmarkPersonCategory.class, true);
            }

            String cateId = request.getParameter("parentId");
            SysBookmarkCategory parent = null;
            if (StringUtil.isNotNull(cateId)) {
                parent = (SysBookmarkCategory) getSysBookmarkCategoryService(
                        request).findByPrimaryKey(cateId);
            }

            // A category cannot be its own parent. Only a direct match of ids is checked here.
            if (parent != null && category.getFdId()
                    .equals(parent.getFdId())) {
                throw new Exception("父分类不可以是自己");
            }

            String fdName = request.getParameter("categoryName");
            // 记录日志
            if (UserOperHelper
                    .allowLogOper("updateCatogory", getServiceImp(request).getModelName())) {
                if (StringUtil.isNull(id)) {
                    // 仅记录增加操作
                    UserOperContentHelper
                            .putAdd(category.getFdId(), fdName, null)
                            .putSimple("fdParent",
                                    cateId);
                } else {
                    // 仅记录修改操作
                    UserOperContentHelper
                            .putUpdate(category)
                            .putSimple("fdName", category.getFdName(), fdName)
                            .putSimple("fdParent",
                                    category.getFdParent() == null ? ""
                                            : category.getFdParent().getFdId(),
                                    cateId);
                }
            }
            // The name and parent are set from the request on both paths. An empty parentId makes
            // the category a root.
            category.setFdName(fdName);
            category.setFdParent(parent);

            // Only a new category gets a creation time and creator. An existing one keeps its own.
            if (StringUtil.isNull(id)) {
                // 创建
                category.setDocCreateTime(new Date());
                category.setDocCreator(UserUtil.getUser());
                getSysBookmarkCategoryService(request).add(category);
            } else {
                // 更新
                getSysBookmarkCategoryService(request).update(category);
            }

            // After saving, the whole tree JSON is rebuilt so the client can redraw it from one
            // reply with the success message.
            buildBookmarkAllJsonData(request);
            buildJsonResultInfo(request,
                    ResourceUtil.getString("return.optSuccess"));
        } catch (Exception e) {
            // Errors go to the failure page through KmssReturnPage, unlike the delete endpoints,
            // which answer with a JSON message.
            e.printStackTrace();
            KmssMessages messages = new KmssMessages();
            messages.addError(e);
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("lui-source", mapping, form, request, response);
    }

    public ActionForward updateBookmark(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        try {
            SysBookmarkMain bookmark = null;

            String id = request.getParameter("bookmarkId");
            // An empty bookmarkId creates a new bookmark. Otherwise the existing bookmark is
            // loaded and edited in place.
            if (StringUtil.isNull(id)) {
                bookmark = new SysBookmarkMain();
            } else {
                bookmark = (SysBookmarkMain) getServiceImp(request).findByPrimaryKey(id);
            }

            String cateId = request.getParameter("parentId");
            String docSubject = request.getParameter("bookmarkName");
            String fdUrl = request.getParameter("bookmarkUrl");

            // Logging happens before the setters, so an update records the old subject, category
            // and URL next to the new values.
            if (UserOperHelper.allowLogOper("updateBookmark", getServiceImp(request).getModelName())) {
                if (StringUtil.isNull(id)) {
                    // 仅记录增加操作
                    UserOperContentHelper
                            .putAdd(bookmark.getFdId(), docSubject, null)
                            .putSimple("fdUrl", fdUrl)
                            .putSimple("fdParent", cateId);
                } else {
                    // 仅记录修改操作
                    UserOperContentHelper
                            .putUpdate(bookmark)
                            .putSimple("docSubject",
                                    bookmark.getDocSubject(),
                                    docSubject)
                            .putSimple("fdParent",
                                    bookmark.getDocCategory() == null ? ""
                                            : bookmark.getDocCategory()
                                                    .getFdId(),
                                    cateId)
                            .putSimple("fdUrl",
                                    bookmark.getFdUrl(), fdUrl);
                }
            }

            bookmark.setDocSubject(docSubject);
            bookmark.setFdUrl(fdUrl);

            // An empty parentId removes the bookmark from any category. Otherwise the category
            // found by that id is attached.
            if (StringUtil.isNotNull(cateId)) {
                SysBookmarkCategory category = (SysBookmarkCategory) getSysBookmarkCategoryService(
                        request).findByPrimaryKey(cateId);
                bookmark.setDocCategory(category);
            } else {
                bookmark.setDocCategory(null);
            }

            // Only new bookmarks are stamped with a creation time and the current user as creator.
            if (StringUtil.isNull(id)) {
                // 创建
                bookmark.setDocCreateTime(new Date());
                bookmark.setDocCreator(UserUtil.getUser());
                getServiceImp(request).add(bookmark);
            } else {
                // 更新
                getServiceImp(request).update(bookmark);
            }

            buildBookmarkAllJsonData(request);
            buildJsonResultInfo(request,
                    ResourceUtil.getString("return.optSuccess"));
        } catch (Exception e) {
            KmssMessages messages = new KmssMessages();
            messages.addError(e);
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("lui-source", mapping, form, request, response);
    }

    public ActionForward deleteBookmark(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        try {
            String id = request.getParameter("fdId");
            // The id is read from fdId and falls back to bookmarkId when fdId is blank, so both
            // client forms of the request work.
            if (StringUtils.isBlank(id)) {
                id = request.getParameter("bookmarkId");
            }

            getServiceImp(request).delete(id);
            buildBookmarkAllJsonData(request);
            buildJsonResultInfo(request,
                    ResourceUtil.getString("return.optSuccess"));
        } catch (Exception e) {
            // On failure the client gets {"msg": failure text} through the lui-failure forward,
            // with no tree data.
            e.printStackTrace();
            request.setAttribute("lui-source", new JSONObject().element("msg",
                    ResourceUtil.getString("return.optFailure")));
            return getActionForward("lui-failure", mapping, form, request, response);
        }
        return getActionForward("lui-source", mapping, form, request, response);
    }

    /* ********************************** */
    /* 删除收藏 */
    /* ********************************** */
    public ActionForward deleteBookmarkByUrl(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        String flag = "false";
        try {
            String url = request.getParameter("url");
            // Only the first bookmark found for the URL in any category is deleted. flag turns
            // "true" only when that delete succeeds.
            List list = getServiceImp(request).getBookedByUrlInAllCate(url);
            if (list.size() > 0 && list.get(0) instanceof SysBookmarkMain) {
                SysBookmarkMain model = (SysBookmarkMain) list.get(0);
                getServiceImp(request).delete(model);
                flag = "true";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject json = new JSONObject();
        json.put("flag", flag);
        // The JSON goes straight to the response writer, and returning null means no page is
        // rendered.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());

        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }

    public ActionForward deleteCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        try {
            String id = request.getParameter("categoryId");
            // After the category is deleted, the tree JSON is rebuilt from the database, so the
            // reply shows the state after deletion.
            getSysBookmarkCategoryService(request).delete(id);
            buildBookmarkAllJsonData(request);
            buildJsonResultInfo(request,
                    ResourceUtil.getString("return.optSuccess"));
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("lui-source", new JSONObject().element("msg",
                    ResourceUtil.getString("return.optFailure")));
            return getActionForward("lui-failure", mapping, form, request, response);
        }
        return getActionForward("lui-source", mapping, form, request, response);
    }

    /**
     * 当前页面是否已经收藏
     */
    public ActionForward isBooked(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            // Only POST is accepted. Other methods are recorded as an error and sent to the
            // failure forward.
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            String url = request.getParameter("url");
            Boolean isBooked = Boolean.FALSE;
            JSONObject json = new JSONObject();
            // An empty url skips the lookup and answers {"isBooked": false}. When a bookmark is
            // found, the reply also carries the fdId of the first match.
            if (StringUtil.isNotNull(url)) {
                List<?> list = getServiceImp(request).getBookedByUrlInAllCate(url);
                isBooked = !list.isEmpty();
                if (isBooked) {
                    json.element("fdId", ((SysBookmarkMain) list.get(0)).getFdId());
                }
            }
            request.setAttribute("lui-source", json.element("isBooked", isBooked));
        } catch (Exception e) {
            messages.addError(e);
        }
        // The return page is saved whether or not an error occurred. The forward then follows the
        // error state.
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(1).save(request);
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("lui-source", mapping, form, request, response);
    }

    /**
     * 获取当前文档被收藏的次数
     */
    public ActionForward markCountByModel(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        try {
            String modelName = request
                    .getParameter("fdModelName");
            String modelId = request.getParameter("fdModelId");
            // Loads the document being viewed by its id and class name. A count is written only
            // when that model implements ISysBookmarkModel, and otherwise the response is left
            // empty.
            IBaseModel model = getServiceImp(request).findByPrimaryKey(modelId,
                    modelName, true);
            if (model instanceof ISysBookmarkModel) {
                int count = getServiceImp(request).getMarkCountByModel(
                        (ISysBookmarkModel) model);
                JSONObject obj = new JSONObject();
                obj.put("count", count);
                // The count is written straight to the response as {"count": n}, and null is
                // returned, so no page follows.
                response.getWriter().write(obj.toString());
                response.getWriter().flush();
                response.getWriter().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询在此模块被收藏的数量
     */
    public ActionForward count(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            JSONObject json = new JSONObject();
            String fdModelName = request.getParameter("fdModelName");
            // Without fdModelName the reply is an empty JSON object with no count.
            if (StringUtil.isNotNull(fdModelName)) {
                String[] models = null;
                Map<String, Integer> knowledges = new HashMap<String, Integer>();
                // These two model names stand for the knowledge-base document, and each maps to
                // the knowledge type value tested in knowledgeHql.
                knowledges.put(
                        "com.selnotix.kmss.kms.wiki.model.KmsWikiMain", 2);
                knowledges.put(
                        "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge",
                        Integer.valueOf(1));
                Boolean isKnowledge = isKnowledge(fdModelName);
                if (isKnowledge) {
                    // When the knowledge-base document class is requested, both mapped model names
                    // are counted. Otherwise fdModelName is split on semicolons into one or more
                    // class names.
                    models = knowledges.keySet().toArray(new String[2]);
                } else {
                    models = fdModelName.split(";");
                }
                HQLInfo hqlInfo = new HQLInfo();
                hqlInfo.setWhereBlock("sysBookmarkMain.fdModelName in (:fdModelName)");
                hqlInfo.setParameter("fdModelName",
                        ArrayUtil.convertArrayToList(models));
                // Counts distinct fdModelId values, so a document bookmarked by several users
                // counts once.
                hqlInfo.setSelectBlock("count(distinct sysBookmarkMain.fdModelId)");
                // 构建HQL语句时进行where条件拼接
                    String type = request.getParameter("type");
                    // type=create limits the count to bookmarks made by the current user.
                    if ("create".equals(type)) {
                        hqlInfo.setWhereBlock(StringUtil.linkString(
                                hqlInfo.getWhereBlock(), " and ",
                                "sysBookmarkMain.docCreator.fdId=:userId"));
                    hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
                    }
                if (!isKnowledge) {
                    String joinBlock = "";
                    String whereBlock = "";
                    // Each class name gets its own alias, modelName_0, modelName_1 and so on,
                    // added to the from clause as a cross join. Its conditions form one bracketed
                    // group, and the groups are joined with "or".
                    for (int i = 0; i < models.length; i++) {
                            String asModelTableName = "modelName_" + i;
                        Class<?> modelClass = ClassUtils.forName(models[i]);
                        // A class that is not an IBaseModel is refused before it goes into the
                        // HQL. An unknown class name also fails, inside ClassUtils.forName.
                        if (!IBaseModel.class.isAssignableFrom(modelClass)) {
                            throw new UnexpectedRequestException();
                        }
                        joinBlock += " , " + modelClass.getName() + " " + asModelTableName;
                            String rightStr = " ((sysBookmarkMain.fdModelId = " + asModelTableName + ".fdId)";
                        // An instance is created only to test which interfaces the model
                        // implements. Edition models add a condition that keeps only the newest
                        // version.
                        Object mainModel = modelClass.newInstance();
                        if (mainModel instanceof ISysEditionMainModel || mainModel instanceof ISysEditionAutoDeleteModel) {
                                rightStr += " and (" + asModelTableName + ".docIsNewVersion = :docIsNewVersion)";
                            hqlInfo.setParameter("docIsNewVersion", Boolean.TRUE);
                        }
                            // For soft-delete models, the docDeleteFlag in hqlInfo picks the rows:
                            // 0 keeps only flag 0, 1 keeps only flag 1, and any other value adds
                            // no flag condition.
                            if (SysRecycleUtil.isEnableSoftDelete(models[i])) {
                                int docDeleteFlag = hqlInfo.getDocDeleteFlag();
                                switch (docDeleteFlag) {
                                    case 0:
                                        rightStr += " and (" + asModelTableName + ".docDeleteFlag=0)";
                                        break;
                                    case 1:
                                        rightStr += " and (" + asModelTableName + ".docDeleteFlag =1)";
                                        break;
                                    default:
                                        break;
                                }
                            }
                            rightStr += ")";
                            // For "A;B" the joins become " , A modelName_0 , B modelName_1", and
                            // the groups become "((... = modelName_0.fdId)...) or ((... =
                            // modelName_1.fdId)...)", which is then bracketed and joined with
                            // "and".
                            whereBlock = StringUtil.linkString(whereBlock,
                                    " or ", rightStr);
                    }
                    if (StringUtil.isNotNull(whereBlock)) {
                        hqlInfo.setWhereBlock(
                                StringUtil.linkString(hqlInfo.getWhereBlock(),
                                        " and ", "(" + whereBlock + ")"));
                    }
                    if (StringUtil.isNotNull(joinBlock)) {
                        hqlInfo.setJoinBlock(joinBlock);
                    }
                } else {
                    knowledgeHql(hqlInfo, models, knowledges);
                }
                // The select holds a single count expression, so the first row is the whole
                // result.
                List<Long> modelCount = getServiceImp(request).findValue(hqlInfo);
                json.element("count", modelCount.get(0));
            }
            request.setAttribute("lui-source", json);
        } catch (Exception e) {
            messages.addError(e);
        }
        // Errors are shown on the failure page. On success the count JSON is returned as
        // lui-source.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("lui-source", mapping,
                form, request, response);
    }

    /**
     * 是否是知识库文档
     */
    private Boolean isKnowledge(String fdModelName) {
        // Only an exact match on the knowledge-base document class name counts. A list that
        // contains it among other names does not.
        return "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc"
                .equals(fdModelName);
    }

    /**
     * 构建知识库文档统计HQL
     */
    private void knowledgeHql(HQLInfo hqlInfo, String[] models,
                              Map<String, Integer> knowledges) {
        // Joins the knowledge-base document table once as modelName_knowledge and requires the
        // bookmark's model id to match a current-version row.
        String asModelTableName = "modelName_knowledge";
        hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
                " and ", " (sysBookmarkMain.fdModelId = " + asModelTableName
                        + ".fdId) and (" + asModelTableName
                        + ".docIsNewVersion = :docIsNewVersion)"));
        hqlInfo.setParameter("docIsNewVersion", Boolean.TRUE);
        hqlInfo.setJoinBlock(" , "
                + "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc"
                + " " + asModelTableName);

        String whereBlock = "";
        // A knowledge-type clause is added only for mapped models whose soft delete is enabled.
        // Each clause binds its own parameter, fdKnowledgeType_i, to the value from the map.
        for (int i = 0; i < models.length; i++) {
            if (SysRecycleUtil.isEnableSoftDelete(models[i])) {
                int docDeleteFlag = hqlInfo.getDocDeleteFlag();
                String rightBlock = "(";
                // The delete-flag choice works as in count: 0 or 1 restricts the rows, and other
                // values add nothing before the type test.
                switch (docDeleteFlag) {
                    case 0:
                        rightBlock += asModelTableName
                                + ".docDeleteFlag=0 and ";
                        break;
                    case 1:
                        rightBlock += asModelTableName
                                + ".docDeleteFlag=1 and ";
                        break;
                    default:
                        break;
                }
                rightBlock += asModelTableName + ".fdKnowledgeType=:fdKnowledgeType_"
                        + i;
                rightBlock += ")";
                hqlInfo.setParameter("fdKnowledgeType_" + i, knowledges.get(models[i]));
                whereBlock = StringUtil.linkString(whereBlock,
                        " or ", rightBlock);
            }
        }
        // The clauses are ORed and then bracketed, so they are joined to the rest of the where
        // block as one "and" term. If no model qualified, whereBlock stays empty.
        if (StringUtil.isNotNull(whereBlock)) {
            whereBlock = "(" + whereBlock + ")";
        }
        hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
                " and ", whereBlock));
    }

    public ActionForward view(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                              HttpServletResponse response)
		    throws Exception {
	TimeCounter.logCurrentTime("Action-view", true, getClass());
	KmssMessages messages = new KmssMessages();
	try {
	    // Loads the bookmark into the form for display. Any error is collected and sent to the
	    // failure page instead of the view.
	    loadActionForm(mapping, form, request, response);
	} catch (Exception e) {
	    messages.addError(e);
	}
	TimeCounter.logCurrentTime("Action-view", false, getClass());
	if (messages.hasError()) {
	    KmssReturnPage.getInstance(request).addMessages(messages)
		    .addButton(0).save(request);
	    return getActionForward("failure", mapping, form, request, response);
	}
	return getActionForward("view", mapping, form, request, response);
    }

}
