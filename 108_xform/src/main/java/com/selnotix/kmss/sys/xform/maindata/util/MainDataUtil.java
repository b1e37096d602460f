/*
 * Converts data-dictionary models and bean values into JSON and display strings for main-data show
 * pages. buildDictProperty lists a model's selectable properties, with enum options, sorted by the
 * pinyin of their labels. getPropValue and getPropertyValue walk pipe-separated property paths on
 * a bean, and transferValue renders a raw value as an enum label, formatted date or plain string
 * according to a field descriptor shaped like the ones buildDictProperty emits. getMainDataTitle
 * loads a record and picks its title property, while checkMaindataAuth fills the model's URL
 * template with an id and asks UserUtil whether GET access is allowed.
 */
package com.selnotix.kmss.sys.xform.maindata.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataShowService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;
import com.opensymphony.util.BeanUtils;
import com.sunbor.web.tag.enums.ValueLabel;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public class MainDataUtil {

    public static final String ICON_DIR = "/sys/xform/maindata/main_data_show/images/icon";

    public static String[] extensions = new String[] { "jpg", "JPG", "jpeg",
            "JPEG", "gif", "GIF", "png", "PNG", "bmp", "BMP" };

    private static final Log logger = LogFactory.getLog(MainDataUtil.class);

    /**
     * Returns an empty array for a null model. Each entry carries field, fieldText and fieldType,
     * and enum properties also carry enumValues and enumType.
     */
    public static JSONArray buildDictProperty(SysDictModel dictModel,
            HttpServletRequest request) {
        JSONArray resultArray = new JSONArray();
        if (dictModel == null) {
            return resultArray;
        }
        List propertyList = dictModel.getPropertyList();
        for (int i = 0; i < propertyList.size(); i++) {
            JSONObject objectJSON = new JSONObject();
            SysDictCommonProperty property = (SysDictCommonProperty) propertyList
                    .get(i);
            // 是否为可用标识
            if (isOptionProperty(property)) {
                objectJSON.put("field", property.getName());
                String fieldText = ResourceUtil
                        .getString(property.getMessageKey(), request.getLocale());
                // Falls back to the raw property name when no localized text exists, so every
                // entry still has a label to sort on.
                if (StringUtil.isNotNull(fieldText)) {
                    objectJSON.put("fieldText", fieldText);
                } else {
                    objectJSON.put("fieldText", property.getName());
                }
                String propertyType = property.getType();
                // 枚举
                if (property.isEnum()) {
                    String enumType = property.getEnumType();
                    JSONArray enumArray = new JSONArray();
                    // If the enum list cannot be loaded, the error is logged and the property is
                    // still emitted as an enum with an empty enumValues array.
                    try {
                        List enumList = EnumerationTypeUtil
                                .getColumnEnumsByType(enumType);
                        for (int j = 0; j < enumList.size(); j++) {
                            ValueLabel valueLabel = (ValueLabel) enumList
                                    .get(j);
                            JSONObject enumJson = new JSONObject();
                            enumJson.accumulate("fieldEnumLabel",
                                    valueLabel.getLabel());
                            enumJson.accumulate("fieldEnumValue",
                                    valueLabel.getValue());
                            enumArray.add(enumJson);
                        }
                    } catch (Exception e) {
                        logger.error("获取属性的枚举列表时出错");
                        e.printStackTrace();
                    }
                    // Replaces the dictionary type with "enum" so that transferValue recognizes
                    // the field and takes its label-lookup branch.
                    propertyType = "enum";
                    objectJSON.put("enumValues", enumArray);
                    objectJSON.put("enumType", enumType);
                }
                objectJSON.put("fieldType", propertyType);
                resultArray.add(objectJSON);
            }
        }
        // JSONArray is a List, so it is sorted in place by display label in pinyin order before
        // being returned.
        Collections.sort(resultArray, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                return ChinesePinyinComparator
                        .compare(o1.getString("fieldText"),
                                o2.getString("fieldText"));
            }
        });
        return resultArray;
    }

    /**
     * 获取可用属性
     * 
     * @param commonProperty
     * @return
     */
    private static boolean isOptionProperty(
            SysDictCommonProperty commonProperty) {
        // A displayable property without a message key is logged and dropped, even if it is the id
        // property. After that, id properties pass whether or not they are displayable, and other
        // properties pass only when they are displayable and not list properties.
        if (commonProperty.isCanDisplay()
                && StringUtil.isNull(commonProperty.getMessageKey())) {
            logger.error(commonProperty.getName() + "的messageKey为空，直接过滤！");
            return false;
        }
        if (commonProperty instanceof SysDictIdProperty || (commonProperty
                .isCanDisplay()
                && !(commonProperty instanceof SysDictListProperty))) {
            return true;
        }
        return false;
    }

    /**
     * 从Bean获取属性值
     * 
     * @param mainData
     * @param field
     */
    public static String getPropValue(Object mainData, String field)
            throws IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        // Returns null for a null bean, an empty path, or a null at any step. For example,
        // "dept|name" reads getDept() and then getName() before calling toString(); a missing
        // property raises NoSuchMethodException.
        if (mainData == null) {
            return null;
        }
        if (StringUtil.isNull(field)) {
            return null;
        }
        String[] fieldArray = field.split("\\|");
        for (String f : fieldArray) {
            mainData = PropertyUtils.getProperty(mainData, f);
            if (mainData == null) {
                return null;
            }
        }
        return mainData.toString();
    }

    /**
     * 替换url中的变量
     * 
     * @param url
     * @param valuesMap
     * @return
     */
    public static String formatUrl(String url, Map<String, String> valuesMap) {
        // Returns null for an empty url and the url unchanged for a null map. Matching runs over
        // the original string, so a substituted value that itself contains ${...} is not expanded
        // again. If a replacement throws, the exception is ignored and that placeholder stays as
        // written.
        if (StringUtil.isNull(url)) {
            return null;
        }
        if (valuesMap == null) {
            return url;
        }
        Pattern p = Pattern.compile("\\$\\{([^}]+)\\}");
        Matcher m = p.matcher(url);
        while (m.find()) {
            String property = m.group(1);
            try {
                url = StringUtil.replace(url, "${" + property + "}",
                        valuesMap.get(property));
            } catch (Exception e) {
            }
        }
        return url;
    }

    /**
     * 获取属性值
     * 
     * @param fieldObj
     * @param locale
     * @param model
     * @return
     * @throws Exception
     */
    public static String getPropertyValue(JSONObject fieldObj, Locale locale,
            IBaseModel model) throws Exception {
        Object valObj = null;
        String tagName = fieldObj.getString("field");
        // A pipe in the field name means a nested path, and each segment is read from the previous
        // segment's value, starting from the model.
        if (tagName.indexOf("|") > -1) {
            String[] tagArray = tagName.split("\\|");
            valObj = model;
            for (int k = 0; k < tagArray.length; k++) {
                valObj = BeanUtils.getValue(valObj, tagArray[k]);
            }
        } else {
            valObj = BeanUtils.getValue(model, tagName);
        }
        return transferValue(fieldObj, locale, valObj);
    }

    /**
     * 转换值
     * 
     * @param fieldObj
     * @param locale
     * @param valObj
     * @return
     */
    public static String transferValue(JSONObject fieldObj, Locale locale,
            Object valObj) {
        // Null becomes "", so the plain-string path yields "" instead of "null".
        if (valObj == null) {
            valObj = "";
        }
        String val = "";
        String fieldType = "";
        String enumShowType = "";
        if (fieldObj.containsKey("fieldType")) {
            fieldType = fieldObj.getString("fieldType");
        }
        // enumShowType defaults to "text" only for enum fields; non-enum fields keep "" and skip
        // the label lookup.
        if (StringUtil.isNotNull(fieldType)
                && "enum".equals(fieldObj.getString("fieldType"))) {
            if (fieldObj.containsKey("enumShowType")) {
                enumShowType = fieldObj.getString("enumShowType");
            } else {
                enumShowType = "text";
            }
        }
        String tagName = fieldObj.getString("field");
        if (tagName.indexOf("|") > -1) {
            tagName = tagName.substring(0, tagName.indexOf("|"));
        }
        // 处理枚举值
        if ("text".equals(enumShowType)) {
            String enumType = fieldObj.getString("enumType");
            // For the common_yesno_number type, the value's string form is mapped first: "true"
            // becomes "1", and anything else, including "", becomes "0", before looking up the
            // label.
            if ("common_yesno_number".equals(enumType)) {
                if ("true".equals(String.valueOf(valObj))) {
                    val = "1";
                } else {
                    val = "0";
                }
            } else {
                val = String.valueOf(valObj);
            }
            // If the label lookup throws, the stack trace is printed and execution falls through
            // to date or plain-string rendering of the raw value.
            try {
                val = EnumerationTypeUtil.getColumnEnumsLabel(enumType, val,
                        locale);
                return val;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (valObj != null && valObj instanceof Date) {	
            // 日期转换
            if ("Date".equals(fieldType)) {
                val = DateUtil.convertDateToString((Date) valObj, "date",
                        locale);
            } else if ("DateTime".equals(fieldType)) {
                val = DateUtil.convertDateToString((Date) valObj, "datetime",
                        locale);
            }
        } else {
            val = String.valueOf(valObj);
        }
        return val;
    }

    /**
     * 获取数据标题
     * 
     * @param mainDataId
     * @param mainDataModelName
     * @return
     * @throws Exception
     */
    public static String getMainDataTitle(String mainDataId,
            String mainDataModelName) throws Exception {
        // Returns null when either argument is empty and throws when no record has that id. The
        // title property comes from the "field" entry of the show configuration's subject-field
        // JSON, then the dictionary display property, and finally "fdId"; the value may be a pipe
        // path that getPropValue walks.
        if (StringUtil.isNull(mainDataModelName)
                || StringUtil.isNull(mainDataId)) {
            return null;
        }
        ISysFormMainDataShowService sysFormMainDataShowService = (ISysFormMainDataShowService) SpringBeanUtil
                .getBean("sysFormMainDataShowService");
        IBaseModel mainData = sysFormMainDataShowService.findByPrimaryKey(
                mainDataId, mainDataModelName, true);
        SysFormMainDataShow sysFormMainDataShow = sysFormMainDataShowService
                .findByModelName(mainDataModelName, null);
        if (mainData == null) {
            throw new Exception("maindata not exist");
        }
        SysDictModel dictModel = SysDataDict.getInstance()
                .getModel(mainDataModelName);
        String titleProp = null;
        if (sysFormMainDataShow != null) {
            String mainDataSubjectField = sysFormMainDataShow
                    .getFdMainDataSubjectField();
            if (StringUtil.isNotNull(mainDataSubjectField)) {
                JSONObject mainDataSubjectFieldObj = JSONObject
                        .fromObject(mainDataSubjectField);
                titleProp = mainDataSubjectFieldObj.getString("field");
            }
        }
        if (titleProp == null) {
            titleProp = dictModel.getDisplayProperty();
            if (StringUtil.isNull(titleProp)) {
                titleProp = "fdId";
            }
        }
        return getPropValue(mainData, titleProp);
    }

    /**
     * 鉴别权限
     * 
     * @param maindataId
     * @param maindataModelName
     * @return
     */
    public static boolean checkMaindataAuth(String maindataId,
            String maindataModelName) {
        // Fills the model's URL template with the id and checks whether the current user may GET
        // that URL.
        SysDictModel dictModel = SysDataDict.getInstance()
                .getModel(maindataModelName);
        String url = formatModelUrl(maindataId, dictModel.getUrl());
        return UserUtil.checkAuthentication(url, "GET");
    }

    /**
     * 替换url中的变量
     * 
     * @param value
     * @param url
     * @return
     */
    public static String formatModelUrl(String value, String url) {
        // Every placeholder gets the same value whatever its name; for example,
        // "/a/view.do?fdId=${fdId}" with "x1" becomes "/a/view.do?fdId=x1". An empty url returns
        // null.
        if (StringUtil.isNull(url)) {
            return null;
        }
        Pattern p = Pattern.compile("\\$\\{([^}]+)\\}");
        Matcher m = p.matcher(url);
        while (m.find()) {
            String property = m.group(1);
            try {
                url = StringUtil.replace(url, "${" + property + "}", value);
            } catch (Exception e) {
            }
        }
        return url;
    }


}
