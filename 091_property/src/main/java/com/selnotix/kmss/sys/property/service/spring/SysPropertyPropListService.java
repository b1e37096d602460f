/*
 * Lists the properties that can be chosen for a model and a data type. First come the model's
 * displayable data-dictionary fields whose type equals fdDataType, marked "system". Then come the
 * custom property defines of that type that pass the area check, marked "define". An optional
 * filter bean, named in the request, can reject entries of either kind. Nothing is returned when
 * fdParentId is set or when the data type or model name is missing.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 属性列表
 * 
 *
 */
public class SysPropertyPropListService implements IXMLDataBean {

	private ISysPropertyDefineService sysPropertyDefineService;

	public void setSysPropertyDefineService(ISysPropertyDefineService sysPropertyDefineService) {
		this.sysPropertyDefineService = sysPropertyDefineService;
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		String fdDataType = requestInfo.getParameter("fdDataType");
		String fdModelName = requestInfo.getParameter("fdModelName");
		String fdParentId = requestInfo.getParameter("fdParentId");
		String fdFilterBean = requestInfo.getParameter("fdFilterBean");
		// Only requests with no parent id and with both a data type and a model name produce
		// entries.
		if (StringUtil.isNull(fdParentId) && StringUtil.isNotNull(fdDataType) && StringUtil.isNotNull(fdModelName)) {
			SysDictModel sysDictModel = SysDataDict.getInstance().getModel(fdModelName);
			// 系统字段列表
			if (sysDictModel != null) {
				List<?> propertys = sysDictModel.getPropertyList();
				for (int i = 0; i < propertys.size(); i++) {
					SysDictCommonProperty sysDictCommonProperty = (SysDictCommonProperty) propertys.get(i);
					// The type match is an exact, case-sensitive string comparison.
					if (sysDictCommonProperty.isCanDisplay() && fdDataType.equals(sysDictCommonProperty.getType())) {
						Map<String, String> rtnMap = new HashMap<String, String>();
						ISysPropertyFilter sysPropertyFilter = null;
						if (StringUtil.isNotNull(fdFilterBean)) {
							// For a system field, a temporary SysPropertyDefine is built holding
							// the field's type, with the field name placed in fdDisplayType, so
							// one accept method can judge both kinds of entry.
							sysPropertyFilter = (ISysPropertyFilter) SpringBeanUtil.getBean(fdFilterBean);
							SysPropertyDefine sysPropertyDefine = new SysPropertyDefine();
							sysPropertyDefine.setFdType(sysDictCommonProperty.getType());
							sysPropertyDefine.setFdDisplayType(sysDictCommonProperty.getName());
							// A rejected field is skipped before the messageKey check, so only
							// accepted fields need a key.
							if (!sysPropertyFilter.accept(sysDictModel, sysPropertyDefine))
								continue;
						}
						rtnMap.put("value", sysDictCommonProperty.getName());
						// A displayable, matching field with no message key fails the whole
						// request, rather than being skipped.
						if (StringUtil.isNull(sysDictCommonProperty.getMessageKey())) {
							throw new RuntimeException("数据字典：" + fdModelName + " 字段：" + sysDictCommonProperty.getName()
									+ "messageKey不能为空！");
						}
						rtnMap.put("text", ResourceUtil.getString(sysDictCommonProperty.getMessageKey()));
						rtnMap.put("type", "system");
						rtnMap.put("isAutoFetch", String.valueOf(false));
						rtnList.add(rtnMap);
					}
				}
			}
			// Custom defines are queried even when the model is not in the dictionary; the filter
			// then receives a null model.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysPropertyDefine.fdType = :fdType");
			hqlInfo.setParameter("fdType", fdDataType);
			// The area check limits the defines to those allowed for the current user's area.
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
			List<?> results = sysPropertyDefineService.findList(hqlInfo);
			// 自定义字段列表
			ISysPropertyFilter sysPropertyFilter = null;
			if (StringUtil.isNotNull(fdFilterBean)) {
				sysPropertyFilter = (ISysPropertyFilter) SpringBeanUtil.getBean(fdFilterBean);
			}
			for (int i = 0; i < results.size(); i++) {
				SysPropertyDefine sysPropertyDefine = (SysPropertyDefine) results.get(i);
				// With no filter bean, every define of the type is included.
				if (sysPropertyFilter == null || sysPropertyFilter.accept(sysDictModel, sysPropertyDefine)) {
					Map<String, String> rtnMap = new HashMap<String, String>();
					rtnMap.put("value", sysPropertyDefine.getFdId());
					rtnMap.put("text", sysPropertyDefine.getFdName());
					rtnMap.put("type", "define");
					rtnMap.put("isAutoFetch", String.valueOf(false));
					rtnList.add(rtnMap);
				}
			}
		}
		return rtnList;
	}
}
