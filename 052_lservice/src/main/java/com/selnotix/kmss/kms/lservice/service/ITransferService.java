package com.selnotix.kmss.kms.lservice.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.lservice.forms.ICustomerForm;
import com.selnotix.kmss.kms.lservice.model.ICustomer;
import com.selnotix.kmss.kms.lservice.model.IProducer;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * <p>
 * 客户-出品整合类接口<br>
 * 目前所有出品业务都需要实现该接口，并调用公共方法
 * </p>
 * 
 */
public interface ITransferService extends IBaseService {

	/**
	 * 产出成果
	 * 
	 * @param remoteModel
	 *            客户的数据实体
	 * @param data
	 *            另外需要设置的一些业务参数
	 */
	public void publishFinishEvent(IBaseModel remoteModel, JSONObject data,
			String content) throws Exception;

	/**
	 * 发布获得勋章事件
	 * 
	 * @param remoteModel
	 *            客户的数据实体
	 * @param data
	 *            另外需要设置的一些业务参数
	 */
	public void publishMedalEvent(IBaseModel remoteModel, JSONObject data,
			String content) throws Exception;

	/**
	 * 创建待办，待办类型待学
	 * 
	 * @param producerClass
	 *            当前的出品业务类
	 * @param remoteModel
	 *            handler侧的数据实体
	 */
	public void publishTodoEvent(Class<? extends IProducer> producerClass,
			IBaseModel remoteModel) throws Exception;

	/**
	 * Same event as the two-argument form, but with extra business params. Keep both overloads
	 * consistent when changing either one.
	 */
	public void publishTodoEvent(Class<? extends IProducer> producerClass,
			IBaseModel remoteModel, JSONObject params) throws Exception;

	/**
	 * 创建待办，待办类型继续学
	 * 
	 * @param producerClass
	 *            当前的出品业务类
	 * @param remoteModel
	 *            handler侧的数据实体
	 */
	public void publishDoingEvent(Class<? extends IProducer> producerClass,
			IBaseModel remoteModel) throws Exception;

	/**
	 * Same event as the two-argument form, but with extra business params. Keep both overloads
	 * consistent when changing either one.
	 */
	public void publishDoingEvent(Class<? extends IProducer> producerClass,
			IBaseModel remoteModel, JSONObject params) throws Exception;

	/**
	 * Form without params. The overload below adds a JSONObject of extra business params.
	 */
	public void publishAlmostDoneEvent(
			Class<? extends IProducer> producerClass, IBaseModel remoteModel)
			throws Exception;

	/**
	 * Same event as the overload above, but with a params object.
	 */
	public void publishAlmostDoneEvent(
			Class<? extends IProducer> producerClass, IBaseModel remoteModel,
			JSONObject params) throws Exception;

	/**
	 * Form with params. The two-argument overload below publishes the same event without them.
	 */
	public void publishDoneEvent(Class<? extends IProducer> producerClass,
			IBaseModel remoteModel, JSONObject params) throws Exception;

	/**
	 * Two-argument form of the done event. Keep it consistent with the params overload above.
	 */
	public void publishDoneEvent(Class<? extends IProducer> producerClass,
			IBaseModel remoteModel) throws Exception;

	/**
	 * This event has only a params-taking form, so callers must always supply a JSONObject.
	 */
	public void publishUpdateProcessEvent(
			Class<? extends IProducer> producerClass, IBaseModel remoteModel,
			JSONObject params) throws Exception;

	/**
	 * This event has only a form without params, so extra business params cannot be passed.
	 */
	public void publishNewEditionEvent(
			Class<? extends IProducer> producerClass, IBaseModel remoteModel)
			throws Exception;

	/**
	 * Only a params-taking form exists. The model argument is named obj here but plays the same
	 * role as remoteModel elsewhere.
	 */
	public void publishPassEvent(Class<? extends IProducer> producerClass,
			IBaseModel obj, JSONObject params) throws Exception;

	/**
	 * Unlike status, this method declares no checked exceptions, so implementations must handle
	 * checked failures internally.
	 */
	public String url(ICustomer main, String type);

	/**
	 * 跳转到培训模块并自带传参活动或考试id
	 * 
	 * @param main
	 *            主数据对象
	 * @param modelId
	 *            培训课程id
	 * @param request
	 * @return
	 */
	public String getTrainUrl(ICustomer main, String modelId,
			HttpServletRequest request);

	/**
	 * 资料统计状态的集中接口，统计各个模块的情况
	 * 
	 * @param main
	 *            主数据
	 * @return 状态结果
	 * @throws Exception
	 */
	public String status(ICustomer main) throws Exception;

	/**
	 * Returns the customer record's result as JSON, while status above returns a plain String.
	 */
	public JSONObject getResult(ICustomer main) throws Exception;

	/**
	 * 出品业务的克隆接口，作为出品业务中最为常用的复制接口
	 * 
	 * @param sform
	 * @param customerForm
	 * @param rcontext
	 * @throws Exception
	 */
	public String cloneProducerForm(IExtendForm sform,
			ICustomerForm customerForm, RequestContext rcontext)
					throws Exception;

	/**
	 * 用于设置参数，建议之前已经确定是否有参数
	 * 
	 * @param url
	 *            传入的地址
	 * @param para
	 *            参数，url?后面的字段参数（想要设置规定当前的参数）
	 * @param value
	 *            参数值
	 * @return
	 */
	public String setParameter(String url, String para, String value);

	/**
	 * 根据传入的路径参数转化为可跳转的uri
	 * 
	 * @param request
	 * @param uri
	 *            url/ut
	 * @return
	 */
	public String resolveUrl(HttpServletRequest request, String uri);

	/**
	 * 获取对应业务设置好的属性字段（需要transformer,例如:fdCompareRate）<br>
	 * <b>注意</b>:获取的属性字段可能实体对象上面没有存储值，一般的属性字段是通过transformer进行进一步转换的：<br>
	 * eg：<br>
	 * 看完课件=>fdCompareRate<br>
	 * 
	 * @param main
	 *            主数据
	 * @param name
	 *            属性的名称
	 * @return 返回传入主数据对应的属性，名称固定，如果找不到对应的属性会出现读取属性失败的异常
	 * @throws Exception
	 */
	public JSONObject props(ICustomer main, String name) throws Exception;

	/**
	 * 根据当前的出品业务设置所需要勾选的引用对话框
	 */
	public Page findRefs(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception;

	/**
	 * 根据当前的出品业务设置所需要勾选或者不能勾选的引用对话框列表数据，提供给前端树控件使用
	 * .例如前台需要使用此方法获取当前的模块列表(考试/活动/仪表盘页面/地图/积分)，固定的模块
	 */
	public JSONArray refsModules(String uModelName) throws Exception;

	/**
	 * 获取所需要的数据请求
	 *
	 */
	public void refsQuartz(SysQuartzJobContext jobContext) throws Exception;

	/**
	 * 如果需要复制整个客户的类型的话，需要查询整个客户模块的存在<br>
	 * 主要用于客户业务与客户对象的同步读取的转化和迁移工作<br>
	 * 
	 * @param request
	 * @param hqlInfo
	 * @return
	 * @throws Exception
	 */
	public Page findReaders(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception;

	/**
	 * 依赖第三方服务的删除接口!!! 会出现主动删除的的情况:需要主动实现-事务隔离(提交超时情况下，可能使用定时器去处理相关操作)
	 * 
	 * @param data
	 *            自定义属性集合
	 * @param mainModelName
	 *            主meta模块
	 * @param mainModelId
	 *            主id
	 * @throws Exception
	 */
	public void publishDeleteEvent(JSONObject data, String mainModelName,
			String mainModelId) throws Exception;

	/**
	 * 根据客户id拼接出品url路径
	 * 
	 * @param EntryName
	 * @param EntryId
	 * @param modelName
	 * @param modelId
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String customerUrl(String EntryName, String EntryId,
			String modelName, String modelId, String params) throws Exception;

	/**
	 * 校验引用
	 * @param producerId
	 *            源模块的id
	 * @param refIds
	 *            引用的id，是由前台所传来的refs的id组成，它目前代表的是主客户的模块id
	 * @return
	 * @throws Exception
	 */
	public boolean validateRefs(String producerId, String[] refIds)
			throws Exception;
}
