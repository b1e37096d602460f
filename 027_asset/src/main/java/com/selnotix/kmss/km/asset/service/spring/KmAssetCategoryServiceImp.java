/*
 * Category lookup for asset categories that hides categories a non-admin user cannot reach. For
 * each row the base query returns, it runs a second count query to check whether the category or
 * any category below it is readable by everyone or by one of the user's authorised organisations.
 * Rows that fail the check are removed from the list in place.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.asset.service.IKmAssetCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class KmAssetCategoryServiceImp extends SysSimpleCategoryServiceImp
		implements IKmAssetCategoryService {

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List findValue(HQLInfo hqlInfo) throws Exception {
		hqlInfo.setSelectBlock(
				hqlInfo.getSelectBlock() + ",kmAssetCategory.fdHierarchyId");
		List<Object[]> list = super.findValue(hqlInfo);
		// Admins and empty results skip the filter and get the base query's rows unchanged.
		if (!UserUtil.getKMSSUser().isAdmin()
				&& CollectionUtils.isNotEmpty(list)) {
			List authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
					.getAuthOrgIds();
			Iterator<Object[]> iterator = list.iterator();
			while (iterator.hasNext()) {
				Object[] obj = iterator.next();
				String hid = (String) obj[obj.length - 1];
				HQLInfo info = new HQLInfo();
				info.setModelName("com.selnotix.kmss.km.asset.model.KmAssetCategory");
				info.setSelectBlock("count(kmAssetCategory.fdId)");
				// The pattern hid% matches the category itself and every descendant whose
				// hierarchy id begins with hid. The row is kept when at least one of these is
				// flagged readable by all or lists one of the user's auth org ids among its
				// readers.
				info.setWhereBlock("(kmAssetCategory.fdHierarchyId like :hid and (kmAssetCategory.authReaderFlag = :authReaderFlag or kmAssetCategory.authAllReaders.fdId in (:orgIds)))");
				info.setParameter("orgIds", authOrgIds);
				info.setParameter("authReaderFlag", Boolean.TRUE);
				info.setParameter("hid", hid + "%");
				List count = super.findValue(info);
				// A count of zero removes the row. Removal goes through the iterator so the loop
				// can shrink the list while it walks it.
				if (Integer.parseInt(count.get(0).toString()) < 1) {
					iterator.remove();
				}
			}
			return list;
		}
		return list;
	}
}
