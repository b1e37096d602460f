/*
 * Builds JAXB marshallers and unmarshallers set up for UTF-8, indented XML. It also flattens
 * synchronized unit records into a JSON object, grouped by each unit's level relative to the
 * current unit. Each marshaller and unmarshaller factory creates a new JAXBContext for the given
 * class on every call and keeps no state, so each caller owns the object it gets back. The
 * grouping method reads its level codes from SysUnitConstants and always returns four arrays, one
 * per relation.
 */
package com.selnotix.kmss.sys.unit.util;

import com.selnotix.kmss.sys.unit.dto.DataUnitSync;

import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @Title: JAXBUtil.java
 * @Description: xml和实体类转换
 */
public class JAXBUtil {

	/**
	 * 构造一个JAXB Marshaller对象,用于将Java对象序列化成XML字符串
	 * 
	 * @param <T>
	 *            需要转换的类型
	 * @param clazz
	 *            目标类的类型
	 * @throws JAXBException
	 */
	@SuppressWarnings("unchecked")
	public static <T> Marshaller getMarshaller(Class<T> clazz)
			throws JAXBException {
		// 用实体类得到上下文对象
		JAXBContext context = JAXBContext.newInstance(clazz);
		Marshaller marshaller = context.createMarshaller();
		// UTF-8 ,为默认编码
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		// 格式化xml输出
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// 非片段输出，保留xml头
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, false);
		return marshaller;
	}

	/**
	 * 构造一个JAXB Marshaller对象,用于将Java对象序列化成XML字符串
	 * 
	 * @param <T>
	 *            需要转换的类型
	 * @param clazz
	 *            目标类的类型
	 * @param fragment
	 *            片段输出
	 * @throws JAXBException
	 */
	@SuppressWarnings("unchecked")
	public static <T> Marshaller getMarshaller(Class<T> clazz, boolean fragment)
			throws JAXBException {
		// Same setup as the one-argument overload, except that the caller chooses the fragment
		// flag. With true, the marshaller omits the XML declaration so the output can be embedded
		// in a larger document. With false, which the other overload always uses, the header is
		// written.
		JAXBContext context = JAXBContext.newInstance(clazz);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, fragment);
		return marshaller;
	}

	@SuppressWarnings("unchecked")
	public static <T> Unmarshaller getUnMarshaller(Class<T> clazz)
			throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(clazz);
		return context.createUnmarshaller();
	}



	/**
	 * 按层级封装同步下来的单位
	 * 
	 * @param units
	 * @return
	 */
	public static JSONObject parserUnit(List<DataUnitSync> units) {
		// All four arrays are always put into the result, so a caller gets empty arrays rather
		// than missing keys when no unit has a given level.
		JSONObject result = new JSONObject();
		JSONArray superiorUnit = new JSONArray();
		JSONArray equalUnit = new JSONArray();
		JSONArray subordinateUnit = new JSONArray();
		JSONArray otherCenterUnit = new JSONArray();
		for (DataUnitSync dataUnitSync : units) {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("fdId", dataUnitSync.getFdId());
			jsonObj.put("fdName", dataUnitSync.getFdName());
			jsonObj.put("fdCode", dataUnitSync.getFdCode());
			jsonObj.put("fdSocialCreditCode",
					dataUnitSync.getFdSocialCreditCode());
			jsonObj.put("fdPronounsCode", dataUnitSync.getFdPronounsCode());
			jsonObj.put("fdAddress", dataUnitSync.getFdAddress());
			jsonObj.put("fdMail", dataUnitSync.getFdMail());
			jsonObj.put("fdOrder", dataUnitSync.getFdOrder());
			jsonObj.put("fdParentId", dataUnitSync.getFdParentId());
			jsonObj.put("fdParentName", dataUnitSync.getFdParentName());
			jsonObj.put("fdShortName", dataUnitSync.getFdShortName());
			jsonObj.put("fdIsAvailable", dataUnitSync.getFdIsAvailable());
			jsonObj.put("fdHierarchyId", dataUnitSync.getFdHierarchyId());
			jsonObj.put("fdCenterCode", dataUnitSync.getFdCenterCode());
			jsonObj.put("fdAbsoluteCode", dataUnitSync.getFdAbsoluteCode());
			// Each equals is called on the constant, so a null level simply matches nothing. A
			// unit whose level is null or none of the four codes is built and then dropped.
			// Example: level "-1" (UNIT_LEVEL_SUBORDINATE) sends the object to subordinateUnit.
			String level = dataUnitSync.getLevel();

			if (SysUnitConstants.UNIT_LEVEL_EQUAL.equals(level)) {
				equalUnit.add(jsonObj);
			} else if (SysUnitConstants.UNIT_LEVEL_SUPERIOR.equals(level)) {
				superiorUnit.add(jsonObj);
			} else if (SysUnitConstants.UNIT_LEVEL_SUBORDINATE.equals(level)) {
				subordinateUnit.add(jsonObj);
			} else if (SysUnitConstants.UNIT_LEVEL_OTHER_CENTER.equals(level)) {
				otherCenterUnit.add(jsonObj);
			}
		}
		result.put("superiorUnit", superiorUnit);
		result.put("equalUnit", equalUnit);
		result.put("subordinateUnit", subordinateUnit);
		result.put("otherCenterUnit", otherCenterUnit);
		return result;
	}
}
