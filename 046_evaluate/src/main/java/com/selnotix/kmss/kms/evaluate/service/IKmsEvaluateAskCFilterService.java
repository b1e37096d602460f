package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCFilter;

import java.util.List;

/**
 * 提问统计信息过滤器 服务类
 */
public interface IKmsEvaluateAskCFilterService extends IBaseService {

	/**
	 * 按过滤器的时间段生成统计行，加入列表并设回过滤器
	 */
	public void createDeptCountList(KmsEvaluateAskCFilter filter, IExtendForm form,
			List<KmsEvaluateAskCCount> countList) throws Exception;
}
