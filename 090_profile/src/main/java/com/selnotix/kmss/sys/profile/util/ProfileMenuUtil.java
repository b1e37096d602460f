/*
 * Builds the personal configuration center's menus: a fixed, role-dependent list of top menu
 * types, each expanded by getMenus into the profile configs the current user may see. getMenus
 * filters those configs by tripartite-admin mode, module presence, URL permission and duplicate
 * keys. Menu keys listed in second.level.menus.filter are treated specially: isFilter hides them
 * when none of their own child configs is accessible, and getSearchMenus also indexes their
 * children as third-level entries. getSearchMenus flattens everything into a JSON array of text,
 * URL path and pinyin, stored in the request attribute menuDatas.
 */
package com.selnotix.kmss.sys.profile.util;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.config.design.SysCfgHomePage;
import com.selnotix.kmss.sys.config.design.SysCfgProfileConfig;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProfileMenuUtil {
	/**
	 * Caches moduleExist results by path, including negative ones, so a module directory created
	 * after the first check is not seen while this class stays loaded.
	 */
	private static final Map<String, Boolean> modules = new ConcurrentHashMap<String, Boolean>();

	private final static Log logger = LogFactory.getLog(ProfileMenuUtil.class);

    private static List<String> filters=new ArrayList<>();
    static{
    	Properties props = new Properties();
		try {
			// If the file is missing or unreadable, the exception is logged and filters stays
			// empty, so no second-level menu gets third-level search entries or child-based
			// hiding.
			String filePath = new StringBuilder(String.valueOf(ConfigLocationsUtil.getWebContentPath())).append("/WEB-INF/KmssConfig/sys/profile/profileConfig.properties").toString();
			try (FileInputStream in = new FileInputStream(filePath)) {
				props.load(in);
			}
			String filterStr = props.getProperty("second.level.menus.filter");
			if(StringUtil.isNotNull(filterStr)){
				// The property is split on commas and semicolons without trimming, so a value of
				// "a, b" yields the keys "a" and " b".
				String[] temp = filterStr.split(",|;");
				filters = Arrays.asList(temp);
			}
		}catch(Exception e) {
			logger.warn("加载profileConfig.properties失败，菜单过滤配置为空", e);
		}				
	}
	
    /**
   	 * 缓存个人配置中心:搜索功能必要信息
   	 * @param request
   	 */
   	public static void getSearchMenus(HttpServletRequest request)  {
   		JSONArray datas =new JSONArray();
   		// A tripartite administrator who is not a general user gets an empty search list instead
   		// of the menu tree.
   		if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN && !TripartiteAdminUtil.isGeneralUser()) {
   			request.setAttribute("menuDatas", datas);
   			return;
   		}
		for(String key:getTopMenus()){
			List<SysCfgProfileConfig> secondList =getMenus(key);
			for(SysCfgProfileConfig second:secondList ){
				String secondKey=second.getKey();
				// Search URLs are slash-joined menu keys, e.g. top type "org" and second key
				// "authority" give "org/authority".
				String secondUrl=key+"/"+secondKey;
				setSearchMenus(datas,second.getMessageKey(),secondUrl);
				// Children are indexed only for second-level menus named in filters, and the
				// second key itself is used as the menu type to look them up, giving paths such as
				// "org/authority/x".
				if(StringUtil.isNull(secondKey) || !filters.contains(secondKey) ){
					continue;
				}
				List<SysCfgProfileConfig> threeList =getMenus(secondKey);
				if (threeList != null && !threeList.isEmpty()) {
					for(SysCfgProfileConfig three:threeList){
						String threeKey=three.getKey();
						if(StringUtil.isNotNull(threeKey)){
							String threeUrl=secondUrl+"/"+threeKey;
							setSearchMenus(datas,three.getMessageKey(),threeUrl);
						}
					}
				}
			}
			
		}
		request.setAttribute("menuDatas", datas);
   	}
   	
	private static  void setSearchMenus(JSONArray datas,String text,String url) {
		// The pinyin form of the text is stored next to it so a search can match typed pinyin as
		// well as the displayed text.
		String pyText = ChinesePinyinComparator.getPinyinStringWithDefaultFormat(text);
		JSONObject obj = new JSONObject();
	    obj.put("text", text); 
	    obj.put("url", url);
	    obj.put("pinYin", pyText);
	    datas.add(obj);
	}
	
    /**
     * The list order is the tab order; ftsearch, modeling and maintenance are added only for users
     * holding the checked role.
     */
    public static List<String> getTopMenus() {    	
    	List<String> menus=new ArrayList<>();
    	menus.add("org");
    	menus.add("portal");
    	menus.add("lbpm");
		// 全文检索权限管理员
    	if (UserUtil.checkRole("ROLE_SYSFTSEARCHEXPAND_MAINTAINER")) {
			menus.add("ftsearch");
		}
    	// 表单配置权限
    	if(UserUtil.checkRole("ROLE_MODELING_SETTING")){
    		menus.add("modeling");
    	}
    	menus.add("notify");
    	menus.add("app");
    	menus.add("mobile");
    	menus.add("integrate");
    	 // 管理员展示系统维护tab
        if (UserUtil.checkRole("SYSROLE_ADMIN")) {
        	menus.add("maintenance");
        }
        // 智能
        menus.add("intelligence");
 
		return menus;
    }
   /**
    * 获取菜单类型
    */
 	public static List<SysCfgProfileConfig> getMenus(String type){
		int userType = TripartiteAdminUtil.getUserType(null);
		List<SysCfgProfileConfig> profileConfigList = (List<SysCfgProfileConfig>) SysConfigs.getInstance().getProfileConfigs().get(type);
		List<SysCfgProfileConfig> rtnConfigList = new ArrayList<SysCfgProfileConfig>();
		if (profileConfigList != null) {
			Set<String> keySet = new HashSet<String>();
			for (SysCfgProfileConfig cfg : profileConfigList) {
				// 区域设置改名
				if ("authority".equals(cfg.getKey()) && ISysAuthConstant.IS_AREA_ENABLED) {
					cfg.setMessageKey("{sys-authorization:title.sysAuthArea}");
					cfg.setIcon("lui_icon_s_profile_navLeft_authArea");
				}
					
				String urlPrefix = cfg.getUrlPrefix();
				boolean isModuleExist = true;
				if (StringUtil.isNotNull(urlPrefix)) {
					isModuleExist = moduleExist(urlPrefix);
				}
				
				// With tripartite mode on, a config is kept only if it does not explicitly set
				// onlyTripartite to false and matches the user type. With it off, only configs
				// explicitly set to true are dropped. A null onlyTripartite passes the flag check
				// in both modes.
				if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
					if ((cfg.getOnlyTripartite() != null && !cfg.getOnlyTripartite()) || !cfg.matchUserType(userType)) {
						continue;
					}
				} else if (cfg.getOnlyTripartite() != null
						&& cfg.getOnlyTripartite()) {
					continue;
				}
				
				// A config with an empty urlPrefix counts as present, and one with an empty URL
				// counts as permitted.
				if (isModuleExist && checkUrl(cfg.getUrl())) {
					if(!isFilter(cfg.getKey())) {	
						String key = cfg.getKey();
						// When keys repeat within one menu type, the first config in source order
						// is kept and later ones are only logged.
						if (!keySet.add(key)) {
							if (logger.isDebugEnabled()) {
								logger.debug("已忽略在菜单[" + type + "]下存在相同的Key[" + key + "],"
										+ "如果key相同而其它配置不同，请修改对应的profileConfig的key");
							}
						} else {
							rtnConfigList.add(cfg);
						}
					}
				}
				
				// The home page URL is set on every config that passes the tripartite check,
				// including those left out because of a missing module, no permission or
				// filtering.
				String homePageUrl = checkHomePage(cfg);
				if (StringUtil.isNotNull(homePageUrl)) {
					cfg.setHomePageUrl(homePageUrl);
				}
			}
			// Sorting uses the configs' natural ordering and runs after deduplication, so which
			// duplicate survives depends on source order, not sort order.
			Collections.sort(rtnConfigList);
			
		}
		return rtnConfigList;
		
	}
	
	public static boolean checkUrl(String checkUrl) {
		if (StringUtil.isNull(checkUrl)) {
			return true;
		}
		// When a nav query parameter is present, it is checked instead of the URL: "/a.jsp?nav=/b"
		// checks "/b", while "/a.jsp?x=1" checks the whole string, query included, as a GET.
		int index = checkUrl.indexOf('?');
		if(index!=-1) {
			String query = checkUrl.substring(index+1);
			String nav = StringUtil.getParameter(query, "nav");
			if(StringUtil.isNotNull(nav)) {
				checkUrl = nav;
			}
		}
		return UserUtil.checkAuthentication(checkUrl, "GET");
	}

	public static boolean moduleExist(String path) {
		Boolean exist = modules.get(path);
		// Two threads may both miss and compute the same path; both store the same file-existence
		// result, so the race only repeats work.
		if (exist == null) {
			exist = new File(new StringBuilder(String.valueOf(PluginConfigLocationsUtil.getKmssConfigPath())).append(path).toString()).exists();
			modules.put(path, exist);
		}
		return exist;
	}
	
	/**
	 * 仅对过滤列表中的key生效，否则返回false：
	 * 1、对应的下级配置为空时，返回true（过滤掉）
	 * 2、下级配置不为空，过滤掉没有访问权限的项后仍不为空，返回false（保持原样展示）
	 * 3、下级配置不为空，过滤掉没有访问权限的项后为空，返回true（用户看不到）
	 * @param key
	 * @return
	 */
	public static boolean isFilter(String key) {
		boolean isFilter = false;
		// Unlike getMenus, the children are judged here only by URL permission, not by module
		// presence, tripartite flags or duplicate keys.
		if(filters.contains(key)) {	
			List<SysCfgProfileConfig> profileConfigList = (List<SysCfgProfileConfig>) SysConfigs.getInstance().getProfileConfigs().get(key);
			if(profileConfigList == null || profileConfigList.isEmpty()) {
				isFilter = true;
			}else {
				List<SysCfgProfileConfig> tempList = new ArrayList<>();
				for(SysCfgProfileConfig config : profileConfigList) {						
					if (checkUrl(config.getUrl())) {
						tempList.add(config);
					}
				}
				isFilter = tempList.isEmpty();
			}
		}
		return isFilter;
	}
	
	private static String checkHomePage(SysCfgProfileConfig cfg) {
		String url = null;
		Map<?, ?> map = SysConfigs.getInstance().getHomePages();
		// The scan does not stop at a match, so if several home pages share the config key, the
		// last one in map iteration order wins; key "abc" gives "/abc.index". Pages with no URL
		// are skipped.
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			SysCfgHomePage hp = (SysCfgHomePage) entry.getValue();
			if (StringUtil.isNull(hp.getUrl())) {
				continue;
			}
			if (hp.getUrlPrefix().equals(cfg.getKey())) {
				url = new StringBuilder("/").append(hp.getUrlPrefix()).append(".index").toString();
			}
		}

		return url;
	}
}
