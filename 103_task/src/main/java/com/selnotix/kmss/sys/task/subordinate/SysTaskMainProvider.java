/*
 * Supplies task data to a plugin that shows people's work: filterable properties, an extra filter
 * on list queries, and extra request attributes for the task view page. It also returns paged
 * feedback and overrule lists by forwarding to list JSPs, and builds a JSON chart of the task
 * tree. The chart starts at the root task. getChartData recurses through direct children, keeping
 * only the branches that lead to the requested task plus that task's own subtree. Services are
 * looked up from Spring on first use and cached in the fields, so each getter must be used rather
 * than the field.
 */
package com.selnotix.kmss.sys.task.subordinate;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.subordinate.plugin.AbstractSubordinateProvider;
import com.selnotix.kmss.sys.subordinate.plugin.PropertyItem;
import com.selnotix.kmss.sys.task.forms.SysTaskMainForm;
import com.selnotix.kmss.sys.task.model.SysTaskFeedback;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskEvaluateService;
import com.selnotix.kmss.sys.task.service.ISysTaskFeedbackService;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.sys.task.service.ISysTaskOverruleService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysTaskMainProvider  extends AbstractSubordinateProvider {
	/**
	 * Null until getServiceImp first runs; read it only through that getter.
	 */
	private ISysTaskMainService sysTaskMainService;
	private ISysTaskFeedbackService sysTaskFeedbackService;
	/**
	 * Protected and filled lazily by getSysTaskOverruleService, so subclasses that read it
	 * directly may see null.
	 */
	protected ISysTaskOverruleService sysTaskOverruleService;

	/**
	 * Offers two filterable properties, assignor and performers, each paired with a label from the
	 * sys-task resource bundle.
	 */
	public List<PropertyItem> items() {
		List<PropertyItem> items = new ArrayList<PropertyItem>();
		items.add(new PropertyItem("fdAppoint",ResourceUtil.getString("sys-task:subordinate.sysTaskMain.fdAppoint")));
		items.add(new PropertyItem("toSysOrgPerform",ResourceUtil.getString("sys-task:subordinate.sysTaskMain.toSysOrgPerform")));
		return items;
	}

	/**
	 * A "q.taskApproves" value of "-1" keeps only tasks with no evaluation. Any other non-empty
	 * value keeps tasks whose evaluation's approve record has that id, bound as a named parameter.
	 */
	public void changeFindPageHQLInfo(RequestContext request,HQLInfo hqlInfo) throws Exception {
		String taskApproves=request.getParameter("q.taskApproves");
		if(StringUtil.isNotNull(taskApproves)){
			if("-1".equals(taskApproves)){
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "sysTaskMain.sysTaskEvaluate = null"));
			}else{
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "sysTaskMain.sysTaskEvaluate.sysTaskApprove.fdId = :sysTaskEvaluate"));
				hqlInfo.setParameter("sysTaskEvaluate", taskApproves);
			}
		}
		// Runs after the approve condition has been joined with " and ", so the helper's
		// request-based conditions build on top of it.
		HQLHelper.by(request.getRequest()).buildHQLInfo(hqlInfo, SysTaskMain.class);
	}

	@Override
	public IBaseModel view(RequestContext request,IBaseModel model)throws Exception{
		String fdTaskId = request.getParameter("modelId");
		request.setAttribute("ischild", request.getParameter("ischild"));
		// Besides building the query, this call stores "childTaskcount" on the request as a side
		// effect. Feedback is counted across the whole subtree.
		HQLInfo sysTaskFeedbackHqlInfo = getTaskAllChildTaskHQLInfo(request.getRequest(),fdTaskId,"sysTaskFeedback");
		List feedbacklist = ((ISysTaskFeedbackService)SpringBeanUtil.getBean("sysTaskFeedbackService")).findList(sysTaskFeedbackHqlInfo);
		request.setAttribute("feedbackcount", feedbacklist.size());
		// Evaluations are counted for this task alone, unlike feedback, which covers all child
		// tasks.
		HQLInfo sysTaskEvaluateHqlInfo = getTaskEvaluateHqlInfo(fdTaskId);
		List evaluatelist = ((ISysTaskEvaluateService)SpringBeanUtil.getBean("sysTaskEvaluateService")).findList(sysTaskEvaluateHqlInfo);
		request.setAttribute("evaluatecount", evaluatelist.size());
		IExtendForm target = (IExtendForm) model.getFormClass().newInstance();
		SysTaskMainForm  sysTaskMainForm =(SysTaskMainForm) getServiceImp().convertModelToForm(target, model, request);
		//是否显示加关注按钮
		boolean flag = getServiceImp().checkIsAttention(sysTaskMainForm);
		request.setAttribute("isAttention", flag);
		// The weight total returned for the parent is replaced by 1 when it is zero, so the
		// division below never divides by zero.
		int i = getServiceImp().calculateParentWeight(sysTaskMainForm.getFdParentId());
		if(i==0){
			i=1;
		}
		//计算权重的百分比
		double percent = 100/(double)i*new Integer(sysTaskMainForm.getFdWeights());
		// The remaining weight of the other children: with a total of 4 and an own weight of 1,
		// this stores "3".
		sysTaskMainForm.setFdOtherChildWeights(new Integer(i-new Integer(sysTaskMainForm.getFdWeights())).toString());
		sysTaskMainForm.setFdParentWeights(getServiceImp().formatePercent(percent));
		SysTaskMain sysTaskMain=(SysTaskMain)model;
		// Parent plan dates are copied only for child tasks; a root task leaves them unset.
		if(sysTaskMain.getFdParent()!=null){
			SysTaskMain  parentTaskMain =(SysTaskMain) sysTaskMain.getFdParent(); 
	 		sysTaskMainForm.setFdParentPlanCompleteDate(parentTaskMain.getFdPlanCompleteDate());
	 		sysTaskMainForm.setFdParentPlanCompleteTime(parentTaskMain.getFdPlanCompleteTime());
		}
		request.setAttribute("level", getServiceImp().getLargestLevel(model));
		request.setAttribute("currentLevel", getServiceImp().getCurrentLevel(model));
		HQLInfo hql=new HQLInfo();
		// The id is concatenated into the HQL string rather than bound, so only direct children
		// are counted.
		hql.setWhereBlock("sysTaskMain.sysTaskMainParent.fdId= '"+ sysTaskMainForm.getFdId() + "'" );
		request.setAttribute("childSize", getServiceImp().findList(hql).size());
		// Every attribute is set before delegating, so the parent view sees them all.
		return super.view(request,model);
	}
	/**
	 * 得到任务下的业务信息的HQLInfo
	 * @param request
	 * @param fdTaskId
	 * @param processType
	 * @return
	 * @throws Exception
	 */
	private HQLInfo getTaskAllChildTaskHQLInfo(HttpServletRequest request,String fdTaskId,String processType) throws Exception{
		// "1 = 2" matches nothing, so a missing task id or an unknown processType yields an empty
		// list.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "1 = 2";
		if (StringUtil.isNotNull(fdTaskId)) {
			SysTaskMain sysTaskMain = (SysTaskMain)getServiceImp().findByPrimaryKey(fdTaskId);
			List childList=getServiceImp().getAllChildTask(sysTaskMain);
			// Stored as the list size minus one.
			request.setAttribute("childTaskcount", childList.size()-1);
			// All ids in the list go into one IN clause, whose column depends on processType.
			String taskIds=HQLUtil.buildModelIds(childList);
			if("sysTaskFeedback".equals(processType)){
				whereBlock = "sysTaskFeedback.sysTaskMain.fdId in ("+taskIds+")";
			}else if("sysTaskEvaluate".equals(processType)){
				whereBlock = "sysTaskEvaluate.sysTaskMain.fdId in ("+taskIds+")";
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		return hqlInfo;
	}
	/**
	 * Binds the id as a parameter and matches only evaluations of this exact task.
	 */
	private HQLInfo getTaskEvaluateHqlInfo(String fdTaskId){
		HQLInfo sysTaskEvaluateHqlInfo = new HQLInfo();
		sysTaskEvaluateHqlInfo.setWhereBlock("sysTaskEvaluate.sysTaskMain.fdId = :fdId");
		sysTaskEvaluateHqlInfo.setParameter("fdId", fdTaskId);
		return sysTaskEvaluateHqlInfo;
	}
	/**
	 * The service is looked up once and then reused for the life of this provider instance.
	 */
	private ISysTaskMainService getServiceImp() {
		if (sysTaskMainService == null) {
			sysTaskMainService = (ISysTaskMainService)SpringBeanUtil.getBean("sysTaskMainService");
		}
		return sysTaskMainService;
	}

	private ISysTaskFeedbackService getSysTaskFeedbackService() {
		if (sysTaskFeedbackService == null) {
			sysTaskFeedbackService = (ISysTaskFeedbackService)SpringBeanUtil.getBean("sysTaskFeedbackService");
		}
		return sysTaskFeedbackService;
	}
	public ISysTaskOverruleService getSysTaskOverruleService() {
		if (sysTaskOverruleService == null) {
			sysTaskOverruleService = (ISysTaskOverruleService)SpringBeanUtil.getBean("sysTaskOverruleService");
		}
		return sysTaskOverruleService;
	}

	/**
	 * The chart always starts at the root of the requested task's tree, with depth 1 for the root.
	 */
	public Object findData(RequestContext request) throws Exception {
		String fdId = request.getParameter("fdId");
		//根任务
		SysTaskMain rootTaskMain = null;
		//当前任务
		SysTaskMain sysTaskMain = (SysTaskMain) this.getServiceImp().findByPrimaryKey(fdId, null, true);
		//判断是否根任务
		if(sysTaskMain.getRootSysTaskMain()!=null){
			//根任务
			rootTaskMain = sysTaskMain.getRootSysTaskMain();
		}else{
			rootTaskMain = sysTaskMain;
		}
		int  depth = 1;
		JSONObject json  =  new  JSONObject();  
		JSONArray jsonArr = new JSONArray();
		// getChartData appends descendants to jsonArr before returning its own node, so the array
		// is post-order. For root R with child A and grandchild B, it ends as [B, A, R].
		jsonArr.add(getChartData(rootTaskMain,depth,sysTaskMain,request,jsonArr));
		json.accumulate("d", jsonArr);
		return json.toString();
	}

	/**
	 * Dispatches on "taskType"; any value other than the two handled ones writes no response at
	 * all.
	 */
	public void other(RequestContext request, HttpServletResponse response)
			throws Exception {
		String taskType = request.getParameter("taskType");
		if("taskFeedback".equals(taskType)){
			this.taskFeedback(request,response);
		}else if("taskOverrule".equals(taskType)){
			this.taskOverrule(request,response);
		}

	}
	
	/**
	 * Paged feedback for a task and its direct children. Page number defaults to 0 and row size to
	 * the configured default. A non-numeric value throws NumberFormatException.
	 */
	private void taskFeedback(RequestContext request, HttpServletResponse response) throws Exception{
			String fdTaskId = request.getParameter("fdTaskId");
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
			HQLInfo hqlInfo = new HQLInfo();
			// With no task id, "1=2" makes the page empty, and no parameter is bound.
			String whereBlock = "1=2";
			if (StringUtil.isNotNull(fdTaskId)) {
				List<String> rtnList=new ArrayList<String>();
				//得到该任务下的直接子任务ID
				HQLInfo hql_main=new HQLInfo();
				String whereBlock_main= "sysTaskMain.sysTaskMainParent.fdId = :fdId";
				hql_main.setSelectBlock("sysTaskMain.fdId");
				hql_main.setWhereBlock(whereBlock_main);
				hql_main.setOrderBy("sysTaskMain.docCreateTime asc , sysTaskMain.fdId");
				hql_main.setParameter("fdId", fdTaskId);
				hql_main.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
				rtnList=getServiceImp().findList(hql_main);
				whereBlock = "sysTaskFeedback.sysTaskMain.fdId =:fdTaskId  " ;
				//加入子任务的反馈
				if(rtnList.size() > 0){
					// For task T with children C1 and C2, the condition becomes "own feedback of T
					// or an IN test over C1 and C2". The OR is appended only when children exist.
					whereBlock = StringUtil.linkString(whereBlock, " or ", HQLUtil.buildLogicIN("sysTaskFeedback.sysTaskMain.fdId", rtnList));
				}
				hqlInfo.setOrderBy("sysTaskFeedback.docCreateTime desc");
				hqlInfo.setParameter("fdTaskId", fdTaskId);
			}
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setOrderBy("sysTaskFeedback.docCreateTime desc");
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
			Page page = getSysTaskFeedbackService().findPage(hqlInfo);
			// Every row is cast to IAttachment, and its attachments are loaded into itself before
			// the JSP renders. A row of another type throws ClassCastException.
			for(int i=0;i<page.getList().size();i++){
				IAttachment attObj = (IAttachment)page.getList().get(i);
				((ISysAttachmentService)SpringBeanUtil.getBean("sysAttachmentService"))
								.addAttachment(attObj,attObj);
			}
			request.setAttribute("fdTaskId", fdTaskId);
			request.setAttribute("queryPage", page);
			// Forwarding hands the response to the JSP, so nothing may be written to it
			// afterwards.
			request.getRequest().getRequestDispatcher("/sys/task/sys_task_feedback_ui/listdata.jsp").forward(request.getRequest(), response);
	}

	/**
	 * Overrule records are listed for the given task only; children are not included. Paging
	 * defaults match taskFeedback.
	 */
	private void taskOverrule(RequestContext request , HttpServletResponse response)throws Exception{
		String fdTaskId = request.getParameter("fdTaskId");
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
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysTaskOverrule.sysTaskMain.fdId = :fdTaskId");
		hqlInfo.setParameter("fdTaskId", fdTaskId);
		hqlInfo.setOrderBy("sysTaskOverrule.docCreateTime desc");
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		Page page = getSysTaskOverruleService().findPage(hqlInfo);
		request.setAttribute("fdTaskId", fdTaskId);
		request.setAttribute("queryPage", page);
		request.getRequest().getRequestDispatcher("/sys/task/sys_task_overrule_ui/listdata.jsp").forward(request.getRequest(), response);
	}
	/**
	 * Builds one chart node and recurses into related children. dataInfo joins name, performers,
	 * progress, weight, attention count and last feedback with "#". The performer segment is
	 * skipped when there are no performers, and the weight segment is empty for the root, e.g.
	 * "Plan#0%##0#...".
	 */
	private JSONObject getChartData(SysTaskMain sysTaskMain , int depth,SysTaskMain currentSysTaskMain,RequestContext request,JSONArray jsonArr) throws Exception{
		String result="";
		String childResult="";
		String dataInfo = "";
		String taskID = sysTaskMain.getFdId();
		String taskName = sysTaskMain.getDocSubject();
		dataInfo += taskName+"#";
		String ParenttaskID = "";
		String ParenttaskName = "";
		//获取父任务
		SysTaskMain parent = sysTaskMain.getSysTaskMainParent();
		if(parent!=null){
			ParenttaskID = parent.getFdId();
			ParenttaskName = parent.getDocSubject();
		}
		String performName = "";
		String performId = "";
		String firstName = "";
		String firstId = "";
		String otherName = "";
		String otherId = "";
		// A relative default image. It gets a personId query for one performer or is swapped for a
		// context-path image when there are several. With no performers it stays unchanged.
		String headImgUrl="../../../sys/person/image.jsp";
		List performList = sysTaskMain.getToSysOrgPerform();
		// With one performer, the name and id carry no trailing space. With several, each is
		// followed by a space, e.g. "Ann Bob ", and firstName and otherName are also sent apart.
		if(!performList.isEmpty()){
			if(performList.size()>1){
				firstName = ((SysOrgElement)performList.get(0)).getFdName()+" ";
				firstId = ((SysOrgElement)performList.get(0)).getFdId()+" ";
				for(int i=1;i<performList.size();i++){
						otherName += ((SysOrgElement)performList.get(i)).getFdName()+" ";
						otherId += ((SysOrgElement)performList.get(i)).getFdId()+" ";
				  }
			 }else{
				 firstName = ((SysOrgElement)performList.get(0)).getFdName();
				 firstId = ((SysOrgElement)performList.get(0)).getFdId();
			}
			performName= firstName+otherName;
			performId = firstId+otherId;
			dataInfo += performName+"#";
			//头像
			if(performList.size()==1){
				SysOrgElement perform=((SysOrgElement)performList.get(0));
				headImgUrl+="?personId="+perform.getFdId()+"&size=null";
			}else{
				headImgUrl = request.getContextPath() +"/sys/task/images/performDefault.png";
			}
		}
		//关注人的名称
		String attentionNames = "";
		//在任务面板显示关注人
		List attentionList =sysTaskMain.getToSysOrgAttention();
		// Attention names are joined with commas and no trailing comma, e.g. "Ann,Bob".
		if(attentionList!=null &&!attentionList.isEmpty()){
			for(int i=0;i<attentionList.size();i++){
				SysOrgElement sysOrgElement = (SysOrgElement)attentionList.get(i);
				attentionNames += sysOrgElement.getFdName();
				if(i<attentionList.size()-1){
					attentionNames += ",";
				}
			}
		}
		//任务进度
		String progress= getServiceImp().formatePercent(sysTaskMain.getFdProgress())+"%";
		dataInfo += progress+"#";
		//权重
		String weight="";
		// Weight is computed only for tasks with a parent. A zero total becomes 1. For example, a
		// total of 5 and an own weight of 2 give 100/5*2 = 40, shown as "40%".
		if(sysTaskMain.getSysTaskMainParent()!=null){
			int allweight = 0;
			if(sysTaskMain.getSysTaskMainParent()!=null){
				allweight = getServiceImp().calculateParentWeight(sysTaskMain.getSysTaskMainParent().getFdId());
			}
			if(allweight==0){
				allweight=1;
			}
			double percent  = 100/(double)allweight*sysTaskMain.getFdWeights().intValue();
			weight = getServiceImp().formatePercent(new Double(percent).toString())+"%";
		}
		dataInfo += weight+"#";
		//关注人数
		int attentionCount = sysTaskMain.getFdAttentionCount() == null ? 0 : sysTaskMain.getFdAttentionCount().intValue();
		dataInfo += attentionCount+"#";
		//状态
		String status=sysTaskMain.getFdStatus();
		//最后反馈时间
		SysTaskFeedback  sysTaskFeedback = getSysTaskFeedbackService().getLastFeedback(sysTaskMain);
		String feedbackDate="";
		if(sysTaskFeedback!=null){
			 feedbackDate=DateUtil.convertDateToString(sysTaskFeedback.getDocCreateTime(), ResourceUtil.getString("date.format.datetime"));
		}else{
			feedbackDate=ResourceUtil.getString("sysTaskFeedback.no.message","sys-task");
		}
		dataInfo += feedbackDate;

		//子节点个数
		int ChildCount = 0;
		
		List<SysTaskMain> firstChildTask_all = getFirstlevelChildTaskMainByAuth(sysTaskMain);//获取当前任务的子任务
		// Keeps only children on the path to the current task or inside its subtree. ChildCount
		// counts these kept children, not all children.
		List<SysTaskMain> childrens = filterTasksToCurrentTask(firstChildTask_all, currentSysTaskMain);//筛选出需要得子任务
		
		if(!ArrayUtil.isEmpty(childrens)){
			int childrenDepth = depth + 1;
			for(SysTaskMain children : childrens){
				// The recursive call appends the child's own descendants before the child itself
				// is appended here.
				jsonArr.add(getChartData(children, childrenDepth, currentSysTaskMain, request, jsonArr));
				ChildCount++;
			}
		}
		// Node fields for the chart, including depth, so the client can rebuild the tree from the
		// flat array using ParenttaskID.
		JSONObject json  =  new  JSONObject();
		json.accumulate("taskID", taskID);
		json.accumulate("taskName", taskName);
		json.accumulate("ParenttaskID", ParenttaskID);
		json.accumulate("ParenttaskName", ParenttaskName);
		json.accumulate("performName", performName);
		json.accumulate("performId", performId);
		json.accumulate("firstName", firstName);
		json.accumulate("otherName", otherName);
		json.accumulate("headImgUrl", headImgUrl);
		json.accumulate("attentionNames", attentionNames);
		json.accumulate("dataInfo", dataInfo);
		json.accumulate("weight", weight);
		json.accumulate("progress", progress);
        json.accumulate("status", status);
        json.accumulate("attentionCount", attentionCount);
		json.accumulate("ChildCount", ChildCount);
		json.accumulate("depth", depth);
		return json;
	}
	
    /**
     * Returns direct children ordered by creation time then id. A null task gives an empty list.
     */
    private List getFirstlevelChildTaskMainByAuth(SysTaskMain sysTaskMain)
			throws Exception {
		List rtnList=new ArrayList();
		SysTaskMain taskMain=sysTaskMain;
		if(taskMain!=null){
			String fdTaskId=taskMain.getFdId();
			String whereBlock= "sysTaskMain.sysTaskMainParent.fdId = :fdId";
			HQLInfo hql=new HQLInfo();
			hql.setWhereBlock(whereBlock);
			hql.setOrderBy("sysTaskMain.docCreateTime asc , sysTaskMain.fdId");
			hql.setParameter("fdId", fdTaskId);
			//取得子任务列表
			rtnList=getServiceImp().findList(hql);
		}
		return rtnList;
	}
    
    /**
     * 筛选出与当前任务节点相关的子任务节点信息
     * 1.为向左父节点得子任务节点
     * 2.当前节点得子任务节点
     * @param allChildTask  所有得子任务节点
     * @param currentSysTaskMain  当前任务节点
     * @return
     * @throws Exception
     */
	private List filterTasksToCurrentTask(List<SysTaskMain> allChildTask, SysTaskMain currentSysTaskMain) throws Exception{
		// A child is kept when its hierarchy id contains the current task's id (the child is the
		// current task or below it). It is also kept when the current task's hierarchy id contains
		// the child's id (the child is on the path above it). Both checks are plain substring
		// tests via indexOf.
		List<SysTaskMain> relativeTasks = new ArrayList<SysTaskMain>();
		for(SysTaskMain taskMain : allChildTask){
			//存在于当前任务的层级内
			if(taskMain.getFdHierarchyId().indexOf(currentSysTaskMain.getFdId()) > -1 ||   
					currentSysTaskMain.getFdHierarchyId().indexOf(taskMain.getFdId()) > -1){
				relativeTasks.add(taskMain);
			}
		}
		return relativeTasks;
	}
}
