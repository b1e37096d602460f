/*
 * Service contract for business categories that extends the extend-data service with one lookup:
 * the categories whose parent is a given category.
 */
package com.selnotix.kmss.tic.business.connector.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.tic.business.connector.model.TicBusinessCategory;

import java.util.List;

public interface ITicBusinessCategoryService extends IExtendDataService {
	List<TicBusinessCategory> findByFdParent(TicBusinessCategory fdParent) throws Exception;
}
