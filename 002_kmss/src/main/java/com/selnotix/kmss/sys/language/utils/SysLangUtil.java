/*
 * Reads the multilingual settings kmss.lang.support, kmss.lang.official and
 * kmss.lang.suportEnabled, and caches the parsed language map, the language list and the official
 * country and name in static fields that are filled on first use. Localized property values live
 * in a model's dynamic map under the property name followed directly by a country code, for
 * example "fdName" plus "US" gives "fdNameUS". A property gets this treatment only when the data
 * dictionary entry for the model class marks it as language-supported. The current country comes
 * from the logged-in user's Locale, and the field-name helpers use it to choose which column or
 * field to read.
 */
package com.selnotix.kmss.sys.language.utils;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用多语言工具类
 * 
 * 此工具类的方法能依赖模型类调用的都使用类名来找模型的相关属性,以保持模型通用支持多语言的能力。
 *
 */
public class SysLangUtil {

    private static final Logger logger = LoggerFactory.getLogger(SysLangUtil.class);
    
    /**
     * Null until the first getSupportedLangs call; after that it holds the parsed map, and nothing
     * in this class clears it, so configuration changes made later are not picked up.
     */
    private static LinkedHashMap<String, String> langMap = null;
    
    private static ArrayList<String> langList = null;
    
    private static String officialLangCountry = null;
    
    private static String officialLangName = null;
    
    
    /**
     * 初始化可支持的语言
     */
    private static synchronized void initSupportedLangMap(){
        // Entries go into a local map that is assigned to the field only once it is complete,
        // because getSupportedLangs reads the field without a lock and must never see a half-built
        // map.
        LinkedHashMap<String, String> langMap_temp = new LinkedHashMap<String, String>();
        String langSupport = ResourceUtil.getKmssConfigString("kmss.lang.support");
            // Missing or empty configuration caches an empty map rather than null, so later calls
            // return it without reading the configuration again.
            if(StringUtil.isNull(langSupport)){
                langMap = langMap_temp;
                return;
            }
        // Example: "English|en-US;Deutsch|de-DE" gives {US=English, DE=Deutsch}. An entry without
        // exactly one '|' is skipped. If a later entry has the same country, it replaces the
        // display name but keeps the first entry's position.
        String[] langs = langSupport.trim().split(";");
        for(String langStr : langs){
            String[] langPair = langStr.split("\\|");
            if(langPair.length==2){
                String langCountry = langPair[1];
                if(langCountry.contains("-")){
                    langCountry = langCountry.substring(langCountry.indexOf("-")+1);
                }
                langMap_temp.put(langCountry,langPair[0]);
            }
        }
        langMap = langMap_temp;
    }

    /**
     * 初始化可支持的语言
     */
    private static synchronized void initSupportedLangList(){
        // Unlike the map, the list keeps the full locale part after '|', for example "en-US", and
        // it keeps duplicates.
        ArrayList<String> langList_temp = new ArrayList<String>();
        String langSupport = ResourceUtil.getKmssConfigString("kmss.lang.support");
            if(StringUtil.isNull(langSupport)){
                langList = langList_temp;
                return;
            }
        String[] langs = langSupport.trim().split(";");
        for(String langStr : langs){
            String[] langPair = langStr.split("\\|");
            if(langPair.length==2){
                langList_temp.add(langPair[1]);
            }
        }
        langList = langList_temp;
    }
    

    
    /**
     * 是否开启了多语言配置
     * @return
     */
    public static boolean isLangEnabled(){
        // Only the exact lowercase string "true" enables the feature; a missing value or "TRUE"
        // disables it.
        String supportEnabled = ResourceUtil.getKmssConfigString("kmss.lang.suportEnabled");
        if("true".equals(supportEnabled)){
            return true;
        }
        return false;
    }

    /**
     * 通过国家区域字符串得到对应语种的显示名称，如：CN ：简体中文 
     * @param country
     * @return
     */
    public static String getLangDisplayName(String country){
        // Returns null for a country that is not configured.
        Map<String,String> langs = getSupportedLangs();
        return langs.get(country);
    }
    
    /**
     * 获取系统可支持的语言/区域Map
     * 以区域字符串（"-"之后的部分）为key,显示名称为value
     * 如：CN:简体中文
     * @return
     */
    public static LinkedHashMap<String, String> getSupportedLangs(){
        // The check runs without a lock, and the synchronized initializer does not check again, so
        // callers racing on first use may each rebuild the map from the same configuration; the
        // last assignment wins.
        if(langMap!=null){
            return langMap;
        }
        initSupportedLangMap();
        return langMap;
    }
    
    /**
     * 获取系统可支持的语言/区域List
     * 如：["zh-CN","en-US",...]
     * @return
     */
    public static ArrayList<String> getSupportedLangList(){
        if(langList!=null){
            return langList;
        }
        initSupportedLangList();
        return langList;
    }
    
    /**
     * 获取系统正式语言区域
     * @return
     */
    public static String getOfficialLang(){
    	// A found value is cached. When the setting is missing, null is returned and nothing is
    	// cached, so each call reads the configuration again.
    	if(StringUtil.isNotNull(officialLangCountry)){
    		return officialLangCountry;
    	}
        String officialLang = ResourceUtil.getKmssConfigString("kmss.lang.official");
        if(StringUtil.isNull(officialLang)){
            return null;
        }
        // Example: "English|en-US" becomes "en-US" and then "US"; a bare "en" stays "en".
        String langCountry = officialLang;
        if(officialLang.contains("|")){
        	langCountry = officialLang.substring(officialLang.indexOf("|")+1);
        }
        if(langCountry.contains("-")){
        	langCountry = langCountry.substring(langCountry.indexOf("-")+1);
        }
        officialLangCountry = langCountry;
        return langCountry;
    }
    
    /**
     * 获取系统正式语言名称
     * @return
     */
    public static String getOfficialName(){
    	if(StringUtil.isNotNull(officialLangName)){
    		return officialLangName;
    	}
        String officialLang = ResourceUtil.getKmssConfigString("kmss.lang.official");
        if(StringUtil.isNull(officialLang)){
            return null;
        }
        // Example: "English|en-US" gives "English"; a value without '|' is returned whole as the
        // name.
        String langName = officialLang;
        if(officialLang.contains("|")){
        	langName = officialLang.substring(0,officialLang.indexOf("|"));
        }
        officialLangName = langName;
        return langName;
    }

    
    /**
     * 获取当前语言环境的国家区域字符串，如：CN，无国家时返回语言，如：zh
     * @return
     */
    public static String getCurrentLocaleCountry(){
        // Returns null when no user is logged in or the user has no Locale; callers then fall back
        // to the base value or field.
        KMSSUser user = UserUtil.getKMSSUser();
        if(user!=null){
            Locale locale = user.getLocale();
            if(locale!=null){
                return getLocaleShortName(locale);
            }
        }
        return null;
    }
    
    /**
     * 判断模型的某属性是否支持多语言
     * @param modelClassName 模型类名称,如：com.selnotix.kmss.sys.organization.model.SysOrgElement
     * @param propertyName 字段名称 ，如：name
     * @return
     */
    public static boolean isPropertyLangSupport(String modelClassName, String propertyName){
        if(StringUtil.isNull(modelClassName)|| StringUtil.isNull(propertyName)){
            return false;
        }
        SysDictModel dictModel = SysDataDict.getInstance()
                .getModel(modelClassName);
        if (dictModel == null) {
            return false;
        }
        SysDictCommonProperty prop = dictModel.getPropertyMap()
                .get(propertyName);
        if (prop != null && prop.isLangSupport()) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取字典属性在当前语言环境下值，如果不支持多语言则直接返回原值
     * @param model 模型
     * @param propName 属性
     * @param oriValue 原值
     * @param locale 国家区域字符串，如：CN
     * @return
     */
    public static String getPropValue(IBaseModel model,String propName,String oriValue,String locale){
        if(model==null || StringUtil.isNull(propName)){
            return null;
        }
        
        if(!isLangEnabled()){
            return oriValue;
        }

        // The dictionary key is the class name reported by ModelUtil.
        String modelClassName =  ModelUtil.getModelClassName(model);
        
        SysDictModel dictModel = SysDataDict.getInstance()
                .getModel(modelClassName);
        if (dictModel == null) {
            return oriValue;
        }
        SysDictCommonProperty prop = dictModel.getPropertyMap()
                .get(propName);
        if (prop != null && prop.isLangSupport()) {
            // For a supported property, a missing locale and an empty stored translation both fall
            // back to oriValue.
            if(StringUtil.isNull(locale)){
                return oriValue;
            }
            // Example: propName "fdName" and locale "US" read the dynamic-map key "fdNameUS".
            String value_lang = model.getDynamicMap().get(propName+locale);
            if(StringUtil.isNotNull(value_lang)){
                return value_lang;
            }
        }
        return oriValue;
    }
    
    /**
     * 获取字典属性在当前语言环境下值，如果不支持多语言则直接返回原值
     * @param model 模型
     * @param propName 属性
     * @param oriValue 原值
     * @return
     */
    public static String getPropValue(IBaseModel model,String propName,String oriValue){
        // Uses the logged-in user's country, so the same model can return different values for
        // different users.
        return getPropValue(model,propName,oriValue,getCurrentLocaleCountry());
    }
    
    
    /**
     * 把字典属性传递到正式语言字段中，如果不支持多语言，直接放入属性
     * @param model 模型
     * @param propName 属性
     * @param value 待处理多语言字典属性值
     */
    public static void setPropValue(BaseModel model,String propName,String value){
        if(model==null || StringUtil.isNull(propName)){
            return ;
        }
        // The plain value is always stored under the bare name first, even when multilingual
        // support is off or the model has no dictionary entry.
        model.getDynamicMap().put(propName, value);
        
        if(!isLangEnabled()){
            return;
        }

        
        SysDictModel dictModel = SysDataDict.getInstance()
                .getModel(model.getClass().getName());
        if (dictModel == null) {
            return;
        }
        SysDictCommonProperty prop = dictModel.getPropertyMap()
                .get(propName);
        if (prop != null && prop.isLangSupport()) {
            String locale = getOfficialLang();
            if(StringUtil.isNull(locale)){
                return;
            }
            // Also copies the value into the official-language slot. With official country "CN",
            // fdName is written to both "fdName" and "fdNameCN", so a read with locale "CN" finds
            // it.
            model.getDynamicMap().put(propName+locale, value);
        }
    }

    
    
    /**
     * 获取相应语种的字典属性值，如果不支持多语言则直接返回原值
     * @param model 模型
     * @param propName 属性
     * @param oriValue 原值
     * @param locale 国家区域字符串，如：CN
     * @return
     */
    public static String getPropValueByLand(IBaseModel model,String propName,String oriValue,String locale){
        // Follows the same steps as the four-argument getPropValue: a null model or empty propName
        // gives null, and every other miss gives oriValue.
        if(model==null || StringUtil.isNull(propName)){
            return null;
        }
        
        if(!isLangEnabled()){
            return oriValue;
        }

        SysDictModel dictModel = SysDataDict.getInstance()
                .getModel(ModelUtil.getModelClassName(model));
        if (dictModel == null) {
            return oriValue;
        }
        SysDictCommonProperty prop = dictModel.getPropertyMap()
                .get(propName);
        if (prop != null && prop.isLangSupport()) {
            if(StringUtil.isNull(locale)){
                return oriValue;
            }
            String value_lang = model.getDynamicMap().get(propName+locale);
            if(StringUtil.isNotNull(value_lang)){
                return value_lang;
            }
        }
        return oriValue;
    }
    
    
    /**
     * 获取标准多语言字段名称
     * @param oriColumnName 字段名称
     * @return 如果通过语言设置获取不到相关区域，则返回原字段名称,如果截取超过27位，则只截取27位
     * 
     */
    public static String getLangColumnName(String oriColumnName){
        if(StringUtil.isNull(oriColumnName)){
            return oriColumnName;
        }
        String currentLocaleCountry = null;
        if(isLangEnabled()){
            currentLocaleCountry = getCurrentLocaleCountry();
        }
        // When the feature is off or there is no user locale, the column name is returned
        // unchanged, with no suffix and no truncation.
        if(StringUtil.isNull(currentLocaleCountry)){
            return oriColumnName;
        } 
        
        // Only the base part is cut. A 30-character name with country "US" becomes its first 27
        // characters plus "_US", 30 characters in all.
        if(oriColumnName.length()>27){
            oriColumnName = oriColumnName.substring(0,27);
        }
        
        return oriColumnName+"_"+currentLocaleCountry;
    }
    
    
    /**
     * 通过Key，ZH，EN等获取语言对象
     * @param key 区域/语言字符串
     * @return
     */
    public static Locale getLocaleByShortName(String key){
        if(StringUtil.isNull(key)){
            return null;
        }
        String langSupport = ResourceUtil.getKmssConfigString("kmss.lang.support");
        if(StringUtil.isNull(langSupport)){
            return null;
        }
        String[] langs = langSupport.trim().split(";");
        for(String lang : langs){
            // This is a plain substring test on the whole entry, display name included. The first
            // entry that contains key wins, so "US" matches "English|en-US", and its locale part
            // is passed to ResourceUtil.getLocale.
            if(lang.indexOf(key)>-1){
                String[] langPair = lang.split("\\|");
                return ResourceUtil.getLocale(langPair[1]);
            }
        }
        return null;
    }
    
    /**
     * 获取Locale对应的短名，有国家时返回国家，如CN,US，否则返回语言
     * @param locale
     * @return
     */
    public static String getLocaleShortName(Locale locale){
    	if(locale==null){
    		return null;
    	}
    	// For zh_CN this returns "CN"; for a language-only Locale such as zh it returns "zh".
    	if(StringUtil.isNotNull(locale.getCountry())){
    		return locale.getCountry();
    	}
    	return locale.getLanguage();
    }
    
    
    /**
     * 获取标准的多语言字段名称
     * @param modelName 模型类名称
     * @param fieldName 字段名称
     * @return
     */
    public static String getLangFieldName(String modelName,String fieldName){
        String currentLocaleCountry = null;
        if(isLangEnabled()){
            currentLocaleCountry = getCurrentLocaleCountry();
            // Null means "use the base field". It is returned for the official language, when the
            // feature is off, when there is no user locale, and when the dictionary does not mark
            // the property. Otherwise the result is, for example, "fdNameUS".
            if((currentLocaleCountry!=null && currentLocaleCountry.equals(getOfficialLang()))){
                //正式语言无需多语言字段
                return null;
            }
            boolean propLangSupport = isPropertyLangSupport(modelName,fieldName);
            
            if(propLangSupport && StringUtil.isNotNull(currentLocaleCountry)){
                return fieldName + currentLocaleCountry;
            }

        }
        return null;
    }
    
    /**
     * 获取字段的真正字段名字，如开启多语言，则返回对应多语言字段名称，否则返回原字段名称
     * @return
     */
    public static String getLangFieldName(String fieldName){
        // Unlike the two-argument overload, this skips the dictionary check and returns fieldName
        // instead of null when no suffix applies.
        String currentLocaleCountry = null;
        if(isLangEnabled()){
        	currentLocaleCountry = getCurrentLocaleCountry();
            if(StringUtil.isNotNull(currentLocaleCountry)){
            	if(currentLocaleCountry.equals(getOfficialLang())){
            		return fieldName;
            	}
                return  fieldName + currentLocaleCountry;
            }
        }
        return fieldName;
    }

}
