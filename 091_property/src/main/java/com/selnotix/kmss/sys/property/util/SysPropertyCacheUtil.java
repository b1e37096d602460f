/*
 * Keeps in-memory copies of four kinds of property records: defines, filter settings, templates
 * and database tables. Each kind is loaded in full from its Spring service bean, copied into
 * inner-class snapshots of SysPropertyCache, and searched by linear scans. A list is loaded on its
 * first read under its own lock, and each reload builds a new list before swapping the volatile
 * reference, so readers see either the old list or the new one. A reload started on this node
 * broadcasts the name of the matching clusterReload method, and that method reloads without
 * broadcasting again. Templates hold DefineCache objects resolved through the define cache.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.property.model.SysPropertyDbTable;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.spring.message.SysPropertyCacheMessage;
import com.selnotix.kmss.sys.property.util.SysPropertyCache.DbTableCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCache.DefineCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCache.FilterSettingCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCache.TemplateCache;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SysPropertyCacheUtil {

	/**
	 * Null until the first read or reload. This class only replaces the whole list and never edits
	 * it, so volatile is enough for readers outside the lock to see the new list.
	 */
	private static volatile List<DefineCache> defineCache = null;

	/**
	 * Shared by the lazy load in getDefineCache and by reloadDefineCache, so two define loads
	 * cannot interleave; each of the other three caches pairs with its own lock in the same way.
	 */
	private static Object defineSync = new Object();
	
	private static volatile List<TemplateCache> templateCache = null;

	private static Object templateSync = new Object();
	
	private static volatile List<FilterSettingCache> filterSettingCache = null;

	private static Object filterSettingSync = new Object();
	
	private static volatile List<DbTableCache> dbTableCache = null;

	private static Object dbTableSync = new Object();

	/**
	 * The cache entry classes are inner classes, so they need this outer instance to be created.
	 */
	private static SysPropertyCache sysPropertyCache = new SysPropertyCache();
	
	/**
	 * Sent in every cluster message along with the name of the method to run.
	 */
	private static String beanName = ModelUtil.getModelClassName(new SysPropertyCacheUtil());

	/**
	 * Called only after a local reload, with a clusterReload method name, so receiving nodes
	 * refresh without sending the message on.
	 */
	private static void sendToOther(String methodName) throws Exception{
		MessageCenter center = MessageCenter.getInstance();
        center.sendToOther(new SysPropertyCacheMessage(beanName,methodName));
	}

	/**
	 * Defines load before templates because reloadTemplateCache resolves its references through
	 * getDefineById. Each step broadcasts, so one call sends four messages.
	 */
	public static void reloadAll() throws Exception{
		reloadDefineCache(true);
		reloadFilterSettingCache(true);
		reloadTemplateCache(true);
		reloadDbTableCache(true);
	}

	/**
	 * Double-checked loading: the outer check skips the lock once the list exists, and the inner
	 * check stops a waiting thread from loading a second time. The first load also broadcasts,
	 * because it passes true. Re-entering defineSync inside reloadDefineCache is allowed because
	 * Java monitors are reentrant.
	 */
	public static List<DefineCache> getDefineCache() throws Exception {
		if (defineCache == null) {
			synchronized (defineSync) {
				if (defineCache == null) {
					reloadDefineCache(true);
				}
			}
		}
		return defineCache;
	}

	public static List<FilterSettingCache> getFilterSettingCache() throws Exception {
		if (filterSettingCache == null) {
			synchronized (filterSettingSync) {
				if (filterSettingCache == null) {
					reloadFilterSettingCache(true);
				}
			}
		}
		return filterSettingCache;
	}

	public static List<TemplateCache> getTemplateCache() throws Exception {
		if (templateCache == null) {
			synchronized (templateSync) {
				if (templateCache == null) {
					reloadTemplateCache(true);
				}
			}
		}
		return templateCache;
	}
	public static List<DbTableCache> getDbTableCache() throws Exception {
		if (dbTableCache == null) {
			synchronized (dbTableSync) {
				if (dbTableCache == null) {
					reloadDbTableCache(true);
				}
			}
		}
		return dbTableCache;
	}
 
	public static void reloadDefineCache() throws Exception {
		reloadDefineCache(true);
	}
	
	/**
	 * Target of the cluster message; passing false keeps this node from broadcasting again.
	 */
	public static void clusterReloadDefineCache() throws Exception {
		reloadDefineCache(false);
	}
	
	/**
	 * True means the reload started on this node and must be announced to the others. The list is
	 * fully built before it is assigned, so if findList throws, the previous list stays in place.
	 */
	public static void reloadDefineCache(boolean notClusterMsg) throws Exception {
		synchronized (defineSync) {
			List<DefineCache> newCache = new ArrayList<DefineCache>();
			IBaseService bean = (IBaseService)SpringBeanUtil.getBean("sysPropertyDefineService");
			@SuppressWarnings("unchecked")
			List<SysPropertyDefine> list = bean.findList(null, null);
			Iterator<SysPropertyDefine> iterator = list.iterator();
			while(iterator.hasNext()){
				
				SysPropertyDefine d = iterator.next();
				DefineCache cache = sysPropertyCache.new DefineCache();
				cache.setDefineId(d.getFdId());
				cache.setDefineName(d.getFdName());
				cache.setDisplayType(d.getFdDisplayType());
				cache.setType(d.getFdType());
				cache.setStructureName(d.getFdStructureName());
				cache.setParamMap(d.getFdParamMap());
				// Root defines get an empty string as parent id, not null.
				cache.setParentId(d.getFdParent()!=null ? d.getFdParent().getFdId() : "");
				newCache.add(cache);
			}
			defineCache = newCache;
			if(notClusterMsg)
				sendToOther("clusterReloadDefineCache");
		}
	}

	public static void reloadFilterSettingCache() throws Exception {
		reloadFilterSettingCache(true);
	}
	
	public static void clusterReloadFilterSettingCache() throws Exception {
		reloadFilterSettingCache(false);
	}
	
	/**
	 * Same pattern as the define reload. Settings without a define get a null defineId, unlike the
	 * empty-string parent id used for defines.
	 */
	public static void reloadFilterSettingCache(boolean notClusterMsg) throws Exception {
		synchronized (filterSettingSync) {
			List<FilterSettingCache> newCache = new ArrayList<FilterSettingCache>();
			IBaseService bean = (IBaseService)SpringBeanUtil.getBean("sysPropertyFilterSettingService");
			@SuppressWarnings("unchecked")
			List<SysPropertyFilterSetting> list = bean.findList(null, null);
			Iterator<SysPropertyFilterSetting> iterator = list.iterator();
			while(iterator.hasNext()){
				SysPropertyFilterSetting f = iterator.next();
				FilterSettingCache fc = sysPropertyCache.new FilterSettingCache();
				fc.setFilterSettingId(f.getFdId());
				fc.setFilterSettingName(f.getFdName());
				fc.setFilterBean(f.getFdFilterBean());
				if(f.getFdDefine()!=null){
					fc.setDefineId(f.getFdDefine().getFdId());
				}else{
					fc.setDefineId(null);
				}
				fc.setModelName(f.getFdModelName());
				fc.setPropertyName(f.getFdPropertyName());
				newCache.add(fc);
			}
			filterSettingCache = newCache;
			if(notClusterMsg)
				sendToOther("clusterReloadFilterSettingCache");
		}
	}

	public static void reloadTemplateCache() throws Exception {
		reloadTemplateCache(true);
	}
	
	public static void clusterReloadTemplateCache() throws Exception {
		reloadTemplateCache(false);
	}
	
	/**
	 * Called while templateSync is held. getDefineById can trigger a lazy define load, which also
	 * takes defineSync. Templates keep the DefineCache objects found at this moment, so a later
	 * define reload does not reach them until templates reload too.
	 */
	public static void reloadTemplateCache(boolean notClusterMsg) throws Exception {
		synchronized (templateSync) {
			IBaseService bean = (IBaseService)SpringBeanUtil.getBean("sysPropertyTemplateService");
			@SuppressWarnings("unchecked")
			List<SysPropertyTemplate> list = bean.findList(null, null);
			List<TemplateCache> newCache = new ArrayList<TemplateCache>();
			Iterator<SysPropertyTemplate> iterator = list.iterator();
			while(iterator.hasNext()){
				SysPropertyTemplate t = iterator.next();
				TemplateCache tc = sysPropertyCache.new TemplateCache();
				tc.setTemplateId(t.getFdId());
				tc.setTemplateName(t.getFdName());
				tc.setModelName(t.getFdModelName());
				tc.setLastModify(t.getFdLastModify());
				tc.setExtendFilePath(t.getFdExtendFilePath());
				tc.setMetadata(t.getFdMetadata());
				tc.setJspContent(t.getFdJspContent());
				tc.setJspContentExt(t.getFdJspContentExt());
				tc.setJspContentPda(t.getFdJspContentPda());

				// 缓存Filter
				List<SysPropertyFilter> rlist = t.getFdFilters();
				tc.setFilterSettingIds(new ArrayList<String>());
				for (int i = 0; i < rlist.size(); i++) {
					// Only the filter setting ids are stored; callers resolve them with
					// getFilterSettingById.
					tc.getFilterSettingIds().add(rlist.get(i).getFdFilterSetting().getFdId());
				}

				// 缓存Reference
				List<SysPropertyReference> relist = t.getFdReferences();
				tc.setDefineds(new ArrayList<DefineCache>());
				for (int i = 0; i < relist.size(); i++) {
					// getDefineById returns null for an id that is not in the define cache, and
					// that null is added to the list as is.
					tc.getDefineds().add(getDefineById(relist.get(i).getFdDefine().getFdId()));
				}
				newCache.add(tc);
			}
			templateCache = newCache;
			if(notClusterMsg)
				sendToOther("clusterReloadTemplateCache");
		}

	}

	public static void reloadDbTableCache() throws Exception {
		reloadDbTableCache(true);
	}
	
	public static void clusterReloadDbTableCache() throws Exception {
		reloadDbTableCache(false);
	}
	
	/**
	 * Same build-then-swap and broadcast pattern, applied to database table mappings.
	 */
	public static void reloadDbTableCache(boolean notClusterMsg) throws Exception {
		synchronized (dbTableSync) {
			List<DbTableCache> newCache = new ArrayList<DbTableCache>();
			IBaseService bean = (IBaseService)SpringBeanUtil.getBean("sysPropertyDbTableService");
			@SuppressWarnings("unchecked")
			List<SysPropertyDbTable> list = bean.findList(null, null);
			Iterator<SysPropertyDbTable> iterator = list.iterator();
			while(iterator.hasNext()){
				
				SysPropertyDbTable d = iterator.next();
				DbTableCache cache = sysPropertyCache.new DbTableCache();
				cache.setDbTableId(d.getFdId());
				cache.setDbTableName(d.getFdName());
				cache.setEntityName(d.getFdEntityName());
				cache.setTable(d.getFdTable());
				cache.setModelId(d.getFdModelId());
				cache.setModelName(d.getFdModelName());
				newCache.add(cache);
			}
			dbTableCache = newCache;
			if(notClusterMsg)
				sendToOther("clusterReloadDbTableCache");
		}
	}
	

	/**
	 * Returns the first entry whose id matches, or null when the id is blank or nothing matches.
	 * The other single-result lookups below work the same way.
	 */
	public static DefineCache getDefineById(String defineId) throws Exception {
		if(StringUtil.isNull(defineId)) return null;
		DefineCache returnVal = null;
		List<DefineCache> list = getDefineCache();

		for (DefineCache fc : list) {
			if (fc.getDefineId().equals(defineId)) {
				returnVal = fc;
				break;
			}
		}
		return returnVal;
	}
	public static DefineCache getDefineByStructureName(String structureName) throws Exception {
		if(StringUtil.isNull(structureName)) return null;
		DefineCache returnVal = null;
		List<DefineCache> list = getDefineCache();
		
		for (DefineCache fc : list) {
			if (fc.getStructureName().equals(structureName)) {
				returnVal = fc;
				break;
			}
		}
		return returnVal;
	}

	public static FilterSettingCache getFilterSettingById(String settingId) throws Exception {
		if(StringUtil.isNull(settingId)) return null;
		FilterSettingCache returnVal = null;
		List<FilterSettingCache> list = getFilterSettingCache();

		for (FilterSettingCache fc : list) {
			if (fc.getFilterSettingId().equals(settingId)) {
				returnVal = fc;
				break;
			}
		}
		return returnVal;
	}

	public static TemplateCache getTemplateById(String templateId) throws Exception {
		if(StringUtil.isNull(templateId)) return null;
		TemplateCache returnVal = null;
		List<TemplateCache> list = getTemplateCache();

		for (TemplateCache fc : list) {
			if (fc.getTemplateId().equals(templateId)) {
				returnVal = fc;
				break;
			}
		}
		return returnVal;
	}
	
	/**
	 * equals is called on the argument, so templates whose path is null are skipped without error.
	 */
	public static TemplateCache getTemplateByExtendFilePath(String extendFilePath) throws Exception {
		if(StringUtil.isNull(extendFilePath)) return null;
		TemplateCache returnVal = null;
		List<TemplateCache> list = getTemplateCache();

		for (TemplateCache fc : list) {
			if (extendFilePath.equals(fc.getExtendFilePath())) {
				returnVal = fc;
				break;
			}
		}
		return returnVal;
	}
	
	/**
	 * A blank modelName returns the shared cached list itself. Any other name returns a new list
	 * holding every match, which may be empty.
	 */
	public static List<TemplateCache> getTemplatesByModelName(String modelName) throws Exception {
		List<TemplateCache> list = getTemplateCache();
		if(StringUtil.isNull(modelName)) return list;
		List<TemplateCache> returnList = new ArrayList<TemplateCache>();

		for (TemplateCache fc : list) {
			if (fc.getModelName().equals(modelName)) {
				returnList.add(fc);
			}
		}
		return returnList;
	}
	
	/**
	 * Returns the table of the first entry with this entity name, or null.
	 */
	public static String getTableNameByEntityName(String entityName) throws Exception {
		String returnStr = null;
		if(StringUtil.isNull(entityName)) return null;
		List<DbTableCache> list = getDbTableCache();
		for(DbTableCache t:list){
			if(t.getEntityName().equals(entityName)){
				returnStr = t.getTable();
				break;
			}
		}
		return returnStr;
	}
	
	/**
	 * Same as the entity-name lookup, but matches on model id.
	 */
	public static String getTableNameByModelId(String modelId) throws Exception {
		String returnStr = null;
		if(StringUtil.isNull(modelId)) return null;
		List<DbTableCache> tables = getDbTableCache();
		for(DbTableCache t:tables){
			if(t.getModelId().equals(modelId)){
				returnStr = t.getTable();
				break;
			}
		}
		return returnStr;
	}
	
}
