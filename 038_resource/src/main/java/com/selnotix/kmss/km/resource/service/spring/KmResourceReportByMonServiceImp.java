/*
 * Builds and saves a monthly resource report. The content string comes from
 * kmResourceMainService.createReportByMon, and the record is then stamped with subject, month,
 * creation time and current user before add stores it.
 */
package com.selnotix.kmss.km.resource.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.resource.model.KmResourceReportByMon;
import com.selnotix.kmss.km.resource.service.IKmResourceMainService;
import com.selnotix.kmss.km.resource.service.IKmResourceReportByMonService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmResourceReportByMonServiceImp extends BaseServiceImp implements
		IKmResourceReportByMonService {
	
	private IKmResourceMainService kmResourceMainService ;
	
	public IKmResourceMainService getKmResourceMainService() {
		return kmResourceMainService;
	}

	public void setKmResourceMainService(IKmResourceMainService kmResourceMainService) {
		this.kmResourceMainService = kmResourceMainService;
	}

	/**
	 * selTime is both the input for the content and the stored fdYearMonth, so the saved month
	 * always matches the content. The content is built first, so if createReportByMon throws,
	 * nothing is stored.
	 */
	@Override
	public void addReportByMon(String docSubject, String selTime,
			String ResourceIds) throws Exception {
		
		KmResourceReportByMon kmResourceReportByMon = new KmResourceReportByMon();
		String docContent = kmResourceMainService.createReportByMon(selTime, ResourceIds);
		kmResourceReportByMon.setDocContent(docContent);
		kmResourceReportByMon.setDocSubject(docSubject);
		kmResourceReportByMon.setFdYearMonth(selTime);
		kmResourceReportByMon.setDocCreateTime(new Date());
		kmResourceReportByMon.setDocCreator(UserUtil.getUser());
		add(kmResourceReportByMon);
		
	}

}
