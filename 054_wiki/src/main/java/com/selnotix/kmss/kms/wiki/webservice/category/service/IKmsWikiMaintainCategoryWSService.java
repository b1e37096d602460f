/*
 * Web service contract for adding, updating and deleting wiki categories. Add accepts any number
 * of requests and returns one combined response, while update and delete each take a single
 * request and return a status string.
 */
package com.selnotix.kmss.kms.wiki.webservice.category.service;

import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryResponse;
import com.selnotix.kmss.kms.wiki.webservice.category.form.KmsWikiMaintainCategoryRequest;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

/**
 * 百科分类维护接口(添加、修改、删除)
 * 
 */
@WebService
public interface IKmsWikiMaintainCategoryWSService extends ISysWebservice {

	/**
	 * Varargs lets one call create several categories at once.
	 */
	public KmsMaintainCategoryResponse addCategories(
			KmsWikiMaintainCategoryRequest... kmsWikiMaintainCategoryRequest) throws KmsFaultException;

	public String updateCategory(
			KmsWikiMaintainCategoryRequest kmsWikiMaintainCategoryRequest) throws KmsFaultException;

	public String delCategory(
			KmsWikiMaintainCategoryRequest kmsWikiMaintainCategoryRequest) throws KmsFaultException;
}
