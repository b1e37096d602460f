/*
 * Declares the contract for feedback records (KmSuperviseBack) under a main supervise record, on
 * top of the generic IExtendDataService. Lookup methods return lists of records filtered by
 * supervise, task, stage, period, unit or number, and findByTaskId returns a single record. The
 * reporting methods return JSONArray or JSONObject views built from those records, and most take a
 * Locale for display text. Every method declares throws Exception, so callers must catch or pass
 * on any failure.
 */
package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.km.supervise.model.KmSuperviseBack;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IKmSuperviseBackService extends IExtendDataService {

	/**
	 * Takes the KmSuperviseMain entity itself, while getAllBacks asks for the same supervise by
	 * its id string, so callers pick the overload that matches what they hold.
	 */
	public abstract List<KmSuperviseBack> findByFdSupervise(KmSuperviseMain supervise) throws Exception;

	/**
	 * Returns nothing, so a caller learns of a failure only through the thrown Exception.
	 */
	public abstract void send(KmSuperviseBack superviseBack) throws Exception;

	/**
	 * Keyed by the main supervise id string, like deleteAllConcern, deleteAllDynamic,
	 * deleteAllPlan, deleteAllStop and deleteAllTask in the sibling services.
	 */
	public abstract void deleteAllBack(String superviseId) throws Exception;

	//根据任务ID查找对应的反馈
	public abstract KmSuperviseBack findByTaskId(String taskId) throws Exception;

	//根据任务ID申请时间ID查找对应的反馈
	public abstract List<KmSuperviseBack> findByTaskIdAndPeriodId(String taskId, String periodId) throws Exception;


	//获取指定阶段所有的任务反馈
	public abstract List<KmSuperviseBack> getStageBacks(String stageId) throws Exception;

	//获取指定任务的所有的反馈
	public abstract List<KmSuperviseBack> getTaskBacks(String taskId) throws Exception;


	//获取主督办所有的反馈情况
	public abstract List<KmSuperviseBack> getAllBacks(String superviseId) throws Exception;

	//获取反馈申请日期
	public abstract JSONArray getBackDates(String superviseId, String periodCount, Locale locale) throws Exception;

	//获取反馈数据
	public abstract JSONObject getBackData(KmSuperviseBack dynamic, Locale locale) throws Exception;


	//反馈情况展示
	public abstract JSONArray getAllBackDatas(KmSuperviseMain supervise, String type, String value, String unitId, String deptId, Locale locale) throws Exception;

	//导出--按申请时间--获取所有的反馈情况
	public abstract JSONArray getBackSituations(KmSuperviseMain supervise, String fdNumber) throws Exception;

	//导出--按系统--获取所有的反馈情况
	public abstract JSONArray getAllBackSituations(KmSuperviseMain supervise, Locale locale) throws Exception;

	//判断该督办下的该任务,该申请时间是否已经进行了反馈
	public abstract boolean isBack(String superviseId, String taskId, String fdNumber) throws Exception;

	//按单位汇总反馈情况
	public abstract JSONArray getUnitBackDatas(KmSuperviseMain supervise, String type, String value, Locale locale) throws Exception;

	//按部门汇总反馈情况
	public abstract JSONArray getDeptBackDatas(KmSuperviseMain supervise, String type, String value, Locale locale) throws Exception;

	//获取单位中的反馈信息
	public abstract List<KmSuperviseBack> getUnitBacks(String superviseId, String unitId, String number) throws Exception;

	//获取单个任务中的反馈记录
	public abstract List<KmSuperviseBack> getElementBacks(String superviseId, String taskId, String number) throws Exception;


}
