/*
 * Adds one query to the extend-data service: the fee mapping records that belong to a given fee
 * template, returned as a list.
 */
package com.selnotix.kmss.fssc.fee.service;

import com.selnotix.kmss.fssc.fee.model.FsscFeeMapp;
import com.selnotix.kmss.fssc.fee.model.FsscFeeTemplate;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

public interface IFsscFeeMappService extends IExtendDataService {

	public List<FsscFeeMapp> findByFdTemplateId(FsscFeeTemplate docTemplate)
			throws Exception;

}
