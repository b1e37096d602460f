/*
 * Reads the entries of one plugin extension point and turns them into cached lists: menu modules,
 * personal items, base-service entries, share points and multi-document lifecycle configs. Each
 * list sits in a static field. A synchronized init method fills it, and a getter calls that init
 * whenever the field is still null. Lookup methods scan the cached lists linearly by path, id or
 * model class and return the first match. getShareMap resets the shared kmsShareList and
 * kmsShareMap fields before the person, group and circle helpers append into kmsShareList, so
 * those helpers rely on getShareMap having created that list first. The lifecycle list is also
 * trimmed according to the product edition.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.kms.common.model.KmsEntry;
import com.selnotix.kmss.kms.common.model.KmsModule;
import com.selnotix.kmss.kms.common.model.KmsMultidocLifeCycle;
import com.selnotix.kmss.kms.common.model.KmsPersonal;
import com.selnotix.kmss.kms.common.model.KmsSharePoint;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 插件工具类
 */
public abstract class PluginUtil {

	/**
	 * 插件点常量
	 */
	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.common";//$NON-NLS-1$

	// ------------------菜单项----------------------------
	/**
	 * 菜单项标识
	 */
	private static final String MITEM = "module";//$NON-NLS-1$
	/**
	 * 模块唯一标识
	 */
	private static final String PARAM_UUID = "unid";//$NON-NLS-1$
	/**
	 * 模块排序
	 */
	private static final String PARAM_ORDER = "order";//$NON-NLS-1$
	/**
	 * 菜单标题
	 */
	private static final String PARAM_MKEY = "titleMessageKey";//$NON-NLS-1$
	/**
	 * 主导航标题
	 */
	private static final String PARAM_NKEY = "navMessageKey";//$NON-NLS-1$
	/**
	 * 访问地址
	 */
	private static final String PARAM_INDEX = "indexPage";//$NON-NLS-1$
	/**
	 * 模块路径
	 */
	private static final String PARAM_MPATH = "modulePath";//$NON-NLS-1$
	/**
	 * 模型类名
	 */
	private static final String PARAM_MCLASS = "modelClass";//$NON-NLS-1$

	// ------------------个人管理----------------------------
	/**
	 * 个人项标识
	 */
	private static final String PITEM = "personal";//$NON-NLS-1$
	/**
	 * 是否可见
	 */
	private static final String PARAM_CDIS = "canDisplay";//$NON-NLS-1$
	/**
	 * URL地址
	 */
	private static final String PARAM_PURL = "personalUrl";//$NON-NLS-1$
	// ------------------entry----------------------------
	/**
	 * entry项标识
	 */
	private static final String EITEM = "entry";//$NON-NLS-1$

	/**
	 * 服务对象
	 */
	private static final String PARAM_SERVICE = "service";//$NON-NLS-1$

	/**
	 * jsp页面地址
	 */
	private static final String PARAM_JSPURL = "jspUrl";//$NON-NLS-1$

	/**
	 * 分类类名
	 */
	private static final String PARAM_CCLASS = "categoryClass";//$NON-NLS-1$

	/**
	 * 关联属性名
	 */
	private static final String PARAM_CATE_PROPERTY_NAME = "catePropertyName";//$NON-NLS-1$

	/**
	 * 快速查询排除的属性名
	 */
	private static final String PARAM_EXCEPT_PROPS = "exceptProps";//$NON-NLS-1$

	/**
	 * 模块名称
	 */
	private static final String PARAM_MNAME = "moduleName";//$NON-NLS-1$

	/**
	 * 模块图标
	 */
	private static final String PARAM_ICON = "icon";//$NON-NLS-1$

	// ------------------sns项----------------------------
	/**
	 * sns项标识
	 */
	private static final String SITEM = "sns";//$NON-NLS-1$

	/**
	 * 分享标题
	 */
	private static final String PARAM_SMKEY = "shareMessageKey";//$NON-NLS-1$

	/**
	 * 分享模块
	 */
	private static final String PARAM_MONAME = "modelName";//$NON-NLS-1$

	/**
	 * 分享分类
	 */
	private static final String PARAM_CNAME = "categoryModelName";//$NON-NLS-1$

	/**
	 * 分享URL地址
	 */
	private static final String PARAM_PAGE = "page";//$NON-NLS-1$

	// ------------------人员分享项----------------------------
	/**
	 * 人员分享项标识
	 */
	private static final String PEITEM = "person";//$NON-NLS-1$

	// ------------------群组分享项----------------------------
	/**
	 * 群组分享项标识
	 */
	private static final String GEITEM = "group";//$NON-NLS-1$

	// ------------------圈子分享项----------------------------
	/**
	 * 圈子分享项标识
	 */
	private static final String CEITEM = "circle";//$NON-NLS-1$

	// ------------------多文档知识生命周期跨模块流程项----------------------------
	/**
	 * 多文档知识生命周期关联模块标识
	 */
	private static final String MULTIDOC_ITEM = "multidocLifeCycleConfig";//$NON-NLS-1$
	/**
	 * 生命周期名称
	 */
	private static final String MULTIDOC_PARAM_NAME = "name";//$NON-NLS-1$
	/**
	 * 文档模块
	 */
	private static final String MULTIDOC_PARAM_MODELNAME = "modelName";//$NON-NLS-1$
	/**
	 * 生命周期流程模块
	 */
	private static final String MULTIDOC_PARAM_CONFIG_MODELNAME = "configModelName";//$NON-NLS-1$
	/**
	 * 模块列表
	 */
	private static volatile List<KmsModule> modules = null;
	/**
	 * 个人管理列表
	 */
	private static List<KmsPersonal> personals = null;

	/**
	 * 基础服务列表
	 */
	private static volatile List<KmsEntry> entrys = null;

	/**
	 * 分享列表
	 */
	private static List<KmsSharePoint> kmsShareSnsList = null;

	/**
	 * 人员列表
	 */
	private static List<KmsSharePoint> kmsSharePersonList = null;

	/**
	 * 群组列表
	 */
	private static List<KmsSharePoint> kmsShareGroupList = null;

	/**
	 * 圈子列表
	 */
	private static List<KmsSharePoint> kmsShareCircleList = null;

	/**
	 * 知识分享列表
	 */
	private static List kmsShareList = null;

	/**
	 * 分享参数
	 */
	private static Map<String, List> kmsShareMap = null;

	/**
	 * 多文档知识生命周期跨模块流程列表
	 */
	private static List<KmsMultidocLifeCycle> kmsMultidocLifeCycleList = null;

	/**
	 * 加载模块参数
	 */
	public static synchronized void initModule() {
		// The list is built in a local variable and stored in the volatile field only after
		// sorting, so a caller of getModules never sees a half-filled or unsorted list.
		List<KmsModule> loaded = new ArrayList<>();
		// Every init method reads this same extension point and keeps only the extensions whose
		// "name" attribute matches its own item constant.
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension: extensions) {
			// ------------------菜单项---------------------------
			if (MITEM.equals(extension.getAttribute("name"))) {//$NON-NLS-1$
				KmsModule module = new KmsModule();
				module.setFdId(
						Plugin.getParamValueString(extension, PARAM_UUID));
				module.setIndexPage(
						Plugin.getParamValueString(extension, PARAM_INDEX));
				module.setTitleMessageKey(
						Plugin.getParamValueString(extension, PARAM_MKEY));
				module.setModulePath(
						Plugin.getParamValueString(extension, PARAM_MPATH));
				module.setNavMessageKey(
						Plugin.getParamValueString(extension, PARAM_NKEY));
				// Integer.valueOf throws NumberFormatException on a non-numeric order, which ends
				// the whole load before the field is assigned, so modules keeps its previous value
				// (null on the first load).
				module.setOrder(Integer
						.valueOf(Plugin.getParamValueString(extension, PARAM_ORDER)));
				loaded.add(module);
			}
		}
		// Sorts ascending by order, for example orders 3, 1, 2 become 1, 2, 3. Collections.sort is
		// stable, so modules with equal orders keep the order in which the extension point
		// returned them.
		Collections.sort(loaded, new Comparator<KmsModule>() {
			@Override
			public int compare(KmsModule m1, KmsModule m2) {
				return m1.getOrder().compareTo(m2.getOrder());
			}
		});
		// A single reference assignment replaces the whole list, so readers see either the old
		// list or the new sorted one.
		modules = loaded;
	}

	/**
	 * 初始化个人管理各项
	 */
	public static synchronized void initPersonal() {
		// Unlike initModule, this method puts a new empty list into the field first, then fills
		// and sorts that list in place.
		personals = new ArrayList<>();
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension: extensions) {
			if (PITEM.equals(extension.getAttribute("name"))) {//$NON-NLS-1$
				// Boolean.valueOf is true only for the text "true" in any letter case. A null,
				// empty or other value gives false, and the item is left out entirely.
				if (Boolean.valueOf(
						Plugin.getParamValueString(extension, PARAM_CDIS))) {
					// 判断是否可见
					KmsPersonal personal = new KmsPersonal();
					personal.setNavMessageKey(
							Plugin.getParamValueString(extension, PARAM_NKEY));
					personal.setOrder(Integer.valueOf(
							Plugin.getParamValueString(extension, PARAM_ORDER)));
					// For every stored item this is true, because it is parsed from the same
					// parameter that already passed the visibility check above.
					personal.setCanDisplay(Boolean.valueOf(
							Plugin.getParamValueString(extension, PARAM_CDIS)));
					personal.setPersonalUrl(
							Plugin.getParamValueString(extension, PARAM_PURL));
					personal.setModelClass(
							Plugin.getParamValueString(extension, PARAM_MCLASS));
					personal.setModulePath(
							Plugin.getParamValueString(extension, PARAM_MPATH));
					personal.setIcon(
							Plugin.getParamValueString(extension, PARAM_ICON));
					personals.add(personal);
				}
			}
		}
		// Items are ordered ascending by their numeric order, and ties keep extension order.
		Collections.sort(personals, new Comparator<KmsPersonal>() {
			@Override
			public int compare(KmsPersonal m1, KmsPersonal m2) {
				return m1.getOrder().compareTo(m2.getOrder());
			}
		});
	}

	/**
	 * 初始化分享各项
	 */
	public static synchronized void initShareSNS() {
		// Same pattern as initPersonal: the field is reset to a new list, then filled with the
		// "sns" extensions and sorted in place.
		kmsShareSnsList = new ArrayList<>();
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension: extensions) {
			if (SITEM.equals(extension.getAttribute("name"))) {//$NON-NLS-1$
				KmsSharePoint kmsShareSns = new KmsSharePoint();
				kmsShareSns.setShareMessageKey(
						Plugin.getParamValueString(extension, PARAM_SMKEY));
				kmsShareSns.setModelName(
						Plugin.getParamValueString(extension, PARAM_MONAME));
				kmsShareSns.setCategoryModelName(
						Plugin.getParamValueString(extension, PARAM_CNAME));
				// A non-numeric order throws and stops the loop, leaving kmsShareSnsList holding
				// only the items added before the failing one, unsorted.
				kmsShareSns.setOrder(Integer.valueOf(
						Plugin.getParamValueString(extension, PARAM_ORDER)));
				kmsShareSns.setPage(
						Plugin.getParamValueString(extension, PARAM_PAGE));
				kmsShareSnsList.add(kmsShareSns);
			}
		}
		Collections.sort(kmsShareSnsList, new Comparator<KmsSharePoint>() {
			@Override
			public int compare(KmsSharePoint m1, KmsSharePoint m2) {
				return m1.getOrder().compareTo(m2.getOrder());
			}
		});
	}

	// ------------------人员分享----------------------
	/**
	 * 初始化人员分享各项
	 */
	public static synchronized void initSharePerson() {
		// Same shape as initShareSNS, but it keeps the "person" extensions. These items are what
		// getPersonByModelClass searches.
		kmsSharePersonList = new ArrayList<>();
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension: extensions) {
			if (PEITEM.equals(extension.getAttribute("name"))) {//$NON-NLS-1$
				KmsSharePoint kmsSharePerson = new KmsSharePoint();
				kmsSharePerson.setShareMessageKey(
						Plugin.getParamValueString(extension, PARAM_SMKEY));
				kmsSharePerson.setModelName(
						Plugin.getParamValueString(extension, PARAM_MONAME));
				kmsSharePerson.setCategoryModelName(
						Plugin.getParamValueString(extension, PARAM_CNAME));
				kmsSharePerson.setOrder(Integer.valueOf(
						Plugin.getParamValueString(extension, PARAM_ORDER)));
				kmsSharePerson.setPage(
						Plugin.getParamValueString(extension, PARAM_PAGE));
				kmsSharePersonList.add(kmsSharePerson);
			}
		}
		Collections.sort(kmsSharePersonList, new Comparator<KmsSharePoint>() {
			@Override
			public int compare(KmsSharePoint m1, KmsSharePoint m2) {
				return m1.getOrder().compareTo(m2.getOrder());
			}
		});
	}

	// ------------------群组分享----------------------
	/**
	 * 初始化群组分享各项
	 */
	public static synchronized void initShareGroup() {
		// Same shape again for "group" extensions. The local variable name is reused from the
		// person variant, but the items land in kmsShareGroupList.
		kmsShareGroupList = new ArrayList<>();
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension: extensions) {
			if (GEITEM.equals(extension.getAttribute("name"))) {//$NON-NLS-1$
				KmsSharePoint kmsSharePerson = new KmsSharePoint();
				kmsSharePerson.setShareMessageKey(
						Plugin.getParamValueString(extension, PARAM_SMKEY));
				kmsSharePerson.setModelName(
						Plugin.getParamValueString(extension, PARAM_MONAME));
				kmsSharePerson.setCategoryModelName(
						Plugin.getParamValueString(extension, PARAM_CNAME));
				kmsSharePerson.setOrder(Integer.valueOf(
						Plugin.getParamValueString(extension, PARAM_ORDER)));
				kmsSharePerson.setPage(
						Plugin.getParamValueString(extension, PARAM_PAGE));
				kmsShareGroupList.add(kmsSharePerson);
			}
		}
		Collections.sort(kmsShareGroupList, new Comparator<KmsSharePoint>() {
			@Override
			public int compare(KmsSharePoint m1, KmsSharePoint m2) {
				return m1.getOrder().compareTo(m2.getOrder());
			}
		});
	}

	// ------------------圈子分享----------------------
	/**
	 * 初始化圈子分享各项
	 */
	public static synchronized void initShareCircle() {
		// Same shape for "circle" extensions. getShareMap consults these only when both sns module
		// folders exist.
		kmsShareCircleList = new ArrayList<>();
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension: extensions) {
			if (CEITEM.equals(extension.getAttribute("name"))) {//$NON-NLS-1$
				KmsSharePoint kmsSharePerson = new KmsSharePoint();
				kmsSharePerson.setShareMessageKey(
						Plugin.getParamValueString(extension, PARAM_SMKEY));
				kmsSharePerson.setModelName(
						Plugin.getParamValueString(extension, PARAM_MONAME));
				kmsSharePerson.setCategoryModelName(
						Plugin.getParamValueString(extension, PARAM_CNAME));
				kmsSharePerson.setOrder(Integer.valueOf(
						Plugin.getParamValueString(extension, PARAM_ORDER)));
				kmsSharePerson.setPage(
						Plugin.getParamValueString(extension, PARAM_PAGE));
				kmsShareCircleList.add(kmsSharePerson);
			}
		}
		Collections.sort(kmsShareCircleList, new Comparator<KmsSharePoint>() {
			@Override
			public int compare(KmsSharePoint m1, KmsSharePoint m2) {
				return m1.getOrder().compareTo(m2.getOrder());
			}
		});
	}

	/**
	 * 初始化多文档知识生命周期跨模块流程各项
	 */
	public static synchronized void initMultidocLifeCycleModuleList() {
		// Lifecycle items are kept in extension order with no sort, and every parameter is stored
		// as the raw string from the extension.
		kmsMultidocLifeCycleList = new ArrayList<>();
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension: extensions) {
			if (MULTIDOC_ITEM.equals(extension.getAttribute("name"))) {//$NON-NLS-1$
				KmsMultidocLifeCycle kmsMultidocLifeCycle = new KmsMultidocLifeCycle();
				kmsMultidocLifeCycle.setName(Plugin.getParamValueString(extension,
						MULTIDOC_PARAM_NAME));
				kmsMultidocLifeCycle.setModelName(Plugin.getParamValueString(
						extension, MULTIDOC_PARAM_MODELNAME));
				kmsMultidocLifeCycle
						.setConfigModelName(Plugin.getParamValueString(
								extension, MULTIDOC_PARAM_CONFIG_MODELNAME));
				kmsMultidocLifeCycleList.add(kmsMultidocLifeCycle);
			}
		}
	}

	/**
	 * 获取所有模块列表
	 *
	 * @return 模块列表
	 */
	public static List<KmsModule> getModules() {
		// 判断模块列表是否已经被初始化
		if (modules == null) {
			// The null check runs outside any lock. Two threads can therefore both call
			// initModule, and each builds a full list; the later assignment wins, and both lists
			// have the same content.
			initModule();
		}
		return modules;
	}

	/**
	 * 获取所有个人模块列表
	 *
	 * @return 模块列表
	 */
	public static List<KmsPersonal> getPersonals() {
		// 判断模块列表是否已经被初始化
		if (personals == null) {
			// Same lazy pattern. After the first call, personals stays non-null, so edits to the
			// extension point are picked up only by calling initPersonal directly.
			initPersonal();
		}
		return personals;
	}

	/**
	 * 获取所有SNS共享模块列表
	 *
	 * @return 共享模块列表
	 */
	public static List<KmsSharePoint> getShareSns() {
		// 判断模块列表是否已经被初始化
		if (kmsShareSnsList == null) {
			initShareSNS();
		}
		return kmsShareSnsList;
	}

	/**
	 * 获取所有人员共享模块列表
	 *
	 * @return 共享模块列表
	 */
	public static List<KmsSharePoint> getSharePerson() {
		// 判断模块列表是否已经被初始化
		if (kmsSharePersonList == null) {
			initSharePerson();
		}
		return kmsSharePersonList;
	}

	/**
	 * 获取所有群组共享模块列表
	 *
	 * @return 群组共享模块列表
	 */
	public static List<KmsSharePoint> getShareGroup() {
		// 判断模块列表是否已经被初始化
		if (kmsShareGroupList == null) {
			initShareGroup();
		}
		return kmsShareGroupList;
	}

	/**
	 * 获取所有圈子共享模块列表
	 *
	 * @return 圈子共享模块列表
	 */
	public static List<KmsSharePoint> getShareCircle() {
		// 判断模块列表是否已经被初始化
		if (kmsShareCircleList == null) {
			initShareCircle();
		}
		return kmsShareCircleList;
	}

	/**
	 * 根据模块path,判断该模块是否已经被添加
	 *
	 * @param modulePath
	 *            模块path参数
	 * @return 判断是否存在
	 */
	public static boolean isExist(String modulePath) {

		// Triggers lazy loading of modules on first use, then compares each module's path with the
		// argument. A null argument never matches, so the result is false.
		List<KmsModule> ms = getModules();
		boolean exist = false;
		// Scans in sorted order and stops at the first module whose path equals the argument.
		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).getModulePath().equals(modulePath)) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * 根据模块id,返回KmsModule模块
	 *
	 * @param uuid
	 *            模块id值
	 * @return KmsModule模块
	 */
	public static KmsModule getModule(String uuid) {
		// Returns the first module whose id equals uuid, or null when none matches or the list is
		// empty.
		List<KmsModule> ms = getModules();
		KmsModule module = null;
		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).getFdId().equals(uuid)) {
				module = ms.get(i);
				break;
			}
		}
		return module;
	}

	/**
	 * 初始化基础服务项
	 */
	public static synchronized void initEntrys() {
		// The second null check inside the synchronized method lets several threads that all saw
		// null in getEntrys run the load once. Later entrants find the field set and do nothing.
		if (entrys == null) {
			List<KmsEntry> loaded = new ArrayList<>();
			IExtensionPoint point = Plugin
					.getExtensionPoint(EXTENSION_POINT_ID);
			IExtension[] extensions = point.getExtensions();
			for (IExtension extension: extensions) {
				if (EITEM.equals(extension.getAttribute("name"))) {//$NON-NLS-1$
					KmsEntry entry = new KmsEntry();
					entry.setUuid(Plugin.getParamValueString(extension,
							PARAM_UUID));
					entry.setModelClass(Plugin.getParamValueString(extension,
							PARAM_MCLASS));
					entry.setModuleMessageKey(Plugin.getParamValueString(extension,
							PARAM_MNAME));
					entry.setOrder(Integer.valueOf(
							Plugin.getParamValueString(extension, PARAM_ORDER)));
					// The service parameter is an object rather than a string and is cast
					// directly. A configured object that is not an IKmsDataBean throws
					// ClassCastException and aborts the load.
					entry.setService(
							(IKmsDataBean) Plugin.getParamValue(extension,
									PARAM_SERVICE));
					entry.setJspUrl(Plugin.getParamValueString(extension,
							PARAM_JSPURL));
					entry.setCategoryClass(Plugin.getParamValueString(extension,
							PARAM_CCLASS));
					entry.setCatePropertyName(Plugin.getParamValueString(
							extension, PARAM_CATE_PROPERTY_NAME));
					// 快速查询排除的属性名，以分号或逗号分隔
					String props = Plugin.getParamValueString(extension,
							PARAM_EXCEPT_PROPS);
					if (StringUtil.isNotNull(props)) {
						// The regex splits on either separator: "a;b,c" gives a, b and c. "a;;b"
						// keeps an empty middle element, while trailing separators produce no
						// empty elements. When props is null or empty, exceptProps is left at
						// whatever KmsEntry holds by default.
						String[] vals = props.split("[;,]");//$NON-NLS-1$
						List list = ArrayUtil.convertArrayToList(vals);
						entry.setExceptProps(list);
					}
					loaded.add(entry);
				}
			}
			Collections.sort(loaded, new Comparator<KmsEntry>() {
				@Override
				public int compare(KmsEntry m1, KmsEntry m2) {
					return m1.getOrder().compareTo(m2.getOrder());
				}
			});
			// The field is assigned only after the sort, which matters because it is volatile and
			// read without a lock by getEntrys.
			entrys = loaded;
		}
	}

	/**
	 * 获取基础服务项列表
	 *
	 * @return 基础服务项列表
	 */
	public static List<KmsEntry> getEntrys() {
		// This is a fast path that skips the lock once entries are loaded. initEntrys repeats the
		// check under its lock.
		if (entrys == null) {
			initEntrys();
		}
		return entrys;
	}

	/**
	 * 获取基础服务项
	 *
	 * @param uuid
	 *            唯一标识
	 * @return entry项
	 */
	public static KmsEntry getEntry(String uuid) {
		// Looks up an entry by its uuid parameter and returns the first match in order, or null.
		List<KmsEntry> ms = getEntrys();
		KmsEntry entry = null;
		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).getUuid().equals(uuid)) {
				entry = ms.get(i);
				break;
			}
		}
		return entry;
	}

	/**
	 * Returns the first loaded entry whose model class equals the argument, or null when there is
	 * none. Entries are searched in ascending order, so with duplicates the lowest order wins.
	 */
	public static KmsEntry getEntryByModelClass(String modelClass) {
		List<KmsEntry> ms = getEntrys();
		KmsEntry entry = null;
		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).getModelClass().equals(modelClass)) {
				entry = ms.get(i);
				break;
			}
		}
		return entry;
	}

	/**
	 * 将对应模块的SNS分享项加入知识分享列表
	 *
	 * @param modelClass
	 *            模块
	 * @return 总是返回null
	 */
	public static KmsSharePoint getSnsByModelClass(String modelClass) {
		// Finds the first sns item whose model name matches, appends it to the shared
		// kmsShareList, and returns null in every case. kmsShareList must already have been
		// created by getShareMap.
		List<KmsSharePoint> ms = getShareSns();
		KmsSharePoint sns = null;
		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).getModelName().equals(modelClass)) {
				sns = ms.get(i);
				kmsShareList.add(sns);
				break;
			}
		}
		return null;
	}

	/**
	 * 将对应模块的人员分享项加入知识分享列表
	 *
	 * @param modelClass
	 *            模块
	 * @return 总是返回null
	 */
	public static KmsSharePoint getPersonByModelClass(String modelClass) {
		// Same append-only pattern for person share items. The return value is always null, so
		// callers use its effect on kmsShareList instead.
		List<KmsSharePoint> ms = getSharePerson();
		KmsSharePoint p = null;
		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).getModelName().equals(modelClass)) {
				p = ms.get(i);
				kmsShareList.add(p);
				break;
			}
		}
		return null;
	}

	/**
	 * 将对应模块的群组分享项加入知识分享列表
	 *
	 * @param modelClass
	 *            模块
	 * @return 总是返回null
	 */
	public static KmsSharePoint getGroupByModelClass(String modelClass) {
		// Appends the first group share item whose model name matches. At most one item is added
		// per call because the loop breaks after the first hit.
		List<KmsSharePoint> ms = getShareGroup();
		KmsSharePoint p = null;
		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).getModelName().equals(modelClass)) {
				p = ms.get(i);
				kmsShareList.add(p);
				break;
			}
		}
		return null;
	}

	/**
	 * 将对应模块的圈子分享项加入知识分享列表
	 * 
	 * @param modelClass
	 *            模块
	 * @return 总是返回null
	 */
	public static KmsSharePoint getCircleByModelClass(String modelClass) {
		// Appends the first circle share item whose model name matches. getShareMap calls it only
		// when both sns module folders are present.
		List<KmsSharePoint> ms = getShareCircle();
		KmsSharePoint p = null;
		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).getModelName().equals(modelClass)) {
				p = ms.get(i);
				kmsShareList.add(p);
				break;
			}
		}
		return null;
	}

	/**
	 * 根据主模块名称找到对应分类
	 *
	 * @param mainModelName
	 *            主模块名称
	 * @return 分类模块名
	 */
	public static String findCategoryModel(String mainModelName) {
		// Returns the category class of the first entry whose model class matches. Null means
		// either no match or a matching entry with no categoryClass configured.
		List<KmsEntry> ms = getEntrys();
		KmsEntry entry = null;
		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).getModelClass().equals(mainModelName)) {
				entry = ms.get(i);
				return entry.getCategoryClass();
			}
		}
		return null;
	}

	/**
	 * 获取分享列表
	 *
	 * @param mainModelName
	 *            关联模块名称
	 * @return 返回Map数据，key为关联模块名称，value为数组，数组中每个值就是KmsSharePoint对象
	 */
	public static synchronized Map<String, List> getShareMap(String mainModelName) {
		// Both shared fields are replaced with new objects rather than cleared, so a map returned
		// by an earlier call keeps its contents. The method is synchronized, so one caller's
		// appends cannot mix into another's list.
		kmsShareList = new ArrayList();
		kmsShareMap = new HashMap<>();
		// 人员分享数据
		getPersonByModelClass(mainModelName);
		// 群组分享数据
		getGroupByModelClass(mainModelName);
		// 圈子分享数据
		if (moduleExist("/sns/group") && moduleExist("/sns/topic")) {//$NON-NLS-1$
			getCircleByModelClass(mainModelName);
		}
		// The list order follows the call order above. For example, if one person item and one
		// group item match but the sns folders are absent, the value is a list with the person
		// item followed by the group item.
		kmsShareMap.put(mainModelName, kmsShareList);
		return kmsShareMap;
	}

	/**
	 *
	 * @param path
	 *            路径名称，如 /sns/group
	 * @return 对应模块是否存在
	 */
	public static boolean moduleExist(String path) {
		// Builds the path by plain string concatenation, so a path starting with "/" such as
		// "/sns/group" is appended directly to the configured root. File.exists is true for a file
		// or a directory.
		Boolean exist = (new File(
				PluginConfigLocationsUtil.getKmssConfigPath() + path))
						.exists();
		return exist;
	}

	/**
	 * 获取多文档知识生命周期跨模块流程各项
	 *
	 * @return 多文档知识生命周期跨模块流程各项
	 */
	public static synchronized List<KmsMultidocLifeCycle> getMultidocLifeCycleModuleList() {
		// 判断多文档知识生命周期跨模块流程列表是否已经被初始化
		if (kmsMultidocLifeCycleList == null) {
			// The getter is synchronized here, unlike the other getters, so loading and the
			// removal below run under the class lock.
			initMultidocLifeCycleModuleList();
		}
		// 判断当前是否为专业版
		if (KmsEditionUtil.isProfessional()) {
			return kmsMultidocLifeCycleList;
		} else {
			// A lifecycle item is removed only when its name equals this localized module label
			// and both model names equal the two fixed class names below. All three must match.
			String moduleName = ResourceUtil
					.getString("kms-common:module.multidoc");//$NON-NLS-1$
			// The removal changes the cached list itself, so once an item is taken out it stays
			// out for every later call, including calls after a professional edition check, until
			// initMultidocLifeCycleModuleList reloads the list.
			for (Iterator<KmsMultidocLifeCycle> it = kmsMultidocLifeCycleList
					.iterator(); it.hasNext();) {
				KmsMultidocLifeCycle multidocLifeCycle = it.next();
				// 非专业版时，去除"多文档知识库>>生命周期管理"
				if (multidocLifeCycle != null && moduleName
						.equals(multidocLifeCycle.getName())
						&& "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge"//$NON-NLS-1$
								.equals(multidocLifeCycle.getModelName())
						&& "com.selnotix.kmss.kms.common.model.KmsMultidocLifeCycleConfig"//$NON-NLS-1$
								.equals(multidocLifeCycle.getConfigModelName())) {
					// Removing through the iterator avoids the ConcurrentModificationException
					// that list.remove would raise inside this loop.
					it.remove();
				}
			}
			return kmsMultidocLifeCycleList;
		}

	}
}
