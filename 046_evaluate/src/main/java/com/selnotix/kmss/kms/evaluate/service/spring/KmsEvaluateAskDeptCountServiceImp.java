package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskDeptCountService;

/**
 *  部门维度统计记录 接口实现
 * 
 */
public class KmsEvaluateAskDeptCountServiceImp extends BaseServiceImp
		implements IKmsEvaluateAskDeptCountService {

}
