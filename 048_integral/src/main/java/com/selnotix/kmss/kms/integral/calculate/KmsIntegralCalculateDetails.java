/*
 * Runs one pass of integral detail calculation over every started server. calculate blocks
 * overlapping runs with the locked flag, builds the three balance managers fresh, and processes
 * each server. It then destroys the managers and clears the flag, even after an error. For each
 * server, executeServer reads the log cutoff and logs, skips entries the correcter flags, and
 * fills the target's context with the role, module and category balances and the matching rule. It
 * then runs every calculator in list order and finally saves the cutoff as the server's update
 * time.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.calculate.inteface.IKmsIntegralCalculate;
import com.selnotix.kmss.kms.integral.calculate.inteface.IKmsIntegralServiceLog;
import com.selnotix.kmss.kms.integral.model.KmsIntegralRule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.kms.integral.rules.KmsIntegralRulesCache;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralServerService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.util.DateUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsIntegralCalculateDetails {

	private static Log logger = LogFactory.getLog(KmsIntegralCalculateDetails.class);
	
	
	//是否正在执行，防止重复执行
	private volatile boolean locked = false;
	
	private List<IKmsIntegralCalculate> calculates = null;
	
	private IKmsIntegralServerService kmsIntegralServerService = null;
	
	
	private IKmsIntegralServiceLog kmsIntegralServiceLogDao = null;

	public void setCalculates(List<IKmsIntegralCalculate> calculates) {
		this.calculates = calculates;
	}

	public void setKmsIntegralServerService(
			IKmsIntegralServerService kmsIntegralServerService) {
		this.kmsIntegralServerService = kmsIntegralServerService;
	}

	public void setKmsIntegralServiceLogDao(
			IKmsIntegralServiceLog kmsIntegralServiceLogDao) {
		this.kmsIntegralServiceLogDao = kmsIntegralServiceLogDao;
	}
	
	public void calculate() {
		synchronized(this){
			if(locked){
				logger.debug("日志内容同步已在执行中，本次操作无效");
				return;
			}else{
				locked = true;
			}
		}
		
		try {
			long start = System.currentTimeMillis();
			
			//初始化各管理体系
			initialize();
			
			//算法执行
			List<KmsIntegralServer> serverList = kmsIntegralServerService.getAllStartServer();
			// The loop sits inside the try block, so an exception on one server skips the
			// remaining servers. Servers already processed keep their saved update times.
			for(KmsIntegralServer server : serverList){
				executeServer(server);
			}
			
			//消耗时间计算
			if(logger.isDebugEnabled()){
				long time = System.currentTimeMillis() - start;
				logger.debug("积分明细计算消耗时间(ms):"+time);
			}
		} catch (Exception e) {
			logger.error("积分明细计算执行异常", e);
			e.printStackTrace();
		} finally{
			// The managers are dropped before unlocking, so the next run starts from newly loaded
			// balances.
			destroy();
			locked = false;
		}
	}
	
	/**
	 * 功能描述: 初始化各管理体系
	 */
	private void initialize() throws Exception{
		// newInstance is used instead of getInstance, so every run reloads all three sets of
		// balances.
		PersonRoleManager.newInstance();
		IntegralModuleManager.newInstance();
		IntegralCategoryBalanceManager.newInstance();
	}
	
	
	/**
	 * 功能描述: 销毁各管理体系
	 */
	private void destroy(){
		PersonRoleManager.destroy();
		IntegralModuleManager.destroy();
		IntegralCategoryBalanceManager.destroy();
	}
	
	/** 
	 * 功能描述: 积分服务器执行
	 * @param server
	 * @throws ParseException 
	 * @throws Exception 
	 */
	private void executeServer(KmsIntegralServer server) throws ParseException, Exception {
		// 获取服务器日志更新时间及日志内容集合
		Date logUpdateTime = kmsIntegralServiceLogDao.getLogUpdateTime(server);
		// A null cutoff means this server is skipped and its stored update time is left unchanged.
		if(logUpdateTime == null){
			return;
		}
		IntegralServerLog logCollection = kmsIntegralServiceLogDao.getServerLogs(server,logUpdateTime);
		
		//矫正器
		KmsIntegralCorrecter correcter = new KmsIntegralCorrecter(server,getStartTimes(server.getFdUpdateTime()),logUpdateTime);
		
		//算法执行
		for(int i =0; i<logCollection.getLogs().size();i++){
			KmsLogApp log = logCollection.getLogs().get(i);
			// Entries the correcter flags are skipped entirely and earn no integral.
			if(correcter.isCorrect(log.getFdId())){
				continue;
			}
			
			// 操作人员系数
			KmsLogContext logContext = logCollection.getContext(log.getFdTargetId());
			logContext.setLog(log);
			logContext.setRoleBalance(getRoleBalance(log.getFdOperator()));
			logContext.setModuleBalance(getModuleBalance(server.getFdId(),log.getModuleKey()));
			logContext.setCategoryBalance(getCategoryBalance(logContext.getFdCategory()));
			KmsIntegralRule rule = getRule(logContext);
			// A log with no rule for its model name, operation method and category produces
			// nothing.
			if(rule == null){
				continue;
			}
			logContext.setRule(rule);
			
			// Each calculator gets the same prepared context, in the order of the injected list.
			for(IKmsIntegralCalculate kmsIntegralCalculate : calculates){
				kmsIntegralCalculate.calculate(logContext);
				
			}
		}
		//更新后台日志更新时间
		server.setFdUpdateTime(DateUtil.convertDateToString(logUpdateTime, "yyyy-MM-dd HH:mm:ss"));
		kmsIntegralServerService.update(server);
	}
	
	/**
	 * The rule comes from the rules cache, keyed by model name, operation method and the context's
	 * category.
	 */
	protected KmsIntegralRule getRule(KmsLogContext logContext){
		KmsLogApp log = logContext.getLog();
		return KmsIntegralRulesCache.getIntegralRule(log.getModelName(),log.getFdOprateMethod(),
						logContext.getFdCategory());
	}
	
	private float getRoleBalance(String operateId) throws Exception{
		return PersonRoleManager.getInstance().findRoleBalance(operateId);
	}
	
	private float getModuleBalance(String serverId,String moduleKey) throws Exception{
		return IntegralModuleManager.getInstance().findModuleBalance(serverId, moduleKey);
	}
	
	private float getCategoryBalance(String categoryId) throws Exception{
		return IntegralCategoryBalanceManager.getInstance().findCategoryBalance(categoryId);
	}
	
	
	/**
     * 功能描述: 获取计算起始时间
     * @param time
     * @return Date
     */
    private Date getStartTimes(String time) throws Exception {
    	Date daTime = DateUtil.convertStringToDate(time,"yyyy-MM-dd HH:mm:ss");
    	// When the stored time yields no date, the start moves 200 years before now, which covers
    	// all earlier logs.
    	if(null == daTime){
            //如果更新时间为空，查询最近200年的数据
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -200);
            daTime = cal.getTime();
          }
    	return daTime;
    }
}
