/*
 * Web service contract for looking up wiki categories: a search request goes in and a flat list of
 * category entities comes back, with failures reported as KmsFaultException.
 */
package com.selnotix.kmss.kms.wiki.webservice.category.service;

import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.common.webservice.form.category.CategoryEntity;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsSearchCategoryRequest;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import java.util.List;

import javax.jws.WebService;

/**
 * 百科分类查询接口
 * 
 */
@WebService
public interface IkmsWikiSearchCategoryWSService extends ISysWebservice {
	public List<CategoryEntity> searchCategoryWithList(
			KmsSearchCategoryRequest kmsSearchCategoryRequest)
			throws KmsFaultException;
}
