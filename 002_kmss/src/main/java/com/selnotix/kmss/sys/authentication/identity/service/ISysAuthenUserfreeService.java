/*
 * Sets and queries a time-limited flag for the current user, keyed by model path and validation
 * type.
 */
package com.selnotix.kmss.sys.authentication.identity.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysAuthenUserfreeService extends IExtendDataService{

    public void addDongjie(String modelPath,String validateType) throws Exception;

    public boolean isDongjie(String modelPath,String validateType) throws Exception;
}
