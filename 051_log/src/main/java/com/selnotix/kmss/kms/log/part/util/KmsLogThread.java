/*
 * Runnable that passes one model and a method string to a callback service inside its own
 * programmatic transaction. It commits on success, rolls back on any exception, and logs the
 * exception rather than rethrowing it. Nothing runs when the service or model is null.
 */
package com.selnotix.kmss.kms.log.part.util;

import com.selnotix.kmss.util.TransactionUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;

public class KmsLogThread<T>  implements Runnable{
	private  Log logger = LogFactory.getLog(this.getClass());
	private T model=null;
	private IDetailLogService<T> service = null;
	private String fdMethod = null;
	public KmsLogThread(T model, String fdMethod, IDetailLogService<T> service){
		this.model = model;
		this.service = service;
		this.fdMethod = fdMethod;
	}
	
	@Override
	public void run() {
		TransactionStatus status = null;
		try{
			if(service==null || model==null)
				return;
			status = TransactionUtils.beginTransaction();
			service.execute(model, fdMethod);
			TransactionUtils.getTransactionManager().commit(status);
			
		}catch(Exception e){
			// Status stays null when beginTransaction itself threw, leaving nothing to roll back.
			if(status!=null)
				TransactionUtils.getTransactionManager().rollback(status);
			logger.error("保存日志分表信息失败！", e);
		}
	}
	
	public interface IDetailLogService<T> {
		public void execute(T model, String fdMethod) throws Exception;
	}
}
