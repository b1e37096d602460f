/*
 * Extends IBaseService with a lookup of the partner record that joins one person to one main
 * document, and a follow check by main document id that returns a Boolean.
 */
package com.selnotix.kmss.km.collaborate.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

public interface IKmCollaboratePartnerInfoService extends IBaseService {
	public KmCollaboratePartnerInfo getKmCollaboratePartnerInfoByPersonAndMain(
			SysOrgPerson person,KmCollaborateMain main);
	
	public Boolean Isfollow(String kmCollaborateMainId);
}
