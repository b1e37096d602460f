/*
 * Loads a security rule XML file and uses it to screen request parameter values. init parses the
 * file into static state: reject and SQL reject patterns, URL-scan items, and a prefix-keyed map
 * of value convertors. validation, validationSQL, convert and checkEncrypt read that shared state,
 * so init must run before any of them. If parsing fails, securityEnabled turns off, the rule lists
 * are left as they were, and the two default convertors are registered with no id mapping.
 * init(URL) is synchronized, but the readers take no lock.
 */
package com.selnotix.kmss.web.filter.security;

import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.util.xml.DomUtils;
import org.springframework.util.xml.SimpleSaxErrorHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;

public class ValidatorRule {
    private static final Logger logger = LoggerFactory.getLogger(ValidatorRule.class);

    /**
     * Set from the urlscan enable attribute. validation scans only when both this flag and
     * securityEnabled are true.
     */
    public static boolean UrlSacnEnabled = true;
	public static final String PasswordEncryptKey="__kmss_password_encrypt_key__";
	
	/**
	 * Set to false when parsing or init fails. This turns off validation, validationSQL and the
	 * reject checks in convert, but convert still decodes prefixed values.
	 */
	private static boolean securityEnabled = true;
	
	@SuppressWarnings("unchecked")
	private static List<ValidatorItem> validator = null;
	
	/**
	 * Keyed by each convertor's prefix. Lookups walk HashMap iteration order and stop at the first
	 * prefix that matches.
	 */
	private static Map<String, IConvertor> convertor = null; 
	
	/**
	 * Maps a convertor prefix to the id attribute of its converter item. It stays empty when the
	 * default convertors are loaded, so convertedId is then null.
	 */
	private static Map<String, String> convertorMap = null;
	
	private static String[] defaultConvertClasses = new String[]{
		"com.selnotix.kmss.web.filter.security.ConvertorBase64",
		"com.selnotix.kmss.web.filter.security.ConvertorDes"};

	/**
	 * Built from the reject element and the sqlreject element. Both keep their previous value when
	 * the document or the element is absent.
	 */
	private static RejectPattern[] patterns = null;

	private static RejectPattern[] sqlPatterns = null;
	
	private static final String location = "/WEB-INF/KmssConfig/validator-injection.xml"; 
	
	/**
	 * Parses with namespace awareness and without entity expansion. Parse errors are reported
	 * through a commons-logging handler, and try-with-resources closes the URL stream.
	 */
	private static Document buildDocument(URL url) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// 禁止加载外部实体
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder parser = dbf.newDocumentBuilder();

		Log log = LogFactory.getLog(ValidatorRule.class);
		ErrorHandler handler = new SimpleSaxErrorHandler(log);
		parser.setErrorHandler(handler);
		try (InputStream stream = url.openStream()) {
			return parser.parse(stream);
		}
		
	}
	
	/**
	 * Any exception, including a missing resource or a bad regex or class thrown out of init(URL),
	 * is logged and disables security rather than stopping startup.
	 */
	public static void init(ServletContext content) throws ServletException {
		try {
			init(content.getResource(location));
		} catch (Exception e) {
			securityEnabled = false;
			logger.error("系统安全规则初始化失败：", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static synchronized void init(URL url) throws Exception {
		Document doc = null;
		try {
			doc = buildDocument(url);
			securityEnabled = true;
		} catch (Exception e) {
			doc = null;
			securityEnabled = false;
			logger.error("解析'" + location + "'失败：", e);
		}
		
		// Parse failures are caught above, so doc may be null here; each build step then falls
		// back or returns early.
		buildReject(doc, false);
		buildReject(doc, true);
		
		buildUrlScan(doc);
		
		buildConverts(doc);
		
	}
	
	/**
	 * Each non-empty pattern text is trimmed and compiled case-insensitively. The optional param
	 * and for attributes become name lists, and a missing attribute leaves the field null, meaning
	 * no restriction.
	 */
	private static void buildReject(Document doc, boolean isSql) throws Exception {
		if(null == doc) return;
		Element reject = DomUtils.getChildElementByTagName(doc.getDocumentElement(), isSql? "sqlreject" : "reject"); // 解析<reject>或<sqlreject>标签
		if(null == reject) return;
		List<?> pats = DomUtils.getChildElementsByTagName(reject, "pattern"); // 解析其下的<pattern>，保存到pats中
		List<RejectPattern> paters = new ArrayList<>();
		for(int i=0; i<pats.size(); i++){
			Element ele = (Element)pats.get(i);
			String xp = DomUtils.getTextValue(ele);
			if(StringUtil.isNotNull(xp)){
				xp = xp.trim();
				RejectPattern rp = new RejectPattern();
				rp.pattern = Pattern.compile(xp, Pattern.CASE_INSENSITIVE);
				String param = ele.getAttribute("param");
				if(StringUtil.isNotNull(param)){
					// The split removes whitespace around separators, e.g. "id, name;fdId" gives
					// ["id","name","fdId"].
					rp.params = param.trim().split("\\s*[,;]\\s*");
				}
				String url = ele.getAttribute("url");
				if(StringUtil.isNotNull(url)){
					rp.url = url.trim();
				}
				String rejectForStr = ele.getAttribute("for");
				if(StringUtil.isNotNull(rejectForStr)){
					rp.rejectFor = rejectForStr.trim().split("\\s*[,;]\\s*");
				}
				paters.add(rp);
			}
		}
		if (isSql) {
			sqlPatterns = paters.toArray(new RejectPattern[]{});
		} else {
			patterns = paters.toArray(new RejectPattern[]{});
		}
	}

	@SuppressWarnings("unchecked")
	private static void buildUrlScan(Document doc) throws Exception {
		if(null == doc) return;
		validator = new ArrayList();
		// 检索rule的urlscan标签
		Element urls = DomUtils.getChildElementByTagName(doc.getDocumentElement(), "urlscan"); 		
		// 找urlscan下的item标签
		List<?> scanitems = DomUtils.getChildElementsByTagName(urls, "item"); 
		String key = urls.getAttribute("keyword");
		String param = urls.getAttribute("param");
		String enable = urls.getAttribute("enable");
		// Applied only when the attribute is present. Boolean.valueOf treats anything but "true"
		// (any case) as false.
		if(StringUtil.isNotNull(enable)){
			UrlSacnEnabled = Boolean.valueOf(enable);
		}
		// url正则表达式；param参数名称列表，参数以逗号, ,; ; 或者, ;分隔
		for (int i = 0; i < scanitems.size(); i++) {
			Element ele = (Element) scanitems.get(i);
			String xurl = ele.getAttribute("url"); // URL正则表达式
			String xparam = null;
			if(DomUtils.getChildElementByTagName(ele, "param")!=null){ 
				xparam = DomUtils.getTextValue(DomUtils.getChildElementByTagName(ele, "param"));
			}
			if(StringUtil.isNull(xparam)){
				xparam = param;
			}
			String xkeyword = null;
			if(DomUtils.getChildElementByTagName(ele, "keyword")!=null){
				xkeyword = DomUtils.getTextValue(DomUtils.getChildElementByTagName(ele, "keyword"));
			}
			if(StringUtil.isNull(xkeyword)){
				xkeyword = key;
			}
			validator.add(new ValidatorItem(xurl, xparam.split("\\s*[,;]\\s*"), xkeyword.toLowerCase().split(";")));
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void buildConverts(Document doc) throws Exception {
		convertor = new HashMap();
		convertorMap = new HashMap();
		if(null == doc){
			for(int i=0;i<defaultConvertClasses.length;i++){
				IConvertor convert = (IConvertor)ClassUtils.forName(defaultConvertClasses[i]).newInstance();
				convertor.put(convert.getPrefix(), convert);
			}
			return;
		}
		Element converters = DomUtils.getChildElementByTagName(doc.getDocumentElement(), "converter");
		List<?> convertitems = DomUtils.getChildElementsByTagName(converters, "item");
		for(int i=0; i<convertitems.size(); i++){
			Element ele = (Element)convertitems.get(i);
			String xconvertor = ele.getAttribute("class");
			IConvertor convert = (IConvertor)ClassUtils.forName(xconvertor).newInstance();
			convertor.put(convert.getPrefix(), convert);
			convertorMap.put(convert.getPrefix(),ele.getAttribute("id"));
		}
	}
		
	/**
	 * Returns false on the first configured keyword found as a substring of a lowercased parameter
	 * value of a matching item. Otherwise, or when scanning is off, it returns true.
	 */
	public static boolean validation(HttpServletRequest request){
		if(!(securityEnabled && UrlSacnEnabled))
			return true;
		String uri = request.getContextPath();
		// Strips the context path, e.g. context "/app" and URI "/app/x.do" give "/x.do".
		if(uri.length()==0){
			uri = request.getRequestURI();
		}else{
			uri = request.getRequestURI().substring(uri.length());
		}
		for(int i=0; i<validator.size(); i++){
			ValidatorItem item = validator.get(i);
			if(item.isMath(uri)){
				for(String paramName : item.getParam()){
					String value = request.getParameter(paramName);
					if(StringUtil.isNotNull(value)){
						for(String keywordItem : item.getKeyword()){
							// Empty keywords, such as those produced by a trailing ";", are
							// skipped, because they would match every value.
							if(keywordItem.length()>0 && value.toLowerCase().indexOf(keywordItem)>-1){
								return false;
							}
						}
					}
				}
				
			}
		}
		return true;
	}

	/**
	 * A SQL pattern with no param list applies to every parameter name. Returns false on the first
	 * pattern that finds a match in the value.
	 */
	public static boolean validationSQL(String value, String param) {
		if (!securityEnabled || !StringUtil.isNotNull(value) || sqlPatterns == null) {
			return true;
		}
		for (RejectPattern rp : sqlPatterns) {
			if (matcherKey(rp.params, param) && rp.pattern.matcher(value).find()) {
				return false;
			}
		}
		return true;
	}

	public static String convert(String value, ConverterContext context){
   		// GET 请求中 "orderby" 参数未取到值时，直接从原始查询串中截取
		if ("GET".equalsIgnoreCase(context.getRequest().getMethod())) {
			if (value == null && "orderby".equalsIgnoreCase(context.getParameter())) {
				// Trace: query "a=1&orderby=name&b=2" gives qs "&a=1&orderby=name&b=2". The match
				// is found at 4, the value starts at 4+7+2=13, and the next '&' is at 17, so the
				// value is "name", still undecoded.
				String qs = "&" + context.getRequest().getQueryString();
				int indexOf = qs.indexOf("&" + context.getParameter() + "=");
				if (indexOf != -1) {
					int nextIndexOf = qs.indexOf('&', indexOf + 1);
					if (nextIndexOf > 0) {
						value = qs.substring(indexOf + context.getParameter().length() + 2, nextIndexOf);
					} else {
						value = qs.substring(indexOf + context.getParameter().length() + 2);
					}
				}
			}
		}
		if(StringUtil.isNotNull(value)){
			String convertedId = null;
	   		if(!convertor.isEmpty()){
	   			for(Map.Entry<String, IConvertor> item : convertor.entrySet()) {
	   				String prefix = item.getKey();
	   				// A value equal to the bare prefix is not decoded; it must be longer than the
	   				// prefix.
	   				if(value.length()>prefix.length() && value.startsWith(prefix)){
	   					value = item.getValue().convert(value, context);// 解码
	   					convertedId = convertorMap.get(prefix);
	   					break;
	   				}
	   			}
	   		}
	   		
	   		// Each parameter name is checked at most once per request, because the name is added
	   		// to the request's SelnotixValidatorKeys set after passing. That set must already be
	   		// on the request. A match throws a RuntimeException whose message carries the
	   		// HTML-escaped value.
	   		if(securityEnabled){
	   			// 记录时值过长则截断字符串
	   			String logValue = null;
	   			// E.g. a 250-character value shows as its first 200 characters plus "...".
	   			if(value.length() > 200){
	   				logValue = value.substring(0, 200) + "...";
	   			}else{
	   				logValue = value;
	   			}
	   			@SuppressWarnings("unchecked")
				Set<String> SelnotixValidatorKeys = (Set<String>) context.getRequest().getAttribute("SelnotixValidatorKeys");
				String key = context.getParameter();
				if(!SelnotixValidatorKeys.contains(key) && patterns != null){
					for(RejectPattern rp : patterns){
						// 在rp.url指定的url范围内按参数名及正则匹配，命中则拒绝
						if(StringUtil.isNotNull(convertedId)){
							if(rp.rejectFor!=null && matcherKey(rp.rejectFor, convertedId) &&  matcherUrl(rp.url, context.getRequestURI()) && matcherKey(rp.params, key) && rp.pattern.matcher(value).find()){
								logger.error("非法请求地址：" + context.getRequest().getRequestURL() + "?" + context.getRequest().getQueryString());
								throw new RuntimeException("参数：" + key + "包括非法值:" + StringEscapeUtils.escapeHtml(logValue)) ;
							}
						}else if(rp.rejectFor==null && matcherUrl(rp.url, context.getRequestURI()) && matcherKey(rp.params, key) && rp.pattern.matcher(value).find()){
							logger.error("非法请求：" + context.getRequest().getRequestURL() + "?" + context.getRequest().getQueryString());
							throw new RuntimeException("参数：" + key + "包括非法值:" + StringEscapeUtils.escapeHtml(logValue)) ;
						}
					}
					SelnotixValidatorKeys.add(key);
				}
	   		} //安全开关
		}
		return value;
	}
			
	/**
	 * Uses the same prefix test as convert, but does not decode.
	 */
	public static boolean checkEncrypt(String value){
		if(!convertor.isEmpty() && StringUtil.isNotNull(value)){
			for(Map.Entry<String, IConvertor> item : convertor.entrySet()) {
				String prefix = item.getKey();
				if(value.length()>prefix.length() && value.startsWith(prefix)){
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * A null list matches every key. Matching is case-sensitive: "fd*" is a prefix test, "*Id" a
	 * suffix test, "*Name*" a contains test, and any other entry needs an exact match.
	 */
	private static boolean matcherKey(String[] params, String key) {
		if(params==null) return true;
		for(String param : params){
			if(param.startsWith("*")){
				if(param.endsWith("*")){
					if(key.indexOf(param.substring(1, param.length()-1))>-1){
						return true;
					}
				}else{
					if(key.endsWith(param.substring(1))){
						return true;
					}
				}
			} else if(param.endsWith("*")){
				if(key.startsWith(param.substring(0, param.length() -1))){
					return true;
				}
			}else if(key.equals(param)){
				return true;
			}
		}
		return false;
	}

	private static PathMatcher pathMatcher = new AntPathMatcher(); // Ant风格URL匹配
	
	/**
	 * A pattern without a url attribute applies to every request URI.
	 */
	private static boolean matcherUrl(String pattern, String url){
		if (pattern == null || url == null)  return true;
		return pathMatcher.match(pattern, url);
	}
		
	/**
	 * Holds one parsed pattern element. A null url, params or rejectFor field means that condition
	 * is not restricted.
	 */
	private static class RejectPattern {
		String url;
		String[] params;
		Pattern pattern;
		String[] rejectFor;// 转换器标识，区分编码方式
	}
}
