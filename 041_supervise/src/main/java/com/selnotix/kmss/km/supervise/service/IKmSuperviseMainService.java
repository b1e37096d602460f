/*
 * Declares the central service for main supervise records (KmSuperviseMain). It finds records by
 * template, level or urgency entity, and saves task plans, feedback and remarks from a form
 * together with a RequestContext. The single versions of feedback and remark saving take one
 * superviseId, and the batch versions take an array of ids. It also provides counts and dashboard
 * data as JSONArray, an Excel template workbook and import, and notification senders that take a
 * supervise record and, for several of them, a task. Methods that take an HttpServletRequest tie
 * those calls to the web layer.
 */
package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainForm;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseUrgeForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseLevel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.km.supervise.model.KmSuperviseUrgency;
import com.selnotix.kmss.sys.task.util.ChartResult;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IKmSuperviseMainService extends IExtendDataService {

	/*
	 * 根据督办模板获取督办
	 */
	public abstract List<KmSuperviseMain> findByDocTemplate(KmSuperviseTemplet docTemplate) throws Exception;

	/*
	 * 根据“重要程度”获取督办
	 */
	public abstract List<KmSuperviseMain> findByFdLevel(KmSuperviseLevel fdLevel) throws Exception;


	/**
	 * Takes the urgency entity, matching findByFdLevel and findByDocTemplate, which also take the
	 * referenced entity rather than its id.
	 */
	public abstract List<KmSuperviseMain> findByFdUrgency(KmSuperviseUrgency fdUrgency) throws Exception;

	/*
	 * 任务计划保存
	 */
	public abstract void addTask(KmSuperviseMainForm mainForm, RequestContext requestContext) throws Exception;

	/**
	 * Has the same parameters as addTask, so one form and request context can drive either a first
	 * save or a later update.
	 */
	public abstract void updateTask(KmSuperviseMainForm mainForm, RequestContext requestContext) throws Exception;


	/*
	 * 统计出各个任务的最新汇报中的反馈占比
	 *
	 */
	public abstract ChartResult statOverviewChart(String docStatus) throws Exception;


	/*
	 * 保存单个反馈信息
	 */
	public abstract void updateAddFeedback(String superviseId, RequestContext requestContext, IExtendForm main) throws Exception;

	/*
	 * 保存批量反馈的信息
	 */
	public abstract void updateallAddFeedback(String[] ids, RequestContext requestContext, IExtendForm main) throws Exception;
	/*
	 * 保存单个的督办批注信息
	 */
	public abstract void updateAddRemark(String superviseId, RequestContext requestContext, IExtendForm main) throws Exception;

	/*
	 * 保存批量的督办批注信息
	 */
	public abstract void updateallAddRemark(String[] ids, RequestContext requestContext, IExtendForm main) throws Exception;

	//移动端获取不同状态督办列表的数量
	public abstract String getCount(String type, Boolean isSuccess) throws Exception;

	//维护模板时获取模块下的可读信息
	public abstract List<String> getModules() throws Exception;

	//获取督办的所有状态数据
	public abstract JSONArray getSuperviseMobileIndex(HttpServletRequest request) throws Exception;

	 /**
     * 创建模板工作簿
     */
	 public WorkBook buildTemplateWorkbook(HttpServletRequest request) throws Exception ;

	/**
	 * Has the same parameters as addImportData in the task service but returns a JSONObject where
	 * that one returns a JSONArray, so callers handle the two results differently.
	 */
	public abstract JSONObject addImportData(InputStream inputstream, String fileName, Locale locale) throws Exception;

	//获取指定时间段督办数量
	public abstract int getSuperviseCount(String startTime, String endTime) throws Exception;

	//获取指定时间段督办
	public abstract JSONArray getSuperviseDatas(String type, String period, Locale locale) throws Exception;

	//在督办首页获取正常，延期，完结，超期的数量
	public abstract JSONArray getNormalPanel() throws Exception;

	//督办首页查看更多数据Tab
	public abstract JSONArray getItemTab(String type) throws Exception;



	//督办各单位的积分排名
	public abstract JSONArray getLeaderTopCount() throws Exception;

	//获取督办单位，主办单位
	public abstract JSONArray getSysUnitCount() throws Exception;

	//督办领导看板获取具体数据列表Tab
	public abstract JSONArray getLeadCount() throws Exception;



	 /*
	 * 获取领导关注
	 */
	List<KmSuperviseMain> findMyConcern() throws Exception;

	//保存暂存时发布确认信息
	void sendSaveNotify(KmSuperviseMain supervise) throws Exception;
	//发布通知制定计划
	abstract void sendMakePlanNotify(KmSuperviseMain supervise) throws Exception;

		//定时器创建反馈任务
	abstract void createTaskBackEarlyQuartz(KmSuperviseMain supervise, KmSuperviseTask task,Date dates ,SysOrgElement org, String type, String taskNumber) throws Exception;

	/**
	 * The only method here that takes a KmSuperviseUrgeForm; urging by task id goes through
	 * updateUrgeTask and saveUrgeTask in the task service instead.
	 */
	abstract void saveUrgeSupervise(KmSuperviseUrgeForm urgeForm) throws Exception;

	//发送督办计划已读记录给计划联络人
	abstract void sendNotifyReadToPlanLiaison(KmSuperviseMain supervise, KmSuperviseTask task) throws Exception;

	//督办超期提醒
	void sendNotifyToPlanSponsor(KmSuperviseMain supervise, KmSuperviseTask task) throws Exception ;

	//获取主督办的领导关注名称
	String getLeadConcernNames(KmSuperviseMain main) throws Exception;

	//当前人在领导关注字段的名称
	List<String> getLeadConcernIds() throws Exception ;

	//督办主办单位和督办单位选择日期获取不同的统计表格和图表
	public abstract JSONArray getUndertakeAndSupDatas(String type, String period, String orgId, String formatData, Locale locale) throws Exception;
	//督办中没逾期的看板上的数量
	public abstract JSONArray getNormalCount() throws Exception;
	//移动端督办八个看板
	JSONArray getSuperviseMobileIndexNew(HttpServletRequest request) throws Exception;

	/**
	 * Takes the main record entity and returns its data as a JSONArray, in the same style as the
	 * other data builders in this interface.
	 */
	public abstract JSONArray getNotPlanDatas(KmSuperviseMain superviseMain) throws Exception;

	/**
	 * Returns a map whose keys and values are both strings, built for the one main record passed
	 * in.
	 */
	public Map<String, String> getStagePersonMap(KmSuperviseMain main)
			throws Exception;

	/**
	 * Takes a list from the caller and returns a list of the same type, like getDelayFinsh, so one
	 * input list can be passed to each.
	 */
	List<KmSuperviseMain> getNormalFinsh(List<KmSuperviseMain> finishList) throws Exception;

	/**
	 * Shares its signature with getNormalFinsh; callers choose between the two by name, since the
	 * types do not tell them apart.
	 */
	List<KmSuperviseMain> getDelayFinsh(List<KmSuperviseMain> finishList) throws Exception ;

}
