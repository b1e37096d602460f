/*
 * Builds the parameter template for a tree-type custom data relation control, then answers
 * relation queries against it. getParamsTemplate loads the custom data record by id. For
 * new-version records it declares input fields (a cascade field when cascading), output fields for
 * the display and real values, and two grouped search fields. Old-version records go to
 * oldGetParamsTemplate. execute later receives the filled template and replaces its output list
 * with one cloned field per output per matching row: it queries SysFormMainDataCustomList rows by
 * HQL for new-version records, or filters the fdExtendData JSON array in memory for old ones.
 * Field keys pass between the two phases Base64-encoded in each field's uuId.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationOuterSearchParams;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataCustomService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.opensymphony.util.BeanUtils;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 树类型自定义数据
 *
 */
public class SysFormMainDataCustomControlTreeInfo extends SysFormMainDataCommonControlTreeInfo {
	/**
	 * Injected service that loads the custom data record, supplies its base DAO and runs the HQL
	 * list and page queries; it must be set before getParamsTemplate or execute is called.
	 */
	private ISysFormMainDataCustomService sysFormMainDataCustomService;

    public ISysFormMainDataCustomService getSysFormMainDataCustomService() {
		return this.sysFormMainDataCustomService;
	}

    public void setSysFormMainDataCustomService(ISysFormMainDataCustomService sysFormMainDataCustomService) {
		this.sysFormMainDataCustomService = sysFormMainDataCustomService;
	}

	/**
	 * Old-version template: only the first element of the fdExtendData JSON array decides whether
	 * a cascade input exists. When that element has a cascade key, the cascade field ends up in
	 * both ins and outs, because fieldList is copied into ins before the display and real value
	 * fields are appended. An empty array leaves the template untouched. Search fields are read
	 * from the template and written back unchanged.
	 */
	public RelationParamsTemplate oldGetParamsTemplate(SysFormMainDataCustom sysFormMainDataCustom, RelationParamsTemplate paramsTemplate) {
		List<RelationParamsField> insParamsField = new ArrayList<RelationParamsField>();
		List<RelationParamsField> outsParamsField = new ArrayList<RelationParamsField>();
		List<RelationOuterSearchParams> searchsParamsField = paramsTemplate.getOuterSearchs();

		String fdExtendData = sysFormMainDataCustom.getFdExtendData();
		JSONArray extendDataJSONArray = JSONArray.fromObject(fdExtendData);
		List fieldList = new ArrayList();
		if (extendDataJSONArray.size() > 0) {
			JSONObject extendData = extendDataJSONArray.getJSONObject(0);
			if (extendData.containsKey("cascade")) {
				String cascadeName = sysFormMainDataCustom.getCascadeCustom().getDocSubject();
				fieldList.add(this.getFieldAttr("cascade", cascadeName));
				insParamsField.addAll(fieldList);
			}
			fieldList.add(this.getFieldAttr("valueText",
					ResourceUtil.getString("sys-xform-maindata:sysFormMainDataCustom.showValue")));
			fieldList.add(this.getFieldAttr("value",
					ResourceUtil.getString("sys-xform-maindata:sysFormMainDataCustom.realValue")));
			outsParamsField.addAll(fieldList);

			paramsTemplate.setIns(insParamsField);
			paramsTemplate.setOuts(outsParamsField);
			paramsTemplate.setOuterSearchs(searchsParamsField);
		}

		return paramsTemplate;
	}

	// 服务器加载关联关系数据操作(参数)
    public RelationParamsTemplate getParamsTemplate(String funcId, String source, String key) throws Exception {
		// 第1步：根据fdId，查询自定义数据
		RelationParamsTemplate paramsTemplate = new RelationParamsTemplate();
		SysFormMainDataCustom sysFormMainDataCustom = (SysFormMainDataCustom) this.getSysFormMainDataCustomService().findByPrimaryKey(funcId);
		// A missing record yields the fresh, empty template.
		if (sysFormMainDataCustom != null) {
			// Only an isOldVersion value that is present and not "true" takes the new path; null,
			// empty or "true" all go to oldGetParamsTemplate.
			if (!StringUtil.isNull(sysFormMainDataCustom.getIsOldVersion())
					&& !sysFormMainDataCustom.getIsOldVersion().equals("true")) {
				// 第2步：构建传入、传出参数及搜索字段
				List<RelationParamsField> insParamsField = new ArrayList<RelationParamsField>();
				List<RelationParamsField> outsParamsField = new ArrayList<RelationParamsField>();
				List<RelationOuterSearchParams> searchsParamsField = paramsTemplate.getOuterSearchs();

				paramsTemplate.set_source(source);
				paramsTemplate.set_key(key);

				List fieldList = new ArrayList();

				// Cascade input is declared only when the record is cascading and has at least one
				// list row. Example: a cascading record with rows gives ins [cascade] and outs
				// [cascade, display value, real value]; otherwise ins is empty and outs holds only
				// the two value fields.
				if (sysFormMainDataCustom.getIsCascade().equals("true")) {
					List datas = sysFormMainDataCustom.getSysFormMainDataCustomList();
					if (datas.size() > 0) {
						String cascadeName = sysFormMainDataCustom.getCascadeCustom().getDocSubject();
						fieldList.add(this.getFieldAttr("fdCascade.fdValue", cascadeName));
						insParamsField.addAll(fieldList);
					}
				}
				fieldList.add(this.getFieldAttr("fdValueText",
						ResourceUtil.getString("sys-xform-maindata:sysFormMainDataCustom.showValue")));
				fieldList.add(this.getFieldAttr("fdValue",
						ResourceUtil.getString("sys-xform-maindata:sysFormMainDataCustom.realValue")));
				outsParamsField.addAll(fieldList);

				// 默认给定的搜索字段
				RelationOuterSearchParams fdValueText = new RelationOuterSearchParams();
				fdValueText.setTagName("fdValueText");
				fdValueText.setColumnName("fdValueText");
				fdValueText.setStypeData("string");
				fdValueText.setGroup("customSearchValue");
				fdValueText.setSdesc(ResourceUtil.getString("sys-xform-maindata:sysFormMainData.search"));
				searchsParamsField.add(fdValueText);

				RelationOuterSearchParams fdValueField = new RelationOuterSearchParams();
				fdValueField.setTagName("fdValue");
				fdValueField.setColumnName("fdValue");
				fdValueField.setIsHidden("true");
				fdValueField.setGroup("customSearchValue");
				fdValueField.setStypeData("string");
				searchsParamsField.add(fdValueField);

				paramsTemplate.setIns(insParamsField);
				paramsTemplate.setOuts(outsParamsField);
				paramsTemplate.setOuterSearchs(searchsParamsField);
			} else {
				return this.oldGetParamsTemplate(sysFormMainDataCustom, paramsTemplate);
			}
		}
		return paramsTemplate;
	}

	/**
	 * Picks the localized display text from a JSON object keyed by upper-case language tags. The
	 * user locale becomes a key, e.g. zh_CN becomes ZH-CN, and is used directly when multilingual
	 * support is on and the key exists. Otherwise, if kmss.lang.official is set and contains |,
	 * the text after the first | is upper-cased and looked up with optString, giving "" when
	 * absent. A configured value without | leaves the result "". Without that config the locale
	 * key is tried once more, else "" is returned.
	 */
	private String getLangValueText(JSONObject valueText) {
		String result = "";
		String language = UserUtil.getKMSSUser().getLocale().toString().replace('_', '-').toUpperCase();
		if (SysLangUtil.isLangEnabled() && valueText.containsKey(language)) {
			result = valueText.getString(language);
			return result;
		}
		String officialLang = ResourceUtil.getKmssConfigString("kmss.lang.official");
		if (StringUtil.isNotNull(officialLang)) {
			if (officialLang.contains("|")) {
				language = officialLang.substring(officialLang.indexOf("|") + 1).toUpperCase();
				result = valueText.optString(language);
			}
		} else {
			if (valueText.containsKey(language)) {
				result = valueText.getString(language);
			}
		}
		return result;
	}

	/**
	 * Creates a single-valued, optional field whose uuId is the Base64 of the data key (e.g.
	 * fdValue) and whose fieldName is the label shown to the user; execute and executeOldVersion
	 * decode the uuId back to know which property or JSON key to read.
	 */
	private RelationParamsField getFieldAttr(String field, String fieldName) {
		RelationParamsField childField = new RelationParamsField();
		childField.set_multi("0");
		childField.set_required("0");
		childField.set_minlength("0");
		childField.setUuId(new String(org.apache.commons.codec.binary.Base64.encodeBase64(field.getBytes())));
		childField.setFieldName(fieldName);
		return childField;
	}

	// 服务器加载关联关系数据操作 (老版本)
	public RelationParamsTemplate executeOldVersion(SysFormMainDataCustom sysFormMainDataCustom,
			RelationParamsTemplate params) throws Exception {
		// Old-version query over the JSON rows in fdExtendData. With no input fields,
		// filterDataArray is the whole array and the loop below adds nothing, so every row is
		// returned and outer searches are not applied.
		List<RelationParamsField> outFieldList = params.getOuts();
		// 自定义数据的自定义数据集合
		String fdExtendData = sysFormMainDataCustom.getFdExtendData();
		JSONArray extendDataJSONArray = JSONArray.fromObject(fdExtendData);
		// 当前控件接收传入的参数
		List<RelationParamsField> inFieldList = params.getIns();
		// 获取查询条件的范围
		List<RelationOuterSearchParams> outerSearchs = params.getOuterSearchs();
		// 封装返回的参数集合
		List<RelationParamsField> newFieldList = new ArrayList<RelationParamsField>();

		JSONArray filterDataArray = new JSONArray();
		// 第2步：构建filter数据
		if (inFieldList.isEmpty()) {
			filterDataArray = extendDataJSONArray;
		}

		// A row is kept only if it has every input field's key with exactly the given form value,
		// and every outer search with a non-null value is, once trimmed, a substring of the row's
		// value under its tag name. The first miss stops checking that row.
		for (int i = 0; i < extendDataJSONArray.size(); i++) {
			boolean isAddData = false;

			JSONObject dataJSONObject = extendDataJSONArray.getJSONObject(i);
			/** filter数据 */
			for (RelationParamsField paramsField : inFieldList) {
				String fieldName = new String(org.apache.commons.codec.binary.Base64.decodeBase64(
						paramsField.getUuId().getBytes()));
				String value = paramsField.getFieldValueForm();
				if (!dataJSONObject.containsKey(fieldName)) {
					isAddData = false;
					break;
				}
				if (!dataJSONObject.getString(fieldName).equals(value)) {
					isAddData = false;
					break;
				}
				isAddData = true;

				if (outerSearchs != null && !outerSearchs.isEmpty()) {
					// searchBlur查询
					for (RelationOuterSearchParams s : outerSearchs) {
						String tagName = s.getTagName();
						String val = s.getValue();
						if (val != null) {
							val = val.trim();
							if (!dataJSONObject.containsKey(tagName)) {
								isAddData = false;
								break;
							}
							String dataValue = dataJSONObject.getString(tagName);
							if (dataValue.indexOf(val) < 0) {
								isAddData = false;
								break;
							}
						}
					}
				}
				if (isAddData == false) {
					break;
				}
			}
			// 第3步：若匹配，则添加到选中的集合当中
			if (isAddData) {
				filterDataArray.add(dataJSONObject);
			}
		}

		// 第4步：遍历选中集合
		for (int i = 0; i < filterDataArray.size(); i++) {
			// Each kept row produces one cloned copy of every output field, tagged with the row
			// index. Example: 3 rows and 2 outputs give 6 fields with rowIndex 0,0,1,1,2,2. A key
			// missing from the row leaves the clone's value as copied.
			JSONObject dataJSONObject = filterDataArray.getJSONObject(i);
			for (RelationParamsField paramsField : outFieldList) {
				RelationParamsField newField = (RelationParamsField) paramsField.clone();
				String tagName = new String(org.apache.commons.codec.binary.Base64.decodeBase64(
						paramsField.getUuId().getBytes()));
				if (dataJSONObject.containsKey(tagName)) {
					// valueText holds a per-language JSON object, resolved through
					// getLangValueText; other keys are read as plain strings.
					if (tagName.equalsIgnoreCase("valueText")) {
						JSONObject valueTextdata = dataJSONObject.getJSONObject(tagName);
					newField.setFieldValue(this.getLangValueText(valueTextdata));
					} else {
						newField.setFieldValue(dataJSONObject.getString(tagName));
					}
				}
				newField.setFieldId(paramsField.getUuId());
				newField.setRowIndex(i);
					newFieldList.add(newField);
			}
		}
		// The caller's outs list is emptied and refilled in place, so the returned template
		// carries the per-row values; no matches leave it empty.
		outFieldList.clear();
		if (newFieldList.size() > 0) {
			outFieldList.addAll(newFieldList);
		}
		return params;
	}

	// 服务器加载关联关系数据操作 (实体扩展字段)
	public RelationParamsTemplate execute(String key, RelationParamsTemplate params) throws Exception {
		// 第1步：根据fdId，查询自定义数据
		String funcId = key.substring(key.indexOf("_") + 1);

		// funcId is the part of key after the first _, e.g. src_abc gives abc; a key without _ is
		// used whole. A record id that does not exist clears the outputs and returns the template
		// with no rows instead of failing.
		IBaseDao baseDao = this.getSysFormMainDataCustomService().getBaseDao();
		List<RelationParamsField> outFieldList = params.getOuts();
		if (!baseDao.isExist(baseDao.getModelName(), funcId)) {
			logger.error("该条记录（modelName:" + baseDao.getModelName() + ";fdId：" + funcId + "）找不到！");
			outFieldList.clear();
			return params;
		}

		SysFormMainDataCustom sysFormMainDataCustom = (SysFormMainDataCustom) this
				.getSysFormMainDataCustomService().findByPrimaryKey(funcId);
		// 当自定义表为新表时
		if (!StringUtil.isNull(sysFormMainDataCustom.getIsOldVersion())
				&& !sysFormMainDataCustom.getIsOldVersion().equals("true")) {
			// 第2步：查询明细表
			HQLInfo hql = new HQLInfo();
			// New-version rows live in SysFormMainDataCustomList, restricted below to children of
			// this custom data record.
			hql.setModelName("com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList");
			String modelTableName = hql.getModelTable();
			StringBuffer whereBuffer = new StringBuffer();
			whereBuffer.append("1=1");
			whereBuffer.append(" and " + modelTableName + ".sysFormMainDataCustom.fdId='"
					+ sysFormMainDataCustom.getFdId() + "'");

			// 第3步：构建filter数据
			List<RelationParamsField> inFieldList = params.getIns() ;
			// 获取查询条件的范围
			List<RelationOuterSearchParams> outerSearchs = params.getOuterSearchs();
			// 封装返回的参数集合
			List<RelationParamsField> newFieldList = new ArrayList<RelationParamsField>();
			// 构建filter数据
			if (!inFieldList.isEmpty() || !outerSearchs.isEmpty()) {
				// 条件精确过滤
				int inIndex = 0;
				// Each input field adds an equality condition bound as inValue_n, where n counts
				// only the values actually bound. The key cascade is mapped to the
				// fdCascade.fdValue path. An input with an empty value adds 1!=1, so the query
				// returns no rows until every input has a value.
				for (RelationParamsField paramsField : inFieldList) {
					String fieldName = new String(org.apache.commons.codec.binary.Base64.decodeBase64(
							paramsField.getUuId().getBytes()));
					String value = paramsField.getFieldValueForm();
					if (fieldName.equals("cascade")) {
						fieldName = "fdCascade.fdValue";
					}
					if (StringUtil.isNotNull(value)) {
						// 条件值以参数方式传入
						whereBuffer.append(" and " + modelTableName + "." + fieldName + "=:inValue_" + inIndex);
						hql.setParameter("inValue_" + inIndex, value.trim());
						inIndex++;
					} else {
						whereBuffer.append(" and 1!=1"); // 前端未配置条件时，不给数据
					}
				}

				if (outerSearchs != null && !outerSearchs.isEmpty()) {
					// searchBlur查询
					String searchBlur = "searchBlur";
					// 分组查询
					Map<String, List> groups = new HashMap<String, List>();
					String where = "";
					// Blank search values are skipped. Ungrouped ones become ANDed,
					// case-insensitive contains matches bound as searchBlur_i, with i the search's
					// position in the list. Grouped ones are collected per group name for the OR
					// block below.
					for (int i = 0; i < outerSearchs.size(); i++) {
						RelationOuterSearchParams s = outerSearchs.get(i);
						String val = s.getValue();
						if (StringUtil.isNotNull(val)) {
							// 将具有OR关系的查询条件分类存储
							if (StringUtil.isNotNull(s.getGroup())) {
								if (groups.containsKey(s.getGroup())) {
									groups.get(s.getGroup()).add(s);
								} else {
									List g = new ArrayList();
									g.add(s);
									groups.put(s.getGroup(), g);
								}
							} else {
								// 其它的为默认AND 关系
								String tagName = s.getTagName();
								val = val.trim();
								where += " and LOWER(" + modelTableName + "." + tagName + ") like :" + searchBlur + "_" + i;
								hql.setParameter(searchBlur + "_" + i, "%" + val.toLowerCase() + "%");
							}
						}
					}
					// group内均为or关系
					String searchGroupBlur = "groupBlur";
					// Each group becomes one parenthesised OR clause ANDed to the query, with
					// parameters groupBlur_g_j, where g is a 1-based count in map iteration order.
					// Example: when both default searches in customSearchValue carry ab, the
					// clause is ( LOWER(x.fdValueText) like :groupBlur_1_0 or LOWER(x.fdValue)
					// like :groupBlur_1_1), with x the table alias and both parameters bound to
					// %ab%.
					if (!groups.isEmpty()) {
						int groupIndex = 0;
						for (Map.Entry<String, List> entry : groups.entrySet()) {
							List searchs = entry.getValue();
							groupIndex++;
							if (searchs.size() > 0) {
								where += " and (";
								for (int j = 0; j < searchs.size(); j++) {
									RelationOuterSearchParams s = (RelationOuterSearchParams) searchs.get(j);
									String tagName = s.getTagName();
									String val = s.getValue();
									if (val != null) {
										val = val.trim();
										where += " LOWER(" + modelTableName + "." + tagName + ") like :" + searchGroupBlur + "_" + groupIndex + "_" + j;
										if (j < searchs.size() - 1) {
											where += " or ";
										}
										hql.setParameter(searchGroupBlur + "_" + groupIndex + "_" + j, "%" + val.toLowerCase() + "%");
									}
								}
								where += ")";
							}
						}
					}
					whereBuffer.append(where);
				}

			}
			hql.setWhereBlock(whereBuffer.toString());
			// Rows come back sorted by fdOrder.
			hql.setOrderBy(modelTableName + ".fdOrder");
			List datas;
			// Unless the caller asks for all data, a paged query returns one page and totalrows is
			// the page's overall count; otherwise the full list is loaded and its size is the
			// total.
			if (!params.isLoadAllData()) {
				int pageSize = params.getPageSize();
				int pageNum = params.getPageNum();
				hql.setPageNo(pageSize);
				hql.setRowSize(pageNum);
				Page page = this.getSysFormMainDataCustomService().findPage(hql);
				datas = page.getList();
				params.setTotalrows(page.getTotalrows());
			} else {
				datas = this.getSysFormMainDataCustomService().findList(hql);
				params.setTotalrows(datas.size());
			}
			for (int i = 0; i < datas.size(); i++) {
				SysFormMainDataCustomList data = (SysFormMainDataCustomList) datas.get(i);
				for (RelationParamsField paramsField : outFieldList) {
					RelationParamsField newField = (RelationParamsField) paramsField.clone();
			String tagName = new String(org.apache.commons.codec.binary.Base64.decodeBase64(
					paramsField.getUuId().getBytes()));
					// Output keys without the fd prefix are mapped to bean properties by adding fd
					// and capitalising the first letter, e.g. value becomes fdValue. The property
					// is then read by reflection and cast to String.
					if (!tagName.startsWith("fd")) {
						tagName = "fd" + tagName.substring(0, 1).toUpperCase()
								+ tagName.substring(1);
					}
					Object val = BeanUtils.getValue(data, tagName);
					newField.setFieldValue((String) val);
					newField.setFieldId(paramsField.getUuId());
					// Each output field also records the fdId of the list row it was read from.
					newField.setCurrentRecordId(data.getFdId());
					newField.setRowIndex(i);
					newFieldList.add(newField);

				}
			}
			outFieldList.clear();
			if (newFieldList.size() > 0) {
				outFieldList.addAll(newFieldList);
			}
			return params;
		} else {
		// Old-version records are filtered in memory by executeOldVersion.
		return this.executeOldVersion(sysFormMainDataCustom, params);
		}
	}
}
