/*
 * Declares sendYqq, which takes a KmImissiveSendMain, a template, a name and a list of persons and
 * returns a Boolean result.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

public interface IKmImissiveYqqSignService {
       public Boolean sendYqq(KmImissiveSendMain sendMain, String fdTemplate, String fdName, List<SysOrgPerson> personList) throws Exception;
}
