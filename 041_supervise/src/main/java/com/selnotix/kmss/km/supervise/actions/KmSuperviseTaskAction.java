/*
 * Serves the web requests for supervision work items. It narrows the paged list query, fills form
 * data, and offers several endpoints that write JSON, a script tag or an Excel file straight to
 * the response. Services are looked up from the bean container on first use and cached in fields,
 * and the task service also acts as the base service for inherited operations. Endpoints that
 * write the response themselves return null so that no page is forwarded. When they catch an
 * exception, most of them save the messages on the request and forward to "failure".
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseTaskForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseBackService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.km.supervise.util.CycleDateUtil;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 工作事项 Action
 *
 */
public class KmSuperviseTaskAction extends ExtendAction {
	/**
	 * Cached by getServiceImp. Callers cast it to IKmSuperviseTaskService to reach the import,
	 * template and auto-create methods.
	 */
	private IKmSuperviseTaskService kmSuperviseTaskService;
	/**
	 * Looked up lazily by getKmSuperviseBackService. Only getBackDay uses it here.
	 */
	private IKmSuperviseBackService kmSuperviseBackService;
	
	/**
	 * Looked up lazily by getKmSuperviseMainService. loadActionForm uses it to read the parent
	 * supervise record.
	 */
	private IKmSuperviseMainService kmSuperviseMainService;

	/**
	 * The first call fetches the "kmSuperviseTaskService" bean. Later calls return the cached
	 * instance.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmSuperviseTaskService == null) {
			kmSuperviseTaskService = (IKmSuperviseTaskService) getBean(
					"kmSuperviseTaskService");
		}
		return kmSuperviseTaskService;
	}
	
	public IKmSuperviseBackService getKmSuperviseBackService() {
		if (kmSuperviseBackService == null) {
			kmSuperviseBackService = (IKmSuperviseBackService) getBean("kmSuperviseBackService");
		}
		return kmSuperviseBackService;
	}
	
	public IKmSuperviseMainService getKmSuperviseMainService() {
		if (kmSuperviseMainService == null) {
			kmSuperviseMainService = (IKmSuperviseMainService) getBean(
					"kmSuperviseMainService");
		}
		return kmSuperviseMainService;
	}

	/**
	 * Builds the where clause step by step. With fdPlanId set, only that plan's items are listed.
	 * Without it, an item must belong to a supervise record: fdMainId picks one record, and
	 * otherwise only records whose fdChangeFlag is false or null qualify. For example, a request
	 * with fdPlanId=p1 adds only "kmSuperviseTask.fdPlan.fdId =:fdPlanId" and binds p1 to it.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		String whereBlock = hqlInfo.getWhereBlock();
		// 只显示责任部门或所属部门不为空的工作事项
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseTask.fdUnit is not null or kmSuperviseTask.fdSysUnit is not null)");
		// 只显示发起人不为空的工作事项
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseTask.fdSponsor is not null ");
		String fdPlanId = request.getParameter("fdPlanId");
		if (StringUtil.isNotNull(fdPlanId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseTask.fdPlan.fdId =:fdPlanId ");
			hqlInfo.setParameter("fdPlanId", fdPlanId);
		} else {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseTask.fdSupervise is not null ");
			String fdMainId = request.getParameter("fdMainId");
			if (StringUtil.isNotNull(fdMainId)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmSuperviseTask.fdSupervise.fdId=:fdMainId");
				hqlInfo.setParameter("fdMainId", fdMainId);
			} else {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"(kmSuperviseTask.fdSupervise.fdChangeFlag=:fdChangeFlag or "
								+ "kmSuperviseTask.fdSupervise.fdChangeFlag is null) ");
				hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
			}
		}
		// Reads the list page's filter criteria from the request. The template, sponsor, subject
		// and mydoc filters below come from it.
		CriteriaValue cv = new CriteriaValue(request);
		String fdTemplate = cv.poll("fdTemplate");
		if (StringUtil.isNotNull(fdTemplate)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseTask.fdSupervise.docTemplate.fdId=:fdTemplate");
			hqlInfo.setParameter("fdTemplate", fdTemplate);
		}
		// Several sponsors become one IN condition on sponsor ids built by HQLUtil.buildLogicIN.
		// No named parameter is bound for them.
		String[] fdSponsors = cv.polls("fdSponsor");
		if(fdSponsors != null && fdSponsors.length > 0){
			whereBlock = StringUtil.linkString(whereBlock, " and ", 
					HQLUtil.buildLogicIN("kmSuperviseTask.fdSponsor.fdId", ArrayUtil.asList(fdSponsors)));
		}
		String docSubject = cv.poll("mainDocSubject");
		if (StringUtil.isNotNull(docSubject)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseTask.fdSupervise.docSubject like :docSubject");
			// The subject is wrapped for a substring match. For example, "plan" becomes "%plan%".
			hqlInfo.setParameter("docSubject", "%" + docSubject + "%");
		}
		// The where block is stored here, before the mydoc branch. The "create" branch stores it
		// again after adding the creator condition, while the "approval" branch changes hqlInfo
		// through SysFlowUtil instead.
		hqlInfo.setWhereBlock(whereBlock);
		//我的事项
		String type = cv.poll("mydoc");
		if ("create".equals(type)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseTask.docCreator.fdId=:docCreator");
			hqlInfo.setParameter("docCreator",
					UserUtil.getUser().getFdId());
			hqlInfo.setWhereBlock(whereBlock);
			
		}else if ("approval".equals(type)) {// 需要我审
		        // Limits the list to items waiting for the current user's approval. The next line
		        // sets the AllCheck check parameter to NO for this query.
		        SysFlowUtil.buildLimitBlockForMyApproval("kmSuperviseTask", hqlInfo);
		        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		}
		
		
		// Runs after the where block has been stored on hqlInfo, so it adds the remaining
		// request-driven conditions to the clause built above.
		HQLHelper.by(request).buildHQLInfo(hqlInfo, KmSuperviseTask.class);
	}
	
	/**
	 * The base class loads the form first. The parent supervise record is then read by the form's
	 * fdSuperviseId, and its fdSysUnitEnable flag is copied to the form as a string. The copy is
	 * skipped when no record is found.
	 */
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		 super.loadActionForm(mapping, form, request, response);
		 KmSuperviseTaskForm taskForm = (KmSuperviseTaskForm)form;
		 String fdSuperviseId = taskForm.getFdSuperviseId();
		 KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService().findByPrimaryKey(fdSuperviseId);
		 if (main!=null) {
			 taskForm.setFdSysUnitEnable(main.getFdSysUnitEnable().toString());
		 }
	}
	
	//自动生成督办事项
	public ActionForward autoAddTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, 	HttpServletResponse response) throws Exception{
		KmssMessages messages = new KmssMessages();
		try {
			String fdStartTime = request.getParameter("fdStartTime");
			String fdFinishTime = request.getParameter("fdFinishTime");
			String fdStageType = request.getParameter("fdStageType");
			// If any of the three parameters is missing, the method returns null and writes
			// nothing to the response.
			if(StringUtil.isNull(fdStartTime) || StringUtil.isNull(fdFinishTime) || StringUtil.isNull(fdStageType)){
				return null;
			}
			// The service generates item data from the date range and stage type, using the
			// request locale, and returns it as a JSON array.
			JSONArray jsonArr = ((IKmSuperviseTaskService)getServiceImp(request)).autoCreateTaskDatas(fdStartTime, fdFinishTime, fdStageType, request.getLocale());
        	// The encoding is set before getWriter is called, because the servlet API ignores a
        	// character encoding set after the writer has been obtained.
        	response.setCharacterEncoding("UTF-8");  
        	response.getWriter().append(jsonArr.toString());
            response.getWriter().flush();
            response.getWriter().close();
		} catch (Exception e) {
			// Errors are logged and the client is sent the failure page.
			messages.addError(e);
			e.printStackTrace();
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return null;
	}
	
	/**
	 * 下载模板
	 */
	public ActionForward downloadTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, 	HttpServletResponse response)
		throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String fdSysUnitEnable = request.getParameter("isSysUnitEnable");
			// The isSysUnitEnable parameter is passed unchanged to the service that builds the
			// workbook. ExcelOutputImp then writes that workbook to the response.
			WorkBook wb = ((IKmSuperviseTaskService)getServiceImp(request)).buildTemplateWorkbook(request, fdSysUnitEnable);
			ExcelOutput output = new ExcelOutputImp();
			output.output(wb, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return null;
	}
	
	/**
	 * 导入事项
	 */
	public ActionForward importTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, 	HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages(); 
		InputStream is = null;
		try {
			// Only POST is accepted. Other methods are caught below and end with the failure
			// page.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String fdSysUnitEnable = request.getParameter("isSysUnitEnable");
			KmSuperviseTaskForm mainForm = (KmSuperviseTaskForm) form;
			// The uploaded file comes from the bound form. Its stream is closed in the finally
			// block, both on success and after the failure forward in the catch.
			FormFile file = mainForm.getFile();
			is = file.getInputStream();
			// The service parses the uploaded stream using the isSysUnitEnable flag and the
			// request locale. It returns the import result as a JSON array, which is handed to the
			// parent page's callback.
			JSONArray jsonArr = ((IKmSuperviseTaskService)getServiceImp(request)).addImportData(is, fdSysUnitEnable, request.getLocale());
            response.setCharacterEncoding("UTF-8");  
            // 使用script标签兼容iframe
            response.getWriter().write("<script>parent.callback("+jsonArr.toString() +");</script>" );
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
			// On failure the messages are saved and the failure page is returned.
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}finally {
			if (is != null) {
				is.close();
			}
		}
		return null;
	}
	
	/**
	 * 获取回复日期
	 */
	public ActionForward getBackDay(ActionMapping mapping, ActionForm form, HttpServletRequest request, 	HttpServletResponse response) throws Exception{
		KmssMessages messages = new KmssMessages(); 
		try {
			String stages = request.getParameter("stages"); // 阶段
			String fdBackType = request.getParameter("fdBackType"); // 回复周期类型
			// If either parameter is missing, the method returns null with an empty response.
			if(StringUtil.isNull(stages) || StringUtil.isNull(fdBackType)){
				return null;
			}
			// The stages value is URL-decoded as UTF-8 before the back service computes the reply
			// dates from it.
			stages = URLDecoder.decode(stages, "UTF-8");
			JSONArray jsonArr = getKmSuperviseBackService().getBackDates(stages, fdBackType,request.getLocale());
        	response.setCharacterEncoding("UTF-8");  
        	response.getWriter().append(jsonArr.toString());
            response.getWriter().flush();
            response.getWriter().close();
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return null;
	}
	
	/**
	 * 督办成员进行催办操作
	 */
	public ActionForward urgeTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, 	HttpServletResponse response) throws Exception{
		KmssMessages messages = new KmssMessages();
		try {
			//任务ID
			String fdTaskId = request.getParameter("fdTaskId");
			//部门ID
			String fdUnitId = request.getParameter("fdUnitId");
			((IKmSuperviseTaskService)getServiceImp(request))
					.updateUrgeTask(fdTaskId, fdUnitId);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		// The messages are saved with button 1 on both paths. The forward then depends on whether
		// an error was recorded.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
	/**
	 * 获取事项的选项列表（回复日期、督办部门）
	 */
	public ActionForward getDataItem(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The type parameter chooses the list: "fdBackDay" gives reply dates and "fdSysUnit" gives
		// units. Any other type, or a missing fdTaskId, produces an empty JSON array.
		String type = request.getParameter("type");
		String defaultValues = request.getParameter("defaultValues");
		String fdTaskId = request.getParameter("fdTaskId");
		List<Map<String, String>> enumList = new ArrayList<Map<String, String>>();
		JSONArray ja = new JSONArray();
		try {
			if (StringUtil.isNotNull(fdTaskId)) {
				KmSuperviseTask task = (KmSuperviseTask) getServiceImp(request)
						.findByPrimaryKey(fdTaskId);
				//回复日期
				if ("fdBackDay".equals(type)) {
					Date startTime = task.getFdPlanStartTime();// 计划开始时间
					Date endTime = task.getFdPlanEndTime(); // 计划结束时间
					String backType = task.getFdSupervise().getFdBackType();//回复周期
					// Computes the reply days between the planned start and end times using the
					// supervise record's reply cycle type. Each day becomes an option named by its
					// formatted date, with the period id from CycleDateUtil as its value.
					List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, endTime, backType);
					for (Calendar backDay : backDays) {
						Map<String, String> node = new HashMap<String, String>();
						node.put("fdName", DateUtil.convertDateToString(backDay.getTime(), DateUtil.PATTERN_DATE));
						node.put("fdValue", CycleDateUtil.getPeriodId(backType, backDay));
						enumList.add(node);
					}
				//督办部门、协办部门
				}else if("fdSysUnit".equals(type)){
					List<KmImissiveUnit> fdUnits = new ArrayList<KmImissiveUnit>();
					// The item's own unit is listed first when it is present. The item's other
					// units are then combined with it through ArrayUtil.concatTwoList.
					KmImissiveUnit fdUnit = task.getFdSysUnit();
					if (fdUnit != null) {
						fdUnits.add(fdUnit);
					}
					List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
					if (fdOtherUnits != null && fdOtherUnits.size() > 0) {
						ArrayUtil.concatTwoList(fdOtherUnits, fdUnits);
					}
					for (KmImissiveUnit unit : fdUnits) {
						Map<String, String> node = new HashMap<String, String>();
						node.put("fdName",unit.getFdName());
						node.put("fdValue", unit.getFdId());
						enumList.add(node);
					}
				}
			}
		} catch (Exception ex) {
			// Unlike the other handlers, a failure here is rethrown as a JspException rather than
			// turned into a failure page.
			throw new JspException(ex);
		}
		List valueList = null;
		if (StringUtil.isNotNull(defaultValues)) {
			// The split allows ";" or "," with surrounding spaces. For example, "a, b;c" gives [a,
			// b, c].
			String[] valueArr = defaultValues.split("\\s*[;,]\\s*");
			valueList = Arrays.asList(valueArr);
		}
		// Each option becomes an object with type, value and name. For example, a unit "X" with id
		// u1 under type fdSysUnit gives {"type":"fdSysUnit","value":"u1","name":"X"}.
		for (Map<String, String> e : enumList) {
			String optValue = e.get("fdValue");
			String optText = e.get("fdName");
			JSONObject jo = new JSONObject();
			jo.put("type", type);
			jo.put("value", optValue);
			jo.put("name", optText);
			ja.add(jo);
		}
		// The content type and encoding are set before getWriter is called, so the JSON is written
		// as UTF-8.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().println(ja.toString());
		return null;
	}
}
