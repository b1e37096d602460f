/*
 * Builds the top level of a selection tree for fragment scopes. With no parent node id in the
 * request, it asks the injected scanner for its class names and turns each one the data dictionary
 * knows into a checkable, expanded node. Any request that has a parent id gets an empty list, so
 * the tree has only one level.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.xform.fragmentSet.util.ClasspathPackageScanner;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 片断组件的作用范围---初始化数据使用
 */
public class SysFormFragmentSetScopeDataBean extends BaseServiceImp
		implements IXMLDataBean {

	private ClasspathPackageScanner classpathPackageScanner;

	public void setClasspathPackageScanner(
			ClasspathPackageScanner classpathPackageScanner) {
		this.classpathPackageScanner = classpathPackageScanner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		//获得上级节点ID
		String parentNodeId = requestInfo.getParameter("parentNodeId");

		//当前节点不存在时，取xform实现类
		if (StringUtil.isNull(parentNodeId)) {
			List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
			//获得实现xform接口的实现类列表
			List<String> modelNameList = classpathPackageScanner
					.getImpXFormClassNameList();
			Map<String, String> map = new HashMap<String, String>();
			for (String modelName : modelNameList) {
				SysDictModel sysDictModel = SysDataDict.getInstance()
						.getModel(modelName);
				// Names unknown to the data dictionary are skipped without notice, so the result
				// can be shorter than the scanner's list.
				if (sysDictModel == null) {
					continue;
				}
				String name = ResourceUtil.getString(sysDictModel.getMessageKey());
				// A fresh map is needed for each node. Reusing the map created before the loop
				// would make every list entry the same object, holding the last model's values.
				map = new HashMap<String, String>();
				map.put("value", modelName);
				// The display text is the localized message for the model's message key, while
				// value keeps the raw class name for the caller.
				map.put("text", name);
				map.put("isShowCheckBox", "true");
				map.put("isExpanded", "true");
				rtnList.add(map);
			}
			return rtnList;
		}
		return new ArrayList<Map<String, String>>();
	}
}
