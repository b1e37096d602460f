package com.selnotix.kmss.kms.multidoc.webservice.doc.service;

import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainMultidocDocRequest;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainNewVerDocRequest;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMultidocAddDocAuthorsRequest;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

/**
 * 知识库知识:知识点维护接口
 */
@WebService()
public interface IKmsMultidocMaintainDocWSService extends ISysWebservice {

	/**
	 * 添加知识点
	 * 
	 * @param req
	 * @return
	 */

	KmsMaintianDocResponse addDoc(KmsMaintainMultidocDocRequest req)
			throws KmsFaultException;

	/**
	 * 更新知识点
	 * 
	 * @param req
	 * @return
	 */
	KmsMaintianDocResponse updateDoc(KmsMaintainMultidocDocRequest req)
			throws KmsFaultException;

	/**
	 * 知识点删除
	 * 
	 * @param request
	 * @return
	 */
	String delDoc(KmsAuthRequest request)
			throws KmsFaultException;

	/**
	 * <p>
	 * 添加知识点作者。
	 * </p>
	 * @param req
	 * @return
	 */
	KmsMaintianDocResponse addDocAuthors(KmsMultidocAddDocAuthorsRequest req)
			throws KmsFaultException;

	/**
	 * 更新知识点作者。
	 * 
	 * @param req
	 * @return
	 */
	KmsMaintianDocResponse updateDocAuthors(KmsMultidocAddDocAuthorsRequest req)
			throws KmsFaultException;

	/**
	 * 新版本知识点。
	 * 
	 * @param req
	 * @return
	 * @throws KmsFaultException
	 */
	KmsMaintianDocResponse newEditionDoc(KmsMaintainNewVerDocRequest req)
			throws KmsFaultException;

}
