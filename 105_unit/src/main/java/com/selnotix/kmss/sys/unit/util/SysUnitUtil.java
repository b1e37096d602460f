/*
 * Reads unit-exchange settings from SysUnitConfig's data map, falling back to a default when a key
 * is absent or empty, and builds Basic authorization headers from the configured or data-center
 * credentials. It also decides which people to notify when a document goes from one unit to
 * another, choosing between per-source assignments and a receiving unit's general lists. Other
 * helpers fetch Spring beans by name to fill a model from request parameters, turn an HQL query
 * into a JSON option list, list data centers and test a unit's type. Every config getter builds a
 * fresh SysUnitConfig on each call, so nothing is cached.
 */
package com.selnotix.kmss.sys.unit.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitConfig;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.model.SysUnitSecretary;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

import sun.misc.BASE64Encoder;

/**
 * 单位信息工具类
 */
public class SysUnitUtil {
	/**
	 * FILE_TYPE_BASE64 is the default that getDecFileType returns when no fdDecFileType is
	 * configured; FILE_TYPE_REST is the other format that this setting names.
	 */
	public static String FILE_TYPE_BASE64 = "base64";
	public static String FILE_TYPE_REST = "rest";

	public static String DATA_TYPE_JSON = "json";
	public static String DATA_TYPE_XML = "xml";
	public static String DATA_CENTER_TYPE_0 = "0";
	public static String DATA_CENTER_TYPE_1 = "1";

	/**
	 * 获取单位间互传参数是否启用
	 * 
	 * @throws Exception
	 * 
	 */
	public static boolean getExchangeEnable() throws Exception {
		SysUnitConfig kmImissiveConfig = new SysUnitConfig();
		Map map = kmImissiveConfig.getDataMap();
		// Only the exact string "1" under the key "exchange" enables exchange. An empty map, an
		// absent key or any other value, such as "true", leaves it false.
		boolean enable = false;
		if (!map.isEmpty()) {
			String exchange = (String) map.get("exchange");
			// 是否启用
			if (StringUtil.isNotNull(exchange) && "1".equals(exchange)) {
				enable = true;
			}
		}
		return enable;
	}

	/**
	 * 获取当前单位编号
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getUnitCode() throws Exception {
		SysUnitConfig kmImissiveConfig = new SysUnitConfig();
		Map map = kmImissiveConfig.getDataMap();
		if (!map.isEmpty()) {
			String unitCode = (String) map
					.get("unitCode");
			if (StringUtil.isNotNull(unitCode)) {
				return unitCode;
			}
		}
		// An empty string, not null, means that no unit code is configured; getSelfUnit passes it
		// on to the lookup as it is.
		return "";
	}

	/**
	 * 获取当前单位对象(同步的单位)
	 * 
	 * @return
	 * @throws Exception
	 */
	public static KmImissiveUnit getSelfUnit() throws Exception {
		IKmImissiveUnitService kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
				.getBean("kmImissiveUnitService");
		// Looks the unit up by the configured code together with UNIT_TYPE_SYNC; null comes back
		// when the service finds nothing.
		KmImissiveUnit kmImissiveUnit = kmImissiveUnitService.findByUnitCode(
				getUnitCode(), SysUnitConstants.UNIT_TYPE_SYNC);
		if (kmImissiveUnit != null) {
			return kmImissiveUnit;
		}
		return null;
	}

	/**
	 * 获取对接地址
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getDecUrl() throws Exception {
		SysUnitConfig kmImissiveConfig = new SysUnitConfig();
		Map map = kmImissiveConfig.getDataMap();
		if (!map.isEmpty()) {
			String fdDecUrl = (String) map
					.get("fdDecUrl");
			if (StringUtil.isNotNull(fdDecUrl)) {
				// Exactly one trailing slash is removed, so callers can append paths that start
				// with "/": "svc/" becomes "svc", while "svc//" becomes "svc/".
				if (fdDecUrl.endsWith("/")) {
					fdDecUrl = fdDecUrl.substring(0, fdDecUrl.length() - 1);
				}
				return fdDecUrl;
			}
		}
		return "";
	}

	/**
	 * 获取对接的公文附件格式(base64<内嵌文本>或者rest<远程读取>)
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getDecFileType() throws Exception {
		SysUnitConfig kmImissiveConfig = new SysUnitConfig();
		Map map = kmImissiveConfig.getDataMap();
		if (!map.isEmpty()) {
			String fdDecFileType = (String) map
					.get("fdDecFileType");
			if (StringUtil.isNotNull(fdDecFileType)) {
				return fdDecFileType;
			}
		}
		return FILE_TYPE_BASE64;
	}

	/**
	 * 获取对接的数据类型(可以切换json,xml)
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getDecContentType() throws Exception {
		SysUnitConfig kmImissiveConfig = new SysUnitConfig();
		Map map = kmImissiveConfig.getDataMap();
		if (!map.isEmpty()) {
			String fdDecContentType = (String) map
					.get("fdDecContentType");
			if (StringUtil.isNotNull(fdDecContentType)) {
				return fdDecContentType;
			}
		}
		return DATA_TYPE_XML;
	}

	/**
	 * 获取对接的帐号的base64加密
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getDecBase64() throws Exception {
		// Builds the value of an HTTP Basic Authorization header: the configured user and password
		// are joined by a colon, Base64-encoded and given the "Basic " prefix. getBytes() uses the
		// platform default charset, so non-ASCII credentials can encode differently on hosts with
		// different defaults.
		String basicRaw = getDecUser() + ":" + getDecPassword();
		return "Basic " + new BASE64Encoder().encode(basicRaw
				.getBytes());
	}

	public static void main(String[] args) {
		try {
			System.out.println(SysUnitUtil.getDecBase64());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取数据中心的帐号的base64加密
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getDecBase64(SysUnitDataCenter sysUnitDataCenter)
			throws Exception {
		// The stored data-center password is passed to AESUtils.decrypt with the center's fdAppkey
		// as the second argument. The header is then built as in the no-argument overload, from
		// fdAccount and the decrypted password.
		String fdPassword=AESUtils.decrypt( sysUnitDataCenter.getFdPassword() ,sysUnitDataCenter.getFdAppkey());
		String basicRaw = sysUnitDataCenter.getFdAccount() + ":" + fdPassword;
		return "Basic " + new BASE64Encoder().encode(basicRaw
				.getBytes());
	}
	
	
	/**
	 * 获取对接的帐号
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getDecUser() throws Exception {
		SysUnitConfig kmImissiveConfig = new SysUnitConfig();
		Map map = kmImissiveConfig.getDataMap();
		if (!map.isEmpty()) {
			String fdDecUser = (String) map
					.get("fdDecUser");
			if (StringUtil.isNotNull(fdDecUser)) {
				return fdDecUser;
			}
		}
		return "";
	}

	/**
	 * 获取对接的密码
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getDecPassword() throws Exception {
		SysUnitConfig kmImissiveConfig = new SysUnitConfig();
		Map map = kmImissiveConfig.getDataMap();
		if (!map.isEmpty()) {
			String fdDecPassword = (String) map
					.get("fdDecPassword");
			if (StringUtil.isNotNull(fdDecPassword)) {
				return fdDecPassword;
			}
		}
		return "";
	}

	/**
	 * 收文单位秘书列表(只有当前单位所在要收文单位中设置的所负责的单位秘书才会加入发送通知列表)
	 * 
	 * 
	 * @param fromUnit
	 *            来文单位
	 * @param toUnit
	 *            收文单位
	 * @return
	 */
	public static List getSecretary4Notify(KmImissiveUnit fromUnit,
			KmImissiveUnit toUnit) {
		// Per-source assignments come first. For a sync-type receiving unit, each SysUnitSecretary
		// entry whose fdUnits contains the sending unit adds its person once, and duplicates are
		// skipped. Units of other types, or a null sender, skip this step.
		List secretarys = new ArrayList();
		if (fromUnit != null && toUnit != null
				&& SysUnitConstants.UNIT_TYPE_SYNC == toUnit.getFdNature()
						.intValue()) {

			List<SysUnitSecretary> unitSecretarys = toUnit.getListSecretary();
			for (SysUnitSecretary sysUnitSecretary : unitSecretarys) {
				if (sysUnitSecretary.getFdUnits().contains(fromUnit)
						&& !secretarys.contains(sysUnitSecretary.getFdPerson())) {
					secretarys.add(sysUnitSecretary.getFdPerson());

				}
			}
		}
		// Only when no per-source secretary was found, which includes every non-sync unit, is the
		// receiving unit's general fdSecretary list handed to ArrayUtil.concatTwoList with the
		// result. So unlike getUnitSecretary, the two sources are never combined here.
		if (toUnit != null && secretarys.isEmpty()
				&& toUnit.getFdSecretary() != null
				&& toUnit.getFdSecretary().size() > 0) {
			ArrayUtil.concatTwoList(toUnit.getFdSecretary(), secretarys);
		}

		return secretarys;
	}

	/**
	 * 对应收文单位的单位秘书(可能会包含其他收文单位的单位秘书)
	 * 
	 * @param fromUnit
	 * @param toUnit
	 * @return
	 */
	public static List getUnitSecretary(KmImissiveUnit fromUnit,
			KmImissiveUnit toUnit) {
		// The general fdSecretary list is always taken first and the per-source secretaries are
		// added after it. The result can therefore include secretaries assigned to other sending
		// units; a person already present is not added again.
		List secretarys = new ArrayList();
		if (toUnit != null) {
			if (toUnit.getFdSecretary() != null
					&& toUnit.getFdSecretary().size() > 0) {
				ArrayUtil.concatTwoList(toUnit.getFdSecretary(), secretarys);
			}
			if (fromUnit != null
					&& SysUnitConstants.UNIT_TYPE_SYNC == toUnit.getFdNature()
							.intValue()) {

				List<SysUnitSecretary> unitSecretarys = toUnit
						.getListSecretary();
				for (SysUnitSecretary sysUnitSecretary : unitSecretarys) {
					if (sysUnitSecretary.getFdUnits().contains(fromUnit)
							&& !secretarys.contains(sysUnitSecretary
									.getFdPerson())) {
						secretarys.add(sysUnitSecretary.getFdPerson());
					}
				}
				return secretarys;
			}
		}
		return secretarys;
	}

	/***************************** 监察联络人 **********************************/

	/**
	 * 收文单位监察联络人列表(只有当前单位所在要收文单位中设置的所负责的单位监察联络人才会加入发送通知列表)
	 * 
	 * 
	 * @param fromUnit
	 *            来文单位
	 * @param toUnit
	 *            收文单位
	 * @return
	 */
	public static List getSupervisePerson4Notify(KmImissiveUnit fromUnit,
			KmImissiveUnit toUnit) {
		// Same selection as getSecretary4Notify, but it collects each matching entry's
		// fdSupervisePerson instead of fdPerson. It falls back to the unit's fdSuperViseLiaison
		// list only when nothing matched.
		List secretarys = new ArrayList();
		if (fromUnit != null && toUnit != null
				&& SysUnitConstants.UNIT_TYPE_SYNC == toUnit.getFdNature()
						.intValue()) {

			List<SysUnitSecretary> unitSecretarys = toUnit.getListSecretary();
			for (SysUnitSecretary sysUnitSecretary : unitSecretarys) {
				if (sysUnitSecretary.getFdUnits().contains(fromUnit)
						&& !secretarys.contains(sysUnitSecretary
								.getFdSupervisePerson())) {
					secretarys.add(sysUnitSecretary.getFdSupervisePerson());

				}
			}
		}
		if (toUnit != null && secretarys.isEmpty()
				&& toUnit.getFdSuperViseLiaison() != null
				&& toUnit.getFdSuperViseLiaison().size() > 0) {
			ArrayUtil.concatTwoList(toUnit.getFdSuperViseLiaison(), secretarys);
		}

		return secretarys;
	}

	/**
	 * 对应收文单位的单位监察联络人(可能会包含其他收文单位的单位监察联络人)
	 * 
	 * @param fromUnit
	 * @param toUnit
	 * @return
	 */
	public static List getUnitSuperviseLiaison(KmImissiveUnit fromUnit,
			KmImissiveUnit toUnit) {
		// Mirrors getUnitSecretary for supervision liaisons: fdSuperViseLiaison comes first, then,
		// for a sync-type receiving unit, each matching entry's fdSupervisePerson is added without
		// repeats.
		List liaisonList = new ArrayList();
		if (toUnit != null) {
			if (toUnit.getFdSuperViseLiaison() != null
					&& toUnit.getFdSuperViseLiaison().size() > 0) {
				ArrayUtil.concatTwoList(toUnit.getFdSuperViseLiaison(), liaisonList);
			}
			if (fromUnit != null
					&& SysUnitConstants.UNIT_TYPE_SYNC == toUnit.getFdNature()
							.intValue()) {

				List<SysUnitSecretary> unitSecretaries = toUnit
						.getListSecretary();
				for (SysUnitSecretary sysUnitSecretary : unitSecretaries) {
					if (sysUnitSecretary.getFdUnits().contains(fromUnit)
							&& !liaisonList.contains(sysUnitSecretary
									.getFdSupervisePerson())) {
						liaisonList.add(sysUnitSecretary.getFdSupervisePerson());
					}
				}
				return liaisonList;
			}
		}
		return liaisonList;
	}

	/**
	 * 统一初始化函数,用于统一处理
	 * 
	 * @param model
	 * @param request
	 * @throws Exception
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext request) throws Exception {
		// 用请求中以 i. 开头的参数给模型中可写、可显示的非只读属性赋值
		if (request.getParameterMap() == null) {
			return;
		}
		String modelName = ModelUtil.getModelClassName(model);

		SysDataDict dataDict = SysDataDict.getInstance();
		Map<String, SysDictCommonProperty> propMap = dataDict.getModel(
				modelName).getPropertyMap();

		for (Map.Entry<String, String[]> entry : request.getParameterMap()
				.entrySet()) {
			String key = entry.getKey();
			// Only parameters of the form "i.<property>" are used, and the length check rejects
			// "i." on its own. Example: "i.fdName" with values ["Alpha"] sets fdName, while
			// "fdName" or "i." is ignored.
			if (key.length() < 3 || !key.startsWith("i.")) {
				continue;
			}
			String[] values = entry.getValue();
			// Only the first value counts, and an empty first value leaves the property unchanged
			// rather than clearing it.
			if (values == null || values.length == 0
					|| StringUtil.isNull(values[0])) {
				continue;
			}
			String propName = key.substring(2);
			if (!PropertyUtils.isWriteable(model, propName)) {
				continue;
			}
			SysDictCommonProperty prop = propMap.get(propName);
			// The data dictionary gates every write: properties it does not know, marks read-only
			// or hides from display are skipped, even when the bean has a setter.
			if (prop == null || prop.isReadOnly() || !prop.isCanDisplay()) {
				continue;
			}
			if (prop instanceof SysDictSimpleProperty) {
				// Simple properties are set from the raw string, and BeanUtils does any type
				// conversion.
				BeanUtils.copyProperty(model, propName, values[0]);
			} else if (prop instanceof SysDictModelProperty) {
				// For a reference property, the parameter is treated as the primary key of the
				// referenced model and loaded through that model's service bean from the
				// dictionary. A missing dictionary entry or service bean skips the property.
				SysDictModel dictModel = dataDict.getModel(prop.getType());
				if (dictModel == null) {
					continue;
				}
				IBaseService service = null;
				String beanName = dictModel.getServiceBean();
				if (StringUtil.isNotNull(beanName)) {
					service = (IBaseService) SpringBeanUtil.getBean(beanName);
				}
				if (service == null) {
					continue;
				}
				IBaseModel value = service.findByPrimaryKey(values[0]);
				BeanUtils.copyProperty(model, propName, value);
			}
		}
	}

	/**
	 * json格式体:[{"value":"@value@","text",'$text$'}] <br>
	 * 例如:[{"value":'123456','text':'test'}]
	 * 
	 * @param serviceBean
	 * @param selectBlock
	 * @param whereBlock
	 * @param orderBy
	 * @return
	 * @throws Exception
	 */
	public static String buildCriteria(String serviceBean, String selectBlock,
			String whereBlock, String orderBy) throws Exception {
		IBaseService service = (IBaseService) SpringBeanUtil
				.getBean(serviceBean);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(selectBlock);
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		// The query carries an AuthCheck parameter at SYS_EDITOR level for the service to apply.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_EDITOR);
		List rtnList = service.findValue(hqlInfo);
		JSONArray result = new JSONArray();
		for (Object rtnVal : rtnList) {
			if (rtnVal == null) {
				continue;
			}
			String optValue = null;
			String optText = null;
			// A row is either an Object[] or a single value. For an array, the first column is the
			// value and the second is the text; the value is reused as text when there is no
			// second column or it is null. Null rows and rows with an empty or null first column
			// are skipped. Example: ["123456","test"] gives {"value":"123456","text":"test"}, and
			// a scalar 7 gives value and text "7".
			if (rtnVal instanceof Object[]) {
				Object[] rtnVals = (Object[]) rtnVal;
				if (rtnVals.length == 0 || rtnVals[0] == null) {
					continue;
				}
				optValue = rtnVals[0].toString();
				if (rtnVals.length > 1 && rtnVals[1] != null) {
					optText = rtnVals[1].toString();
				} else {
					optText = optValue;
				}
			} else {
				optValue = rtnVal.toString();
				optText = optValue;
			}

			JSONObject json = new JSONObject();
			json.put("value", optValue);
			json.put("text", optText);
			result.add(json);
		}

		return result.toString();
	}

	/**
	 * 获取数据中心json列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getDataCenter() throws Exception {
		ISysUnitDataCenterService sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil
				.getBean("sysUnitDataCenterService");
		List<SysUnitDataCenter> centers = sysUnitDataCenterService.findAll();
		JSONArray result = new JSONArray();
		if (centers != null && !centers.isEmpty()) {
			for (SysUnitDataCenter center : centers) {
				JSONObject obj = new JSONObject();
				// Each data center becomes an option whose text is its name and whose value is its
				// fdAppkey; a null or empty list gives "[]".
				obj.put("text", center.getFdName());
				obj.put("value", center.getFdAppkey());
				result.add(obj);
			}
		}
		return result.toString();
	}

	/**
	 * 校验对接单位是否为Sync类型
	 * 
	 * @param fdUnitId
	 * @return
	 * @throws Exception
	 */
	public static boolean checkDecUnit(String fdUnitId) throws Exception {
		if (StringUtil.isNotNull(fdUnitId)) {
			IKmImissiveUnitService kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
					.getBean("kmImissiveUnitService");
			KmImissiveUnit unit = (KmImissiveUnit) kmImissiveUnitService
					.findByPrimaryKey(fdUnitId);
			// True only for a non-empty id that resolves to a unit whose fdNature equals
			// UNIT_TYPE_SYNC; outer units, inner units and unknown ids give false.
			if (unit != null
					&& unit.getFdNature().intValue() == SysUnitConstants.UNIT_TYPE_SYNC) {
				return true;
			}
		}
		return false;
	}

}
