/*
 * Service contract for OAuth bindings: looking up, saving and invalidating a person's token for an
 * app, unbinding, and listing or checking bound persons, all keyed by person id and app key.
 */
package com.selnotix.kmss.third.oauth.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.oauth.model.OauthBindData;

import java.util.List;

public interface IOauthBindDataService extends IBaseService {

	public void disBind(String personId, String appKey) throws Exception;

	public String getToken(String personId, String appKey) throws Exception;
	
	public void setTokenInavaliable(String personId, String appKey) throws Exception;

	public OauthBindData findByPersonIdAndAppKey(String personId, String appKey) throws Exception;
	
	public void saveToken(String personId, String appKey, String appAccount, String tokenStr) throws Exception;
	
	public List<String> findBindPersonIds(String appKey)throws Exception;
	
	public boolean isHasBind(String personId, String appKey);

}
