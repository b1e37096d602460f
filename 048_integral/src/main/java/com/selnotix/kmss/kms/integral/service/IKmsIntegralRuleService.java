package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralRuleForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralRule;

import java.util.List;

/**
 * Rule service. updateRules takes all rule forms in one call, updateImportRules takes the imported
 * data as one string, and findLogRules returns a string.
 */
public interface IKmsIntegralRuleService extends IBaseService {
	/**
	 * 取所有启用状态的规则
	 * @return
	 * @throws Exception
	 */
    public List<KmsIntegralRule> getAllRules() throws Exception;
    
    /**
     * 更新所有知识力规则
     * @param formList
     * @param requestContext 
     * @throws Exception
     */
    public void updateRules(List<KmsIntegralRuleForm> formList, RequestContext requestContext) throws Exception;

	/**
	 * 更新导入的规则
	 * @param fromData
	 * @throws Exception
	 */
	public void updateImportRules(String fromData) throws Exception;

	/**
	 * 查询所有积分规则日志类型
	 * @return
	 * @throws Exception
	 */
	public String findLogRules() throws Exception;

}
