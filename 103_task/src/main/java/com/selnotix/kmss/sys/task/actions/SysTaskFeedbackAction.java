/*
 * Handles web requests for task feedback records: it prepares new and quoted feedback forms,
 * loads, saves and updates feedback, lists it page by page, exports it to an Excel sheet and
 * reloads attachment info. The feedback, task and attachment services are fetched by bean name on
 * first use and kept in fields. The form-building methods load the owning task and copy it into a
 * nested task form. They also set the past-due flag by comparing a date with the task's planned
 * completion time, and publish the number of direct child tasks as the childSize request
 * attribute. Listing and export share one filter, changeFindPageHQLInfo, which limits feedback to
 * one task and its direct child tasks.
 */
package com.selnotix.kmss.sys.task.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.task.forms.SysTaskFeedbackForm;
import com.selnotix.kmss.sys.task.forms.SysTaskMainForm;
import com.selnotix.kmss.sys.task.model.SysTaskFeedback;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskFeedbackService;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.sys.task.util.ExcelFileGenerator;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SysTaskFeedbackAction extends ExtendAction {
	/**
	 * Feedback service, filled by getServiceImp on first call; later calls reuse the same
	 * instance.
	 */
	protected ISysTaskFeedbackService sysTaskFeedbackService;
	
	@Override
	protected ISysTaskFeedbackService getServiceImp(HttpServletRequest request) {
		// Lazy lookup: the bean is fetched only while the field is still null.
		if (sysTaskFeedbackService == null) {
			sysTaskFeedbackService = (ISysTaskFeedbackService) getBean("sysTaskFeedbackService");
		}
		return sysTaskFeedbackService;
	}
	
	/**
	 * Task service, fetched lazily through getSysTaskMainService; use the getter rather than the
	 * field, which may still be null.
	 */
	protected ISysTaskMainService sysTaskMainService;

	public ISysTaskMainService getSysTaskMainService() {
		if (sysTaskMainService == null) {
			sysTaskMainService = (ISysTaskMainService) getBean("sysTaskMainService");
		}
		return sysTaskMainService;
	}

	/**
	 * Attachment service, fetched lazily by getSysAttachmentService; the list method looks the
	 * same bean up again on its own.
	 */
	private ISysAttachmentService sysAttachmentService;

	public ISysAttachmentService getSysAttachmentService() {
		if (sysAttachmentService == null) {
			sysAttachmentService = (ISysAttachmentService) getBean("sysAttachmentService");
		}
		return sysAttachmentService;
	}

	/**
	 * Builds the blank form for a new feedback on the task named by the fdTaskId request
	 * parameter. It assumes that parameter names an existing task, because the loaded task is used
	 * without a null check.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	    super.createNewForm(mapping, form, request, response);
	    SysTaskFeedbackForm sysTaskFeedbackForm = (SysTaskFeedbackForm) form;
	    SysTaskMainForm sysTaskMainForm = new SysTaskMainForm();
	    String fdTaskId = request.getParameter("fdTaskId");
	    SysTaskMain sysTaskMain = (SysTaskMain)getSysTaskMainService().findByPrimaryKey(fdTaskId);
	    HQLInfo hql = new HQLInfo();
        // Counts the tasks whose parent is this task, so the page gets childSize as a number, for
        // example 3 when the task has three direct children.
        hql.setWhereBlock("sysTaskMain.sysTaskMainParent.fdId= '" + sysTaskMain.getFdId() + "'");
        request.setAttribute("childSize", getSysTaskMainService().findList(hql).size());
	    request.setAttribute("fdStatus", sysTaskMain.getFdStatus());
        // The task is copied into a separate task form, which is nested in the feedback form so
        // the page can show the task's fields.
        getSysTaskMainService().convertModelToForm(sysTaskMainForm, sysTaskMain, new RequestContext());
        sysTaskFeedbackForm.setSysTaskMainForm(sysTaskMainForm);
        Calendar calendar = Calendar.getInstance();
        Calendar calendar_ = Calendar.getInstance();
        calendar_.setTime(sysTaskMain.getFdPlanCompleteDateTime());
        // Past due is judged against the current time: if the plan completion is yesterday, now is
        // after it and the flag becomes "1"; a plan time still ahead gives "0".
        if(calendar.after(calendar_)) {
            sysTaskFeedbackForm.setFdPastDue("1");
        } else {
            sysTaskFeedbackForm.setFdPastDue("0");
        }
        sysTaskFeedbackForm.setFdTaskId(sysTaskMain.getFdId());
        // A new feedback starts with all four notify type codes selected; save sets the same four
        // codes when flag is "1".
        String[] notifyTypeList = { "1", "2", "3", "4" };
        sysTaskFeedbackForm.setFdNotifyTypeList(notifyTypeList);
        // Starts the feedback's progress at the task's current progress, taken from the task form
        // converted above.
        sysTaskFeedbackForm.setFdProgress(sysTaskMainForm.getFdProgress());
		return form;
	}
	
	/*
     * 引用已有反馈新建反馈
     */
    public ActionForward quoteAdd(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Timing is logged on entry and again after the try block, so the exit entry is written
        // even when building the form fails.
        TimeCounter.logCurrentTime("Action-quoteAdd", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // createQuoteNewForm may return a different form object from the one it was given. In
            // that case the new object must be stored under the form name, or the edit page would
            // read the old, empty form.
            ActionForm newForm = createQuoteNewForm(mapping, form, request,
                    response);
            if (newForm != form) {
                request.setAttribute(getFormName(newForm, request), newForm);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-quoteAdd", false, getClass());
        // On failure the user gets the message page with one button; on success the quoted form
        // opens on the edit page.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
    }

    /**
     * Builds a new feedback form pre-filled from an existing feedback (fdFeedbackId) and attached
     * to the task given by fdTaskId; both must name existing records.
     */
    protected ActionForm createQuoteNewForm(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        super.createNewForm(mapping, form, request, response);

        SysTaskFeedbackForm sysTaskFeedbackForm = (SysTaskFeedbackForm) form;
        SysTaskMainForm sysTaskMainForm = new SysTaskMainForm();
        String fdTaskId = request.getParameter("fdTaskId");
        String fdFeedbackId = request.getParameter("fdFeedbackId");
        SysTaskFeedback sysTaskFeedback = (SysTaskFeedback) getServiceImp(
                request).findByPrimaryKey(fdFeedbackId);
        // cloneModelToForm returns the form to use from here on, so the local variable is
        // reassigned and that returned object is the one this method hands back.
        sysTaskFeedbackForm = (SysTaskFeedbackForm) getServiceImp(request)
                .cloneModelToForm(sysTaskFeedbackForm, sysTaskFeedback,
                        new RequestContext(request));
        SysTaskMain sysTaskMain = (SysTaskMain) getSysTaskMainService()
                .findByPrimaryKey(fdTaskId);
        getSysTaskMainService().convertModelToForm(sysTaskMainForm, sysTaskMain,
                new RequestContext());
        sysTaskFeedbackForm.setSysTaskMainForm(sysTaskMainForm);
        // The past-due flag here is computed from the current time, the same as for a brand-new
        // feedback, not from the quoted feedback's creation time.
        Calendar calendar = Calendar.getInstance();
        Calendar calendar_ = Calendar.getInstance();
        calendar_.setTime(sysTaskMain.getFdPlanCompleteDateTime());
        if (calendar.after(calendar_)) {
            sysTaskFeedbackForm.setFdPastDue("1");
        } else {
            sysTaskFeedbackForm.setFdPastDue("0");
        }

        // 统计子任务数
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock(
                "sysTaskMain.sysTaskMainParent.fdId= '" + sysTaskMain.getFdId() + "'");
        request.setAttribute("childSize",
                getSysTaskMainService().findList(hql).size());

        return sysTaskFeedbackForm;
    }

	/**
	 * Loads an existing feedback by the fdId parameter for viewing or editing. It throws
	 * NoRecordException when fdId is empty or no record matches, so the later steps always have a
	 * filled form.
	 */
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	form.reset(mapping, request);
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		// Both calendars start at the current time and are overwritten only when a record is
		// found; if none is found, the NoRecordException below ends the method first.
		Calendar calendar = Calendar.getInstance();
		Calendar calendar_ = Calendar.getInstance();
		if (!StringUtil.isNull(id)) {
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
			if (model != null) {
				UserOperHelper.logFind(model);
				rtnForm = getServiceImp(request).convertModelToForm((IExtendForm)form, model, new RequestContext(request));
				SysTaskFeedback sysTaskFeedback = (SysTaskFeedback)model;
				// For a stored feedback, past due means it was written after the task's planned
				// completion time. For example, a feedback created two days after the plan date
				// gets "1", even if the task's plan date has since passed for everyone.
				calendar.setTime(sysTaskFeedback.getDocCreateTime());
				calendar_.setTime(sysTaskFeedback.getSysTaskMain().getFdPlanCompleteDateTime());
			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		}
        SysTaskFeedbackForm sysTaskFeedbackForm = (SysTaskFeedbackForm)rtnForm;
        if(calendar.after(calendar_)) {
            sysTaskFeedbackForm.setFdPastDue("1");
        } else {
            sysTaskFeedbackForm.setFdPastDue("0");
        }

        // 统计子任务数
        HQLInfo hql = new HQLInfo();
        // The child count uses the task id from the nested task form, which convertModelToForm is
        // expected to have filled from the feedback's task.
        hql.setWhereBlock(
                "sysTaskMain.sysTaskMainParent.fdId= '" + sysTaskFeedbackForm.getSysTaskMainForm().getFdId() + "'");
        request.setAttribute("childSize",
                getSysTaskMainService().findList(hql).size());

		// The form is stored under the name the mapping expects so the JSP can bind to it.
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

    /**
     * Limits the feedback query to one task and its direct child tasks. It is used by the paged
     * list and by the export, so both show the same rows.
     */
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
    		HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
		String fdTaskId = request.getParameter("fdTaskId");
		
		// Without an fdTaskId the where block stays "1=2", which matches no rows, so the list and
		// export come back empty instead of listing every feedback.
		String whereBlock = "1=2";
		if(StringUtil.isNotNull(fdTaskId)){
			// 获得主任务下的直接子任务ID
			List<String> rtnList = new ArrayList<String>();
			HQLInfo hql_main = new HQLInfo();
			// The child ids are fetched with a named parameter; only direct children are included,
			// not grandchildren.
			String whereBlock_main = "sysTaskMain.sysTaskMainParent.fdId = :fdId";
			hql_main.setSelectBlock("sysTaskMain.fdId");
			hql_main.setWhereBlock(whereBlock_main);
			hql_main.setOrderBy("sysTaskMain.docCreateTime asc , sysTaskMain.fdId");
			hql_main.setParameter("fdId", fdTaskId);
			// The child-id lookup runs with the default access check, so it returns only the child
			// tasks that access check allows.
			hql_main.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
			rtnList = getSysTaskMainService().findList(hql_main);
			whereBlock = "sysTaskFeedback.sysTaskMain.fdId =:fdTaskId  ";
			if(rtnList.size()>0){
				// For task A with children B and C, the filter becomes feedback of A, or feedback
				// whose task id is in the list B, C. With no children it stays feedback of A only.
				whereBlock = StringUtil.linkString(whereBlock, " or ", HQLUtil.buildLogicIN("sysTaskFeedback.sysTaskMain.fdId",rtnList) );
			}
			// This sort replaces any order set earlier on the same HQLInfo, so in list() a
			// caller's orderby is ignored whenever fdTaskId is present; newest feedback comes
			// first.
			hqlInfo.setOrderBy("sysTaskFeedback.docCreateTime desc");
			hqlInfo.setParameter("fdTaskId", fdTaskId);
		}
		// The where block is set last, replacing whatever the superclass call placed there.
		hqlInfo.setWhereBlock(whereBlock);
    }
    
    /**
     * Streams an Excel file of the task's feedback straight into the response and returns null,
     * because the response body has already been written.
     */
    public ActionForward export(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
    	String fileName = getFileName(request);
    	// The name is URL-encoded first, then its UTF-8 bytes are decoded as GBK for the
    	// Content-Disposition header, and ".xls" is appended.
    	fileName = URLEncoder.encode(fileName, "UTF-8");
    	// reset clears anything already buffered before the file headers and body are written.
    	response.reset();
    	response.setContentType("bin");
    	response.setCharacterEncoding("UTF-8");
    	response.setHeader("Content-Disposition", "attachment;filename="+ new String(fileName.getBytes("UTF-8"),"GBK")+".xls");
    	// Nine column titles; their order must match the order in which getExportDatas adds cells
    	// to each row.
    	List titleCols = Arrays.asList(new String[]{ResourceUtil.getString("page.serial"),
    									ResourceUtil.getString("table.sysTaskMainPerform","sys-task"),
    									ResourceUtil.getString("sysTaskFeedback.docCreatorId","sys-task"), 
    									ResourceUtil.getString("sysTaskFeedback.docCreateTime","sys-task"),
    									ResourceUtil.getString("sysTaskMain.fdParentId","sys-task"),
    									ResourceUtil.getString("sysTaskFeedback.sysTaskMain.docSubject","sys-task"),
    									ResourceUtil.getString("sysTaskMain.docContent","sys-task"),
    									ResourceUtil.getString("sysTaskFeedback.fdProgress","sys-task"),
    									ResourceUtil.getString("sysTaskFeedback.docContent","sys-task")});
    	List<List<String>> exportDatas = getExportDatas(request);
    	ExcelFileGenerator gen = new ExcelFileGenerator(titleCols, exportDatas);
    	// The workbook is built in memory from the titles and rows before anything is written to
    	// the output stream.
    	gen.createWorkbook();
    	OutputStream out = response.getOutputStream();
    	gen.exportExcel(out);
    	return null ;
    }
    
	/**
	 * Uses the subject of the task named by fdTaskId as the file name. It falls back to a resource
	 * string when the parameter is empty or no task is found.
	 */
	private String getFileName(HttpServletRequest request) throws Exception{
		String fdTaskId = request.getParameter("fdTaskId");
		SysTaskMain task = null;
		if(StringUtil.isNotNull(fdTaskId))
			task = (SysTaskMain) getSysTaskMainService().findByPrimaryKey(fdTaskId);
		if(task==null)			
			return ResourceUtil.getString("sys.task.feedback.excelName","sys-task");
		else
			return task.getDocSubject();
	}
    
	/**
	 * Turns each feedback into one row of nine strings, numbered from 1 in the query's order
	 * (newest first).
	 */
	private List<List<String>> getExportDatas(HttpServletRequest request) throws Exception{
		List<List<String>> exportDatas = new ArrayList<List<String>>();
		List<SysTaskFeedback> feedBackList = findFeedbackList(request);
		UserOperHelper.logFindAll(feedBackList, getServiceImp(request).getModelName());
		for (int i = 0; i < feedBackList.size(); i++) {
			SysTaskFeedback taskFeedback = feedBackList.get(i);
			List<String> rows = new ArrayList<String>();
			rows.add(String.valueOf(i+1));
			List performList = taskFeedback.getSysTaskMain().getToSysOrgPerform();
			// joinProperty joins the fdName of every performer with commas; element 0 of the
			// returned array is the joined names, for example "Ann,Bob".
			String performName = ArrayUtil.joinProperty(performList, "fdName", ",")[0];
			rows.add(performName);
			rows.add(taskFeedback.getDocCreator().getFdName());
			rows.add(DateUtil.convertDateToString(taskFeedback.getDocCreateTime(), "datetime", request.getLocale()));
			// A task without a parent yields an empty string, so the parent column is never null.
			SysTaskMain parentMain = (SysTaskMain)taskFeedback.getSysTaskMain().getFdParent();
			String fdParentName = "";
			if(parentMain != null){
				fdParentName = parentMain.getDocSubject();
			}
			rows.add(fdParentName);
			rows.add(taskFeedback.getSysTaskMain().getDocSubject());
			String taskContent = taskFeedback.getSysTaskMain().getDocContent();
			// Task and feedback contents are stripped of HTML tags for the sheet; empty content
			// becomes "".
			rows.add(Boolean.valueOf(StringUtil.isNotNull(taskContent))? StringUtil.clearHTMLTag(taskContent) : "");
			// Progress gets a percent sign; an empty progress is shown as "0%", and "40" becomes
			// "40%".
			rows.add((StringUtil.isNull(taskFeedback.getFdProgress())?"0":taskFeedback.getFdProgress())+"%");
			rows.add(Boolean.valueOf(StringUtil.isNotNull(taskFeedback.getDocContent())) ? StringUtil.clearHTMLTag(taskFeedback.getDocContent()) : "");
			exportDatas.add(rows);
		}
		return exportDatas;	
	}
	
	/**
	 * Builds a fresh HQLInfo with the same filter as the list page but no paging, so every
	 * matching feedback is returned.
	 */
	private List<SysTaskFeedback> findFeedbackList(HttpServletRequest request) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		changeFindPageHQLInfo(request, hqlInfo);
		return getServiceImp(request).findList(hqlInfo);
	}
	
    /*
     * 重写save，添加成功后记录手机端返回的地址
     */
    public ActionForward save(ActionMapping mapping,
                                ActionForm form, HttpServletRequest request,
                                HttpServletResponse response) throws Exception {
        // Saves a new feedback. Only POST is accepted; any other method raises
        // UnexpectedRequestException, which ends up as an error message on the edit page.
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
        	SysTaskFeedbackForm sysTaskFeedbackForm = (SysTaskFeedbackForm) form;
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
			String flag = request.getParameter("flag");
			// With flag "1" the id is blanked and all four notify codes are set, so the add below
			// creates a new record instead of reusing an id already on the form.
			if ("1".equals(flag)) {
				String[] notifyTypeList = { "1", "2", "3", "4" };
				sysTaskFeedbackForm.setFdNotifyTypeList(notifyTypeList);
				sysTaskFeedbackForm.setFdId("");
			}
            // The summary is the content with HTML tags removed. Text longer than 200 characters
            // is cut to its first 199: a 250-character text keeps characters 0 to 198, and a text
            // of 200 or fewer is kept whole.
            String docContent = StringUtil.clearHTMLTag(sysTaskFeedbackForm.getDocContent());
            docContent = docContent !=null && docContent.length()>200 ? docContent.substring(0, 199) : docContent;
        	sysTaskFeedbackForm.setShortContent(docContent);
        	// The client type is recorded from the request so the stored feedback knows which kind
        	// of client sent it.
        	sysTaskFeedbackForm.setClientType(MobileUtil.getClientType(new RequestContext(request)));
        	getServiceImp(request).add((IExtendForm)form, new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-save", false, getClass());
        // On error the user returns to the edit page with the messages; on success the return page
        // gets one button.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            // 供手机端提交成功后回到原地址
            HttpSession session = request.getSession();
            // The task index page path is stored in the session only after a successful save.
            session.setAttribute("S_DocLink", "/sys/task/pda/sysTaskMain_pda_index.jsp");
            return getActionForward("success", mapping, form, request, response);
        }
    }

    /*
     * 重写方法，提交前根据正文生成摘要内容
     */
    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Builds the same summary as save (HTML removed, more than 200 characters cut to 199)
        // before the superclass update stores the form.
        SysTaskFeedbackForm sysTaskFeedbackForm = (SysTaskFeedbackForm) form;
        String docContent = StringUtil.clearHTMLTag(sysTaskFeedbackForm.getDocContent());
        docContent = docContent !=null && docContent.length()>200 ? docContent.substring(0, 199) : docContent;
        sysTaskFeedbackForm.setShortContent(docContent);
        return super.update(mapping, form, request, response);
    }
	/**
	 * Lists one page of feedback for fdTaskId, using the pageno, rowsize, orderby and ordertype
	 * parameters. A non-numeric pageno or rowsize makes parseInt throw, and the request ends on
	 * the failure page.
	 */
	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-list", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
        	String fdTaskId = request.getParameter("fdTaskId");
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            String orderby = request.getParameter("orderby");
            String ordertype = request.getParameter("ordertype");
            boolean isReserve = false;
            if(ordertype != null && ordertype.equalsIgnoreCase("down")){
            	isReserve = true;
            }
            int pageno = 0;
            // Defaults are page 0 and the system's configured row size; request values replace
            // them only when non-empty.
            int rowsize = SysConfigParameters.getRowSize();
            if (s_pageno != null && s_pageno.length() > 0) {
                pageno = Integer.parseInt(s_pageno);
            }
            if (s_rowsize != null && s_rowsize.length() > 0) {
                rowsize = Integer.parseInt(s_rowsize);
            }
            // An orderby that HQLUtil.isPropertyList rejects is dropped instead of being passed
            // into the query; "down" adds desc only to an orderby that was kept.
            if (orderby != null && !HQLUtil.isPropertyList(orderby.trim())) {
                orderby = null;
            }
            if(isReserve && orderby != null){
            	orderby = orderby+" desc";
            }
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setOrderBy(orderby);
            hqlInfo.setPageNo(pageno);
            hqlInfo.setRowSize(rowsize);
            // The filter is applied after sorting and paging are set; with a task id it also
            // replaces the sort with newest-first.
            changeFindPageHQLInfo(request, hqlInfo);
            Page page = getServiceImp(request).findPage(hqlInfo);
            UserOperHelper.logFindAll(page.getList(), getServiceImp(request).getModelName());
            // 加载附件信息
            for (int i = 0; i < page.getList().size(); i++) {
                IAttachment attObj = (IAttachment) page.getList().get(i);
                ((ISysAttachmentService) SpringBeanUtil.getBean("sysAttachmentService")).addAttachment(attObj, attObj);
            }
            request.setAttribute("fdTaskId", fdTaskId);
            request.setAttribute("queryPage", page);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-list", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("list", mapping, form, request, response);
        }
    }
	
	/**
	 * Builds the normal view first, so the form already holds the feedback, including its task id,
	 * before any redirect is decided.
	 */
	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		ActionForward forward = super.view(mapping, form, request, response);
		// 手机端访问时，除非 flog 为 1，否则跳转到所属任务的查看页面
		String flog = request.getParameter("flog");
		// A client type above -1 is treated as a mobile request. Unless flog is "1", the reply is
		// replaced by a forward to the owning task's view page.
		if (MobileUtil.getClientType(new RequestContext(request)) > -1) {
			if ("1".equals(flog)) {
				return forward;
			}
			SysTaskFeedbackForm sysTaskFeedbackForm = (SysTaskFeedbackForm) form;
			forward = new ActionForward();
			forward.setPath("/sys/task/sys_task_main/sysTaskMain.do?method=view&fdId="
					+ sysTaskFeedbackForm.getFdTaskId());
		}
		return forward;
	}
	
	/**
     * 刷新页面加载附件
     *
     */
    public ActionForward loadAttachmentInfo(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter
                .logCurrentTime("Action-loadAttachmentInfo", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
			String fdModelName = request.getParameter("fdModelName");
			String fdModelId = request.getParameter("fdModelId");
			if (StringUtil.isNotNull(fdModelId)
					&& StringUtil.isNotNull(fdModelName)) {

				String formBeanName = request.getParameter("formBeanName");

				if (StringUtil.isNotNull(formBeanName)) {
					// The class is loaded without running its static initializers and must
					// implement IBaseModel; any other class name raises
					// UnexpectedRequestException.
					Class<?> clazz = Class.forName(fdModelName, false,
							Thread.currentThread().getContextClassLoader());
					if (!IBaseModel.class.isAssignableFrom(clazz)) {
						throw new UnexpectedRequestException();
					}
					// A blank model holding only the id is enough here, because the attachment
					// service fills the form's attachments using the model's class and id.
					IBaseModel model = (IBaseModel) clazz.newInstance();
					model.setFdId(fdModelId);
					UserOperHelper.logFind(model);
					// The form class comes from the model itself, and it gets the same id so the
					// page can match the attachments to the record.
					IExtendForm rtnForm = (IExtendForm) model.getFormClass()
							.newInstance();
					rtnForm.setFdId(fdModelId);

					getSysAttachmentService().convertModelToForm(rtnForm,
							model, new RequestContext(request));
					request.setAttribute("formBeanName", formBeanName);
					request.setAttribute(getFormName(rtnForm, request), rtnForm);
				}

			}
        } catch (Exception e) {
        	// Errors are printed to the console as well as shown on the failure page with one
        	// button.
        	e.printStackTrace();
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-loadAttachmentInfo", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("loadAttachmentInfo", mapping, form, request, response);
        }

    }
}
