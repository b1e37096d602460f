/*
 * Builds and saves a monthly report by department. The content comes from
 * kmResourceMainService.createReportByUnitMon for the month and department ids, and the record
 * gets subject, month, creation time and current user.
 */
package com.selnotix.kmss.km.resource.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.resource.model.KmResourceReportByUnitMon;
import com.selnotix.kmss.km.resource.service.IKmResourceMainService;
import com.selnotix.kmss.km.resource.service.IKmResourceReportByUnitMonService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmResourceReportByUnitMonServiceImp extends BaseServiceImp implements
IKmResourceReportByUnitMonService {

	private IKmResourceMainService kmResourceMainService ;
	
	public IKmResourceMainService getKmResourceMainService() {
		return kmResourceMainService;
	}

	public void setKmResourceMainService(IKmResourceMainService kmResourceMainService) {
		this.kmResourceMainService = kmResourceMainService;
	}
	
	/**
	 * If building the content throws, nothing is stored, since the save is the last step.
	 */
	@Override
		public void addReportByUnitMon(String docSubject, String selTime,
				String docDeptIds) throws Exception {
			
			KmResourceReportByUnitMon kmResourceReportByUnitMon = new KmResourceReportByUnitMon();
			String docContent = kmResourceMainService.createReportByUnitMon(selTime, docDeptIds);
			kmResourceReportByUnitMon.setDocContent(docContent);
			kmResourceReportByUnitMon.setDocSubject(docSubject);
			kmResourceReportByUnitMon.setFdYearMonth(selTime);
			kmResourceReportByUnitMon.setDocCreateTime(new Date());
			kmResourceReportByUnitMon.setDocCreator(UserUtil.getUser());
			// This saves through getBaseDao().add directly, not through the service's own add that
			// the monthly report service uses, so any work BaseServiceImp.add does beyond the DAO
			// call is not applied here.
			getBaseDao().add(kmResourceReportByUnitMon);
			
		}

}
