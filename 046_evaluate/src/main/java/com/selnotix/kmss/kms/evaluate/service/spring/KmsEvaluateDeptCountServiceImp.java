package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDeptCountService;

/**
 *  分部统计记录 接口实现
 * 
 */
public class KmsEvaluateDeptCountServiceImp extends BaseServiceImp
		implements IKmsEvaluateDeptCountService {

}
