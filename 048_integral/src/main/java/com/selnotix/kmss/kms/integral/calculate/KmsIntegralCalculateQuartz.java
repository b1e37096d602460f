/*
 * Acts as the scheduled job: execute runs four stages in sequence, namely detail calculation,
 * alert update, monthly report and person totals, then logs the elapsed time at debug level.
 * Detail calculation catches its own exceptions and returns early when a run is already in
 * progress, so the later stages still run in both cases. An exception from any of the other three
 * stages propagates and skips the stages after it.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.calculate.inteface.IKmsIntegralCalculateService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralMonthReportService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralOtherDetailService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonTotalService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsIntegralCalculateQuartz implements IKmsIntegralCalculateService{

	Log logger = LogFactory.getLog(KmsIntegralCalculateQuartz.class);
	
	private KmsIntegralCalculateDetails kmsIntegralCalculateDetails = null;

	public void setKmsIntegralCalculateDetails(KmsIntegralCalculateDetails kmsIntegralCalculateDetails) {
		this.kmsIntegralCalculateDetails = kmsIntegralCalculateDetails;
	}
	
	private IKmsIntegralOtherDetailService kmsIntegralOtherDetailService = null;
	
	private IKmsIntegralMonthReportService kmsIntegralMonthReportService;
	
	public void setKmsIntegralOtherDetailService(
			IKmsIntegralOtherDetailService kmsIntegralOtherDetailService) {
		this.kmsIntegralOtherDetailService = kmsIntegralOtherDetailService;
	}
	
	public void setKmsIntegralMonthReportService(
			IKmsIntegralMonthReportService kmsIntegralMonthReportService) {
		this.kmsIntegralMonthReportService = kmsIntegralMonthReportService;
	}
	
	
	private IKmsIntegralPersonTotalService kmsIntegralPersonTotalService = null;

	public void setKmsIntegralPersonTotalService(
			IKmsIntegralPersonTotalService kmsIntegralPersonTotalService) {
		this.kmsIntegralPersonTotalService = kmsIntegralPersonTotalService;
	}

	@Override
	public void execute() throws Exception {
		long start = System.currentTimeMillis();
		
		//明细计算
		kmsIntegralCalculateDetails.calculate();
		//警示日志计算
		kmsIntegralOtherDetailService.updateIntegralAlert();
		//月报
		kmsIntegralMonthReportService.calculate();
		//汇总
		kmsIntegralPersonTotalService.calculate();
		
		// The elapsed time is measured across all four stages and logged only when debug logging
		// is enabled.
		if(logger.isDebugEnabled()){
			long time = System.currentTimeMillis() - start;
			logger.debug("积分定时任务结束消耗时间（ms）:"+time);
		}
	}

}
