/*
 * Holds one task record in a task tree, where each task links to its parent and to a root task and
 * carries an x-separated hierarchy id that gives its depth and lets descendants be found. Besides
 * plain properties, it derives a numeric progress from the text progress, a completion date-time
 * from separate date and time strings, and a done status from the progress. recalculateReaderField
 * rebuilds the inherited authAllReaders list from this task's own people and then, by depth, from
 * the root's child list or from ancestors and descendants. That step needs the parent, root and
 * rootChildList set first. A static map built on first use tells the form layer how nested model
 * properties map to flat form fields.
 */
package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseCoreInnerModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.model.ILastModifiedTimeModel;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainModel;
import com.selnotix.kmss.sys.agenda.model.SysAgendaMain;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.SysNotifyRemindMainContextModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.task.forms.SysTaskMainForm;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;
import net.sf.json.JSONObject;

/**
 * 项目任务主表 BASE对象
 * 
 */

public class SysTaskMain extends BaseAuthModel implements
		IBaseCoreInnerModel, IAttachment,
		ISysNotifyModel, ISysReadLogAutoSaveModel, IBaseTreeModel,
		InterceptFieldEnabled, IDocSubjectModel, ILastModifiedTimeModel, ISysAgendaMainModel {
	private static final long serialVersionUID = 1L;

	protected JSONObject taskStatus = null;
	protected String fdWorkId = null;
	protected String fdPhaseId = null;

	public JSONObject getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(JSONObject taskStatus) {
		this.taskStatus = taskStatus;
	}
	public String getFdWorkId() {
		return fdWorkId;
	}

	public void setFdWorkId(String fdWorkId) {
		this.fdWorkId = fdWorkId;
	}
	public String getFdPhaseId() {
		return fdPhaseId;
	}

	public void setFdPhaseId(String fdPhaseId) {
		this.fdPhaseId = fdPhaseId;
	}
	protected Boolean isDivide; // 是否细化

	public Boolean getIsDivide() {
		return isDivide;
	}

	public void setIsDivide(Boolean isDivide) {
		this.isDivide = isDivide;
	}
	
	/**
	 * Text form of the progress. Only setFdProgress keeps fdProgressNumber in step with it;
	 * setting the number directly leaves this text unchanged.
	 */
	protected String fdProgress;

	public String getFdProgress() {
		return fdProgress;
	}

	public void setFdProgress(String fdProgress) {
		this.fdProgress = fdProgress;
		//将进度转换为数值进度
		Double fdProgressNumber = Double.valueOf(StringUtil.isNotNull(fdProgress) ? fdProgress : "0");
		setFdProgressNumber(fdProgressNumber);
	}
	protected Double fdProgressNumber;

	public Double getFdProgressNumber() {
		return fdProgressNumber;
	}

	public void setFdProgressNumber(Double fdProgressNumber) {
		this.fdProgressNumber = fdProgressNumber;
	}
	
	protected String fdLastProgress;
	
	public String getFdLastProgress() {
		return fdLastProgress;
	}

	public void setFdLastProgress(String fdLastProgress) {
		this.fdLastProgress = fdLastProgress;
	}
	

	protected String docSubject; // 任务主题

	/**
	 * Parent link used by getFdParent, by addAllParent's upward walk and by
	 * recalculateReaderFieldMiddle and Leaf; null for a top-level task.
	 */
	protected SysTaskMain sysTaskMainParent = null; // 上级任务

	/**
	 * Raw time and date strings as set by the form. Their getters do not return them; they format
	 * fdPlanCompleteDateTime instead, so new strings show only after the date-time is recomputed.
	 */
	protected String fdPlanCompleteTime;

	protected String fdPlanCompleteDate;

	protected Date fdPlanCompleteDateTime;// 计划完成时间

	protected String fdPastDue; // 逾期说明

	protected String fdResolveFlag; // 执行状态

	protected String fdProgressAuto; // 进度计算方式

	protected Integer fdWeights; // 比重

	protected String fdStatus; // 任务状态

	protected String docContent; // 任务描述

	protected String fdNotifyType;

	protected String fdSourceSubject; // 任务来源名称

	protected String fdSourceUrl; // 任务来源文档地址根据任务来源的设置内置的进入地址

	protected SysOrgElement fdAppoint = null; // 指派人

	protected SysTaskEvaluate sysTaskEvaluate = null; // 项目考评

	protected SysTaskFeedback sysTaskFeedback = null;// 项目汇报

	protected SysTaskCategory sysTaskCategory = null; // 任务分类

	/**
	 * The person lists start empty rather than null. The reader recalculation passes them straight
	 * to ArrayUtil.concatTwoList.
	 */
	protected List toSysOrgPerform = new ArrayList(); // 任务执行人

	protected List toSysOrgCc = new ArrayList(); // 抄送给领导

	protected List toSysOrgAttention = new ArrayList(); // 关注人

	protected Double fdAttentionCount; // 关注次数

	protected String fdKey = null; // 关联数据

	protected String fdModelId = null; // 关联模块数据

	protected String fdModelName = null; // 关联模块名字

	/**
	 * Computed once at construction from whatever getFdId() returns then, in the form x<id>x.
	 * getLevel strips the outer x characters, and descendant matching searches this string for a
	 * task id.
	 */
	protected String fdHierarchyId = "x" + getFdId() + "x";

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	/**
	 * Attachment form map for this instance; getAttachmentForms returns this same object on every
	 * call.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	/**
	 * Shared by every SysTaskMain instance and filled on first use by getToFormPropertyMap.
	 * Volatile so that once one thread assigns the finished map, other threads see it.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;


	protected Integer fdIsAccepted; // 是否需要接收

	public Integer getFdIsAccepted() {
		return fdIsAccepted;
	}

	public void setFdIsAccepted(Integer fdIsAccepted) {
		this.fdIsAccepted = fdIsAccepted;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}


	public Date getFdPlanCompleteDateTime() {
		return fdPlanCompleteDateTime;
	}

	public SysTaskMain getRootSysTaskMain() {
		return rootSysTaskMain;
	}

	public void setRootSysTaskMain(SysTaskMain rootSysTaskMain) {
		this.rootSysTaskMain = rootSysTaskMain;
	}
	/**
	 * Root of this task's tree. addAllChild reads its rootChildList without a null check, so a
	 * task below the top level needs this set before recalculateReaderField runs.
	 */
	protected SysTaskMain rootSysTaskMain;

	/**
	 * When both the date and time strings are non-null, the argument is ignored and the value is
	 * parsed from "<date> <time>" with the datetime pattern. Otherwise the argument, which may be
	 * null, is stored as given.
	 */
	public void setFdPlanCompleteDateTime(Date fdPlanCompleteDateTime) {
		if (fdPlanCompleteDate != null && fdPlanCompleteTime != null) {
			this.fdPlanCompleteDateTime = DateUtil.convertStringToDate(
					fdPlanCompleteDate + " " + fdPlanCompleteTime, "datetime", null);
		} else {
			this.fdPlanCompleteDateTime = fdPlanCompleteDateTime;
		}
	}

	public String getFdResolveFlag() {
		return fdResolveFlag;
	}

	public void setFdResolveFlag(String fdResolveFlag) {
		this.fdResolveFlag = fdResolveFlag;
	}

	public String getFdProgressAuto() {
		return fdProgressAuto;
	}

	public void setFdProgressAuto(String fdProgressAuto) {
		this.fdProgressAuto = fdProgressAuto;
	}

	public Integer getFdWeights() {
		return fdWeights;
	}

	public void setFdWeights(Integer fdWeights) {
		this.fdWeights = fdWeights;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getDocContent() {
		// Goes through the base model's readLazyField and writeLazyField rather than the field
		// alone, so read and write the content only through this getter and setter.
		return (String) readLazyField("docContent", docContent);
	}

	public void setDocContent(String docContent) {
		this.docContent = (String) writeLazyField("docContent",
				this.docContent, docContent);
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdSourceSubject() {
		return fdSourceSubject;
	}

	public void setFdSourceSubject(String fdSourceSubject) {
		this.fdSourceSubject = fdSourceSubject;
	}

	public String getFdSourceUrl() {
		return fdSourceUrl;
	}

	public void setFdSourceUrl(String fdSourceUrl) {
		this.fdSourceUrl = fdSourceUrl;
	}

	public Double getFdAttentionCount() {
		return fdAttentionCount;
	}

	public void setFdAttentionCount(Double fdAttentionCount) {
		this.fdAttentionCount = fdAttentionCount;
	}

	public SysTaskMain getSysTaskMainParent() {
		return sysTaskMainParent;
	}

	public void setSysTaskMainParent(SysTaskMain sysTaskMainParent) {
		this.sysTaskMainParent = sysTaskMainParent;
	}

	public SysTaskCategory getSysTaskCategory() {
		return sysTaskCategory;
	}

	public void setSysTaskCategory(SysTaskCategory sysTaskCategory) {
		this.sysTaskCategory = sysTaskCategory;
	}

	@Override
	public Class getFormClass() {
		return SysTaskMainForm.class;
	}

	public SysOrgElement getFdAppoint() {
		return fdAppoint;
	}

	public void setFdAppoint(SysOrgElement fdAppoint) {
		this.fdAppoint = fdAppoint;
	}

	public List getToSysOrgPerform() {
		return toSysOrgPerform;
	}

	public void setToSysOrgPerform(List toSysOrgPerform) {
		this.toSysOrgPerform = toSysOrgPerform;
	}

	public List getToSysOrgCc() {
		return toSysOrgCc;
	}

	public void setToSysOrgCc(List toSysOrgCc) {
		this.toSysOrgCc = toSysOrgCc;
	}

	public List getToSysOrgAttention() {
		return toSysOrgAttention;
	}

	public void setToSysOrgAttention(List toSysOrgAttention) {
		this.toSysOrgAttention = toSysOrgAttention;
	}

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public SysTaskEvaluate getSysTaskEvaluate() {
		return sysTaskEvaluate;
	}

	public void setSysTaskEvaluate(SysTaskEvaluate sysTaskEvaluate) {
		this.sysTaskEvaluate = sysTaskEvaluate;
	}

	public String getFdPlanCompleteTime() {
		// Formats the stored date-time as HH:mm instead of returning the fdPlanCompleteTime field.
		return DateUtil.convertDateToString(fdPlanCompleteDateTime, "HH:mm");
	}

	public void setFdPlanCompleteTime(String fdPlanCompleteTime) {
		this.fdPlanCompleteTime = fdPlanCompleteTime;
	}

	public String getFdPlanCompleteDate() {
		// The date pattern comes from the resource key date.format.date, so the output follows
		// that configured format.
		return DateUtil.convertDateToString(fdPlanCompleteDateTime,
				ResourceUtil.getString("date.format.date"));
	}

	public void setFdPlanCompleteDate(String fdPlanCompleteDate) {
		this.fdPlanCompleteDate = fdPlanCompleteDate;
	}

	public String getDocStatus() {
		return docStatus;
	}

	// 文档状态固定为 30，忽略传入值
	public void setDocStatus(String docStatus) {
		this.docStatus = "30";
	}

	public String getFdPastDue() {
		return fdPastDue;
	}

	public void setFdPastDue(String fdPastDue) {
		this.fdPastDue = fdPastDue;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Builds the map once and keeps it in the static field for all later calls.
		if(toFormPropertyMap==null){
			// Filled in a local and published only at the end, so readers of the static field
			// never see a half-built map. Two threads racing here may each build one, both with
			// the same entries.
			ModelToFormPropertyMap toFormPropertyMap=new ModelToFormPropertyMap();
			// Starts from the base class's mappings, then adds or overrides the task-specific ones
			// below.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("fdAppoint.fdId", "fdAppointId");
			toFormPropertyMap.put("fdAppoint.fdName", "fdAppointName");
			// Each list converter pairs colon-separated form fields with element properties in
			// order, here fdId to docReaderIds and fdName to docReaderNames.
			toFormPropertyMap.put("authReaders", new ModelConvertor_ModelListToString(
				"docReaderIds:docReaderNames","fdId:fdName"));
			toFormPropertyMap.put("toSysOrgPerform", new ModelConvertor_ModelListToString(
					"fdPerformId:fdPerformName","fdId:fdName"));
			// Copy recipients show deptLevelNames instead of fdName, unlike the other person
			// lists.
			toFormPropertyMap.put("toSysOrgCc", new ModelConvertor_ModelListToString(
					"fdCcIds:fdCcNames","fdId:deptLevelNames"));
			toFormPropertyMap.put("sysTaskCategory.fdId", "fdCategoryId");
			toFormPropertyMap.put("sysTaskCategory.fdName", "fdCategoryName");
			toFormPropertyMap.put("sysTaskMainParent.fdId", "fdParentId");
			toFormPropertyMap.put("sysTaskMainParent.docSubject", "fdParentName");
			toFormPropertyMap.put("sysTaskMainParent.fdWeights", "fdParentWeights");
			toFormPropertyMap.put("sysTaskEvaluate.fdId", "fdEvaluateId");
			toFormPropertyMap.put("rootSysTaskMain.fdId", "fdRootId");
			toFormPropertyMap.put("fdOrganizer.fdName", "fdOrganizerName");
			toFormPropertyMap.put("fdOrganizer.fdId", "fdOrganizerId");
			toFormPropertyMap.put("fdPlanStartTime",
					new ModelConvertor_Common("fdPlanStartTime")
							.setDateTimeType("datetime"));
			SysTaskMain.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	private Long docReadCount;

	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	private String readLogSSeparate = null;

	public String getReadLogSeparate() {
		return readLogSSeparate;
	}

	public void setReadLogSSeparate(String readLogSSeparate) {
		this.readLogSSeparate = readLogSSeparate;
	}

	@Override
	public IBaseTreeModel getFdParent() {
		return getSysTaskMainParent();
	}

	/**
	 * Rebuilds the completion date-time from the stored strings. With only a date, it parses the
	 * date alone. With date and time, the setter itself already parses "<date> <time>" on the
	 * first call, and the second call repeats that. Without a date nothing changes, even when a
	 * time is present.
	 */
	public void resetFdPlanCompleteDateTime() {
		String dateTime = "";
		if (StringUtil.isNotNull(fdPlanCompleteDate)) {
			dateTime = dateTime + fdPlanCompleteDate;
			setFdPlanCompleteDateTime(DateUtil.convertStringToDate(
					dateTime, "date", null));
		}

		if (StringUtil.isNotNull(fdPlanCompleteTime)
				&& StringUtil.isNotNull(dateTime)) {
			dateTime = dateTime + " " + fdPlanCompleteTime;
			setFdPlanCompleteDateTime(DateUtil.convertStringToDate(
					dateTime, "datetime", null));
		}
	}

	/**
	 * Tasks of the tree under a root. The reader methods cast each element to SysTaskMain; a
	 * level-1 task adds all of them, while deeper tasks keep only those whose hierarchy id
	 * contains their own id.
	 */
	protected List rootChildList = new ArrayList(); // 项目各个层次层

	public List getRootChildList() {
		return rootChildList;
	}

	public void setRootChildList(List rootChildList) {
		this.rootChildList = rootChildList;
	}

	public SysTaskFeedback getSysTaskFeedback() {
		return sysTaskFeedback;
	}

	public void setSysTaskFeedback(SysTaskFeedback sysTaskFeedback) {
		this.sysTaskFeedback = sysTaskFeedback;
	}

	/**
	 * Rebuilds authAllReaders from scratch: other readers, creator, appointee, copy recipients,
	 * performers and authReaders of this task, then tree members chosen by depth. A top-level task
	 * adds everyone in its rootChildList; a deeper task adds its ancestors and then its
	 * descendants.
	 */
	protected void recalculateReaderField() {
		// Reuses the existing list when there is one, so earlier entries are cleared rather than
		// kept.
		if (authAllReaders == null) {
			authAllReaders = new ArrayList();
		} else {
			authAllReaders.clear();
		}
		List tmpList = getAuthOtherReaders();
		if (tmpList != null) {
			ArrayUtil.concatTwoList(tmpList, authAllReaders);
		}
		// 如果documentCreator在里面不存在则加入
		if (!authAllReaders.contains(getDocCreator())) {
			authAllReaders.add(getDocCreator());
		}
		//如果指派人不包括在里面则加入
		if (!authAllReaders.contains(getFdAppoint())) {
			authAllReaders.add(getFdAppoint());
		}
		// 如果抄送人不包括在里面则加入（包括抄送给领导）
		ArrayUtil.concatTwoList(getToSysOrgCc(), authAllReaders);
		// 如果执行人不包括在里面则加入
		ArrayUtil.concatTwoList(getToSysOrgPerform(), authAllReaders);
		// 如果读者不包括在里面则加入
		ArrayUtil.concatTwoList(getAuthReaders(), authAllReaders);
		// Level 1 means the hierarchy id holds a single id, as with "xAx", so this task is the top
		// of its tree.
		if(getLevel(this) == 1 ){
			recalculateReaderFieldRoot();
		}else{
			addAllParent(this);
		    addAllChild(this);
		}
	}

	/**
	 * Walks parent links up to the top, adding each ancestor's creator, appointee, performers and
	 * copy recipients. It stops at the first task whose parent is null.
	 */
	public void addAllParent(SysTaskMain s){
		while(s.getSysTaskMainParent() != null){
			s = s.getSysTaskMainParent();

			// 如果documentCreator在里面不存在则加入
			if (!authAllReaders.contains(s.getDocCreator())) {
				authAllReaders.add(s.getDocCreator());
			}
			//如果指派人不包括在里面则加入
			if (!authAllReaders.contains(s.getFdAppoint())) {
				authAllReaders.add(s.getFdAppoint());
			}
			// 如果执行人不包括在里面则加入
			ArrayUtil.concatTwoList(s.getToSysOrgPerform(), authAllReaders);

			// 如果抄送人不包括在里面则加入（包括抄送给领导）
			ArrayUtil.concatTwoList(s.getToSysOrgCc(), authAllReaders);

			addAllParent(s);
		}
	}
	
	/**
	 * Adds the creator, appointee, performers and copy recipients of each task in the root's child
	 * list whose hierarchy id contains this task's fdId. For example, with entries "xAxBx" and
	 * "xAxBxCx", calling on task B matches only the second entry, because B's own entry is
	 * excluded by the fdId comparison. The match uses this.getFdId(), not s's id.
	 */
	public void addAllChild(SysTaskMain s){
		// Returns early when the root's list is null or empty. getRootSysTaskMain() must not be
		// null here.
		if(s.getRootSysTaskMain().getRootChildList()==null||s.getRootSysTaskMain().getRootChildList().isEmpty())
		{
			return;
		}
		Iterator iterator = s.getRootSysTaskMain().getRootChildList().iterator();
		while (iterator.hasNext()) {
			// 循环所有内部子任务
			SysTaskMain sysTaskMain = (SysTaskMain) iterator.next();

			if(sysTaskMain.getFdHierarchyId().indexOf(this.getFdId())>-1&&!sysTaskMain.getFdId().equals(this.getFdId())){
				// 如果documentCreator在里面不存在则加入
				if (!authAllReaders.contains(sysTaskMain.getDocCreator())) {
					authAllReaders.add(sysTaskMain.getDocCreator());
				}
				//如果指派人不包括在里面则加入
				if (!authAllReaders.contains(sysTaskMain.getFdAppoint())) {
					authAllReaders.add(sysTaskMain.getFdAppoint());
				}
				// 如果执行人不包括在里面则加入
				ArrayUtil.concatTwoList(sysTaskMain.getToSysOrgPerform(), authAllReaders);
				// 如果抄送人不包括在里面则加入（包括抄送给领导）
				ArrayUtil.concatTwoList(sysTaskMain.getToSysOrgCc(), authAllReaders);
			}
		}
	}

	/**
	 * Stamps the last-modified time with the current time on each recalculation, after the base
	 * class has recalculated its fields.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
		setFdLastModifiedTime(new Date());
	}
	
	/**
	 * Starts as "0" and is switched to "1" by the getter once the progress reads "100".
	 */
	private String fdWorkStatus = "0";//完成状态
	
	public String getFdWorkStatus() {
		// Matches only the exact text "100", so "100.0" does not count. Once set to "1", the
		// status stays "1" even if progress later drops, unless setFdWorkStatus resets it.
		if("100".equals(fdProgress)) { 
			fdWorkStatus = "1";
		}
		return fdWorkStatus;
	}

	public void setFdWorkStatus(String fdWorkStatus) {
		this.fdWorkStatus = fdWorkStatus;
	}
	
	private SysAgendaMain sysAgendaMain = null;  //时间安排
	
	
	public SysAgendaMain getSysAgendaMain() {
		return sysAgendaMain;
	}

	public void setSysAgendaMain(SysAgendaMain sysAgendaMain) {
		this.sysAgendaMain = sysAgendaMain;
	}
	
	private SysNotifyRemindMainContextModel sysNotifyRemindMainContextModel = null;
	// 时间安排同步到日程时间
	private String syncDataToCalendarTime;

	public SysNotifyRemindMainContextModel getSysNotifyRemindMainContextModel() {
		return sysNotifyRemindMainContextModel;
	}

	public void setSysNotifyRemindMainContextModel(
			SysNotifyRemindMainContextModel sysNotifyRemindMainContextModel) {
		this.sysNotifyRemindMainContextModel = sysNotifyRemindMainContextModel;
	}

	public String getSyncDataToCalendarTime() {
		return syncDataToCalendarTime;
	}

	public void setSyncDataToCalendarTime(String syncDataToCalendarTime) {
		this.syncDataToCalendarTime = syncDataToCalendarTime;
	}

	/**
	 * 通过FdHierarchyId判断任务层级
	 */
	public int getLevel(SysTaskMain s) {
		// A null hierarchy id throws NullPointerException here.
		String fdHierarchyId = s.getFdHierarchyId();
		// Drops the leading and trailing x. An id shorter than two characters makes substring
		// throw.
		fdHierarchyId = fdHierarchyId.substring(1, fdHierarchyId.length() - 1);
		// Counts the ids between separators, so "xAxBx" becomes "AxB" and gives 2, and "xAx" gives
		// 1.
		return fdHierarchyId.split("x").length;
	}

	/**
	 * Returns false for every task, whatever its readers are.
	 */
	public Boolean getAuthReaderFlag() {
		return false;
	}

	/**
	 * Adds the creator, appointee, performers and copy recipients of every task in this task's
	 * rootChildList, without filtering. It does nothing when the list is null or empty.
	 */
	public void recalculateReaderFieldRoot(){

		if(getRootChildList()==null || getRootChildList().isEmpty()){
			return ;
		}
		Iterator iterator = getRootChildList().iterator();
		while (iterator.hasNext()) {
			// 循环所有内部子任务
			SysTaskMain sysTaskMain = (SysTaskMain) iterator.next();

			// 如果documentCreator在里面不存在则加入
			if (!authAllReaders.contains(sysTaskMain.getDocCreator())) {
				authAllReaders.add(sysTaskMain.getDocCreator());
			}
			//如果指派人不包括在里面则加入
			if (!authAllReaders.contains(sysTaskMain.getFdAppoint())) {
				authAllReaders.add(sysTaskMain.getFdAppoint());
			}
			// 如果执行人不包括在里面则加入
			ArrayUtil.concatTwoList(sysTaskMain.getToSysOrgPerform(), authAllReaders);

			// 如果抄送人不包括在里面则加入（包括抄送给领导）
			ArrayUtil.concatTwoList(sysTaskMain.getToSysOrgCc(), authAllReaders);

		}
	}

	/**
	 * Adds the root's creator, appointee and performers, but not its copy recipients. Then, from
	 * the parent's rootChildList, it adds the same people for tasks whose hierarchy id contains
	 * this task's id.
	 */
	public void recalculateReaderFieldMiddle(){

			if(getRootSysTaskMain() !=null){
				SysTaskMain sysTaskMain = getRootSysTaskMain();
				// 如果documentCreator在里面不存在则加入
				if (!authAllReaders.contains(sysTaskMain.getDocCreator())) {
					authAllReaders.add(sysTaskMain.getDocCreator());
				}
				//如果指派人不包括在里面则加入
				if (!authAllReaders.contains(sysTaskMain.getFdAppoint())) {
					authAllReaders.add(sysTaskMain.getFdAppoint());
				}
				// 如果执行人不包括在里面则加入
				ArrayUtil.concatTwoList(sysTaskMain.getToSysOrgPerform(), authAllReaders);
			}

			// The parent is dereferenced without a check, so this method needs a non-null parent.
			if(getSysTaskMainParent().getRootChildList()==null || getSysTaskMainParent().getRootChildList().isEmpty()){
				return;
			}
			Iterator iterator = getSysTaskMainParent().getRootChildList().iterator();
			while (iterator.hasNext()) {
				// 循环所有内部子任务
				SysTaskMain sysTaskMain = (SysTaskMain) iterator.next();

				if(sysTaskMain.getFdHierarchyId().indexOf(this.getFdId())>-1&&!sysTaskMain.getFdId().equals(this.getFdId())){
					// 如果documentCreator在里面不存在则加入
					if (!authAllReaders.contains(sysTaskMain.getDocCreator())) {
						authAllReaders.add(sysTaskMain.getDocCreator());
					}
					//如果指派人不包括在里面则加入
					if (!authAllReaders.contains(sysTaskMain.getFdAppoint())) {
						authAllReaders.add(sysTaskMain.getFdAppoint());
					}
					// 如果执行人不包括在里面则加入
					ArrayUtil.concatTwoList(sysTaskMain.getToSysOrgPerform(), authAllReaders);
				}
			}
	}

	/**
	 * Adds the creator, appointee and performers of the parent and then of the root. Each one is
	 * skipped when it is null, and copy recipients are not added.
	 */
	public void recalculateReaderFieldLeaf(){
		if(getSysTaskMainParent() !=null){
			SysTaskMain sysTaskMain = getSysTaskMainParent();
			// 如果documentCreator在里面不存在则加入
			if (!authAllReaders.contains(sysTaskMain.getDocCreator())) {
				authAllReaders.add(sysTaskMain.getDocCreator());
			}
			//如果指派人不包括在里面则加入
			if (!authAllReaders.contains(sysTaskMain.getFdAppoint())) {
				authAllReaders.add(sysTaskMain.getFdAppoint());
			}
			// 如果执行人不包括在里面则加入
			ArrayUtil.concatTwoList(sysTaskMain.getToSysOrgPerform(), authAllReaders);
		}

		if(getRootSysTaskMain() !=null){
			SysTaskMain sysTaskMain = getRootSysTaskMain();
			// 如果documentCreator在里面不存在则加入
			if (!authAllReaders.contains(sysTaskMain.getDocCreator())) {
				authAllReaders.add(sysTaskMain.getDocCreator());
			}
			//如果指派人不包括在里面则加入
			if (!authAllReaders.contains(sysTaskMain.getFdAppoint())) {
				authAllReaders.add(sysTaskMain.getFdAppoint());
			}
			// 如果执行人不包括在里面则加入
			ArrayUtil.concatTwoList(sysTaskMain.getToSysOrgPerform(), authAllReaders);
		}
	}
	
	private String fdWeiXinExecutor = null;
	
	private String fdWeiXinRelevantPerson = null;
	
	public String getFdWeiXinExecutor() {
		// Like docContent, both messaging fields pass through readLazyField and writeLazyField, so
		// use their accessors rather than the fields.
		return (String) readLazyField("fdWeiXinExecutor", fdWeiXinExecutor);
	}
	
	public void setFdWeiXinExecutor(String fdWeiXinExecutor) {
		this.fdWeiXinExecutor = (String) writeLazyField("fdWeiXinExecutor", this.fdWeiXinExecutor, fdWeiXinExecutor);
	}
	
	public String getFdWeiXinRelevantPerson() {
		return (String) readLazyField("fdWeiXinRelevantPerson", fdWeiXinRelevantPerson);
	}
	
	public void setFdWeiXinRelevantPerson(String fdWeiXinRelevantPerson) {
		this.fdWeiXinRelevantPerson = (String) writeLazyField("fdWeiXinRelevantPerson", this.fdWeiXinRelevantPerson, fdWeiXinRelevantPerson);
	}

	private SysOrgElement fdOrganizer; // 组织人


	private String fdPeriod; // 周期

	public SysOrgElement getFdOrganizer() {
		return fdOrganizer;
	}

	public void setFdOrganizer(SysOrgElement fdOrganizer) {
		this.fdOrganizer = fdOrganizer;
	}

	public String getFdPeriod() {
		return fdPeriod;
	}

	public void setFdPeriod(String fdPeriod) {
		this.fdPeriod = fdPeriod;
	}

	public Date getFdPlanStartTime() {
		return fdPlanStartTime;
	}

	public void setFdPlanStartTime(Date fdPlanStartTime) {
		this.fdPlanStartTime = fdPlanStartTime;
	}


	private Date fdPlanStartTime;

	/**
	 * Fixed name returned for every instance, independent of the record's data.
	 */
	public String getMechanismName() {
		return "SysTaskMain";
	}


	private String fdMessageSenderId;// 发送端 人的 唯一标识
	private String fdMessageReceiverId;// 接收端 人的 唯一标识

	 private String fdSourceType;

	public String getFdMessageSenderId() {
		return fdMessageSenderId;
	}

	public void setFdMessageSenderId(String fdMessageSenderId) {
		this.fdMessageSenderId = fdMessageSenderId;
	}

	public String getFdMessageReceiverId() {
		return fdMessageReceiverId;
	}

	public void setFdMessageReceiverId(String fdMessageReceiverId) {
		this.fdMessageReceiverId = fdMessageReceiverId;
	}

	public String getFdSourceType() {
		return fdSourceType;
	}
	public void setFdSourceType(String fdSourceType) {
		this.fdSourceType = fdSourceType;
	}

	private String fdSessionId; // 对话id
	private String fdSessionType;// 对话类型

	public String getFdSessionId() {
		return fdSessionId;
	}

	public void setFdSessionId(String fdSessionId) {
		this.fdSessionId = fdSessionId;
	}

	public String getFdSessionType() {
		return fdSessionType;
	}

	public void setFdSessionType(String fdSessionType) {
		this.fdSessionType = fdSessionType;
	}
	private String fdTypeId;

	public String getFdTypeId() {
		return fdTypeId;
	}

	public void setFdTypeId(String fdTypeId) {
		this.fdTypeId = fdTypeId;
	}

	private String fdMessageIndex;

	public String getFdMessageIndex() {
		return fdMessageIndex;
	}

	public void setFdMessageIndex(String fdMessageIndex) {
		this.fdMessageIndex = fdMessageIndex;
	}
}
