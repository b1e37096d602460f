/*
 * Builds, from the anonym relation extension point, a static index from each source model class to
 * its target model classes. Each target carries a mapper of property pairs and a list of show
 * types. transfer clears and refills that index and must run before getMapViewRelations returns
 * anything. Wildcard "*" extensions are left out of the index and are read on every
 * getGlobleShowType call as global show types. getAllSourceModelName separately collects loadable
 * source model names once.
 */
package com.selnotix.kmss.sys.anonym.relation;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.anonym.appear.PageShowType;
import com.selnotix.kmss.sys.anonym.appear.ShowTypeList;
import com.selnotix.kmss.sys.anonym.appear.SpecialShowType;
import com.selnotix.kmss.sys.anonym.appear.ViewShowType;
import com.selnotix.kmss.sys.anonym.base.appear.IBaseShowType;
import com.selnotix.kmss.sys.anonym.base.relation.IBaseMapViewRelation;
import com.selnotix.kmss.sys.anonym.base.relation.IBaseRelationsMap;
import com.selnotix.kmss.sys.anonym.constants.SysAnonymConstant;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCommon;
import com.selnotix.kmss.util.ClassUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds source-model to target-model relations read from the
 * "com.selnotix.kmss.sys.anonym.relation" extension point. The maps are static, so all instances
 * share them.
 */
public class CacheRelationsMap implements IBaseRelationsMap {
	/**
	 * Keyed by source class, then by target class. Only transfer fills it, so getMapViewRelations
	 * returns null for any source that transfer has not stored.
	 */
	private static Map< Class<?>, Map<Class<?>, IBaseMapViewRelation>> relations =  new ConcurrentHashMap<>();

	/**
	 * Filled on a getAllSourceModelName call that finds it empty; unlike relations, it is never
	 * cleared.
	 */
	private static Set<String>  sourceModelNames = new HashSet<String>() ;
	@Override
	public Map<Class<?>, IBaseMapViewRelation> getMapViewRelations(Class<?> source) {
		return relations.get(source);
	}

	public static CacheRelationsMap transfer(){
		CacheRelationsMap relation = new CacheRelationsMap();
		// Clearing first means every call rebuilds the index from the current extensions instead
		// of adding to what an earlier call stored.
		relations.clear();
		if(relations.isEmpty()){
			IExtension[] extensions = Plugin.getExtensionPoint("com.selnotix.kmss.sys.anonym.relation").getExtensions();
			Set<Class<?>> sources = new HashSet<Class<?>>();
			for(int i = 0 ; i < extensions.length ; i++){
				Class<?> source;
				try {
					if(!"*".equals(extensions[i].getModel())){
						String sourceModelName = extensions[i].getModel();
						source = ClassUtils.forName(sourceModelName);
						// Several extensions can name the same source model, but only the first is
						// processed. getExtensions for that model already returns all of its
						// mapRelation entries.
						if(!sources.contains(source)){
							sources.add(source);
							IExtension[] mapRelationExtensions =Plugin.getExtensions("com.selnotix.kmss.sys.anonym.relation",extensions[i].getModel(),"mapRelation");
							Map<Class<?>, IBaseMapViewRelation> relationList = new HashMap<Class<?>, IBaseMapViewRelation>();
							for(int k = 0 ; k < mapRelationExtensions.length ; k++ ){
								String targetModelName = Plugin.getParamValueString(mapRelationExtensions[k], "targetModelName");
								// If a target class cannot be loaded, only that target is skipped;
								// the other targets of the source are still stored.
								Class<?> target = null;
								try {
									target = ClassUtils.forName(targetModelName);
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									continue;
								}
								//初始化mapper
								IBaseMapViewRelation mapViewRelation = relation.initMapper(mapRelationExtensions[k], source, target);
								//初始化shownType
								IExtension[] showTypeExtensions =Plugin.getExtensions("com.selnotix.kmss.sys.anonym.relation",extensions[i].getModel(),"showType");
								// The showType entries fetched here cover the whole source model;
								// initShowTypeList keeps only those naming this target.
								relation.initShowTypeList(mapViewRelation,showTypeExtensions,targetModelName);
								// A later mapRelation with the same target class replaces the
								// earlier one in this map.
								relationList.put(target, mapViewRelation);
							}
							relations.put(source, relationList);
						}
					}

				} catch (ClassNotFoundException e) {
					// A source class that cannot be loaded is skipped with its stack trace
					// printed, and the remaining extensions are still processed.
					e.printStackTrace();
				}
			}
		}
		return relation;
	}
	/**
	 * Chooses the relation type by target. The common model gets CommonMapViewRelation, whose
	 * mapper already targets it; any other target gets BusinessMapViewRelation with the target set
	 * here. The source class is set in both cases.
	 */
	private IBaseMapViewRelation initMapper(IExtension extension,Class<?> source,Class<?> target){
		IBaseMapViewRelation mapViewRelation = null;
		if(target.equals(SysAnonymCommon.class)){
			mapViewRelation = new CommonMapViewRelation();
		}else{
			mapViewRelation = new BusinessMapViewRelation();
			mapViewRelation.getMapper().setTargetClass(target);
		}
		mapViewRelation.getMapper().setSourceClass(source);
		String map = Plugin.getParamValueString(extension,"mapTofield");
		if(!"".equals(map)){
			// mapTofield holds ';'-separated key:value pairs. For "fdSubject:docSubject;fdId" the
			// map gets fdSubject to docSubject, and fdId is dropped because splitting it gives one
			// part. In "a:b:c" only a to b is kept, and a repeated key keeps its last value.
			String[] props = map.split(";");
			Map<String,String> propsMap = new HashMap<String, String>();
			for(int i = 0; i < props.length; i++){
				String prop =props[i];
				String[] kv = prop.split(":");
				if(kv.length > 1){
					propsMap.put(kv[0],kv[1]);
				}

			}
			mapViewRelation.getMapper().putAll(propsMap);
			return mapViewRelation;
		}
		return mapViewRelation;
	}
	private void initShowTypeList(IBaseMapViewRelation mapViewRelation,IExtension[] extensions,String targetModeName){
		IBaseShowType showType = null;
		// Each matching extension appends one show type. Entries whose sourceType is not VIEW,
		// PAGE or SPECIAL are skipped.
		for(int i = 0; i< extensions.length ;i++){
			String targetModelNameExt = Plugin.getParamValueString(extensions[i], "targetModelName");
			// Exact string comparison, so only entries naming the same target model string are
			// kept.
			if(targetModelNameExt.equals(targetModeName)){
				Class<?> target =null;
				try {
					target = ClassUtils.forName(targetModelNameExt);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					continue;
				}
				String sourceTypeExt = Plugin.getParamValueString(extensions[i], "sourceType");
				String formatKeyExt = Plugin.getParamValueString(extensions[i], "formatKey");
				String mapToAppear = Plugin.getParamValueString(extensions[i], "mapToAppear");
				String renderPath = Plugin.getParamValueString(extensions[i], "renderPath");
				switch (sourceTypeExt.toString()){
					case "VIEW": showType = ViewShowType.build().setFormatKey(formatKeyExt).setMapToAppear(mapToAppear).setRenderPath(renderPath).setTarget(target);break;
					case "PAGE": showType = PageShowType.build().setFormatKey(formatKeyExt).setMapToAppear(mapToAppear).setRenderPath(renderPath).setTarget(target);break;
					case "SPECIAL": showType = SpecialShowType.build().setFormatKey(formatKeyExt).setMapToAppear(mapToAppear).setRenderPath(renderPath).setTarget(target);break;
					default: continue;
				}
				mapViewRelation.getShowTypeList().add(showType);
			}
		}
	}

	@Override
	public Set<String> getAllSourceModelName() {
		// The scan runs only while the set is empty, so extensions added later are not picked up.
		// If no source class loads, the scan repeats on every call.
		if(sourceModelNames.isEmpty()){
			IExtension[] extensions = Plugin.getExtensionPoint("com.selnotix.kmss.sys.anonym.relation").getExtensions();
			for(int i = 0 ; i < extensions.length ; i++){
				//过滤通配的插件
				if(!"*".equals(extensions[i].getModel())){
					String sourceModelName = extensions[i].getModel();
					if(!sourceModelNames.contains(sourceModelName)){
						try {
							ClassUtils.forName(sourceModelName);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							continue;
						}
						sourceModelNames.add(sourceModelName);
					}
				}
			}
		}
		return sourceModelNames;
	}
	/**
	 * Rebuilds the global show types from the "*" extensions on every call, then returns the entry
	 * under formatKey among those of the given source type. Entries whose target class cannot be
	 * loaded are skipped.
	 */
	public IBaseShowType getGlobleShowType(SysAnonymConstant.SourceType sourceType,String formatKey){
		IBaseShowType showType = null;
		// Built anew on each call, so global show types are rebuilt from the "*" extensions on every
		// lookup.
		ShowTypeList globleShowTypes = new ShowTypeList();
		IExtension[] extensions =Plugin.getExtensions("com.selnotix.kmss.sys.anonym.relation","*","showType");
		for(int i = 0; i < extensions.length;i++){
			String sourceTypeExt = Plugin.getParamValueString(extensions[i], "sourceType");
			String formatKeyExt = Plugin.getParamValueString(extensions[i], "formatKey");
			String mapToAppear = Plugin.getParamValueString(extensions[i], "mapToAppear");
			String renderPath = Plugin.getParamValueString(extensions[i], "renderPath");
			String targetModelName = Plugin.getParamValueString(extensions[i], "targetModelName");
			Class<?> target = null;
			try {
				target = ClassUtils.forName(targetModelName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				continue;
			}
			switch (sourceTypeExt.toString()){
				case "VIEW": showType = ViewShowType.build().setFormatKey(formatKeyExt).setMapToAppear(mapToAppear).setRenderPath(renderPath).setTarget(target);break;
				case "PAGE": showType = PageShowType.build().setFormatKey(formatKeyExt).setMapToAppear(mapToAppear).setRenderPath(renderPath).setTarget(target);break;
				case "SPECIAL": showType = SpecialShowType.build().setFormatKey(formatKeyExt).setMapToAppear(mapToAppear).setRenderPath(renderPath).setTarget(target);break;
				default: continue;
			}
			globleShowTypes.add(showType);
        }
		showType = globleShowTypes.getShowTypes(sourceType).get(formatKey);
		return showType;
	}

}
