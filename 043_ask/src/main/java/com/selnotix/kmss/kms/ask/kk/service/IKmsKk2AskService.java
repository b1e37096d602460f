/*
 * Declares a service type that adds nothing to the ask topic service contract.
 */
package com.selnotix.kmss.kms.ask.kk.service;

import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;

public interface IKmsKk2AskService extends IKmsAskTopicService {

}
