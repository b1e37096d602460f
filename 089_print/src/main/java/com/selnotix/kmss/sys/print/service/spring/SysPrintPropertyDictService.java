/*
 * Builds the list of bookmark descriptors a print template can offer for one data-dictionary
 * model, named by the request's "modelName" parameter. Each displayable property with a resolvable
 * label is considered. A list property whose element type has its own dictionary model becomes a
 * detail-table group carrying two parallel sub-property lists. A non-list property is kept only
 * when its type is RTF. A fixed QR-code bookmark is always appended last.
 */
package com.selnotix.kmss.sys.print.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SysPrintPropertyDictService implements IXMLDataBean {

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> rtnVal = new ArrayList<Map<String, Object>>();
		String modelName = requestInfo.getParameter("modelName");
		SysDictModel model = SysDataDict.getInstance().getModel(modelName);
		for (SysDictCommonProperty property : model.getPropertyList()) {
			// Top-level properties not flagged displayable are skipped, as in the detail loop below,
			// which keeps only displayable sub-properties.
			if (!property.isCanDisplay()) {
				continue;
			}
			String label = ResourceUtil.getString(property.getMessageKey(),
					requestInfo.getLocale());
			// Properties whose message key resolves to an empty label are dropped, as is the
			// property named "extendDataXML".
			if (StringUtil.isNull(label)
					|| "extendDataXML".equals(property.getName())) {
				continue;
			}
			if (property instanceof SysDictListProperty) {
				String type = property.getType();
				//跳过这些类型的列表属性
				Set<String> set = new HashSet<String>();
				// List properties of these two element types are skipped before any sub-model
				// lookup.
				set.add("com.selnotix.kmss.sys.organization.model.SysOrgElement");
				set.add("com.selnotix.kmss.km.review.model.KmReviewDocKeyword");
				if(set.contains(type)){
					continue;
				}
				SysDictModel subModel = SysDataDict.getInstance().getModel(
						type);
				//subModel可能为空
				if(subModel==null){
					continue;
				}
				String detailTableLabel = ResourceUtil.getString("sysPrintEdit.bookmark.detailTable", "sys-print");
				List<Map<String, Object>> subList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> wordSubList = new ArrayList<Map<String, Object>>();
				for (SysDictCommonProperty subPro : subModel.getPropertyList()) {
					if (!subPro.isCanDisplay()) {
						continue;
					}
					Map<String, Object> node = new HashMap<String, Object>();
					Map<String, Object> node2 = new HashMap<String, Object>();
					String msgKey = ResourceUtil.getString(
							subPro.getMessageKey(), requestInfo.getLocale());
					if (StringUtil.isNull(msgKey)) {
						continue;
					}
					// Entries in subList wrap every value in single quotes. For example, property
					// "items" labelled "Items" with sub-property "price" labelled "Price" gives
					// name 'items.price', label 'Items.Price' and labelRender 'Items[<detail table
					// text>].Price'.
					node.put("name", "'" + property.getName() + "." + subPro.getName() + "'");
					node.put("label", "'" + label + "." + msgKey + "'");
					node.put("labelRender", "'" + label + "[" + detailTableLabel + "]." + msgKey + "'");
					node.put("type", "'" + ModelUtil.getPropertyType(
							type, subPro.getName()) + "'");
					subList.add(node);
					
					// The parallel word entry carries the same data unquoted and joins names with
					// a double underscore, so the example above gives "items__price".
					node2.put("name", property.getName() + "__" + subPro.getName());
					node2.put("label", label +"."+msgKey);
					node2.put("labelRender", label +"["+detailTableLabel+"]."+msgKey);
					node2.put("type", ModelUtil.getPropertyType(type, subPro.getName()));
					wordSubList.add(node2);
				}
				// A group node is added only when at least one sub-property survived the filters.
				// Its wordSubList is stored as a fastjson structure rather than as the raw list.
				if (!subList.isEmpty()) {
					Map<String, Object> node = new HashMap<String, Object>();
					node.put("name", property.getName());
					node.put("label", ResourceUtil.getString(property.getMessageKey(),requestInfo.getLocale()));
					node.put("labelRender", ResourceUtil.getString(property.getMessageKey(),requestInfo.getLocale())+"[" + detailTableLabel + "]");
					node.put("type", ModelUtil.getPropertyType(modelName,property.getName()));
					node.put("subprops", subList);					
					node.put("wordSubList", JSONArray.toJSON(wordSubList));
					rtnVal.add(node);
				}
			}else{
				// Outside list properties, only RTF-typed properties become bookmarks; every other
				// scalar type is left out.
				String proType = ModelUtil.getPropertyType(modelName,property.getName());
				if ("RTF".equals(proType)) {
					Map<String, Object> node = new HashMap<String, Object>();
					node.put("name", property.getName());
					node.put("label", label);
					node.put("type", ModelUtil.getPropertyType(modelName,property.getName()));
					rtnVal.add(node);
				}
			}
		}
		// The QR-code node is added after the loop, so it is present and last even when no
		// property qualifies.
		rtnVal.add(getQRCodeBookark());
		return rtnVal;
	}
	
	//加固定的二维码书签
	private static Map getQRCodeBookark(){
		Map<String,Object> node=new HashMap<String,Object>();
		node.put("name", "docQRCode");
		node.put("label", ResourceUtil.getString("sysPrintEdit.bookmark.globalQRCode", "sys-print"));
		node.put("type", "docQRCode");
		return node;
	}
	
}
