/*
 * Sign-document counterpart of the receive variant: sendYqq takes a KmImissiveSignMain, a subject,
 * a summary and a person list, and returns a Boolean.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

public interface IKmImissiveSignYqqSignService {

    Boolean sendYqq(KmImissiveSignMain kmImissiveSignMain, String subject, String summary, List<SysOrgPerson> personList) throws Exception;
}
