/*
 * Turns a display text for a template's extension property into the value stored under that
 * property's structure name. setValue finds the property reference by display name within the
 * template, then branches on the display type. Tree and address types look records up by name and
 * return an id and name map. Radio, checkbox and select types match the text against the option
 * lines. Calendar parses a date, and text and textarea are stored as given. For nested properties,
 * an option value may end in "@parentValue"; these parent requirements go into contrastMap, and
 * removePropertyValue later uses it to drop values whose parent value differs. The services are
 * fetched from Spring on first use and kept in static fields.
 */
package com.selnotix.kmss.kms.common.util;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.sys.property.service.ISysPropertyReferenceService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *  扩展属性自动设置值
 */
public class KmsPropertySetUtil {
	/**
	 * Filled by its getter on first use and reused after that.
	 */
	private static ISysPropertyReferenceService sysPropertyReferenceService;
	private static ISysPropertyTreeService sysPropertyTreeService;
	private static ISysOrgElementService sysOrgElementService;

	public static ISysPropertyReferenceService getSysPropertyReferenceService() {
		if (sysPropertyReferenceService == null) {
			sysPropertyReferenceService = (ISysPropertyReferenceService)SpringBeanUtil
					.getBean("sysPropertyReferenceService");
		}
		return sysPropertyReferenceService;
	}

	public static ISysPropertyTreeService getSysPropertyTreeService() {
		if (sysPropertyTreeService == null) {
			sysPropertyTreeService = (ISysPropertyTreeService)SpringBeanUtil
					.getBean("sysPropertyTreeService");
		}
		return sysPropertyTreeService;
	}

	public static ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService)SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	/**
	 * Returns null when no reference with this display name belongs to the template; otherwise it
	 * returns a map with at most one entry. contrastMap is written only by the radio, checkbox and
	 * select branches.
	 */
	public static Map<String,Object> setValue(SysPropertyTemplate propTemplate,String propertyName,String propertyValue,Map contrastMap)
			throws Exception {
		// 扩展属性
		SysPropertyReference reference = null;
		List<SysPropertyReference> refList;
		SysPropertyDefine define;
		// 上级扩展属性名
		String parentStructureName = null;
		// 记录上级扩展属性的 structureName和value属性
		List requiredParentList = new ArrayList<>();
		// 返回Map
		Map returnMap = new HashMap<String,Object>();
		// 扩展属性查找条件
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdDisplayName=:propertyName");
		hqlInfo.setParameter("propertyName", propertyName);
		// The query matches the display name in every template, so the loop keeps the first
		// reference whose template id equals this template's.
		refList = getSysPropertyReferenceService().findList(hqlInfo);
		for (SysPropertyReference ref : refList) {
			if (ref.getFdTemplate().getFdId().equals(propTemplate.getFdId())) {
				reference = ref;
				break;
			}
		}
		if (reference == null) {
			return null;
		} else {
			define = reference.getFdDefine();
			Map map = define.getFdParamMap();
			boolean hasParentFlag = false;
			// A top-level define has hierarchy id "x<id>x", for example "xabcx"; any other value,
			// such as "xparentxabcx", marks a child, which turns on the parent-suffix handling.
			String standardHierarchyId = "x" + define.getFdId() + "x";
			if (!standardHierarchyId.equals(define.getFdHierarchyId())) {
				hasParentFlag = true;
				// 当扩展属性为多层时，取上级扩展属性名
				if (define.getFdParent() != null) {
					String fdParentId = define.getFdParent().getFdId();
					ISysPropertyDefineService IsysPropertyDefineService = (ISysPropertyDefineService) SpringBeanUtil
							.getBean("sysPropertyDefineService");
					SysPropertyDefine defineParent = (SysPropertyDefine) IsysPropertyDefineService
							.findByPrimaryKey(fdParentId);
					parentStructureName = defineParent.getFdStructureName();
				}
			}
			Map tempmap = new HashMap<String,Object>();
			// 树形
			if ("tree".equals(define.getFdDisplayType())) {
				// fd_data_source holds the id of the tree's root, and the query keeps only its
				// descendants, using the hierarchy prefix and a non-null parent.
				String treeId = (String) map.get("fd_data_source");
				String[] propertyValues = null;
				// 树形判断是否为多选
				if (define.getFdIsMulti()) {
					// Splits on either the ASCII or the full-width semicolon.
					propertyValues = propertyValue.split("[;；]");
				} else {
					propertyValues = new String[1];
					propertyValues[0] = propertyValue;
				}
				String strName = "";
				String strId = "";
				for (int j = 0; j < propertyValues.length; j++) {
					HQLInfo hql = new HQLInfo();
					hql.setWhereBlock(
							"hbmParent is not null and fdHierarchyId like :fdHierarchyId and fdName=:fdName");
					hql.setParameter("fdHierarchyId", "x" + treeId + "x%");
					hql.setParameter("fdName", propertyValues[j]);
					SysPropertyTree tree = (SysPropertyTree) getSysPropertyTreeService()
							.findFirstOne(hql);
					if (tree != null) {
						// A name with no matching node is skipped without error.
						strId = StringUtil.linkString(strId, ";", tree.getFdId());
						strName = StringUtil.linkString(strName, ";",
								tree.getFdName());
					}
				}
				tempmap.put("name", strName);
				tempmap.put("id", strId);
				returnMap.put(define.getFdStructureName(), tempmap);
				return returnMap;
			}
			else if ("radio".equals(define.getFdDisplayType())
					|| "checkbox".equals(define.getFdDisplayType())
					|| "select".equals(define.getFdDisplayType())) {
				String fd_options = (String) map.get("fd_options");
				// Options are CRLF-separated lines of "label|value"; a line without "|" is both label and
				// value. The input matches either the label or the text after the first "|".
				String[] optionsArray = fd_options.split("\r\n");
				if ("checkbox".equals(define.getFdDisplayType())) {
					String[] propertyValues = propertyValue.split("[;；]");
					String str = "";
					for (int j = 0; j < propertyValues.length; j++) {
						for (int k = 0; k < optionsArray.length; k++) {
							String v, string;
							String[] split;
							boolean flag = false;
							// Example: option line "Red|R@P1" with input "Red" matches on the
							// label; v is "R@P1", and for a child property "P1" is recorded as the
							// required parent value and "R" is kept.
							string = StringUtils.substringBefore(optionsArray[k], "|");
							if (propertyValues[j].equals(string)) {
								flag = true;
							}
							if (flag == false) {
								split = optionsArray[k].split("[|]");
								// For a line without "|" the single split part is the whole line,
								// so the input is compared to the full line again.
								string = (split.length > 1) ? split[1] : split[0];
								if (propertyValues[j].equals(string)) {
									flag = true;
								}
							}
							if (flag) {
								// v is the text after the first "|", or the whole line when there
								// is none, since indexOf returns -1 and the substring then starts
								// at 0.
								v = optionsArray[k].substring(optionsArray[k].indexOf("|")+1, optionsArray[k].length());
								if (hasParentFlag) {
									if (v.contains("@")) {
										// Only the last "@" separates the parent value, so earlier
										// "@" characters stay in v.
										int lastIndexOf = v.lastIndexOf("@");
										JSONObject requiredParentJson = new JSONObject();
										if (StringUtil.isNotNull(parentStructureName)) {
											requiredParentJson.put("key", parentStructureName);
											requiredParentJson.put("value", v.substring(lastIndexOf + 1));
											requiredParentList.add(requiredParentJson);
										}
										v = v.substring(0, lastIndexOf);
									}
								}
								// Each match adds a trailing ";", so the inputs "Red;Green" give
								// "R;G;", and an input that is repeated is added again.
								str += v + ";";
							}
						}
					}
					returnMap.put(define.getFdStructureName(),str);
					// The list is stored even when empty, replacing any earlier entry for this
					// structure name.
					contrastMap.put(define.getFdStructureName(), requiredParentList);
					return returnMap;
				}else{
					// Single choice: the first matching option wins and the loop stops.
					for (int i = 0; i < optionsArray.length; i++) {
						String v, str;
						String[] split;
						boolean flag = false;
						str = StringUtils.substringBefore(optionsArray[i], "|");
						if (propertyValue.equals(str)) {
							flag = true;
						}
						if (flag == false) {
							split = optionsArray[i].split("[|]");
							str = (split.length > 1) ? split[1] : split[0];
							if (propertyValue.equals(str)) {
								flag = true;
							}
						}
						if (flag) {
							v = optionsArray[i].substring(optionsArray[i].indexOf("|") + 1, optionsArray[i].length());
							if (hasParentFlag) {
								if (v.contains("@")) {
									int lastIndexOf = v.lastIndexOf("@");
									JSONObject requiredParentJson = new JSONObject();
									if (StringUtil.isNotNull(parentStructureName)) {
										requiredParentJson.put("key", parentStructureName);
										requiredParentJson.put("value", v.substring(lastIndexOf + 1));
										requiredParentList.add(requiredParentJson);
									}
									v = v.substring(0, lastIndexOf);
								}
							}
							// Long and Double types are parsed from v; text that is not numeric
							// throws NumberFormatException to the caller.
							if("Long".equals(define.getFdType())){
								returnMap.put(define.getFdStructureName(), Long.valueOf(v));
							} else if("Double".equals(define.getFdType())) {
								returnMap.put(define.getFdStructureName(), Double.valueOf(v));
							} else {
								returnMap.put(define.getFdStructureName(), v);
							}
							break;
						}
					}
					// With no matching option, returnMap stays empty while contrastMap still gets
					// an entry.
					contrastMap.put(define.getFdStructureName(), requiredParentList);
					return returnMap;
				}
			} // 地址本
			else if ("address".equals(define.getFdDisplayType())) {
				String[] propertyValues = null;
				// 判断地址本是否为多选
				if (define.getFdIsMulti()) {
					propertyValues = propertyValue.split("[;；]");
				} else {
					propertyValues = new String[1];
					propertyValues[0] = propertyValue;
				}
				String strName = "";
				String strId = "";
				for (int j = 0; j < propertyValues.length; j++) {
					HQLInfo hql = new HQLInfo();
					// Org elements are matched by exact name and only the first hit is used; each
					// id and name is followed by ";".
					hql.setWhereBlock("sysOrgElement.fdName=:fdName");
					hql.setParameter("fdName", propertyValues[j]);
					SysOrgElement org = (SysOrgElement) getSysOrgElementService()
							.findFirstOne(hql);
					if (org != null) {
						strId += org.getFdId() + ";";
						strName += org.getFdName() + ";";
					}
				}
				tempmap.put("name", strName);
				tempmap.put("id", strId);
				returnMap.put(define.getFdStructureName(),tempmap);
				return returnMap;
			} // 日历
			else if ("calendar".equals(define.getFdDisplayType())) {
				// Parsed with the pattern yyyy-MM-dd.
				Date date = DateUtil.convertStringToDate(propertyValue, "yyyy-MM-dd");
				returnMap.put(define.getFdStructureName(),date);
			} else if ("text".equals(define.getFdDisplayType())
					|| "textarea".equals(define.getFdDisplayType())) {
				returnMap.put(define.getFdStructureName(),propertyValue);
			}
			// Calendar, text and any unknown display type end here; an unknown type gives an empty
			// map.
			return returnMap;
		}
	}
	/**
	 * Removes each entry of modelData whose recorded parent requirement fails, either because the
	 * parent key is absent or because its value is not equal as a String. Each pass removes at
	 * most one key, after the loop, so the iterator is never used after the map changes. The call
	 * then recurses on the smaller map, since removing a parent can break another entry's
	 * requirement. Depth is bounded by the map size, and the same map is returned, changed in
	 * place.
	 */
	public static Map<String,Object> removePropertyValue(Map<String, Object> modelData,Map<String,List> contrastMap){
		String deleteKey= null;
		Iterator<Map.Entry<String,Object>> it = modelData.entrySet().iterator();
		while (it.hasNext() && deleteKey == null) {
			Map.Entry<String,Object> m = it.next();
			List requiredParentList = contrastMap.get(m.getKey());
			if(requiredParentList != null) {
				for(int i=0;i<requiredParentList.size(); i++ ) {
					JSONObject requiredParentJson = (JSONObject) requiredParentList.get(i);
					String requiredParentKey = (String) requiredParentJson.get("key");
					String requiredParentValue = (String) requiredParentJson.get("value");
					if(modelData.containsKey(requiredParentKey)) {
						// The parent's value is cast to String before the comparison.
						String modelDataItem = (String) modelData.get(requiredParentKey);
						if(!modelDataItem.equals(requiredParentValue)) {
							deleteKey = m.getKey();
							break;
						}
					} else {
						deleteKey = m.getKey();
						break;
					}
				}
			}
		}
		if(StringUtil.isNotNull(deleteKey)) {
			modelData.remove(deleteKey);
			// Repeats until a full pass finds nothing to remove.
			removePropertyValue(modelData, contrastMap);
		}
		return modelData;
	}
}
