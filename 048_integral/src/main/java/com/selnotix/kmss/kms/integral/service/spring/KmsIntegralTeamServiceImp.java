/*
 * Deletes a team together with the records tied to it. Its rank rows and monthly reports are
 * looked up by team ID and deleted first, then dispatchCoreService is told if present, and the
 * team itself is removed through the DAO. Both helper services are fetched from Spring by bean
 * name on each call rather than injected.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamMonthReport;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRank;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamMonthReportService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamRankService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

public class KmsIntegralTeamServiceImp  extends  BaseServiceImp implements IKmsIntegralTeamService {

	public void delete(IBaseModel modelObj) throws Exception {
		IKmsIntegralTeamRankService kmsIntegralTeamRankService =(IKmsIntegralTeamRankService)SpringBeanUtil.getBean("kmsIntegralTeamRankService");
		IKmsIntegralTeamMonthReportService kmsIntegralTeamMonthReportService =(IKmsIntegralTeamMonthReportService)SpringBeanUtil.getBean("kmsIntegralTeamMonthReportService");
		@SuppressWarnings("unchecked")
		List<KmsIntegralTeamRank> rankList = kmsIntegralTeamRankService.findList("fdTeam.fdId='"+modelObj.getFdId()+"'", null);
		for(KmsIntegralTeamRank k : rankList){
			kmsIntegralTeamRankService.delete(k);
		}
		@SuppressWarnings("unchecked")
		List<KmsIntegralTeamMonthReport> list = kmsIntegralTeamMonthReportService.findList("fdTeam.fdId='"+modelObj.getFdId()+"'", null);
		for(KmsIntegralTeamMonthReport k : list){
			kmsIntegralTeamMonthReportService.delete(k);
		}
		if (dispatchCoreService!=null)
			dispatchCoreService.delete(modelObj);
		// The team is removed last, after its rank rows and monthly reports, so none of them is
		// left referring to it.
		getBaseDao().delete(modelObj);
		
	}

}
