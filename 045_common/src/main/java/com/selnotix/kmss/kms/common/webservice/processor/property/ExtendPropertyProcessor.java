/*
 * Turns property entries sent through a web service into a map from column name to value, keeping
 * only the columns a property template defines. An update passes the template in. An add first
 * looks the template up by id, or by the model's default id, through the injected base service.
 * Each entry's raw string is kept unless it is JSON with "names" and "ids" arrays, in which case
 * it becomes a map of semicolon-joined names and ids. Discarded columns and failed organization
 * lookups append to one warning buffer, which grows across calls on the same instance and is read
 * through getWranMessage.
 */
package com.selnotix.kmss.kms.common.webservice.processor.property;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.doc.PropertyEntity;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsOrgService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 扩展属性处理
 */
public class ExtendPropertyProcessor {

	/**
	 * Used by findSysPropertyTemplate and passed to WSUtils.getUnclassifiedId, so it must be set
	 * through setBaseService before extractPropertyForAdd is called; findSysPropertyTemplate
	 * dereferences it directly.
	 */
	private IBaseService baseService;

	/**
	 * 警告信息
	 */
	private StringBuilder wranMessage = new StringBuilder();

	/**
	 * 当通过webservice从外界更新知识的时候，一般扩展属性对象
	 * PropertyEntity和SysPropertyTemplate都已经传递和查询好。
	 *
	 * @param entities 扩展属性传递对象集合
	 * @param template 扩展属性模板
	 * @param isInnerSystem 判断是否是内部系统
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> extractPropertyForUpdate(List<PropertyEntity> entities,
														SysPropertyTemplate template, boolean isInnerSystem) throws Exception {
		// The template may be null; every entry is then discarded and the "no template" warning is
		// appended.
		return extractProperty(template, entities, isInnerSystem);
	}

	/**
	 * 将扩展属性PropertyEntity传递属性转换成KMS内部扩展属性对象
	 *
	 * @param template
	 * @param entities
	 * @param isInnerSystem 判断是否是内部系统
	 * @return 返回扩展属性Map。 key ：扩展属性的ColumnName；value：扩展属性的值
	 * @throws Exception
	 */
	private Map<String, Object> extractProperty(SysPropertyTemplate template,
												List<PropertyEntity> entities, boolean isInnerSystem) throws Exception {

		// Returns at once with no warning and without looking at the template, so an empty request
		// never touches the warning buffer.
		if (entities == null || entities.isEmpty()) {
			return Collections.emptyMap();
		}

		// Keys are only column names that equal a define's structure name; a duplicate column name
		// overwrites the earlier value.
		Map<String, Object> extendMap = new HashMap<>();  //key为field Name，value为值

		//警告 信息,如果传递过来的扩展属性值，找不到没有定义扩展属性
		buildWarnInfoForNotTemplate(template, entities);



		// An empty set when the template is null, which sends every entry to missProperty.
		Set<String> defineNames = findSysDefinesInTemplate(template);

		// Read before the organization lookups below, whose warnings must not hold back this one.
		boolean noWarnBefore = wranMessage.length() == 0;

		// Sized for the worst case where every entry is missing; index advances only on misses, so
		// the tail stays null and getDiscardProperties skips those slots.
		Object[] missProperty = new Object[entities.size()];
		int index = 0;
		Object value = null;

		for (PropertyEntity property : entities) {

			// The raw string is the default value; it is replaced only when the organization JSON
			// resolves to a name and id map.
			String propertyValue =  property.getValue();

			value = propertyValue;


			// Returns null for plain text, so ordinary values pass through unchanged; a failed
			// organization lookup also returns null after appending its own warning.
			Object organizationValue = extractPropertyInJson(property, isInnerSystem);

			if (organizationValue != null) {
				value = organizationValue;
			}

			// Exact, case-sensitive match; e.g. defines {"a"} with entries a="x", b="y" gives
			// {a="x"}, missProperty [b, null] and the warning "[ b ]".
			if (defineNames.contains(property.getColumnName())) {
				extendMap.put(property.getColumnName(), value);
			} else {//记录没有找到的属性
				missProperty[index++] = property;
			}
		}

		//警告 信息,如果传递过来的扩展属性值，在系统扩展属性中没有
		buildWarnInfoForNotExist(missProperty, noWarnBefore);


		// A mutable HashMap here, unlike the immutable empty map returned for no entries.
		return extendMap;
	}

	/**
	 * 当添加知识的时候，查询该属性模板对象
	 *
	 * @param entities
	 * @param templateId 属性模版Id
	 * @param templateObjectName 模版所关联的模块。例如：com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseTemplate
	 * @param isInnerSystem 判断是否是内部系统
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> extractPropertyForAdd(List<PropertyEntity> entities,
													 String templateId, String templateObjectName, boolean isInnerSystem) throws Exception {

		// Stays null when no template row matches the id, and extractProperty then discards all
		// entries.
		SysPropertyTemplate template = null;

		// A blank template id falls back to the model's default template id.
		if (StringUtil.isNull(templateId)) {//当属性模版Id没有数值则调用默认模版Id


			// The model class name selects which default template id is fetched.
			String tid = WSUtils.getUnclassifiedId(templateObjectName, baseService);

			//当属性模版Id没有数值则调用默认模版Id
			template = findSysPropertyTemplate(tid,templateObjectName);
		} else {
			// The id is matched against templateObjectName's fdId, so it must belong to that
			// model.
			template = findSysPropertyTemplate(templateId,templateObjectName);
		}
		return extractProperty(template, entities, isInnerSystem);
	}

	/**
	 * Lists every entry's column name, because with no template none of them can be kept.
	 */
	private void buildWarnInfoForNotTemplate(SysPropertyTemplate template, List<PropertyEntity> entities) {
		if (template == null) {
			String discardProperties = getDiscardProperties(entities.toArray());
			wranMessage.append(String.format(
					"Extend properties:%s 将会被丢弃，因为这个文档没有关联任何属性摸板", discardProperties));
		}
	}

	/**
	 * noWarnBefore suppresses this when the buffer already held text before the loop, so a null
	 * template yields only the "no template" warning; earlier calls on the same instance also
	 * suppress it.
	 */
	private void buildWarnInfoForNotExist(Object[] missProperty, boolean noWarnBefore) {
		//扩展属性不存在
		if (missProperty.length > 0 && noWarnBefore) {
			// missProperty always has as many slots as there are entries, so the real test is
			// whether any slot was filled.
			String properties = getDiscardProperties(missProperty);
			if (StringUtil.isNotNull(properties)) {
				wranMessage.append(String.format("Extend properties:%s " +
						"在关联的属性摸板中没有找到，将会被丢弃", properties));
			}
		}
	}

	/**
	 * 获取丢弃的扩展属性名称
	 *
	 * @param entities
	 * @return
	 */
	private String getDiscardProperties(Object... entities) {
		// Joins the non-null column names with commas inside "[ ]"; e.g. [a, null, b] gives "[ a,b
		// ]" and an all-null array gives "", which buildWarnInfoForNotExist treats as nothing to
		// report.
		StringBuilder builder = new StringBuilder();
		PropertyEntity entity = null;
		for (int i = 0; i < entities.length; i++) {
			// Callers pass only PropertyEntity elements; the cast would fail for anything else.
			entity = (PropertyEntity) entities[i];
			if (entity != null) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(entity.getColumnName());
			}
		}
		if (builder.length() > 0) {
			builder.insert(0, "[ ");
			builder.append(" ]");
		}
		return builder.toString();
	}

	/**
	 * Collects the structure name of each define referenced by the template; these are the only
	 * column names extractProperty keeps.
	 */
	private Set<String> findSysDefinesInTemplate(SysPropertyTemplate template)
			throws Exception, ValidationException {

		if (template == null) {
			return Collections.emptySet();
		}

		Set<String> sets = new HashSet<>();

		// Each reference is expected to carry a define, since its structure name is read without a
		// check.
		List<SysPropertyReference> references = template.getFdReferences();
		for (SysPropertyReference reference : references) {
			SysPropertyDefine define = reference.getFdDefine();
			sets.add(define.getFdStructureName());
		}
		return sets;
	}

	/**
	 * 通过模版Id查询该属性模板对象
	 * @param templateId 模版Id
	 * @param templateObjectName 模版所关联的模块。例如：com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseTemplate
	 * @return
	 * @throws Exception
	 */
	public SysPropertyTemplate findSysPropertyTemplate(String templateId,
													   String templateObjectName) throws Exception {

		// The model name is placed as written into the HQL, e.g. "X.sysPropertyTemplate" with the
		// condition "X.fdId=:templateId", so it must name a mapped entity.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(new StringBuilder(String.valueOf(templateObjectName)).append(".sysPropertyTemplate").toString());
		hqlInfo.setWhereBlock(new StringBuilder(String.valueOf(templateObjectName)).append(".fdId=:templateId").toString());
		hqlInfo.setParameter("templateId", templateId);
		List list = baseService.findValue(hqlInfo);
		SysPropertyTemplate template = null;
		// Only the first row is used; no row gives null.
		if (!list.isEmpty()) {
			template = (SysPropertyTemplate) list.get(0);
		}
		return template;
	}

	/**
	 *
	 * 将扩展属性PropertyEntity中的Json字符串，转换成Map<String, Object>
	 *
	 * @param entity PropertyEntity集合中的一条记录
	 * @param isInnerSystem 判断是否是内部系统
	 * @return
	 */
	private Object extractPropertyInJson(PropertyEntity entity, boolean isInnerSystem) {

		// The same string that extractProperty uses as the raw value, parsed here as organization
		// JSON.
		String complexValue = entity.getValue();

		Object organizationValue = null;
		JSONArray namesValues = null;
		JSONArray idsValues = null;

		try {
			// Non-JSON text or a missing "names" or "ids" key is swallowed and yields null.
			JSONObject jsonValue = JSONObject.fromObject(complexValue);
			namesValues = jsonValue.getJSONArray("names");//组织对象Name
			idsValues = jsonValue.getJSONArray("ids");//组织对象Id
		} catch (Exception e) {
			return null;
		}

		try {
			// The organization service is fetched from the Spring context on each call, including
			// inner-system calls that never use it.
			ISysWsOrgService sysWsOrgService = (ISysWsOrgService)SpringBeanUtil.getBean("sysWsOrgService");

			// Exceptions from here, such as a missing "name" or "id" key, a non-object array
			// element or an unknown organization element, become a warning and a null result.
			organizationValue = processOrgniation(namesValues, idsValues,
					isInnerSystem, sysWsOrgService);
		} catch (Exception e) {
			// A failure while resolving the organization data yields null and is recorded as a warning.
			wranMessage.append(String.format(
					"Extend property:%s organization value could not be resolved: %s",
					entity.getColumnName(), e.getMessage()));
		}
		// Null also when either array is empty, so the caller keeps the raw string.
		return organizationValue;
	}

	/**
	 * 处理组织架构数据
	 * @param namesValues Json组织名称
	 * @param idsValues Json组织ID
	 * @param isInnerSystem 判断是否是内部系统
	 * @param orgService
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> processOrgniation(JSONArray namesValues,
												  JSONArray idsValues, boolean isInnerSystem, ISysWsOrgService orgService)
			throws Exception {

		//判断组织名称和ID是否有效
		boolean isValid = isValidJsonArray(namesValues)
				&& isValidJsonArray(idsValues);

		// The names and ids are joined separately, and their counts are never compared with each
		// other.
		StringBuilder nameBuffer = new StringBuilder();
		StringBuilder idBuffer = new StringBuilder();
		// A null or empty array leaves both buffers empty, and the method returns null below.
		if (isValid) {
			int i = 0;
			// The separator goes only between items; e.g. [{"name":"A"},{"name":"B"}] gives "A;B".
			for (Iterator<JSONObject> it = namesValues.iterator(); it
					.hasNext();) {
				JSONObject nameJson = it.next();
				String value = nameJson.getString("name");  //组织名称
				nameBuffer.append(value);
				if (i < namesValues.size() - 1) {
					nameBuffer.append(";");
				}
				i++;
			}

			i = 0;
			for (Iterator<JSONObject> it = idsValues.iterator(); it.hasNext();) {
				JSONObject idValueJosn = it.next();

				// An inner system sends real ids. For any other caller, the whole id object is
				// passed as JSON text to the organization service, and the found element's fdId is
				// used.
				if (isInnerSystem) {//如果是内部接口则直接获取ID
					String idvalue = idValueJosn.getString("id");
					idBuffer.append(idvalue);
				} else {//如果是外部接口则通过组织服务查找组织元素
					String valueJsonStr = idValueJosn.toString();
					SysOrgElement element = orgService
							.findSysOrgElement(valueJsonStr.toString());
					if (element == null) {
						// Throwing aborts the whole entry; extractPropertyInJson records the
						// warning, and the raw string is kept as the value.
						throw new Exception("organization element not found: " + valueJsonStr);
					}
					idBuffer.append(element.getFdId());
				}
				if (i < idsValues.size() - 1) {
					idBuffer.append(";");
				}
				i++;
			}
		}
		// With valid arrays these are empty only when every name or id is itself empty.
		if ((StringUtil.isNull(nameBuffer.toString()))
				|| StringUtil.isNull(idBuffer.toString())) {
			return null;
		}

		// The caller stores this map as the column's value in place of the string.
		Map<String, Object> resultValue = new HashMap<String, Object>();
		resultValue.put("name", nameBuffer.toString());
		resultValue.put("id", idBuffer.toString());

		return resultValue;
	}

	/**
	 *  判断JsonArray是否有效
	 * @param array
	 * @return 有效返回true，否则返回false
	 */
	private static boolean isValidJsonArray(JSONArray array) {
		// Null and zero-size arrays are both treated as absent.
		if (array == null || array.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Contains every warning since construction; nothing clears it, so one instance should serve
	 * one request.
	 */
	public String getWranMessage() {
		return wranMessage.toString();
	}

	public void setBaseService(IBaseService baseService) {
		this.baseService = baseService;
	}
}
