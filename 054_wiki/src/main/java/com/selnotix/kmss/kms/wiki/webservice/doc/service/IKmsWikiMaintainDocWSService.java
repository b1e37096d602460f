/*
 * Declares the web service contract for maintaining wiki documents. Add and update take a wiki
 * document request and return a maintain-doc response. Delete takes only an auth request and
 * returns a string. Every operation may throw KmsFaultException.
 */
package com.selnotix.kmss.kms.wiki.webservice.doc.service;

import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.KmsMaintainWikiDocRequest;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

@WebService
public abstract interface IKmsWikiMaintainDocWSService extends ISysWebservice
{
  public abstract KmsMaintianDocResponse addWiki(KmsMaintainWikiDocRequest request) throws KmsFaultException;

  public abstract KmsMaintianDocResponse updateWiki(KmsMaintainWikiDocRequest request) throws KmsFaultException;

  public abstract String delWiki(KmsAuthRequest request) throws KmsFaultException;
}
