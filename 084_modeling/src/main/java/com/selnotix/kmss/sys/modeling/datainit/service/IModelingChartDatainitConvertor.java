/*
 * Marks chart convertors as app-level convertors that add nothing to the inherited contract.
 */
package com.selnotix.kmss.sys.modeling.datainit.service;

public interface IModelingChartDatainitConvertor
		extends IModelingAppDatainitConvertor {

}
