/*
 * Turns integral rules into JSON log-configuration records whose labels are placeholder keys, and
 * turns those records back into readable text. init builds a title-to-placeholder map from
 * resource strings and a given or generated prefix. getConfigContent, initConfigContent and
 * getIntegralRuleFromDB then emit one JSON row per rule plus a summary row marked "-1" that groups
 * the rules by module. Rule and module names are written as "keyAA_" and "keyBB_" tokens kept in
 * two shared maps, which internationalJsonContent refills from the database before swapping
 * placeholders and tokens for display text. These maps are instance fields, so the methods that
 * reset or fill them are synchronized.
 */
package com.selnotix.kmss.kms.log.configitem.impl.kmsIntegral;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.configitem.IKmsLogSysConfigItem;
import com.selnotix.kmss.kms.log.configitem.KmsLogSysConfigItemFactory;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.model.KmsLogSysConfig;
import com.selnotix.kmss.kms.log.service.spring.KmsLogSysConfigProxy;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Query;
import org.hibernate.Session;

public class KmsIntegralRuleItemImpl  implements IKmsLogSysConfigItem {

    /**
     * Display title of the rule-name column, loaded by initResource; it and the four value titles
     * below become keys of resValueMap.
     */
    private String fdNameTitle = null;

    private String fdExpValueTitle = null;

    private String fdRichesValueTitle = null;

    private String fdObjectExpValueTitle = null;

    private String fdObjectRichesValueTitle = null;

    /**
     * Title of the common module, mapped to the sixth placeholder, keyA6.
     */
    private String fdCommon = null;

    /**
     * Title of the integral module; its placeholder, prefix_rootKey, names the root array of every
     * JSON record built here.
     */
    private String rootTitle = null;

    /**
     * Reverse of resValueMap (placeholder to title), rebuilt on every init call and used by
     * internationalJsonContent to turn placeholders back into titles.
     */
    private Map<String, String> resKeyMap = null;

    /**
     * Title to placeholder, cleared and refilled on every init call, so a later init with another
     * prefix changes the keys that the other methods write.
     */
    private Map<String, String> resValueMap = null;

    /**
     * Maps the token "keyAA_" plus a rule name to that name; never cleared, so tokens from earlier
     * calls stay and are also replaced in later translations.
     */
    private Map<String, String> dynamicAMap = null;

    /**
     * Maps the token "keyBB_" plus a module value to that value; filled only when a module is
     * first seen in a pass and, like dynamicAMap, never cleared.
     */
    private Map<String, String> dynamicBMap = null;

    /**
     * 初始化资源，用来保存需要翻译的内容
     */
    private void initResource() {
        // Titles come from the kms-integral resources; they are the visible texts that the
        // placeholders in saved JSON stand for.
        fdNameTitle = ResourceUtil.getString("kmsIntegralRule.fdName", "kms-integral");
        fdExpValueTitle = ResourceUtil.getString("kmsIntegralRule.fdExpValue", "kms-integral");
        fdRichesValueTitle = ResourceUtil.getString("kmsIntegralRule.fdRichesValue", "kms-integral");
        fdObjectExpValueTitle = ResourceUtil.getString("kmsIntegralRule.fdObjectExpValue", "kms-integral");
        fdObjectRichesValueTitle = ResourceUtil.getString("kmsIntegralRule.fdObjectRichesValue", "kms-integral");
        fdCommon = ResourceUtil.getString("kmsIntegralRule.moduleName.common", "kms-integral");
        rootTitle = ResourceUtil.getString("module.kms.integral", "kms-integral");
    }


    /**
     * 这里将名称转化为用来包装的值,生成的值如：前缀_keyA1
     * @param prefix
     * @return
     */
    private String initResourceMap(String prefix) {
        // A missing prefix gets a freshly generated ID, so a new record set gets its own
        // placeholders; passing a stored prefix rebuilds exactly the placeholders that record was
        // written with.
        if (StringUtil.isNull(prefix)) {
            prefix = IDGenerator.generateID();
        }

        if (resValueMap == null) {
            resValueMap = new ConcurrentHashMap<String, String>();
        } else {
            resValueMap.clear();
        }
        // The order of this array fixes the numbering, from fdNameTitle as keyA1 to fdCommon as
        // keyA6. With prefix "p", fdExpValueTitle maps to "p_keyA2".
        String[] nameArr = new String[]{fdNameTitle, fdExpValueTitle,fdRichesValueTitle, fdObjectExpValueTitle,fdObjectRichesValueTitle,fdCommon};
        // The root title gets a fixed suffix instead of a number, e.g. "p_rootKey".
        resValueMap.put(rootTitle, prefix + "_rootKey");
        for (int m = 0; m < nameArr.length; m++) {
            if (m< 9) {
                resValueMap.put(nameArr[m], prefix + "_keyA" + (m + 1));
            } else {
                resValueMap.put(nameArr[m], prefix + "_keyB" + ((m -8)));
            }
        }

        if (resKeyMap == null) {
            resKeyMap = new ConcurrentHashMap<String, String>();
        } else {
            resKeyMap.clear();
        }
        String key, value;
        // If two titles had the same text, resValueMap would hold only the later placeholder, so
        // this inverse would also hold only one entry for them.
        for (Iterator<?> iter = resValueMap.keySet().iterator(); iter.hasNext();) {
            key = (String) iter.next();
            value = resValueMap.get(key);
            resKeyMap.put(value, key);
        }

        // The dynamic maps are created once and never cleared here, unlike the two resource maps.
        if (dynamicAMap == null) {
            dynamicAMap = new ConcurrentHashMap<String, String>();
        }

        if (dynamicBMap == null) {
            dynamicBMap = new ConcurrentHashMap<String, String>();
        }

        // Returns the prefix actually used, given or generated, so callers can store it beside the
        // JSON.
        return prefix;
    }


    /**
     * 初始化获取或生成前缀和国际化资源，key值是资源文本，value值是由前缀生成的键
     */
    private String init(String prefix) {
        // Titles must be loaded first because initResourceMap uses them as map keys.
        initResource();
        return initResourceMap(prefix);
    }

    /**
     * 国际化序列化后的文件内容
     *
     * @param baseService  当前服务的baseService
     * @param prefix
     * @param jsonText
     * @return 返回进行翻译完成后的文本
     * @throws Exception
     */
    @Override
    public synchronized String internationalJsonContent(IBaseService baseService, String prefix, String jsonText) throws Exception {
       // Rebuilding with the stored prefix makes resKeyMap hold exactly the placeholders this
       // record was written with.
       init(prefix);
        // 替换值文本
        for (String key : resKeyMap.keySet()) {
            // Swaps each placeholder, e.g. "p_keyA1", for its title; this runs before the dynamic
            // tokens are handled, and those tokens carry no prefix.
            jsonText = jsonText.replaceAll(key, resKeyMap.get(key));
        }


        Session session = baseService.getBaseDao().getHibernateSession();

        // 数据库配置的名称
        String sql = " from KmsIntegralRule tb  order by fdModuleKey";

        // The returned rows are dropped; the call is made to fill dynamicAMap and dynamicBMap with
        // tokens for every rule in the database, enabled or not, so tokens in records written
        // earlier can still be resolved.
        getIntegralRuleFromDB(session, "", sql, null);

        // 可能有翻译或多语言翻译替换
        for (String key : KmsLogSysConfigProxy.longestFirst(dynamicAMap.keySet())) {
            try {
                // The stored name is used as a resource key. A lookup that throws is ignored,
                // which leaves that token unchanged in the text.
                String show = ResourceUtil.getString(dynamicAMap.get(key));
                jsonText = jsonText.replace(key, show);
            } catch (Exception e) {
            }
        }

        for (String key : KmsLogSysConfigProxy.longestFirst(dynamicBMap.keySet())) {
            try {
                // Module values such as "kms-integral:kmsIntegralRule.moduleName.common" are
                // resource keys in bundle:key form, resolved the same way; failures here also
                // leave the token in place.
                String show = ResourceUtil.getString(dynamicBMap.get(key));
                jsonText = jsonText.replace(key, show);
            } catch (Exception e) {
            }
        }
        return jsonText;
    }

    /**
     * 获取需要删除历史记录的数据，并生成序列化内容
     * @return
     * @throws Exception
     */
    @Override
    public List<String[]> getDelConfigContent(IBaseService baseService, Object[] param, Map<String, String> data) throws Exception {
        List<String[]> retList = new ArrayList<String[]>();

        // Returns an empty list when param is empty, when param[0] is neither a String nor a
        // String[], or when no stored record matches.
        if (param.length > 0) {
            Object dataBean = param[0];
            Session session = baseService.getBaseDao().getHibernateSession();
            // param[0] holds business keys, i.e. the fdBusiKey values that initConfigContent
            // writes for each rule.
            if (dataBean instanceof String || dataBean instanceof String[]) {
                List<String> idList = new ArrayList<String>();
                if (dataBean instanceof String) {
                    idList.add((String) dataBean);
                } else if (dataBean instanceof String[]) {
                    for (String id : (String[]) dataBean) {
                        idList.add(id);
                    }
                }
                // Only records of the module and item named in data are matched. The query has no
                // order by, so the record that comes first, and whose prefix is used, follows the
                // database's order.
                String querySql = " from KmsLogSysConfig where fdBusiKey in (:idArr) and  fdModuleKey = :moduleKey and fdItemKey = :itemKey ";
                List<?> queryList = session.createQuery(querySql)
                        .setParameterList("idArr", idList)
                        .setParameter("moduleKey", data.get("moduleKey"))
                        .setParameter("itemKey", data.get("itemKey"))
                        .list();
                if (queryList != null && !queryList.isEmpty()) {
                    JSONObject itemJson = new JSONObject();
                    JSONArray rootArr = null;
                    String fdContent;
                    String prefix;
                    String totalPrefix = "";
                    for (int k = 0; k < queryList.size(); k++) {
                        fdContent = KmsLogSysConfigItemFactory.getProperty("fdContent", queryList.get(k));
                        prefix = KmsLogSysConfigItemFactory.getProperty("fdKeyPrefix", queryList.get(k));
                        JSONObject objText2 = JSONObject.fromObject(fdContent);
                        // Each record's root array is named with that record's own prefix, so the
                        // key is rebuilt from the prefix stored beside the content.
                        JSONArray objRowText2 = objText2.getJSONArray(prefix + "_rootKey");
                        // The first record's prefix names the merged root array. Rows of later
                        // records have their inner keys re-prefixed with that same prefix.
                        if (k == 0) {
                            totalPrefix = prefix;
                            itemJson.put(new StringBuilder().append(prefix).append("_rootKey").toString(),
                                    new JSONArray());
                            rootArr = itemJson.getJSONArray(new StringBuilder().append(prefix).append("_rootKey").toString());
                            rootArr.clear();

                            // Only element 0 is taken; a per-rule record written by this class
                            // holds one element in its root array.
                            rootArr.add(objRowText2.get(0));
                        } else {
                            // Example: with first prefix "a" and a later record of prefix "b", a
                            // row key "b_keyA1" becomes "a_keyA1", so the merged JSON can be
                            // translated with prefix "a" alone. The keyAA_ and keyBB_ tokens carry
                            // no prefix and are left as they are.
                            rootArr.add(JSONObject.fromObject(objRowText2.get(0).toString()
                                    .replace(prefix + "_key", totalPrefix + "_key")));
                        }
                    }
                    // The result is a single pair: the shared prefix and the merged JSON.
                    String[] retArr = new String[]{totalPrefix, itemJson.toString()};

                    retList.add(retArr);
                    return retList;
                }
            }
        }

        return retList;
    }

    /**
     * 将数据生成序列化内容
     * @return
     * @throws Exception
     */
    @Override
    public synchronized List<String[]> getConfigContent(IBaseService baseService, Object[] param) throws Exception {
        List<String[]> retList = new ArrayList<String[]>();
        // Each call generates a fresh prefix, so records from different calls use different
        // placeholders.
        String prefix = init(null);
        JSONObject itemJson = new JSONObject();
        itemJson.put(resValueMap.get(rootTitle), new JSONArray());
        Session session = baseService.getBaseDao().getHibernateSession();
        JSONArray rootArr = itemJson.getJSONArray(resValueMap.get(rootTitle));
        rootArr.clear();
        
        // List mode: param[0] is a list of rule objects, and each becomes its own row, followed by
        // one summary row at the end.
        if (param.length > 0 && param[0] instanceof List) {
        	List<?> rules = (List<?>) param[0];
        	Map<String, List<Map<String, String>>> dataMap = new LinkedHashMap<String, List<Map<String, String>>>();
            for (int k = 0; k < rules.size(); k ++) {
                JSONObject itemRowJson = new JSONObject();
                itemRowJson.put(resValueMap.get(rootTitle), new JSONArray());
                JSONArray rootRowObj = itemRowJson.getJSONArray(resValueMap.get(rootTitle));
                rootRowObj.clear();
                Object form =  rules.get(k);
                String fdId = KmsLogSysConfigItemFactory.getProperty("fdId", form);
                // 名称多语言翻译
                String sql = "select tb.fdName from KmsIntegralRule tb where tb.fdId = :fdId";
                // The name is read from the database by fdId, not from the passed object; if no
                // rule is found it stays empty and the token is just "keyAA_".
                List<?> tmpDataList = session.createQuery(sql).setString("fdId", fdId).list();
                String dModuleKey = "";
                String dValue = "";
                String dModuleValue = "";
                if (tmpDataList != null && !tmpDataList.isEmpty()) {
                    dValue = KmsLogSysConfigProxy.toBlank(tmpDataList.get(0));
                }
                // E.g. a rule named "Upload" gives the token "keyAA_Upload", stored with the value
                // "Upload" so the translation pass can look it up later.
                String dKey = "keyAA_" + dValue;
                dynamicAMap.put(dKey, dValue);
                String fdModuleKey =  KmsLogSysConfigItemFactory.getProperty("fdModuleKey", form);
                // A rule without a module key belongs to the common module, kept as its resource
                // key so that translation resolves it later.
                if (StringUtil.isNull(fdModuleKey)) {
                    dModuleValue = "kms-integral:kmsIntegralRule.moduleName.common";
                } else {
                	dModuleValue = PluginUtil.getModuleName(fdModuleKey);
                }
                           
                // Maps column placeholders to values: the name to its token, and the four value
                // columns to the raw property strings.
                Map<String, String> ruleMap = new LinkedHashMap<String, String>();
                ruleMap.put(resValueMap.get(fdNameTitle), dKey);
                ruleMap.put(resValueMap.get(fdExpValueTitle), KmsLogSysConfigItemFactory.getProperty("fdExpValue", form));
                ruleMap.put(resValueMap.get(fdRichesValueTitle), KmsLogSysConfigItemFactory.getProperty("fdRichesValue", form));
                ruleMap.put(resValueMap.get(fdObjectExpValueTitle), KmsLogSysConfigItemFactory.getProperty("fdObjectExpValue", form));
                ruleMap.put(resValueMap.get(fdObjectRichesValueTitle), KmsLogSysConfigItemFactory.getProperty("fdObjectRichesValue", form));
                // dataMap groups rules by module value in first-seen order; the keyBB_ token is
                // registered only on first sight but is built the same way in both branches.
                if (!dataMap.containsKey(dModuleValue)) {
                	List<Map<String, String>> tmpList = new ArrayList<Map<String, String>>();
                    dataMap.put(dModuleValue, tmpList);
                    dModuleKey = "keyBB_" + dModuleValue;
                    dynamicBMap.put(dModuleKey, dModuleValue);
                } else {
                    dModuleKey = "keyBB_" + dModuleValue;
                }
                dataMap.get(dModuleValue).add(ruleMap);
                // Per-rule row shape: {prefix_rootKey:[{keyBB_module:{prefix_keyA1:keyAA_name,
                // prefix_keyA2:exp, ...}}]}.
                JSONObject tmpRow = new JSONObject();
                tmpRow.element(dModuleKey, ruleMap);
                rootRowObj.add(tmpRow);
                String rowJson = itemRowJson.toString();
                // List-mode rows have three elements: prefix, JSON and the rule's fdId.
                String retArr[] = new String[]{prefix, rowJson, fdId};
                retList.add(retArr);
            }                    
           
            for (String moduleName : dataMap.keySet()) {
                JSONObject tmp = new JSONObject();
                String resultKey = "";
                // Finds the token whose value is this module. The entry was added when the module
                // was first seen, so this yields "keyBB_" plus moduleName.
                for (Map.Entry<String, String> entry : dynamicBMap.entrySet()) {
                    if (moduleName.equals(entry.getValue())) {
                        resultKey = entry.getKey();
                        break;
                    }
                }
                tmp.element(resultKey, dataMap.get(moduleName));
                rootArr.add(tmp);
            }
           
            String json = itemJson.toString();
            // The summary row uses "-1" as its business key.
            String[] retTotalArr = new String[]{prefix, json, "-1"};
            retList.add(retTotalArr);
        }else if(param.length > 0 && param[0] instanceof String){
        	// 数据库配置的名称
        	String sql = " from KmsIntegralRule tb where tb.fdStatus=:fdStatus order by fdModuleKey";
        	// String mode ignores the string's content and loads all enabled rules; its rows then
        	// have four elements from getIntegralRuleFromDB.
        	Map<String,Object> paramMap = new HashMap<String, Object>();
        	paramMap.put("fdStatus", true);
        	List<String[]> tmpList = getIntegralRuleFromDB(session, prefix, sql, paramMap);
        	retList.addAll(tmpList);
        }
        // Any other param yields an empty list.
        return retList;
    }
    
    /**
     * Runs querySql with its named parameters and builds per-rule rows plus a final summary row,
     * in the same way as the list mode of getConfigContent, while adding tokens to dynamicAMap and
     * dynamicBMap. init must have run first so that resValueMap holds the placeholders.
     */
    private List<String[]> getIntegralRuleFromDB(Session session,String prefix,String querySql,Map<String,Object> paramMap) {
    	List<String[]> retList = new ArrayList<String[]>();
    	String json = "";
    	JSONObject itemJson = new JSONObject();
        itemJson.put(resValueMap.get(rootTitle), new JSONArray());
        JSONArray rootArr = itemJson.getJSONArray(resValueMap.get(rootTitle));
        rootArr.clear();
        
        Query query = session.createQuery(querySql);
        // A null or empty paramMap runs the query with nothing bound, as internationalJsonContent
        // does.
        if(paramMap != null && !paramMap.isEmpty()){
        	Set<Map.Entry<String, Object>> eset = paramMap.entrySet();
			for (Map.Entry<String, Object> entry : eset) {
				query.setParameter(entry.getKey(), entry.getValue());
			}
        }
        List<?> tmpDataList = query.list();
        
        Map<String, List<Map<String, String>>> dataMap = new LinkedHashMap<String, List<Map<String, String>>>();
        // 构造每一行
        if (tmpDataList != null && !tmpDataList.isEmpty()) {
        	Object rowData;
        	for (int k = 0; k < tmpDataList.size(); k++) {
                JSONObject itemRowJson = new JSONObject();
                itemRowJson.put(resValueMap.get(rootTitle), new JSONArray());
                JSONArray rootRowObj = itemRowJson.getJSONArray(resValueMap.get(rootTitle));
                rootRowObj.clear();
                rowData = tmpDataList.get(k);
                String fdId = KmsLogSysConfigItemFactory.getProperty("fdId", rowData);
                String dValue = KmsLogSysConfigItemFactory.getProperty("fdName", rowData);
                String dModuleKey = "";
                // The module value defaults to the rule's fdModelName and is kept when no generate
                // rule is found in the cache.
                String dModuleValue = KmsLogSysConfigItemFactory.getProperty("fdModelName", rowData);
                String fdModuleKey = KmsLogSysConfigItemFactory.getProperty("fdModuleKey", rowData);
                // fdUpdateTime is read as a string and returned as the fourth row element.
                String dateTime = KmsLogSysConfigItemFactory.getProperty("fdUpdateTime", rowData);
                if(StringUtil.isNull(fdModuleKey)){
                	dModuleValue = "kms-integral:kmsIntegralRule.moduleName.common";
                }else{
                	String p1 = KmsLogSysConfigItemFactory.getProperty("fdModelName", rowData);
                	String p2 = KmsLogSysConfigItemFactory.getProperty("fdOperateName", rowData);
                	// The generate rule cached for this model and operate name decides the shown
                	// module; for data source "0" it also replaces the rule name with the extended
                	// operate name.
                	KmsLogGenerateRule configRule = KmsLogTypeRulesCache.getLogTypeByModel(p1, p2);
                	if(configRule != null){
	                	if (StringUtil.isNotNull(configRule.getFdDataSource()) && "0".equals(configRule.getFdDataSource())) {
	                		dModuleValue = configRule.getFdExtendModuleName();
	                		dValue = configRule.getFdExtendOperateName();
	                    } else {
	                		dModuleValue = PluginUtil.getModuleName(configRule.getFdModuleKey());
	                    }
                	}
                }
                String dKey = "keyAA_" + dValue;
                dynamicAMap.put(dKey, dValue);
                           
                Map<String, String> ruleMap = new LinkedHashMap<String, String>();
                ruleMap.put(resValueMap.get(fdNameTitle), dKey);
                ruleMap.put(resValueMap.get(fdExpValueTitle), KmsLogSysConfigItemFactory.getProperty("fdExpValue", rowData));
                ruleMap.put(resValueMap.get(fdRichesValueTitle), KmsLogSysConfigItemFactory.getProperty("fdRichesValue", rowData));
                ruleMap.put(resValueMap.get(fdObjectExpValueTitle), KmsLogSysConfigItemFactory.getProperty("fdObjectExpValue", rowData));
                ruleMap.put(resValueMap.get(fdObjectRichesValueTitle), KmsLogSysConfigItemFactory.getProperty("fdObjectRichesValue", rowData));
                if (!dataMap.containsKey(dModuleValue)) {
                	List<Map<String, String>> tmpList = new ArrayList<Map<String, String>>();
                    dataMap.put(dModuleValue, tmpList);
                    dModuleKey = "keyBB_" + dModuleValue;
                    dynamicBMap.put(dModuleKey, dModuleValue);
                } else {
                    dModuleKey = "keyBB_" + dModuleValue;
                }
                dataMap.get(dModuleValue).add(ruleMap);
                JSONObject tmpRow = new JSONObject();
                tmpRow.element(dModuleKey, ruleMap);
                rootRowObj.add(tmpRow);
                String rowJson = itemRowJson.toString();
                // Rows carry the prefix, the JSON, the fdId and the update-time string.
                String retArr[] = new String[]{prefix, rowJson, fdId,dateTime};
                retList.add(retArr);
            }                    
           
        }
            
            // The summary is built even when the query returned no rules, which gives a root array
            // with no groups.
            for (String moduleName : dataMap.keySet()) {
                JSONObject tmp = new JSONObject();
                String resultKey = "";
                for (Map.Entry<String, String> entry : dynamicBMap.entrySet()) {
                    if (moduleName.equals(entry.getValue())) {
                        resultKey = entry.getKey();
                        break;
                    }
                }
                tmp.element(resultKey, dataMap.get(moduleName));
                rootArr.add(tmp);
            }
           
            json = itemJson.toString();
            // 汇总行同样保留第四位（时间），供调用方按下标读取
            String[] retTotalArr = new String[]{prefix, json, "-1", null};
            retList.add(retTotalArr);
            return retList;
    }
    
    /**
     * 初始化配置内容
     * @param data
     * @throws Exception
     */
    @Override
    public synchronized void initConfigContent(IBaseService baseService, Map<String, String> data) throws Exception {
    	// 初始化操作勿删
        String prefix = init(null);
        JSONObject itemJson = new JSONObject();
        itemJson.put(resValueMap.get(rootTitle), new JSONArray());
        JSONArray rootObj = itemJson.getJSONArray(resValueMap.get(rootTitle));
        rootObj.clear();

        Session session = baseService.getBaseDao().getHibernateSession();

        // Returns early when KmsLogSysConfigProxy.isInitLog reports this module and item as
        // already initialized, so the records are written once.
        if (KmsLogSysConfigProxy.isInitLog(session, data.get("moduleKey"), data.get("itemKey"))) {
            return;
        }
        
    	// 初始化时只记录启用的规则
        String sql = " from KmsIntegralRule tb where tb.fdStatus=:fdStatus order by fdModuleKey";
        Map<String,Object> paramMap = new HashMap<String, Object>();
        paramMap.put("fdStatus", true);
        // All rows of this pass share one prefix, which is stored in each record so that
        // internationalJsonContent can rebuild its placeholders.
        List<String[]> retList = getIntegralRuleFromDB(session, prefix, sql, paramMap);
        for (String[] arr : retList) {
            String jsonText = arr[1];
            String busiKey = arr[2];
            String isShow = "0";
            // Per-rule rows carry the rule's update time; the summary row carries null, so it
            // falls back to the current time.
            String date = arr[3];
            Date objDate = new Date();
            if(StringUtil.isNotNull(date)){
            	// The update time must be in yyyy-MM-dd HH:mm:ss form to parse.
            	objDate = DateUtil.convertStringToDate(date, "yyyy-MM-dd HH:mm:ss");
            }
            
            // Only the summary row, with business key "-1", is marked as shown with "1"; per-rule
            // rows get "0".
            if ("-1".equals(busiKey)) {
               isShow = "1";
            }
            // Rows whose JSON is empty are skipped.
            if (StringUtil.isNotNull(jsonText)) {
                KmsLogSysConfig log = new KmsLogSysConfig();
                log.setFdModuleKey(data.get("moduleKey"));
                log.setFdItemKey(data.get("itemKey"));
                log.setFdOprateMethod("updateImportRules");
                log.setFdContent(jsonText);
                log.setFdCreateTime(objDate);
                log.setFdKeyPrefix(prefix);
                log.setFdBusiKey(busiKey);
                log.setFdLogShow(isShow);
                // Per-rule records use the rule's fdId as fdBusiKey, which getDelConfigContent
                // looks up later.
                KmsLogSysConfigProxy.saveData(session, log);
            }
        }

    }

}
