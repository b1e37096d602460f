/*
 * Declares the Pre service: one update takes and returns a String, and the other takes no
 * arguments.
 */
package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 问答Pre Service接口
 */
public interface IKmsAskPreService extends IBaseService {

    public String updatePre(String pre) throws Exception;

    public void updateAskPre() throws Exception;

			
}
