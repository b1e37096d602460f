package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskDeptCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskDeptFilter;

import java.util.List;

/**
 * 部门提问过滤信息 服务类
 */
public interface IKmsEvaluateAskDeptFilterService extends IBaseService {

	/**
	 * 按过滤器的时间段生成统计行，加入列表并设回过滤器
	 */
	public void createDeptCountList(KmsEvaluateAskDeptFilter filter, IExtendForm form,
			List<KmsEvaluateAskDeptCount> countList) throws Exception;
}
