/*
 * Exposes POST JSON endpoints for several kinds of data: organisation users with their posts,
 * parents, teams and tag-linked colleagues; role, model and area permissions; configured
 * navigation links; and property info. It also offers a token check and index-time reset calls.
 * Each endpoint builds a JSONObject envelope with data, errcode and errmsg, sets errcode 0 on
 * success and turns a caught exception into errcode 1 with the exception message; testSSO uses 2
 * and 3 instead. Most person endpoints resolve fdId first as a login name and then as a primary
 * key. The two permission endpoints run their collection code inside
 * backgroundAuthService.switchUser, and their runners read the current user through UserUtil.
 * Besides the static logger, the class keeps only the four injected services, which all requests
 * share.
 */
package com.selnotix.kmss.third.intell.service.spring;

import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.authentication.token.Token;
import com.selnotix.kmss.sys.authentication.token.TokenGenerator;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearch;
import com.selnotix.kmss.sys.config.design.SysCfgHomePage;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgGroup;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.sys.zone.service.ISysZonePersonInfoService;
import com.selnotix.kmss.third.intell.model.KgDataIndexConfig;
import com.selnotix.kmss.third.intell.model.MainDataIndexConfig;
import com.selnotix.kmss.third.intell.service.IPropertyInfoService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.annotation.RestApi;
import com.sunbor.web.tag.Page;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/third-intell/rest", method = RequestMethod.POST)
@RestApi(docUrl = "/sys/restservice/demoapidoc.jsp", name = "thIntellRestService", resourceKey = "third-intell:thirdIntell.rest.subject")
public class ThIntellRestServiceImp {
	private static final Log logger = LogFactory.getLog(ThIntellRestServiceImp.class);
	/**
	 * Collaborators are set through the setters at the end of the class. sysOrgCoreService
	 * resolves login names, primary keys and names. sysZonePersonInfoService supplies tags, teams
	 * and tag-based person pages.
	 */
	private ISysOrgCoreService sysOrgCoreService;
	private ISysZonePersonInfoService sysZonePersonInfoService;
	private IPropertyInfoService propertyInfoService;
	/**
	 * Used only by userAuth and userAuthDetail to run their Runner for the looked-up person.
	 */
	private IBackgroundAuthService backgroundAuthService;

	/**
	 * The mapping requires fdId, but the method never reads it, and the answer is always the ok
	 * envelope with empty data.
	 */
	@ResponseBody
	@RequestMapping("/testAPI")
	public JSONObject testAPI(@RequestParam("fdId") String fdId) throws Exception{
		JSONObject result = new JSONObject();
		result.put("data", "");
		result.put("errcode", 0);
		result.put("errmsg", "ok");
		return result;
	}

	@ResponseBody
	@RequestMapping("/testSSO")
	public JSONObject testSSO(@RequestParam("token") String token) throws Exception {
		JSONObject result = new JSONObject();
		try {
			Token token2 = null;
			// Without an initialised TokenGenerator, token2 stays null, so the response falls
			// through to errcode 3 rather than throwing.
			if (TokenGenerator.isInitialized()) {
				// URLDecoder turns %XX sequences back into characters and '+' into a space, so the
				// caller must send the token URL-encoded.
				if(StringUtil.isNotNull(token))
					token = URLDecoder.decode(token, "UTF-8");
				token2 = TokenGenerator.getInstance().generateTokenByTokenString(token);
			} else {
				logger.error("令牌未初始化，请先登录一下系统!");
			}
			// A token counts as valid only when parsing yields a non-blank username. An exception
			// from decoding or parsing goes to the catch, which returns errcode 2 with the message
			// in data.
			if (token2 != null && !StringUtil.isNull(token2.getUsername())) {
				result.put("data", "");
				result.put("errcode", 0);
				result.put("errmsg", "ok");
			} else {
				result.put("data", "");
				result.put("errcode", 3);
				result.put("errmsg", "令牌解析失败");
			}
		} catch (Exception e) {
			result.put("data", e.getMessage());
			result.put("errcode", 2);
			result.put("errmsg", "执行过程中出错");
		}
		return result;
	}

	@ResponseBody
	@RequestMapping("/propertyInfo")
	public JSONObject propertyInfo(@RequestParam("keys") String keys){
		JSONObject result = new JSONObject();
		try{
			JSONArray ja = new JSONArray();
			if(StringUtil.isNotNull(keys)){
				// Keys are separated by ';', so "a;b" gives ["a","b"]. String.split drops trailing
				// empty pieces, as in "a;", but a leading ";" yields an empty first key.
				String[] keyLists = keys.split(";");
				ja = propertyInfoService.getPropertyInfo(keyLists);
				result.put("data",ja);
				result.put("errcode",0);
				result.put("errmsg","ok");
			}else{
				result.put("data",ja);
				result.put("errcode",1);
				result.put("errmsg","keys参数不能为空");
			}
		}catch(Exception e){
			result.put("data",null);
			result.put("errcode",1);
			result.put("errmsg",e.getMessage());
		}
		return result;
	}

	@ResponseBody
	@RequestMapping("/linkInfo")
	public JSONObject linkInfo(){
		JSONObject result = new JSONObject();
		try{
			JSONArray ja = new JSONArray();
			// loadHomeIndex fills the local array, so a failure part-way discards the partial list
			// and answers errcode 1.
			loadHomeIndex(ja);
			result.put("data",ja);
			result.put("errcode",0);
			result.put("errmsg","ok");
		}catch(Exception e){
			result.put("data",null);
			result.put("errcode",1);
			result.put("errmsg",e.getMessage());
		}
		return result;
	}

	/**
	 * Appends navigation entries to the given collection in a fixed order. One module entry is
	 * added per usable home page, then all shortcut links, then all hotlinks. Each entry is a
	 * JSONObject with at least id, type, name and url.
	 */
	private void loadHomeIndex(Collection all) {
		Map<?, ?> map = SysConfigs.getInstance().getHomePages();
		Iterator<?> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			SysCfgHomePage hp = (SysCfgHomePage) entry.getValue();
			// A home page is skipped entirely if it has no url, or if its message key is blank or
			// resolves to no text.
			if (StringUtil.isNull(hp.getUrl())) {
				continue;
			}
			String moduleName = hp.getMessageKey();
			if (StringUtil.isNotNull(moduleName)) {
				moduleName = ResourceUtil.getString(moduleName);
			}
			if (StringUtil.isNull(moduleName)) {
				continue;
			}
			JSONObject link = new JSONObject();
			// The id and the url both get an ".index" suffix. For example, message key "m:k" and
			// url prefix "m" give id "m:k.index" and a url formatted from "/m.index".
			link.put("id",hp.getMessageKey() + ".index");
			link.put("type","module");
			link.put("name",moduleName);
			link.put("url",StringUtil.formatUrl("/" + hp.getUrlPrefix() + ".index", true));
			all.add(link);
		}
		// Shortcuts precede hotlinks because they are copied into the list first. Copying into a
		// new ArrayList keeps the collection returned by LinksHelp from being changed by addAll.
		List<LinkInfo> linkInfos = new ArrayList<LinkInfo>(LinksHelp.findByType(LinkType.SHORTCUT));
		linkInfos.addAll(LinksHelp.findByType(LinkType.HOTLINK));
		for (LinkInfo linkInfo : linkInfos) {
			JSONObject link = new JSONObject();
			link.put("id",linkInfo.getId());
			String message = ResourceUtil.getString(linkInfo.getMsgKey());
			// When the message key has no resource text, the raw key is used as the name.
			if (StringUtil.isNotNull(message)) {
				link.put("name",message);
			} else {
				link.put("name",linkInfo.getMsgKey());
			}
			link.put("icon",linkInfo.getIcon());
			link.put("type",linkInfo.getType());
			link.put("url",StringUtil.formatUrl(linkInfo.getUrl(), true));
			all.add(link);
		}
	}

	/**
	 * Looks up elements by fdId, taking each value as a login name or a primary key; only when
	 * fdId is blank does it search by fdName. It returns an array of getUserInfoJSon records, and
	 * isGetTag "1" adds person tags. If both fdId and fdName are blank, it answers errcode 1 with
	 * an empty array.
	 */
	@ResponseBody
	@RequestMapping("/usersInfo")
	public JSONObject usersInfo(@RequestParam(value = "fdId", required = false) String fdId,
								@RequestParam(value = "fdName", required = false) String fdName,
								@RequestParam(value = "isGetTag", required = false) String isGetTag) throws Exception {
		JSONObject result = new JSONObject();
		try {
			String[] ids;
			SysOrgElement element = null;
			JSONArray ja = new JSONArray();
			if(StringUtil.isNotNull(fdId) || StringUtil.isNotNull(fdName)) {
				if (StringUtil.isNotNull(fdId)) {
					// The separator is ';' only when one appears after the first character,
					// otherwise ','. So "a;b,c" splits into "a" and "b,c", while ";a,b" splits on
					// ','.
					String sp = fdId.indexOf(";") > 0 ? ";" : ",";
					ids = fdId.split(sp);
					for (String id : ids) {
						element = sysOrgCoreService.findByLoginName(id);
						// Each id is tried first as a login name, then as a primary key; an id
						// matching neither adds no entry. Unlike the single-person endpoints, any
						// element type found here is kept, not only persons.
						if (element == null || element.getFdId() == null) {
							SysOrgElement orgElement = sysOrgCoreService.findByPrimaryKey(id, null, true);
							if (orgElement != null)
								element = orgElement;
						}
						if(element != null)
							ja.add(getUserInfoJSon(element, "1".equals(isGetTag)));
					}
				}else{
					String sp = fdName.indexOf(";") > 0 ? ";" : ",";
					String[] names = fdName.split(sp);
					for (String name : names) {
						if(StringUtil.isNotNull(name)){
							// Every element returned for a name is added without de-duplication.
							// One name can therefore yield several entries, and two names matching
							// the same element add it twice.
							List es = sysOrgCoreService.findByName(name, 3080);
							for (Object e : es){
								if(e != null){
									ja.add(getUserInfoJSon((SysOrgElement) e, "1".equals(isGetTag)));
								}
							}
						}
					}
				}
				result.put("data",ja);
				result.put("errcode",0);
				result.put("errmsg","ok");
			}else{
				result.put("data",ja);
				result.put("errcode",1);
				result.put("errmsg","业务主键或者登录名为空");
			}

		}catch (Exception e){
			result.put("data",null);
			result.put("errcode",1);
			result.put("errmsg",e.getMessage());
		}
		// This step runs after the try/catch. Whenever logging of this operation is allowed, the
		// full response text is logged as the operation message, whether errcode is 0 or 1.
		if(UserOperHelper.allowLogOper("usersInfo", null)){
			UserOperHelper.logMessage(result.toString());
			UserOperHelper.setOperSuccess(true);
		}
		System.out.println("请求参数:fdId="+fdId+",fdName="+fdName+",isGetTag="+isGetTag+",usersInfo返回值:"+result.toString());
		return result;
	}

	/**
	 * Describes the current request user. Unlike usersInfo, data holds the record serialised to a
	 * string rather than a JSON object, and tags are never requested.
	 */
	@ResponseBody
	@RequestMapping("/userInfo")
	public JSONObject userInfo(){
		JSONObject result = new JSONObject();
		try{
			JSONObject pjson = getUserInfoJSon(UserUtil.getUser(),false);
			result.put("data",pjson.toString());
			result.put("errcode",0);
			result.put("errmsg","ok");
		}catch(Exception e){
			result.put("data",null);
			result.put("errcode",1);
			result.put("errmsg",e.getMessage());
		}
		if(UserOperHelper.allowLogOper("userInfo", null)){
			UserOperHelper.logMessage(result.toString());
			UserOperHelper.setOperSuccess(true);
		}
		return result;
	}

	/**
	 * Builds the flat record shared by usersInfo and userInfo. An element whose org type is 8 is
	 * formatted into SysOrgPerson and contributes login name, email, sex, mobile, an "m" head
	 * image url and, when isGetTag is set, tag names. Any other type gets empty strings for those
	 * four person fields and no fdHeadImg or fdTags key.
	 */
	private JSONObject getUserInfoJSon(SysOrgElement element,boolean isGetTag) throws Exception {
		SysOrgPerson person;
		JSONObject json = new JSONObject();
		json.put("fdId",element.getFdId());
		json.put("fdName",element.getFdName());
		json.put("fdType",element.getFdOrgType());
		if(element.getFdOrgType() == 8){
			person = (SysOrgPerson)sysOrgCoreService.format(element);
			json.put("fdLoginName",person.getFdLoginName());
			json.put("fdEmail",person.getFdEmail());
			json.put("fdSex",person.getFdSex());
			json.put("fdMobileNo",person.getFdMobileNo());
			json.put("fdHeadImg", PersonInfoServiceGetter.getPersonHeadimageUrl(person.getFdId(), "m"));
			if(isGetTag){
				String tags = sysZonePersonInfoService.getTagNamesByPersonId(element.getFdId());
				json.put("fdTags",tags);
			}
		}else {
			json.put("fdLoginName","");
			json.put("fdEmail","");
			json.put("fdSex","");
			json.put("fdMobileNo","");
		}
		if(element.getFdPosts() != null){
			// Post names are joined with ';', so posts named A and B give "A;B". hbmParent here
			// comes from getFdParentsName, whereas userTeam, usersByTag and usersByPost store only
			// the direct parent's fdName.
			json.put("hbmPosts",ArrayUtil.joinProperty(element.getFdPosts(), "fdName", ";"));
		}else{
			json.put("hbmPosts","");
		}
		if(element.getFdParent() != null){
			json.put("hbmParent",element.getFdParentsName());
		}else{
			json.put("hbmParent","");
		}
		return json;
	}

	/**
	 * Returns isAdmin, the role aliases starting with ROLE_THIRDINTELL_, and the ids of the
	 * person's parents, posts and groups.
	 */
	@ResponseBody
	@RequestMapping("/userAuth")
	public JSONObject userAuth(@RequestParam("fdId") String fdId){
		JSONObject result = new JSONObject();
		try{
			JSONObject json = new JSONObject();
			// This lookup order is shared with userAuthDetail, userTeam, usersByTag and
			// usersByPost: login name first, then primary key. A primary-key hit is used only when
			// its org type is 8. If no login match exists and the key names no such element,
			// person stays null and the else branch answers errcode 1.
			SysOrgPerson person = sysOrgCoreService.findByLoginName(fdId);
			if (person == null || person.getFdId() == null) {
				SysOrgElement orgElement = sysOrgCoreService.findByPrimaryKey(fdId);
				if(orgElement.getFdOrgType() == 8){
					person = (SysOrgPerson)sysOrgCoreService.format(orgElement);
				}
			}
			if(person != null){
				// The runner takes the user from UserUtil rather than from person, so its output
				// depends on the user that switchUser makes current. It casts its parameter to
				// JSONObject, fills it and returns it, and that return value replaces json.
				json = (JSONObject)backgroundAuthService.switchUser(person, new Runner(){

					public Object run(Object parameter) throws Exception {
						JSONObject json = (JSONObject)parameter;
						JSONArray proja = new JSONArray();
						KMSSUser user = UserUtil.getKMSSUser();
						json.put("isAdmin",user.isAdmin());
						List<String> roles = user.getUserAuthInfo().getAuthRoleAliases();
						for(String role : roles){
							// Only aliases with this prefix are reported, so ROLE_THIRDINTELL_X is
							// kept and ROLE_OTHER is dropped.
							if(role.startsWith("ROLE_THIRDINTELL_")){
								proja.add(role);
							}
						}
						json.put("auth",proja);
						SysOrgPerson ps = UserUtil.getUser();
						List<SysOrgElement> elements = ps.getAllParent(false);
						// proja is replaced with a fresh array before each of parentIds, postIds
						// and groupIds, so each key gets its own list rather than a shared one.
						proja = new JSONArray();
						for (SysOrgElement soe:elements){
							proja.add(soe.getFdId());
						}
						json.put("parentIds",proja);
						proja = new JSONArray();
						elements = ps.getFdPosts();
						for (SysOrgElement soe:elements){
							proja.add(soe.getFdId());
						}
						json.put("postIds",proja);
						proja = new JSONArray();
						List<SysOrgGroup> groups = ps.getFdGroups();
						for (SysOrgGroup sog: groups) {
							proja.add(sog.getFdId());
						}
						json.put("groupIds",proja);
						return json;
					}
				}, json);
				result.put("data",json);
				result.put("errcode",0);
				result.put("errmsg","ok");
			}else {
				result.put("data", null);
				result.put("errcode", 1);
				result.put("errmsg", "获取不到指定的用户账号");
			}
		}catch (Exception e){
			result.put("data",null);
			result.put("errcode",1);
			result.put("errmsg",e.getMessage());
		}
		if(UserOperHelper.allowLogOper("userAuth", null)){
			UserOperHelper.logMessage(result.toString());
			UserOperHelper.setOperSuccess(true);
		}
		return result;
	}

	/**
	 * For every user it returns isAdmin, and administrators get nothing more. Non-administrators
	 * also get authPermissons, made of their auth org ids plus the model roles they hold, and
	 * modelNames, the search models whose module validator they pass. When area isolation is on,
	 * they also get authAreas.
	 */
	@ResponseBody
	@RequestMapping("/userAuthDetail")
	public JSONObject userAuthDetail(@RequestParam("fdId") String fdId) throws Exception{
		JSONObject result = new JSONObject();
		try{
			JSONObject json = new JSONObject();
			SysOrgPerson person = sysOrgCoreService.findByLoginName(fdId);
			if (person == null || person.getFdId() == null) {
				SysOrgElement orgElement = sysOrgCoreService.findByPrimaryKey(fdId);
				if(orgElement.getFdOrgType() == 8){
					person = (SysOrgPerson)sysOrgCoreService.format(orgElement);
				}
			}
			if(person != null){
				json = (JSONObject)backgroundAuthService.switchUser(person, new Runner(){
					@SuppressWarnings({ "unchecked", "static-access" })
					public Object run(Object parameter) throws Exception {
						JSONObject json = (JSONObject) parameter;
						KMSSUser user = UserUtil.getKMSSUser();
						json.put("isAdmin", user.isAdmin());
						if(!user.isAdmin()){
							List<String> modelNames = new ArrayList<String>();
							List<String> authPermissons = new ArrayList<String>();
							// authPermissons starts with the user's auth org ids, and matching
							// model role aliases are appended below without duplicates.
							authPermissons.addAll(user.getUserAuthInfo().getAuthOrgIds());
							Map<String, SysCfgFtSearch> ftSearchs = SysConfigs.getInstance().getFtSearchs();
							// Each full-text search model key is examined once. The module's
							// default validator decides whether the key enters modelNames, and the
							// model's roles feed authPermissons.
							Iterator<String> iterator = ftSearchs.keySet().iterator();
							while (iterator.hasNext()) {
								String key = iterator.next();
								if (!modelNames.contains(key)) {
									String url = ModelUtil.getModelUrl(key);
									// locate the end of the module prefix within the model url
									int i = -1;
									String preUrl = null;
									// With an underscore in the url, the prefix ends at the last
									// '/' before it, so "/km/doc/km_doc_main/x.do" gives i=7 and
									// preUrl "/km/doc/". Without one, it ends at the second '/'
									// after position 0, so "/sys/news/page.jsp" gives i=9 and
									// preUrl "/sys/news/". A blank url leaves i at -1, and the
									// model is left out of modelNames.
									if (StringUtil.isNotNull(url)) {
										i = url.indexOf("_");
										if (i > 0) {
											i = url.lastIndexOf("/", i);
										} else {
											i = url.indexOf("/", 1);
											if (i > 0) {
												i = url.indexOf("/", i + 1);
											}
										}
									} else {
										logger.error("搜索模型-" + key + "-的数据字典中缺乏url属性，无法获取该模型的权限配置");
									}
									// When no usable slash is found, i is -1 or 0 and no module is
									// looked up.
									if (i > 0) {
										preUrl = url.substring(0, i + 1);
										SysCfgModule cfgModule = SysConfigs.getInstance().getModule(preUrl);
										if (cfgModule != null) {
											String defVal = cfgModule.getDefaultValidator();
											// "roleValidator(" is 14 characters long, so
											// substring(14, length-1) strips it and the closing
											// ')'. For example,
											// "roleValidator(role=ROLE_A;ROLE_B)" leaves
											// "role=ROLE_A;ROLE_B", which is parsed as
											// comma-separated parameters and read under "role".
											if (StringUtil.isNotNull(defVal) && defVal.startsWith("roleValidator(")) {
												String parStr = defVal.substring(14, defVal.length() - 1);
												Map pm = StringUtil.getParameterMap(parStr, ",");
												String[] rk = (String[]) pm.get("role");
												boolean isContains = false;
												for (int m = 0; m < rk.length; m++) {
													// Each role value is split on ';' with surrounding
													// blanks ignored. The model is added at the first
													// alias the user holds, and isContains then stops
													// the outer loop as well, so the key is added once.
													String[] roles = rk[m].
															split("\\s*;\\s*");
													for (int k = 0; k < roles.length; k++) {
														if (user.getUserAuthInfo().getAuthRoleAliases().contains(roles[k])) {
															modelNames.add(key);
															isContains = true;
															break;
														}
													}
													if (isContains)
														break;
												}
											} else if ("true".equalsIgnoreCase(defVal)) {
												modelNames.add(key);
											}
										} else {
											logger.error("获取不到模块" + preUrl + "的权限过滤配置");
										}
									}
								}
								// Model roles are checked for every key, whatever the module
								// decision above, and each held role is added once.
								List<String> roles = ModelUtil.getModelRoles(key);
								for (String role : roles) {
									if (user.getUserAuthInfo().getAuthRoleAliases().contains(role)) {
										if(!authPermissons.contains(role))
											authPermissons.add(role);
									}
								}
							}
							json.put("authPermissons",authPermissons);
							json.put("modelNames",modelNames);
							// Area ids are collected only when both the area and the isolation
							// switches are on; otherwise authAreas is absent from the response.
							if (ISysAuthConstant.IS_AREA_ENABLED && ISysAuthConstant.IS_ISOLATION_ENABLED) {
								ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil
										.getBean("sysAuthAreaTarget");
								List<Object[]> areas = sysAuthAreaService
										.getAccessibleArea(UserUtil.getKMSSUser()
														.getUserAuthInfo().getAuthOrgIds());
								List<String> authAreaIdList = new ArrayList<String>();
								if (areas != null) {
									for (Object[] objs : areas) {
										// Each accessible area's id is read from objs[0]. With
										// super isolation, all of its upper areas are added. With
										// child isolation, every available area whose hierarchy id
										// starts with this area's hierarchy id is added. Both
										// rules can apply, and contains() keeps the list free of
										// duplicates.
										if (ISysAuthConstant.ISOLATION_TYPE_SUPER) {
											String[] areaIds = SysAuthAreaHelper
													.getUpperAreaId((String) objs[0], false);
											if (areaIds != null) {
												for (String id : areaIds) {
													if (!authAreaIdList.contains(id)) {
														authAreaIdList.add(id);
													}
												}
											}
										}
										if (ISysAuthConstant.ISOLATION_TYPE_CHILD) {
											SysAuthArea sysAuthArea = (SysAuthArea) sysAuthAreaService
													.findByPrimaryKey((String) objs[0]);
											String hql = "select SysAuthArea.fdId from com.selnotix.kmss.sys.authorization.model.SysAuthArea as SysAuthArea"
													+ "   where SysAuthArea.fdIsAvailable = true and SysAuthArea.fdHierarchyId like :fdHierarchyId ";
											Query dbQuery = sysAuthAreaService.getBaseDao().getHibernateSession()
													.createQuery(hql);
											// The appended '%' makes LIKE a prefix match, so
											// hierarchy "abc" matches "abc" and "abcd", including
											// the area itself when it is available.
											dbQuery.setParameter("fdHierarchyId", sysAuthArea.getFdHierarchyId() + "%");
											List<String> areaIds = dbQuery.list();
											for (String id : areaIds) {
												if (!authAreaIdList.contains(id)) {
													authAreaIdList.add(id);
												}
											}
										}
									}
								} else {
									logger.error("获取用户用户可见的所有场所返回信息为null");
								}
								json.put("authAreas",authAreaIdList);
							}
						}
						return json;
					}
				}, json);
				result.put("data",json);
				result.put("errcode",0);
				result.put("errmsg","ok");
			}else {
				result.put("data", null);
				result.put("errcode",1);
				result.put("errmsg","参数为空或者找不到对应的人员");
			}
		}catch (Exception e){
			result.put("data",null);
			result.put("errcode",1);
			result.put("errmsg",e.getMessage());
			// Besides the envelope, the exception is written to the log with its stack trace.
			logger.error("获取权限详细信息出错",e);
		}
		if(UserOperHelper.allowLogOper("userAuthDetail", null)){
			UserOperHelper.logMessage(result.toString());
			UserOperHelper.setOperSuccess(true);
		}
		return result;
	}

	/**
	 * Returns the team list from sysZonePersonInfoService for the resolved person. Each member is
	 * reduced to fdId, fdName, hbmParent and fdHeadImg, the last taken from the entry's imgUrl.
	 */
	@ResponseBody
	@RequestMapping("/userTeam")
	public JSONObject userTeam(@RequestParam("fdId") String fdId) throws Exception{
		JSONObject result = new JSONObject();
		try{
			JSONArray json = new JSONArray();
			SysOrgPerson person = sysOrgCoreService.findByLoginName(fdId);
			if (person == null || person.getFdId() == null) {
				SysOrgElement orgElement = sysOrgCoreService.findByPrimaryKey(fdId);
				if(orgElement.getFdOrgType() == 8){
					person = (SysOrgPerson)sysOrgCoreService.format(orgElement);
				}
			}
			if(person != null){
				// A null team list still answers errcode 0 with an empty array.
				JSONArray rtnArray = sysZonePersonInfoService.getTeam(person.getFdId());
				if(rtnArray != null){
					for (int i = 0; i < rtnArray.size(); i++) {
						JSONObject jData = rtnArray.getJSONObject(i);
						JSONObject rtnData = new JSONObject();
						rtnData.put("fdId",jData.get("fdId"));
						// Each member is reloaded by primary key to read the direct parent's name.
						// A member that cannot be loaded gets no hbmParent key, and one without a
						// parent gets an empty string.
						SysOrgElement element = sysOrgCoreService.findByPrimaryKey(jData.getString("fdId"));
						if(element != null){
							if(element.getFdParent() != null){
								rtnData.put("hbmParent",element.getFdParent().getFdName());
							}else{
								rtnData.put("hbmParent","");
							}
						}
						rtnData.put("fdName",jData.get("fdName"));
						rtnData.put("fdHeadImg",jData.get("imgUrl"));
						json.add(rtnData);
					}
				}
				result.put("data",json);
				result.put("errcode",0);
				result.put("errmsg","ok");
			}else {
				result.put("data", null);
				result.put("errcode",1);
				result.put("errmsg","参数为空或者找不到对应的人员");
			}
		}catch (Exception e){
			result.put("data",null);
			result.put("errcode",1);
			result.put("errmsg",e.getMessage());
		}
		if(UserOperHelper.allowLogOper("userTeam", null)){
			UserOperHelper.logMessage(result.toString());
			UserOperHelper.setOperSuccess(true);
		}
		return result;
	}

	/**
	 * Returns one page of people found through the person's tags. Entries are shaped like
	 * userTeam's, but the head image url is computed from fdId.
	 */
	@ResponseBody
	@RequestMapping("/usersByTag")
	public JSONObject usersByTag(@RequestParam("fdId") String fdId,
								 @RequestParam(value = "pageno", required = false) String pageno,
								 @RequestParam(value = "rowsize", required = false) String rowsize) throws Exception{
		JSONObject result = new JSONObject();
		try{
			JSONArray json = new JSONArray();
			String id = fdId;
			String spageno = pageno;
			String srowsize = rowsize;
			SysOrgPerson person = sysOrgCoreService.findByLoginName(id);
			if (person == null || person.getFdId() == null) {
				SysOrgElement orgElement = sysOrgCoreService.findByPrimaryKey(id);
				if(orgElement.getFdOrgType() == 8){
					person = (SysOrgPerson)sysOrgCoreService.format(orgElement);
				}
			}
			if(person != null){
				Map<String, String> parameters = new HashMap<String, String>();
				// Missing paging values default to page "0" and 9 rows, and both go to the service
				// as strings in the parameter map.
				if(StringUtil.isNull(spageno)){
					spageno = "0";
				}
				if(StringUtil.isNull(srowsize)){
					srowsize = "9";
				}
				parameters.put("rowsize", String.valueOf(srowsize));
				parameters.put("pageno", spageno);
				Page page = sysZonePersonInfoService.getPersonInfoByTags(parameters, person.getFdId());
				// Page entries are read as JSONObjects carrying fdId and fdName. A null or empty
				// page yields an empty array with errcode 0.
				if(page != null && page.getList() != null && page.getList().size() > 0){
					for (int i = 0; i < page.getList().size(); i++) {
						JSONObject jData = (JSONObject) page.getList().get(i);
						JSONObject rtnData = new JSONObject();
						rtnData.put("fdId",jData.get("fdId"));
						SysOrgElement element = sysOrgCoreService.findByPrimaryKey(jData.getString("fdId"));
						if(element != null){
							if(element.getFdParent() != null){
								rtnData.put("hbmParent",element.getFdParent().getFdName());
							}else{
								rtnData.put("hbmParent","");
							}
						}
						rtnData.put("fdName",jData.get("fdName"));
						rtnData.put("fdHeadImg", PersonInfoServiceGetter.getPersonHeadimageUrl(jData.getString("fdId"), "m"));
						json.add(rtnData);
					}
				}
				result.put("data",json);
				result.put("errcode",0);
				result.put("errmsg","ok");
			}else {
				result.put("data", null);
				result.put("errcode",1);
				result.put("errmsg","参数为空或者找不到对应的人员");
			}
		}catch (Exception e){
			result.put("data",null);
			result.put("errcode",1);
			result.put("errmsg",e.getMessage());
		}
		return result;
	}

	/**
	 * Lists the people who share any post with the resolved person; a person with no posts gets an
	 * empty array.
	 */
	@ResponseBody
	@RequestMapping("/usersByPost")
	public JSONObject usersByPost(@RequestParam("fdId") String fdId) throws Exception{
		JSONObject result = new JSONObject();
		try{
			JSONArray json = new JSONArray();
			String id = fdId;
			SysOrgPerson person = sysOrgCoreService.findByLoginName(id);
			if (person == null || person.getFdId() == null) {
				SysOrgElement orgElement = sysOrgCoreService.findByPrimaryKey(id);
				if(orgElement.getFdOrgType() == 8){
					person = (SysOrgPerson)sysOrgCoreService.format(orgElement);
				}
			}
			if(person != null){
				// Posts are visited in list order and their members in order. The person is
				// excluded, and ids keeps each colleague to a single entry, so someone holding two
				// of the person's posts appears once, under the first post.
				if(person.getFdPosts() != null && person.getFdPosts().size() > 0){
					List<String> ids = new ArrayList<String>();
					for (int i = 0; i < person.getFdPosts().size(); i++) {
						SysOrgPost post = (SysOrgPost) person.getFdPosts().get(i);
						for(int j = 0; j < post.getFdPersons().size(); j++){
							SysOrgPerson element = (SysOrgPerson) post.getFdPersons().get(j);
							if(!element.getFdId().equals(person.getFdId()) && !ids.contains(element.getFdId())){
								JSONObject rtnData = new JSONObject();
								if(element.getFdParent() != null){
									rtnData.put("hbmParent",element.getFdParent().getFdName());
								}else{
									rtnData.put("hbmParent","");
								}
								rtnData.put("fdId",element.getFdId());
								rtnData.put("fdName",element.getFdName());
								rtnData.put("fdHeadImg",PersonInfoServiceGetter.getPersonHeadimageUrl(element.getFdId(), "m"));
								json.add(rtnData);
								ids.add(element.getFdId());
							}
						}
					}
				}
				result.put("data",json);
				result.put("errcode",0);
				result.put("errmsg","ok");
			}else {
				result.put("data", null);
				result.put("errcode",1);
				result.put("errmsg","参数为空或者找不到对应的人员");
			}
		}catch (Exception e){
			result.put("data",null);
			result.put("errcode",1);
			result.put("errmsg",e.getMessage());
		}
		return result;
	}

	/**
	 * Copies every property of the file at filePath into a plain string map. Properties.load on a
	 * byte stream reads ISO-8859-1 with escape sequences, and the stream is closed after loading.
	 */
	private Map<String, String> readFile(String filePath) throws IOException {
		Map<String, String> map = new HashMap<String,String>();
		Properties prop = new Properties();
		InputStream in = new BufferedInputStream(new FileInputStream(filePath));
		prop.load(in);
		Iterator<String> it = prop.stringPropertyNames().iterator();
		while (it.hasNext()) {
			String key = it.next();
			map.put(key, prop.getProperty(key));
		}
		in.close();
		return map;
	}

	/**
	 * Calls clear() on a new MainDataIndexConfig and reports the outcome. data is never set here,
	 * and an error message is the exception message after a fixed prefix.
	 */
	@ResponseBody
	@RequestMapping("/clearMainDataIndexTime")
	public JSONObject clearMainDataIndexTime(){
		JSONObject result = new JSONObject();
		try{
			MainDataIndexConfig indexConfig = new MainDataIndexConfig();
			indexConfig.clear();
			result.put("errcode",0);
			result.put("errmsg","ok");
		}catch(Exception e){
			logger.error("清除索引时间记录出错",e);
			result.put("errcode",1);
			result.put("errmsg","清除索引时间记录出错:"+e.getMessage());
		}
		if(UserOperHelper.allowLogOper("clearMainDataIndexTime", null)){
			UserOperHelper.logMessage(result.toString());
			UserOperHelper.setOperSuccess(true);
		}
		return result;
	}

	/**
	 * Same as clearMainDataIndexTime but for KgDataIndexConfig, and without the operation-log
	 * step.
	 */
	@ResponseBody
	@RequestMapping("/clearKgDataIndexTime")
	public JSONObject clearKgDataIndexTime(){
		JSONObject result = new JSONObject();
		try{
			KgDataIndexConfig indexConfig = new KgDataIndexConfig();
			indexConfig.clear();
			result.put("errcode",0);
			result.put("errmsg","ok");
		}catch(Exception e){
			logger.error("清除索引时间记录出错",e);
			result.put("errcode",1);
			result.put("errmsg","清除索引时间记录出错:"+e.getMessage());
		}
		return result;
	}


	/**
	 * Each setter replaces one shared collaborator field; these are the only way the services are
	 * assigned.
	 */
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setSysZonePersonInfoService(ISysZonePersonInfoService sysZonePersonInfoService) {
		this.sysZonePersonInfoService = sysZonePersonInfoService;
	}

	public void setPropertyInfoService(IPropertyInfoService propertyInfoService) {
		this.propertyInfoService = propertyInfoService;
	}

	public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}
}
