/*
 * Builds the mobile filter-area markup for a category. It loads the category through the service
 * bean named by its data-dictionary entry and takes the property template bound to it. It then
 * loads the template's extended dictionary and concatenates the filter builder's output for every
 * configured filter, in order. Any case with nothing to show yields an empty string.
 */
package com.selnotix.kmss.sys.property.mobile.builder;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.mobile.builder.filter.MobileFilterBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.ISysPropertyDictLoader;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class MobileOuterFilterBuilder {

	private ISysPropertyDictLoader sysPropertyDictLoader;
	private MobileFilterBuilder mobileFilterBuilder;

	public void setSysPropertyDictLoader(
			ISysPropertyDictLoader sysPropertyDictLoader) {
		this.sysPropertyDictLoader = sysPropertyDictLoader;
	}

	public void setMobileFilterBuilder(MobileFilterBuilder mobileFilterBuilder) {
		this.mobileFilterBuilder = mobileFilterBuilder;
	}

	public String build(String fdCategoryId, String modelName)
			throws Exception {
		// A blank id or the literal text null means no category, so empty markup is returned
		// before the dictionary is touched.
		if (StringUtil.isNull(fdCategoryId) || "null".equals(fdCategoryId)) {
			return "";
		}
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
				modelName);
		String serviceName = sysDictModel.getServiceBean();
		IBaseService service = ((IBaseService) SpringBeanUtil
				.getBean(serviceName));
		IBaseModel model = service.findByPrimaryKey(fdCategoryId, null, true);
		// Only categories bound to a property template have custom filters; any other model, or no
		// model found, gives empty markup.
		if (!(model instanceof ISysPropertyTemplate)) {
			return "";
		}
		// 自定义筛选区域
		ISysPropertyTemplate template = (ISysPropertyTemplate) service
				.findByPrimaryKey(fdCategoryId, null, true);
		SysPropertyTemplate sysPropertyTemplate = template
				.getSysPropertyTemplate();
		StringBuilder jsp = new StringBuilder();
		if (sysPropertyTemplate != null) {
			// The extended dictionary is loaded once and shared by every filter of the template.
			SysDictModel extendDictModel = sysPropertyDictLoader.loadDict(
					sysPropertyTemplate.getFdExtendFilePath(),
					sysPropertyTemplate.getFdModelName());
			List<SysPropertyFilter> fdFilters = sysPropertyTemplate
					.getFdFilters();
			if (fdFilters != null && !fdFilters.isEmpty()) {
				// 有自定义筛选数据
				for (SysPropertyFilter sysPropertyFilter : fdFilters) {
					SysPropertyFilterSetting sysPropertyFilterSetting = sysPropertyFilter
							.getFdFilterSetting();
					// Each filter's markup is appended in list order; a template with no filters
					// leaves the result empty.
					jsp.append(mobileFilterBuilder.build(
							sysPropertyFilterSetting, sysPropertyFilter,
							extendDictModel));
				}
			}
		}
		return jsp.toString();
	}
}
