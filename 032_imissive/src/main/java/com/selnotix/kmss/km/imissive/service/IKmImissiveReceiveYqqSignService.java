/*
 * Declares one call, sendYqq, which takes a received-document model, a business subject, business
 * content and a list of persons, and returns a Boolean.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

public interface IKmImissiveReceiveYqqSignService {

    Boolean sendYqq(KmImissiveReceiveMain mainModel, String fdBizSubject, String fdBizContent, List<SysOrgPerson> findList) throws Exception;
}
