/*
 * Supplies the nodes of an organization tree scoped to one area, for a tree dialog. Without a
 * parent parameter it returns the area's shared organization elements as roots. These are trimmed
 * to the wanted types and to elements whose parent isn't also a root. With a parent, it loads that
 * element's children by query. Both paths feed getResultEntries, which maps each element to a
 * value, nodeType, text and title map and marks unselectable types with an empty href.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.organization.interfaces.SysOrgHQLUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.spring.OrgDialogUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 区域组织架构树
 */
public class SysAuthAreaOrgTreeService implements IXMLDataBean, SysOrgConstant {

	protected ISysAuthAreaService sysAuthAreaService;
	protected ISysOrgElementService sysOrgElementService;

	public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
		this.sysAuthAreaService = sysAuthAreaService;
	}

	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnMapList = new ArrayList<Map<String, String>>();
		List<SysOrgElement> findList = null;
		// Used when orgType is absent or not a number; a bad value is swallowed by the catch and
		// this default stays.
		int orgType = 3;
		String _orgType = requestInfo.getParameter("orgType");
		if (StringUtils.hasLength(_orgType)) {
			try {
				orgType = Integer.parseInt(_orgType);
			} catch (NumberFormatException e) {
			}
		}
		// 计算树中需要展开的节点类型
		int treeOrgType = orgType;
		// Bit 0x10 is dropped from the expansion mask and the lower bits are widened. For example,
		// orgType 20 (0x10|4) becomes 4, and since 4 & 0xc > 0 it then becomes 7; orgType 2
		// becomes 3.
		treeOrgType = treeOrgType & ~0x10;
		if ((treeOrgType & 0xc) > 0) {
			treeOrgType = treeOrgType | 3;
		} else if ((treeOrgType & 2) == 2) {
			treeOrgType = treeOrgType | 1;
		}
		String parent = requestInfo.getParameter("parent");
		// 无父节点时，取区域的共享组织架构作为根节点
		if (!StringUtils.hasLength(parent)) {
			String areaId = requestInfo.getParameter("areaId");
            if (StringUtil.isNull(areaId)) {
                return rtnMapList;
            }
            SysAuthArea sysAuthArea = (SysAuthArea) sysAuthAreaService.findByPrimaryKey(areaId, null, true);
            if (sysAuthArea == null) {
                return rtnMapList;
            }
            // 获取域间共享组织架构
            List<SysOrgElement> authAreaOrg = sysAuthArea.getAuthAreaOrg();
            if (CollectionUtils.isEmpty(authAreaOrg)) {
                return rtnMapList;
            }
            // 过滤类型不符的元素，以及上级已在列表中的元素
            Iterator<SysOrgElement> iters = new ArrayList<>(authAreaOrg).iterator();
            while (iters.hasNext()) {
                SysOrgElement sysOrgElement = iters.next();
                if ((sysOrgElement.getFdOrgType() & treeOrgType) == 0) {
                    authAreaOrg.remove(sysOrgElement);
                }
                // An element already removed for its type still reaches the parent check; removing
                // an absent element changes nothing.
                if (sysOrgElement.getFdParent() == null ) continue;
                // Roots whose parent is still in the list are dropped, since they appear when that
                // parent is expanded. The test sees earlier removals, so a child whose parent was
                // removed for its type stays.
                if(authAreaOrg.contains(sysOrgElement.getFdParent())) {
                    authAreaOrg.remove(sysOrgElement);
                }
            }
            findList = authAreaOrg;
		} else { //节点展开动作查找下级
			HQLInfo hqlInfo = new HQLInfo();
			// SysOrgHQLUtil combines the type mask with the parent condition; sorting by type
			// descending, then fdOrder, then name fixes the child order.
			hqlInfo.setWhereBlock(SysOrgHQLUtil.buildWhereBlock(treeOrgType, "sysOrgElement.hbmParent.fdId=:parent", "sysOrgElement" ));
			hqlInfo.setParameter("parent", parent);
			hqlInfo.setOrderBy("sysOrgElement.fdOrgType desc, sysOrgElement.fdOrder, sysOrgElement.fdName");
			findList = sysOrgElementService.findList(hqlInfo);
		}
		// The requested orgType, not the widened mask, is passed on, so clickability follows only
		// the types the caller asked for.
		return getResultEntries(findList, orgType);
	}

	protected List<Map<String, String>> getResultEntries(List<SysOrgElement> elemList, int orgType) throws Exception {
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		if (elemList != null) {
			Map<String, String> map;
			for (int i = 0; i < elemList.size(); i++) {
				map = getResultEntry(elemList.get(i), orgType);
				if (map != null) {
					entries.add(map);
				}
			}
			return entries;
		} else {
			return entries;
		}
	}

	protected Map<String, String> getResultEntry(SysOrgElement elem, int orgType) throws Exception {
		// Ids in the dialog's except list give null, which getResultEntries skips.
		if (OrgDialogUtil.getExceptIdList().contains(elem.getFdId().toString())) {
			return null;
		}

		int curType = elem.getFdOrgType().intValue();

		Map<String, String> map = new HashMap<String, String>();
		map.put("value", elem.getFdId());
		map.put("nodeType", elem.getFdOrgType().toString());
		switch (curType) {
		default:
			map.put("text", elem.getFdName());
			map.put("title", elem.getFdName());
			break;
		}

		// 非选择类型的节点不可点击
		if ((curType & orgType) == 0) {
			map.put("href", "");
		}
		return map;
	}

}
