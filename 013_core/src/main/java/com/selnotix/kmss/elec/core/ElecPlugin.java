/*
 * Static registry that finds elec services through plugin extension points and returns them as
 * Spring beans. Each extension point id is the package name of the wanted service interface, and
 * each extension declares a provider name, a bean name and an optional order. The public getters
 * go through getService, which reads the extensions for one item name, resolves each bean, checks
 * its type and returns a list; single-service getters take the list's first entry or null. Other
 * helpers read provider names, seal types or one parameter from the same extension data, using
 * sortByOrder where order matters.
 */
package com.selnotix.kmss.elec.core;

import com.selnotix.kmss.elec.core.authentication.IAuthenticationService;
import com.selnotix.kmss.elec.core.authentication.IEnterpriseAuthenticationManagementService;
import com.selnotix.kmss.elec.core.authentication.IPersonAuthenticationManagementService;
import com.selnotix.kmss.elec.core.certification.ICertificationManagementService;
import com.selnotix.kmss.elec.core.certification.ICertificationService;
import com.selnotix.kmss.elec.core.device.IDeviceService;
import com.selnotix.kmss.elec.core.involver.IInvolverService;
import com.selnotix.kmss.elec.core.seal.ISealInfoService;
import com.selnotix.kmss.elec.core.signature.ISignatureManagementService;
import com.selnotix.kmss.elec.core.signature.ISignatureService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 定义公共插件
 *
 */
public final class ElecPlugin {

	/**
	 * The private constructor means only the static members are used.
	 */
	private ElecPlugin() {
	}

	/**
	 * 认证中心提供的服务
	 */
	public static final String EXTENSION_ELEC_AUTHENTICATION_SERVICE = IAuthenticationService.class.getPackage().getName();

	/**
	 * 印模服务
	 */
	public static final String EXTENSION_ELEC_CERTIFICATION_SERVICE = ICertificationService.class.getPackage().getName();
	/**
	 * 印章签章服务
	 */
	public static final String EXTENSION_ELEC_SIGNATURE_SERVICE = ISignatureService.class.getPackage().getName();
	/**
	 * 第三方职责人服务
	 */
	public static final String EXTENSION_ELEC_INVOLVER_SERVICE = IInvolverService.class.getPackage().getName();
	/**
	 * 设备服务
	 */
	public static final String EXTENSION_ELEC_DEVICE_SERVICE = IDeviceService.class.getPackage().getName();

	/**
	 * 签署类型
	 */
	public static final String EXTENSION_ELEC_SEAL= "com.selnotix.kmss.elec.seal";

	/**
	 * Item names pick which kind of declaration inside an extension point is read; getService and
	 * getParamValue pass one of them to Plugin.getExtensions.
	 */
	public final static String EX_ITEM_NAME_SERVICE = "service";
	public final static String EX_ITEM_NAME_CORE_SERVICE = "coreService";
	public final static String EX_ITEM_NAME_MNGT_SERVICE = "mngtService";// 认证管理
	public final static String EX_ITEM_NAME_MNGT_PERSON_SERVICE = "corePersonService";// 个人认证管理
	public final static String EX_ITEM_NAME_MNGT_PRISE_SERVICE = "corePriseService";// 企业认证管理

	// common params
	public final static String P_PN = "providerName";
	/**
	 * Together with P_PN, these are the parameter keys an extension declares; of them, this class
	 * itself reads P_PN, P_PNK, P_ORDER and P_BEAN.
	 */
	public final static String P_PNK = "providerNameKey";
	public final static String P_ORDER = "order";
	public final static String P_BEAN = "bean";
	public final static String P_N = "name";
	public final static String P_NK = "nameKey";
	public final static String P_CJSP = "configJsp";
	public final static String P_paramInputJsp = "paramInputJsp";

	// specifi params
	public final static String P_importApplyUrl = "importApplyUrl";
	public final static String P_authResultViewUrl = "authResultViewUrl";

	/**
	 * Read by getDeclaredSealType from each seal extension, as the type name and its display key.
	 */
	public final static String P_sealType = "sealType";
	public final static String P_sealTypeKey = "sealTypeKey";

	public final static String P_importCertViewUrl = "importCertViewUrl";
	public final static String P_modelName = "modelName";

	public final static Logger logger = LoggerFactory
			.getLogger(ElecPlugin.class);

	//
	// *************************************** 认证相关
	//
	public static List<IAuthenticationService> getAuthenticationServices() {
		return getService(IAuthenticationService.class, null, null, EX_ITEM_NAME_SERVICE);
	}
	/**
	 * Returns the lowest-order provider's service, or null when none is registered. getService
	 * never returns null, so the empty check is enough.
	 */
	public static IAuthenticationService getAuthenticationService() {
		List<IAuthenticationService> services = getService(IAuthenticationService.class, null, null, EX_ITEM_NAME_SERVICE);
		if (!services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}
	/**
	 * Provider names match ignoring case. When several extensions share the name, the first one
	 * listed by the plugin framework wins, because that branch does not sort.
	 */
	public static IAuthenticationService getAuthenticationService(String providerName) {
		List<IAuthenticationService> services = getService(IAuthenticationService.class, null, providerName, EX_ITEM_NAME_SERVICE);
		if (!services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}
	//
	// *************************************** 印模相关
	//
	public static List<ICertificationService> getCertificationServices() {
		return getService(ICertificationService.class, null, null, EX_ITEM_NAME_SERVICE);
	}
	public static ICertificationService getCertificationService() {
		List<ICertificationService> services = getService(ICertificationService.class, null, null, EX_ITEM_NAME_SERVICE);
		if (services != null && !services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}
	public static ICertificationService getCertificationService(String providerName) {
		List<ICertificationService> services = getService(ICertificationService.class, null, providerName, EX_ITEM_NAME_SERVICE);
		if (!services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}
	//
	// *************************************** 印模管理相关
	//
	public static List<ICertificationManagementService> getCertificationManagementServices() {
		// Management services are declared under the coreService item rather than service, so they
		// form a separate lookup from the plain services.
		return getService(ICertificationManagementService.class, null, null, EX_ITEM_NAME_CORE_SERVICE);
	}
	public static ICertificationManagementService getCertificationManagementService() {
		List<ICertificationManagementService> services = getService(ICertificationManagementService.class, null, null, EX_ITEM_NAME_CORE_SERVICE);
		if (services != null && !services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}

	/**
	 * Person and enterprise authentication management each use their own item name, so they are
	 * looked up apart from the authentication services.
	 */
	public static IPersonAuthenticationManagementService getPersonAuthenticationManagementService() {
		List<IPersonAuthenticationManagementService> services = getService(IPersonAuthenticationManagementService.class, null, null, EX_ITEM_NAME_MNGT_PERSON_SERVICE);
		if (services != null && !services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}
	public static IEnterpriseAuthenticationManagementService getEnterpriseAuthenticationManagementService() {
		List<IEnterpriseAuthenticationManagementService> services = getService(IEnterpriseAuthenticationManagementService.class, null, null, EX_ITEM_NAME_MNGT_PRISE_SERVICE);
		if (services != null && !services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}



	public static ICertificationManagementService getCertificationManagementService(
			String providerName) {
		List<ICertificationManagementService> services = getService(ICertificationManagementService.class, null, providerName, EX_ITEM_NAME_CORE_SERVICE);
		if (!services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}
	//
	// *************************************** 数字签署相关
	//
	public static ISignatureService getSignatureService() {
		List<ISignatureService> services = getService(ISignatureService.class, null, null, EX_ITEM_NAME_SERVICE);
		if (!services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}

	public static List<ISignatureService> getSignatureServices() {
		return getService(ISignatureService.class, null, null, EX_ITEM_NAME_SERVICE);
	}

	public static ISignatureService getSignatureService(String providerName) {
		List<ISignatureService> services = getService(ISignatureService.class, null, providerName, EX_ITEM_NAME_SERVICE);
		if (!services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}

	//
	// *************************************** 印章管理相关
	//
	public static ISignatureManagementService getSignatureManagementService() {
		List<ISignatureManagementService> services = getService(ISignatureManagementService.class, null, null, EX_ITEM_NAME_CORE_SERVICE);
		if (services != null && !services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}
	//
	// *************************************** 印章管理相关(第三方印章操作相关)
	//
	public static ISealInfoService getSealInfoService(){
		// Third-party seal info services are also registered under the coreService item.
		List<ISealInfoService> services = getService(ISealInfoService.class, null, null, EX_ITEM_NAME_CORE_SERVICE);
		if (services != null && !services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}
	//
	// *************************************** 认证或签署人员相关
	//
	public static List<IInvolverService> getInvolverServices() {
		return getService(IInvolverService.class, null, null, EX_ITEM_NAME_SERVICE);
	}
	public static IInvolverService getInvolverService(String providerName) {
		List<IInvolverService> services = getService(IInvolverService.class, null, providerName, EX_ITEM_NAME_SERVICE);
		if (!services.isEmpty()) {
			return services.get(0);
		}
		return null;
	}

	// 获取扩展点中某一参数的值
	public static Object getParamValue(String extensionId, String providerName, String paramName) {
		// Uses the service item name by default.
		return getParamValue(extensionId, EX_ITEM_NAME_SERVICE, providerName, paramName);
	}

	// 获取扩展点中某一参数的值
	public static Object getParamValue(String extensionId, String itemName, String providerName, String paramName) {
		// Returns null when no extension exists or none matches. Matching here is exact and
		// case-sensitive, unlike getService, and extensions are tried in ascending order, so the
		// lowest-order match is used. Example: providerName Foo against an extension named foo
		// gives null here, while getService would match it.
		IExtension[] extensions = Plugin.getExtensions(extensionId, "*", itemName);
		if (extensions == null || extensions.length < 1) {
			return null;
		}
		// Arrays.asList gives a fixed-size list backed by the array, which Collections.sort can
		// still reorder in place.
		List<IExtension> enabledExtensions = Arrays.asList(extensions);
		sortByOrder(enabledExtensions);

		Iterator<IExtension> iterator = enabledExtensions.iterator();
		IExtension extesion = null;
		String _provider = null;
		while (iterator.hasNext()) {
			extesion = iterator.next();
			_provider = Plugin.getParamValueString(extesion, P_PN);

			if (_provider.equals(providerName)) {
				String paramValue = Plugin.getParamValueString(extesion, paramName);
				return paramValue;
			}
		}
		return null;
	}

	/**
	 * 获取扩展点所声明应用提供商的名字
	 *
	 * @param extensionId
	 *            扩展点ID
	 */
	public static Map<String, String> getAvailableProviderNameOf(String extensionId, String itemName) {
		// The LinkedHashMap keeps entries in the sorted order. Example: (a, order 2, key k2), (a,
		// order 1, key k1) and (b, order 0) give {b: its key, a: k1}, and the order-2 entry for a
		// is logged and dropped.
		Map<String, String> rtn = new LinkedHashMap<String, String>();
		IExtension[] extensions = Plugin.getExtensions(extensionId, "*", itemName);
		if (extensions == null || extensions.length < 1) {
			return rtn;
		}

		List<IExtension> enabledExtensions = Arrays.asList(extensions);
		sortByOrder(enabledExtensions);
		String prk = null;// 提供商Key
		String pn = null;// 提供商
		String beanName = null;
		for (IExtension extesion : enabledExtensions) {
			prk = Plugin.getParamValueString(extesion, P_PNK);
			pn = Plugin.getParamValueString(extesion, P_PN);
			beanName = Plugin.getParamValueString(extesion, P_BEAN);

			if (rtn.containsKey(pn)) {
				if (logger.isWarnEnabled()) {
					logger.warn("There is a extension with provider {name:"
							+ pn + ", bean: " + rtn.get(pn) + "}, bean: "
							+ beanName + " will be ignored.");
				}
				continue;
			}
			rtn.put(pn, prk);
		}

		return rtn;
	}

	/**
	 * 获取扩展点所声明应用提供商的名字
	 *
	 * @param extensionId
	 *            扩展点ID
	 */
	public static Map<String, String> getAvailableProviderNameOf(String extensionId) {
		return getAvailableProviderNameOf(extensionId, EX_ITEM_NAME_SERVICE);
	}


	/**
	 * 获取定义的印章类型
	 */
	public static Map<String, String> getDeclaredSealType() {
		// Seal types are read in extension order without sorting. The first declaration of a type
		// wins, and later duplicates are logged and skipped.
		Map<String, String> rtn = new LinkedHashMap<String, String>();
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_ELEC_SEAL, "*", EX_ITEM_NAME_SERVICE);
		if (extensions != null && extensions.length >= 1) {
			List<IExtension> enabledExtensions = Arrays.asList(extensions);
			for (IExtension extesion : enabledExtensions) {
				String name = Plugin.getParamValueString(extesion, P_sealType);
				if (rtn.containsKey(name)) {
					if (logger.isWarnEnabled()) {
						logger.warn("Found duplicated sealType:" + name + ", ignore it");
					}
					continue;
				}
				String resourceKey = Plugin.getParamValueString(extesion, P_sealTypeKey);
				// Without a resource key, the seal type name itself is stored as its display key;
				// for example, type contract with no key maps contract to contract.
				if (resourceKey == null) {
					if (logger.isWarnEnabled()) {
						logger.warn("Find an sealType:" + name + ", but no resourceKey be found, use'" + name + "' instead.");
					}
					resourceKey = name;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Find an sealType:" + name + ", with key:" + resourceKey);
					}
				}
				rtn.put(name, resourceKey);
			}
		}
		return rtn;
	}

	/**
	 * 根据order排序扩展点
	 *
	 * @param enabledExtensions
	 */
	private static void sortByOrder(List<IExtension> enabledExtensions) {
		// 排序(order)
		Collections.sort(enabledExtensions, new Comparator<IExtension>() {
			@Override
			public int compare(IExtension o1, IExtension o2) {
				// order may arrive as an Integer or as a numeric String, and a missing value
				// counts as 0; any other type or a non-numeric string throws. Example: orders "5",
				// 2 and none sort as none (0), 2, 5. Collections.sort is stable, so equal orders
				// keep the framework's listing order.
				Object obj1 = Plugin.getParamValue(o1, P_ORDER);
				Object obj2 = Plugin.getParamValue(o2, P_ORDER);
				int order1 = 0, order2 = 0;
				if (obj1 instanceof Integer) {
					order1 = (int) obj1;
				} else if (obj1 != null) {
					order1 = Integer.valueOf((String) obj1);
				}
				if (obj2 instanceof Integer) {
					order2 = (int) obj2;
				} else if (obj2 != null) {
					order2 = Integer.valueOf((String) obj2);
				}
				return order1 - order2;
			}
		});
	}

	/**
	 * 获取有效的服务集合
	 * 1：未传providerName时，按order排序后返回所有提供商的服务（同一提供商只取第一个）
	 * 2：传递了providerName时，返回第一个与providerName相匹配（忽略大小写）的服务
	 */
	@SuppressWarnings("unchecked")
	private static <T> List<T> getService(Class<T> type, String model,
			String providerName, String itemName) {
		// Every caller in this class passes a null model, so it becomes the wildcard and
		// extensions of every model are read.
		if (StringUtil.isNull(model)) {
			model = "*";
		}

		List<T> rtn = new ArrayList<T>();
		// The extension point id is the interface's package name, the same way the
		// EXTENSION_ELEC_* constants are derived.
		IExtension[] extensions = Plugin.getExtensions(type.getPackage().getName(), model, itemName);
		if (extensions == null || extensions.length < 1) {
			return rtn;
		}

		List<IExtension> enabledExtensions = Arrays.asList(extensions);

		Object bean = null;
		// Without a provider name, the list is sorted by order, only the first extension per
		// provider is kept, and each bean is resolved. Example: A (order 2, bean x), B (order 1,
		// bean y), A (order 3, bean z) sort to B, A, A and give [y, x], while z is logged and
		// skipped.
		if (StringUtil.isNull(providerName)) {
			// 排序(order)
			sortByOrder(enabledExtensions);

			// Maps provider name to the bean kept for it; it is used only to detect duplicates and
			// to build the warning text.
			Map<String, String> cache = new HashMap<String, String>();
			for (IExtension extesion : enabledExtensions) {
				String beanName = Plugin.getParamValueString(extesion, P_BEAN);
				String pn = Plugin.getParamValueString(extesion, P_PN);

				if (cache.containsKey(pn)) {
					if (logger.isWarnEnabled()) {
						logger.warn("There is a extension with provider {name:"
								+ pn + ", bean: " + cache.get(pn)
								+ "}, bean: " + beanName + " will be ignored.");
					}
					continue;
				}
				cache.put(pn, beanName);

				bean = SpringBeanUtil.getBean(beanName);
				// A bean of the wrong type, or a null bean, stops the whole lookup with a
				// RuntimeException instead of being skipped.
				if (!type.isInstance(bean)) {
					throw new RuntimeException("the bean:" + beanName
							+ " must implements the interface:" + type.getName());
				}
				rtn.add((T) bean);
			}
		} else {
			String pn = null;
			// With a provider name the list is not sorted, so the first matching extension in
			// framework order is used and the loop stops. No match yields an empty list.
			for (IExtension extesion : enabledExtensions) {
				pn = Plugin.getParamValueString(extesion, P_PN);

				if (providerName.equalsIgnoreCase(pn)) {
					String beanName = Plugin.getParamValueString(extesion,
							P_BEAN);
					bean = SpringBeanUtil.getBean(beanName);
					if (!type.isInstance(bean)) {
						throw new RuntimeException("the bean:" + beanName
								+ " must implements the interface:"
								+ type.getName());
					}
					rtn.add((T) bean);
					break;
				}
			}
		}

		return rtn;
	}

}
