/*
 * Contract for maintaining log generation rules: refreshing them, changing status for an id array,
 * and saving or building extended rule forms.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.forms.KmsLogExtendForm;

import java.util.List;

public interface IKmsLogGenerateRuleService extends IBaseService {

	public void updateRules() throws Exception;

	public void updateRulesStatus(String[] idArrays);

	public void updateExtendRule(List<KmsLogExtendForm> infoList) throws Exception;

	public List<KmsLogExtendForm> buildExtendInfo() throws Exception;

}
