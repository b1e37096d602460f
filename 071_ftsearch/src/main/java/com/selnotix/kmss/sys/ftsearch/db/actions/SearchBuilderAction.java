/*
 * Serves the full-text search web requests: search() is the main path, and the other entry points
 * are small JSON or forward endpoints. search() may redirect the request to a separately
 * configured search server. Otherwise it works out which local models and external-system models
 * to search, builds a parameter map for SearchBuilder, runs a facet or plain search, and builds a
 * category tree. It then adds link URLs to the hits, records the search word, and puts the results
 * into request attributes before picking a forward page. json() and search4Json() reuse search()
 * and turn those request attributes into JSON. The service fields are looked up from the bean
 * container the first time they are needed and then kept on the instance.
 */
package com.selnotix.kmss.sys.ftsearch.db.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.config.design.SysCfgHomePage;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysFtsearchConfigService;
import com.selnotix.kmss.sys.ftsearch.db.service.SearchBuilder;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchMultisystem;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchWord;
import com.selnotix.kmss.sys.ftsearch.expand.service.IFtsearchErrorCorrectService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchCategoryService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchChineseLegendService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchHotwordService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchModelgroupService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchMultisystemService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchWordService;
import com.selnotix.kmss.sys.ftsearch.interfaces.IIndexFieldExists;
import com.selnotix.kmss.sys.ftsearch.interfaces.IPinyinLegendESSearch;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISearchEngine;
import com.selnotix.kmss.sys.ftsearch.search.LksHit;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetHit;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetSearchResult;
import com.selnotix.kmss.sys.ftsearch.util.ConfigConstant;
import com.selnotix.kmss.sys.ftsearch.util.HtmlEscaper;
import com.selnotix.kmss.sys.ftsearch.util.MultSystemlicense;
import com.selnotix.kmss.sys.ftsearch.util.ResultModelName;
import com.selnotix.kmss.sys.ftsearch.util.SearchPersonPluginUtil;
import com.selnotix.kmss.sys.ftsearch.util.SysFtsearchUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchBuilderAction extends BaseAction{
    /**
     * Shared by every request handled by this action; timing lines are written at debug level.
     */
    private static Log logger = LogFactory.getLog(SearchBuilderAction.class);

    /**
     * Default highlight tags passed to the engine. removeTags strips these exact strings with
     * replaceAll, so they are read as regular expressions; that works because they hold no regex
     * metacharacters.
     */
    private String highPreTags = "<font>";
    private String highPostTags = "</font>";
    private String highSynonymPreTags = "<font class='synonymHighLight'>";
    private String highSynonymPostTags = "</font>";

	/**
	 * App-config key whose map holds both the default search mode (bond) and the snapshot length
	 * used by getSnapshot.
	 */
	public static final String SNAPSHOT_CONFIG = "com.selnotix.kmss.sys.ftsearch.expand.SnapshotConfig";

	public static final String DEFAULT_FTSEARCH_MODE_CONFIG = "defaultFtsearchModeConfig";

	private static final String LOCAL_IP = "127.0.0.1";

	/**
	 * search() and getLegendWord cut longer words down to this length, while search4Json rejects a
	 * trimmed word longer than this.
	 */
	private static final int SEARCH_WORD_MAX_LENGTH = 200;//统一搜索最大可搜索长度

	/**
	 * Accepts one or more dot-joined JavaScript identifiers, such as "cb" or "app.handlers.done",
	 * and rejects values such as "1x" or "a(b)". A callback that does not match is dropped, so the
	 * reply becomes plain JSON.
	 */
	private static final Pattern CALLBACK_PATTERN = Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");

    /**
     * Base URL for the linkStr and contentLink values built in transPage. It already carries a
     * query string, so further parameters are appended with "&".
     */
    private String viewUrl = "/sys/ftsearch/expand/sys_ftsearch_read_log/sysFtsearchReadLog.do?method=viewContent";

    /**
     * Filled on first use by getServiceImp, and reused for every later request on this action
     * instance.
     */
    private SearchBuilder searchBuilder;

    private IPinyinLegendESSearch pinyinLegendESSearch;

    protected ISysFtsearchConfigService sysFtsearchConfigService;

    protected ISysFtsearchChineseLegendService sysFtsearchChineseLegendService;

    protected ISysFtsearchHotwordService sysFtsearchHotwordService;

    protected ISysFtsearchWordService sysFtsearchWordService;

    protected ISysFtsearchMultisystemService sysFtsearchMultisystemService;

    protected ISysFtsearchModelgroupService sysFtsearchModelgroupService;

    protected ISysFtsearchCategoryService sysFtsearchCategoryService;

    private ISysAppConfigService sysAppConfigService;

    private IFtsearchErrorCorrectService ftsearchErrorCorrectService;
	
	
	/**
	 * Looks up the "searchBuilder" bean once and caches it; the request argument is not read. The
	 * getters below follow the same lazy, cache-on-first-call pattern.
	 */
	protected SearchBuilder getServiceImp(HttpServletRequest request) {
        if (searchBuilder == null) {
        	searchBuilder = (SearchBuilder) getBean("searchBuilder");
		}
        return searchBuilder;
    }

    public IPinyinLegendESSearch getPinyinLegendSearchImp(HttpServletRequest request) {
        if (pinyinLegendESSearch == null) {
        	pinyinLegendESSearch = (IPinyinLegendESSearch) getBean("pinyinLegendESSearch");
        }
        return pinyinLegendESSearch;
    }

    public ISysFtsearchConfigService getSysFtsearchConfigService(HttpServletRequest request) {
    	if (sysFtsearchConfigService == null) {
    		sysFtsearchConfigService = (ISysFtsearchConfigService) getBean("sysFtsearchConfigService");
    	}
    	return sysFtsearchConfigService;
    }

    public ISysFtsearchChineseLegendService getSysFtsearchChineseLegendService() {
    	if(sysFtsearchChineseLegendService==null){
    		sysFtsearchChineseLegendService = (ISysFtsearchChineseLegendService) getBean("sysFtsearchChineseLegendService");
    	}
		return sysFtsearchChineseLegendService;
	}

	public ISysFtsearchHotwordService getSysFtsearchHotwordService() {
		if(sysFtsearchHotwordService==null){
			sysFtsearchHotwordService = (ISysFtsearchHotwordService)getBean("sysFtsearchHotwordService");
		}
		return sysFtsearchHotwordService;
	}

	public ISysFtsearchWordService getSysFtsearchWordService() {
		if(sysFtsearchWordService==null){
			sysFtsearchWordService = (ISysFtsearchWordService)getBean("sysFtsearchWordService");
		}
		return sysFtsearchWordService;
	}

	public ISysFtsearchMultisystemService getSysFtsearchMultisystemService() {
		if(sysFtsearchMultisystemService==null){
			sysFtsearchMultisystemService = (ISysFtsearchMultisystemService)getBean("sysFtsearchMultisystemService");
		}
		return sysFtsearchMultisystemService;
	}

	public ISysFtsearchModelgroupService getSysFtsearchModelgroupService() {
		if(sysFtsearchModelgroupService==null){
			sysFtsearchModelgroupService = (ISysFtsearchModelgroupService)getBean("sysFtsearchModelgroupService");
		}
		return sysFtsearchModelgroupService;
	}

	public ISysFtsearchCategoryService getSysFtsearchCategoryService() {
		if(sysFtsearchCategoryService==null){
			sysFtsearchCategoryService = (ISysFtsearchCategoryService)getBean("sysFtsearchCategoryService");
		}
		return sysFtsearchCategoryService;
	}

	/**
	 * Unlike the getters above, this one and getFtsearchErrorCorrectService go through
	 * SpringBeanUtil directly rather than the inherited getBean.
	 */
	public ISysAppConfigService getSysAppConfigService(){
		if (sysAppConfigService == null) {
			sysAppConfigService = (ISysAppConfigService)SpringBeanUtil.getBean("sysAppConfigService");
		}
		return sysAppConfigService;
	}

	public IFtsearchErrorCorrectService getFtsearchErrorCorrectService(){
		if (ftsearchErrorCorrectService == null) {
			ftsearchErrorCorrectService = (IFtsearchErrorCorrectService)SpringBeanUtil.getBean("ftsearchErrorCorrectService");
		}

		return ftsearchErrorCorrectService;
	}


	



	/**
	 * Only forwards to the mapping named "searchPage"; no search work is done here.
	 */
	public ActionForward searchPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		return mapping.findForward("searchPage");
    }
    
    /**
     * Forwards to the advanced search form mapping without reading the request.
     */
    public ActionForward advancedSearchPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		return mapping.findForward("advancedSearchPage");
    	
    }

    

    

    
    
    /**
     * Each return path either forwards, writes JSON, redirects, or returns null after setting
     * attributes. search4Json calls this with the "json" attribute set and then reads the
     * attributes left behind, so the attribute names set here are also the contract with json()
     * and search4Json.
     */
    public ActionForward search(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
            // Start time for the debug cost lines logged near the end of the search.
            long startSearch = System.currentTimeMillis();
			String mktarget = request.getParameter("mktarget");
    		if(StringUtil.isNotNull(mktarget)){
    			request.setAttribute("mktarget", mktarget);
    		}
            // When this config value is "true", the local model design lists (entriesDesign) are
            // not loaded.
            String notLocalFlag = ResourceUtil.getKmssConfigString("kmss.ftsearch.notLocalSearch");

            String serverURL = ResourceUtil.getKmssConfigString("kmss.ftsearch.aloneSearch.url");
            // Set to "true" only by search4Json. In that case the redirect below writes nothing,
            // and caller-supplied highlight tags are honoured further down.
            String json = (String)request.getAttribute("json");
            // Hands the search to the configured separate server, unless checkAddress finds that
            // the configured URL points back to this same search endpoint.
            if (StringUtil.isNotNull(serverURL) && checkAddress(request,serverURL)) {
            	Map map = request.getParameterMap();
            	String modelNameAlone = request.getParameter("modelName");
            	Set<String> keys = map.keySet();
            	String val = "";
            	// Rebuilds the query string from the first value of each parameter, URL-encoded,
            	// and drops "method". modelName is instead split on ';' and any name without a dot
            	// is expanded to its full model name. For example, "a.B;C" becomes "a.B;" followed
            	// by the full name for "C", without encoding.
            	for (String key : keys) {
            		if ("queryString".equals(key)) {
                      val += key + "=" + URLEncoder.encode(((String[]) map.get(key))[0],"utf-8") + "&";
					} else if (StringUtil.isNotNull(modelNameAlone) && "modelName".equals(key)) {
						String valTemp = ((String[]) map.get(key))[0];
						String[] strings = valTemp.split(";");
						String string = "";
						val += key + "=";
						for(int i=0;i<strings.length;i++){
							if(strings[i].indexOf(".")==-1){
								strings[i] = SysFtsearchUtil.convertToFullModelName(strings[i]);
							}
							string += strings[i]+";";
						}
						// Removes the trailing ';' added by the loop above before closing the pair
						// with "&".
						val += string.substring(0,string.length()-1) + "&";
					} else if ("modelGroupChecked".equals(key)) {
                     val += key + "=" + URLEncoder.encode(((String[]) map.get(key))[0],"utf-8") + "&";
                    } else if(!"method".equals(key)) {
                    	val += key + "=" + URLEncoder.encode(((String[]) map.get(key))[0],"utf-8") + "&";
                    }
				}
            	
            	// Reads the custom onesearch properties file when it exists and otherwise the
            	// default file. A systemIndexName value is forwarded only when the custom file
            	// exists and the target URL is this same search endpoint path; in every other case
            	// the parameter is sent empty.
            	Properties configuration = new Properties();
            	String sources = "";
					boolean outFlagString = false;
				if (new File(ConfigConstant.ROOT_PATH + ConfigConstant.FILE_NAME).exists()) {
					sources = ConfigConstant.ROOT_PATH + ConfigConstant.FILE_NAME;
					outFlagString = true;
				} else {
					sources = ConfigConstant.ROOT_PATH + ConfigConstant.DEFAULT_FILE_NAME;
				}

				InputStream oneIs = null;
				try {
					oneIs = new FileInputStream(sources);
					configuration.load(oneIs);
					String systemIndexName = configuration.getProperty("kmss.onesearch.config.system");
					String URLString = "/sys/ftsearch/searchBuilder.do?method=search";
					if (outFlagString && serverURL.contains(URLString)) {
						val += "&systemIndexName=" + systemIndexName;
					} else {
						val += "&systemIndexName=";
					}
				} finally {
					if (oneIs != null) {
						oneIs.close();
					}
				}
            	
                String paramets = val;
                String basePath = null;
                // Joins with "&" when the configured URL already has a query part, and with "?"
                // otherwise.
                if(serverURL.indexOf("?")!=-1){
                    basePath = serverURL + "&";
                }else{
                    basePath = serverURL + "?";
                }
			// In JSON mode no redirect is sent, so search4Json receives no queryPage and falls
			// back to its empty page.
			if (!"true".equalsIgnoreCase(json)) {
				response.sendRedirect(response.encodeRedirectURL(basePath + paramets));
			}
        	return null;
			}

			try {
				// Probes whether the index has a non-analyzed "docFileTypes" field so the page can
				// offer a file-type filter. A failure here is classified by its message text into
				// error codes (EEC001, EEC002, or EEC000 otherwise), and the search still goes on.
				IIndexFieldExists indexFieldExistsTmp = (IIndexFieldExists) getBean("indexFieldExists");
				boolean docFileTypeExists = false;
				if (indexFieldExistsTmp != null) {
					docFileTypeExists = indexFieldExistsTmp.isFieldExists("docFileTypes", "index", "not_analyzed");
				}
				request.setAttribute("docFileTypeExists", docFileTypeExists);
			} catch (Exception e) {
				logger.error("搜索故障", e);
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw, true);
				pw.close();
				sw.close();
				if (e.toString().indexOf("No node available") != -1) {
					String error = "连不上统一搜索服务";
					request.setAttribute("EsError", error);
					request.setAttribute("EsErrorCode", "EEC001");
				} else if (e.toString().indexOf("OneSearchRTException") != -1) {
					String error = "未初始化统一搜索服务，请先重建索引";
					request.setAttribute("EsError", error);
					request.setAttribute("EsErrorCode", "EEC002");
				} else {
					request.setAttribute("EsError", "搜索出现错误");
					request.setAttribute("EsErrorCode", "EEC000");
				}
			}

			// Index 0 holds the homePage extension page, used on errors. Index 1 holds the
			// resultPage page, used on success. Index 2 holds the customPage page, used only when
			// fwFlag is "true". Any of these may be empty.
			String[] forwordPage = getForwardPage();
    		String fw = request.getParameter("fwFlag");
			KmssMessages messages = new KmssMessages();

			request.getParameter("newLUI");
			String modelName = "";
    		String multisSysModel = "";
			String forward = request.getParameter("forward");
			try {
				// With a systemIndexName, the first system found for it gives the index database,
				// and every requested model is prefixed with it. For example, database "kb" and
				// modelName "x;y" give "kb@x;kb@y". The local modelName then stays empty.
				String systemIndexName = request.getParameter("systemIndexName");
				if (StringUtil.isNotNull(systemIndexName)) {
					List list = getSysFtsearchMultisystemService().findSystemInfo(systemIndexName);
					if (list != null && list.size() > 0) {
						String systemIndexdb = (String) list.get(0);
						if (StringUtil.isNotNull(systemIndexdb)) {
							String modelNameAlone = request.getParameter("modelName");
							if (StringUtil.isNotNull(modelNameAlone)) {
								String[] modelNameAloneArr = modelNameAlone.split(";");
								for (int i = 0; i < modelNameAloneArr.length; i++) {
									multisSysModel += systemIndexdb + "@" + modelNameAloneArr[i] + ";";
								}
								multisSysModel = multisSysModel.substring(0, (multisSysModel.length()) - 1);
							}
						}
					}
				} else {
					modelName = request.getParameter("modelName");
					multisSysModel = request.getParameter("outModel");
				}

				// A category filter clears the external-model list, so the default-selection
				// branch below can then run.
				if(StringUtils.isNotEmpty(request.getParameter("category"))){
					multisSysModel = "";
				}

				// This truncated copy is used only for the empty test further down; later steps
				// read the raw parameter again.
				String queryString = request.getParameter("queryString");
				if(queryString != null && queryString.trim().length() > SEARCH_WORD_MAX_LENGTH){
					queryString = queryString.substring(0,SEARCH_WORD_MAX_LENGTH);
					String maxLengthInfo = ResourceUtil.getString("ftsearch.max.length.of.search.word.info", "sys-ftsearch-db");
					request.setAttribute("MaxLengthSearchWordInfo", maxLengthInfo);
				}

        		request.setAttribute("multisSysModelFlag", multisSysModel);
        		boolean localConfigFlag = false;
        		Map<String, String> outModelUrl = new HashMap<String, String>();
        		if(StringUtil.isNull(modelName)&&StringUtil.isNull(multisSysModel)){
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock("fdSelectFlag = :fdSelectFlag");
					hqlInfo.setParameter("fdSelectFlag", true);
					List defaultSearchList = getSysFtsearchMultisystemService().findList(hqlInfo);
					if (defaultSearchList != null && defaultSearchList.size() > 0) {
						for (Iterator iterator = defaultSearchList.iterator(); iterator.hasNext();) {
							SysFtsearchMultisystem object = (SysFtsearchMultisystem) iterator.next();
							String[] defaultModel = object.getFdSystemModel().split("%");
							String defaultDB = object.getFdSystemIndexdb();
							if (multisSysModel == null) {
								multisSysModel = "";
							}
							if(StringUtils.isNotBlank(object.getFdModelUrl())){
								outModelUrl.put(defaultDB+"@"+defaultModel[1],object.getFdModelUrl());
							}
							multisSysModel += defaultDB + "@" + defaultModel[1] + ";";
						}
					}

        			// modelName is empty here, so getListSearch returns the full local list and
        			// its flag values pick the default models.
        			List defaultModelList = getSysFtsearchConfigService(request).getListSearch(modelName, request);
        			modelName = "";
        			for(int i=0;i<defaultModelList.size();i++){
        				Map defaultModelMap = (Map) defaultModelList.get(i);
        				if(Boolean.valueOf(defaultModelMap.get("flag").toString()))
        					modelName += defaultModelMap.get("modelName") + ";";
        			}
        			// localConfigFlag records that the local models came from the defaults.
        			// getOtherSystemInfo receives this flag but does not read it.
        			if(StringUtil.isNotNull(modelName)){
        				modelName = modelName.substring(0, modelName.length() - 1);
        				localConfigFlag = true;
        			}
        		}else{
					// Explicitly chosen external models still need their result URLs, which
					// getOutModelUrl looks up in the multisystem table.
					if(StringUtils.isNotBlank(multisSysModel)){
						getOutModelUrl(multisSysModel,outModelUrl);
					}
				}
        		// With no search word, only the data for the empty search form is prepared, and
        		// the request is forwarded without running a search. The forward order is: the
        		// custom page (fwFlag), the resultPage extension, the forward parameter, JSON
        		// output, the "old" page, and finally result_Search3.
        		if(queryString==null||"".equals(queryString)){
        			if (!"true".equals(notLocalFlag)) {
        				List entriesDesign = new ArrayList();
        				entriesDesign = getSysFtsearchConfigService(request).getListSearch(modelName, request);
        				request.setAttribute("entriesDesign", entriesDesign);
        				int entriesDesignCount = entriesDesign.size();
        				request.setAttribute("entriesDesignCount", entriesDesignCount);
        			}
        			request.setAttribute("fieldList", getServiceImp(request).getFieldList(request.getParameter("searchFields")));
            	    request.setAttribute("notLocalFlag", notLocalFlag);
        			try {
        				Map map = getOtherSystemInfo(multisSysModel,modelName,localConfigFlag);
        				List otherSysDesign = (List)map.get("multisysList");
        				List sysNameDesign = (List)map.get("sysNameList");
        				String outsysModel = (String)map.get("multisSysModel");
        				request.setAttribute("otherSysDesign", otherSysDesign);
        				request.setAttribute("sysNameList", sysNameDesign);
        				request.setAttribute("multisSysModel", outsysModel);
					} catch (Exception e) {
						logger.error("外系统配置错误",e);
					}
        			List<String> hotwords = getSysFtsearchHotwordService().getHotword();
        			request.setAttribute("hotwordList", hotwords);
        			
        			if ("true".equals(fw) && StringUtil.isNotNull(forwordPage[2])) {
        				request.getRequestDispatcher(forwordPage[2]).forward(request, response);
        				return null;
        			}
					if (StringUtil.isNotNull(forwordPage[1])) {
        				request.getRequestDispatcher(forwordPage[1]).forward(request, response);
        				return null;
        			}
					if (StringUtil.isNotNull(forward)) {
						return mapping.findForward(forward);
					}
					String resultType = request.getParameter("resultType");
					if("json".equals(resultType)){
						json(request,response);
						return null;
					}
					if("old".equals(resultType)){
						return mapping.findForward("result_LUI");
					}

					return mapping.findForward("result_Search3");

        		}
	            // 获取分页参数
	            String s_pageno = request.getParameter("pageno");
	            String s_rowsize = request.getParameter("rowsize");
	            int pageno = 0;
	            int rowsize = 10;
	            if (s_pageno != null && s_pageno.length() > 0) {
	                pageno = Integer.parseInt(s_pageno);
	            }
	            if (s_rowsize != null && s_rowsize.length() > 0) {
	            	rowsize = Integer.parseInt(s_rowsize);
				}

	            // 组装参数
	            Map<String, String> parameters = new HashMap<String, String>();

	            // An explicit bond parameter wins. Otherwise the configured default mode is used,
	            // and "or" when nothing is configured.
	            String bond = "or";
	            if (request.getParameter("bond") == null) {
	            	Map map = getSysAppConfigService().findByKey(SNAPSHOT_CONFIG);
					if(map != null && map.size() > 0){
						Object object = map.get(DEFAULT_FTSEARCH_MODE_CONFIG);
						if (object != null) {
							bond = object.toString();
						}
					}
	            } else {
	            	bond = request.getParameter("bond");
	            }
	            parameters.put("bond", bond);

	            String dateFormat = ResourceUtil.getLocaleStringByUser(request);
	            // The context's modelName and outModel entries are replaced with the resolved
	            // lists, so setParameters builds the query from the defaults chosen above rather
	            // than from the raw parameters.
	            RequestContext requestContext = new RequestContext(request);
	            requestContext.getParameterMap().remove("modelName");
	            requestContext.setParameter("modelName", modelName);
	            requestContext.getParameterMap().remove("outModel");
	            requestContext.setParameter("outModel", multisSysModel);
	            
				
				String category = request.getParameter("category");

        	    parameters.put("notLocalFlag", notLocalFlag);
        	    String onlyPersonNameSearch = request.getParameter("onlyPersonNameSearch");
				parameters.put("onlyPersonNameSearch", onlyPersonNameSearch);

				 // 构建搜索Query配置
				 SysFtsearchUtil.setParameters(parameters, requestContext, dateFormat);
				/** 赋值搜索范围 **/
		 		request.setAttribute("fieldListDefault", getServiceImp(request).getFieldList(parameters.get("fieldListDefault")));
	            // 构建分页
	            parameters.put("pageno", pageno+"");
	            parameters.put("rowsize", rowsize+"");
	            
			// 构建高亮
			parameters.put("highlight", "true");
			parameters.put("preTags", highPreTags);
			parameters.put("postTags", highPostTags);
			parameters.put("synonymPreTags", highSynonymPreTags);
			parameters.put("synonymPostTags", highSynonymPostTags);

			if ("true".equalsIgnoreCase(json)) {
				if ("true".equalsIgnoreCase(request.getParameter("highlight"))) {
					if (request.getParameter("preTags") != null && request.getParameter("preTags").trim().length() > 0) {
						parameters.put("preTags", request.getParameter("preTags"));
					}
					if (request.getParameter("postTags") != null && request.getParameter("postTags").trim().length() > 0) {
						parameters.put("postTags", request.getParameter("postTags"));
					}
					String synonymPreTags = request.getParameter("synonymPreTags");
					if (synonymPreTags == null || synonymPreTags.trim().length() == 0) {
						synonymPreTags = parameters.get("preTags");
					}
					parameters.put("synonymPreTags", synonymPreTags);

					String synonymPostTags = request.getParameter("synonymPostTags");
					if (synonymPostTags == null || synonymPostTags.trim().length() == 0) {
						synonymPostTags = parameters.get("postTags");
					}
					parameters.put("synonymPostTags", synonymPostTags);

				}
			}

	            Page page = new Page();
	            long time=System.currentTimeMillis();
        	    String isFacet = request.getParameter("isFacet");
			    String isFacetTop10 = null;
        	    // Facet mode. If a page past the end comes back empty, the search is run again on
        	    // the last page. For example, pageno 9 with 3 total pages re-runs page 3; with 0
        	    // pages the empty result is kept.
        	    if("true".equals(isFacet)){
					FacetSearchResult fsr = getServiceImp(request).facetSearch(parameters);
					page = fsr.getPage();
					if (page.getList().size() == 0 && pageno > 1) {
        		     	 //翻页大于总页数
						pageno = page.getTotal();
						if (pageno > 0) {
        		         parameters.put("pageno", pageno + "");
							fsr = getServiceImp(request).facetSearch(parameters);
							page = fsr.getPage();
						}
					}
					page=fsr.getPage();
					request.setAttribute("facetMap", fsr.get_facetMap());
					request.setAttribute("facetTotalHit", fsr.getTotal_hits());
					request.setAttribute("facetList", fsr.getFacets());
					request.setAttribute("facetListJson", JSONArray.fromObject(fsr.getFacets()).toString());
					request.setAttribute("facetMapJson", JSONObject.fromObject(fsr.get_facetMap()).toString());
        	    }

		    	// The category-tree search runs only when facet mode is off and the engine type is
		    	// "elasticsearch" or unset. When isFacet is "true", the else branch runs a plain
		    	// search whose page replaces the facet page, while the facet attributes stay set.
		    	String type = ResourceUtil.getKmssConfigString("sys.ftsearch.config.engineType");
				if (!"true".equals(isFacet) && ("elasticsearch".equals(type) || StringUtil.isNull(type))) {
					// categoryFlag is set only by this method just before it calls itself, so it
					// marks the second pass.
					Object categoryFlag = request.getAttribute("categoryFlag");
					// Cache key for the category tree, built from the search inputs and the
					// current user, so a repeat of the same search reuses its tree.
					String key = getSearchKey(request);
					String treeCategoryString = getSysFtsearchCategoryService().getCategoryTreeFromCache(key);
					boolean modelFlag = false;
					// First pass with a category: the results are filtered by category. If
					// formatCategory yields no model category, modelName and category facets are
					// also requested; otherwise the filter string carries the model category.
					// modelFlag marks that this pass must recurse to build the tree.
					if (StringUtils.isNotBlank(category) && categoryFlag == null) {
						parameters.put("filterFields", "category");
						String modelCategory = SysFtsearchUtil.formatCategory(category, parameters);
						if (modelCategory == null) {
							parameters.put("facetFields", "modelName;category");
							parameters.put("facetString", "");
							parameters.put("filterCategory", category);
						}else {
							parameters.put("modelCategory", modelCategory);
							parameters.put("filterString", category);
							parameters.put("filterCategory", category);
						}
						modelFlag = true;
					} else if (treeCategoryString == null) {
						parameters.put("facetFields", "modelName;category");
						parameters.put("facetString", "");
					}
					if (StringUtils.isNotBlank(category)) {
						request.setAttribute("category", category);
					}

					long endBuildParam = System.currentTimeMillis();
					logger.debug("Action build para cost time : " + (endBuildParam - startSearch));

					FacetSearchResult fsr = getServiceImp(request).facetSearch(parameters);
					page = fsr.getPage();
					if (page.getList().size() == 0 && pageno > 1) {
						pageno = page.getTotal();
						if (pageno > 0) {
							parameters.put("pageno", pageno + "");
							fsr = getServiceImp(request).facetSearch(parameters);
							page = fsr.getPage();
						}
					}

					long endSearchRequest = System.currentTimeMillis();
					logger.debug("Action search cost time : " + (endSearchRequest - endBuildParam));
					page=fsr.getPage();
					// Facet values become a value-to-hit-count map, which is sorted by descending
					// count before being turned into tree nodes.
					if (page.getList().size() > 0) {
						Object[] array=fsr.get_facetMap().values().toArray();
						Map<String,Integer> map = new HashMap<String, Integer>();
						for (int i = 0; i < array.length; i++) {
							FacetHit facetHit = (FacetHit) array[i];
							map.put(facetHit.get_value(), (int) facetHit.get_hitcount());
						}
						List<Map<String,Object>> modelList = new ArrayList<Map<String,Object>>();
						map = sortMapbyValue(map);
						long startGetCategoryTime = System.currentTimeMillis();
						getCategoryInfo(modelList, map);
						long endGetCategoryTime = System.currentTimeMillis();
						logger.debug("getCategoryInfo cost time: " + (endGetCategoryTime - startGetCategoryTime));
						// A cached tree is reused as is. Otherwise the method calls itself once
						// with categoryFlag set: either because the first pass found no tree
						// nodes, or because a category filter was applied. It cannot recurse a
						// second time, since that second pass sees categoryFlag and has modelFlag
						// false.
						if (StringUtils.isNotBlank(treeCategoryString)) {
							request.setAttribute("treeCategory",treeCategoryString);
						} else {
							if ((modelList.size() <= 0 && categoryFlag == null) || modelFlag) {
								if (modelFlag) {
									// The filtered first-pass page is kept as modelPage, and the
									// code further down shows it instead of the unfiltered
									// second-pass page.
									request.setAttribute("modelPage", page);
									request.setAttribute("modelFlag", modelFlag);
								}
								request.setAttribute("categoryFlag", true);
								return search(mapping, form, request, response);
							}
							String modelListString = JSONArray.fromObject(modelList).toString();
							// The tree built here is shown and cached under the search key for
							// later requests.
							if (StringUtils.isBlank(category) || categoryFlag != null || StringUtils.isBlank(treeCategoryString)) {
								request.setAttribute("treeCategory", modelListString);
								getSysFtsearchCategoryService().putCategoryTreeForCache(key, modelListString);
							}
						}
						long endBuildModelTree = System.currentTimeMillis();
						logger.debug("build model tree cost time : " + (endBuildModelTree - endSearchRequest));
					}
				} else {
					page = getServiceImp(request).search(parameters);
					if (page.getList().size() == 0 && pageno > 1) {
						// 翻页大于总页数
						pageno = page.getTotal();
						if (pageno > 0) {
							parameters.put("pageno", pageno + "");
							page = getServiceImp(request).search(parameters);
						}
					}
				}
				long startOtherWork = System.currentTimeMillis();
	            // Formatted as seconds "." milliseconds; for example, 1234 ms gives "1.234".
	            long userTime=System.currentTimeMillis()-time;
	            request.setAttribute("userTime",userTime/1000+"."+userTime%1000);

	      	     String facetClickPara = request.getParameter("facetClickPara");
            request.setAttribute("facetClickPara",  facetClickPara);
        	if(!"true".equals(notLocalFlag)){
	            	List entriesDesign = new ArrayList();
	            	entriesDesign = getSysFtsearchConfigService(request).getListSearch(modelName, request);
	            	request.setAttribute("entriesDesign", entriesDesign);
	            	int entriesDesignCount = entriesDesign.size();
	            	request.setAttribute("entriesDesignCount", entriesDesignCount);
        	}
        	request.setAttribute("fieldList", getServiceImp(request).getFieldList(request.getParameter("searchFields")));

        	// External-system selection data is filled in only when the multi-system licence check
        	// passes.
        	if(MultSystemlicense.getLicene()){
				try {
					Map map = getOtherSystemInfo(multisSysModel,modelName,localConfigFlag);
					List otherSysDesign = (List)map.get("multisysList");
   				 	List sysNameDesign = (List)map.get("sysNameList");
   				 	String outSysModel = (String)map.get("multisSysModel");
   				 	request.setAttribute("otherSysDesign", otherSysDesign);
   				 	request.setAttribute("sysNameList", sysNameDesign);
   				 	request.setAttribute("multisSysModel", outSysModel);
				}catch (Exception e){
					logger.error("外系统配置错误:",e);
				}
        	}

        	// Hits get a "modelUrl" field. The lookup tries the "system@model" key first, then the
        	// bare model name. Modeling-app models append the part of docKey between the first and
        	// second '_'. For example, "abc_123_x" appends "123", "abc_123" also appends "123",
        	// and "abc_" gets no URL because its '_' is the last character.
        	Map<String, String> modelUrlMap = getLocalModelUrl(outModelUrl);
        	request.setAttribute("modelUrlMap", modelUrlMap);
        	if(page!=null){
        		List pageList = page.getList();
        		if(pageList!=null){
        			for(Object onePage : pageList){
        				if(onePage instanceof LksHit){
                			Map lksFieldsMap = ((LksHit)onePage).getLksFieldsMap();
                			if(lksFieldsMap.get("modelName")!=null && lksFieldsMap.get("systemName")!=null){
                				String curModelName = ((LksField)lksFieldsMap.get("modelName")).getValue();
                				String curSystem = ((LksField)lksFieldsMap.get("systemName")).getValue();
                				String modelUrl = modelUrlMap.get(curSystem+"@"+curModelName);
                				if(modelUrl==null){
                					modelUrl = modelUrlMap.get(curModelName);
                				}
                				if(modelUrl!=null){
                					if("com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain".equals(curModelName) || "com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain".equals(curModelName)){
                						Object docKey = lksFieldsMap.get("docKey");
                						if(docKey!=null && ((LksField)docKey).getValue()!=null){
                							String docKeyStr = ((LksField)docKey).getValue();
                							int first_ = docKeyStr.indexOf("_");
                							if(first_>-1 && first_<docKeyStr.length()-1 ){
                								int second_ = docKeyStr.indexOf("_",first_+1);
                								LksField modelUrlField = new LksField();
                								modelUrlField.setName("modelUrl");
                								if(second_>-1){
                									modelUrlField.setValue(modelUrl+docKeyStr.substring(first_+1,second_));
                								}else{
                									modelUrlField.setValue(modelUrl+docKeyStr.substring(first_+1));
                								}
                								lksFieldsMap.put("modelUrl", modelUrlField);
                							}
                						}
                					}else{
                						LksField modelUrlField = new LksField();
        								modelUrlField.setName("modelUrl");
        								modelUrlField.setValue(modelUrl);
        								lksFieldsMap.put("modelUrl", modelUrlField);
                					}
                				}
                			}
                		}
        			}
        		} 
        	}
	            // Model groups are exposed only when at least one exists, and the caller's checked
	            // group is echoed back with them.
	            List modelGroupList = getSysFtsearchModelgroupService().findList(new HQLInfo());
    		if(modelGroupList!=null&&modelGroupList.size()>0){
        		request.setAttribute("modelGroupList", modelGroupList);
    			request.setAttribute("modelGroupChecked", request.getParameter("modelGroupChecked"));
        	}
	           
    		List<String> hotwords = getSysFtsearchHotwordService().getHotword();
    		request.setAttribute("hotwordList", hotwords);

				// Re-read from the request so it can be passed on to the related-word lookup, the
				// word log and the message arguments, each with '&' turned into spaces.
				String qs = request.getParameter("queryString");
				if(qs != null && qs.length() > SEARCH_WORD_MAX_LENGTH){
					qs = qs.substring(0,SEARCH_WORD_MAX_LENGTH);
				}
    		List<String> relevantWords = getSysFtsearchChineseLegendService().getRelevantWords(qs.replace("&", " "));
    		request.setAttribute("relevantwordList", relevantWords);
    		String qString = qs.replace("&", " ");
    		// Every search that reaches this point is stored as a search-word record, including
    		// page turns; transModel marks those as not triggered by the button.
    		SysFtsearchWord sysFtsearchWord = transModel(request, qString);
    		getSysFtsearchWordService().add(sysFtsearchWord);
			Map mapSet = new HashMap();
			mapSet.put("queryString", qs.replace("&", " "));
			mapSet.put("format", dateFormat);
			mapSet.put("host", request.getHeader("host"));
			request.setAttribute("mapSet", mapSet);
	            // The message arguments are, in order: total rows, current page and total pages.
	            request.setAttribute("searchInfo", ResourceUtil.getString("search.search.info", "sys-ftsearch-db",request.getLocale(),
	                    new Object[] {page.getTotalrows() + "", page.getPageno() + "", page.getTotal() + ""}
	                    ));

		// When modelFlag is set, this is the second pass of a category search. The filtered
		// first-pass page is shown, and its hits are logged with "subject" as their display name.
		Object modelFlag = request.getAttribute("modelFlag");
		if (modelFlag!= null) {
			 request.setAttribute("queryPage", request.getAttribute("modelPage"));
				Page logpage = (Page)request.getAttribute("modelPage");
				if(UserOperHelper.allowLogOper("searchWord","com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchWord")){
					UserOperContentHelper.putAdd(sysFtsearchWord, new String[] { "fdSearchWord", "num", "fdUserName",
							"fdUserId", "fdSearchTime", "fdContainSpace", "fdSearchByButton", "fdSearchPage", "hideInHistoryTips" });
					if (logpage != null && logpage.getList() != null) {
						List<LksHit> hitlist = logpage.getList();
						for (LksHit lkshit : hitlist) {
							Map fields = lkshit.getLksFieldsMap();
							Iterator entries = fields.entrySet().iterator();
							String docid = null;
							String displayname = null;
							while (entries.hasNext()) {
								Map.Entry entry = (Map.Entry) entries.next();
								LksField field = (LksField) entry.getValue();
								if ("subject".equals(entry.getKey())) {
									displayname = field.getValue();
								}
								if ("docKey".equals(entry.getKey())) {
									docid = field.getValue();
								}
							}
							if (docid != null)
								UserOperContentHelper.putAdd(docid, displayname, null);
						}
					}
				}
		} else {
			// Each hit with a docKey is logged. The display name comes from "subject" or
			// "fileName", whichever the field map yields last.
			request.setAttribute("queryPage", page);
			if (UserOperHelper.allowLogOper("searchWord",
					"com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchWord")) {
				UserOperContentHelper.putAdd(sysFtsearchWord, new String[] { "fdSearchWord", "num", "fdUserName",
						"fdUserId", "fdSearchTime", "fdContainSpace", "fdSearchByButton", "fdSearchPage", "hideInHistoryTips" });
				if (page != null && page.getList() != null) {
					List<LksHit> hitlist = page.getList();
					for (LksHit lkshit : hitlist) {
						Map fields = lkshit.getLksFieldsMap();
						Iterator entries = fields.entrySet().iterator();
						String docid = null;
						String displayname = null;
						while (entries.hasNext()) {
							Map.Entry entry = (Map.Entry) entries.next();
							LksField field = (LksField) entry.getValue();
							if ("subject".equals(entry.getKey())) {
								displayname = field.getValue();
							}
							if ("fileName".equals(entry.getKey())) {
								displayname = field.getValue();
							}
							if ("docKey".equals(entry.getKey())) {
								docid = field.getValue();
							}
						}
						if (docid != null)
							UserOperContentHelper.putAdd(docid, displayname, null);
					}
				}
			} 
		}
		   // Escaped for HTML output. queryString is known to be non-null here, because an empty
		   // word returned earlier.
		   request.setAttribute("queryString", transValue(request.getParameter("queryString").replace("&"," ")));

	            request.setAttribute("personSearchs", SearchPersonPluginUtil.getPersonSearchs());
		   request.setAttribute("notLocalFlag", notLocalFlag);
		   request.setAttribute("escaperStr", HtmlEscaper.escapeHTML(request.getParameter("queryString")));
		   String outKeyword = request.getParameter("outKeyword") == null ? "" : request.getParameter("outKeyword");
		   String docFileType = request.getParameter("docFileType") == null ? "" : request.getParameter("docFileType");
		   request.setAttribute("bond", bond);
		   request.setAttribute("outKeyword", transValue(outKeyword.replace("&", " ")));
		   request.setAttribute("docFileType", docFileType);
		   String docStatus = request.getParameter("docStatus") == null ? "": request.getParameter("docStatus");
		   request.setAttribute("docStatus", docStatus);

			// docFileTypeShowFlag is set only when the field exists; otherwise the attribute stays
			// absent rather than false.
			Object indexFieldExistsObject = getBean("indexFieldExists");
			if (indexFieldExistsObject != null) {
				IIndexFieldExists indexFieldExists = (IIndexFieldExists) indexFieldExistsObject;
				boolean flag = indexFieldExists.isFieldExists("docFileTypes", "index", "not_analyzed");
				if (flag) {
					request.setAttribute("docFileTypeShowFlag", flag);
				}
			}
				long endSearch = System.currentTimeMillis();
				logger.debug("Action result build cost time : " + (endSearch - startOtherWork));
				logger.debug("Search cost total time : " + (endSearch - startSearch));
	        } catch (Exception e) {//异常直接提示页面
				messages.addError(e);
				logger.error("搜索故障", e);
				Object directReturn = request.getAttribute("directReturn");
				if (directReturn != null && (Boolean) directReturn) {
					request.setAttribute("searchContent", null);
					return null;
				}
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw, true);
				e.printStackTrace(pw);
				pw.close();
				sw.close();
				request.setAttribute("EsErrorStackTrace", sw.toString());
				if (e.toString().indexOf("No node available") != -1) {
					String error = "连不上统一搜索服务";
					request.setAttribute("EsError", error);
					request.setAttribute("EsErrorCode", "EEC001");
				} else if (e.toString().indexOf("OneSearchRTException") != -1) {
					String error = "未初始化统一搜索服务，请先重建索引";
					request.setAttribute("EsError", error);
					request.setAttribute("EsErrorCode", "EEC002");
				} else {
					request.setAttribute("EsError", "搜索出现错误");
					request.setAttribute("EsErrorCode", "EEC000");
				}
			}
			// Error path: the mobile list gets an empty page. Otherwise the messages are saved for
			// the return page, and the request goes to the custom page, then the homePage
			// extension, then JSON, then searchPage.
			if (messages.hasError()) {
				if (StringUtil.isNotNull(forward) && forward.equals("mobileList")) {
					Page pap = new Page();
					pap.setList(new ArrayList());
					request.setAttribute("queryPage", pap);
					return mapping.findForward(forward);
				}
				KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
						.save(request);
				if ("true".equals(fw) && StringUtil.isNotNull(forwordPage[2])) {
					request.getRequestDispatcher(forwordPage[2]).forward(request, response);
					return null;
				}
				if (StringUtil.isNotNull(forwordPage[0])) {
					request.getRequestDispatcher(forwordPage[0]).forward(request, response);
					return null;
				}
				String resultType = request.getParameter("resultType");
				if ("json".equals(resultType)) {
					json(request, response);
					return null;
				}
				return mapping.findForward("searchPage");
			}

			// Success path, with the same forward order as the empty-search branch above.
			if ("true".equals(fw) && StringUtil.isNotNull(forwordPage[2])) {
				request.getRequestDispatcher(forwordPage[2]).forward(request, response);
				return null;
			}
			if (StringUtil.isNotNull(forwordPage[1])) {
				request.getRequestDispatcher(forwordPage[1]).forward(request, response);
				return null;
			}
			if (StringUtil.isNotNull(forward)) {
				return mapping.findForward(forward);
			}
			String resultType = request.getParameter("resultType");
			if ("json".equals(resultType)) {
				json(request, response);
				return null;
			}
			if ("old".equals(resultType)) {
				return mapping.findForward("result_LUI");
			}
			return mapping.findForward("result_Search3");
	    }


    /**
     * Copies the listed request attributes into one JSON object; an attribute that was never set
     * becomes null. Each hit also gets "modelName2", a readable model name. External hits found in
     * the multisystem table use the configured title and are marked with "outSystem"; all others
     * use ResultModelName.
     */
    public ActionForward json(HttpServletRequest request,
							  HttpServletResponse response) throws Exception {

    	String[] attributeNames = { "docFileTypeExists","multisSysModelFlag", "entriesDesign","entriesDesignCount", "fieldList",
    			"notLocalFlag", "otherSysDesign", "sysNameList", "multisSysModel",
				"hotwordList", "facetMap","facetTotalHit","facetList","facetListJson","facetMapJson",
				"category","treeCategory", "modelPage", "modelFlag", "categoryFlag",
                "userTime", "checkWord", "facetClickPara", "modelUrlMap", "modelGroupList",
				"modelGroupChecked", "relevantwordList", "mapSet", "searchInfo", "queryPage",
       			"queryString", "personSearchs", "escaperStr", "bond", "outKeyword", "docFileType", "docStatus",
				"docFileTypeShowFlag","EsError","EsErrorCode","EsErrorStackTrace","MaxLengthSearchWordInfo"};
		    Map<String, Object> result = new HashMap<String, Object>();
    	for (String name: attributeNames) {
    		result.put(name, request.getAttribute(name));
    	}
		Map<String, String> outModelName = getAllOutModelName();
		Page page = (Page) request.getAttribute("queryPage");
		if(page != null && page.getList() != null){
			List<LksHit> hitList = page.getList();
			for(LksHit hit : hitList){
				if (hit.getLksFieldsMap() != null && hit.getLksFieldsMap().get("modelName") != null) {
					LksField modelName = (LksField) hit.getLksFieldsMap().get("modelName");
					LksField systemName = (LksField) hit.getLksFieldsMap().get("systemName");
					String modelNameDesr = null;
					if(systemName != null){
						modelNameDesr = outModelName.get(systemName.getValue() + "@" + modelName.getValue());
					}
					if(modelNameDesr == null){
						modelNameDesr = ResultModelName.getModelName(modelName.getValue());
					}else{
						hit.getLksFieldsMap().put("outSystem", systemName.getValue());
					}
					hit.getLksFieldsMap().put("modelName2", modelNameDesr);
				}
			}
		}
		result.put("getContextPath", request.getContextPath());
    	String content = JSONObject.fromObject(result).toString();
		publish(response,content);
    	return null;
    }



	/**
	 * Returns a highlighted excerpt of one document field. The length comes from config,
	 * defaulting to 3500, and falls back to 3500 when the value is not numeric. The length is
	 * never below 20, and the tags are fixed at <font>.
	 */
	public ActionForward getSnapshot(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		SearchBuilder searchBuilder = getServiceImp(
				request);
		ISearchEngine searchEngine = searchBuilder.getAdvancedSearch();
		Map map = getSysAppConfigService().findByKey(SNAPSHOT_CONFIG);
		int maxLength = 3500;
		if(map != null && map.size() > 0){
			Object object = map.get("SnapshotMaxLength");
			if (object != null) {
				maxLength = NumberUtils.toInt(object.toString(), 3500);
			}
		}
		String preTags = "<font>";
		String postTags = "</font>";
		String docKey = request.getParameter("docKey");
		String field = request.getParameter("field");
		String queryString = request.getParameter("queryString");
		if(queryString != null && queryString.length() > SEARCH_WORD_MAX_LENGTH){
			queryString = queryString.substring(0,SEARCH_WORD_MAX_LENGTH);
		}
		if (maxLength < 20)
			maxLength = 20;
		String snapshotStr = searchEngine.getSnapshot(docKey, field,
				maxLength, queryString, preTags, postTags);
		request.setAttribute("snapshotStr", snapshotStr);
		request.setAttribute("fdDocSubject", request.getParameter("fdDocSubject"));
		return mapping.findForward("result_Snapshot");
	}

	/**
	 * Orders entries by descending value into a LinkedHashMap, so iteration keeps that order. For
	 * example, {a=2, b=5} gives b, then a. Collections.sort is stable, so equal counts keep their
	 * incoming order.
	 */
	private Map sortMapbyValue(Map<String,Integer> map){
    	List list = new LinkedList(map.entrySet());
    	Collections.sort(list,new Comparator(){
    		public int compare(Object o1,Object o2){
    			return ((Comparable)((Map.Entry)(o2)).getValue()).compareTo(((Map.Entry)(o1)).getValue());
    		} 
    	});
    	
		Map result = new LinkedHashMap();
    	for(Iterator it = list.iterator();it.hasNext();){
    		Map.Entry entry =(Map.Entry)it.next();
    		result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Facet keys that ResultModelName knows become model nodes. Unknown keys containing '_' are
	 * looked up as categories: their node key is the category id, mapPid is its parent, and the
	 * count is read by the category's info key. Categories with no count are left out.
	 */
	private void getCategoryInfo(List<Map<String,Object>> modelList, Map<String,Integer> map)throws Exception{
		List<String> categoryKeyList = new ArrayList<String>();
		for(Map.Entry<String,Integer> entry : map.entrySet()){
			String mapKey = entry.getKey();
			if(StringUtil.isNull(mapKey)){
				continue;
			}
			String mapName = ResultModelName.getModelName(mapKey);
			if(StringUtils.isBlank(mapName)) {
				if(mapKey.contains("_"))
					categoryKeyList.add(mapKey);
				continue;
			}
			Map<String,Object> mapResult = new HashMap<String,Object>();
			mapResult.put("mapkey", mapKey);
			mapResult.put("mapName", mapName);
			mapResult.put("mapCount", entry.getValue());
			modelList.add(mapResult);
		}
		long startGetCategoryTime = System.currentTimeMillis();
		List<SysFtsearchCategoryModel> sysFtsearchList = getSysFtsearchCategoryService().getAllCategorybyKes(categoryKeyList);
		long endGetCategoryTime = System.currentTimeMillis();
		logger.debug("db filter cost time: " + (endGetCategoryTime - startGetCategoryTime));
		for(SysFtsearchCategoryModel sysFtsearchCategoryModel : sysFtsearchList){
			Map<String,Object> mapResult = new HashMap<String,Object>();
			if(sysFtsearchCategoryModel == null) {
				continue;
			}
			mapResult.put("mapPid", sysFtsearchCategoryModel.getFdParentId());
			String mapName =  sysFtsearchCategoryModel.getFdCategoryInfo();
			String mapKey = sysFtsearchCategoryModel.getFdId();
			if(!categoryKeyList.contains(sysFtsearchCategoryModel.getFdCategoryInfoKey()))
				System.out.println(sysFtsearchCategoryModel.getFdCategoryInfoKey());
			mapResult.put("mapkey", mapKey);
			mapResult.put("mapName", mapName);
			if(map.get(sysFtsearchCategoryModel.getFdCategoryInfoKey()) == null)
				continue;
			mapResult.put("mapCount", map.get(sysFtsearchCategoryModel.getFdCategoryInfoKey()));
			modelList.add(mapResult);
		}
		// When the index has a non-analyzed srcCategory field, each node whose children account
		// for fewer hits than itself gets an extra "_other" child with the rest. For example, a
		// parent with 10 hits and children with 3 and 4 gets an "other" child with 3. No child is
		// added when the children's total is 0.
		Object indexFieldExistsObject = getBean("indexFieldExists");
		if(indexFieldExistsObject != null){
			IIndexFieldExists indexFieldExists = (IIndexFieldExists) indexFieldExistsObject;
			long startTime = System.currentTimeMillis();
			boolean flag =  indexFieldExists.isFieldExists("srcCategory", "index", "not_analyzed");
			long endTime = System.currentTimeMillis();
			logger.debug("indexFieldExists flag search cost time: " + (endTime - startTime));
			if (flag) {
				List<Map<String, Object>> otherList = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> map2 : modelList) {
					String mapKey = map2.get("mapkey").toString();
					Integer mapCount = (Integer) map2.get("mapCount");
					Integer childCount = 0;
					for (Map<String, Object> map3 : modelList) {
						if (mapKey.equals(map3.get("mapPid"))) {
							if (map3.get("mapCount") != null)
								childCount += (Integer) map3.get("mapCount");
						}
					}
					if (mapCount > childCount && childCount != 0) {
						Map<String, Object> mapResult = new HashMap<String, Object>();
						mapResult.put("mapPid", mapKey);
						mapResult.put("mapkey", mapKey + "_other");
						mapResult.put("mapName", ResourceUtil
								.getString("sys-ftsearch-db:search.search.otherCategory"));
						mapResult.put("mapCount", mapCount - childCount);
						otherList.add(mapResult);
					}
				}
				// The extra nodes are added only after the loop, so they are never counted as
				// children of other nodes.
				modelList.addAll(otherList);
			}
		}
	}

	/**
	 * Joins the search inputs and the current user's id, then uses their hashCode as text. A
	 * missing parameter contributes "null", and each user gets a separate cache entry.
	 */
	private String getSearchKey(HttpServletRequest request)
	{
		String searchFields = request.getParameter("searchFields");
		String queryString = request.getParameter("queryString");
		if(queryString != null && queryString.length() > SEARCH_WORD_MAX_LENGTH){
			queryString = queryString.substring(0,SEARCH_WORD_MAX_LENGTH);
		}
		String modelName = request.getParameter("modelName");
		String outModel = request.getParameter("outModel");
		String timeRange = request.getParameter("timeRange");
		String person = UserUtil.getKMSSUser().getPerson().getFdId();
		String bond = request.getParameter("bond");
		String outKeyword = request.getParameter("outKeyword");
		String docFileType = request.getParameter("docFileType");
		return "" + (searchFields + queryString + modelName + outModel + timeRange + person + bond + outKeyword + docFileType).hashCode();
	}

	/**
	 * Each entry must look like "db@model". Entries are grouped by database so that each system
	 * needs one query, with the models ORed as "like '%model'" conditions. For example,
	 * "db1@m1;db1@m2" gives one query with the parameters "%m1" and "%m2". Rows that have a URL
	 * are stored under their index database plus the text after the first '%'.
	 */
	private void getOutModelUrl(String multisSysModel, Map<String, String> outModelUrl) throws Exception {
		String[] models = multisSysModel.split(";");
		Map<String,List<String>> modelGroupMap = new HashMap<String, List<String>>();
		for (String string : models) {
			String[] keys = string.split("@");
			if (modelGroupMap.containsKey(keys[0])) {
				modelGroupMap.get(keys[0]).add(keys[1]);
			} else {
				List<String> modelList = new ArrayList<String>();
				modelList.add(keys[1]);
				modelGroupMap.put(keys[0], modelList);
			}
		}
		for (Map.Entry<String,List<String>> entry : modelGroupMap.entrySet()) {
			HQLInfo hqlInfo = new HQLInfo();
			StringBuilder builder = new StringBuilder();
			builder.append("fdSystemName =:fdSystemName and fdSystemModel like ");
			List<String> modelList = entry.getValue();
			for (int i = 0; i < modelList.size(); i++) {
				if (i == modelList.size() - 1) {
					builder.append(":fdSystemModel" + i);
				} else {
					builder.append(":fdSystemModel" + i + " or fdSystemModel like ");
				}
			}
			hqlInfo.setWhereBlock(builder.toString().trim());
			hqlInfo.setParameter("fdSystemName", entry.getKey());
			for (int i = 0; i < modelList.size(); i++) {
				hqlInfo.setParameter("fdSystemModel" + i, "%" + modelList.get(i));
			}
			List<SysFtsearchMultisystem> defaultSearchList = getSysFtsearchMultisystemService().findList(hqlInfo);
			if (defaultSearchList == null || defaultSearchList.size() == 0) {
				continue;
			}
			for (SysFtsearchMultisystem sysFtsearchMultisystem : defaultSearchList) {
				if(StringUtils.isNotBlank(sysFtsearchMultisystem.getFdModelUrl())){
					String outSystemModelName = sysFtsearchMultisystem.getFdSystemModel();
					outModelUrl.put(sysFtsearchMultisystem.getFdSystemIndexdb() + "@" +
							outSystemModelName.substring(outSystemModelName.indexOf("%") + 1), sysFtsearchMultisystem.getFdModelUrl());
				}
			}
		}
	}

	/**
	 * Adds a URL for each full-text-searchable model whose name contains a home-page key with '/'
	 * changed to '.'. For example, key "km/doc" matches "com.x.km.doc.model.X". Modeling-app
	 * models get the page URL; others get the URL prefix plus ".index". The given map is changed
	 * and returned, and a later match overwrites an earlier one.
	 */
	private Map<String, String> getLocalModelUrl(Map<String, String> outModelUrl) {
		SysConfigs sysConfigs = SysConfigs.getInstance();
		Map<Object, Object> homePageMap = sysConfigs.getHomePages();
		Set<Object> ftsearchSet =  sysConfigs.getFtSearchs().keySet();
		for(Object modelName : ftsearchSet) {
			for(Map.Entry<Object,Object> entry : homePageMap.entrySet()){
				if(entry.getKey() == null){
					continue;
				}
				String key = entry.getKey().toString().replace("/",".");
				if(modelName.toString().contains(key)){
					 SysCfgHomePage sysCfgHomePage = (SysCfgHomePage) entry.getValue();
					if("com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain".equals(modelName.toString()) || "com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain".equals(modelName.toString())){
						outModelUrl.put(modelName.toString(),sysCfgHomePage.getUrl());
					}else{
						outModelUrl.put(modelName.toString(), sysCfgHomePage.getUrlPrefix() + ".index");
					}
				}
			}
		}
		return outModelUrl;
	}

	/**
	 * JSON/JSONP wrapper around search(). The callback is validated first, and a bad one is
	 * dropped. Only local search is supported. An empty word, or a trimmed word longer than 200
	 * characters, is rejected with status 1 before any search runs.
	 */
	public ActionForward search4Json(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
    	String callback = request.getParameter("callback");
		if (callback != null && !CALLBACK_PATTERN.matcher(callback).matches()) {
			callback = null;
		}

		String notLocalFlag = ResourceUtil
				.getKmssConfigString("kmss.ftsearch.notLocalSearch");
		if (!"true".equalsIgnoreCase(notLocalFlag)) {
			String queryString = request.getParameter("queryString");
			if (queryString == null || queryString.trim().length() == 0) {
				putErrMsg("搜索词不能为空", response, callback);
				return null;
			}
			if(queryString.trim().length() > SEARCH_WORD_MAX_LENGTH){
				putErrMsg("搜索词过长，不能超过"+SEARCH_WORD_MAX_LENGTH+"个字符", response, callback);
				return null;
			}

			// Makes search() skip the redirect and accept the caller's highlight tags; the results
			// are then read back from request attributes.
			request.setAttribute("json", "true");
			search(mapping, form, request, response);

			String highlight = request.getParameter("highlight");
			// Errors that search() recorded are reported by joining their exception messages with
			// commas.
			KmssMessages messages = KmssReturnPage.getInstance(request).getMessages();
			if(messages!=null && messages.hasError()) {
				String errMsg = "";
				StringBuilder sb = new StringBuilder();
				List<KmssMessage> list = messages.getMessages();
				for(KmssMessage kmssMessage: list) {
					Throwable throwable = kmssMessage.getThrowable();
					if(throwable!=null) {
						sb.append(",").append(throwable.getMessage());
					}
				}
				if(sb.length()>0) {
					errMsg += sb.substring(1);
				}
				putErrMsg(errMsg, response, callback);
				return null;
			}
			// queryPage is missing when search() returned early, for example in JSON mode with a
			// separate server. An empty page built from the request's paging values is returned
			// instead.
			Page page = (Page) request.getAttribute("queryPage");
			if(page==null) {
				//不自动raise异常的方式：search中自己捕获异常并返回错误信息的情况
				page = new Page() ;
				String s_pageno = request.getParameter("pageno");
	            String s_rowsize = request.getParameter("rowsize");
	            int pageno = 0;
	            int rowsize = 10;
	            if (s_pageno != null && s_pageno.length() > 0) {
	                pageno = Integer.parseInt(s_pageno);
	            }
	            if (s_rowsize != null && s_rowsize.length() > 0) {
	            	rowsize = Integer.parseInt(s_rowsize);
				}
	            page.setPageno(pageno);
	            page.setRowsize(rowsize);
	            page.setTotalrows(0);
	            page.setTotal(0);
			}

			JSONObject result = new JSONObject();
			result.put("status", 0);
			String onlyPersonNameSearch = request.getParameter("onlyPersonNameSearch");
			if(onlyPersonNameSearch != null && "true".equals(onlyPersonNameSearch)) {
				result.put("personSearchs", SearchPersonPluginUtil.getPersonSearchs());
			}
			Map pageMap = transPage(page,highlight,request);
			result.put("pageInfo", pageMap);
			if("true".equalsIgnoreCase(request.getParameter("needFacet"))){
				String treeCategory = (String) request.getAttribute("treeCategory");
				if(treeCategory != null)
					result.put("facet", JSONArray.fromObject(treeCategory));
			}

			String content = JSONObject.fromObject(result).toString();
			// With directReturn, the JSON is handed back through the searchContent attribute
			// instead of being written to the response.
			Object directReturn = request.getAttribute("directReturn");
			if (directReturn != null && (Boolean) directReturn) {
				request.setAttribute("searchContent", content);
				return null;
			}
			// The JSON is wrapped as a single-quoted string argument, so the client must parse it
			// itself.
			if(callback!=null){
				content = callback + "('" + quoteForCallback(content) + "')";
			}
			publish(response,content);
			return null;
		}
		//不支持
		putErrMsg("不支持非本地搜索", response, callback);
		return null;
	}
	
	/**
	 * Renames each hit field to its configured label and strips the highlight tags unless
	 * highlight is "true". linkStr is held back and rebuilt as a view-log URL. The original name
	 * of the field labelled "content" is remembered for contentLink.
	 */
	private Map transPage(Page page,String highlight,HttpServletRequest request)throws Exception{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("pageno", page.getPageno());
		jsonObj.put("rowsize", page.getRowsize());
		jsonObj.put("totalPage", page.getTotal());
		jsonObj.put("totalRows", page.getTotalrows());
		List reList = new ArrayList();
		List pageList = page.getList();
		if(pageList!=null) {
			List<Map<String,String>> personSearchs = SearchPersonPluginUtil.getPersonSearchs();
			Map<String, LksField> resultMap = SysFtsearchUtil.getFieldToJson();
			for(int i=0;i<pageList.size();i++) {
				LksHit lksHit = (LksHit)pageList.get(i);
				List lksHitInfo = lksHit.getLksFields();
				String linkStr = null;
				String contentField = null;
				JSONObject pageObj = new JSONObject();
				for(int j=0;j<lksHitInfo.size();j++) {
					LksField lksField = (LksField)lksHitInfo.get(j);
					String key = lksField.getName();
					String value = lksField.getValue();
					LksField mapKey = resultMap.get(key);
					String toKey = key;
					if(mapKey != null){
						toKey = mapKey.getLabel();
					}
					if(!"true".equalsIgnoreCase(highlight)) {
						value = removeTags(value);
					}
					if("linkStr".equals(key)){
						linkStr = value;
					}else{
						pageObj.put(toKey, value);
						if("content".equalsIgnoreCase(toKey)){
							contentField = key;
						}
						if("modelName".equals(key)){
							pageObj.put("modelNameDesc", ResultModelName.getModelName(value));
						}
					}
				}
				// Person hits get a head-icon URL that uses the id after the last '_' of docKey,
				// plus descriptions for any of addField1 to addField7 that are present.
				if("true".equalsIgnoreCase(lksHit.getExistPeronName())){//只搜索人员时返回头像地址
					pageObj.put("isPeronName", "true");
					for(Map<String,String> personMap : personSearchs){
						if(personMap.get("module") != null && personMap.get("module").equals(pageObj.get("modelName"))){
							String docKey = (String)pageObj.get("docKey");
							String docId = docKey.substring(docKey.lastIndexOf("_")+1);
							pageObj.put("headIcon", personMap.get("path") + "&fdId=" + docId + "&size=b");
							for(int a = 1;a<=7;a++){
								if(pageObj.get("addField"+a) != null){
									pageObj.put("addField"+a+"Desc", personMap.get("addFieldName"+a));
								}
							}
							break;
						}
					}
				}
				// The hit's 1-based position across all pages; for example, page 2 with 10 rows
				// and i=0 gives 11.
				int position = (page.getPageno()-1)* page.getRowsize()+i+1;
				Object docKey = pageObj.get("docKey");
				if(linkStr!=null && linkStr.trim().length()>0 && docKey != null  && docKey.toString().trim().length()>0){//链接地址存在
					Object systemName = pageObj.get("systemName");
					String lastLinkStr = viewUrl+"&type=link&docKey="+docKey+"&systemName="+systemName+"&position="+position;
					pageObj.put("linkStr", lastLinkStr);
				}
				if (contentField != null && contentField.trim().length() > 0) {
					String lastContentLink = viewUrl +"&type=content&docKey=" + docKey + "&contentField=" + contentField + "&position=" + position;
					pageObj.put("contentLink", lastContentLink);
				}
				reList.add(pageObj);
			}
		}
		jsonObj.put("row", reList);
		return jsonObj;
	}
	
	/**
	 * Same reply shape as search4Json, but with status 1 and the message, wrapped in the callback
	 * when one is given.
	 */
	private void putErrMsg(String errMsg,HttpServletResponse response,String callback)throws IOException{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("status", 1);
		jsonObj.put("errMsg", errMsg);
		String errJson = jsonObj.toString();
		if(callback!=null){
			errJson = callback+"('" +quoteForCallback(errJson)+"')";
		}
		publish(response,errJson);
	}

	/**
	 * Backslashes are doubled before single quotes are escaped, so the backslashes added for
	 * quotes are not doubled again. For example, {"a":"it's"} becomes {"a":"it\'s"}.
	 */
	private static String quoteForCallback(String json) {
		return json.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Blank or null content is returned unchanged.
	 */
	private String removeTags(String content){
		if(content!=null && content.trim().length()>0){
			content = content.replaceAll(highPreTags, "");
			content = content.replaceAll(highPostTags, "");
			content = content.replaceAll(highSynonymPreTags, "");
			content = content.replaceAll(highSynonymPostTags, "");
		}
		return content;
	}
	
	/**
	 * '&' is replaced first so the entities added afterwards are not escaped twice. For example,
	 * "a<b" becomes "a&lt;b". The content must not be null.
	 */
	private static String transValue(String content){
		content = content.replaceAll("&", "&amp;");
		content = content.replaceAll("<", "&lt;");
		content = content.replaceAll(">", "&gt;");
		content = content.replaceAll("\n", "<br>");
		content = content.replaceAll("\"", "&quot;");
		return content;
	}

	/**
	 * Reads the viewPage of the homePage, resultPage and customPage extensions into slots 0, 1 and
	 * 2; a slot stays "" when its extension is absent.
	 */
	private String[] getForwardPage() {
		String[] page = new String[3];
    	String point = "com.selnotix.kmss.sys.ftsearch.viewResult";
	    String range = "*";
	    IExtension[] extensions = Plugin.getExtensions(point, range);
	    String forward = "";
	    String resultPage = "";
		String customPage = "";
	    if (extensions != null && extensions.length > 0) {
	      IExtension extension = Plugin.getExtension(extensions, "viewType", "homePage");
	      IExtension extension2 = Plugin.getExtension(extensions, "viewType", "resultPage");
	      IExtension extension3 = Plugin.getExtension(extensions, "viewType", "customPage");
	      if (extension != null) {
	        forward = (String)Plugin.getParamValue(extension, "viewPage");
	      }
	      if (extension2 != null) {
	        resultPage = (String)Plugin.getParamValue(extension2, "viewPage");
	      }
		  if (extension3 != null) {
			  customPage = (String)Plugin.getParamValue(extension3, "viewPage");
		  }


	    }
	    page[0] = forward;
	    page[1] = resultPage;
		page[2] = customPage;
	    return page;
	}

	/**
	 * Returns an empty map when the licence check fails. Otherwise it builds, for each configured
	 * system name, a list of model entries sorted by title with a Collator. It also builds a
	 * ';'-joined "db@model" list with no trailing ';'.
	 */
	private Map getOtherSystemInfo(String outModel, String modelName, boolean LocalConfigFlag) throws Exception{
		Map map = new HashMap();

		if(!MultSystemlicense.getLicene()){
		return map;
		}

		List multisysList = new ArrayList();
		String multisSysModel = "";
		int count = 0;
		List sysList = null;
		sysList = getSysFtsearchMultisystemService().findSystemInfo();
		if (sysList != null && sysList.size() > 0) {
			List list = getSysFtsearchMultisystemService().findList("", "fdSystemName");
			for (int i = 0; i < sysList.size(); i++) {
				String flagSysName = (String) sysList.get(i);
				List sysModelList = new ArrayList();
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					SysFtsearchMultisystem sysFtsearchMultisystem = (SysFtsearchMultisystem) iterator.next();
					String systemName = sysFtsearchMultisystem.getFdSystemName();
					if (systemName.equals(flagSysName)) {
						String[] models = sysFtsearchMultisystem.getFdSystemModel().split("%");
						Map mapSearch = new HashMap();
						mapSearch.put("system", systemName);
						mapSearch.put("title", models[0]);
						mapSearch.put("modelName", sysFtsearchMultisystem.getFdSystemIndexdb() + "@" + models[1]);
						mapSearch.put("indexDb", sysFtsearchMultisystem.getFdSystemIndexdb());
						// With no model chosen, each row's flag comes from fdSelectFlag, and every
						// row is added to the list. With only local models chosen, all flags are
						// false. With external models chosen, only matching rows get flag true and
						// are added; the others get no flag key.
						if (StringUtil.isNull(modelName) && StringUtil.isNull(outModel)) {
							mapSearch.put("flag", sysFtsearchMultisystem.getFdSelectFlag());
							multisSysModel += sysFtsearchMultisystem.getFdSystemIndexdb() + "@" + models[1] + ";";
						} else if (StringUtil.isNotNull(modelName) && StringUtil.isNull(outModel)) {
							mapSearch.put("flag", false);
						} else if (StringUtil.isNotNull(outModel)) {
							String[] outmodels = outModel.split(";");
							for(int j=0;j<outmodels.length;j++){
								if(outmodels[j].equals(sysFtsearchMultisystem.getFdSystemIndexdb() + "@" + models[1])){
									mapSearch.put("flag", true);
									multisSysModel += (sysFtsearchMultisystem.getFdSystemIndexdb() + "@" + models[1]) + ";";
									break;
								}
							}
						}
						sysModelList.add(mapSearch);
						if(sysModelList.size()>1){
							/**
							 * 按模块名称排序
							 */
							Collections.sort(sysModelList, new Comparator<Map<String, String>>()  {  
							    //使用JDK中Collator对中文排序  
							    private Collator collator = Collator.getInstance(); 
							    //覆写Comparator内部的方法  
							    public int compare(Map<String, String> o1, Map<String, String> o2) {
							    	CollationKey key1 = collator.getCollationKey(o1.get("title"));
							    	CollationKey key2 = collator.getCollationKey(o2.get("title"));
							    	return key1.compareTo(key2);
							    }  
							});
						}
						count++;
					}
				}
				multisysList.add(sysModelList);
			}
		}
		map.put("multisysList", multisysList);
		map.put("sysNameList", sysList);
		map.put("multisSysModel", StringUtil.isNotNull(multisSysModel) ? multisSysModel.substring(0, multisSysModel.length()-1) : "");

		return map;
	}

	private String getOutModelName(String outModel) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdSystemModel like :outModel");
		hqlInfo.setParameter("outModel", "%" + outModel);
		List outSystemList = getSysFtsearchMultisystemService().findList(hqlInfo);
		String outModelName = "";
		if (outSystemList != null && outSystemList.size() > 0) {
			SysFtsearchMultisystem object = (SysFtsearchMultisystem) outSystemList.get(0);
			String[] defaultModel = object.getFdSystemModel().split("%");
			outModelName = defaultModel[0];
		}
		return outModelName;
	}

	/**
	 * Maps "indexdb@model" to the model title, taken from fdSystemModel written as "title%model".
	 */
	private Map getAllOutModelName() throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		HQLInfo hqlInfo = new HQLInfo();
		List<SysFtsearchMultisystem> outSystemList = getSysFtsearchMultisystemService().findList(hqlInfo);
		if(outSystemList!=null){
			for(SysFtsearchMultisystem object : outSystemList){
				String[] defaultModel = object.getFdSystemModel().split("%");
				map.put(object.getFdSystemIndexdb() + "@" + defaultModel[1], defaultModel[0]);
			}
		} else {
			return map;
		}
		return map;
	}

	/**
	 * A request with a pageno other than "1" is recorded as not triggered by the button. Otherwise
	 * isSearchByButton decides, and a missing value counts as true. The recorded page number is
	 * the parsed pageno, or 1 when absent.
	 */
	private SysFtsearchWord transModel(HttpServletRequest request, String queryString) {
		SysFtsearchWord sysFtsearchWord = new SysFtsearchWord();
		sysFtsearchWord.setFdSearchWord(queryString);
		sysFtsearchWord.setFdContainSpace(queryString.indexOf(" ") > -1 ? true : false);
		String isSearchByButton = request.getParameter("isSearchByButton");
		if (StringUtil.isNull(isSearchByButton)) {
			isSearchByButton = "true";
		}
		if (request.getParameter("pageno") != null && !"1".equals(request.getParameter("pageno")))
			sysFtsearchWord.setFdSearchByButton(false);
		else if ("true".equals(isSearchByButton))
			sysFtsearchWord.setFdSearchByButton(true);
		else
			sysFtsearchWord.setFdSearchByButton(false);
		sysFtsearchWord.setFdSearchPage(request.getParameter("pageno") != null && request.getParameter("pageno").length() > 0 ?
				Integer.parseInt(request.getParameter("pageno")) : 1);
		sysFtsearchWord.setFdSearchTime(new Date());
		sysFtsearchWord.setFdUserId(UserUtil.getUser().getFdId());
		sysFtsearchWord.setFdUserName(UserUtil.getUser().getFdName());
		return sysFtsearchWord;
	}
	
	/**
	 * 判断配置的独立搜索地址是否不是本机的搜索地址
	 * @return true 不是本机搜索地址，需跳转到独立搜索地址
	 * 		   false 是本机搜索地址
	 */
	private boolean checkAddress(HttpServletRequest request, String serverURL){
		String schema = request.getScheme();
		String serverName = request.getServerName();
		String ip = "";
		try {
			ip = InetAddress.getLocalHost().getHostAddress().toString();
		} catch (UnknownHostException e) {
			logger.error(e.getMessage());
		}
		String ip1 = LOCAL_IP;
		int port = request.getServerPort();
		String contextPath = request.getContextPath();
		String url =  schema + "://" + serverName + ":" + port + contextPath + "/sys/ftsearch/searchBuilder.do?method=search";
		String url2 = schema + "://" + ip + ":" + port + contextPath + "/sys/ftsearch/searchBuilder.do?method=search";
		String url3 = schema + "://" + ip1 + ":" + port + contextPath + "/sys/ftsearch/searchBuilder.do?method=search";
		String url4 = contextPath + "/sys/ftsearch/searchBuilder.do?method=search";
		if(url.equals(serverURL) || url2.equals(serverURL) || url3.equals(serverURL) || url4.equals(serverURL)){
			return false;
		}
		return true;
	}

	/**
	 * 根据系统模块名加载模块
	 */
	public ActionForward getModels(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		// Writes the design list from getListSearch for the given model name as a JSON array.
		String modelName = request.getParameter("modelName");
		List entriesDesign = new ArrayList();
		entriesDesign = getSysFtsearchConfigService(request).getListSearch(modelName, request);
		publish(response, JSONArray.fromObject(entriesDesign).toString());
		return null;
	}

	/**
	 * 获取热词
	 */
	public ActionForward getHotWord(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		// Writes the hot-word list as a JSON array.
		List<String> hotwords = getSysFtsearchHotwordService().getHotword();
		publish(response, JSONArray.fromObject(hotwords).toString());
		return null;
	}

	/**
	 * 获取相关搜索
	 */
	public ActionForward getLegendWord(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		// The word is truncated to 200 characters and '&' becomes a space before the related words
		// are looked up. queryString must be present.
		String queryString = request.getParameter("queryString");
		if(queryString != null && queryString.length() > SEARCH_WORD_MAX_LENGTH){
			queryString = queryString.substring(0,SEARCH_WORD_MAX_LENGTH);
		}
		List<String> relevantWords = getSysFtsearchChineseLegendService().getRelevantWords(queryString.replace("&", " "));
		publish(response, JSONArray.fromObject(relevantWords).toString());
		return null;
	}

	/**
	 * 获取外系统配置模块信息
	 */
	public ActionForward getMultiSystem(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		// Returns the configuration service's details for one external system and model as a JSON
		// object.
		String sysName = request.getParameter("system");
		String sysModel = request.getParameter("outModel");
		Map map = getSysFtsearchConfigService(request).getOutModelInfo(sysName, sysModel);
		publish(response, JSONObject.fromObject(map).toString());
		return null;
	}

	/**
	 * 获取业务分组信息
	 */
	public ActionForward getModelGroup(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		// Writes the model groups for the given checked value as a JSON array.
		String modelGroupCheck = request.getParameter("modelGroupChecked");
		List modelGroupList = getSysFtsearchModelgroupService().getModelgroup(modelGroupCheck);
		publish(response,JSONArray.fromObject(modelGroupList).toString());
		return null;
	}

	/**
	 * Sets a UTF-8 JSON content type and closes the writer, so nothing more can be written to this
	 * response afterwards.
	 */
	private void publish(HttpServletResponse response, String content) throws IOException {
		response.setContentType("application/json;charset=utf-8");
		PrintWriter pw = response.getWriter();
		pw.write(content);
		pw.close();
	}
	
	/**
	 * 得到全文检索的默认检索模式配置
	 */
	public ActionForward getAjaxDefaultFtSearchModeConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Replies in plain text with the configured default search mode, or "or" when none is set.
		// On failure it logs the error and sets status 500 with no body.
		KmssMessages messages = new KmssMessages();
		response.setContentType("text/plain;charset=utf-8");
		try {
			Map map = getSysAppConfigService().findByKey(SNAPSHOT_CONFIG);
			String defaultFtsearchModeConfig = "or";
			if (map != null && map.size() > 0) {
				Object object = map.get(DEFAULT_FTSEARCH_MODE_CONFIG);
				if (object != null) {
					defaultFtsearchModeConfig = object.toString();
				}
			}
			response.getWriter().print(defaultFtsearchModeConfig);
		} catch (Exception e) {
			messages.addError(e);
			logger.error("获取默认检索模式配置出错", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}
}
