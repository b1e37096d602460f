/*
 * Carries extra settings for system profile pages: a menu order string that is parsed on demand
 * into a map from menu key to order number, plus four module name arrays, one per area. The map is
 * built lazily under a class-level lock with double-checked null tests and cached in a volatile
 * field. Once built it is not rebuilt, so a later setMenuOrderInfo does not change it.
 */
package com.selnotix.kmss.kms.common.model;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 系统配置 （知识概览、知识资产、培训学习、知识运营服务、智能服务）附加配置信息
 * 
 */
public class KmsCommonHandleSysProfileConfig {

	private String menuOrderInfo;

    private volatile Map<String, Integer> menuOrderMap;

    public void setMenuOrderInfo(String menuOrderInfo) {
        this.menuOrderInfo = menuOrderInfo;
    }

    /**
     * Parses semicolon-separated key:order pairs. For example, "a:1; b:x;c; d: 2" gives {a=1}:
     * "b:x" fails to parse, "c" has fewer than two parts, and " 2" fails because Integer.valueOf
     * does not trim. Returns null while menuOrderInfo is blank, and parsing is retried on the next
     * call.
     */
    public Map<String, Integer> getMenuOrderMap() {
    	if (this.menuOrderMap == null) {
    		// Locks on the class object, so all instances share one lock.
    		synchronized(KmsCommonHandleSysProfileConfig.class) {
    			if (this.menuOrderMap == null
    					&& StringUtils.isNotBlank(
    							this.menuOrderInfo)) {
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    String[] menuOrders = this.menuOrderInfo.split(";");
                    for (String menuOrder : menuOrders) {
                        if (StringUtils.isBlank(menuOrder)) {
                            continue;
                        }
                        String[] keyOrders = menuOrder.split(":");
                        if (keyOrders.length < 2) {
                            continue;
                        }
                        // Only the key is trimmed, and only after the order parses, so " a :3" is
                        // stored as "a". With "a:1:9" the extra part is ignored and 1 is used.
                        String key = keyOrders[0];
                        // The 1000 default is never stored, because a parse failure skips the
                        // entry.
                        int order = 1000;
                        try {
                            order = Integer.valueOf(keyOrders[1]);
                            key = key.trim();
                        } catch (Exception e) {
                            continue;
                        }
                        // For duplicate keys, the last order read wins.
                        map.put(key, order);
                    }
                    this.menuOrderMap = map;
                }
    		}
    	}
        return this.menuOrderMap;
    }
    
    private String[] kmsKnowledgeAssetModules;

	/**
	 * The module array getters and setters below store and hand out the same array reference, with
	 * no copy.
	 */
	public String[] getKmsKnowledgeAssetModules() {
		return kmsKnowledgeAssetModules;
	}

	public void setKmsKnowledgeAssetModules(String[] kmsKnowledgeAssetModules) {
		this.kmsKnowledgeAssetModules = kmsKnowledgeAssetModules;
	}
	
	private String[] kmsTrainLearnModules;
	
	public String[] getKmsTrainLearnModules() {
		return kmsTrainLearnModules;
	}

	public void setKmsTrainLearnModules(String[] kmsTrainLearnModules) {
		this.kmsTrainLearnModules = kmsTrainLearnModules;
	}

	private String[] kmsKnowledgeOperationModules;

	public String[] getKmsKnowledgeOperationModules() {
		return kmsKnowledgeOperationModules;
	}

	public void setKmsKnowledgeOperationModules(
			String[] kmsKnowledgeOperationModules) {
		this.kmsKnowledgeOperationModules = kmsKnowledgeOperationModules;
	}
	
	private String[] kmsIntelligenceServiceModules;

	public String[] getKmsIntelligenceServiceModules() {
		return kmsIntelligenceServiceModules;
	}

	public void setKmsIntelligenceServiceModules(
			String[] kmsIntelligenceServiceModules) {
		this.kmsIntelligenceServiceModules = kmsIntelligenceServiceModules;
	}
	
	
}
