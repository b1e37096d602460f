/*
 * List-page filter for address-book (organization element) properties. accept picks definitions
 * whose type is SysOrgElement shown as "address". doOptionFilter builds the address dialog call
 * for the filter UI. doResultFilter turns a selected element id, or several ids, into an HQL
 * fragment with named parameters. Single-column properties are matched directly or through their
 * expanded person ids. Properties stored in a multi-value table are matched with a subquery.
 * Subclasses can change how the value is formatted and split through format and getSplitStr.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：地址本
 * 
 *
 */
public class SysPropertyDeptFilter implements ISysPropertyFilter, SysPropertyConstant {
	
	public ISysOrgCoreService sysOrgCoreService;
	
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}


	/**
	 * Both checks must pass: the type must equal SysOrgElement's full class name and the display
	 * type must be exactly "address".
	 */
	@Override
	public boolean accept(SysDictModel sysDictModel,
			SysPropertyDefine sysPropertyDefine) throws Exception {

		String type = sysPropertyDefine.getFdType();
		String displayType = sysPropertyDefine.getFdDisplayType();

		if (SysOrgElement.class.getName().equals(type)
				&& "address".equals(displayType)) {
			return true;
		}
		return false;
	}

	@Override
	public FilterItem doOptionFilter(SysDictModel sysDictModel,
			SysPropertyFilterSetting sysPropertyFilterSetting) throws Exception {
		// Options are cleared to null because org filters pick values through the dialog, not a
		// fixed list.
		FilterItem filterItem = new FilterItem();
		filterItem.setIsOrg(true);

		filterItem.setOptions(null);

		// Stays empty when there is no setting or definition, so the dialog call then gets an
		// empty argument in that position.
		String orgType = "";
		if (sysPropertyFilterSetting != null) {
			SysPropertyDefine sysPropertyDefine = sysPropertyFilterSetting
					.getFdDefine();

			if (sysPropertyDefine != null) {
				orgType = SysPropertyUtil.getParamString(sysPropertyDefine,
						"fd_org_type");
				// Semicolons become pipes, so a stored value of "a;b" is passed on as "a|b".
				orgType = orgType.replace(';', '|');
			}
		}

		// The !{...} placeholders are left in the string; only orgType is inserted, as raw script
		// text, in the fifth argument position.
		filterItem.setDialogJsOption(
				new StringBuilder("Dialog_Address(!{mulSelect}, '!{idField}', '!{nameField}', null, ")
				.append(orgType)
				.append(", SysProp_FilterSel);")
				.toString());
		filterItem.setType(orgType);

		return filterItem;

	}

	/**
	 * A value that StringUtil.isNotNull rejects yields an empty fragment with no where block.
	 */
	@Override
	public HQLFragment doResultFilter(SysDictModel sysDictModel,
			String propertyName, String value) {

		HQLFragment hqlFragment = new HQLFragment();

		String val = this.format(value);

		if (StringUtil.isNotNull(val)) {
			// Takes the part after the first dot, so "main.fdDept" gives "fdDept". With no dot,
			// indexOf returns -1 and the whole name is kept.
			String parperty = propertyName
					.substring(propertyName.indexOf(".") + 1);
			if(sysDictModel != null){
				if (sysDictModel.getPropertyMap()
						.get(parperty) instanceof SysDictExtendElementProperty) {
					SysDictExtendElementProperty extendPropertyDic = (SysDictExtendElementProperty) sysDictModel
							.getPropertyMap().get(parperty);
					if (extendPropertyDic.isMutiValueToDb()) {
						// The multi-value branch builds its subquery from the short property name
						// and returns early.
						this.buildMutiWhereBlock(parperty, hqlFragment, val);
						return hqlFragment;
					}
				}
			}
			// The single-column path keeps the full, dotted property name.
			this.buildWhereBlock(propertyName, hqlFragment, val);
		}
		return hqlFragment;
	}

	protected void buildWhereBlock(String parpertyName,
			HQLFragment hqlFragment, String val) {
		// Each call draws a new parameter name such as "dept_" plus the next
		// HQLUtil.getFieldIndex() value, so fragments combined into one query do not clash.
		String index = new StringBuilder("dept_")
				.append(HQLUtil.getFieldIndex()).toString();
		// Both services are looked up through SpringBeanUtil on every call.
		ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
				.getBean("sysOrgElementService");
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
				.getBean("sysOrgCoreService");
		SysOrgElement element;
		try {
			element = (SysOrgElement) sysOrgElementService
					.findByPrimaryKey(val);
			// 组织类型 4、2 直接按ID匹配，其余展开为人员ID
			if (element.getFdOrgType().intValue() != 4
					&& element.getFdOrgType().intValue() != 2) {
				hqlFragment.setWhereBlock(new StringBuilder(parpertyName)
						.append(" in (")
						.append(":")
						.append(index)
						.append(" )")
						.toString());

				List<SysOrgElement> eleList = new ArrayList<SysOrgElement>();
				eleList.add(element);
				List list = sysOrgCoreService.expandToPersonIds(eleList);
				hqlFragment.setParameter(new HQLParameter(index, list));
			} else {
				hqlFragment.setWhereBlock(new StringBuilder(parpertyName)
						.append(" = (")
						.append(":")
						.append(index)
						.append(" )")
						.toString());
				hqlFragment.setParameter(new HQLParameter(index, val));
			}
		} catch (Exception e) {
			// Failures are only printed, never rethrown, so the caller always gets the fragment
			// back, with a where block that matches no records.
			e.printStackTrace();
			hqlFragment.setWhereBlock("1 = 2");
		}
	
	}

	/**
	 * For val "x;y" this gives "fd_id in (select fd_main_id from fdDept parpertyName where
	 * parpertyName.sys_org_element_id in (:dept_N1,:dept_N2))", with one bound parameter per id.
	 */
	protected void buildMutiWhereBlock(String parperty, HQLFragment hqlFragment,
			String val) {
		HQLFragment params = this.buildParams(val);
		hqlFragment.setWhereBlock(new StringBuilder(
						"fd_id in (select fd_main_id from ")
				.append(parperty).append(" parpertyName where ")
				.append("parpertyName.sys_org_element_id in (")
				.append(params.getWhereBlock()).append("))").toString());
		hqlFragment.setParameters(params.getParameterList());
	}

	/**
	 * Returns a fragment whose where block is only the comma-joined placeholder list, with one
	 * HQLParameter per split value, ready to embed in an IN clause.
	 */
	protected HQLFragment buildParams(String val) {
		HQLFragment fragment = new HQLFragment();
		// String.split reads the separator as a regex and drops trailing empty strings, so "x;;y"
		// gives three values including an empty one, while "x;" gives one.
		String[] vals = val.split(this.getSplitStr());
		StringBuffer param = new StringBuffer();
		for (int i = 0, len = vals.length; i < len; i++) {
			String index = new StringBuilder("dept_")
					.append(HQLUtil.getFieldIndex()).toString();
			if (i > 0) {
				param.append(",");
			}
			param.append(new StringBuilder(":").append(index).toString());
			fragment.setParameter(new HQLParameter(index, vals[i]));
		}
		fragment.setWhereBlock(param.toString());
		return fragment;
	}



	/**
	 * Hook for subclasses; here the value passes through unchanged.
	 */
	protected String format(String str) {
		return str;
	}

	/**
	 * Any override must return a regex, since buildParams passes it to String.split.
	 */
	protected String getSplitStr() {
		return ";";
	}

}
