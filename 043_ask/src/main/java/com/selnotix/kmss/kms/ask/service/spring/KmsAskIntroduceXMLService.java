/*
 * Answers whether one topic, identified by the fdTopicId request parameter, currently counts as
 * recommended, as a one-element list holding a map with the boolean fdIsIntroduce. It returns null
 * when that parameter is absent. Otherwise it loads the topic through an HQL where clause and sets
 * the flag only when the topic's status is 1 and the introduce time that
 * KmsAskIntroduceServiceImp.add sets on the topic lies within the past week.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 格式化实体对象  生成xml文件显示在界面上
 */
public class KmsAskIntroduceXMLService implements IXMLDataBean {

	private IKmsAskTopicService kmsAskTopicService;

	public void setKmsAskTopicService(IKmsAskTopicService kmsAskTopicService) {
		this.kmsAskTopicService = kmsAskTopicService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		Map map = new HashMap();
		String fdTopicId = requestInfo.getParameter("fdTopicId");
		if (StringUtil.isNull(fdTopicId)) {
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmsAskTopic.fdId=:fdTopicId";
		hqlInfo.setParameter("fdTopicId", fdTopicId);
		hqlInfo.setWhereBlock(whereBlock);

		List<KmsAskTopic> listPost = (List<KmsAskTopic>) kmsAskTopicService
				.findList(hqlInfo);

		KmsAskTopic topic=listPost.get(0);

		int fdStatus=topic.getFdStatus();
		boolean fdIsIntroduce=false;
		if(fdStatus==1){
			if(topic.getFdIntroduceTime()==null){
				fdIsIntroduce=false;
			}else{
                long introduceLast=DateUtil.getDateNumber(topic.getFdIntroduceTime());
                // 一周的毫秒数
                long introduceNext=introduceLast + 604800000L;
                long current=DateUtil.getDateNumber(new Date());
                // Example: a topic last introduced three days ago still has last plus a week later
                // than now, so the flag is true; at eight days it stays false. A topic whose
                // status is not 1 is false whatever its time.
                if(introduceNext>current){
                    fdIsIntroduce=true;
                }
			}
		}
		map.put("fdIsIntroduce", fdIsIntroduce);
		rtnList.add(map);
		return rtnList;
	}
}
