/*
 * Turns a full-text search request into a flat parameter map. It normalizes the query text, keeps
 * only the modules the current user may post to, maps logical search fields to index field names,
 * and turns create-time inputs into a bracketed range. setParameters fills the map first.
 * setModelCategory then reads modelName, modelNamex and outModel from that map and adds default
 * multi-system entries. It then calls formatCategory, which may rewrite those keys through
 * resetModelName. The two service beans are fetched from Spring on first use and kept in static
 * fields, and two helpers read field settings from the LksConfig held by SearchContext.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.db.model.SysFtsearchConfig;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchMultisystem;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchCategoryService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchMultisystemService;
import com.selnotix.kmss.sys.ftsearch.index.MimeTypeUtils;
import com.selnotix.kmss.sys.ftsearch.search.SearchContext;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;
import com.selnotix.kmss.util.ClassUtils;

/**
 * All members are static. The map passed between methods is the only state tied to a request; the
 * cached service beans are shared by all callers.
 */
public class SysFtsearchUtil {

    /**
     * Language codes compared in formatDate; any other value leaves the date text unchanged apart
     * from the cut to ten characters.
     */
    public static final String LANG_ZH_CN = "zh-cn";
    
    public static final String LANG_ZH_HK = "zh-hk";
    
    public static final String LANG_EN_US = "en-us";
    
    /**
     * Null until getSysFtsearchCategoryService first runs; after that the same bean is returned
     * every time.
     */
    private static ISysFtsearchCategoryService sysFtsearchCategoryService;
    
    private static ISysFtsearchMultisystemService sysFtsearchMultisystemService;
    
    /**
     * Looks the bean up by name only while the cached field is null, so later calls skip the
     * Spring lookup.
     */
    private static ISysFtsearchCategoryService getSysFtsearchCategoryService(){
        if(sysFtsearchCategoryService  == null){
            sysFtsearchCategoryService = (ISysFtsearchCategoryService) SpringBeanUtil.getBean("sysFtsearchCategoryService");
        }
        return sysFtsearchCategoryService;
    }
    
    /**
     * Same lazy lookup as the category service getter, for the multi-system bean used by
     * setModelCategory.
     */
    private static ISysFtsearchMultisystemService getSysFtsearchMultisystemService() {
        if(sysFtsearchMultisystemService == null) {
            sysFtsearchMultisystemService = (ISysFtsearchMultisystemService)SpringBeanUtil.getBean("sysFtsearchMultisystemService");
        }
        return sysFtsearchMultisystemService;
    }
    
    /**
     * 日期格式化
     * @param date
     * @param lang
     * @return
     */
    public static String formatDate(String date, String lang) {
        // A null date is passed through as null, so callers must cope with a null result.
        if (date == null) {
            return null;
        }
        // Keeps only the first ten characters, the date part of a longer date-time string; a
        // shorter input throws StringIndexOutOfBoundsException.
        String _date = date.substring(0, 10);
        if (LANG_ZH_CN.equals(lang) || LANG_ZH_HK.equals(lang)) {
            // Chinese formats only drop the dashes, so "yyyy-MM-dd" becomes "yyyyMMdd".
            _date = _date.replaceAll("-", "");
        } else if (LANG_EN_US.equals(lang)) {
            // English input "MM/dd/yyyy" first becomes "MMddyyyy"; the next line moves the first
            // four characters ("MMdd") behind the year, giving "yyyyMMdd" as in the Chinese
            // branch.
            _date = _date.replaceAll("/", "");
            _date = _date.substring(4) + _date.substring(0, 4);
        }
        return _date;
    }
    
    /**
     * 
     * @param modelName
     * @return
     * @throws Exception
     * 根据用户权限，过滤模块
     */
    private static String authModelFilter(String modelName) throws Exception{
    	// Takes a ";"-separated list. Each entry is checked on its own and kept in the same form
    	// the caller gave it, not in its expanded form.
    	String [] modelNames = modelName.split(";");
    	String lastModelName = "";
    	for(String name : modelNames){
    		// Expands the entry to the full configured class name by matching the part after its
    		// last ".", so short and full names are both accepted.
    		String modealName = convertToFullModelName(name);
    		SysDictModel dict =SysDataDict.getInstance().getModel(modealName);
    		// Entries with no data dictionary entry, or whose model ModelUtil reports as not
    		// existing, are dropped without any error.
    		if(dict != null && ModelUtil.isExisted(modealName)){
    			// Creates an instance of the model class only to get its URL. The path before "?"
    			// is then checked for "post" access for the current user.
    			String list = ModelUtil.getModelUrl(ClassUtils.forName(modealName).newInstance());
    			boolean authFlag = UserUtil.checkAuthentication(list.split("\\?")[0],"post");
    			if(authFlag){
    				lastModelName += name + ";";
    			}
    		}
    	}
    	// Trims the trailing ";". If no entry passed, the result is null, and
    	// convertToFullModelName then turns that into a null map value. For example "A;B" with
    	// only B allowed yields "B".
    	if(StringUtils.isNotEmpty(lastModelName)){
    		modelName = lastModelName.substring(0,lastModelName.length() -1);
    	}else{
    		modelName = null;
    	}
    	return modelName;
    }
    
    /**
     * 设置查询条件
     * @param parameters
     * @param request
     * @param lang
     * @throws Exception
     */
    public static void setParameters(Map<String, String> parameters, RequestContext request, String lang) throws Exception {

        // 设置查询关键字
        parameters.put("queryString", replaceQueryString(request.getParameter("queryString")));
        // Keeps the raw query text, while queryString holds the punctuation-normalized version.
        parameters.put("srcQueryString", request.getParameter("queryString"));
        // A checkWord request attribute takes the place of the normalized query, but
        // srcQueryString still keeps what the user typed.
        if (request.getAttribute("checkWord") != null) {
            parameters.put("queryString", replaceQueryString(request.getAttribute("checkWord").toString()));
        }
        //设置模块名
        String modelName = request.getParameter("modelName");

        String groupId = request.getParameter("groupId");
        if (StringUtil.isNotNull(groupId)) {
            parameters.put("groupId", groupId);
        }
        
        //设置外部关键字
        parameters.put("outKeyword", replaceQueryString(request.getParameter("outKeyword")));
        //设文件类型
        parameters.put("docFileType",request.getParameter("docFileType"));
        parameters.put("docStatus",request.getParameter("docStatus"));
        //设置外部通道模块名及数据库名
        String outModel = request.getParameter("outModel");
        if(StringUtil.isNotNull(outModel)){
       	// Replaces outModel with the comma-joined module part and adds outDb, before the local
       	// branch below reads outModel again.
       	transOutModelInfo(outModel,parameters);
        }
        // notLocalFlag is only read here, never set, so the caller must place it in the map
        // beforehand to skip local module handling.
        if(!"true".equals(parameters.get("notLocalFlag"))){
            if (StringUtil.isNotNull(modelName)) {
                // The filter may drop every entry; modelName and modelNamex then both hold null.
                modelName = authModelFilter(modelName);
                parameters.put("modelName", SysFtsearchUtil.convertToFullModelName(modelName));
                parameters.put("modelNamex", SysFtsearchUtil.convertToFullModelName(modelName));
                
            } else if (StringUtil.isNull(outModel) && StringUtil.isNull(modelName)) {
                // With neither a module nor an external model requested, the configured module
                // list is used; if that is empty, every full-text search key in SysConfigs is
                // joined with ";".
                SysFtsearchConfig sysFtsearchConfig = new SysFtsearchConfig();
                String ftsearchModelName = sysFtsearchConfig.getFtSearchModelName();
                if (ftsearchModelName == null || ftsearchModelName.equals("")) {
                    Map ftsearches = SysConfigs.getInstance().getFtSearchs();    
                    String tempModelName = "";
                    Iterator iter = ftsearches.keySet().iterator();
                while (iter.hasNext()) {
                    tempModelName = tempModelName + iter.next().toString() + ";";
                }
                    ftsearchModelName = tempModelName.substring(0, tempModelName.length() - 1);
                }
                ftsearchModelName = authModelFilter(ftsearchModelName);
                parameters.put("modelName", SysFtsearchUtil.convertToFullModelName(ftsearchModelName));
                parameters.put("modelNamex", SysFtsearchUtil.convertToFullModelName(ftsearchModelName));
            }
            // The check uses substring matching on the joined module list. Any list that names one
            // of these social modules triggers the group permission lookup.
            if(StringUtil.isNotNull(parameters.get("modelName")) && (parameters.get("modelName").
                    contains("SnsGroupMain") 
                    || parameters.get("modelName").contains("SnsTopicReply")
                    || parameters.get("modelName").contains("SnsTopicMain")
                    || parameters.get("modelName").contains("SnsAlbumImageInfo")
                    || parameters.get("modelName").contains("SnsAlbumMain")
                    )){
                String personId = UserUtil.getKMSSUser().getPerson().getFdId();
                // The bean is called by reflection through getPrivateAndOrgGroupId(String) with
                // the current person's id. A missing bean or method surfaces as an exception from
                // this method.
                Object service = SpringBeanUtil.getBean("snsGroupMainService");
                Method method = service.getClass().getMethod("getPrivateAndOrgGroupId", String.class);
                Object ids = method.invoke(service, personId);
                // groupAuthority always ends with "all". Returned ids come first, so ids "g1,g2"
                // give "g1,g2,all", while a null or blank result gives just "all".
                if(ids != null){
                    if(StringUtils.isNotBlank(ids.toString())){
                        parameters.put("groupAuthority",ids+",all");  
                    }else{
                        parameters.put("groupAuthority","all");  
                    }
                }else{
                    parameters.put("groupAuthority","all");  
                }
            }
        }else{
            // In the non-local case the module name is stored as sent. No permission filter or
            // name expansion is applied.
            parameters.put("localModel", modelName);
        }
        // 设置查询域
        String searchFields = request.getParameter("searchFields");
        if (StringUtil.isNull(searchFields)) {
            // fieldListDefault is written only when this default list is used, which shows later
            // steps that the user chose no fields.
            searchFields = "title;content;attachment;creator;tag;fdDescription";
            parameters.put("fieldListDefault", searchFields);
        }
        //将查询域转换为索引中的字段名
        searchFields = searchFields.replace("attachment", "fileName;fullText");
        searchFields = searchFields.replace("tag", "keyword");
        parameters.put("searchFields", searchFields);
        // 设置过滤域和分面域
        String filterFields = request.getParameter("filterFields");
        String filterString = request.getParameter("filterString");
        parameters.put("filterFields", filterFields);
        parameters.put("filterString", filterString);
        String facetFields = request.getParameter("facetFields");
        String facetString = request.getParameter("facetString");
        parameters.put("facetFields", facetFields);
        parameters.put("facetString", facetString);

        // 设置排序
        String sortType = request.getParameter("sortType");
        if (StringUtil.isNotNull(sortType) && !"".equals(sortType)) {
            parameters.put("sortType", sortType);
            // sortOrder is copied only for time sorting. With no sortType, results fall back to
            // "score" and no sortOrder is set.
            if ("time".equals(sortType) && request.getParameter("sortOrder") != null) {
                parameters.put("sortOrder", request.getParameter("sortOrder"));
            }
        } else {
            parameters.put("sortType", "score");
        }
        // A missing isSearchByButton parameter is treated as "true".
        String isSearchByButton = request.getParameter("isSearchByButton");
        if (StringUtil.isNotNull(isSearchByButton) && !"".equals(isSearchByButton)) {
            parameters.put("isSearchByButton", isSearchByButton);
        } else {
            parameters.put("isSearchByButton", "true");
        }

        // 文档创建人
        String creator = request.getParameter("creator");
        if (StringUtil.isNotNull(creator)) {
            parameters.put("creator", creator);
        }
        // 文档状态
        String status = request.getParameter("status");
        if (StringUtil.isNotNull(status)) {
            parameters.put("status", status);
        }
        // 文档媒体类型
        String mimeType = request.getParameter("mimeType");
        if (StringUtil.isNotNull(mimeType)) {
            // The requested media type is converted by MimeTypeUtils before being stored, so the
            // map holds the converted value, not the request text.
            parameters.put("mimeType", MimeTypeUtils.getMimeType(mimeType));
        }
        String toCreateTime = request.getParameter("toCreateTime");
        String fromCreateTime = request.getParameter("fromCreateTime");
        // Today's date in the configured date pattern, run through formatDate so it matches the
        // form of the user's bounds when it fills a missing one.
        String currentDate = DateUtil.convertDateToString(new Date(), ResourceUtil
                   .getString("date.format.date"));
        currentDate = formatDate(currentDate, lang);
        StringBuffer sb = new StringBuffer();
         
        // Three exclusive cases build "[from TO to]": both bounds given, only the end, or only the
        // start. With neither, the buffer stays empty.
        if (StringUtil.isNotNull(fromCreateTime) && StringUtil.isNotNull(toCreateTime)) {
            fromCreateTime = formatDate(fromCreateTime, lang);
            toCreateTime = formatDate(toCreateTime, lang);
            sb.append("[");
            sb.append(fromCreateTime);
            sb.append(" TO ");
            sb.append(toCreateTime);
            sb.append("]");
        }
        if (StringUtil.isNull(fromCreateTime) && StringUtil.isNotNull(toCreateTime)) {
            toCreateTime = formatDate(toCreateTime,lang);
            // With only an end bound, the start is today moved back ten years. The first four
            // characters are parsed as the year and lowered by 10, and the month and day are kept.
            // This needs currentDate to begin with a four-digit year.
            int current = Integer.parseInt(currentDate.substring(0,4));
            current = current - 10;
            currentDate = (String.valueOf(current) + currentDate.substring(4));
            fromCreateTime = currentDate;
            sb.append("[");
            sb.append(fromCreateTime);
            sb.append(" TO ");
            sb.append(toCreateTime);
            sb.append("]");
        }
        if (StringUtil.isNull(toCreateTime) && StringUtil.isNotNull(fromCreateTime)) {
            fromCreateTime = formatDate(fromCreateTime, lang);
            // With only a start bound, the range is open up to today's formatted date.
            toCreateTime = currentDate;
            sb.append("[");
            sb.append(fromCreateTime);
            sb.append(" TO ");
            sb.append(toCreateTime);
            sb.append("]");
        }
        String timeRange = request.getParameter("timeRange");
        if (StringUtil.isNotNull(timeRange) && !"".equals(timeRange)) {
            // A timeRange value discards any range built above and measures back from now. An
            // unknown value leaves the calendar unchanged, so the range runs from today to today.
            sb = new StringBuffer();
            Calendar cal = Calendar.getInstance();
            toCreateTime = DateUtil.convertDateToString(new Date(), ResourceUtil
                    .getString("date.format.date"));
            if ("day".equals(timeRange)) {
                cal.add(Calendar.DATE, -1);
            } else if ("week".equals(timeRange)) {
                // WEEK_OF_MONTH minus one moves the calendar back seven days, the same as stepping
                // back one week.
                cal.add(Calendar.WEEK_OF_MONTH, -1);
            } else if ("month".equals(timeRange)) {
                cal.add(Calendar.MONTH, -1);
            } else if ("year".equals(timeRange)) {
                cal.add(Calendar.YEAR, -1);
            }
            fromCreateTime = DateUtil.convertDateToString(cal.getTime(), ResourceUtil
                    .getString("date.format.date"));
            fromCreateTime = formatDate(fromCreateTime, lang);
            toCreateTime = formatDate(toCreateTime, lang);
            sb.append("[");
            sb.append(fromCreateTime);
            sb.append(" TO ");
            sb.append(toCreateTime);
            sb.append("]");
        }

        // The range and its bounds are only published when some range was built. dateArea repeats
        // both bounds in "dd/MM/yyyy" form, separated by a space.
        if (sb.length() != 0) {
            parameters.put("createTime", sb.toString());
            parameters.put("fromCreateTime",fromCreateTime);
            parameters.put("toCreateTime", toCreateTime);
            parameters.put("dateArea", formatAutonomyDate(fromCreateTime) + " " + formatAutonomyDate(toCreateTime));
        }
    }
    
    /**
     * 多模块分类封装
     * @param category
     * @return
     * @throws Exception 
     */
    public static String formatCategory(String category,Map<String, String> parameters) throws Exception{
        Set<String> modelSet = new HashSet<String>();
        // A blank category returns null before any parameter is touched, so the module names set
        // earlier stay in place.
        if(StringUtils.isBlank(category)){
            return null;
        }
        List<Map<String, String>> filterCategoryList =new ArrayList<Map<String, String>>();
        StringBuilder termCategory = new StringBuilder();
        Map<String ,String> modeCategory = new HashMap<String, String>();
        // Comma-separated entries are sorted into four groups. "a.b_other" goes into termCategory
        // as "a.b;". "Foo_1_other" has no dot, so "Foo_1" is looked up as a term id. A dotted name
        // with no "_" is taken as a module name, and anything else is looked up as a category id.
        String []cates = category.split(",");
        List<String> ids = new ArrayList<String>();
        List<String> termIds = new ArrayList<String>();
        for (String string : cates) {
           
            if (string.contains("_other")) {
                if (string.contains(".")) {
                    termCategory.append(string.replace("_other", "")).append(";");

                } else {
                    termIds.add(string.replace("_other", ""));
                }
            } else {
                if (string.contains(".") && !(string.contains("_"))) {
                    modelSet.add(string);
                } else {
                    ids.add(string);
                }
            }
       }
       if(ids.size() != 0){
           // Found categories are grouped by module name, with category keys comma-joined per
           // module, and every such module joins modelSet.
           List<SysFtsearchCategoryModel> categoryModels = getSysFtsearchCategoryService().getCategoryNameByKeys(ids);
           if(categoryModels != null && categoryModels.size() > 0){
               for (SysFtsearchCategoryModel sysFtsearchCategoryModel : categoryModels) {
                   String modelName = sysFtsearchCategoryModel.getFdModuleName();
                   if(modeCategory.containsKey(modelName)){
                       String values = modeCategory.get(modelName);
                       modeCategory.put(modelName, values + "," + sysFtsearchCategoryModel.getFdCategoryInfoKey());
                   }else{
                       modeCategory.put(modelName, sysFtsearchCategoryModel.getFdCategoryInfoKey());
                   }
                   modelSet.add(modelName);
               }
           }else{
               // This fallback runs only when the lookup returned nothing at all. The module is
               // taken from the text before the first "_", so "Foo_1,Foo_2" gives {Foo:
               // "Foo_1,Foo_2"}; ids without "_" are dropped.
               for (String id : ids) {
                   if(id != null){
                       int modelSplit = id.indexOf("_");
                       if(modelSplit > -1){
                           String modelName = id.substring(0,modelSplit);
                           if(modeCategory.containsKey(modelName)){
                               String values = modeCategory.get(modelName);
                               modeCategory.put(modelName, values + "," + id);
                           }else{
                               modeCategory.put(modelName, id);
                           }
                           modelSet.add(modelName);
                       }
                   }
               }
           }
       }
       if(termIds.size() > 0){
           // Term ids only add their module to modelSet and their key to the ";"-joined
           // termCategory; they are not grouped per module like ids.
           List<SysFtsearchCategoryModel> termcategoryModels = getSysFtsearchCategoryService().getCategoryNameByKeys(termIds);
           if(termcategoryModels != null && termcategoryModels.size() > 0){
               for (SysFtsearchCategoryModel sysFtsearchCategoryModel : termcategoryModels) {
                   modelSet.add(sysFtsearchCategoryModel.getFdModuleName());
                   termCategory.append(sysFtsearchCategoryModel.getFdCategoryInfoKey()).append(";");
               }
           }else{
               for (String termId : termIds) {
                   if(termId != null){
                      int modelSplit = termId.indexOf("_");
                      if(modelSplit > -1){
                          String modelName = termId.substring(0,modelSplit);
                          modelSet.add(modelName);
                          termCategory.append(termId).append(";");
                      }
                   }
               }
           }
       }
       // Blank values become "" so the contains checks below need no null tests.
       String modelName = parameters.get("modelNamex");
       String outModelName = parameters.get("outModel");
       if(StringUtils.isBlank(modelName)){
           modelName = "";
       }
       if(StringUtils.isBlank(outModelName)){
           outModelName = "";
       }
       for (Map.Entry<String, String> entry : modeCategory.entrySet()) {
           // A module's categories are kept only when its name occurs as a substring of modelNamex
           // or outModel. This keeps the filter to modules that survived permission filtering or
           // were chosen as external.
           if(modelName.contains(entry.getKey()) || outModelName.contains(entry.getKey()))
            {
               Map<String, String> map = new HashMap<String, String>();
               map.put("modelName", entry.getKey());
               map.put("category",entry.getValue());
               filterCategoryList.add(map);
           }
    }
       // All term categories go into one extra map with only a termCategory key, after the
       // per-module maps.
       if(termCategory.length() > 0){
           Map<String, String> map = new HashMap<String, String>();
           map.put("termCategory",termCategory.toString());
           filterCategoryList.add(map);
       }
       // Produces for example
       // [{"modelName":"Foo","category":"Foo_1,Foo_2"},{"termCategory":"a.b;"}]. modelSet narrows
       // the module names whether or not any filter entry survived.
       if(filterCategoryList.size() != 0){
           resetModelName(modelSet,parameters);
           return JSONArray.fromObject(filterCategoryList).toString();
       }else{
           if(StringUtils.isNotBlank(category)){
              resetModelName(modelSet,parameters);
           }
           return null;
       }
    }


    /**
     * Entries with "@" add the text after the first "@" to outModel, joined by ",". Other
     * entries are joined with ";". Each key is written only when something was collected. modelSet
     * is a HashSet, so the order of the joined names is not fixed.
     */
    private static void resetModelName(Set<String> modelSet ,Map<String, String> parameters) {
       String model = "";
       String outModel = "";
       for (String modelStr : modelSet) {
            if(modelStr.contains("@")){
           // split("@")[1] takes the text between the first and second "@", so "db@Mod" adds
           // "Mod".
           String outModelStr = modelStr.split("@")[1];
           outModel += (outModel.length() > 0 ? "," : "") + outModelStr;
           continue;
            }
        model += modelStr + ";";
    }
       // Writes the names from modelSet as they are, over what the setup methods stored. With no
       // plain names in the set, the earlier modelName stays.
       if(StringUtils.isNotBlank(model)){
           model = model.substring(0,model.length() - 1);
           parameters.put("modelName",model);
           parameters.put("modelNamex", model);
       }
       if(StringUtils.isNotBlank(outModel)){
           parameters.put("outModel",outModel);
       }
    }


    /**
     * 设置多模块分类
     * @param parameters
     * @param category
     * @throws Exception
     */
    public static void setModelCategory(Map<String, String> parameters,String category) throws Exception{
        // Reuses the module list setParameters stored, or rebuilds it from configuration the same
        // way setParameters does when it is blank.
        String ftsearchModelName = parameters.get("modelName");
        if(StringUtils.isBlank(ftsearchModelName)){
            SysFtsearchConfig sysFtsearchConfig = new SysFtsearchConfig();
            ftsearchModelName = sysFtsearchConfig.getFtSearchModelName();
            if (ftsearchModelName == null || ftsearchModelName.equals("")) {
               Map ftsearches = SysConfigs.getInstance().getFtSearchs();    
               String tempModelName = "";
               Iterator iter = ftsearches.keySet().iterator();
               while (iter.hasNext()) {
               tempModelName = tempModelName + iter.next().toString() + ";";
               }
               ftsearchModelName = tempModelName.substring(0, tempModelName.length() - 1);
           } 
            
        }
        // Filters again by permission and re-expands, so modelName and modelNamex reflect the
        // current user even when the caller filled them.
        ftsearchModelName = authModelFilter(ftsearchModelName);
        parameters.put("modelName", SysFtsearchUtil.convertToFullModelName(ftsearchModelName));
        parameters.put("modelNamex",  SysFtsearchUtil.convertToFullModelName(ftsearchModelName));
        
        
        String multisSysModel = parameters.get("outModel");
        //未进行多系统切换&默认多系统筛选设定
        if (StringUtils.isBlank(multisSysModel)) {
            // When the request picked no external systems, every multi-system record with
            // fdSelectFlag true is used as a default.
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("fdSelectFlag = true");
            List defaultSearchList = getSysFtsearchMultisystemService().findList(hqlInfo);
            if (defaultSearchList != null && defaultSearchList.size() > 0) {
                for (Iterator iterator = defaultSearchList.iterator(); iterator
                        .hasNext();) {
                    SysFtsearchMultisystem object = (SysFtsearchMultisystem) iterator
                            .next();
                    // The second "%"-separated part of fdSystemModel is the module, so index db
                    // "idx" with model "x%Y" appends "idx@Y;". A value without "%" throws here.
                    String[] defaultModel = object.getFdSystemModel().split("%");
                    String defaultDB = object.getFdSystemIndexdb();
                    if (multisSysModel == null) {
                        multisSysModel = "";
                    }
                    multisSysModel += defaultDB + "@" + defaultModel[1] + ";";
                }
            }
        }
        // Stored even when still blank or null. formatCategory reads it next to decide which
        // categories to keep.
        parameters.put("outModel", multisSysModel);
        String modelCategory = SysFtsearchUtil.formatCategory(category,parameters);
        // filterFields is always "category". When formatCategory returns null, the search facets
        // on module and category instead of applying a category filter.
        parameters.put("filterFields", "category");
        if(modelCategory == null){
            parameters.put("facetFields", "modelName;category");
            parameters.put("facetString", "");
            parameters.put("filterCategory", category);
        }else{
            parameters.put("modelCategory", modelCategory);
            parameters.put("filterString",category);
            parameters.put("filterCategory", category);
        }
        // Faceting is switched on in both branches.
        parameters.put("isFacet", "true");
    }

    /**
     *格式化时间数据如13/03/2012
     * @param time
     * @return
     */
    private static String formatAutonomyDate(String time) {
        String retTime = "";
        // Expects at least eight characters in "yyyyMMdd" form and rearranges them to
        // "dd/MM/yyyy"; null or empty input gives "".
        if (StringUtil.isNotNull(time) ) {
            String year = time.substring(0, 4);
            String month = time.substring(4, 6);
            String day = time.substring(6, 8);
            retTime = day + "/" + month + "/" + year;
        }
        return retTime;   
    }
    
    /**
     * 转化外部数据模块信息
     * @param outModel
     * @param parameters
     */
    private static void transOutModelInfo(String outModel, Map parameters) {
        // Each ";"-separated entry must have the form "db@module", since an entry without "@"
        // throws at modelInfo[1]. "db1@ModA;db2@ModB" gives outModel "ModA,ModB" and outDb
        // "db1,db2".
        String []models = outModel.split(";");
        String db = "";
        String model = "";
        for (int i = 0; i < models.length; i++) {
            String []modelInfo = models[i].split("@");
            db += modelInfo[0] + ",";
            model += modelInfo[1] + ",";
        }
        parameters.put("outModel", model.substring(0, model.length() - 1));
        parameters.put("outDb", db.substring(0, db.length() - 1));
        
    }

    /**
     * Blank input gives null. Each entry is matched by the part after its last "." against every
     * configured full-text search key, and all matching keys are joined with ";".
     */
    public static String convertToFullModelName(String modelName) {
        if(StringUtils.isBlank(modelName)){
            return null;
        }
        String[] modelNames = modelName.split(";");
        String fullModelNames = "";
        Map ftsearches = SysConfigs.getInstance().getFtSearchs();
        for (int i=0; i< modelNames.length; i++) {
            String resultModelName = modelNames[i];
            Iterator iter = ftsearches.keySet().iterator();
            while (iter.hasNext()) {
            String ftModelName = iter.next().toString();
            String fullModelname = ftModelName;
            ftModelName = ftModelName.substring(ftModelName.lastIndexOf(".") + 1);
            // Entries with no matching key are dropped, so the result can be "". An entry matching
            // two keys, or given twice, adds each match every time.
            resultModelName = resultModelName.substring(resultModelName.lastIndexOf(".") + 1);
            if (ftModelName.equals(resultModelName)) {
                fullModelNames = fullModelNames + (fullModelNames.length() > 0 ? ";" : "") + fullModelname;
                }
            }
        }
        return fullModelNames;
    }
    
    /**
     * 过滤查询串中的符号
     * 
     * @param line
     * @return
     */
    private static String replaceQueryString(String line) {
        // A null query becomes "" so callers always get a string.
        if (line == null) {
            return "";
        }
        // Maps full-width and CJK punctuation to the ASCII characters shown, so the search parser
        // sees plain symbols.
        Map<String, String> map = new HashMap<String, String>();
        map.put("\uff0c", ",");
        map.put("\u3002", ".");
        map.put("\u3008", "<");
        map.put("\u3009", ">");
        map.put("\uff5c", "|");
        map.put("\u300a", "<");
        map.put("\u300b", ">");
        map.put("\uff1f", "?");
        map.put("\uff02", "\"");
        map.put("\uff1a", ":");
        map.put("\ufe51", ",");
        map.put("\uff08", "(");
        map.put("\uff09", ")");
        map.put("\uff0d","-");
        map.put("\uffe3","~");
        map.put("\uff01","!");
        map.put("\uff40","`");
        int length = line.length();
        // Every replacement is one character, so the string length never changes and the original
        // length stays a valid loop bound. replace swaps all copies of a character at once.
        for (int i = 0; i < length; i++) {
            String charat = line.substring(i, i + 1);
            if (map.get(charat) != null) {
                line = line.replace(charat, map.get(charat));
            }
        }
        return line;
    }
    
    /**
     * Takes the logical field names ("content", "tag", "attachment", "title", "fdDescription",
     * "creator") before they are rewritten into index names. It returns the configured display
     * fields of the matching types, joined with ";".
     */
    public static String createMultiFieldQueryParser(String searchFieldsString) {
        String searchField = "";
        SearchContext sc = new SearchContext();
    	LksConfig xc = sc.getLc();
    	String[] searchFieldArray = searchFieldsString.split(";");
    	List<String> searchFieldList = Arrays.asList(searchFieldArray);
    	boolean isAllType = searchFieldList.size() == 0 || searchFieldList.size() == 6;
    	// isAllType ends up false, so fields with no type are never chosen and only typed fields
    	// the user asked for are matched.
    	isAllType = false;
    	List<String> roles = new ArrayList<String>();
    	List diaplayFields = xc.getDisplayFields();
    	for (Iterator it = diaplayFields.iterator(); it.hasNext();) {
    		LksField field = (LksField)it.next();
    		// The logical name "tag" selects fields whose type is "keyword"; every other type
    		// matches the logical name of the same spelling.
    		if(
                (isAllType && field.getFieldType() == null) || 
                (field.getFieldType() != null && field.getFieldType().equals("content") && searchFieldList.contains("content")) || 
                (field.getFieldType() != null && field.getFieldType().equals("keyword") && searchFieldList.contains("tag")) || 
                (field.getFieldType() != null && field.getFieldType().equals("attachment") && searchFieldList.contains("attachment")) || 
                (field.getFieldType() != null && field.getFieldType().equals("title") && searchFieldList.contains("title")) || 
                (field.getFieldType() != null && field.getFieldType().equals("fdDescription") && searchFieldList.contains("fdDescription")) ||
                (field.getFieldType() != null && field.getFieldType().equals("creator")&& searchFieldList.contains("creator"))
    		) {
        		// Fields with a comma-separated role list are included for non-admins only when
        		// UserUtil.checkRoles accepts that list. Admins and fields without roles are
        		// always included.
        		if(field.getRole() != null && field.getRole().length() != 0 
        				&& !(UserUtil.getKMSSUser().isAdmin())) {
        			String[] roless = field.getRole().split(",");
        			boolean isrole = UserUtil.checkRoles(Arrays.asList(roless));
        			if(isrole){
        				searchField += field.getName() + ";";
        			}
        		}else{
        			searchField += field.getName()+";";
        		}
    		}
    	}
    	// Trims the trailing ";"; when nothing matched, the result is "".
    	if(StringUtil.isNotNull(searchField)){
			searchField = searchField.substring(0,searchField.length()-1);
		}
		return searchField;
    }

	/**
	 * Maps each configured field name to its LksField. Fields with null names are skipped, and a
	 * later field with a repeated name replaces the earlier one.
	 */
	public static Map getFieldToJson() {
		Map<String,LksField> map = new HashMap<String,LksField>();
    	SearchContext sc = new SearchContext();
    	LksConfig xc = sc.getLc();
    	List<LksField> fieldsToJson = xc.getFieldToJson();
    	for (LksField field : fieldsToJson) {
    		String fieldName = field.getName();
    		if(fieldName != null){
    			map.put(fieldName, field);
    		}
    	}
		return map;
	}
    
}
