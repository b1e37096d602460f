package com.selnotix.kmss.kms.lservice.events;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.lservice.model.IProducer;

import net.sf.json.JSONObject;

/**
 * 发布学习任务
 * 
 * 
 */
public interface IPublisher {
	/**
	 * 初始化学习任务事件
	 * 
	 * @param clazz
	 *            生产者模型类
	 * @param model
	 *            模块
	 * @param others
	 *            其它信息
	 */
	public void publishTodo(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception;

	/**
	 * 老师检查学习任务中事件
	 * 
	 * @param clazz
	 *            生产者模型类
	 * @param model
	 *            当前发布的学习片刻模型
	 * @param others
	 *            扩展信息
	 */
	public void publishDoing(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception;

	/**
	 * 学习任务即将截止事件
	 * 
	 * @param clazz
	 *            生产者模型类
	 * @param model
	 *            当前发布的学习片刻模型
	 * @param others
	 *            扩展信息
	 */
	public void publishAlmostDone(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception;

	/**
	 * 学习任务完成事件
	 * 
	 * @param clazz
	 *            生产者模型类
	 * @param model
	 *            当前发布的学习片刻模型
	 * @param others
	 *            扩展信息
	 */
	public void publishDone(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception;

	/**
	 * 学习任务进度更新事件
	 * 
	 * @param clazz
	 *            生产者模型类
	 * @param model
	 *            当前发布的学习片刻模型
	 * @param others
	 *            扩展信息
	 */
	public void publishUpdateProcess(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception;

	/**
	 * 生产者模型迭代事件
	 * 
	 * @param clazz
	 *            生产者模型类
	 * @param model
	 *            当前发布的学习片刻模型
	 * @param others
	 *            扩展信息
	 */
	public void publishNewEdition(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception;

	/**
	 * 生产者模型通过事件
	 * 
	 * @param clazz
	 *            生产者模型类
	 * @param model
	 *            当前发布的学习片刻模型
	 * @param others
	 *            扩展信息
	 */
	public void publishPass(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception;

	/**
	 * 安排考试事件
	 * 
	 * @param model
	 *            发布的学习片刻模型
	 * @param others
	 *            扩展信息
	 * @param docSubject
	 *            考试的标题
	 */
	public void publishFinish(IBaseModel model, JSONObject others,
			String docSubject) throws Exception;

	/**
	 * 安排荣誉事件
	 * 
	 * @param model
	 *            小蜜蜂模块
	 * @param others
	 *            扩展信息
	 * @param docSubject
	 *            小蜜蜂荣誉标题
	 */
	public void publishMedal(IBaseModel model, JSONObject others,
			String docSubject) throws Exception;

	/**
	 * 删除事件
	 * 
	 * @param others
	 *            扩展信息 (包含学习中心模块形式等信息)
	 * @param fdDelId
	 *            删除的ID
	 * @param fdDelModelName
	 *            删除的model名
	 * @throws Exception
	 */
	public void publishDeleteEvent(JSONObject others, String fdDelId,
			String fdDelModelName) throws Exception;
}
