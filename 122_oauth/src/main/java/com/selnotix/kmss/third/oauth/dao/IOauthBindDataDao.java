/*
 * Declares bulk updates on OAuth binding records keyed by person id and app key, returning updated
 * row counts.
 */
package com.selnotix.kmss.third.oauth.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IOauthBindDataDao extends IBaseDao {

	public int setTokenInavaliable(String personId, String fdAppKey);
	
	public int setDisBind(String personId, String fdAppKey);
	
	public int updateToken(String personId, String fdAppKey, String appAccount, String tokenStr);

}
