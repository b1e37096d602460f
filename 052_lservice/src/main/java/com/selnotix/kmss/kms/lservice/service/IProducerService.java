package com.selnotix.kmss.kms.lservice.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.kms.lservice.model.ICustomer;
import com.selnotix.kmss.kms.lservice.model.IProducer;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

/**
 * <p>
 * 客户出品接口
 * </p>
 * <p>
 * <b>说明</b>：客户的业务需要定义自己的Service继承该接口，具体的客户业务具体的实现，主要所有拓展出品业务都需要实现该接口
 * </p>
 * 
 */
public interface IProducerService extends IExtendDataService {

	/**
	 * <p>
	 * 出品项目的状态
	 * </p>
	 * 
	 * @param main
	 *            主数据
	 * @return 状态结果
	 * @throws Exception
	 */
	public String status(ICustomer main) throws Exception;

	/**
	 * <p>
	 * 出品项目的删除
	 * </p>
	 * 
	 * @param mainId
	 *            主数据ID
	 * @param modelId
	 *            业务ID
	 * @throws Exception
	 */
	public void deleteProducer(String mainId, String modelId) throws Exception;

	/**
	 * <p>
	 * 根据客户获取对应的出品。
	 * </p>
	 * 
	 * @param mainId
	 *            主数据ID
	 * 
	 * @param id
	 *            客户ID
	 * @return
	 * @throws Exception
	 */
	public List<IProducer> getProducersByCustomer(String mainId, String id)
			throws Exception;

	/**
	 * <p>
	 * 根据出品项目获取主项目
	 * </p>
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public <T> T getProduceMain(String id) throws Exception;
	
	/**
	 * 根据客户ID和原客户业务ID检查目标客户是否存在此业务,并返回此业务的创建表单init好的url
	 */
	public String addCopyInit(String mainId, String fdCustomerId,
			String fdProducerId, RequestContext requestContext)
					throws Exception;
	
	/**
	 * 出品信息校验
	 * 
	 * @param mainId
	 *            主数据对象
	 * @param fdCustomerId
	 *            当前客户
	 * @param fdProducerId
	 *            出品对象
	 * @param requestContext
	 *            请求内容
	 * @throws Exception
	 */
	public void validatorCopyInfo(String mainId,
			String fdCustomerId,
			String fdProducerId, RequestContext requestContext)
					throws Exception;
	
	/**
	 * 给评阅者发送待办
	 * @param mainId
	 * @param fdProducerId
	 * @param fdProducerModelId
	 * @param fdReaderIds
	 * @param todoTitle
	 * @param todoPath
	 * @throws Exception
	 */
	void sendQuizJudgeTodo(String mainId, String fdProducerId,
			String fdProducerModelId, List<String> fdReaderIds, String todoTitle,
			String todoPath) throws Exception;

	/**
	 * 根据练习ID获取ExamId
	 * @param fdProducerIds
	 * @return
	 * @throws Exception
	 */
	public abstract List<String> listExamProducerId(List<String> fdProducerIds) throws Exception;
	

}
