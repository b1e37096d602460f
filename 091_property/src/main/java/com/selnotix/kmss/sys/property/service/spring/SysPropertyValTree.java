/*
 * Serves tree nodes for the category model named by the modelName request parameter, one level per
 * request. Each node links to the property-value list page for that node. The model's service bean
 * comes from the data dictionary, and its table name is the HQL alias. Both queries select id and
 * name under area checking, ordered by fdOrder.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPropertyValTree implements IXMLDataBean {

	private static Logger logger = LoggerFactory
			.getLogger(SysPropertyValTree.class);

	public List getDataList(RequestContext requestInfo) throws Exception {
		// templateId here is the parent node whose children are listed; when it is empty, the
		// top-level nodes without a parent are returned.
		String templateId = requestInfo.getParameter("templateId");
		String modelName = requestInfo.getParameter("modelName");
		String tableName = ModelUtil.getModelTableName(modelName);
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict
				.getServiceBean());
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		// A node's href is this prefix followed by its id, so the node id reaches the list action
		// as templateId.
		String href = requestInfo.getContextPath()
				+ "/sys/property/sys_property_val/sysPropertyVal.do?method=list&modelName="
				+ modelName + "&templateId=";

		if (StringUtil.isNull(templateId)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
					SysAuthConstant.AreaCheck.YES);
			hqlInfo.setSelectBlock(tableName + ".fdId ," + tableName
					+ ".fdName");
			hqlInfo.setWhereBlock(tableName + ".hbmParent is null");
			hqlInfo.setOrderBy(tableName + ".fdOrder");
			List<?> list = service.findValue(hqlInfo);
			for (int i = 0; i < list.size(); i++) {
				// Rows are Object[] in select order: index 0 is fdId and index 1 is fdName.
				Object[] obj = (Object[]) list.get(i);
				Map<String, String> node = new HashMap<String, String>();
				node.put("text", (String) obj[1]);
				node.put("value", (String) obj[0]);
				node.put("href", (href + (String) obj[0]));
				rtnList.add(node);
			}
			return rtnList;
		} else {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
					SysAuthConstant.AreaCheck.YES);
			hqlInfo.setSelectBlock(tableName + ".fdId ," + tableName
					+ ".fdName");
			hqlInfo.setWhereBlock(tableName + ".hbmParent.fdId=:templateId");
			hqlInfo.setParameter("templateId", templateId);
			hqlInfo.setOrderBy(tableName + ".fdOrder");
			List<?> list = service.findValue(hqlInfo);
			for (int i = 0; i < list.size(); i++) {
				Object[] obj = (Object[]) list.get(i);
				Map<String, String> node = new HashMap<String, String>();
				node.put("text", (String) obj[1]);
				node.put("value", (String) obj[0]);
				node.put("href", (href + (String) obj[0]));
				// Only child nodes carry isAutoFetch "1"; top-level nodes omit it.
				node.put("isAutoFetch", "1");
				rtnList.add(node);
			}
			return rtnList;
		}

	}

}
