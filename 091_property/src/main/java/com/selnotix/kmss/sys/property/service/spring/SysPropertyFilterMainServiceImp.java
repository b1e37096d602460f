package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterMain;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterRef;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterMainService;

import java.util.List;

public class SysPropertyFilterMainServiceImp extends BaseServiceImp
		implements ISysPropertyFilterMainService {

	/**
	 * Returns the setting name of the ref with the lowest fdOrder, or null when no main record has
	 * this id or it has no refs. Because the comparison is <=, a tie goes to the last such ref in list order.
	 */
	@Override
	public String findFirstFilterName(String templateId) throws Exception {
		SysPropertyFilterMain fcMain = (SysPropertyFilterMain) findByPrimaryKey(
				templateId);
		String filterSettingName = null;
		if (fcMain != null && !fcMain.getFdFilters().isEmpty()) {
			List<SysPropertyFilterRef> fcList = fcMain.getFdFilters();
			Integer minOrder = fcList.get(0).getFdOrder();
			SysPropertyFilterRef firstFilter = fcList.get(0);
			for (SysPropertyFilterRef fc : fcList) {
				if (fc.getFdOrder().intValue() <= minOrder.intValue()) {
					minOrder = fc.getFdOrder();
					firstFilter = fc;
				}
			}

			filterSettingName = firstFilter.getFdFilterSetting()
					.getFdName();
			return filterSettingName;
		}
		return filterSettingName;
	}

	@Override
	public String findFirstFilterId(String templateId) throws Exception {
		SysPropertyFilterMain fcMain = (SysPropertyFilterMain) findByPrimaryKey(
				templateId);
		String filterSettingId = null;
		if (fcMain != null && !fcMain.getFdFilters().isEmpty()) {
			List<SysPropertyFilterRef> fcList = fcMain.getFdFilters();
			Integer minOrder = fcList.get(0).getFdOrder();
			SysPropertyFilterRef firstFilter = fcList.get(0);
			for (SysPropertyFilterRef fc : fcList) {
				if (fc.getFdOrder().intValue() <= minOrder.intValue()) {
					minOrder = fc.getFdOrder();
					firstFilter = fc;
				}
			}

			filterSettingId = firstFilter.getFdFilterSetting().getFdId();
			return filterSettingId;
		}
		return filterSettingId;
	}

}
