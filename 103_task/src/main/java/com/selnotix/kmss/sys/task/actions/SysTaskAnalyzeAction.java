/*
 * Serves the task analysis pages. It saves and loads analysis definitions and lists them with type
 * filters. It also scores departments or persons against their tasks, and returns chart data, JSON
 * data and Excel exports. listResult (from a stored analysis) and listPriviewResult (from request
 * parameters) both put the date range, the date query type and the child flags on the request.
 * They then call findTaskByDept or listByPerson, which read those attributes back, so the
 * attributes must be set before either helper runs. The analysis service groups each task list
 * into a TaskAnalyzeContext, whose evaluation counts are weighted by approval-level scores, while
 * chart, JSON and Excel data also come from that service.
 */
package com.selnotix.kmss.sys.task.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.task.context.TaskAnalyzeContext;
import com.selnotix.kmss.sys.task.forms.SysTaskAnalyzeForm;
import com.selnotix.kmss.sys.task.model.SysTaskAnalyze;
import com.selnotix.kmss.sys.task.model.SysTaskApprove;
import com.selnotix.kmss.sys.task.service.ISysTaskAnalyzeService;
import com.selnotix.kmss.sys.task.service.ISysTaskApproveService;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * 工作单位全面考核Action对象
 * 
 */
public class SysTaskAnalyzeAction extends ExtendAction {
    /**
     * Cached analysis service. getServiceImp fetches the "sysTaskAnalyzeService" bean on first use
     * and returns the same instance afterwards, and each of the four other service getters below
     * does the same lazy lookup into its own field.
     */
    private ISysTaskAnalyzeService sysTaskAnalyzeService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if(sysTaskAnalyzeService == null) {
            sysTaskAnalyzeService = (ISysTaskAnalyzeService) getBean("sysTaskAnalyzeService");
        }
        return sysTaskAnalyzeService;
    }
    
    private ISysTaskMainService sysTaskMainService;

    public ISysTaskMainService getSysTaskMainService() {
        if(sysTaskMainService == null) {
            sysTaskMainService = (ISysTaskMainService) getBean("sysTaskMainService");
        }
        return sysTaskMainService;
    }
    
    private ISysTaskApproveService sysTaskApproveService;

    public ISysTaskApproveService getSysTaskApproveService() {
        if(sysTaskApproveService == null) {
            sysTaskApproveService = (ISysTaskApproveService) getBean("sysTaskApproveService");
        }
        return sysTaskApproveService;
    }
    
    private ISysOrgElementService sysOrgElementService;

    public ISysOrgElementService getSysOrgElementService() {
        if(sysOrgElementService == null) {
            sysOrgElementService = (ISysOrgElementService) getBean("sysOrgElementService");
        }
        return sysOrgElementService;
    }
    
    private ISysOrgCoreService sysOrgCoreService;

    public ISysOrgCoreService getSysOrgCoreService() {
        if(sysOrgCoreService == null) {
            sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
        }
        return sysOrgCoreService;
    }
    
    /**
     * 考核结果
     */
    public ActionForward listResult(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Reads the saved analysis named by the fdId parameter and publishes its settings as
        // request attributes. It then scores each analyzed department or person and forwards to
        // listAnalyzeDept when the object type is "1", or to listAnalyzePerson otherwise. An
        // exception inside the scoring block sends the user to the failure page instead.
        TimeCounter.logCurrentTime("Action-listResult", true, getClass());
        KmssMessages messages = new KmssMessages();
        List taskAnalyzeContextList = new ArrayList();
        String fdId = request.getParameter("fdId");
        SysTaskAnalyze sysTaskAnalyze = (SysTaskAnalyze) getServiceImp(request).findByPrimaryKey(fdId);
        //分析对象
        String objType = sysTaskAnalyze.getFdAnalyzeObjType();
        //分析类型
        String analyzeType = sysTaskAnalyze.getFdAnalyzeType();
        request.setAttribute("analyzeType", analyzeType);
        //包含子类
        String isincludechild = sysTaskAnalyze.getFdIsincludechild();
        // A null include-children flag is treated as "0", so by default a department is matched
        // through its direct person members rather than its whole sub-hierarchy.
        if(isincludechild == null) {
            isincludechild = "0";
        }
        request.setAttribute("isincludechild", isincludechild);
        //包含子任务
        String isincludechildtask = sysTaskAnalyze.getFdIsincludechildTask();
        if(isincludechildtask == null) {
            isincludechildtask = "1"; 
        }
        request.setAttribute("isincludechildtask", sysTaskAnalyze.getFdIsincludechildTask());
        //分析部门或人员
        List boundList = sysTaskAnalyze.getFdAnalyzeObjBoundList();
        // The analyzed organization elements. In the department branch this attribute is
        // overwritten for each department with that department's person list, so after the loop it
        // holds the last department's list.
        request.setAttribute("boundList", sysTaskAnalyze.getFdAnalyzeObjBoundList());
        //开始日期
        if(sysTaskAnalyze.getFdStartDate() != null) {
            request.setAttribute("startDate", DateUtil.convertDateToString(sysTaskAnalyze.getFdStartDate(), "date", null));
        }
        //结束日期
        if(sysTaskAnalyze.getFdEndDate() != null) {
            request.setAttribute("endDate", DateUtil.convertDateToString(sysTaskAnalyze.getFdEndDate(), "date", null));
        }
        String dateQueryType = sysTaskAnalyze.getFdDateQueryType();
        request.setAttribute("dateQueryType", dateQueryType);
        List<SysTaskApprove> approveList = new ArrayList<SysTaskApprove>();
        // For any analysis type other than "1", the active approval levels (fdIsAvailable = 1,
        // ordered by fdOrder) are loaded, and an extra entry with id "dpKey" and a localized
        // default label is appended. The page and the scoring loops then cover that key too. For
        // type "1" the list stays empty, so every score below is 0.
        if(!"1".equals(analyzeType)) {
            approveList = getSysTaskApproveService().findList("sysTaskApprove.fdIsAvailable = 1", "fdOrder asc");
            SysTaskApprove sysTaskApprove = new SysTaskApprove();
            sysTaskApprove.setFdId("dpKey");
            sysTaskApprove.setFdApprove(ResourceUtil.getString("sysTaskEvaluate.default.fdApprove", "sys-task"));
            approveList.add(sysTaskApprove);
            request.setAttribute("approveList", approveList);   
        }
        try {
            // Department branch: elements of org type 8 are skipped, and each remaining element
            // gets its own query and score.
            if(objType.equals("1")) {
                for(int i = 0; i < boundList.size(); i++) {
                    SysOrgElement sysOrgElement = (SysOrgElement)boundList.get(i);
                    //过滤掉非部门对象
                    if(sysOrgElement.getFdOrgType() == 8) {
                        continue;
                    }
                    List personList = new ArrayList();
                    //不包含子部门
                    if("0".equals(isincludechild)) {
                        List tempDeptList = sysOrgElement.getFdChildren();
                        List tempPersonListId = new ArrayList();
                        Iterator itera = tempDeptList.iterator();
                        while(itera.hasNext()) {
                            SysOrgElement tempOrg = (SysOrgElement)itera.next();
                            if(tempOrg.getFdOrgType().equals(8)) {
                                tempPersonListId.add(tempOrg);
                            }
                        }
                        ArrayUtil.concatTwoList(tempPersonListId, personList);                         
                    }
                    // findTaskByDept takes its department and member list from these two
                    // attributes, so they must be set for the current department before the call.
                    request.setAttribute("sysOrgElement", sysOrgElement);
                    request.setAttribute("boundList", personList);
                    List sysTaskMainList = findTaskByDept(request);
                    UserOperHelper.logFindAll(sysTaskMainList, getServiceImp(request).getModelName());
                    TaskAnalyzeContext taskAnalyzeContext = ((ISysTaskAnalyzeService)getServiceImp(request)).converDeptGroupDataList(sysTaskMainList, sysOrgElement);
                    Map evaMap = taskAnalyzeContext.getEvaluateMap();
                    // The score is the sum, over the approval levels, of the context's count for
                    // that level's id times the level's fdScore. Levels missing from the map or
                    // with a null score add nothing. Example: counts {A: 3, B: 4} with scores A=5
                    // and B=2 give 3*5 + 4*2 = 23.
                    int score = 0;
                    for(int j = 0; j < approveList.size(); j++) {
                        SysTaskApprove sysTaskApprove = approveList.get(j);
                        if(evaMap.get(sysTaskApprove.getFdId()) != null && sysTaskApprove.getFdScore() != null) {
                            // Map values are cast to Integer, so the evaluate map built by the
                            // service must hold Integer counts for these ids.
                            score += ((Integer)evaMap.get(sysTaskApprove.getFdId())).intValue() * sysTaskApprove.getFdScore();
                        }
                    }
                    taskAnalyzeContext.setTaskEvaluateScore(score);
                    taskAnalyzeContextList.add(taskAnalyzeContext);   
                }
                request.setAttribute("rtnList", taskAnalyzeContextList);
                request.setAttribute("rtnSize", taskAnalyzeContextList.size());
                request.setAttribute("queryPage", Page.getEmptyPage());
            }else {
                List personList = new ArrayList();
                // Person branch: each bound element is scored as a single performer with no
                // org-type check. Its id reaches listByPerson through the boundId attribute, which
                // must be set before that call.
                for(int i = 0; i < boundList.size(); i++) {
                    SysOrgElement tempPerson = (SysOrgElement)boundList.get(i);
                    request.setAttribute("boundId", tempPerson.getFdId());
                    List sysTaskMainList = listByPerson(request);
                    UserOperHelper.logFindAll(sysTaskMainList, getServiceImp(request).getModelName());
                    TaskAnalyzeContext taskAnalyzeContext = ((ISysTaskAnalyzeService)getServiceImp(request)).converPersonGroupDataList(sysTaskMainList, tempPerson);
                    Map evaMap = taskAnalyzeContext.getEvaluateMap();
                    int score = 0;
                    for(int j = 0; j < approveList.size(); j++) {
                        SysTaskApprove sysTaskApprove = approveList.get(j);
                        if(evaMap.get(sysTaskApprove.getFdId()) != null && sysTaskApprove.getFdScore() != null) {
                            score += ((Integer)evaMap.get(sysTaskApprove.getFdId())).intValue() * sysTaskApprove.getFdScore();
                        }
                    }
                    taskAnalyzeContext.setTaskEvaluateScore(score);
                    taskAnalyzeContextList.add(taskAnalyzeContext);   
                }
                request.setAttribute("rtnList", taskAnalyzeContextList);
                request.setAttribute("rtnSize", taskAnalyzeContextList.size());
            }
        }catch(Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-listResult", false, getClass());
        if(messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }else {
            if(objType.equals("1")) {
                return getActionForward("listAnalyzeDept", mapping, form, request, response);
            }else {
                return getActionForward("listAnalyzePerson", mapping, form, request, response);
            }
        }
    }
    
    /**
     * 预览时考核结果
     */
    public ActionForward listPriviewResult(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same scoring as listResult, but every setting comes straight from request parameters
        // rather than from a saved analysis. The flags are copied as given, with no "0" or "1"
        // defaults, so a missing include-children parameter behaves like any value other than "0"
        // or "1".
        TimeCounter.logCurrentTime("Action-listPriviewResult", true, getClass());
        KmssMessages messages = new KmssMessages();
        List taskAnalyzeContextList = new ArrayList();
        //分析对象
        String objType = request.getParameter("objType");
        //分析类型
        String analyzeType = request.getParameter("analyzeType");
        request.setAttribute("analyzeType", analyzeType);
        //分析部门或人员
        String boundIds = request.getParameter("boundIds");
        // boundIds is a semicolon-separated id list. split drops trailing empty strings and the
        // loops below skip empty entries, so "a;;b;" yields just a and b.
        String boundIdList[] = boundIds.split(";");
        //开始日期
        String startDate = request.getParameter("fdStartDate");
        request.setAttribute("startDate", startDate);
        //结束日期
        String endDate = request.getParameter("fdEndDate");
        request.setAttribute("endDate", endDate);
        String dateQueryType = request.getParameter("dateQueryType");
        request.setAttribute("dateQueryType", dateQueryType);
        //包含子类
        String isincludechild = request.getParameter("isincludechild");
        request.setAttribute("isincludechild", isincludechild);
        //包含子任务
        String isincludechildtask = request.getParameter("isincludechildtask");
        request.setAttribute("isincludechildtask", isincludechildtask);
        List<SysTaskApprove> approveList = new ArrayList<SysTaskApprove>();
        if(!"1".equals(analyzeType)) {
            approveList = getSysTaskApproveService().findList("sysTaskApprove.fdIsAvailable = 1", "fdOrder asc");
            SysTaskApprove sysTaskApprove = new SysTaskApprove();
            sysTaskApprove.setFdId("dpKey");
            sysTaskApprove.setFdApprove(ResourceUtil.getString("sysTaskEvaluate.default.fdApprove", "sys-task"));
            approveList.add(sysTaskApprove);
            request.setAttribute("approveList", approveList);   
        }
        try {
            //考核部门
            if(objType.equals("1")) {
                for(int i = 0; i < boundIdList.length; i++) {
                    String orgId = boundIdList[i];
                    if(StringUtil.isNotNull(orgId)) {
                        SysOrgElement sysOrgElement = (SysOrgElement)getSysOrgElementService().findByPrimaryKey(orgId);
                        //过滤掉非部门对象
                        if(sysOrgElement.getFdOrgType() == 8) {
                            continue;
                        }
                        List personList = new ArrayList();
                        //不包含子部门
                        if("0".equals(isincludechild)) {
                            List tempDeptList = sysOrgElement.getFdChildren();
                            List tempPersonListId = new ArrayList();
                            Iterator itera = tempDeptList.iterator();
                            while(itera.hasNext()) {
                                SysOrgElement tempOrg = (SysOrgElement)itera.next();
                                if(tempOrg.getFdOrgType().equals(8)) {
                                    tempPersonListId.add(tempOrg);
                                }
                            }
                            ArrayUtil.concatTwoList(tempPersonListId, personList);                         
                        }
                        request.setAttribute("sysOrgElement", sysOrgElement);
                        request.setAttribute("boundList", personList);
                        List sysTaskMainList = findTaskByDept(request);
                        UserOperHelper.logFindAll(sysTaskMainList, getServiceImp(request).getModelName());
                        TaskAnalyzeContext taskAnalyzeContext = ((ISysTaskAnalyzeService)getServiceImp(request)).converDeptGroupDataList(sysTaskMainList, sysOrgElement);
                        Map evaMap = taskAnalyzeContext.getEvaluateMap();
                        int score = 0;
                        for(int j = 0; j < approveList.size(); j++) {
                            SysTaskApprove sysTaskApprove = approveList.get(j);
                            if(evaMap.get(sysTaskApprove.getFdId()) != null && sysTaskApprove.getFdScore() != null) {
                                score += ((Integer)evaMap.get(sysTaskApprove.getFdId())).intValue() * sysTaskApprove.getFdScore();
                            }
                        }
                        taskAnalyzeContext.setTaskEvaluateScore(score);
                        taskAnalyzeContextList.add(taskAnalyzeContext);   
                    }
                }
                request.setAttribute("rtnList", taskAnalyzeContextList);
                request.setAttribute("rtnSize", taskAnalyzeContextList.size());
            }else {//考核人员
                List personList = new ArrayList();
                for(int i = 0; i < boundIdList.length; i++) {
                    String orgId = boundIdList[i];
                    if(StringUtil.isNotNull(orgId)) {
                        SysOrgElement sysOrgElement = (SysOrgElement)getSysOrgElementService().findByPrimaryKey(orgId);
                        // Every type-8 element that findAllChildElement returns for the bound
                        // element is scored on its own. removeAll first drops any person already
                        // held in personList, the list passed to concatTwoList after each bound id
                        // is done. A person returned for two bound ids is therefore scored only
                        // once, provided concatTwoList has added them to personList.
                        List tempPersonList = getSysOrgElementService().findAllChildElement(sysOrgElement, 8);
                        tempPersonList.removeAll(personList);
                        Iterator tempPersonItera = tempPersonList.iterator();
                        while(tempPersonItera.hasNext()) {
                            SysOrgElement tempPerson = (SysOrgElement)tempPersonItera.next();
                            request.setAttribute("boundId", tempPerson.getFdId());
                            List sysTaskMainList = listByPerson(request);
                            UserOperHelper.logFindAll(sysTaskMainList, getServiceImp(request).getModelName());
                            TaskAnalyzeContext taskAnalyzeContext = ((ISysTaskAnalyzeService)getServiceImp(request)).converPersonGroupDataList(sysTaskMainList, tempPerson);
                            Map evaMap = taskAnalyzeContext.getEvaluateMap();
                            int score = 0;
                            for(int j = 0; j < approveList.size(); j++) {
                                SysTaskApprove sysTaskApprove = approveList.get(j);
                                if(evaMap.get(sysTaskApprove.getFdId()) != null && sysTaskApprove.getFdScore() != null) {
                                    score += ((Integer)evaMap.get(sysTaskApprove.getFdId())).intValue() * sysTaskApprove.getFdScore();
                                }
                            }
                            taskAnalyzeContext.setTaskEvaluateScore(score);
                            taskAnalyzeContextList.add(taskAnalyzeContext);   
                        }
                        ArrayUtil.concatTwoList(tempPersonList, personList);
                    }
                }
                request.setAttribute("rtnList", taskAnalyzeContextList);
                request.setAttribute("rtnSize", taskAnalyzeContextList.size());
            }
        }catch(Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-listPriviewResult", false, getClass());
        if(messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }else {
            if(objType.equals("1")) {
                return getActionForward("listAnalyzeDept", mapping, form, request, response);
            }else {
                return getActionForward("listAnalyzePerson", mapping, form, request, response);
            }
        }
    }
    
    /**
     * 查询部门任务
     */
    private List findTaskByDept(HttpServletRequest request) throws Exception {
        // Builds and runs the task query for one department. All inputs are read from request
        // attributes that the caller set for the current department.
        List sysTaskMainList = new ArrayList();
        List boundList = (List)request.getAttribute("boundList");
        String startDate = (String)request.getAttribute("startDate");
        String endDate = (String)request.getAttribute("endDate");
        String dateQueryType = (String)request.getAttribute("dateQueryType");
        String isincludechildtask = (String)request.getAttribute("isincludechildtask");
        String isincludechild = (String)request.getAttribute("isincludechild");
        SysOrgElement sysOrgElement = (SysOrgElement)request.getAttribute("sysOrgElement");
        HQLInfo hql = new HQLInfo();
        //不包含子部门
        String whereBlock = "1=2";
        // Without children, a task must have one of the listed members as its performer: ids [p1,
        // p2] give an IN clause on toSysOrgPerform.fdId. With the flag "1" the list is ignored,
        // and any performer whose hierarchy id starts with the department's hierarchy id matches,
        // through a LIKE with a trailing %.
        if(!"1".equals(isincludechild)) {
            List orgIdLists = new ArrayList();
            for(int i = 0; i < boundList.size(); i++) {
                IBaseModel baseModel = (IBaseModel)boundList.get(i);
                orgIdLists.add(baseModel.getFdId());
            } 
            if(orgIdLists.size() != 0) {
                whereBlock = HQLUtil.buildLogicIN("sysTaskMain.toSysOrgPerform.fdId", orgIdLists);  
            }  
        }else {
            //包含子部门
            whereBlock = "sysTaskMain.toSysOrgPerform.fdHierarchyId like :hierarchyId";
            hql.setParameter("hierarchyId", sysOrgElement.getFdHierarchyId() + "%");
        }
        // Only the flag value "0" limits results to tasks with no parent task. Null, "1" or any
        // other value keeps child tasks.
        if("0".equals(isincludechildtask)) {
            whereBlock += " and sysTaskMain.sysTaskMainParent=null";
        }
        //生成时间范围
        String dateQueryWhereBlock = getFindByDateQueryWhereBlock(hql, startDate, endDate, dateQueryType);
        if(StringUtil.isNotNull(dateQueryWhereBlock)) {
            whereBlock += " and ( " + dateQueryWhereBlock + " ) ";
        }
        hql.setDistinctType(1);
        hql.setWhereBlock(whereBlock);
        sysTaskMainList = getSysTaskMainService().findList(hql);
        return sysTaskMainList;
    }
    
    /**
     * 获取时间范围查询hql
     */
    private String getFindByDateQueryWhereBlock(HQLInfo hql, String startDate, String endDate, String dateQueryType) {
        // Builds the optional date filter and binds its parameters on hql. dateQueryType is
        // searched for "1" (creation time) and "2" (planned completion time). A null or empty
        // type, or no dates at all, gives "", which callers treat as no date filter.
        String otherWhereBlock = "";
        // Both calendars start at the current time, but each is bound as a parameter only when its
        // date string is present, so the current time itself never reaches the query.
        Calendar endCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        if(StringUtil.isNotNull(startDate)) {
            startCalendar.setTime(DateUtil.convertStringToDate(startDate, "date", null));
        }
        if(StringUtil.isNotNull(endDate)) {
            endCalendar.setTime(DateUtil.convertStringToDate(endDate, "date", null));
            // The end bound is moved forward one day and compared with "<", so tasks at any time
            // on the end date itself still match. For example, an end date of day D gives an
            // exclusive bound one day later than D's parsed value.
            endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        if(StringUtil.isNotNull(dateQueryType)) {
            String createTimeWhereBlock = "";
            String planCompleteTimeWhereBlock = ""; 
            if(dateQueryType.indexOf("1") >= 0) {
                if(StringUtil.isNotNull(startDate)) {
                    createTimeWhereBlock = " sysTaskMain.docCreateTime >= :startDate";
                    hql.setParameter("startDate", startCalendar.getTime());
                }
                if(StringUtil.isNotNull(endDate)) {
                    createTimeWhereBlock = StringUtil.linkString(createTimeWhereBlock, " and ", " sysTaskMain.docCreateTime < :endDate "); 
                    hql.setParameter("endDate", endCalendar.getTime());
                }
            }
            // The plan-time range reuses the startDate and endDate parameter names with the same
            // values, so binding them a second time changes nothing.
            if(dateQueryType.indexOf("2") >= 0) {
                if(StringUtil.isNotNull(startDate)) {
                    planCompleteTimeWhereBlock = " sysTaskMain.fdPlanCompleteDateTime >= :startDate";
                    hql.setParameter("startDate", startCalendar.getTime());
                }
                if(StringUtil.isNotNull(endDate)) {
                    planCompleteTimeWhereBlock = StringUtil.linkString(planCompleteTimeWhereBlock, " and ", " sysTaskMain.fdPlanCompleteDateTime < :endDate ");  
                    hql.setParameter("endDate", endCalendar.getTime());
                }
            }
            if(StringUtil.isNotNull(createTimeWhereBlock)) {
                otherWhereBlock = " ( " + createTimeWhereBlock + " ) ";
            }
            // With type "12" and both dates set, the result is "( create-time range ) or (
            // plan-time range )", so a task matches when either of its two dates falls in the
            // range.
            if(StringUtil.isNotNull(planCompleteTimeWhereBlock)) {
                if(StringUtil.isNotNull(otherWhereBlock)) {
                    otherWhereBlock += " or ( " + planCompleteTimeWhereBlock + " ) ";
                }else {
                    otherWhereBlock = "( " + planCompleteTimeWhereBlock + " ) ";
                }
            }
        }
        return otherWhereBlock;
    }
    
    /**
     *根据人员查询任务列表
     */
    private List listByPerson(HttpServletRequest request) throws Exception {
        // Runs the task query for one performer, whose id comes from the boundId attribute. It
        // applies the same child-task flag and date filter rules as findTaskByDept.
        List sysTaskMainList = new ArrayList();
        String boundId = (String)request.getAttribute("boundId");
        String startDate = (String)request.getAttribute("startDate");
        String endDate = (String)request.getAttribute("endDate");
        String dateQueryType = (String)request.getAttribute("dateQueryType");
        String isincludechildtask = (String)request.getAttribute("isincludechildtask");
        HQLInfo hql = new HQLInfo();
        String whereBlock = "1=2";
        // The initial "1=2" is always replaced here. Only the flag "0" adds the no-parent
        // condition.
        if("0".equals(isincludechildtask)) {
            whereBlock = "sysTaskMain.toSysOrgPerform.fdId = :boundId and sysTaskMain.sysTaskMainParent=null";
        }else {
            whereBlock = "sysTaskMain.toSysOrgPerform.fdId = :boundId";
        }
        hql.setParameter("boundId", boundId);
        String dateQueryWhereBlock = getFindByDateQueryWhereBlock(hql, startDate, endDate, dateQueryType);
        if(StringUtil.isNotNull(dateQueryWhereBlock)) {
            whereBlock += " and ( " + dateQueryWhereBlock + " )";
        }
        hql.setDistinctType(1);
        hql.setWhereBlock(whereBlock);
        sysTaskMainList = getSysTaskMainService().findList(hql);
        return sysTaskMainList;
    }
    
    /**
     * 重写分页查询方法
     */
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        // Adds the list-page filters after the base class has prepared the query. Each requested
        // type value is trimmed, lower-cased and bound as its own parameter (type0, type1, ...),
        // and the resulting clauses are joined with "or" inside one pair of parentheses. Analyses
        // of type "3" are always excluded, whether or not any type was requested.
        super.changeFindPageHQLInfo(request, hqlInfo);
        CriteriaValue cv = new CriteriaValue(request);
        String[] types = cv.polls("type");
        String whereBlock = "";
        if(types != null && types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                String type = types[i];
                type = type.trim().toLowerCase();
                whereBlock = StringUtil.linkString(whereBlock, " or ", getTypeWhereBlock(hqlInfo, "type" + i, type));
            }
            whereBlock = "(" + whereBlock + ")";
        }
        whereBlock =  StringUtil.linkString(whereBlock, " and ", " sysTaskAnalyze.fdAnalyzeType != '3' ");
        hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", whereBlock));
        // The other criteria in the request are applied to the query through a fresh CriteriaValue
        // over the same request.
        CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo, SysTaskAnalyze.class);
    }
    
    /**
     * Returns an equality clause on fdAnalyzeType and binds the value under the given key. Each
     * key must be unique within the query, and the caller ensures this by appending the loop
     * index.
     */
    private String getTypeWhereBlock(HQLInfo hqlInfo, String key, String type) {
        String whereBlock = "sysTaskAnalyze.fdAnalyzeType=:" + key;
        hqlInfo.setParameter(key, type);
        return whereBlock;
    }

    // 返回指定默认排序条件
    @Override
    protected String getFindPageOrderBy(HttpServletRequest request, String curOrderBy) throws Exception {
        // Lists default to newest first when the request gives no order.
        if (StringUtil.isNull(curOrderBy)) {
            curOrderBy = "docCreateTime desc";
        }
        return curOrderBy;
    }
    
    /**
     * 保存数据
     */
    public ActionForward save(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Anything but POST raises UnexpectedRequestException, which is caught like any other
        // error and sends the user back to the edit page with the message. For method_GET "add",
        // the new id comes from add; otherwise the submitted fdId is kept and the form is passed
        // to update. On success the redirect goes to the view page with that id and the original
        // type parameter.
        TimeCounter.logCurrentTime("Action-save",true,getClass());
        KmssMessages messages =  new KmssMessages();
        String id = null,type = null;
        id = request.getParameter("fdId");
        type = request.getParameter("type");
        try {
            if (!request.getMethod().equals("POST"))
                throw new UnexpectedRequestException();
            String method = request.getParameter("method_GET");
            if ("add".equalsIgnoreCase(method)) {
                id = getServiceImp(request).add(
                        (IExtendForm) form,
                        new RequestContext(request));
            } else {
                getServiceImp(request).update(
                        (IExtendForm) form,
                        new RequestContext(request));
            }
            
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-save",false,getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response); 
        }
        request.setAttribute("redirectto", mapping.getPath() + ".do?method=view&fdId=" + id + "&type=" + type);
        return new ActionForward("/resource/jsp/redirect.jsp");
    }

    protected void loadActionForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Loads an existing analysis into the form after resetting it. An empty fdId or an id with
        // no record raises NoRecordException rather than returning an empty form. The read is
        // logged with UserOperHelper.logFind, and the converted form is stored on the request
        // under the name getFormName returns.
        form.reset(mapping, request);
        IExtendForm rtnForm = null;
        String id = request.getParameter("fdId");
        if (!StringUtil.isNull(id)) {
            IBaseModel model = getServiceImp(request).findByPrimaryKey(
                    id, null, true);
            if (model != null) {
                rtnForm = getServiceImp(request).convertModelToForm(
                        (IExtendForm) form, model,
                        new RequestContext(request));
                UserOperHelper.logFind(model);
            }
        }
        if (rtnForm == null) {
            throw new NoRecordException();
        }
        request.setAttribute(getFormName(rtnForm, request), rtnForm);
    }
    
    /**
     *创建并初始化数据
     */
    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception{
        // A new form takes its analysis type from the type request parameter, which may be null,
        // and starts with the include-children flag "0".
        super.createNewForm(mapping, form, request, response);
        SysTaskAnalyzeForm sysTaskAnalyzeForm = (SysTaskAnalyzeForm)form;
        String analyzeType = request.getParameter("type");
        sysTaskAnalyzeForm.setFdAnalyzeType(analyzeType);
        //默认不包含子部门
        sysTaskAnalyzeForm.setFdIsincludechild("0");
        return sysTaskAnalyzeForm;
    }
    
    /**
     * 页面渲染
     */
    public final ActionForward statChart(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The service builds the chart data and also picks the forward name from the same form. On
        // failure, a JSON object carrying the localized operation-failure text goes into
        // "lui-source" and the "lui-failure" forward is used instead.
        TimeCounter.logCurrentTime("Action-statChart", true, this.getClass());
        KmssMessages messages = new KmssMessages();
        String forwardString = "";
        try {
            StatResult result = ((ISysTaskAnalyzeService)getServiceImp(request)).statChart((IExtendForm)form, new RequestContext(request));
            forwardString = ((ISysTaskAnalyzeService)getServiceImp(request)).getShowFardString((IExtendForm)form, new RequestContext(request));
            request.setAttribute("result", result);
        } catch (Exception e) {
            messages.addError(e);
            e.printStackTrace();
        }
        TimeCounter.logCurrentTime("Action-statChart", false, this.getClass());
        if(messages.hasError()) {
            request.setAttribute("lui-source", new JSONObject().element("msg", ResourceUtil.getString("return.optFailure")));
            return getActionForward("lui-failure", mapping, form, request, response);
        }else {
            return getActionForward(forwardString, mapping, form, request, response);
        }
    }
    
    /**
     * Writes the statistics JSON straight to the response and returns null, so no forward follows.
     * If statList throws, the failure page is shown instead. If it returns null, nothing is written.
     */
    public final ActionForward getOriginalData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-statChart", true, this.getClass());
        KmssMessages messages = new KmssMessages();
        // The empty JSONObject is only a starting value, because the try block replaces it with
        // whatever statList returns.
        JSON result = new JSONObject();
        try {
            result = ((ISysTaskAnalyzeService)getServiceImp(request)).statList((IExtendForm)form, new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
            e.printStackTrace();
        }
        if(messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        // The encoding is set before getWriter is first called, as the servlet API requires for it
        // to take effect on the writer.
        response.setCharacterEncoding("UTF-8");
        if (result != null)
            response.getWriter().print(result.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }
    
    /**
     * 根据类型获取统计数据
     */
    public final ActionForward getStatusTypeData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Same flow as getOriginalData but with the data from statStatusTypeList. A failure goes
        // to the failure page. Otherwise the JSON is written as UTF-8, the writer is flushed and
        // closed, and null is returned so no forward follows. A null result leaves the body empty.
        TimeCounter.logCurrentTime("Action-statChart", true, this.getClass());
        KmssMessages messages = new KmssMessages();
        JSON result = new JSONObject();
        try {
            result = ((ISysTaskAnalyzeService)getServiceImp(request)).statStatusTypeList((IExtendForm)form, new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
            e.printStackTrace();
        }
        if(messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        response.setCharacterEncoding("UTF-8");
        if (result != null)
            response.getWriter().print(result.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }
    
    /**
     * 导出excel功能的实现
     */
    public final ActionForward exportExcel(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
        // The service builds the workbook and ExcelOutputImp writes it to the response. If an
        // error occurs before the response is committed, reset discards any buffered output and
        // the failure page is shown. Once the response is committed, the error is only recorded
        // and null is returned, leaving what was already sent.
        TimeCounter.logCurrentTime("Action-statChart", true, this.getClass());
        KmssMessages messages = new KmssMessages();
        try {
            WorkBook workbook = ((ISysTaskAnalyzeService)getServiceImp(request)).exportExcel((IExtendForm)form, new RequestContext(request));
            ExcelOutput output = new ExcelOutputImp();
            output.output(workbook, response);
        } catch (Exception e) {
            messages.addError(e);
            e.printStackTrace();
        }
        if(messages.hasError() && !response.isCommitted()) {
            response.reset();
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return null;
    }
    
}
