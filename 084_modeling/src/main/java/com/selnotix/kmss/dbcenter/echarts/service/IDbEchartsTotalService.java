package com.selnotix.kmss.dbcenter.echarts.service;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;

/**
 * Summary items (totals) that the dbcenter module keeps for each chart, chart set or table. The
 * dbcenter module supplies the implementation (bean dbEchartsTotalService).
 */
public interface IDbEchartsTotalService extends IBaseCoreInnerService {

	/** Stores the summary items posted with a newly added chart, chart set or table form. */
	public void addTotal(IExtendForm form) throws Exception;

	/** Replaces the summary items of an edited chart, chart set or table. */
	public void updateTotal(IExtendForm form) throws Exception;

	/** Removes the summary items of the chart, chart set or table with this id. */
	public void deleteTotal(String fdModelId) throws Exception;
}
