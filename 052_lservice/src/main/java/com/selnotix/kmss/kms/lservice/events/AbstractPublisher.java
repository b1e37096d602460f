package com.selnotix.kmss.kms.lservice.events;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.lservice.model.IProducer;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Base publisher: the event-level publish methods wrap one producer each; the class-level ones are
 * no-ops here and act only where a subclass overrides them.
 */
public abstract class AbstractPublisher implements IPublisher,
		ApplicationContextAware {
	/**
	 * Set by Spring because this class is ApplicationContextAware; an instance not created as a
	 * Spring bean has it null and cannot publish.
	 */
	protected ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		this.applicationContext = context;
	}

	// ---------基础发布动作--------
	/**
	 * 更新事件
	 * 
	 * @param model
	 *            学习中心模型
	 * @param others
	 *            扩展配置信息
	 */
	public void publishUpdateProcessEvent(IProducer model, JSONObject others) {
		// A null model is ignored, since the event constructor rejects a null source.
		if (model == null) {
			return;
		}

		UpdateProcessEvent event = new UpdateProcessEvent(model, others);
		applicationContext.publishEvent(event);
	}

	/**
	 * 学习任务完成事件
	 * 
	 * @param model
	 *            学习中心模型
	 * @param others
	 *            扩展配置信息
	 */
	public void publishDoneEvent(IProducer model, JSONObject others) {
		if (model == null) {
			return;
		}
		DoneEvent event = new DoneEvent(model, others);
		applicationContext.publishEvent(event);
	}

	/**
	 * 老师查看学习任务中事件
	 * 
	 * @param model
	 *            学习中心模型
	 * @param others
	 *            扩展配置信息
	 */
	public void publishDoingEvent(IProducer model, JSONObject others) {
		if (model == null) {
			return;
		}
		DoingEvent event = new DoingEvent(model, others);
		applicationContext.publishEvent(event);
	}

	/**
	 * 学习任务创建事件
	 * 
	 * @param model
	 *            学习中心模型
	 * @param others
	 *            扩展配置信息
	 */
	public void publishTodoEvent(IProducer model, JSONObject others) {
		if (model == null) {
			return;
		}
		TodoEvent event = new TodoEvent(model, others);
		applicationContext.publishEvent(event);
	}

	/**
	 * 学习任务接视截止日期事件
	 * 
	 * @param model
	 *            学习中心模型
	 * @param others
	 *            扩展配置信息
	 */
	public void publishAlmostDoneEvent(IProducer model, JSONObject others) {
		if (model == null) {
			return;
		}
		AlmostDoneEvent event = new AlmostDoneEvent(model, others);
		applicationContext.publishEvent(event);
	}

	/**
	 * 学习任务迭代事件
	 * 
	 * @param model
	 *            学习中心模型
	 * @param others
	 *            扩展配置信息
	 */
	public void publishNewEditionEvent(IProducer model, JSONObject others) {
		if (model == null) {
			return;
		}
		NewEditionEvent event = new NewEditionEvent(model, others);
		applicationContext.publishEvent(event);
	}

	/**
	 * ProducerPublisher calls this overload once per found producer.
	 */
	public void publishPass(IProducer model, JSONObject others) {
		if (model == null) {
			return;
		}
		PassEvent event = new PassEvent(model, others);
		applicationContext.publishEvent(event);
	}

	// ---------高级发布动作--------
	/**
	 * 学习任务进度更新事件
	 * 
	 * @param clazz
	 *            生产者模型类
	 * @param model
	 *            模块
	 * @param others
	 *            其它信息
	 */
	public void publishUpdateProcess(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception {

	}

	/**
	 * 学习任务完成
	 * 
	 * @param clazz
	 *            生产者模型类
	 * @param model
	 *            模块
	 * @param others
	 *            其它信息
	 */
	public void publishDone(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception {

	}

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
			IBaseModel model, JSONObject others) throws Exception {

	}

	/**
	 * 初始化学习任务事件
	 * 
	 * @param clazz
	 *            生产者模型类
	 * @param model
	 *            当前发布的学习片刻模型
	 * @param others
	 *            扩展信息
	 */
	public void publishTodo(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception {

	}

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
			IBaseModel model, JSONObject others) throws Exception {

	}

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
			IBaseModel model, JSONObject others) throws Exception {

	}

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
			IBaseModel model, JSONObject others) throws Exception {

	}

	/**
	 * 安排考试事件
	 * 
	 * @param model
	 *            发布的学习片刻模型
	 * @param others
	 *            扩展信息
	 * @param fdId
	 *            标识
	 */
	public void publishFinish(IBaseModel model, JSONObject others,
			String fdId) throws Exception {

	}

	/**
	 * 安排荣誉事件
	 * 
	 * @param model
	 *            小蜜蜂模块
	 * @param others
	 *            扩展信息
	 * @param fdId
	 *            标识
	 */
	public void publishMedal(IBaseModel model, JSONObject others,
			String fdId) throws Exception {

	}

	/**
	 * No-op here like publishFinish and publishMedal; nothing is published unless a subclass
	 * overrides it.
	 */
	public void publishDeleteEvent(JSONObject others, String fdDelId,
			String fdDelModelName) throws Exception {

	}

	/**
	 * Returns every producer row of className whose fdMainId equals model's id; an empty list
	 * means no events.
	 */
	protected List<IProducer> findProducers(String className, IBaseModel model)
			throws Exception {
		// className must be a model registered in SysDataDict with a service bean.
		SysDictModel dict = SysDataDict.getInstance().getModel(className);
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict
				.getServiceBean());
		String tableName = ModelUtil.getModelTableName(className);
		HQLInfo hqlInfo = new HQLInfo();
		// The field is qualified with the table alias ModelUtil gives for that class.
		hqlInfo.setWhereBlock(tableName + ".fdMainId=:fdMainId");
		hqlInfo.setParameter("fdMainId", model.getFdId());
		return service.findList(hqlInfo);
	}

	/**
	 * Matches producers on the main id, or in the category given by others with fdMainType "1".
	 */
	protected List<IProducer> findTrainProducers(String className,
			IBaseModel model, JSONObject othersObj) throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(className);
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict
				.getServiceBean());
		HQLInfo hqlInfo = new HQLInfo();
		// others must be non-null and fdProducerCate a String; a missing key makes the pattern
		// "%null%".
		String cateId = (String) othersObj.get("fdProducerCate");
		hqlInfo
				.setWhereBlock("(fdMainId=:fdMainId) or (fdMainCateId like :fdMainCateId and fdMainType=:fdMainType1)");
		hqlInfo.setParameter("fdMainId", model.getFdId());
		// Substring match: cateId "abc" gives "%abc%", which also matches ids such as "xabcy".
		hqlInfo.setParameter("fdMainCateId", "%" + cateId + "%");
		hqlInfo.setParameter("fdMainType1", "1");
		return service.findList(hqlInfo);
	}
}
