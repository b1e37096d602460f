/*
 * Loads operation-log settings from each log-oper.xml found under the web content path into two
 * static maps: configs by id, and config ids by action URL in load order. After all files are
 * read, each config that names a parent through extends takes over the parent's ignore fields and
 * any query keys it lacks. A parent reached this way that has no extends of its own inherits from
 * BaseOperLog. At request time getConfig picks the config for a URL and returns a copy carrying
 * the matched query key. checkModel tests a model name against the config held on the current
 * thread. reload empties both maps before loading again.
 */
package com.selnotix.kmss.sys.log.xml;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.thread.SysLogOperThreadLocal;
import com.selnotix.kmss.sys.log.util.ParseObjUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.xml.model.SysLogOperConfig;
import com.selnotix.kmss.sys.log.xml.model.SysLogQuery;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SysLogOperXml {

	/**
	 * Keyed by each oper element's id attribute. Ids are unique across all files because parser
	 * rejects a repeated id.
	 */
	private static Map<String, SysLogOperConfig> configMap = new HashMap<String, SysLogOperConfig>();
	/**
	 * Maps an action URL to the ids of its oper elements in load order. getConfig tries the ids in
	 * that order.
	 */
	private static Map<String, String[]> urlMap = new HashMap<String, String[]>();

	private static final String XML_NAME = "log-oper.xml";
	private static final String DEFAULT_CONFIG_ID = "BaseOperLog";

	private static final String PARENT_NODE_NAME = "logset";
	private static final String CHILDS_NODE_NAME = "oper";
	private static final String QUERY_NODE_NAME = "query";
	private static final String IGNOREFIELDS_NODE_NAME = "ignoreFields";
	/**
	 * Splits one query's method attribute into several queries; for example "add|save" yields two
	 * queries sharing the same log point and message key.
	 */
	private static final String METHODS_SEPARATOR = "|";
	private static final Log logger = LogFactory.getLog(SysLogOperXml.class);

	public static SysLogOperConfig getConfig(String url, String method,
			HttpServletRequest request) {
		if (StringUtil.isNull(url)) {
			return null;
		}
		// A URL with no oper element of its own falls back to the BaseOperLog config. That config
		// is treated as the last candidate, so its "*" query can still match.
		if (!urlMap.containsKey(url)) {
			return matchingMethod(method, request,
					configMap.get(DEFAULT_CONFIG_ID), true);
		}
		String[] ids = urlMap.get(url);
		SysLogOperConfig config = null;
		// A URL registered with no ids yields null without trying the default config.
		if (ids == null || ids.length <= 0) {
			return config;
		}
		// Only the last id may match through a "*" query. Example: ids [a, b] and method "view".
		// If a has no "view" query it gives null and is skipped; if b has only "*", b's copy is
		// returned.
		for (int i = 0; i < ids.length; i++) { // 第几个
			boolean islast = (i == (ids.length - 1));
			config = matchingMethod(method, request, configMap.get(ids[i]),
					islast);
			if (config == null) {
				continue;
			}
			if ("*".equals(config.getFdMethod())) {
				continue;
			} else {
				return config;
			}
		}
		// After the loop, config holds the result for the last id, which may be null.
		return config;
	}

	private static SysLogOperConfig matchingMethod(String method,
			HttpServletRequest request, SysLogOperConfig model, boolean islast) {
		// An id with no entry in configMap, or a missing BaseOperLog, gives no match.
		if (model == null) {
			return null;
		}
		String allMatch = null;
		Map<String, SysLogQuery> queryMap = model.getQueryMap();
		// The query map's iteration order decides which of several matching queries wins, because
		// the first match found is returned.
		for (String qKey : queryMap.keySet()) {
			SysLogQuery sysLogQuery = queryMap.get(qKey);
			// A parameter-mode query matches only when the request parameter equals the configured
			// value exactly. A missing or empty parameter never matches.
			if (sysLogQuery.isParamMode()) { // 参数模式
				String paramValue = request.getParameter(sysLogQuery
						.getFdParamName());
				if (StringUtil.isNotNull(paramValue)
						&& paramValue.equals(sysLogQuery.getFdParamValue())) {
					// The key is set on the request's own copy, as the shared config serves every
					// request.
					SysLogOperConfig config = new SysLogOperConfig(model);
					config.setMatchedQueryKey(qKey);
					return config;
				}
			} else {
				String configMethod = sysLogQuery.getFdMethod();
				// A null method matches no method-mode query, so only a parameter query or the "*"
				// fallback can apply.
				if (method != null && method.equals(configMethod)) {
					SysLogOperConfig config = new SysLogOperConfig(model);
					config.setMatchedQueryKey(qKey);
					return config;
				}
				// The wildcard is remembered rather than returned, so an exact method or parameter
				// match later in the loop still wins.
				if (islast && ("*".equals(configMethod))) {
					allMatch = qKey;
				}
			}
		}
		if (islast && allMatch != null) {
			SysLogOperConfig config = new SysLogOperConfig(model);
			config.setMatchedQueryKey(allMatch);
			return config;
		}
		return null;
	}

	/**
	 * Reads the config stored on the current thread, so it depends on that config having been set
	 * earlier; with none set it returns false.
	 */
	public static boolean checkModel(String modelName) {
		SysLogOperConfig config = getConfig();
		if (config == null) {
			return false;
		}
		String fdModel = config.getFdModel();
		// "*" accepts any model name, even a null one.
		if ("*".equals(fdModel)) {
			return true;
		}
		// With no model configured, the model is derived from the current request's action
		// instead.
		if (StringUtil.isNull(fdModel)) {
			fdModel = UserOperHelper.getModelNameByAction(UserOperHelper
					.getReqAction());
		}
		if (StringUtil.isNull(fdModel)) {
			return false;
		}
		// modelName is first reduced by ParseObjUtil.getClassName, and only then compared exactly
		// with the configured model.
		if (StringUtil.isNull(modelName)
				|| !ParseObjUtil.getClassName(modelName).equals(fdModel)) {
			return false;
		}
		return true;
	}

	public final static String LOGPOINT_SEPARATOR = ";";
	public final static String LOGPOINT_URLPARAM = "Base_UrlParam";
	public final static String LOGPOINT_UPDATE = "Service_Update";
	public final static String LOGPOINT_ADD = "Service_Add";
	public final static String LOGPOINT_DELETE = "Service_Delete";
	public final static String LOGPOINT_DELETEALL = "Service_DeleteAll";
	public final static String LOGPOINT_FIND = "Action_Find";
	public final static String LOGPOINT_FINDALL = "Action_FindAll";
	public static final String MESSAGEKEY_DEBUG_LOG = "sys-log:sysLogUserOper.type.debug";

	/**
	 * Falls back in three steps: the configured message key, then "button." plus the method, then
	 * the raw method name. For example, method "save" with an unset key tries button.save and
	 * returns "save" if that is empty too.
	 */
	public static String getResource(String method, String fdMessageKey) {
		String message = ResourceUtil.getString(fdMessageKey);
		if (StringUtil.isNull(message)) { // 未配置messageKey
			message = ResourceUtil.getString("button." + method);
		}
		if (StringUtil.isNull(message)) {
			message = method;
		}
		return message;
	}

	public static void reload() {
		// Clearing first keeps ids and URLs from the earlier load from being rejected as
		// duplicates or appended to a second time.
		configMap.clear();
		urlMap.clear();
		loadXml();
	}

	public static void loadXml() {
		try {
			// With logging disabled nothing is read, so after reload both maps stay empty and
			// getConfig finds no config.
			if (!UserOperHelper.isLogEnabled()) {
				return;
			}
			Date d1 = new Date();
			String[] files = getFiles();
			List<String> extendsIds = new ArrayList<String>();
			for (String file : files) {
				// Each file is handled on its own, so an unreadable or malformed file is logged
				// and the remaining files still load.
				try {
					Element root = getRoot(file);
					readRoot(extendsIds, root);
				} catch (Exception e) {
					logger.error(new StringBuilder("读取xml[").append(file)
							.append("]时发生错误").toString(), e);
				}
			}
			// Inheritance runs only after every file is read, so a parent may be defined in any
			// file, whatever the load order.
			extendsHandle(extendsIds);
			logger.debug(new StringBuilder("操作日志xml设置读取完毕 Cost: ")
					.append(new Date().getTime() - d1.getTime()).append("ms")
					.toString());
		} catch (Exception e) { // 捕获所有异常，操作日志配置出现错误不影响业务功能
			logger.error("读取xml时发生错误", e);
		}
	}

	private static void extendsHandle(List<String> extendsIds) {// 处理继承
		// 把有继承的对象都处理一遍
		for (String childId : extendsIds) {
			SysLogOperConfig child = configMap.get(childId);
			// A missing parent is logged for that child only; the other queued children are still
			// processed.
			try {
				extendsParentConfig(child);
			} catch (KmssException e) {
				logger.error("继承关系出错：", e);
			}
		}
	}

	private static void extendsParentConfig(SysLogOperConfig child)
			throws KmssException {
		if (child == null) { // 不存在
			return;
		}
		// BaseOperLog is the root of inheritance and never takes entries from another config.
		if (DEFAULT_CONFIG_ID.equals(child.getFdId())) {
			return;
		}
		String extendsId = child.getFdExtends();
		// An empty extends means the parent is BaseOperLog. In practice this applies to parents
		// reached through recursion, because only configs with a non-empty extends are queued.
		if (StringUtil.isNull(extendsId)) {
			extendsId = DEFAULT_CONFIG_ID;
		}
		// 以下查找父类对象
		if (configMap.containsKey(extendsId)) {
			// The parent is resolved recursively before merging, so inherited entries pass down
			// the chain. For C extends B extends A, A's queries reach B first and then C.
			SysLogOperConfig parent = configMap.get(extendsId);
			// 递归查找父类的父类对象
			extendsParentConfig(parent);
			// 下面是有继承关系时的处理逻辑
			// 处理忽略字段，合并原子对象
			ArrayUtil.concatTwoList(parent.getFdIgnoreFields(),
					child.getFdIgnoreFields());
			// 处理queryMap
			concatTwoMap(parent.getQueryMap(), child.getQueryMap());
		} else {
			StringBuilder errors = new StringBuilder("未找到 ");
			errors.append(child.getFdId()).append(" extends的对象 ")
					.append(extendsId);
			throw new KmssException(new KmssMessage(errors.toString()));
		}
	}

	/**
	 * Copies only keys that are absent from toMap, so a child's own query overrides a parent's
	 * query with the same key.
	 */
	private static void concatTwoMap(Map fromMap, Map toMap) {
		if (fromMap == null || toMap == null) {
			return;
		}
		for (Object key : fromMap.keySet()) {
			if (!toMap.containsKey(key)) {
				toMap.put(key, fromMap.get(key));
			}
		}
	}

	private static void readRoot(List<String> extendsIds, Element root)
			throws KmssException {

		// Reads the oper elements under the first logset child of the root. A failure in one oper
		// is logged, and the next oper is still parsed.
		Element parentNode = DomUtils.getChildElementByTagName(root,
				PARENT_NODE_NAME);
		List<Element> childsNode = DomUtils.getChildElementsByTagName(
				parentNode, CHILDS_NODE_NAME);
		for (Element childNode : childsNode) {
			try {
				parser(extendsIds, childNode);
			} catch (Exception e) {
				logger.error("读取操作日志配置出错:", e);
			}
		}
	}

	private static void parser(List<String> extendsIds, Element childNode)
			throws KmssException {
		String fdId = childNode.getAttribute("id");
		String fdExtends = childNode.getAttribute("extends");
		String fdModel = childNode.getAttribute("model");
		String fdUrl = childNode.getAttribute("action");
		// A duplicate id is rejected before the URL map is touched, so the definition loaded first
		// is the one kept.
		if (configMap.containsKey(fdId)) {
			StringBuilder msg = new StringBuilder(XML_NAME);
			msg.append(" 重复的id:").append(fdId).append("已跳过此配置");
			throw new KmssException(new KmssMessage(msg.toString()));
		}
		// Ids for the same URL are appended by copying into an array one element longer, which
		// keeps definition order for getConfig.
		if (urlMap.containsKey(fdUrl)) {
			String[] ids = urlMap.get(fdUrl);
			String[] newIds = new String[ids.length + 1];
			System.arraycopy(ids, 0, newIds, 0, ids.length);
			newIds[newIds.length - 1] = fdId;
			urlMap.put(fdUrl, newIds);
		} else {
			urlMap.put(fdUrl, new String[] { fdId });
		}
		// The config enters configMap only after its ignore fields and queries are built.
		SysLogOperConfig logBean = new SysLogOperConfig(fdId, fdExtends,
				fdModel, fdUrl);
		List<Element> igfTag = DomUtils.getChildElementsByTagName(childNode,
				IGNOREFIELDS_NODE_NAME);
		parserIgnoreFields(logBean, igfTag);
		List<Element> querys = DomUtils.getChildElementsByTagName(childNode,
				QUERY_NODE_NAME);
		parserMethods(logBean, querys);
		configMap.put(fdId, logBean);
		// Only configs with an explicit extends are queued for the inheritance pass.
		if (StringUtil.isNotNull(fdExtends)) {
			extendsIds.add(fdId);
		}
	}

	private static void parserIgnoreFields(SysLogOperConfig logBean,
			List<Element> igfTag) {
		List<String> fdIgnoreFields = new ArrayList<String>();
		String igfVal = "";
		// Only the last ignoreFields element counts, because each one overwrites igfVal.
		for (Element element : igfTag) {
			igfVal = element.getTextContent();
		}
		if (StringUtil.isNotNull(igfVal)) {
			// 去除空格、换行和制表符
			igfVal = igfVal.replaceAll(" ", "").replaceAll("\n", "").replaceAll("\t", "");
			// Fields may be separated by semicolons or commas. For example, "a; b,\nc" loses its
			// spaces and line break, becomes "a;b,c", and splits to [a, b, c].
			String[] igfArr = igfVal.split(";|,");
			if (igfArr != null && igfArr.length > 0) {
				fdIgnoreFields.addAll(Arrays.asList(igfArr));
			}
		}
		logBean.setFdIgnoreFields(fdIgnoreFields);
	}

	private static void parserMethods(SysLogOperConfig logBean,
			List<Element> querys) {
		for (Element queryEle : querys) {
			String fdMethods = queryEle.getAttribute("method");
			String fdLogPoint = queryEle.getAttribute("logPoint");
			String fdMessageKey = queryEle.getAttribute("messageKey");
			String fdParamName = queryEle.getAttribute("paramName");
			String fdParamValue = queryEle.getAttribute("paramValue");
			String fdModel = queryEle.getAttribute("model");

			// isNeedAudit stays null, not false, when the attribute is absent or empty. Any
			// present value other than a case-insensitive "true" parses to false.
			Boolean isNeedAudit = null;
			String isNeedAuditStr = queryEle.getAttribute("isNeedAudit");
			if (StringUtil.isNotNull(isNeedAuditStr)) {
				isNeedAudit = Boolean.parseBoolean(isNeedAuditStr);
			}
			// A method attribute takes precedence. paramName and paramValue are used only when it
			// is empty, and a query element that has neither is dropped.
			if (StringUtil.isNotNull(fdMethods)) {
				if (fdMethods.indexOf(METHODS_SEPARATOR) > -1) {
					String[] methodArr = fdMethods
							.split("\\" + METHODS_SEPARATOR);
					for (String method : methodArr) {
						addQuery(logBean, fdLogPoint, fdMessageKey, method,
								isNeedAudit, fdModel);
					}
				} else {
					addQuery(logBean, fdLogPoint, fdMessageKey, fdMethods,
							isNeedAudit, fdModel);
				}
			} else if (StringUtil.isNotNull(fdParamName)
					&& StringUtil.isNotNull(fdParamValue)) {
				addQuery(logBean, fdLogPoint, fdMessageKey, fdParamName,
						fdParamValue, isNeedAudit, fdModel);
			}
		}
		// In debug mode every config except BaseOperLog gets a "*" catch-all query with audit off.
		// It is added last, so an explicit "*" query in the XML is kept instead.
		if (SysLogConfig.DEBUG_MODE && !DEFAULT_CONFIG_ID.equals(logBean.getFdId())) {
			addQuery(logBean, LOGPOINT_URLPARAM, MESSAGEKEY_DEBUG_LOG, "*", false, null);
		}
	}

	private static void addQuery(SysLogOperConfig logBean, String fdLogPoint,
			String fdMessageKey, String method, Boolean isNeedAudit,
			String fdModel) {
		SysLogQuery query = new SysLogQuery(method, fdLogPoint, fdMessageKey,
				isNeedAudit, fdModel);
		// The first query stored under a key wins; later queries with the same key in the same
		// config are ignored.
		if (logBean.getQueryMap() != null
				&& !logBean.getQueryMap().containsKey(method)) {
			logBean.getQueryMap().put(method, query);
		}
	}

	private static void addQuery(SysLogOperConfig logBean, String fdLogPoint,
			String fdMessageKey, String paramName, String paramValue,
			Boolean isNeedAudit, String fdModel) {
		SysLogQuery query = new SysLogQuery(paramName, paramValue, fdLogPoint,
				fdMessageKey, isNeedAudit, fdModel);
		// Parameter queries are keyed as name|value in the same map as method queries. For
		// example, paramName type and paramValue 1 give the key "type|1".
		String method = paramName + "|" + paramValue;
		if (logBean.getQueryMap() != null
				&& !logBean.getQueryMap().containsKey(method)) {
			logBean.getQueryMap().put(method, query);
		}
	}

	private static Element getRoot(String file)
			throws ParserConfigurationException, SAXException, IOException {
		// try-with-resources closes the file stream even when parsing throws.
		try (InputStream input = new FileInputStream(file)) {
			Document doc;
			doc = buildDocument(input);
			Element root = doc.getDocumentElement();
			return root;
		}
	}

	private static String[] getFiles() {
		String path = PluginConfigLocationsUtil.getWebContentPath();
		return PluginConfigLocationsUtil.getConfigLocationArray(path,
				XML_NAME, path);
	}

	private static Document buildDocument(InputStream stream)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		dbf.setNamespaceAware(true);
		DocumentBuilder parser = dbf.newDocumentBuilder();
		return parser.parse(stream);
	}

	private static SysLogOperConfig getConfig() {
		// A missing thread config is only logged here; the caller receives null and has to handle
		// it.
		if (SysLogOperThreadLocal.getConfig() == null) {
			logger.error("线程中未找到配置对象");
		}
		return SysLogOperThreadLocal.getConfig();
	}

}
