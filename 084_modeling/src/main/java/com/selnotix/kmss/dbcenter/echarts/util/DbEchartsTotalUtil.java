package com.selnotix.kmss.dbcenter.echarts.util;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsTotalService;
import com.selnotix.kmss.web.action.ActionForm;

/**
 * Keeps a chart's, chart set's or table's summary items in step with the record. Without the
 * dbcenter module (no totals service) or without a form there is nothing to keep.
 */
public class DbEchartsTotalUtil {

	public static void addDbEchartsTotal(IDbEchartsTotalService service, ActionForm form) throws Exception {
		if (service != null && form instanceof IExtendForm) {
			service.addTotal((IExtendForm) form);
		}
	}

	public static void editDbEchartsTotal(IDbEchartsTotalService service, ActionForm form) throws Exception {
		if (service != null && form instanceof IExtendForm) {
			service.updateTotal((IExtendForm) form);
		}
	}

	/**
	 * Called by name through a static proxy with the totals service and the record id.
	 */
	public static void deleteDbEchartsTotal(Object service, String fdId) throws Exception {
		if (service instanceof IDbEchartsTotalService && fdId != null) {
			((IDbEchartsTotalService) service).deleteTotal(fdId);
		}
	}
}
