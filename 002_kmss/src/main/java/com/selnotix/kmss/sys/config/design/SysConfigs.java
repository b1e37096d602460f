/*
 * Loads every design.xml that ConfigLocationsUtil finds into static, process-wide caches, and
 * serves module, portlet, relation, search, flow and other design entries from them. Betwixt reads
 * each file into SysConfigs beans and calls their add methods. Those methods file each entry into
 * a named list or map in cfgCache, while modules go to moduleCache keyed by URL prefix. Once all
 * files are read, modules deeper than two path levels are merged into their two-level parent. One
 * static read/write lock guards all caches: add methods take the write lock, getters take the read
 * lock, and init holds the write lock for the whole load.
 */
package com.selnotix.kmss.sys.config.design;

import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.config.xml.DesignXmlReaderRefreshEvent;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import java.beans.Introspector;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.betwixt.ElementDescriptor;
import org.apache.commons.betwixt.expression.MethodUpdater;
import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 	系统模块配置信息
 */
public class SysConfigs {
	private static final Logger logger = LoggerFactory.getLogger(SysConfigs.class);
	/**
	 * Set only after a full load completes, and read without the lock by getInstance and the cache
	 * helpers. While it is false the helpers create missing entries; once it is true they treat a
	 * missing registered entry as lost.
	 */
	private volatile static boolean isInit = false;
	private static final KmssCache cfgCache = new KmssCache(SysConfigs.class).setAfterCommit(false);
	/**
	 * Names of the cfgCache entries created during loading; a registered name absent from the
	 * cache after loading makes the helpers run a full reload.
	 */
	private static final List<String> keys = new Vector<String>();
	/**
	 * URL prefixes such as /km/review/ of modules whose design file failed to parse; getModule
	 * throws for them and combin skips merging into them.
	 */
	private static final List<String> errorModules = new Vector<String>();
	/**
	 * Modules keyed by URL prefix; getModule returns one only if the modules list in cfgCache also
	 * holds a matching SysCfgModuleInfo.
	 */
	private static final KmssCache moduleCache = new KmssCache(
			SysCfgModule.class, 1000).setAfterCommit(false);
	/**
	 * One reentrant lock for all static caches, so init can hold the write lock while the add
	 * methods it triggers take it again on the same thread.
	 */
	private static final ReadWriteLock _lock = new ReentrantReadWriteLock();
	protected static final Lock readLock = _lock.readLock();
	protected static final Lock writeLock = _lock.writeLock();

	/**
	 * Loads the configuration on first use; the returned object holds no state and only gives
	 * access to the static caches.
	 */
	public static SysConfigs getInstance() {
		if (!isInit)
			init();
		return new SysConfigs();
	}

	/**
	 * Forces a full load even after one has completed; isInit is cleared first because init
	 * returns at once while it is set.
	 */
	public static void reload() {
		isInit = false;
		init();
	}

	/**
	 * The synchronized modifier serialises loaders, and the isInit check lets threads that waited
	 * on the monitor return once another thread has loaded. The write lock keeps readers out while
	 * the caches are cleared and refilled.
	 */
	private synchronized static void init() {
		if (isInit)
			return;

		writeLock.lock();

		try {
			logger.info("config loading...");

			// Everything is cleared before parsing, so entries from files no longer present do not
			// survive. Because isInit is false here, the cache helpers create fresh entries.
			cfgCache.clear(true);
			moduleCache.clear(true);
			keys.clear();
			errorModules.clear();

			String basePath = ConfigLocationsUtil.getWebContentPath();
			String[] files = ConfigLocationsUtil.getConfigLocationArray(
					basePath, "design.xml", basePath);
			// Each file's root element becomes a new SysConfigs whose add methods file entries
			// into the shared static caches.
			BeanReader xmlReader = new BeanReader();
			xmlReader.registerBeanClass(SysConfigs.class);
			bindAdders(xmlReader, SysConfigs.class, SysCfgModule.class, SysCfgFilters.class);
			// A file that fails is logged and its module recorded, and loading goes on with the
			// next file.
			for (int i = 0; i < files.length; i++) {
				try {
					parse(xmlReader, files[i]);
				} catch (Exception e) {
					logger.error(new StringBuilder("加载设计资源").append(files[i]).append("时发生错误")
							.toString(), e);
					// The module prefix is the directory under /WEB-INF/KmssConfig/, cut to at
					// most three levels, and 20 is the length of that marker. For example,
					// .../KmssConfig/km/review/design.xml gives /km/review/, and
					// .../KmssConfig/a/b/c/d/design.xml gives /a/b/c/.
					String path = files[i].replace('\\', '/');
					int markerIndex = path
							.lastIndexOf("/WEB-INF/KmssConfig/");
					int slashIndex = path.lastIndexOf("/");
					if (markerIndex != -1 && slashIndex != -1) {
						path = path.substring(markerIndex + 20, slashIndex);
						String[] paths = path.split("/");
						if (paths.length > 3) {
							errorModules.add(new StringBuilder("/")
									.append(paths[0]).append("/")
									.append(paths[1]).append("/")
									.append(paths[2]).append("/").toString());
						} else {
							errorModules.add(new StringBuilder("/").append(path)
									.append("/").toString());
						}
					}
				}
			}
			// Runs after every file is read, so a child module parsed before its parent is still
			// merged.
			combin();

			// Reached only when the whole load succeeded; after an exception isInit stays false
			// and the next getInstance tries again.
			isInit = true;

			logger.info("config loaded.");
		} catch (Exception ex) {
			logger.error("加载设计资源时发生错误", ex);
		} finally {
			writeLock.unlock();
		}
		// 通知依赖设计信息的注册（如业务建模的portlet）重新执行；上下文尚未就绪时不通知
		if (isInit && SpringBeanUtil.getApplicationContext() != null) {
			try {
				SpringBeanUtil.getApplicationContext().publishEvent(new DesignXmlReaderRefreshEvent(SysConfigs.class));
			} catch (IllegalStateException e) {
				logger.warn("设计资源已加载，但应用上下文尚未就绪，未发布刷新事件");
			}
		}
	}

	/**
	 * Re-reads one design file for the module at urlPrefix without clearing the other caches, and
	 * does nothing before the first full load. Map entries the file adds again are put back under
	 * the same keys.
	 */
	public static void reload(String file, String urlPrefix) {
		if (!isInit) {
			return;
		}
		// getModule throws here if urlPrefix is listed in errorModules, before any cache is
		// touched.
		SysCfgModule old = SysConfigs.getInstance().getModule(urlPrefix);
		writeLock.lock();

		try {
			if (getListInCache("modules").contains(
					new SysCfgModuleInfo(urlPrefix))) {
				getListInCache("modules").remove(old);
			}
			// The module is dropped from the cache, the key list and the error list, so addModule
			// stores the re-parsed module as new instead of merging it into the old one.
			moduleCache.remove(urlPrefix);
			keys.remove(urlPrefix);
			logger.info("config reload...");

			errorModules.remove(urlPrefix);

			BeanReader xmlReader = new BeanReader();
			xmlReader.registerBeanClass(SysConfigs.class);
			bindAdders(xmlReader, SysConfigs.class, SysCfgModule.class, SysCfgFilters.class);

			try {
				parse(xmlReader, file);
			} catch (Exception e) {
				logger.error(new StringBuilder("重新加载设计资源").append(file).append("时发生错误")
						.toString(), e);
				// A failure records the module prefix as init does, so the module stays disabled
				// until a later reload parses it.
				String path = file.replace('\\', '/');
				int markerIndex = path
						.lastIndexOf("/WEB-INF/KmssConfig/");
				int slashIndex = path.lastIndexOf("/");
				if (markerIndex != -1 && slashIndex != -1) {
					path = path.substring(markerIndex + 20, slashIndex);
					String[] paths = path.split("/");
					if (paths.length > 3) {
						errorModules.add(new StringBuilder("/").append(paths[0])
								.append("/").append(paths[1]).append("/")
								.append(paths[2]).append("/").toString());
					} else {
						errorModules.add(new StringBuilder("/").append(path)
								.append("/").toString());
					}
				}
			}
			// combin walks every module again, not only the reloaded one.
			combin();
			logger.info("config reload done.");
		} catch (Exception ex) {
			logger.error("重新加载设计资源时发生错误", ex);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * betwixt binds a one-argument adder only to a List property: an adder whose property is a Map
	 * (addSearch, addFilter, ...) or has no getter (SysCfgModule.addFilters, addTreeNodes) is bound
	 * here to an element named after it: {@code <search>} in {@code <SysConfigs>},
	 * {@code <filters>} in {@code <module>}, {@code <filter>} in {@code <filters>}.
	 */
	private static void bindAdders(BeanReader xmlReader, Class<?>... types) throws Exception {
		for (Class<?> type : types) {
			ElementDescriptor root = xmlReader.getXMLIntrospector().introspect(type)
					.getElementDescriptor();
			List<ElementDescriptor> elements = new ArrayList<ElementDescriptor>(
					Arrays.asList(root.getElementDescriptors()));
			for (Method method : type.getMethods()) {
				// Candidates are public one-argument methods named add..., inherited ones included
				// because getMethods is used.
				if (!method.getName().startsWith("add") || method.getParameterTypes().length != 1) {
					continue;
				}
				// The element name is the rest of the method name with its first letter lowered:
				// addFtSearch gives ftSearch, and addTreeNodes gives treeNodes.
				String name = Introspector.decapitalize(method.getName().substring(3));
				// a List's element sits in its wrapper, as <module> in <moduleInfoList>
				boolean bound = false;
				// A name already present at the root level, or one level below it, is left to
				// betwixt's own binding, so no adder is bound twice.
				for (ElementDescriptor element : root.getElementDescriptors()) {
					bound |= name.equals(element.getLocalName());
					for (ElementDescriptor child : element.getElementDescriptors()) {
						bound |= name.equals(child.getLocalName());
					}
				}
				if (!bound) {
					// The new element passes an object of the adder's parameter type to the adder
					// through MethodUpdater; being hollow, its content is read as that bean.
					ElementDescriptor element = new ElementDescriptor(name);
					element.setUpdater(new MethodUpdater(method));
					element.setPropertyType(method.getParameterTypes()[0]);
					element.setSingularPropertyType(method.getParameterTypes()[0]);
					element.setHollow(true);
					elements.add(element);
				}
			}
			// addElementDescriptor would drop the introspected elements
			root.setElementDescriptors(elements.toArray(new ElementDescriptor[elements.size()]));
		}
	}

	/** a URL, or a path in the file system (as ConfigLocationsUtil gives them) */
	private static void parse(BeanReader xmlReader, String file) throws Exception {
		// A colon past the second character marks a URL such as file:/..., whose colon is at index
		// 4. A Windows path C:\... has its colon at index 1 and is read as a file, as is any path
		// with no colon.
		if (file.indexOf(':') > 1) {
			xmlReader.parse(file);
		} else {
			xmlReader.parse(new File(file));
		}
	}

	/**
	 * Betwixt calls this for each module element. The first definition for a URL prefix is stored,
	 * and later ones with the same prefix are merged into it with SysCfgModule.combine.
	 */
	public void addModule(SysCfgModule newModule) throws Exception {
		writeLock.lock();

		try {
			// Roles also listed as area roles are dropped before the module is stored or merged.
			cleanRoles(newModule);
			SysCfgModule module = (SysCfgModule) moduleCache.get(newModule
					.getUrlPrefix());
			List modules = getListInCache("modules");
			if (module == null) {
				if (logger.isDebugEnabled())
					logger.debug(new StringBuilder("加载设计资源信息：").append(
							newModule.getUrlPrefix()).toString());
				moduleCache.put(newModule.getUrlPrefix(), newModule);
				modules.add(new SysCfgModuleInfo(newModule));
			} else {
				if (logger.isDebugEnabled())
					logger.debug(new StringBuilder("合并设计资源信息：").append(
							newModule.getUrlPrefix()).toString());
				module.combine(newModule);
				// The list entry is replaced only when the new part carries a message key; indexOf
				// finds the old entry through SysCfgModuleInfo equality.
				if (StringUtil.isNotNull(newModule.getMessageKey())) {
					SysCfgModuleInfo info = new SysCfgModuleInfo(newModule);
					int i = modules.indexOf(info);
					modules.set(i, info);
				}
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * 将多于两级路径的模块的设计信息与其对应的二级模块合并
	 * 
	 * @throws Exception
	 */
	private static void combin() throws Exception {
		// 遍历模块，进行合并
		List<SysCfgModuleInfo> modules = getListInCache("modules");
		// For example, /km/review/sub/ reduces to /km/review/, and if that module exists and did
		// not fail to load, the sub-module is merged into it. A two-level prefix reduces to itself
		// and a one-level prefix comes back unchanged, so both are skipped.
		for (Iterator it = modules.iterator(); it.hasNext();) {
			SysCfgModuleInfo info = (SysCfgModuleInfo) it.next();
			// 获取模块url前缀，截取二级路径作为对应的二级模块
			String prefix = info.getUrlPrefix();
			String modulePath = getModulePath(prefix, 2);
			if (StringUtil.isNotNull(prefix) && !prefix.equals(modulePath)
					&& !errorModules.contains(modulePath)) {
				SysCfgModule module = (SysCfgModule) moduleCache
						.get(modulePath);
				if (module != null) {
					if (logger.isDebugEnabled())
						logger.debug(new StringBuilder("模块：").append(prefix)
								.append("对应design配置合并至模块：").append(modulePath)
								.toString());
					// The sub-module stays cached under its own prefix after its content is merged
					// into the parent.
					SysCfgModule thirdModule = (SysCfgModule) moduleCache.get(info.getUrlPrefix());
					module.combine(thirdModule, true);
				}
			}
		}
	}

	/**
	 * remove the roles that are also area roles
	 * 
	 * @param module
	 */
	private void cleanRoles(SysCfgModule module) {
		String roles = module.getRoles();
		String areaRoles = module.getAreaRoles();
		// Nothing changes when either list is empty as StringUtil.isNotNull judges it.
		if (!StringUtil.isNotNull(roles) || !StringUtil.isNotNull(areaRoles)) {
			return;
		}
		// Tabs and newlines are removed, then both lists are split on commas or semicolons with
		// their surrounding blanks. For example, roles "r1, r2;r3" and area roles "r2" give [r1,
		// r2, r3] and [r2], and the result is "r1;r3".
		roles = roles.replaceAll("[\n\t]", "");
		areaRoles = areaRoles.replaceAll("[\n\t]", "");
		String[] roleArr = roles.split("\\s*[,;]\\s*");
		String[] refArr = areaRoles.split("\\s*[,;]\\s*");
		roleArr = cleanStringArray(roleArr, refArr);
		StringBuilder sb = new StringBuilder();
		for (String str : roleArr) {
			if (StringUtil.isNotNull(str)) {
				sb.append(";");
				sb.append(str);
			}
		}
		// The leading separator is cut off; if every role was removed, roles becomes null, not an
		// empty string.
		roles = (sb.length() < 1) ? null : sb.substring(1);
		module.setRoles(roles);
	}

	/**
	 * 
	 * @param srcArr
	 * @param refArr
	 * @return array after removing the elements also in refArr
	 */
	private String[] cleanStringArray(String[] srcArr, String[] refArr) {
		// The input array itself is returned when either array is null or empty.
		if (srcArr == null || srcArr.length < 1 || refArr == null
				|| refArr.length < 1) {
			return srcArr;
		}
		List<String> srcList = new Vector<String>(Arrays.asList(srcArr));
		List<String> refList = Arrays.asList(refArr);
		String str;
		for (int i = 0; i < srcList.size(); i++) {
			str = srcList.get(i);
			if (StringUtil.isNotNull(str) && refList.contains(str)) {
				// The index steps back after a removal so the element that moved into this slot is
				// also checked, and every copy of a reference value is removed. Empty strings are
				// kept here and skipped by cleanRoles.
				srcList.remove(i);
				i--;
			}
		}
		String[] rtnArr = new String[srcList.size()];
		srcList.toArray(rtnArr);
		return rtnArr;
	}

	public SysCfgModule getModule(String path) {
		readLock.lock();

		try {
			// Checked before the caches, so a disabled prefix throws even if moduleCache still
			// holds an entry for it.
			if (errorModules.contains(path)) {
				throw new RuntimeException(new StringBuilder("模块（").append(path)
						.append("）由于设计信息加载，已被禁用").toString());
			}
			if (getListInCache("modules").contains(
					new SysCfgModuleInfo(path))) {
				return (SysCfgModule) moduleCache.get(path);
			}
			return null;
		} finally {
			readLock.unlock();
		}
	}

	public List getModuleInfoList() {
		readLock.lock();

		try {
			return getListInCache("modules");
		} finally {
			readLock.unlock();
		}
	}

	public Map getAuthfieldFilter() {
		readLock.lock();

		try {
			return getMapInCache("authfieldFilter");
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Maps a model name to its filters, replacing any earlier entry for that model.
	 */
	static void addAuthfieldFilter(SysCfgFilters filters) {
		writeLock.lock();

		try {
			getMapInCache("authfieldFilter").put(filters.getModelName(),
					filters.getFilters());
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Finds the module for a request URL and hands it the validator context; nothing happens for
	 * URLs with fewer than three parts after splitting on a slash.
	 */
	public void loadAuthValidator(ValidatorRequestContext validatorContext) {
		String modulePath = validatorContext.getRequestUrl();
		// 63 is the character code of '?', so the query string is cut off before the path is
		// split.
		int i = modulePath.indexOf(63);
		if (i > -1) {
			modulePath = modulePath.substring(0, i);
		}
		// The leading slash yields an empty first part: /km/review/x.do splits into "", km, review
		// and x.do.
		String[] paths = modulePath.split("/");
		if (paths.length < 3) {
			return;
		}
		SysCfgModule module = null;
		if (RequestUtils.isDataUri(modulePath)) {
			// For a data URI, the second part may join a module path with hyphens. For
			// /x/km-review/..., /x/km-review/ is tried first, then /km/review/.
			modulePath = new StringBuilder("/").append(paths[1]).append("/")
					.append(paths[2]).append("/").toString();
			module = getModule(modulePath);
			if (module == null) {
				modulePath = new StringBuilder("/").append(
						paths[2].replace("-", "/")).append("/").toString();
				module = getModule(modulePath);
			}
		} else {
			// Other URLs try the first two parts, then the first three: /sys/org/person/list.do
			// tries /sys/org/, then /sys/org/person/. A disabled prefix makes getModule throw to
			// the caller.
			modulePath = new StringBuilder("/").append(paths[1]).append("/")
					.append(paths[2]).append("/").toString();
			module = getModule(modulePath);
			if ((module == null) && (paths.length > 3)) {
				modulePath = new StringBuilder("/").append(paths[1]).append("/")
						.append(paths[2]).append("/").append(paths[3])
						.append("/").toString();
				module = getModule(modulePath);
			}
		}
		if (module == null) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("模块路径：").append(modulePath)
						.append("未定义").toString());
			}
		} else {
			// The module's default validator is set on the context before the module loads its own
			// validators into it.
			validatorContext.setModuleValidator(module.getDefaultValidator());
			module.loadAuthValidator(validatorContext);
		}
	}

	public Map getPortlets() {
		readLock.lock();

		try {
			return getMapInCache("portlets");
		} finally {
			readLock.unlock();
		}
	}

	public void addPortlet(SysCfgPortlet portlet) {
		writeLock.lock();

		try {
			Map portlets = getMapInCache("portlets");
			// Portlets are grouped in lists by module key, or by message key when the module key
			// is empty, and kept in the order read.
			String moduleKey = portlet.getModuleKey();
			if (StringUtil.isNull(moduleKey)) {
				moduleKey = portlet.getMessageKey();
			}
			List list = (List) portlets.get(moduleKey);
			if (list == null) {
				list = new Vector();
				portlets.put(moduleKey, list);
			}
			list.add(portlet);
		} finally {
			writeLock.unlock();
		}
	}

	public SysCfgRelation getRelation(String modelName) {
		readLock.lock();

		try {
			return (SysCfgRelation) getMapInCache("relations")
					.get(modelName);
		} finally {
			readLock.unlock();
		}
	}

	public Map getRelations() {
		readLock.lock();
		try {
			return getMapInCache("relations");
		} finally {
			readLock.unlock();
		}
	}

	public void addRelation(SysCfgRelation relation) {
		writeLock.lock();
		try {
			getMapInCache("relations").put(relation.getModelName(),
					relation);
		} finally {
			writeLock.unlock();
		}
	}

	public List getQuartzs() {
		readLock.lock();
		try {
			return getListInCache("quartzs");
		} finally {
			readLock.unlock();
		}
	}

	public void addQuartz(SysCfgQuartz quartz) {
		writeLock.lock();
		try {
			getListInCache("quartzs").add(quartz);
		} finally {
			writeLock.unlock();
		}
	}

	public SysCfgSearch getSearch(String modelName) {
		readLock.lock();
		try {
			return (SysCfgSearch) getMapInCache("searchs")
					.get(modelName);
		} finally {
			readLock.unlock();
		}
	}

	public void addSearch(SysCfgSearch search) {
		writeLock.lock();
		try {
			getMapInCache("searchs").put(search.getModelName(), search);
		} finally {
			writeLock.unlock();
		}
	}

	public Map getSearchs() {
		readLock.lock();
		try {
			return getMapInCache("searchs");
		} finally {
			readLock.unlock();
		}
	}

	public Map getFtSearchs() {
		readLock.lock();
		try {
			return getMapInCache("ftSearchs");
		} finally {
			readLock.unlock();
		}
	}

	public void addFtSearch(SysCfgFtSearch ftSearch) {
		writeLock.lock();
		try {
			getMapInCache("ftSearchs").put(ftSearch.getModelName(),
					ftSearch);
		} finally {
			writeLock.unlock();
		}
	}

	public Map getBookmarks() {
		readLock.lock();
		try {
			return getMapInCache("bookmarks");
		} finally {
			readLock.unlock();
		}
	}

	public void addBookmarks(SysCfgBookmark bookmark) {
		writeLock.lock();
		try {
			getMapInCache("bookmarks").put(bookmark.getModelName(),
					bookmark);
		} finally {
			writeLock.unlock();
		}
	}

	public Map getHomePages() {
		readLock.lock();
		try {
			return getMapInCache("homePages");
		} finally {
			readLock.unlock();
		}
	}

	public void addHomePage(SysCfgHomePage homePage) {
		writeLock.lock();
		try {
			getMapInCache("homePages").put(homePage.getUrlPrefix(),
					homePage);
		} finally {
			writeLock.unlock();
		}
	}

	public Map getProfileConfigs() {
		readLock.lock();
		try {
			return getMapInCache("profileConfigs");
		} finally {
			readLock.unlock();
		}
	}

	public void addProfileConfig(SysCfgProfileConfig profileConfig) {
		writeLock.lock();
		try {
			// Grouped by sub-type when one is set, else by type: a config with type a and sub-type
			// b is listed under b only.
			String type = profileConfig.getType();
			String subType = profileConfig.getSubType();
			if (StringUtil.isNotNull(subType)) {
				type = subType;
			}
			Map profileConfigMap = getMapInCache("profileConfigs");
			List<SysCfgProfileConfig> profileConfigList = (List) profileConfigMap
					.get(type);
			if (profileConfigList == null) {
				profileConfigList = new Vector<SysCfgProfileConfig>();
				profileConfigMap.put(type, profileConfigList);
			}
			profileConfigList.add(profileConfig);
		} finally {
			writeLock.unlock();
		}
	}

	public Map getCategoryMngs() {
		this.readLock.lock();
		try {
			return getMapInCache("categoryMngs");
		} finally {
			this.readLock.unlock();
		}
	}

	public void addCategoryMng(SysCfgCategoryMng categoryMng) {
		this.writeLock.lock();
		try {
			getMapInCache("categoryMngs").put(
					categoryMng.getModelName(), categoryMng);
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * 根据触发流程的模板文档名称获取流程配置信息
	 * 
	 * @param templateModelName
	 *            >> 触发流程的文档类名
	 * @return
	 */
	public SysCfgFlowDef getFlowDefByTemplate(String templateModelName,
			String key) {
		this.readLock.lock();
		try {
			// Template entries are a map from key to flow definition for each template model name,
			// filled by addFlowDef; an unknown template gives null.
			Map map = (Map) getMapInCache("flowDefByTemplate").get(
					templateModelName);
			if (map == null) {
				return null;
			}
			return (SysCfgFlowDef) map.get(key);
		} finally {
			this.readLock.unlock();
		}
	}

	/**
	 * 根据流程文档名称获取流程配置信息
	 * 
	 * @param modelName
	 *            >> 流程文档类名
	 * @return
	 */
	public SysCfgFlowDef getFlowDefByMain(String modelName) {
		this.readLock.lock();
		try {
			// 多维文档与维基文档使用知识库文档的流程配置
			if (StringUtils.equals(modelName,
					"com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge")
					|| StringUtils
							.equals(modelName,
									"com.selnotix.kmss.kms.wiki.model.KmsWikiMain")) {
				modelName = "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc";
			}
			return (SysCfgFlowDef) getMapInCache("flowDefByMain").get(modelName);
		} finally {
			this.readLock.unlock();
		}
	}

	/**
	 * 获取按流程文档类名索引的流程配置
	 * 
	 * @return
	 */
	public Map getFlowDefByMain() {
		this.readLock.lock();
		try {
			return getMapInCache("flowDefByMain");
		} finally {
			this.readLock.unlock();
		}
	}

	/**
	 * 添加文档的流程关联关系
	 * 
	 * @param flowDef
	 */
	public void addFlowDef(SysCfgFlowDef flowDef) {
		this.writeLock.lock();
		try {
			// 把流程添加到Template缓存中
			Map tDefMap = getMapInCache("flowDefByTemplate");
			// A flow without a template model name is indexed only by its own model name.
			String templateModelName = flowDef.getTemplateModelName();
			if (templateModelName != null) {
				Map keyMap = (Map) tDefMap.get(flowDef.getTemplateModelName());
				if (keyMap == null) {
					// Inner maps are ConcurrentHashMap, like the cached maps, so a null key or
					// flow throws NullPointerException, which the catch below logs.
					keyMap = new ConcurrentHashMap();
					tDefMap.put(flowDef.getTemplateModelName(), keyMap);
				}
				keyMap.put(flowDef.getKey(), flowDef);
			}

			// 把流程添加到Main缓存中
			Map mDefMap = getMapInCache("flowDefByMain");
			// A later flow with the same model name replaces the earlier one here, while the
			// template index keeps both if their keys differ.
			mDefMap.put(flowDef.getModelName(), flowDef);
		} catch (Exception ex) {
			// Failures are logged and not rethrown, so the parse of the rest of the file
			// continues.
			logger.error("addFlowDef error:", ex);
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * 获取所有流程信息
	 * 
	 * @return
	 */
	public List<SysCfgFlowDef> getAllFlowDef() {
		this.readLock.lock();
		try {
			// Built from the by-main index in a new Vector, so it holds one flow per model name.
			return new Vector(getMapInCache("flowDefByMain").values());
		} finally {
			this.readLock.unlock();
		}
	}

	public List getTreeNodes(String type) {
		this.readLock.lock();
		try {
			Map treeNodeMap = getMapInCache("treeNodeMap");
			// Returns null for a type that has no nodes.
			return (List) treeNodeMap.get(type);
		} finally {
			this.readLock.unlock();
		}
	}

	public void addTreeNodes(SysCfgTreeNodes treeNodes) {
		this.writeLock.lock();
		try {
			Map treeNodeMap = getMapInCache("treeNodeMap");
			List list = (List) treeNodeMap.get(treeNodes.getType());
			if (list == null) {
				list = new Vector();
				treeNodeMap.put(treeNodes.getType(), list);
			}
			// Nodes from every treeNodes element of the same type are appended to one list.
			list.addAll(treeNodes.getTreeNodes());
		} finally {
			this.writeLock.unlock();
		}
	}

	protected static void combineProperty(Object sObject, Object tObject,
			String propertys) throws Exception {
		// Fills gaps only. With "name:icon", name and icon are each copied from sObject to tObject
		// when tObject's value reads as null through BeanUtils; values already set are kept.
		String[] propertyArr = propertys.split(":");
		for (int i = 0; i < propertyArr.length; i++) {
			if (BeanUtils.getProperty(tObject, propertyArr[i]) == null) {
				BeanUtils.copyProperty(tObject, propertyArr[i],
						BeanUtils.getProperty(sObject, propertyArr[i]));
			}
		}
	}

	/**
	 * 
	 * @param currPath
	 *            当前级别modulePath
	 * @return 截取至指定级别的模块路径；路径层级不足指定级别时返回currPath本身
	 */
	protected static String getModulePath(String currPath, int level) {
		// Leading and trailing slashes are stripped before splitting, then the first level parts
		// are rejoined inside slashes. With level 2, /a/b/c/ and a/b/c both give /a/b/, while /a/
		// has one part and comes back as /a/.
		String splitStr = "/";
		String prefix = currPath;
		if (StringUtil.isNotNull(prefix) && prefix.startsWith(splitStr)) {
			prefix = prefix.substring(1);
		}
		if (StringUtil.isNotNull(prefix) && prefix.endsWith(splitStr)) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		String[] paths = prefix.split(splitStr);
		if (level > paths.length) {
			return currPath;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(splitStr);
		for (int i = 0; i < level; ++i) {
			if (i < paths.length)
				sb.append(paths[i]).append(splitStr);
		}
		return sb.toString();
	}

	/**
	 * During loading, a missing list is created, cached and registered in keys. After loading, a
	 * registered name missing from the cache triggers a full reload and a second lookup. A name
	 * still missing, or never registered, gets an empty Vector that is not cached, so additions to
	 * it are not kept.
	 */
	private static List getListInCache(String name) {
		List rtnVal = (List) cfgCache.get(name);
		if (rtnVal == null) {
			if (isInit) {
				if (keys.contains(name)) {
					// Getters call this while holding the read lock, which ReentrantReadWriteLock
					// cannot upgrade to the write lock that reload needs.
					reloadOutsideReadLock();
					rtnVal = (List) cfgCache.get(name);
				}
				if (rtnVal == null) {
					return new Vector();
				}
			} else {
				rtnVal = new Vector();
				cfgCache.put(name, rtnVal);
				if (!keys.contains(name)) {
					keys.add(name);
				}
			}
		}
		return rtnVal;
	}

	/**
	 * Releases the read holds of the current thread around reload, then takes them again.
	 */
	private static void reloadOutsideReadLock() {
		ReentrantReadWriteLock lock = (ReentrantReadWriteLock) _lock;
		// A thread holding the write lock can take it again, so it keeps its holds. Otherwise
		// every read hold of this thread is released, since asking for the write lock while
		// holding read holds would block forever.
		int holds = lock.isWriteLockedByCurrentThread() ? 0 : lock.getReadHoldCount();
		for (int i = 0; i < holds; i++) {
			readLock.unlock();
		}
		try {
			reload();
		} finally {
			// The holds are taken back even if reload fails, so the callers' finally blocks still
			// balance their unlock calls.
			for (int i = 0; i < holds; i++) {
				readLock.lock();
			}
		}
	}

	/**
	 * Same rules as getListInCache, with ConcurrentHashMap in place of Vector. Such maps reject
	 * null keys and values, so an add method given an entry with a null model name throws
	 * NullPointerException.
	 */
	private static Map getMapInCache(String name) {
		Map rtnVal = (Map) cfgCache.get(name);
		if (rtnVal == null) {
			if (isInit) {
				if (keys.contains(name)) {
					reloadOutsideReadLock();
					rtnVal = (Map) cfgCache.get(name);
				}
				if (rtnVal == null) {
					return new ConcurrentHashMap();
				}
			} else {
				rtnVal = new ConcurrentHashMap();
				cfgCache.put(name, rtnVal);
				if (!keys.contains(name)) {
					keys.add(name);
				}
			}
		}
		return rtnVal;
	}
}
