/*
 * Serves the notification to-do list pages. It turns request parameters into a paged HQL query
 * over pending to-dos or their completion records, formats the rows, and returns category data for
 * a navigation tree. Both list and search go through prepareQueryData, which builds a where block
 * step by step, binds parameters on one HQLInfo, adds the star filter and a default sort, and then
 * picks the done-info service or the to-do service depending on whether dataType contains "done".
 * In both list and search the formatting step uses the to-do service's formatTodoData, with extra
 * attributes chosen per view, and the three services are fetched from Spring on first use and
 * cached in fields.
 */
package com.selnotix.kmss.sys.notify.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.model.SysNotifyCategory;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCategoryService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoDoneInfoService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.util.SysNotifyConfigUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class SysNotifyMainIndexAction extends DataAction {

    /**
     * Cached service references, each filled lazily by its getter; code should go through the
     * getters, since the fields stay null until the first getter call.
     */
    private ISysNotifyTodoService todoService;
    private ISysNotifyTodoDoneInfoService todoDoneInfoService;
    private ISysNotifyCategoryService sysNotifyCategoryService;

    /**
     * The request argument is not used, so callers such as prepareOrgWhereBlock can pass null.
     */
    protected IBaseService getCategoryServiceImp(HttpServletRequest request) {
        if (sysNotifyCategoryService == null) {
            sysNotifyCategoryService = (ISysNotifyCategoryService) SpringBeanUtil
                    .getBean("sysNotifyCategoryService");
        }
        return sysNotifyCategoryService;
    }

    @Override
    protected String getParentProperty() {
        return null;
    }

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // Looks up the bean once and keeps it; this service runs the pending to-do query and also
        // formats rows for both pending and done lists.
        if (todoService == null) {
            todoService = (ISysNotifyTodoService) SpringBeanUtil
                    .getBean("sysNotifyTodoService");
        }
        return todoService;
    }

    public ISysNotifyTodoDoneInfoService getTodoDoneInfoService() {
        // Resolved only when a done view is queried; pending views never touch this service.
        if (todoDoneInfoService == null) {
            todoDoneInfoService = (ISysNotifyTodoDoneInfoService) SpringBeanUtil
                    .getBean("sysNotifyTodoDoneInfoService");
        }
        return todoDoneInfoService;
    }

    /**
     * Handles the list view: queries through prepareQueryData, optionally records the query in the
     * operation log, formats the rows and stores them under "queryPage" with the app-name display
     * settings. Any exception, including a non-numeric page parameter or fdType, is collected into
     * messages and leads to the "failure" forward instead of "list".
     */
    public ActionForward list(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-list", true,
                getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Defaults to true; only the exact value "false" switches to the management view over
            // other users' to-dos.
            boolean owner = !"false"
                    .equals(request.getParameter("owner"));// 是否自己的待办

            String dataType = request.getParameter("dataType");
            boolean isShowFinish = dataType != null
                    && dataType.indexOf("done") != -1;
            

            Page queryPage = prepareQueryData(request);

            List list = queryPage.getList();
            // Logging metadata: the model name follows the done flag, and the event type is set
            // only for the four known dataType values; any other value leaves it empty.
            if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
            	String evenType = "";
            	String modelName = "";
            	if(isShowFinish){
            		modelName = "com.selnotix.kmss.sys.notify.model.SysNotifyTodoDoneInfo";
            	} else {
            		modelName = "com.selnotix.kmss.sys.notify.model.SysNotifyTodo";
            	}
            	if("todo".equals(dataType)){
            		evenType = ResourceUtil.getString("sys-notify:sysNotifyTodo.tab.title1");
            	}
            	if("toview".equals(dataType)){
            		evenType = ResourceUtil.getString("sys-notify:sysNotifyTodo.tab.title2");
            	}
            	if("tododone".equals(dataType)){
            		evenType = ResourceUtil.getString("sys-notify:sysNotifyTodo.tab.title3");
            	}
            	if("toviewdone".equals(dataType)){
            		evenType = ResourceUtil.getString("sys-notify:sysNotifyTodo.tab.title4");
            	}
            	UserOperHelper.setEventType(evenType);
            	UserOperHelper.setModelNameAndModelDesc(modelName);
				// Only lists of base models are recorded as found records; an empty list or rows
				// of another type skip this step.
				if (!ArrayUtil.isEmpty(list)
						&& list.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(list);
				}
            }
            // 需要额外处理的属性参数列表
            List<String> cfgList = new ArrayList<String>();
            // Read state is requested only for one's own pending items and star data only for
            // one's own items, matching the star filter that prepareQueryData applies only when
            // owner is true.
            if (owner) {
                if (!isShowFinish) {
                    cfgList.add("read");// 已阅状态
                }
                // 加星信息
                cfgList.add("star");
            }
            // 模块
            cfgList.add("modelNameText");


            // 渲染
            cfgList.add("extendContents");

            // 完成状态信息
            if (isShowFinish) {
                // Finish time exists only on completion rows, so it is requested only in the done
                // view.
                cfgList.add("finishTime");
            }
            // The page's rows are replaced by the formatted result, so the page stored under
            // "queryPage" holds formatted rows, not raw query rows.
            queryPage.setList(((ISysNotifyTodoService) getServiceImp(request)).formatTodoData(
                    new RequestContext(request), queryPage.getList(), cfgList));


            request.setAttribute("queryPage", queryPage);
            request.setAttribute("showApp",SysNotifyConfigUtil.getFdDisplayAppName());
            request.setAttribute("showAppHome", SysNotifyConfigUtil.getFdDisplayAppNameHome());
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-list", false,
                getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            return getActionForward("list", mapping, form, request, response);
        }
    }

    /**
     * Returns defaultValue for a null or empty string; a non-numeric value makes Integer.parseInt
     * throw NumberFormatException, which list and search turn into the failure page. Example: "3"
     * gives 3, null gives defaultValue.
     */
    private int convertToNumber(String numberStr, int defaultValue) {
        int number = defaultValue;
        if (StringUtil.isNotNull(numberStr)) {
            number = Integer.parseInt(numberStr);
        }
        return number;
    }

    /**
     * Returns null when orderby is empty or has characters other than letters, digits, underscore,
     * dot and comma, which leaves sorting to setTodoOrder or setDoneOrder. Example: orderby
     * "fdLevel" with ordertype "down" gives "fdLevel desc"; any other ordertype gives "fdLevel "
     * and the database's default ascending order.
     */
    private String getQueryOrderBy(String orderby, String ordertype) {
        String wholeOrderBy = null;
        // 排序字段直接拼入查询语句，只接受字段名形式的值
        if (StringUtil.isNotNull(orderby) && orderby.matches("[\\w.,]+")) {
            String sortColumn = orderby;
            String sortRule = (ordertype != null && ordertype.equalsIgnoreCase("down"))
                    ? "desc"
                    : "";
            wholeOrderBy = sortColumn + " " + sortRule;
        }
        return wholeOrderBy;
    }

    /**
     * 准备查询数据
     *
     * @param request
     * @return
     */
    private Page prepareQueryData(HttpServletRequest request) throws Exception {
        boolean owner = !"false"
                .equals(request.getParameter("owner"));// 是否自己的待办

        String dataType = request.getParameter("dataType");
        boolean isShowFinish = dataType != null
                && dataType.indexOf("done") != -1;
                

        // pageno defaults to 0 and rowsize to the configured system row size when the parameters
        // are absent.
        int pageno = convertToNumber(request.getParameter("pageno"), 0);
        int rowsize = convertToNumber(request.getParameter("rowsize"),
                SysConfigParameters.getRowSize());

        String wholeOrderBy = getQueryOrderBy(request.getParameter("orderby"),
                request.getParameter("ordertype"));

        HQLInfo hqlInfo = new HQLInfo();

        // This order may still be rewritten by setDoneOrder or setTodoOrder, which run just before
        // the query.
        hqlInfo.setOrderBy(wholeOrderBy);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);

        // WHERE 部份
        StringBuffer whereStr = new StringBuffer();
        String prefixTodo = "";
        if (isShowFinish) {
            whereStr.append("sysNotifyTodoDoneInfo.orgElement.");
            prefixTodo = "sysNotifyTodoDoneInfo.todo.";
        } else {
            whereStr.append("sysNotifyTodo.hbmTodoTargets.");
            prefixTodo = "sysNotifyTodo.";
        }

        // ------- 是自己的待办 --------//
        if (owner) {
            // 非管理页面处理
            whereStr.append("fdId = :userId ");
            // In the owner view the id always comes from the logged-in user, and any userId
            // parameter is ignored.
            hqlInfo.setParameter("userId", UserUtil.getKMSSUser().getUserId());
        } else {
            // 管理页面处理
            String userId = request.getParameter("userId");
            if (StringUtil.isNotNull(userId)) {
                whereStr.append("fdId = :userId ");
                hqlInfo.setParameter("userId", userId);
            } else {
                // Without a userId the management view places no restriction on the user, but this
                // clause keeps the block non-empty so every later filter can begin with " and ".
                whereStr.append("fdId is not null ");
            }
        }

        // 待办类型
        CriteriaValue cv = new CriteriaValue(request);
        String fdType = cv.poll("fdType");
        String _pFdType = request.getParameter("fdType");
        // The criteria value takes precedence over the plain request parameter; fdAppName,
        // fdModelName, fdSubject, fdCateId and fdCreateTime below follow the same rule.
        fdType = StringUtil.isNotNull(fdType) ? fdType : _pFdType;
        if (StringUtil.isNotNull(fdType)) {
        	// fdType = '13' 表示同时查询类型1和类型3
            if("13".equals(fdType)){
                List<Integer> fdTypes = new ArrayList<Integer>();
                fdTypes.add(1);
                // Binds the list [1, 3] under fdTypes, a name separate from the single fdType
                // parameter of the other branch.
                fdTypes.add(3);
                whereStr.append(" and ").append(prefixTodo).append("fdType in (:fdTypes)");
                hqlInfo.setParameter("fdTypes", fdTypes);
            }else{
                whereStr.append(" and ").append(prefixTodo).append("fdType=:fdType");
                try {
                    // Any other value must parse as an integer; "2" binds 2, while "abc" raises a
                    // RuntimeException that list turns into the failure page.
                    hqlInfo.setParameter("fdType", Integer.valueOf(fdType));
                } catch (Exception e) {
                    throw new RuntimeException("SQL参数fdType中包括非法值");
                }
            }
        }

        // 应用名称
        String fdAppName = request.getParameter("fdAppName");
        String _fdAppName = cv.poll("fdAppName");
        fdAppName = StringUtil.isNotNull(_fdAppName) ? _fdAppName : fdAppName;
        if (StringUtil.isNotNull(fdAppName)) {
            // Either of these names, in any letter case, selects rows whose fdAppName is null; no
            // parameter is bound in this branch.
            if ("ekp.notify".equalsIgnoreCase(fdAppName) || "ekp".equalsIgnoreCase(fdAppName)) {
                whereStr.append(" and ").append(prefixTodo).append("fdAppName is null");
            } else {
                whereStr.append(" and ").append(prefixTodo).append("fdAppName=:fdAppName");
                hqlInfo.setParameter("fdAppName", fdAppName);
            }
        }

        // 应用模块
        String[] fdModelName = cv.polls("fdModelName");
        // Falls back to a single fdModelName request parameter, and an empty one leaves the module
        // filter off. The bound name fdModelNames differs from fdModelName used by
        // prepareCateWhereBlock, so both filters can coexist on one HQLInfo.
        if (fdModelName == null) {
            String modelName = request.getParameter("fdModelName");
            fdModelName = StringUtil.isNotNull(modelName)
                          ? new String[] { modelName }
                          : null;
        }
        if (fdModelName != null) {
            whereStr.append(" and ").append(prefixTodo).append("fdModelName in (:fdModelNames)");
            hqlInfo.setParameter("fdModelNames", Arrays.asList(fdModelName));
        }

        // 待办主题
        String fdSubject = cv.poll("fdSubject");
        if (StringUtil.isNull(fdSubject)) {
            fdSubject = request.getParameter("fdSubject");
        }
        if (StringUtil.isNotNull(fdSubject)) {
            // Subject search ignores case because both the column (through LOWER) and the term are
            // lowercased, and the term is wrapped in % for a contains match; "Report" binds
            // "%report%".
            fdSubject = fdSubject.toLowerCase();
            whereStr.append(" and LOWER(").append(prefixTodo).append("fdSubject) like :fdSubject");
            hqlInfo.setParameter("fdSubject", "%" + fdSubject + "%");
        }

        // 分类查询条件
        String fdCateId = cv.poll("fdCateId");
        String _fdCateId = request.getParameter("q.cateId");
        fdCateId = StringUtil.isNotNull(fdCateId) ? fdCateId : _fdCateId;
        if (StringUtil.isNotNull(fdCateId)) {
            Map<String, List<String>> cateValues = ((ISysNotifyCategoryService) getCategoryServiceImp(
                    request)).getCateCondtionValues(fdCateId);
            // "-1" is the "others" entry built by path: it gets only the negated block, while a
            // real category also restricts creators by the category's org scope.
            if ("-1".equals(fdCateId)) {
                whereStr.append(prepareCateWhereBlock4Other(cateValues, hqlInfo, prefixTodo));
            } else {
                whereStr.append(prepareCateWhereBlock(cateValues, hqlInfo, prefixTodo));
                whereStr.append(prepareOrgWhereBlock(fdCateId, prefixTodo));
            }
        }

        // 创建人查询条件
        String[] docCreatorIds = cv.polls("docCreator");
        if (docCreatorIds != null && docCreatorIds.length > 0) {
            List list = Arrays.asList(docCreatorIds);
            whereStr.append(" and ").append(prefixTodo).append("docCreator.fdId in (:docCreatorIds) ");
            hqlInfo.setParameter("docCreatorIds", list);
        }

        // 创建时间条件
        String[] fdCreateTime = cv.polls("fdCreateTime");
        String fdBeginCreateTime = null;
        String fdEndCreateTime = null;
        // Criteria values carry the range as an array with begin at index 0 and end at index 1;
        // otherwise two separate request parameters are read. Either bound may be empty and is
        // then skipped.
        if (fdCreateTime != null) {
            fdBeginCreateTime = fdCreateTime[0];
            fdEndCreateTime = fdCreateTime[1];
        } else {
            fdBeginCreateTime = request.getParameter("fdBeginCreateTime");
            fdEndCreateTime = request.getParameter("fdEndCreateTime");
        }
        if (StringUtil.isNotNull(fdBeginCreateTime)) {
            whereStr.append(" and ").append(prefixTodo).append("fdCreateTime >=:fdBeginCreateTime");
            hqlInfo.setParameter("fdBeginCreateTime", DateUtil
                    .convertStringToDate(fdBeginCreateTime, "date", request.getLocale()));
        }
        if (StringUtil.isNotNull(fdEndCreateTime)) {
            whereStr.append(" and ").append(prefixTodo).append("fdCreateTime <=:fdEndCreateTime");
            Date d = DateUtil.convertStringToDate(fdEndCreateTime, "date", request.getLocale());
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            // The end date is moved forward one calendar day before binding, so when the date
            // parses to the start of its day, items created at any time on the end day still pass
            // the <= test; an end of day D binds D+1 at 00:00.
            c.add(Calendar.DATE, 1);
            hqlInfo.setParameter("fdEndCreateTime", c.getTime());
        }

        // 完成时间条件
        if (isShowFinish) {
            // Finish-time bounds apply only to completion records, read plain request parameters,
            // and the end bound gets the same one-day shift.
            String fdBeginFinishTime = request.getParameter("fdBeginFinishTime");
            if (StringUtil.isNotNull(fdBeginFinishTime)) {
                whereStr.append(" and " + "sysNotifyTodoDoneInfo.fdFinishTime >=:fdBeginFinishTime");
                hqlInfo.setParameter("fdBeginFinishTime", DateUtil
                        .convertStringToDate(fdBeginFinishTime, "date",
                                request.getLocale()));
            }
            String fdEndFinishTime = request.getParameter("fdEndFinishTime");
            if (StringUtil.isNotNull(fdEndFinishTime)) {
                whereStr.append(" and " + "sysNotifyTodoDoneInfo.fdFinishTime <=:fdEndFinishTime");
                Date d = DateUtil.convertStringToDate(fdEndFinishTime, "date", request.getLocale());
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                c.add(Calendar.DATE, 1);
                hqlInfo.setParameter("fdEndFinishTime", c.getTime());
            }
        }

        // 合并查询条件
        hqlInfo.setWhereBlock(whereStr.toString());

        // 加星条件
        if (owner) {// 只有是自己待办才支持“加星”
            setStarCondition(request, hqlInfo, isShowFinish);
        }
        hqlInfo.setDistinctType(1);
        // Each view gets its own sort defaults, applied after the where block is final, and the
        // page comes from the service that matches the query root.
        if (isShowFinish) {// 待办已完成数据查询
            setDoneOrder(hqlInfo);
            return getTodoDoneInfoService().findPage(hqlInfo);
        } else {// 待办待阅数据查询
            setTodoOrder(hqlInfo);
            return getServiceImp(request).findPage(hqlInfo);

        }
    }

    /**
     * 根据分类等条件生成查询语句片段
     * @param cateValues
     * @param hqlInfo
     * @return
     */
    private String prepareCateWhereBlock(Map<String, List<String>> cateValues,
            HQLInfo hqlInfo, String prefix) {
        // Builds an OR of the category's conditions: model names, hierarchy-id substrings with one
        // parameter per id (_cateId_0, _cateId_1, ...) and template ids. Example: model [A], cate
        // [X, Y], template [] yields " and (  …fdModelName in (:fdModelName)  or  …fdHierarchyId
        // like :_cateId_0 or  …fdHierarchyId like :_cateId_1) ". With all three lists empty it
        // returns " and ( 1!=1) ", so a category without conditions matches no rows.
        StringBuffer sbCate = new StringBuffer();
        List<String> models = cateValues.get("model");
        if (!models.isEmpty()) {
            sbCate.append(
                    " " + prefix + "fdModelName in (:fdModelName) ");
            hqlInfo.setParameter("fdModelName", models);
        }
        List<String> cateIds = cateValues.get("cate");
        if (!cateIds.isEmpty()) {
            if (!models.isEmpty()) {
                sbCate.append(" or ");
            }
            for (int i = 0; i < cateIds.size(); i++) {
                if (i > 0) {
                    sbCate.append(" or ");
                }
                sbCate.append(
                        " " + prefix + "fdHierarchyId like :_cateId_" + i);
                hqlInfo.setParameter("_cateId_" + i,
                        "%" + cateIds.get(i) + "%");
            }
        }
        List<String> tempIds = cateValues.get("template");
        if (!tempIds.isEmpty()) {
            // A separator is added only after an earlier part was written, so the group never
            // starts with "or".
            if (!models.isEmpty() || !cateIds.isEmpty()) {
                sbCate.append(" or ");
            }
            sbCate.append(
                    " " + prefix + "fdTemplateId in (:tempIds) ");
            hqlInfo.setParameter("tempIds", tempIds);
        }
        if (sbCate.length() > 0) {
            return " and ( " + sbCate.toString() + ") ";
        } else {
            return " and ( 1!=1) ";
        }
    }

    /**
     * 根据分类 [其他]  等条件生成查询语句片段
     * @param cateValues
     * @param hqlInfo
     * @return
     */
    private String prepareCateWhereBlock4Other(Map<String, List<String>> cateValues,
            HQLInfo hqlInfo, String prefix) {
        // Inverse of prepareCateWhereBlock for the "others" entry: every condition is negated and
        // joined with AND, so a row passes only if it matches none of the collected models,
        // hierarchy ids or templates. When all lists are empty it returns an empty string, which
        // places no restriction, unlike the 1!=1 of the positive block.
        StringBuffer sbCate = new StringBuffer();
        List<String> models = cateValues.get("model");
        if (!models.isEmpty()) {
            sbCate.append(" " + prefix + "fdModelName not in (:fdModelName) ");
            // Parameter names match those of prepareCateWhereBlock; prepareQueryData calls only
            // one of the two builders per query, so they do not collide.
            hqlInfo.setParameter("fdModelName", models);
        }
        List<String> cateIds = cateValues.get("cate");
        if (!cateIds.isEmpty()) {
            if (!models.isEmpty()) {
                sbCate.append(" and ");
            }
            for (int i = 0; i < cateIds.size(); i++) {
                if (i > 0) {
                    sbCate.append(" and ");
                }
                sbCate.append(" " + prefix + "fdHierarchyId not like :_cateId_" + i);
                hqlInfo.setParameter("_cateId_" + i, "%" + cateIds.get(i) + "%");
            }
        }
        List<String> tempIds = cateValues.get("template");
        if (!tempIds.isEmpty()) {
            if (!models.isEmpty() || !cateIds.isEmpty()) {
                sbCate.append(" and ");
            }
            sbCate.append(" " + prefix + "fdTemplateId not in (:tempIds) ");
            hqlInfo.setParameter("tempIds", tempIds);
        }
        if (sbCate.length() > 0) {
            return " and ( " + sbCate.toString() + ") ";
        } else {
            return "";
        }
    }
    
    /**
     * 根据作用域等生成查询语句片段
     * @param fdCateId
     * @return
     * @throws Exception
     */
    private String prepareOrgWhereBlock(String fdCateId , String prefixTodo) throws Exception {
        // Returns an empty string when the id is empty, the category is not found, or it has no
        // org scope; otherwise it returns an OR of creator hierarchy-id substring matches, one per
        // org element. Seeding the group with 1=0 lets every element be appended with " or "
        // without changing the result.
        StringBuffer sbOrg = new StringBuffer();
        if (StringUtil.isNotNull(fdCateId)) {
            SysNotifyCategory sysNotifyCategory = (SysNotifyCategory) getCategoryServiceImp(null)
                    .findByPrimaryKey(fdCateId);
            if (sysNotifyCategory != null) {
                List<SysOrgElement> orgs = sysNotifyCategory.getFdOrgOrDepts();
                if (orgs != null && orgs.size() > 0) {
                    sbOrg.append(" and (1=0");
                    for (SysOrgElement org : orgs) {
                        sbOrg.append(" or ").append(prefixTodo).append("docCreator.fdHierarchyId like '%").append(org
                                .getFdId()).append("%'");
                    }
                    sbOrg.append(")");
                }
            }
        }
        return sbOrg.toString();
    }

    /**
     * 已处理页面，默认排序字段
     *
     * @param hqlInfo
     */
    private void setDoneOrder(HQLInfo hqlInfo) {
        // In the done view, a sort on fdCreateTime becomes a sort on finish time and fdLevel
        // becomes the to-do's level; "fdCreateTime desc" turns into
        // "sysNotifyTodoDoneInfo.fdFinishTime desc". A blank order, or one naming any other field,
        // is replaced by finish time descending.
        String order = hqlInfo.getOrderBy();
        if (StringUtils.isNotBlank(order)) {
            if (order.contains("fdCreateTime")) {
                hqlInfo.setOrderBy(order.replace("fdCreateTime",
                        "sysNotifyTodoDoneInfo.fdFinishTime"));
                return;
            }
            if (order.contains("fdLevel")) {
                hqlInfo.setOrderBy(order.replace("fdLevel",
                        "sysNotifyTodoDoneInfo.todo.fdLevel"));
                return;
            }
        }
        hqlInfo.setOrderBy(" sysNotifyTodoDoneInfo.fdFinishTime desc");
    }

    /**
     * 待办页面，默认排序字段
     *
     * @param hqlInfo
     */
    private void setTodoOrder(HQLInfo hqlInfo) {
        // In the pending view a requested order is kept unchanged; only a blank one falls back to
        // newest-created first.
        String order = hqlInfo.getOrderBy();
        if (StringUtils.isBlank(order)) {
            hqlInfo.setOrderBy("sysNotifyTodo.fdCreateTime desc");
        }
    }

    @SuppressWarnings("unchecked")
    public ActionForward path(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Serves category tree data under "lui-source": a blank currId requests the current
        // category itself, otherwise the other categories. currId only selects the branch, since
        // both helpers read the category id from fdCateId, and the forwards go straight through
        // mapping.findForward.
        TimeCounter.logCurrentTime("Action-getCategory", true,
                getClass());
        KmssMessages messages = new KmssMessages();
        try {
            JSONArray array = new JSONArray();
            // 获取当前文件夹对象
            String currId = request.getParameter("currId");
            if (StringUtils.isBlank(currId)) {
                array = getHierarchyCategory(request);
            } else {
                array = getSublingCategory(request);
            }
            request.setAttribute("lui-source", array);
        } catch (Exception e) {
            messages.addError(e);
            e.printStackTrace();
        }
        TimeCounter.logCurrentTime("Action-getCategory", false,
                getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("lui-source");
        }
    }

    // 列表搜索
    public ActionForward search(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Like list but with no operation logging and no owner-dependent read or star attributes;
        // it requests creator avatar data instead, sets no app-name display attributes, and
        // renders through the same "list" forward.
        TimeCounter.logCurrentTime("Action-search", true,
                getClass());
        KmssMessages messages = new KmssMessages();


        try {
            String dataType = request.getParameter("dataType");
            boolean isShowFinish = dataType != null
                    && dataType.indexOf("done") != -1;

            // 需要额外处理的属性参数列表
            List<String> cfgList = new ArrayList<String>();
            // 模块
            cfgList.add("modelNameText");
            // 渲染
            cfgList.add("extendContents");
            //发起人头像信息
            cfgList.add("creatorHeadUrl");
            // 完成状态信息
            if (isShowFinish) {
                cfgList.add("finishTime");
            }

            Page page = prepareQueryData(request);
            page.setList(((ISysNotifyTodoService) getServiceImp(request)).formatTodoData(
                    new RequestContext(request),page.getList(), cfgList));
            
            request.setAttribute("queryPage", page);
        } catch (Exception e) {
            messages.addError(e);
            e.printStackTrace();
        }

        TimeCounter.logCurrentTime("Action-search", false,
                getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            return getActionForward("list", mapping, form, request, response);
        }
    }

    private SysNotifyTodo getTodoRender(Object[] record) {
        SysNotifyTodo todo = new SysNotifyTodo();
        todo.setFdId((String) record[0]);
        todo.setFdAppName((String) record[1]);
        todo.setFdModelName((String) record[2]);
        todo.setFdModelId((String) record[3]);
        todo.setFdCreateTime((Timestamp) record[4]);
        todo.setFdSubject((String) record[5]);
        todo.setFdType((Integer) record[6]);
        todo.setFdKey((String) record[7]);
        todo.setFdBundle((String) record[8]);
        todo.setFdReplaceText((String) record[9]);
        todo.setFdLink((String) record[10]);
        todo.setFdLevel((Integer) record[11]);
        SysOrgPerson p = new SysOrgPerson();
        p.setFdId((String) record[12]);
        todo.setDocCreator(p);
        todo.setFdExtendContent((String) record[13]);
        todo.setFinishTime((Timestamp) record[14]);
        return todo;
    }

    private String getSearchQuerySql(boolean isCount) {
        StringBuffer sql = new StringBuffer();
        // 先去待办表查一次，然后union all一次完成表进行查询
        if (isCount) {
            sql.append("select count(1) from (")
                    .append("select todo.fd_id from sys_notify_todo todo left join sys_notify_todotarget target on target.fd_todoid=todo.fd_id ")
                    .append("where target.fd_orgid=:fdOrgId and todo.fd_subject like :fdSubject ")
                    .append("union all ")
                    .append("select  todo.fd_id from sys_notify_todo todo left join sys_notify_todo_done_info done on todo.fd_id=done.fd_todoid ")
                    .append("where done.fd_elementid=:eleId and todo.fd_subject like :_fdSubject")
                    .append(") t"); // 注意别名
            return sql.toString();
        } else {
            sql.append("select * from (")
                    .append("select todo.fd_id,todo.fd_app_name,todo.fd_model_name,todo.fd_model_id,todo.fd_create_time,todo.fd_subject,todo.fd_type,todo.fd_key,todo.fd_bundle,todo.fd_replace_text,todo.fd_link,todo.fd_level,todo.doc_creator_id,todo.fd_extend_content,null as fd_finish_time ")
                    .append("from sys_notify_todo todo left join sys_notify_todotarget target on target.fd_todoid=todo.fd_id ")
                    .append("where target.fd_orgid=:fdOrgId and todo.fd_subject like :fdSubject ")
                    .append("union all ")
                    .append("select todo.fd_id,todo.fd_app_name,todo.fd_model_name,todo.fd_model_id,todo.fd_create_time,todo.fd_subject,todo.fd_type,todo.fd_key,todo.fd_bundle,todo.fd_replace_text,todo.fd_link,todo.fd_level,todo.doc_creator_id,todo.fd_extend_content,done.fd_finish_time ")
                    .append("from sys_notify_todo todo left join sys_notify_todo_done_info done on todo.fd_id=done.fd_todoid ")
                    .append("where done.fd_elementid=:eleId and todo.fd_subject like :_fdSubject")
                    .append(")t order by fd_create_time desc"); // 注意别名
            return sql.toString();
        }
    }

    @SuppressWarnings("unchecked")
    private JSONArray getSublingCategory(HttpServletRequest request)
            throws Exception {
        // Returns each category except the current one and those with fdCateType 1 as a leaf node,
        // with an empty children array and autoFetch false. It then appends the "others" entry
        // with the numeric value -1 unless "others" is already current, labelled in the JVM
        // default locale rather than the request's.
        JSONArray array = new JSONArray();
        String currId = request.getParameter("fdCateId");
        // 排除 fdCateType 为 1 的分类
        HQLInfo cateHqlInfo = new HQLInfo();
        cateHqlInfo.setWhereBlock(
                " sysNotifyCategory.fdId !=:fdCateId and sysNotifyCategory.fdCateType !=1");
        cateHqlInfo.setParameter("fdCateId", currId);
        List<SysNotifyCategory> cateList = (List<SysNotifyCategory>) getCategoryServiceImp(
                request).findList(cateHqlInfo);
        for (SysNotifyCategory cate : cateList) {
            JSONObject row = new JSONObject();
            row.put("text", cate.getFdName());
            row.put("value", cate.getFdId());
            row.put("autoFetch", false);// 无子节点
            row.put("children", new JSONArray());
            array.add(row);
        }

        if (!"-1".equals(currId)) {
            JSONObject row = new JSONObject();
            row.put("text", ResourceUtil
                    .getString("sys-notify:sysNotifyTodo.cate.others",
                            Locale.getDefault()));
            row.put("value", -1);
            row.put("autoFetch", false);// 无子节点
            row.put("children", new JSONArray());
            array.add(row);
        }
        return array;
    }

    private JSONArray getHierarchyCategory(HttpServletRequest request)
            throws Exception {
        // Returns an empty array for a blank fdCateId and a single "others" entry with the string
        // value "-1" for "-1"; otherwise it returns the matching category, so an unknown id or a
        // category of type 1 yields an empty array.
        String fdCateId = request.getParameter("fdCateId");

        JSONArray array = new JSONArray();
        if (!StringUtils.isBlank(fdCateId)) {
            if ("-1".equals(fdCateId)) {
                JSONObject currObj = new JSONObject();
                currObj.put("text", ResourceUtil.getString(
                        "sys-notify:sysNotifyTodo.cate.others",
                        Locale.getDefault()));
                currObj.put("value", "-1");
                array.add(currObj);
                return array;
            }
            // 排除 fdCateType 为 1 的分类
            HQLInfo cateHqlInfo = new HQLInfo();
            cateHqlInfo.setWhereBlock(
                    " sysNotifyCategory.fdId =:fdCateId and sysNotifyCategory.fdCateType !=1");
            cateHqlInfo.setParameter("fdCateId", fdCateId);
            List<SysNotifyCategory> cateList = (List<SysNotifyCategory>) getCategoryServiceImp(
                    request).findList(cateHqlInfo);
            for (SysNotifyCategory cate : cateList) {
                JSONObject currObj = new JSONObject();
                currObj.put("text", cate.getFdName());
                currObj.put("value", cate.getFdId());
                array.add(currObj);
            }
        }
        return array;
    }

    /**
     * 设置加星的查询条件，因为加星人字段为多对多，和其他的表关联条件生成方式不同
     *
     * @param request
     * @param hqlInfo
     */
    private void setStarCondition(HttpServletRequest request, HQLInfo hqlInfo,
            boolean finish) {
        String star = request.getParameter("q.star");
        if ("1".equals(star)) {// 是否筛选加星
            if (finish) {// 统计加星的已完成待办
                hqlInfo.setWhereBlock(StringUtil
                        .isNull(hqlInfo.getWhereBlock())
                                ? "sysNotifyTodoDoneInfo.todo.hbmStarTodoTargets.fdId=:curUserID"
                                : hqlInfo.getWhereBlock()
                                        + " and sysNotifyTodoDoneInfo.todo.hbmStarTodoTargets.fdId=:curUserID");
                hqlInfo.setParameter("curUserID",
                        UserUtil.getKMSSUser().getUserId());
            } else { // 统计加星的未完成待办
                hqlInfo.setWhereBlock(StringUtil
                        .isNull(hqlInfo.getWhereBlock())
                                ? "sysNotifyTodo.hbmStarTodoTargets.fdId=:curUserID"
                                : hqlInfo.getWhereBlock()
                                        + " and sysNotifyTodo.hbmStarTodoTargets.fdId=:curUserID");
                hqlInfo.setParameter("curUserID",
                        UserUtil.getKMSSUser().getUserId());
            }
        }
    }
}
