/*
 * Lists the outer units that can be picked for distribution or reporting, under a data center
 * chosen by parentId. getDataList loads that center and, unless newSearch is "true", asks
 * getOuterUnit for units tied to the center's app key. getOuterUnit follows the level relations of
 * the current unit when one is given; without one it lists the center's units by type. Results are
 * maps for mobile and [id, name] arrays for PC, and a non-empty fdKeyWord filters them by a
 * substring match on the name.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterUnitService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

/**
 * 分发按单位列出外部单位
 */
public class SysUnitListWithAuthByDecService implements IXMLDataBean {

	private IKmImissiveUnitService kmImissiveUnitService;

	private ISysUnitDataCenterService sysUnitDataCenterService;

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	public void setSysUnitDataCenterService(
			ISysUnitDataCenterService sysUnitDataCenterService) {
		this.sysUnitDataCenterService = sysUnitDataCenterService;
	}
	
	private ISysUnitDataCenterUnitService sysUnitDataCenterUnitService;
	
	/**
	 * The service is looked up from the Spring context by bean name on the first call and cached
	 * in the field; unlike the other two services it has no setter.
	 */
	public ISysUnitDataCenterUnitService getSysUnitDataCenterUnitService() {
		if(sysUnitDataCenterUnitService== null) {
			sysUnitDataCenterUnitService = (ISysUnitDataCenterUnitService) SpringBeanUtil.getBean("sysUnitDataCenterUnitService");
        }
		return sysUnitDataCenterUnitService;
	}
	
	private static Log logger = LogFactory.getLog(SysUnitListWithAuthByDecService.class);

	/**
	 * 业务单位外部
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List getOuterUnit(Boolean mobile, String type,String centerCode,
			String fdUnitId) throws Exception {
		List rtnList = new ArrayList();
		List<KmImissiveUnit> kmImissiveUnits = new ArrayList<>();
		//存在当前单位ID时，按照关联关系找出关系表中的可选单位
		if(StringUtil.isNotNull(fdUnitId) && !"null".equals(fdUnitId)){
			KmImissiveUnit kmImissiveUnit = (KmImissiveUnit)
					kmImissiveUnitService.findByPrimaryKey(fdUnitId,null,true);
			// Relations are followed only when the unit exists, its center code equals centerCode
			// and its nature is 2; any other unit leaves the list empty.
			if(kmImissiveUnit != null && centerCode.equals(kmImissiveUnit.getFdCenterCode())
					&& 2 == kmImissiveUnit.getFdNature().intValue()){ // 如果当前单位属于外部类型，按照关联关系找出关系表中的可选单位

				//按照关联关系找出关系表中的可选单位的关系类型
				if("distribute".equals(type) ||
							"all".equals(type) ||
							"allUnit".equals(type)){
					// 同级列表
					List<KmImissiveUnit> equalUnitList = kmImissiveUnitService.
							findByUnitLevel(kmImissiveUnit, "0", 2);
					// Each lookup result is combined with kmImissiveUnits through concatTwoList.
					// Types distribute, all and allUnit take same-level and subordinate units, and
					// report, all and allUnit take superior units.
					if(!equalUnitList.isEmpty() && equalUnitList.size() > 0){
						ArrayUtil.concatTwoList(equalUnitList,kmImissiveUnits);
					}
					// 下级列表
					List<KmImissiveUnit> subordinateUnitList = kmImissiveUnitService.
							findByUnitLevel(kmImissiveUnit, "-1", 2);
					if(!subordinateUnitList.isEmpty() && subordinateUnitList.size() > 0){
						ArrayUtil.concatTwoList(subordinateUnitList,kmImissiveUnits);
					}

				}
				if("report".equals(type) ||
						"all".equals(type) ||
						"allUnit".equals(type)){ // 上报情况，找出上级列表
					List<KmImissiveUnit> superiorUnitList = kmImissiveUnitService.
							findByUnitLevel(kmImissiveUnit, "1", 2);
					if(!superiorUnitList.isEmpty() && superiorUnitList.size() > 0){
						ArrayUtil.concatTwoList(superiorUnitList,kmImissiveUnits);
					}
				}

				// The level "3" lookup runs whatever the type, so a type that matches neither
				// branch above still gets these units.
				List<KmImissiveUnit> otherCenterUnitList = kmImissiveUnitService.
						findByUnitLevel(kmImissiveUnit, "3", 2);
				if(!otherCenterUnitList.isEmpty() && otherCenterUnitList.size() > 0){
					ArrayUtil.concatTwoList(otherCenterUnitList,kmImissiveUnits);
				}

			}
		}else {
			//没有当前单位ID时，不按关联关系，按类型获取服务中心的外部单位
			if("allUnitByDec".equals(type)){
				// With type allUnitByDec the units come from queryUnitByCenterCodeWithoutSelf for
				// this center; any type other than allUnitByDec or allUnit adds nothing in this
				// branch.
				ArrayUtil.concatTwoList(kmImissiveUnitService.queryUnitByCenterCodeWithoutSelf
						(centerCode), kmImissiveUnits);
			}else if("allUnit".equals(type)){
				// For allUnit each stored fdUnitCode is passed to findByCenterCode together with 2
				// and the center code, and codes without a match are skipped; an empty or null
				// table yields no units.
				List<SysUnitDataCenterUnit> centerUnits = getSysUnitDataCenterUnitService().findAll();
				if (!CollectionUtils.isEmpty(centerUnits)) {
					for (SysUnitDataCenterUnit centerUnit : centerUnits){
						String unitCode = centerUnit.getFdUnitCode();
						KmImissiveUnit kmImissiveUnit = kmImissiveUnitService
								.findByCenterCode(unitCode, Integer.valueOf(2),centerCode);
						if (kmImissiveUnit != null){
							kmImissiveUnits.add(kmImissiveUnit);
						}
					}
				}
			}

		}

		// Units keep their collected order: mobile gets text/value maps, PC gets [id, name]
		// arrays, and no units gives an empty list.
		if(!CollectionUtils.isEmpty(kmImissiveUnits)){
			for (KmImissiveUnit unit: kmImissiveUnits) {
				if(mobile){
					HashMap node = new HashMap();
					node.put("text", unit.getFdName());
					node.put("value", unit.getFdId());

					rtnList.add(node);

				} else {
					Object[] object = new Object[2];
					object[0] = unit.getFdId();

					object[1] = unit.getFdName();
					rtnList.add(object);
				}

			}
			return rtnList;
		}
		return rtnList;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List getDataList(RequestContext xmlContext)
			throws Exception {
		List rtnList = new ArrayList();
		String parentId = xmlContext.getParameter("parentId");
		// 当前单位，通过关联关系找可选部分
		String fdUnitId = xmlContext.getParameter("fdUnitId");
		String type = xmlContext.getParameter("type");
		// Only the exact value "true" selects mobile output.
		Boolean mobile = "true".equals(xmlContext.getParameter("mobile"));
		// 找到外部单位，内部单位直接从内部单位那边取
		if (StringUtil.isNotNull(parentId)) { // parentId为空时不查询
			SysUnitDataCenter sysUnitDataCenter = (SysUnitDataCenter) sysUnitDataCenterService
					.findByPrimaryKey(parentId);
			// When newSearch is "true", no units are added to rtnList here.
			if (!"true".equals(xmlContext.getParameter("newSearch"))) {
				rtnList.addAll(getOuterUnit(mobile, type,sysUnitDataCenter.getFdAppkey() ,fdUnitId));
			}
		}

		String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		// A null or empty keyword returns the unfiltered list.
		if (fdKeyWord == null || fdKeyWord.length() == 0) {
			return  rtnList;
		} else {

			List rtnSearchList = new ArrayList();
			for (int k = 0; k < rtnList.size(); k++) {
				Object item = rtnList.get(k);
				// Mobile maps are kept unchanged when their text contains the keyword, so keyword
				// "East" keeps "East Branch" and drops "West Branch".
				if (item instanceof Map) {
					Object text = ((Map) item).get("text");
					if (StringUtil.isNotNull(fdKeyWord) && text != null
							&& text.toString().indexOf(fdKeyWord) > -1) {
						rtnSearchList.add(item);
					}
					continue;
				}
				Object[] temp = (Object[]) item;
				// PC arrays are matched on the name at index 1, using the same case-sensitive
				// substring test.
				if (!StringUtil.isNotNull(fdKeyWord) || temp[1].toString().indexOf(fdKeyWord) <= -1) {
					continue;
				}
				// With newSearch "true", hits are reshaped into id/name maps, plus parentName for
				// a non-null third element; otherwise the array is returned as is.
				if ("true".equals(xmlContext.getParameter("newSearch"))) {
					Map entry = new HashMap();
					entry.put("id", temp[0].toString());
					entry.put("name", temp[1].toString());
					if (temp.length > 2 && temp[2] != null) {
						entry.put("parentName", temp[2].toString());
					}
					rtnSearchList.add(entry);
				} else {
					rtnSearchList.add(temp);
				}
			}
			return  rtnSearchList;
		}
	}
}
