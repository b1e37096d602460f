/*
 * Looks up storage addresses by their exact fdAddress text, returning either the first match in an
 * order the caller chooses or the number of matches.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.service.IKmAssetAddressService;

import java.util.List;

public class KmAssetAddressServiceImp extends BaseServiceImp implements IKmAssetAddressService {

	@Override
	public IBaseModel getKmAssetAddress(String name, String order) {
		try {
			// 转义单引号，避免拼接查询条件时被注入
			String safeName = name == null ? null : name.replace("'", "''");
			List<KmAssetAddress> list = this.findList("fdAddress='" + safeName + "'", order);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public int getKmAssetAddressCountByName(String name) {
		try {
			// 转义单引号，避免拼接查询条件时被注入
			String safeName = name == null ? null : name.replace("'", "''");
			// Counts every address row whose name matches exactly. A failed query throws
			// rather than yielding 0.
			List<KmAssetAddress> list = this.findList("fdAddress='" + safeName + "'", null);
			if (list == null)
				return 0;
			return list.size();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
