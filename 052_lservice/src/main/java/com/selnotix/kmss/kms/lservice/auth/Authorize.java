/*
 * Rebuilds the stored reader rows for producer records linked to a customer record. reset loads a
 * customer, wraps it in a root Readers node and calls authorize. authorize asks CustomerUtil for
 * each linked producer model, finds the producers whose fdCustomerId is the current record, and
 * runs resetProducer on each producer's main record. resetProducer writes that layer through
 * AuthorizeExecutor and recurses when the main record is itself a customer, extending the
 * hierarchy chain. deleteProducer runs one such step in removal mode.
 */
package com.selnotix.kmss.kms.lservice.auth;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.lservice.model.ICustomerMain;
import com.selnotix.kmss.kms.lservice.model.IProducer;
import com.selnotix.kmss.kms.lservice.model.IProducerMain;
import com.selnotix.kmss.kms.lservice.service.IProducerService;
import com.selnotix.kmss.kms.lservice.util.CustomerUtil;
import com.selnotix.kmss.kms.lservice.util.LserviceExecuter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.transaction.TransactionStatus;

public class Authorize {
	
	private static final Logger logger = LoggerFactory.getLogger(Authorize.class);
	
	/**
	 * The first argument is the producer model name passed from authorize; the method returns that
	 * model's records whose fdCustomerId equals customerId.
	 */
	private List<IProducer> getProducers(String customerName,String customerId) throws Exception{
		SysDataDict dict = SysDataDict.getInstance();
		SysDictModel prodcuerDict = dict.getModel(customerName);
		IProducerService service = (IProducerService)SpringBeanUtil.getBean(prodcuerDict.getServiceBean());
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(ModelUtil.getModelTableName(customerName)+".fdCustomerId=:customerId");
		hqlInfo.setParameter("customerId", customerId);
		return service.findList(hqlInfo);
	}

	/**
	 * 重置权限，清除原来所有权限
	 * @param modelName
	 * @param modelId
	 * @throws Exception
	 */
	public void reset(String modelName,String modelId,Boolean isRemove) throws Exception{
		// The transaction is committed only after the whole recursive rebuild returns; any
		// exception rolls it back and is rethrown after logging.
		TransactionStatus status = TransactionUtils.beginTransaction();
		try{
			Object obj = getModelByIdAndName(modelId, modelName);
			// modelName must name a model whose records implement ICustomerMain, otherwise the
			// cast throws. The customer serves as both main and root of the top node.
			ICustomerMain main = (ICustomerMain)obj;
			Readers readers = new Readers();
			readers.setMain(main);
			readers.setRoot(main);
			readers.setIsRemove(isRemove);
			authorize(readers);
			TransactionUtils.getTransactionManager().commit(status);
		}catch(Exception e){
			TransactionUtils.getTransactionManager().rollback(status);
			logger.error("授权失败：", e);
			throw e;
		}
	}

	private Object getModelByIdAndName(String modelId, String modelName)
			throws Exception {
		SysDataDict dict = SysDataDict.getInstance();
		SysDictModel mainDict = dict.getModel(modelName);
		IBaseService service = (IBaseService)SpringBeanUtil.getBean(mainDict.getServiceBean());
		return service.findByPrimaryKey(modelId);
	}
	
	/**
	 * 删除某个学习服务
	 * @param producer
	 */
	public void deleteProducer(IProducer producer) throws Exception{
		DataSource dataSource = null;
		Connection conn = null;
		// Nothing happens unless the producer's main record is an IProducerMain and its customer
		// record is an ICustomerMain.
		Object main = getModelByIdAndName(producer.getFdMainId(), producer.getFdMainName());
		if(!(main instanceof IProducerMain)){ return; }
		Object customer = getModelByIdAndName(producer.getFdCustomerId(), producer.getFdCustomerName());
		if(!(customer instanceof ICustomerMain)){ return; }
		ICustomerMain customerObj = (ICustomerMain)customer;
		Readers readers = new Readers();
		readers.setRoot(customerObj);
		// Every child node inherits isRemove = true, so the executor deletes rows instead of
		// inserting them.
		readers.setIsRemove(true);
		IProducerMain mainObj = (IProducerMain)main;
		try{
			dataSource = (DataSource)SpringBeanUtil.getBean("dataSource");
			conn = dataSource.getConnection();
			resetProducer(mainObj,readers,conn);
		}catch(Exception e){
			// Errors here are logged but not rethrown, unlike reset.
			logger.error("删除权限失败：", e);
		}finally{
			JdbcUtils.closeConnection(conn);
		}
	}
	
	/**
	 * The child node is linked to readers, so its root, removal flag and hierarchy id come from
	 * the chain. Recursion continues only when the producer's main record is also a customer.
	 */
	private void resetProducer(IProducerMain main,Readers readers,Connection conn) throws Exception{
		Readers sub = new Readers();
		sub.setParent(readers);
		sub.setMain(main);
		AuthorizeExecutor.resetAuthExecute(sub,conn);
		if(!(main instanceof ICustomerMain)){ 
			return ; 
		}else{
			authorize(sub); 
		}
	}
	
	/**
	 * 重置授权可见者
	 * @param readers 当前的可见者
	 * @throws Exception
	 */
	private void authorize(Readers readers) throws Exception {
		IBaseModel main = readers.getMain();
		String currentName = ModelUtil.getModelClassName(main);
		// Each authorize call opens its own connection for the executor calls in its layer and
		// closes it in finally; nested layers open theirs in the recursive call.
		DataSource dataSource = (DataSource)SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		try{
			CustomerUtil.customer2producerExecuter(currentName, new LserviceExecuter(){

				@Override
				public void execute(Map<String, String> map)
						throws Exception {
					String customerName = map.get("modelName");
					// The current layer's record id is matched against each producer's
					// fdCustomerId.
					List<IProducer> producers = getProducers(customerName, main.getFdId());
					for(IProducer producer:producers){
						String mainId = producer.getFdMainId();
						String mainName = producer.getFdMainName();
						Object mainObj = getModelByIdAndName(mainId,mainName);
						// Producers whose main record is not an IProducerMain are skipped.
						if(!(mainObj instanceof IProducerMain)){ continue; }
						IProducerMain main = (IProducerMain)mainObj;
						//直接赋权
						resetProducer(main,readers,conn);
					}
				}
				
			});
		}catch(Exception e){
			logger.error("重置权限失败：", e);
			throw e;
		}finally{
			JdbcUtils.closeConnection(conn);
		}
	}

}
