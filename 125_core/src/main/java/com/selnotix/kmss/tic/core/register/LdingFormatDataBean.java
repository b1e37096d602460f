/*
 * Supplies form options that map each record's fdId to its fdName, read through the bean named
 * ldingCommonDataFormatService for the LdingCommonDataFormat model. The query runs only when the
 * "license-lding" license value is exactly "true"; otherwise the map is empty, and no default
 * value is offered.
 */
package com.selnotix.kmss.tic.core.register;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class LdingFormatDataBean implements ICustomizeDataSource {

							@Override
							public String getDefaultValue() {
								return null;
							}

							@Override
							public Map<String, String> getOptions() {
								try {
									Map<String, String> result = new HashMap<>();
									// The comparison is case-sensitive and null-safe, so a missing
									// value or "TRUE" skips the query and yields an empty map.
									String licenseLding = LicenseUtil.get("license-lding");

									if("true".equals(licenseLding)) {
										HQLInfo hqlInfo = new HQLInfo();
										hqlInfo.setModelName("com.selnotix.kmss.lding.common.model.LdingCommonDataFormat");
										List<IBaseModel> list = ((IExtendDataService) SpringBeanUtil.getBean("ldingCommonDataFormatService")).findList(hqlInfo);
										if(list != null && !list.isEmpty()) {
											for(IBaseModel iBaseModel : list) {
												// Both properties are read reflectively and cast to
												// String; a duplicate fdId keeps the last record's
												// name, and any failure discards every option
												// collected so far.
												String fdId = (String)PropertyUtils.getProperty(iBaseModel, "fdId");
												String fdName = (String) PropertyUtils.getProperty(iBaseModel, "fdName");
												result.put(fdId, fdName);
											}

											return result;
										}
									}
									return result;
								} catch (Exception e) {
									Logger.get().error("获取蓝桥数据格式失败", e);
									return new HashMap<>();
								}
							}

}
