/*
 * Static helpers for expert pages. They answer whether a person is an expert, give an expert's or
 * group's area names joined with ";" along with the raw area records, and build the URL of an
 * expert's head image. The services are looked up from Spring by bean name on every call. Queries
 * go through HQLInfo where blocks bound to named parameters, and the base services run them.
 */
package com.selnotix.kmss.kms.expert.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;

/**
 *  类描述：  专家网络 业务工具类
 */
public class KmsExpertUtil {
	
	public static Boolean checkIsExpert(String fdPersonId)throws Exception {
		
		/** 专家网络-专家基本信息-用户ID **/
		Boolean check = new Boolean(false);
		IKmsExpertInfoService expertInfoService = (IKmsExpertInfoService) SpringBeanUtil.getBean("kmsExpertInfoService");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsExpertInfo.fdPerson.fdId = :fdPersonId");
		hqlInfo.setParameter("fdPersonId", fdPersonId);
	  	List expertInfoList = expertInfoService.findList(hqlInfo);
	  	// A single matching expert record is enough to return true.
	  	if(expertInfoList.size()>0) {
	  		check = true;
	  	}
		return check;
	}
	
	@SuppressWarnings("unchecked")
	public static String getExpertAreaName(String fdExpertId)throws Exception {
		
		String fdCategoryNames = "";
		List<IBaseModel> list = getExpertAreaList(fdExpertId); // 取自 kms_expert_area 表
	  	// With no area records, the empty string is returned.
	  	if(list.size()>0) { // 取专家所属领域，以";"连接
	  		for(int j=0;j<list.size();j++){
	  			// The first name starts the result and each later one is appended after ";". For
	  			// example, areas A, B and C give "A;B;C".
	  			fdCategoryNames = j==0?(String) PropertyUtils.getProperty(list.get(0), "fdCategoryName"):fdCategoryNames+";"+PropertyUtils.getProperty(list.get(j), "fdCategoryName");
	  		}
	  		return fdCategoryNames;
	  	}
		return fdCategoryNames;
	}
	
	// 取 `kms_expert_area` 中专家/小组 所对应的“所属领域”
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List getExpertAreaList(String fdExpertId)throws Exception {
		
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsExpertArea.fdExpertId = :fdExpertId");
		hqlInfo.setParameter("fdExpertId", fdExpertId);
	  	// 取自 `kms_expert_area` 表中 专家/小组 ID 对应的“所属领域”
		IBaseService baseservice =  (IBaseService) SpringBeanUtil.getBean("kmsExpertAreaService");
		// These are the kms_expert_area rows whose fdExpertId equals the given id.
		// getExpertAreaName reads their fdCategoryName property.
		List<IBaseModel> list = baseservice.findList(hqlInfo);
		
		return list;
	}
	
	
	/** 获取专家图像地址：优先取专家附件图像，否则取个人图像；专家为空时拿默认图片；
	 * @param expert        专家信息表KmsExpertInfo
	 * @return              String      附件路径地址 
	 */
	public static String getImgUrl(KmsExpertInfo expert, HttpServletRequest request) throws Exception {
		
		// The default head image is returned when expert is null, or has neither a picture nor a
		// person.
		String imgAttUrl = request.getContextPath() + "/kms/expert/resource/images/head.jpg";
		
		// A null expert keeps the default image.
		if(expert != null){
			String fdId=expert.getFdId();// kms_expert_info.fd_id
			SysAttMain imgAttMain = null;
			ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
			List<SysAttMain> attMainList = sysAttMainCoreInnerService
					.findByModelKey("com.selnotix.kmss.kms.expert.model.KmsExpertInfo", fdId, "spic");
			if (attMainList.size() > 0) {
				imgAttMain = attMainList.get(0);
				imgAttUrl = request.getContextPath()
						+ "/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="
						+ imgAttMain.getFdId();
			} else if (expert.getFdPerson() != null) {
				// With no attachment, the URL points to the person's own image.
				imgAttUrl = request.getContextPath()
				+ "/sys/person/sys_person_zone/sysPersonZone.do?method=img&fdId="
				+ expert.getFdPerson().getFdId(); // 默认个人图像（会去个人图像表中寻找记录）
			}
		}
		// Always returns a context-relative URL. It is never null, because the default is set
		// before any lookup.
		return imgAttUrl;
	}
	
}
