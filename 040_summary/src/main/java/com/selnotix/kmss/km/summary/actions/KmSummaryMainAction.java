/*
 * Handles work summary documents on the web: it prepares new forms, filters list queries and
 * routes view, save and update requests to result pages. createNewForm lets the parent build the
 * form, then fills in the author, the department and the posts. Next, setKmSummaryTemplate copies
 * the chosen template's fields and resolves the period. Last, the period label is derived from the
 * fdPeriod value that the template step set. Service beans are looked up by bean name on first use
 * and cached in instance fields. changeFindPageHQLInfo adds one where clause for each request
 * filter that is present.
 */
package com.selnotix.kmss.km.summary.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.summary.forms.KmSummaryMainForm;
import com.selnotix.kmss.km.summary.model.KmSummaryTemplate;
import com.selnotix.kmss.km.summary.service.IKmSummaryMainService;
import com.selnotix.kmss.km.summary.service.IKmSummaryTemplateService;
import com.selnotix.kmss.km.summary.util.KmSummaryUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 工作日总结
 */
public class KmSummaryMainAction extends ExtendAction {

    /**
     * Prefixed to every added condition, so each filter extends the where block as one more
     * conjunction.
     */
    private final String andStr = " and ";

    /**
     * Null until getServiceImp first looks up the bean.
     */
    protected IKmSummaryMainService kmSummaryMainService;
    /**
     * Filled through the public setter below rather than by a bean lookup.
     */
    public  ISysSimpleCategoryService sysSimpleCategoryService;
    
    protected IKmSummaryTemplateService kmSummaryTemplateService;
    
    protected ISysOrgCoreService sysOrgCoreService;
    
    protected ICoreOuterService dispatchCoreService;
    
	public ISysSimpleCategoryService getSysSimpleCategoryService() {
		return sysSimpleCategoryService;
	}

	public void setSysSimpleCategoryService(
			ISysSimpleCategoryService sysSimpleCategoryService) {
		this.sysSimpleCategoryService = sysSimpleCategoryService;
	}

	/**
	 * Looks up the "kmSummaryMainService" bean only while the field is null, then reuses it; the
	 * request argument is not read. save, update and the previous-plan lookup all go through this.
	 */
	protected IBaseService getServiceImp(HttpServletRequest request) {
        if (kmSummaryMainService == null) {
            kmSummaryMainService = (IKmSummaryMainService) getBean("kmSummaryMainService");
        }
        return kmSummaryMainService;
    }

    /**
     * Same lazy lookup, for the template service that setKmSummaryTemplate uses to load the chosen
     * template.
     */
    protected IKmSummaryTemplateService getKmSummaryTemplateServiceImp(
            HttpServletRequest request) {
        if (kmSummaryTemplateService == null) {
            kmSummaryTemplateService = (IKmSummaryTemplateService) getBean("kmSummaryTemplateService");
        }
        return kmSummaryTemplateService;
    }

    /**
     * Same lazy lookup, for the organization service that resolves the author.
     */
    protected ISysOrgCoreService getSysOrgCoreServiceImp(
            HttpServletRequest request) {
        if (sysOrgCoreService == null) {
            sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
        }
        return sysOrgCoreService;
    }
    
    /**
     * Same lazy lookup, for the service that applies a template's form settings to a new form.
     */
    protected ICoreOuterService getDispatchCoreService() {
        if (dispatchCoreService == null) {
            dispatchCoreService = (ICoreOuterService) getBean(
                    "dispatchCoreService");
        }
        return dispatchCoreService;
    }

    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
            throws Exception {
        // The parent builds the base form; the steps below fill its fields from the author, the
        // request and the template.
        KmSummaryMainForm kmSummaryMainForm = (KmSummaryMainForm) super.createNewForm(
                mapping, form, request, response);
        SysOrgElement user = null;
        // 判断代填作者
        String authorId = request.getParameter("authorId");
        // A non-blank authorId fills the summary on that element's behalf; otherwise the current
        // user is used. The author fields are read below without a null check, so the lookup must
        // find an element.
        if (!StringUtils.isBlank(authorId)) {
            user = getSysOrgCoreServiceImp(request).findByPrimaryKey(authorId);
        } else {
            user = getSysOrgCoreServiceImp(request)
                    .format(UserUtil.getUser());
        }

        // 传递过来的关联参数
        String fdWorkId = request.getParameter("fdWorkId");
        // The link parameters are copied as they arrive and stay null when absent.
        String fdModelId = request.getParameter("fdModelId");

        String fdPhaseId = request.getParameter("fdPhaseId");
        
        String fdModelName = request.getParameter("fdModelName");
        
        kmSummaryMainForm.setFdWorkId(fdWorkId);
        kmSummaryMainForm.setFdModelId(fdModelId);
        kmSummaryMainForm.setFdPhaseId(fdPhaseId);
        kmSummaryMainForm.setFdModelName(fdModelName);

        // 填表日期
        kmSummaryMainForm.setDocCreateTime(DateUtil.convertDateToString(
                new Date(), "date", request.getLocale()));
        // 作者
        kmSummaryMainForm.setDocAuthorId(user.getFdId());
        kmSummaryMainForm.setDocAuthorName(user.getFdName());
        // 部门
        SysOrgElement dept = user.getFdParent();
        // An author with no parent leaves the department fields as the base form set them.
        if (dept != null) {
            kmSummaryMainForm.setFdDeptId(dept.getFdId());
            kmSummaryMainForm.setFdDeptName(dept.getFdName());
        }
        // 岗位
        List<?> posts = user.getFdPosts();
        if (posts != null && !posts.isEmpty()) {
            // Joins the posts into two strings: index 0 holds the ids and index 1 the names, each
            // separated by ';' in the same order. For example, posts (p1, Sales) and (p2, Dev)
            // give "p1;p2" and "Sales;Dev".
            String[] fdPostNames = ArrayUtil.joinProperty(posts,
                    "fdId:fdName", ";");
            kmSummaryMainForm.setFdPostIds(fdPostNames[0]);
            kmSummaryMainForm.setFdPostNames(fdPostNames[1]);
        }
        // 选择模板之后，对其它字段赋值
        setKmSummaryTemplate(kmSummaryMainForm, request, user);

        // Runs after the template step, so the label follows the template's period; without a
        // templateId it uses whatever fdPeriod the base form holds.
        kmSummaryMainForm.setFdPeriodLabel(KmSummaryUtil.getPeriodLabel(
                kmSummaryMainForm.getFdPeriod(), request));
        
        return kmSummaryMainForm;
    }

    /**
     * 选择模板之后，对其它字段赋值
     * 
     * @param kmSummaryMainForm
     * @param request
     * @param user
     * @throws Exception
     */
    private void setKmSummaryTemplate(KmSummaryMainForm kmSummaryMainForm,
                                      HttpServletRequest request,
                                      SysOrgElement user) throws Exception {
        // 主模板
        String templateId = request.getParameter("templateId");
        // Without a templateId nothing below runs, so no template, period or subject is set.
        if (!StringUtils.isBlank(templateId)) {
            // Stays empty when the period type is 0, so the subject then has only the user name
            // and the template name.
            String periodName = "";
            
            // 根据模板ID获取模板对象
            KmSummaryTemplate kmSummaryTemplate = (KmSummaryTemplate) getKmSummaryTemplateServiceImp(
                    request).findByPrimaryKey(templateId);
            kmSummaryMainForm.setFdTemplateId(kmSummaryTemplate.getFdId());
            kmSummaryMainForm.setFdTemplateName(kmSummaryTemplate.getFdName());
            // A period type of 0 skips period resolution and the previous-plan lookup.
            int periodType = kmSummaryTemplate.getFdPeriod();
            kmSummaryMainForm.setFdPeriod(String.valueOf(periodType));
            kmSummaryMainForm.setFdThisSummary(kmSummaryTemplate
                    .getFdSummaryTemplate());
            kmSummaryMainForm.setFdNextPlan(kmSummaryTemplate.getFdPlanTemplate());

            // 自定义填写说明
            kmSummaryMainForm.setFdPlanDescription(kmSummaryTemplate.getFdPlanDescription());
            kmSummaryMainForm.setFdSummaryDescription(kmSummaryTemplate.getFdSummaryDescription());
            // 获取当前日期所在的周期
            if (periodType != 0) {
                PeriodModel periodModel = null;
                // 周期ID
                String periodId = request.getParameter("periodId");
                // An explicit periodId selects that period; otherwise the period of this type that
                // contains the current date is used.
                if (StringUtil.isNotNull(periodId)) {
                    periodModel = PeriodTypeModel.getSinglePeriod(periodId,request.getLocale());
                } else {
                    periodModel = PeriodTypeModel.getPeriodModel(
                            periodType, new Date(), request.getLocale());
                }
                // Stored as text on the form, while the list filter parses periodId back to an
                // integer.
                kmSummaryMainForm.setFdPeriodId(periodModel.getFdId()
                        .toString());
                periodName = periodModel.getFdName();

                // 获取上个周期的计划
                kmSummaryMainForm.setFdThisPlan(KmSummaryUtil.getPrePlan(
                        getServiceImp(request), kmSummaryMainForm.getFdId(),
                        kmSummaryMainForm.getFdTemplateId(),
                        kmSummaryMainForm.getFdPeriodId(),
                        kmSummaryMainForm.getDocAuthorId(), request));
            }
            // The parts are joined with no separator: user name N, period name P and template name
            // T give "NPT".
            String docSubject = new StringBuilder().append(user.getFdName())
                    .append(periodName).append(kmSummaryTemplate.getFdName())
                    .toString();
            kmSummaryMainForm.setDocSubject(docSubject);

            // 加载模板
            getDispatchCoreService().initFormSetting(kmSummaryMainForm, "kmSummaryMainForm", kmSummaryTemplate, "kmSummaryTemplate", new RequestContext(request));
        }
    }

    /*
     * 对查询语句的一些where进行拼装，用于查询个人总结时的条件筛选
     */
    @Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception{
		// The parent runs first, so its where block is kept and extended here.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		if(StringUtil.isNull(whereBlock)){
			// An empty block becomes " 1=1 ", so every later clause can start with " and " and
			// still be valid.
			whereBlock =" 1=1 ";
		}
		String status = request.getParameter("status");
		if(StringUtil.isNotNull(status)){
			whereBlock += andStr + "kmSummaryMain.docStatus = :docStatus";
			hqlInfo.setParameter("docStatus", status);
			
		}
		String isMineFlag = request.getParameter("isMineFlag");
		// Only the exact string "true" turns this on; it filters by document creator, not author.
		if("true".equals(isMineFlag)){
			whereBlock += andStr + "kmSummaryMain.docCreator.fdId = :creatorId";
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
		}
		String templateId = request.getParameter("templateId");
		if(StringUtil.isNotNull(templateId)){
			whereBlock += andStr + "kmSummaryMain.kmSummaryTemplate.fdId = :templateId";
			hqlInfo.setParameter("templateId", templateId);
		}
		String deptId = request.getParameter("deptId");
		if(StringUtil.isNotNull(deptId)){
			whereBlock += andStr + "kmSummaryMain.fdDept.fdId = :deptId";
			hqlInfo.setParameter("deptId", deptId);
		}
		String personId = request.getParameter("personId");
		if(StringUtil.isNotNull(personId)){
			// Filters by author, which can differ from the creator when a summary is filled on
			// someone's behalf.
			whereBlock += andStr + "kmSummaryMain.docAuthor.fdId = :personId";
			hqlInfo.setParameter("personId", personId);
		}
		String period = request.getParameter("period");
		if(StringUtil.isNotNull(period)){
			whereBlock += andStr + "kmSummaryMain.fdPeriod = :fdPeriod";
			// Parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException
			// and the query is not built.
			hqlInfo.setParameter("fdPeriod", Integer.parseInt(period));
		}
		// 按照周期总结的关联ID进行查询
		String periodId = request.getParameter("periodId");
		if(StringUtil.isNotNull(periodId)){
			whereBlock += andStr + "kmSummaryMain.fdPeriodId = :periodId";
			// Bound as an integer, although the new form stores the period id as text.
			hqlInfo.setParameter("periodId", Integer.parseInt(periodId));
		}
		
		String year = request.getParameter("year");
		String month = request.getParameter("month");
		// The year filter matches the creation year only.
		if(StringUtil.isNotNull(year)){
			whereBlock += andStr + "year(kmSummaryMain.docCreateTime) = :year";
			hqlInfo.setParameter("year", Integer.parseInt(year));
		}
		if(StringUtil.isNotNull(month)){
			// The value is split on '-' into a year and a month, so "Y-M" gives two integers; a
			// value without '-' makes ym[1] throw ArrayIndexOutOfBoundsException.
			String[] ym=month.split("-");
			String y=ym[0];
			String m=ym[1];
			whereBlock += andStr + "year(kmSummaryMain.docCreateTime) = :year and month(kmSummaryMain.docCreateTime) = :month";
			// When year and month are both given, :year is bound twice and this binding replaces
			// the first, so both year clauses compare against the month's year.
			hqlInfo.setParameter("year", Integer.parseInt(y));
			hqlInfo.setParameter("month", Integer.parseInt(m));
		}
		
		String isIntroduced = request.getParameter("isIntroduced");
		if("true".equals(isIntroduced)){
			whereBlock += andStr + "kmSummaryMain.docIsIntroduced = :isIntroduced";
			// Binds a boolean, so only documents with the introduced flag set are kept.
			hqlInfo.setParameter("isIntroduced", true);
		}
		// The block is stored before the approval filters, which then receive hqlInfo with all the
		// conditions above already in place.
		hqlInfo.setWhereBlock(whereBlock);

		//加入我审批的过滤
		String type = request.getParameter("type");
		// Following the existing comments, "executed" limits the list to documents the user has
		// approved and "unExecuted" to those awaiting the user's approval; any other type adds
		// neither filter.
		if ("executed".equals(type)) {
			SysFlowUtil.buildLimitBlockForMyApproved("kmSummaryMain", hqlInfo);
		}

		//加入待我审批的过滤
		if ("unExecuted".equals(type)) {
			SysFlowUtil.buildLimitBlockForMyApproval("kmSummaryMain", hqlInfo);
		}
	}

    /**
     * 阅读工作日总结
     */
    public ActionForward view(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        // Timing is logged at start and end around form loading only.
        TimeCounter.logCurrentTime("Action-view", true, getClass());
        KmssMessages messages = new KmssMessages();
        
        try {
            // Load failures are collected into messages instead of being thrown, so the request
            // falls through to the failure page.
            loadActionForm(mapping, form, request, response);
        } catch (Exception e) {
            messages.addError(e);
        }
        String more = request.getParameter("more");
        TimeCounter.logCurrentTime("Action-view", false, getClass());
        if (messages.hasError()) {
            // Errors show a return page with the messages and button 0 and then forward to
            // "failure".
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            // A non-empty "more" parameter always opens "view"; otherwise a status of "30" opens
            // "stylepage" and any other status opens "view".
            if(StringUtil.isNotNull(more)) {
                return getActionForward("view", mapping, form, request, response);
            } else if ("30".equals(((KmSummaryMainForm)form).getDocStatus())) {
                return getActionForward("stylepage", mapping, form, request,
                        response);
            } else {
                return getActionForward("view", mapping, form, request, response);
            }
        }
    }

    /**
     * 添加并保存工作日总结
     */
    public ActionForward save(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Only POST is accepted; any other method throws UnexpectedRequestException, which is
            // caught below and sends the user back to the edit page.
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            // add returns the new document's id, which the back button below needs.
            String fdId = getServiceImp(request).add((IExtendForm) form, new RequestContext(request));
            KmSummaryMainForm kmSummaryMainForm = (KmSummaryMainForm)form;
            // For a status of "10", a back button to edit the new document is saved on the return
            // page; the success branch below then adds button 0 and saves again.
            if("10".equals(kmSummaryMainForm.getDocStatus())){
                KmssReturnPage.getInstance(request)
                     .addMessages(messages)
                     .addButton("button.back","kmSummaryMain.do?method=edit&fdId="+fdId,false)
                     .save(request);
            }
            
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-save", false, getClass());

        // On error, control returns to "edit" with the messages so the form can be corrected and
        // resubmitted.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(
                    request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return getActionForward("success", mapping, form, request, response);
        }
    }

    /**
     * 更新工作日总结
     */
    public ActionForward update(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-update", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Same POST-only rule as save; a failure is routed to "edit".
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            getServiceImp(request).update(
                    (IExtendForm) form, new RequestContext(request));
            KmSummaryMainForm kmSummaryMainForm = (KmSummaryMainForm)form;
            // update returns no id, so the back link takes the id from the submitted form.
            if("10".equals(kmSummaryMainForm.getDocStatus())){
                KmssReturnPage.getInstance(request)
                     .addMessages(messages)
                     .addButton("button.back","kmSummaryMain.do?method=edit&fdId="+kmSummaryMainForm.getFdId(),false)
                     .save(request);
            }
            
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-update", false, getClass());
        // Errors go back to "edit"; success adds button 0 and forwards to "success", as in save.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(
                    request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return getActionForward("success", mapping, form, request, response);
        }
    }
    
}
