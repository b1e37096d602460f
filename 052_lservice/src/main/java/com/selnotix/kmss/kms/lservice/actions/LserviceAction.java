/*
 * Serves the learning-service web requests: reference and reader lists for one record, counters
 * and navigation cards for the personal home page, task progress, and the personal study-center
 * list. The paged list actions read pageno and rowsize from the request, build an HQLInfo and pass
 * it to the transferService bean, which is fetched once and reused. Its result goes into
 * queryPage. The dashboard actions read configuration lists from UserInfoUtil or PStudyCenterUtil,
 * where most entries name a Spring bean and a method that is found and called by reflection. They
 * turn the results into JSON stored under lui-source, or write it straight to the response.
 * Actions that wrap their work in try/catch add each exception to a KmssMessages and then choose
 * the failure forward.
 */
package com.selnotix.kmss.kms.lservice.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.lservice.model.PStudyCenter;
import com.selnotix.kmss.kms.lservice.service.IPStydyService;
import com.selnotix.kmss.kms.lservice.service.IPersonalStatisticService;
import com.selnotix.kmss.kms.lservice.service.ITransferService;
import com.selnotix.kmss.kms.lservice.util.PStudyCenterUtil;
import com.selnotix.kmss.kms.lservice.util.UserInfoUtil;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.util.ReflectionUtils;

public class LserviceAction extends ExtendAction {
    // 关联模块
    private ITransferService transferService;

    /**
     * 引用
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward refs(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Paired with the call after the try block, where true marks the start and false the end
        // of the timing; both calls run whether or not an error is caught.
        TimeCounter.logCurrentTime("Action-refs", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String fdModelName = request.getParameter("fdModelName");
            String fdId = request.getParameter("fdId");
            // Both the model name and the record id are required. If one is missing,
            // NoRecordException is thrown, and the catch below turns it into the failure forward
            // with a saved message.
            if (StringUtil.isNull(fdModelName) || StringUtil.isNull(fdId)) {
                throw new NoRecordException();
            }
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            // The page number defaults to 0 and the row size to the system-wide setting. A
            // non-numeric value makes parseInt throw, which also ends in the failure forward.
            int pageno = 0;
            int rowsize = SysConfigParameters.getRowSize();
            if (s_pageno != null && s_pageno.length() > 0) {
                pageno = Integer.parseInt(s_pageno);
            }
            if (s_rowsize != null && s_rowsize.length() > 0) {
                rowsize = Integer.parseInt(s_rowsize);
            }
            HQLInfo hqlInfo = new HQLInfo();
            // Newest references come first, ordered by document creation time.
            hqlInfo.setOrderBy("docCreateTime desc");
            hqlInfo.setPageNo(pageno);
            hqlInfo.setRowSize(rowsize);
            // findRefs gets both the request and the paging info, and its result is exposed to the
            // refs page as queryPage.
            request.setAttribute(
                    "queryPage", getServiceImp(request).findRefs(request, hqlInfo));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-refs", false, getClass());
        if (messages.hasError()) {
            // Saves the collected messages on the request so the failure page can show them.
            KmssReturnPage.getInstance(request).addMessages(messages).save(
                    request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("refs", mapping, form, request, response);
        }
    }

    /**
     * 引用模块
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward refsModules(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-refsModules", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String fdModelName = request.getParameter("fdModelName");
            if (StringUtil.isNull(fdModelName)) {
                throw new NoRecordException();
            }
            // The module list for the given model name is exposed as lui-source.
            request.setAttribute("lui-source",
                    getServiceImp(request).refsModules(fdModelName));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-refsModules", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(
                    request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("lui-source", mapping, form, request,
                    response);
        }
    }

    @Override
    protected ITransferService getServiceImp(HttpServletRequest request) {
        // Looks up the transferService bean on the first call and keeps it in the field for later
        // calls. refs, refsModules, readers and validateRefs all get their service here.
        if (transferService == null) {
            transferService = (ITransferService) getBean("transferService");
        }
        return transferService;
    }

    public ActionForward readers(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-readers", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String fdModelName = request.getParameter("fdModelName");
            String fdId = request.getParameter("fdId");
            if (StringUtil.isNull(fdModelName) || StringUtil.isNull(fdId)) {
                throw new NoRecordException();
            }
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            int pageno = 0;
            int rowsize = SysConfigParameters.getRowSize();
            if (s_pageno != null && s_pageno.length() > 0) {
                pageno = Integer.parseInt(s_pageno);
            }
            if (s_rowsize != null && s_rowsize.length() > 0) {
                rowsize = Integer.parseInt(s_rowsize);
            }
            // Same paging as refs, but no ordering is set, so row order is left to findReaders.
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setPageNo(pageno);
            hqlInfo.setRowSize(rowsize);
            request.setAttribute(
                    "queryPage", getServiceImp(request).findReaders(request, hqlInfo));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-readers", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(
                    request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("readers", mapping, form, request, response);
        }
    }

    // 个人首页 模块统计
    public ActionForward learnInfo(ActionMapping mapping,
                                   ActionForm form,
                                   HttpServletRequest request,
                                   HttpServletResponse response) throws Exception {
        // Only header entries whose fdModelName equals the modelName parameter are counted.
        List<Map<String, String>> tasks = UserInfoUtil.getHeaders();
        String modelName = request.getParameter("modelName");
        JSONObject json = new JSONObject();
        KmssMessages messages = new KmssMessages();
        if (!tasks.isEmpty()) {
            for (Map<String, String> map : tasks) {
                if (map != null && map.get("fdModelName").equals(modelName)) {
                    // For each match, the named bean's no-argument method is found and called by
                    // reflection, and its result is stored as a string.
                    Object service = SpringBeanUtil.getBean(map.get("serviceBean"));
                    Method method =
                            ReflectionUtils.findMethod(service.getClass(), map.get("fdMethodName"));
                    Object count = ReflectionUtils.invokeMethod(method, service);
                    // With one match, count is a single string. If several entries match,
                    // json-lib's accumulate turns count into an array of those strings. With no
                    // match the object stays empty.
                    json.accumulate("count", count.toString());
                }
            }
        }
        request.setAttribute("lui-source", json);
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("lui-source", mapping, form, request, response);
        }
    }

    // 模块导航
    public ActionForward cardInfo(ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
        // Cards are split into rows of four. Each time i is a multiple of four, a new inner array
        // is started and appended, so ten cards give rows of 4, 4 and 2.
        List<Map<String, String>> tasks = UserInfoUtil.getTasksCard();
        JSONArray jsonarray = new JSONArray();
        KmssMessages messages = new KmssMessages();
        if (!tasks.isEmpty()) {
            int i = 0;
            JSONArray group = null;
            for (Map<String, String> map : tasks) {
                if (i % 4 == 0) {
                    group = new JSONArray();
                    jsonarray.element(group);
                }
                JSONObject json = new JSONObject();
                json.accumulate("icon", map.get("icon"));
                // text holds a resource key that is resolved to its display string.
                json.accumulate("text", ResourceUtil.getString(map.get("text")));
                json.accumulate("href", map.get("href"));
                group.add(json);
                i++;
            }
        }
        request.setAttribute("lui-source", jsonarray);
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("lui-source", mapping, form, request, response);
        }
    }

    public ActionForward cardRecord(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        List<Map<String, String>> tasks = UserInfoUtil.getTasksRecord();
        JSONArray jsonarray = new JSONArray();
        KmssMessages messages = new KmssMessages();
        if (!tasks.isEmpty()) {
            // All record cards go into one inner array, so the result is an array holding a single
            // row. An empty configuration gives an empty outer array.
            JSONArray group = new JSONArray();
            for (Map<String, String> map : tasks) {
                JSONObject json = new JSONObject();
                Object desc = null;
                json.accumulate("icon", map.get("icon"));
                json.accumulate("text", ResourceUtil.getString(map.get("text")));
                json.accumulate("href", map.get("href"));
                // desc is filled only for entries that name a serviceBean, by calling their
                // fdMethodName with no arguments. Other cards keep desc null.
                if (StringUtil.isNotNull(map.get("serviceBean"))) {
                    Object service = SpringBeanUtil.getBean(map.get("serviceBean"));
                    Method method = ReflectionUtils.findMethod(service.getClass(), map.get("fdMethodName"));
                    desc = ReflectionUtils.invokeMethod(method, service);
                }
                json.accumulate("desc", desc);
                group.add(json);
            }
            jsonarray.add(group);
        }
        request.setAttribute("lui-source", jsonarray);
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("lui-source", mapping, form, request, response);
        }
    }

    public ActionForward flowRecord(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Built the same way as cardRecord, but from the flow task list instead of the record
        // list.
        List<Map<String, String>> tasks = UserInfoUtil.getTasksFlow();
        JSONArray jsonarray = new JSONArray();
        KmssMessages messages = new KmssMessages();
        if (!tasks.isEmpty()) {
            JSONArray group = new JSONArray();
            for (Map<String, String> map : tasks) {
                JSONObject json = new JSONObject();
                Object desc = null;
                json.accumulate("icon", map.get("icon"));
                json.accumulate("text", ResourceUtil.getString(map.get("text")));
                json.accumulate("href", map.get("href"));
                if (StringUtil.isNotNull(map.get("serviceBean"))) {
                    Object service = SpringBeanUtil.getBean(map.get("serviceBean"));
                    Method method = ReflectionUtils.findMethod(service.getClass(), map.get("fdMethodName"));
                    desc = ReflectionUtils.invokeMethod(method, service);
                }
                json.accumulate("desc", desc);
                group.add(json);
            }
            jsonarray.add(group);
        }
        request.setAttribute("lui-source", jsonarray);
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("lui-source", mapping, form, request, response);
        }
    }

    // 个人主页任务完成进度统计
    public ActionForward tasks(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        JSONArray jsonarray = new JSONArray();
        try {
        List<UserInfoUtil.Task> tasks = UserInfoUtil.getTasks();
        for(UserInfoUtil.Task task:tasks){
            JSONObject json = new JSONObject();
            // Each task supplies a statistics service that gives the total and done counts, a unit
            // and a title.
            IPersonalStatisticService service  = task.getService();
            Double totalCount = service.getTotalCount();
            String process;
            // A zero total yields 0% instead of dividing by zero.
            if(totalCount==0){
                process="0%";
            }else{
                // Done over total as a percentage, rounded to a whole number. For 3 done of 8,
                // 3/8*100 = 37.5, which rounds to 38%.
                process=Math.round(service.getDoneCount()/totalCount*100)+"%";
            }
            json.element("process",process);
            // The total is shown as a whole number after the 共 prefix and before the service's
            // unit, so a total of 8.0 gives 共8 followed by the unit.
            json.element("countMsg","共"+totalCount.longValue()+service.getUnit());
            json.element("label",service.getTitle());
            jsonarray.add(json);
        }
        } catch (Exception e) {
			messages.addError(e);
		}
		// Set before the forward is chosen, so on error the array holds the rows built before the
		// exception.
		request.setAttribute("lui-source", jsonarray);
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("lui-source", mapping, form, request, response);
        }
    }

    public ActionForward PStudyCenterInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-PStudyCenterInfo", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String type = request.getParameter("q.type");
            // Rows come from every configured source, or only from the source whose type equals
            // q.type when that parameter is given.
            List<PStudyCenter> list = getDataList(type);
            // Sorted newest first by creation time; the paging below works on this order.
            Collections.sort(list, Comparator.comparing(PStudyCenter::getDocCreateTime, (t1, t2)->t2.compareTo(t1)));
            // Defaults to three rows per page unless rowsize is passed.
            Integer rowSize = 3;
            String s_rowsize = request.getParameter("rowsize");
            if (s_rowsize != null && s_rowsize.length() > 0) {
                rowSize = Integer.parseInt(s_rowsize);
            }			
            Integer  stillNeed = rowSize;
            Integer ignoreNum = 0;
            Integer fdNum = list.size(); 		
           
            List<PStudyCenter> rtnList = new ArrayList<PStudyCenter>();
            Page page = new Page();
            Integer pageNo =0;
            if(StringUtil.isNotNull(request.getParameter("pageno"))) {
               pageNo=Integer.parseInt(request.getParameter("pageno"));
            }
			//数据已经被减少 当前页可能请求数据过大，需要调整
           if(rowSize*pageNo>fdNum) {
               pageNo = (fdNum-1)/rowSize;
               ++pageNo;				
           }
		   // Rows to skip before this page, e.g. 3 * (3-1) = 6 for page 3. Page 0 skips nothing
		   // and so acts like page 1. A request attribute named ignoreNum suppresses the skip.
		   if(pageNo>0 && request.getAttribute("ignoreNum")==null) {
                ignoreNum = rowSize * (pageNo-1);
            }
			// The Page gets the full row count, the row size and the clamped page number before
			// its row list is set.
			page.setTotalrows(fdNum);
            page.setRowsize(rowSize);			
            page.setPageno(pageNo);
			page.excecute();
            if(list.size()>0 ){
                if(list.size()>ignoreNum){
                    Integer startNum = ignoreNum;
                    // Takes a full page when enough rows remain after the skipped ones, otherwise
                    // only the remainder. With 7 rows and 6 skipped, just the 7th row is returned.
                    if(list.size()>=(stillNeed+startNum)){
                        rtnList.addAll(list.subList(startNum, startNum+stillNeed));
                    }
                    else{
                        List<PStudyCenter> subList = list.subList(startNum, list.size());
                        rtnList.addAll(subList);
                        stillNeed = stillNeed-subList.size();
                    }
                    ignoreNum=0;
                }
                else{
                    ignoreNum=ignoreNum-list.size();
                }
            }
            if(rtnList.size()>0){
                page.setList(rtnList);
            }
            else{
                // With no rows to show, the shared empty page replaces the one set up above.
                page = Page.getEmptyPage();
            }
            request.setAttribute("queryPage", page);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-PStudyCenterInfo", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("listResult", mapping, form, request, response);
        }
    }

    /**
     * Builds study-center rows from the mission sources configured in PStudyCenterUtil, optionally
     * limited to one type.
     */
    private List<PStudyCenter> getDataList(String model) throws Exception{
        List<Map<String, String>> infos = PStudyCenterUtil.getMissionInfo();
        List<PStudyCenter> rtnList = new ArrayList<PStudyCenter>();
        // A new formatter is created on each call and used only within this method.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        if (!infos.isEmpty()) {
            for (Map<String, String> info : infos) {
                String type = info.get("type");
                Object service = SpringBeanUtil.getBean(info.get("serviceBean"));
                Method method = ReflectionUtils.findMethod(service.getClass(), info.get("fdMethodName"));
                // A blank model keeps every source; otherwise only sources whose type equals it
                // are read.
                if(StringUtil.isNotNull(model)){
                    if(!type.equals(model)){
                        continue;
                    }
                }
                // The method must return a list of Object arrays, and each array becomes one
                // PStudyCenter.
                Object data = ReflectionUtils.invokeMethod(method, service);
                List<Object[]> dataList = (List<Object[]>) data;
                for(Object[] obj : dataList){
                    PStudyCenter center = new PStudyCenter();
                    center.setFdModel(type);
                    // Columns are read by position: 0 id, 1 subject, 2 score, 3 begin time, 4 end
                    // time, 5 name.
                    center.setFdModelId(checkRtnData(obj[0]));
                    center.setDocSubject(checkRtnData(obj[1]));
                    center.setScore(checkRtnData(obj[2]));
                    if (obj[3] == null) {
                        center.setBtime(null);
                    } else{
                        // Times are parsed from their string form with the pattern yyyy-MM-dd
                        // HH:mm:ss. A value in another format makes parse throw, and the calling
                        // action then fails.
                        center.setBtime(simpleDateFormat.parse(obj[3].toString()));
                    }
                    if (obj[4] == null) {
                        center.setEtime(null);
                    } else{
                        center.setEtime(simpleDateFormat.parse(obj[4].toString()));
                    }
                    center.setFdName(checkRtnData(obj[5]));
                    // Exam rows have no progress column, so their creation time is at index 6.
                    // Other types carry progress at 6 and creation time at 7.
                    if(!"exam".equals(type))
                        center.setProcess(checkRtnData(obj[6]));
                    if("exam".equals(type)){
                        center.setDocCreateTime(simpleDateFormat.parse(obj[6].toString()));
                    }
                    else{
                        center.setDocCreateTime(simpleDateFormat.parse(obj[7].toString()));
                    }
                    rtnList.add(center);
                }
            }
            return rtnList;
        }
        return rtnList;
    }

    /**
     * Null stays null; any other value becomes its toString.
     */
    private String checkRtnData(Object obj){
        if(obj == null){
            return null;
        }
        else{
            return obj.toString();
        }
    }

    /* 统计各个模块的数量 */
    public ActionForward getCountNum(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Each configured entry names a module key and an IPStydyService bean whose count is
        // reported under that key.
        List<Map<String, String>> infos = PStudyCenterUtil.getCountNum();
        JSONObject jObject = new JSONObject();
        if (!infos.isEmpty()) {
            for (Map<String, String> info : infos) {
                String modelName = info.get("modelName");
                IPStydyService service = (IPStydyService) SpringBeanUtil.getBean(info.get("serviceBean"));
                // Counts of 100 or more are shown as 99+, and smaller ones as the number itself,
                // so 120 gives 99+ and 42 gives 42.
                jObject.put(modelName, service.getCountNum() >= 100 ? "99+" : service.getCountNum());
            }
        }
        // The JSON is written straight to the response in UTF-8 and null is returned, so no
        // forward is rendered.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jObject.toString());
        return null;
    }
    
    /**
     * 校验引用
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward validateRefs(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        String fdModelName = request.getParameter("fdModelName");
        // Selected ids come from the repeated List_Selected parameter; getParameterValues gives
        // null when none are sent.
        String[] ids = request.getParameterValues("List_Selected");
        boolean result = getServiceImp(request).validateRefs(fdModelName, ids);
        JSONObject rtnInfo = new JSONObject();
        // The check's outcome is sent back as a result field holding true or false, through the
        // lui-source forward.
        rtnInfo.put("result", result);
        request.setAttribute("lui-source", rtnInfo);
        return getActionForward("lui-source", mapping, form, request, response);
    }
}
