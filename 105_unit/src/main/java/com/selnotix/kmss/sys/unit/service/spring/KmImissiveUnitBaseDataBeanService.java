/*
 * Gathers the units related to a given unit: first its same-level units, then its subordinate
 * units, then its superior units. Each group is fetched through findByUnitLevel of the unit
 * service, which is looked up by bean name on every call.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveUnitBaseDataBeanService {
	
	public IKmImissiveUnitService getKmImissiveUnitService () {
		return (IKmImissiveUnitService) SpringBeanUtil.getBean("kmImissiveUnitService");
	}
	
	private static Logger logger = LoggerFactory.getLogger(KmImissiveUnitBaseDataBeanService.class);
	
	/**
	 * 获取外单位列表
	 */
	public List getOuterUnitBase(KmImissiveUnit kmImissiveUnit) throws Exception {
		List<KmImissiveUnit> kmImissiveUnits = new ArrayList<KmImissiveUnit>();
		// A null unit yields an empty list without calling the service.
		if(kmImissiveUnit != null){
			//同级别机构
			List<KmImissiveUnit> equalUnitList = getKmImissiveUnitService().findByUnitLevel(kmImissiveUnit, "0", 2);
			// Only non-empty level lists are passed to ArrayUtil.concatTwoList together with the
			// result list, so the order of the three lookups sets the order of the result.
			if (!equalUnitList.isEmpty() && equalUnitList.size()>0)
				ArrayUtil.concatTwoList(equalUnitList, kmImissiveUnits);
			//下级机构
			List<KmImissiveUnit> subordinateUnitList = getKmImissiveUnitService().findByUnitLevel(kmImissiveUnit, "-1", 2);
			if (!subordinateUnitList.isEmpty() && subordinateUnitList.size()>0)
				ArrayUtil.concatTwoList(subordinateUnitList, kmImissiveUnits);
			//上级单位
			List<KmImissiveUnit> superiorUnitList = getKmImissiveUnitService().findByUnitLevel(kmImissiveUnit, "1", 2);
			if (!superiorUnitList.isEmpty() && superiorUnitList.size()>0)
				ArrayUtil.concatTwoList(superiorUnitList, kmImissiveUnits);
		}
		return kmImissiveUnits;
	}
	
}
