/*
 * Builds and caches the expert area list from plugin extensions of the expert extension point.
 * Each extension named "area" becomes a KmsArea, filled from its parameters, and the list is
 * sorted ascending by order. getAreas builds the list lazily under the class lock, and the lookups
 * by module path and uuid scan that cached list.
 */
package com.selnotix.kmss.kms.expert.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.expert.model.KmsArea;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract with only static members, so it serves purely as a holder.
 */
public abstract class KmsExpertPluginUtil {

	private final static String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.expert";// 插件点

	private final static String MITEM = "area";// 专家领域扩展点名称
	
	// 专家网络领域部分扩展点参数
	private final static String PARAM_ORDER = "order";//排序
	private final static String PARAM_NKEY = "areaMessageKey";//国际化中领域名中Message对应的键值
	private final static String PARAM_MPATH = "modulePath";//模块路径
	private final static String PARAM_UUID = "uuid";//模块配置区域编号
	private final static String PARAM_CATEMODELNAME = "cateModelName";
	
	/**
	 * Shared cache. It is written only by initArea, which runs only from the synchronized
	 * getAreas.
	 */
	private static List<KmsArea> kmsAreas = null;

	/**
	 * 方法作用：取扩展点
	 */
	private static void initArea() {
		// A fresh list replaces the old one on each rebuild, so earlier results are never appended
		// to.
		kmsAreas = new ArrayList<KmsArea>();
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
			// 如果是领域扩展
			if (MITEM.equals(extension.getAttribute("name"))) {
				String modulePath;
				String uuid;
				Integer order;
				String areaMessageKey;
				String cateModelName;

				KmsArea kmsArea = new KmsArea();
				modulePath = Plugin.getParamValueString(extension, PARAM_MPATH);
				kmsArea.setModulePath(modulePath);
				uuid = Plugin.getParamValueString(extension, PARAM_UUID);
				kmsArea.setUuid(uuid);
				// The order parameter must be a valid integer. A missing or non-numeric value
				// throws NumberFormatException and aborts the whole build.
				order = Integer.valueOf((Plugin.getParamValueString(extension, PARAM_ORDER)));
				kmsArea.setOrder(order);
				areaMessageKey = Plugin.getParamValueString(extension,PARAM_NKEY);
				kmsArea.setAreaMessageKey(areaMessageKey);
				cateModelName = Plugin.getParamValueString(extension, PARAM_CATEMODELNAME);
				kmsArea.setCateModelName(cateModelName);
				
				kmsAreas.add(kmsArea);
			}
		}
		
		// 按order升序排列
        Collections.sort(kmsAreas, new Comparator<KmsArea>() {
            @Override
			public int compare(KmsArea m1, KmsArea m2) {
                // For example, orders 3, 1 and 2 end up as 1, 2, 3. Collections.sort is stable, so
                // areas with equal order keep their extension order.
                return Integer.compare(m1.getOrder(), m2.getOrder());
            }
        });
	}

	public static synchronized List<KmsArea> getAreas() {
		// An empty list counts as not built. With no area extensions, every call rescans the
		// extension point.
		if (ArrayUtil.isEmpty(kmsAreas)) {
			initArea();
		}
		return kmsAreas;
	}
	
	/**
	 * 
	 * 当前领域是否存在
	 * @return
	 */
	public static boolean isExist(String modulePath){
		boolean exist=false;
		List<KmsArea> ms=getAreas();
		for(int i=0;i<ms.size();i++){
			// The module path must match exactly and case-sensitively.
			if(ms.get(i).getModulePath().equals(modulePath)){
				exist=true;
				break;
			}
		}
		return exist;
	}
	
	/**
	 * 通过uuid取得kmsArea
	 * @param uuid
	 * @return
	 */
	public static KmsArea getKmsAreaByUuid(String uuid){
		List<KmsArea> ms=getAreas();
		KmsArea thisArea=null;
		for(int i=0;i<ms.size();i++){
			thisArea=ms.get(i);
			// The first area with an equal uuid wins. Null is returned when none matches.
			if(thisArea.getUuid().equals(uuid)){
				return thisArea;				
			}
		}
		return null;
	}
}
