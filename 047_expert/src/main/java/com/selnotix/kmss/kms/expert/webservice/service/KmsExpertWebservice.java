/*
 * Exposes expert data as a web service: each public search method loads expert records through an
 * injected service, converts them to Expert objects with translate, and collects them in one
 * KmsExpertResponse. translate fetches each expert's area records via getExpertAreas and joins
 * their category names into one comma-separated string. Any exception is logged with its message,
 * then passed to FaultUtils. All three services come in through setters and must be set before a
 * search runs.
 */
package com.selnotix.kmss.kms.expert.webservice.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.common.webservice.util.FaultUtils;
import com.selnotix.kmss.kms.expert.model.KmsExpertArea;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.model.KmsIntroExpert;
import com.selnotix.kmss.kms.expert.service.IKmsExpertAreaService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.kms.expert.service.IKmsIntroExpertService;
import com.selnotix.kmss.kms.expert.webservice.form.Expert;
import com.selnotix.kmss.kms.expert.webservice.form.KmsExpertResponse;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsExpertWebservice implements IKmsExpertWebservice {

	private IKmsIntroExpertService kmsIntroExpertService;

	private IKmsExpertInfoService kmsExpertInfoService;

	private static Log logger = LogFactory
			.getLog(KmsExpertWebservice.class);

	private IKmsExpertAreaService kmsExpertAreaService;

	@Override
	public KmsExpertResponse searchAllExpertList() throws KmsFaultException {
		KmsExpertResponse response = new KmsExpertResponse();
		try {
			List<KmsExpertInfo> expertInfoList = kmsExpertInfoService.findList(null, null);
			this.translate(response, expertInfoList);
		} catch (Exception e) {
			logger.error(new StringBuilder("KmsExpertWebservice execute searchAllExpertList occur an error:")
					.append(e.getMessage()).toString(), e);
			// Logging before the fault call keeps the original exception's message and stack trace
			// in the server log.
			FaultUtils.throwApplicationError();
		}
		return response;
	}

	@Override
	public KmsExpertResponse searchRecommondExpertList()throws KmsFaultException {
		KmsExpertResponse response = new KmsExpertResponse();
		try{
			List<KmsIntroExpert> recommondList = kmsIntroExpertService.findList(null, null);
			// Each recommendation group's expert list is appended to the same response, so an
			// expert listed in two groups appears twice.
			for (KmsIntroExpert introExpert : recommondList) {
				this.translate(response, introExpert.getFdExpertList());
			}
			return response;
		} catch (Exception e) {
			logger.error(new StringBuilder("KmsExpertWebservice execute searchRecommondExpertList occur an error:")
					.append(e.getMessage()).toString(), e);
			FaultUtils.throwApplicationError();
		}
		return response;
		
	}

	
	/**
	 * 转化为response格式的专家列表对象
	 */
	private void translate(KmsExpertResponse response,
			List<KmsExpertInfo> expertInfoList) throws Exception {
		// The response list is only appended to, never cleared, which lets one response gather
		// several lists.
		for (KmsExpertInfo expertInfo : expertInfoList) {
			Expert expert = new Expert();
			expert.setDeptName(expertInfo.getFdDeptName());
			expert.setExpertName(expertInfo.getFdName());
			List<KmsExpertArea> expertAreaList = getExpertAreas(expertInfo.getFdId());
			// When the lookup returns null, the area field stays unset; an empty list yields an
			// empty string instead.
			if (expertAreaList != null) {
				StringBuilder areaStr = new StringBuilder();
				for (int i = 0; i < expertAreaList.size(); i++) {
					KmsExpertArea expertArea = expertAreaList.get(i);
					areaStr.append(expertArea.getFdCategoryName());
					// A comma follows every name except the last: for names A, B, C the commas
					// come after index 0 and 1, giving A,B,C.
					if (i < expertAreaList.size() - 1) {
						areaStr.append(",");
					}
				}
				expert.setFamiliArarea(areaStr.toString());
			}
			response.getExpertList().add(expert);
		}
	
	}
	private List<KmsExpertArea> getExpertAreas(String expertId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("kmsExpertArea.fdModelName = :fdModelName and kmsExpertArea.fdExpertId = :fdExpertId");
		// Only area records tagged with this model name count, so areas stored for other modules
		// are left out.
		hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.kms.ask");
		hqlInfo.setParameter("fdExpertId", expertId);
		return kmsExpertAreaService.findList(hqlInfo);
	}
	
	public void setKmsExpertAreaService(IKmsExpertAreaService kmsExpertAreaService) {
		this.kmsExpertAreaService = kmsExpertAreaService;
	}
	
	public void setKmsIntroExpertService(
			IKmsIntroExpertService kmsIntroExpertService) {
		this.kmsIntroExpertService = kmsIntroExpertService;
	}

	
	public void setKmsExpertInfoService(IKmsExpertInfoService kmsExpertInfoService) {
		this.kmsExpertInfoService = kmsExpertInfoService;
	}

	

}
