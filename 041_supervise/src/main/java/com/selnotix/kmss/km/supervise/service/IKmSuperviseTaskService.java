/*
 * Declares task operations under a main supervise record. They cover saving tasks in batches,
 * building task data, an Excel template workbook and import, lists of tasks with their feedback,
 * urging tasks, and marking all tasks of a supervise record as deleted. Several data methods take
 * the KmSuperviseMain entity even where the parameter name ends in Id, and they return JSONArray.
 */
package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseTaskForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

/**
 * Extends IExtendDataService, as the main, feedback, concern and dynamic services do, unlike the
 * instruction, plan, finish and stop services, which extend IBaseService.
 */
public interface IKmSuperviseTaskService extends IExtendDataService {

	//分配单位
	public abstract void batchSave(List<KmSuperviseTaskForm> taskList, RequestContext context) throws Exception;

	/**
	 * The start time and task stage arrive as plain strings rather than Date or entity types, and
	 * the result is a JSONArray with Locale-dependent text. Callers must therefore supply both
	 * strings in the form the implementation reads.
	 */
	public abstract JSONArray autoCreateTaskDatas(String superviseId, String startTime, String taskStage, Locale locale) throws Exception;

	/**
     * 创建模板工作簿
     */
	 public WorkBook buildTemplateWorkbook(HttpServletRequest request, String superviseId) throws Exception ;


	//excel文件导入,并返回转换的数据
	public abstract JSONArray addImportData(InputStream inputstream, String fileName, Locale locale) throws Exception;


	/*
	 * 在完成度统计中列出具体已汇报和未汇报的任务数据
	 */
	public abstract JSONArray getTaskDatas(KmSuperviseMain superviseMainId, Locale locale) throws Exception;


	/*
	 * 根据督办配置中有无生成批示阶段返回不同的JSON数据
	 */
	public abstract JSONArray getPlanAndStageBackDatas(KmSuperviseMain superviseId, Locale locale, String remindTimeId) throws Exception;


	/*
	 * 根据督办主文档和计划提醒的主键Id，查找对于计划提醒的具体任务以及任务对应的反馈信息
	 */
	public abstract JSONArray getTaskAndBackDatas(KmSuperviseMain superviseId, Locale locale, String remindTimeId) throws Exception;

	// 获取指定督办需要反馈的应已提交数
	public abstract JSONArray getBackDays(KmSuperviseMain superviseId, Locale locale) throws Exception;

	// 督办催办
	public abstract void updateUrgeTask(String taskId, String docSubject) throws Exception;


	//保存批量的催办信息
	public abstract void saveUrgeTask(String[] taskIds) throws Exception;

	 /*
	 * 获取任务当前阶段节点
	 */
	public abstract String getTaskStatus(KmSuperviseTask fdTask) throws Exception;

	/*
     * 根据主督办文档编号将所有任务置为不可用
     */
	public abstract void deleteAllTask(String superviseId) throws Exception ;

}
