/*
 * Keeps a lazily loaded list of customer-producer pairs from the "customer" extensions of the
 * lservice extension point. The lookup methods filter that list in either direction, and the
 * producer side is resolved through ProducerUtil. The two executer methods run an LserviceExecuter
 * callback over each match. coverToJson and coverToTitleMap reshape producer maps for display,
 * resolving "messageKey" values to resource text.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CustomerUtil {
	//组装插件信息
	private static final String EXTENSION_POINT_ID="com.selnotix.kmss.kms.lservice";
	private static final String CUSTOMER_ITEM="customer";
	private static final String CUSTOMER_NAME="customerName";
	private static final String PRODUCER_NAME="producerName";
	//加缓存
	private static volatile List<Map<String,String>> customers=new ArrayList<Map<String,String>>();
	
    /**
     * Same double-checked loading as the other extension caches. If no extension matches, the
     * cache stays empty and each call rescans the extension point.
     */
    public static List<Map<String, String>> getCustomers() {
        // 非空时直接返回
        if (!customers.isEmpty()) {
            return customers;
        }
        // 双重判断保证线程安全
        synchronized (CustomerUtil.class) {
            if (!customers.isEmpty()) {
                return customers;
            }
            IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
            IExtension[] extensions = point.getExtensions();
            List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
            Map<String, String> item;
            for(IExtension extension:extensions) {
                if(CUSTOMER_ITEM.equals(extension.getAttribute("name"))) {
                    item = new HashMap<String, String>();
                    item.put(CUSTOMER_NAME, Plugin.getParamValueString(extension, CUSTOMER_NAME));
                    item.put(PRODUCER_NAME, Plugin.getParamValueString(extension, PRODUCER_NAME));
                    loaded.add(item);
                }
            }
            customers = loaded;
            return loaded;
        }
    }
    /**
     * Returns true when at least one customer pair names this producer model.
     */
    public static Boolean isRef(String producerName) {
    	if(getCustomersByProducerName(producerName).size()>0) {
    		return true;
    	}
    	return false;
    }
    /**
     * 根据 producer modelName 获得 customer
     * @param modelName
     * @return
     */
    public static List<Map<String,String>> getCustomersByProducerName(String modelName){
        List<Map<String, String>> cs = new ArrayList<>();
        for (Map<String, String> customer : CustomerUtil.getCustomers()) {
            // The match is an exact, case-sensitive string comparison of the producer model name.
            if(customer.get(PRODUCER_NAME).equals(modelName)) {
            	cs.add(customer);
            }
        }
        return cs;
    }
    /**
     * 根据 customer modelName 获得 producer
     * @param modelName
     * @return
     */
    public static List<Map<String,String>> getProducersByCustomerName(String modelName){
        List<Map<String, String>> cs = new ArrayList<>();
        for (Map<String, String> customer : CustomerUtil.getCustomers()) {
            if(customer.get(CUSTOMER_NAME).equals(modelName)) {
            	// Producer models that ProducerUtil does not know return null and are left out of
            	// the result.
            	Map<String,String> producer=ProducerUtil.getProducerByModelName(customer.get(PRODUCER_NAME));
            	if(producer==null) {
            		continue;
            	}
                cs.add(producer);
            }
        }
        return cs;
    }
    /**
     * Copies each map into a JSON object. Values under "messageKey" are replaced by their resource
     * text from ResourceUtil, and all other values are copied unchanged. The output has one object
     * per input map, in list order.
     */
    public static JSONArray coverToJson(List<Map<String, String>> producers) {
        JSONArray array = new JSONArray();
        for(Map<String, String> map: producers) {
            Set<String> keys=map.keySet();
            JSONObject obj = new JSONObject();
            Iterator<String> iterator=keys.iterator();
            while(iterator.hasNext()){
                String key=iterator.next();
                if("messageKey".equals(key)) {
                    obj.accumulate(key, ResourceUtil.getString(map.get(key)));
                }
                else {
                    obj.accumulate(key, map.get(key));
                }
            }
            array.add(obj);
        }
        return array;
    }

    /**
     * Builds a model-name-to-title map, using only maps that have both "modelName" and
     * "messageKey". For example, {modelName:"a", messageKey:"k"} yields "a" mapped to the resource
     * text of "k". A later map with the same model name overwrites an earlier one.
     */
    public static Map<String,String> coverToTitleMap(List<Map<String,String>> producers) {
        Map<String,String> rtnMap=new HashMap<String,String>();
        for(Map<String,String> map: producers) {
            if(map.containsKey("modelName") && map.containsKey("messageKey")) {
                rtnMap.put(map.get("modelName"), ResourceUtil.getString(map.get("messageKey")));
            }
        }
        return rtnMap;
    }
    /**
     * 客户的某个数据变化后处理生产者方法
     * @param modelName
     * @param executer
     * @throws Exception
     */
    public static void customer2producerExecuter(String modelName,LserviceExecuter executer) throws Exception {
        List<Map<String, String>> producers=CustomerUtil.getProducersByCustomerName(modelName);
        for(Map<String, String> producer:producers) {
            executer.execute(producer);
        }
    }

    /**
     * 生产者的某个数据变化后处理客户方法
     * @param modelName
     * @param executer
     * @throws Exception
     */
    public static void producer2customerExecuter(String modelName,LserviceExecuter executer) throws Exception {
        // Mirrors customer2producerExecuter, passing each customer pair whose producer name
        // matches. An exception stops the remaining calls.
        List<Map<String, String>> customers=CustomerUtil.getCustomersByProducerName(modelName);
        for(Map<String, String> customer:customers) {
        	executer.execute(customer);
        }
    }
    
}
