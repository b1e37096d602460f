/*
 * Plugs wiki categories into the property filter framework. accept claims property definitions
 * whose type is the KmsWikiCategory class name, and doOptionFilter offers root categories as the
 * choices. doResultFilter turns the chosen value into an HQL condition on the property's fdId.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCategory;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCategoryService;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.filter.FilterItem;
import com.selnotix.kmss.sys.property.filter.FilterOption;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class KmsWikiCategoryFilter implements ISysPropertyFilter {

	public static final String TYPE_SYS_CATEGORY = "com.selnotix.kmss.kms.wiki.model.KmsWikiCategory";

	private IKmsWikiCategoryService kmsWikiCategoryService;

	public void setKmsWikiCategoryService(IKmsWikiCategoryService kmsWikiCategoryService) {
		this.kmsWikiCategoryService = kmsWikiCategoryService;
	}

	@Override
	public boolean accept(SysDictModel sysDictModel,
			SysPropertyDefine sysPropertyDefine) throws Exception {
		String type = sysPropertyDefine.getFdType();
		if (TYPE_SYS_CATEGORY.equals(type)) {
			return true;
		}
		return false;
	}

	@Override
	public FilterItem doOptionFilter(SysDictModel sysDictModel,
			SysPropertyFilterSetting sysPropertyFilterSetting) throws Exception {
		// Only root categories, ordered by fdOrder, become options, each shown by name with its id
		// as the value. Child categories are not offered.
		List results = kmsWikiCategoryService.findList(" hbmParent.fdId is null", "  fdOrder asc");

		FilterItem filterItem = new FilterItem();
		KmsWikiCategory dpt = null;
		for (int i = 0; i < results.size(); i++) {
			dpt = (KmsWikiCategory) results.get(i);
			filterItem.addOption(new FilterOption(dpt.getFdName(), dpt.getFdId()));
		}
		return filterItem;
	}

	@Override
	public HQLFragment doResultFilter(SysDictModel sysDictModel,
			String parpertyName, String value) throws Exception {
		HQLFragment hqlFragment = new HQLFragment();
		// An empty value yields a fragment with no where block, so it adds no condition.
		if (StringUtil.isNotNull(value)) {
			// Several ids arrive joined by semicolons, so "a;b" becomes an IN condition on the
			// property's fdId with prepared parameters for a and b. A value whose only ';' sits at
			// position 0 fails this test and goes to the single-id branch whole.
			if (value.indexOf(';') > 0) {
				String[] newStr = value.split(";");
                  HQLWrapper hqlWrapper  = HQLUtil.buildPreparedLogicIN(parpertyName+".fdId", Arrays.asList(newStr));
				hqlFragment.setWhereBlock(hqlWrapper.getHql());
				hqlFragment.setParameters(hqlWrapper.getParameterList());
			} else {
				// A single id is bound to a parameter named docClass_ plus the index from
				// HQLUtil.getFieldIndex. With an index of 3 and the value "a", the block reads
				// property.fdId = :docClass_3, with docClass_3 bound to "a".
				String index = "docClass_" + HQLUtil.getFieldIndex();
				hqlFragment.setWhereBlock(parpertyName + ".fdId = :" + index);
				hqlFragment.setParameter(new HQLParameter(index, value));
			}
		}
		return hqlFragment;
	}

}
