/*
 * Declares the business category service, adding to the generic extend-data operations a lookup of
 * the categories directly under a given parent.
 */
package com.selnotix.kmss.tic.core.common.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;

import java.util.List;

public interface ITicCoreBusiCateService extends IExtendDataService {

	public List<TicCoreBusiCate> findByFdParent(TicCoreBusiCate fdParent) throws Exception;

}
