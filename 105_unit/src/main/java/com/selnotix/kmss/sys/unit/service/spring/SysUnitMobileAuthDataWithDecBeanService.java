/*
 * Supplies the option list for a mobile unit picker that is scoped by a data center. The first
 * call, with no parentId, lists the available data centers as category nodes. Expanding a center
 * looks up the caller's own unit by fdUnitId and collects related units through the unit service.
 * The query type picks which relations are added. Either list can then be narrowed by a keyword,
 * and in "newSearch" mode the matching nodes are reshaped into id/name entries.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 部署单位移动端选择控件上做筛选
 *
 *
 */
public class SysUnitMobileAuthDataWithDecBeanService implements IXMLDataBean {
	private static Log logger = LogFactory
			.getLog(SysUnitMobileAuthDataWithDecBeanService.class);

	/**
	 * Filled lazily from the Spring context on the first call to its getter, so code should read
	 * it through the getter.
	 */
	@SuppressWarnings("unused")

	private ISysUnitDataCenterService sysUnitDataCenterService;
	@SuppressWarnings("unused")

	private IKmImissiveUnitService kmImissiveUnitService;

	public ISysUnitDataCenterService getSysUnitDataCenterService() {
		if (sysUnitDataCenterService == null) {
			sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil
					.getBean("sysUnitDataCenterService");
		}
		return sysUnitDataCenterService;
	}

	public IKmImissiveUnitService getKmImissiveUnitService() {
		if (kmImissiveUnitService == null) {
			kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
					.getBean("kmImissiveUnitService");
		}
		return kmImissiveUnitService;
	}

	@SuppressWarnings("rawtypes")

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		// This list holds text/value maps; category nodes also carry nodeType "CATEGORY".
		List rtnList = new ArrayList();
		String parentId = xmlContext.getParameter("parentId");
		// 查询类型
		String type = xmlContext.getParameter("type");
		String fdUnitId = xmlContext.getParameter("fdUnitId");
		// A non-empty parentId means a data center node is being expanded, and it must resolve to
		// an existing SysUnitDataCenter.
		if (StringUtil.isNotNull(parentId)) {
			SysUnitDataCenter sysUnitDataCenter = (SysUnitDataCenter) getSysUnitDataCenterService()
					.findByPrimaryKey(parentId);
			if (sysUnitDataCenter != null) {
				// When newSearch is "true", no child units are added, so rtnList stays empty and
				// the keyword filter below returns an empty list as well.
				if (!"true".equals(xmlContext.getParameter("newSearch"))) {// 新搜索不需要再次查询子节点
					// The center's fdAppkey is passed to getOuterUnit as its centerCode, and units
					// there are compared against KmImissiveUnit.fdCenterCode.
					rtnList.addAll(getOuterUnit(
							type,
							sysUnitDataCenter.getFdAppkey(),
							fdUnitId));
				}
			}
		} else {// 第一次进来
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "sysUnitDataCenter.fdIsAvailable=:fdIsAvailable";
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
			List<SysUnitDataCenter> list = getSysUnitDataCenterService()
					.findList(hqlInfo);
			if (list != null && !list.isEmpty()) {
				for (SysUnitDataCenter sysUnitDataCenter : list) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("text", sysUnitDataCenter.getFdName());
					map.put("value", sysUnitDataCenter.getFdId());
					map.put("nodeType", "CATEGORY");
					rtnList.add(map);
				}
			}
		}
		// 根据关键字过滤
		String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		// The match is a plain case-sensitive substring test on the node text. For example,
		// keyword "Fin" keeps a node whose text is "Finance Office".
		if (fdKeyWord != null && fdKeyWord.length() != 0) {
			List rtnSearchList = new ArrayList();
			for (int k = 0; k < rtnList.size(); k++) {
				Map temp = (Map) rtnList.get(k);
				if (StringUtil.isNotNull(fdKeyWord)) {
					if (temp.get("text").toString().indexOf(fdKeyWord) > -1) {
						if ("true".equals(xmlContext.getParameter("newSearch"))) {
							// Search mode returns id/name maps instead of text/value nodes, and
							// copies parentName only when the source node has one.
							Map entry = new HashMap();
							entry.put("id", temp.get("value").toString());
							entry.put("name", temp.get("text").toString());
							if (temp.get("parentName") != null) {
								entry.put("parentName", temp.get("parentName").toString());
							}
							rtnSearchList.add(entry);
						} else {
							rtnSearchList.add(temp);
						}
					}
				}
			}
			return rtnSearchList;
		}
		// With no keyword, the unfiltered list is returned as built.
		return rtnList;
	}

	/**
	 * 根据类型，查询出不同权限的部署单位
	 *
	 * @param type
	 *            查询类型
	 * @param centerCode
	 *            部署中心编码
	 * @param fdUnitId
	 *            当前单位id
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "rawtypes", "unused" })

	private List getOuterUnit(String type, String centerCode, String fdUnitId)
			throws Exception {
		List rtnList = new ArrayList();
		List<KmImissiveUnit> kmImissiveUnits = new ArrayList<KmImissiveUnit>();
		// This getter call also fills the kmImissiveUnitService field, which is why the lines
		// below can use the field directly.
		KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) getKmImissiveUnitService()
				.findByPrimaryKey(fdUnitId,
						null, true);
		// For "allUnitByDec" the caller's unit is not checked at all: the list is whatever
		// queryUnitByCenterCodeWithoutSelf returns for centerCode.
		if ("allUnitByDec".equals(type)) {// 所有内设单位
			kmImissiveUnits = kmImissiveUnitService
					.queryUnitByCenterCodeWithoutSelf(centerCode);
		} else {
			if (kmImissiveUnit != null) {
				// Any other type yields units only when the caller's unit exists, belongs to the
				// same center, and has fdNature 2. Otherwise the result stays empty.
				if (centerCode.equals(kmImissiveUnit.getFdCenterCode())
						&& 2 == kmImissiveUnit.getFdNature()) {
					// Types "all" and "allUnit" take both this block and the next, so they gather
					// same-level, lower and upper units.
					if ("distribute".equals(type) || "all".equals(type)
							|| "allUnit".equals(type)) {
						List<KmImissiveUnit> equalUnitList2 = kmImissiveUnitService
								.findByUnitLevel(kmImissiveUnit, "0", 2);// 平级单位
						if (!equalUnitList2.isEmpty()
								&& equalUnitList2.size() > 0) {
							// Each non-empty list is passed to ArrayUtil.concatTwoList together
							// with kmImissiveUnits, which is the list mapped to nodes at the end.
							ArrayUtil.concatTwoList(equalUnitList2,
									kmImissiveUnits);
						}
						List<KmImissiveUnit> subordinateUnitList2 = getKmImissiveUnitService()
								.findByUnitLevel(kmImissiveUnit, "-1", 2);// 下级单位
						if (!subordinateUnitList2.isEmpty()
								&& subordinateUnitList2.size() > 0) {
							ArrayUtil.concatTwoList(subordinateUnitList2,
									kmImissiveUnits);
						}
					}
					if ("report".equals(type) || "all".equals(type)
							|| "allUnit".equals(type)) {
						List<KmImissiveUnit> superiorUnitList2 = getKmImissiveUnitService()
								.findByUnitLevel(kmImissiveUnit, "1", 2);// 上级单位
						if (!superiorUnitList2.isEmpty()
								&& superiorUnitList2.size() > 0) {
							ArrayUtil.concatTwoList(superiorUnitList2,
									kmImissiveUnits);
						}
					}
					// 其他部署单位
					List<KmImissiveUnit> otherCenterUnitList2 = kmImissiveUnitService
							.findByUnitLevel(kmImissiveUnit, "3", 2);
					if (!otherCenterUnitList2.isEmpty()
							&& otherCenterUnitList2.size() > 0) {
						ArrayUtil.concatTwoList(otherCenterUnitList2,
								kmImissiveUnits);
					}
				}
			}
		}

		if (kmImissiveUnits.size() > 0) {
			for (int i = 0; i < kmImissiveUnits.size(); i++) {
				KmImissiveUnit unit = kmImissiveUnits.get(i);
				HashMap node = new HashMap();
				// Unit nodes have no nodeType, unlike the center nodes built in getDataList.
				node.put("text", unit.getFdName());
				node.put("value", unit.getFdId());
				rtnList.add(node);
			}
			return rtnList;
		}
		return rtnList;
	}

}
