/*
 * Serves form-template requests: administrative runs that rewrite every template JSP or clear old
 * data, a paged list of templates that use a given common template, ID generation, and JSON
 * descriptions of form fields. getTemplateRefCommon builds a paging query with buildPageHQLInfo,
 * runs it through the template service, and then calls getDetailInfo, which uses getDocSubject to
 * show a title for each template's owning document. parseXML calls setListInfo and then
 * setAttachmentInfo for each subform, and both append to one shared list. Before adding a field,
 * each of them checks that list for an entry with the same subFormId and id. Services are fetched
 * from Spring by bean name, and the JSP update service is cached in a field after its first
 * lookup.
 */
package com.selnotix.kmss.sys.xform.base.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTempateJspUpdateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormTemplateAction extends BaseAction {
	private static final Log logger = LogFactory
			.getLog(SysFormTemplateAction.class);

	/**
	 * Accepts only a comma-separated list of identifiers, where each starts with a letter or
	 * underscore and may contain word characters and dots. For example "fdId, docCreateTime"
	 * passes, while "fdId desc" or anything with parentheses does not.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern
			.compile("[A-Za-z_][\\w.]*(\\s*,\\s*[A-Za-z_][\\w.]*)*");

	/**
	 * Left null until the accessor below is first called, and reused from then on.
	 */
	private ISysFormTempateJspUpdateService sysFormTempateJspUpdateService;

	/**
	 * Looks up the bean only while the field is still null, so the container is asked once per
	 * action instance.
	 */
	private ISysFormTempateJspUpdateService getSysFormTempateJspUpdateService() {
		if (sysFormTempateJspUpdateService == null) {
			sysFormTempateJspUpdateService = (ISysFormTempateJspUpdateService) getBean("sysFormTempateJspUpdateService");
		}
		return sysFormTempateJspUpdateService;
	}

	/**
	 * 权限校验
	 */
	@SuppressWarnings("unused")
	public void checkAuth(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Either parameter may be absent. A missing parameter leaves its own flag false, so a
		// request with neither one always gets status "0".
		String url = request.getParameter("url");
		String role = request.getParameter("role");
		boolean urlAuth = false;
		boolean roleAuth = false;
		boolean auth = false;
		// url权限校验
		if (StringUtil.isNotNull(url)) {
			// Checks whether the current user may access the given URL with this request's HTTP
			// method.
			urlAuth = UserUtil.checkAuthentication(url, request.getMethod());
		}
		if (StringUtil.isNotNull(role)) {
			// Several roles are passed separated by ";", for example "roleA;roleB". The JSON
			// "status" field below reports "1" if either this role check or the URL check passed.
			roleAuth = UserUtil.checkRoles(ArrayUtil.convertArrayToList(role
					.split(";")));
		}
		auth = urlAuth || roleAuth;
		JSONObject rs = new JSONObject();
		if (auth) {
			rs.put("status", "1");
			rs.put("msg", "权限校验通过!");
		} else {
			rs.put("status", "0");
			rs.put("msg", "权限校验不通过!");
		}
		// The result goes out as a JSON string labelled text/plain, and no forward is returned, so
		// the caller reads the body directly.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/plain");
		response.getWriter().write(rs.toString());
	}

	/**
	 * 重写所有新建模板系统模板
	 */
	public ActionForward reWriteAllTempates(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		TimeCounter.logCurrentTime("Action-reWriteAllTempates", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// The operation log is annotated only when logging is enabled for this kind of
			// URL-parameter operation.
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin"));
			}
			// Any exception from the bulk rewrite is caught and turned into a page message, so the
			// method picks the "failure" forward instead of letting the exception escape.
			getSysFormTempateJspUpdateService().updateAllTemplateJsp();
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-reWriteAllTempates", false,
				getClass());
		// Both branches save a return page with the same button, so the user sees the collected
		// messages whichever forward is chosen.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).save(request);
			return mapping.findForward("failure");
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).save(request);
			return mapping.findForward("success");
		}
	}

	/**
	 * 清除过时数据
	 */
	public ActionForward cleadOldData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("Action-reWriteAllTempates", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ISysFormTemplateService sysFormTemplateService = (ISysFormTemplateService) SpringBeanUtil
					.getBean("sysFormTemplateService");
			// Errors are collected the same way as in the rewrite action. On success, though, no
			// return page is saved before forwarding.
			sysFormTemplateService.clearOldData();

		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-reWriteAllTempates", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("success");
		}
	}

	/**
	 * @see 获取使用指定通用模板的单据列表
	 */
	public ActionForward getTemplateRefCommon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		TimeCounter.logCurrentTime("Action-getTemplateRefCommon", true,
				getClass());

		// 记录操作
		UserOperHelper.setModelNameAndModelDesc(SysFormTemplate.class.getName());

		KmssMessages messages = new KmssMessages();
		try {
			// Paging and sort order come from the request. A non-numeric pageno or rowsize throws
			// here and is reported through the catch below.
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			String commonId = request.getParameter("commonId");
			StringBuffer sb = new StringBuffer();
			// The common template's ID is bound as a named parameter instead of being pasted into
			// the where clause.
			sb.append("fdCommonTemplate.fdId = :commonId");
			hqlInfo.setWhereBlock(sb.toString());
			hqlInfo.setParameter("commonId", commonId);

			Page page = ((ISysFormTemplateService) SpringBeanUtil
					.getBean("sysFormTemplateService")).findPage(hqlInfo);
			// 显示详细内容
			getDetailInfo(page, request);
			request.setAttribute("queryPage", page);
			// modelName selects the dictionary model whose URL is trimmed at its "?" to give the
			// list page its base action path. For example "/x/y.do?method=view" becomes "/x/y.do".
			String modelName = request.getParameter("modelName");
			SysDictModel model = SysDataDict.getInstance().getModel(modelName);
			String url = model.getUrl();
			String actionUrl = url.substring(0, url.indexOf("?"));
			request.setAttribute("actionUrl", actionUrl);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-getTemplateRefCommon", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("refList");
		}
	}

	/**
	 * @param request
	 * @return
	 * @see 创建一个用来查询分页的条件
	 */
	private HQLInfo buildPageHQLInfo(HttpServletRequest request) {
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		boolean isReserve = false;
		// Only "down" (in any case) reverses the order. Any other value, or none, keeps ascending
		// order.
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		// Defaults are page 0 and the system-configured row size. They are replaced only by
		// non-empty parameters.
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// An order clause that fails the pattern is dropped, which leaves the query's default
		// ordering.
		if (orderby != null
				&& !ORDER_BY_PATTERN.matcher(orderby.trim()).matches()) {
			orderby = null;
		}
		// The suffix is added after the pattern check. For "fdId, docCreateTime" with ordertype
		// "down", the result is "fdId, docCreateTime desc", and in HQL that descends only the last
		// column.
		if (isReserve && orderby != null) {
			orderby += " desc";
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}

	/**
	 * @param page
	 * @see 获得表单模板的详细信息：文档主题
	 */
	private void getDetailInfo(Page page, HttpServletRequest request) {
		// 文档主题
		List<SysFormTemplate> sysFormTemplates = page.getList();
		// Records the listed templates in the operation log before their subjects are looked up.
		UserOperHelper.logFindAll(page.getList(), SysFormTemplate.class
				.getName());

		Map<String, String> subjectMap = new HashMap<String, String>();
		for (SysFormTemplate sysFormTemplate : sysFormTemplates) {
			IBaseModel model = null;
			// Each template points to its owning document through fdModelId and fdModelName. That
			// document is loaded through the template service's DAO, using those two values.
			try {
				model = ((ISysFormTemplateService) SpringBeanUtil
						.getBean("sysFormTemplateService"))
						.getBaseDao()
						.findByPrimaryKey(sysFormTemplate.getFdModelId(),
								sysFormTemplate.getFdModelName(), true);

			} catch (Exception e) {
				// A failed lookup is logged only at debug level and leaves model null, so one
				// unloadable document does not stop the rest of the list.
				logger.debug(sysFormTemplate.getFdId() + "所在模块:"
						+ sysFormTemplate.getFdModelName() + "已经被移除,忽略......", e);
			}
			if (model != null) {
				// Subjects are XML-escaped before the page renders them, and the map is keyed by
				// the template's own fdId.
				String docSubject = getDocSubject(model);
				subjectMap.put(sysFormTemplate.getFdId(),
						StringUtil.XMLEscape(docSubject));
			} else {
				// Missing documents get a fixed placeholder text rather than being left out, so
				// every template on the page has an entry in subjectMap.
				subjectMap.put(sysFormTemplate.getFdId(), "【模板不存在】");
			}
		}
		request.setAttribute("subjectMap", subjectMap);
	}

	/**
	 * 返回业务流模型的名称
	 * 
	 * @param mainModel
	 * @return
	 */
	@SuppressWarnings({ "unused" })
	private String getDocSubject(IBaseModel mainModel) {
		// Subjects are tried in this order: the document's own subject interface, then the
		// dictionary's display property, then "docSubject", then "fdName". If all of them fail,
		// the result is null.
		if (mainModel instanceof IDocSubjectModel) {
			return ((IDocSubjectModel) mainModel).getDocSubject();
		}
		String className = ModelUtil.getModelClassName(mainModel);
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
				className);
		// Models without a dictionary entry, or without a display property, skip directly to the
		// generic property names.
		if (sysDictModel != null) {
			String displayProperty = sysDictModel.getDisplayProperty();
			if (StringUtil.isNotNull(displayProperty)) {
				// A missing property or a non-String value throws inside the try. The exception is
				// swallowed, and the next fallback is tried.
				try {
					return (String) PropertyUtils.getSimpleProperty(mainModel,
							displayProperty);
				} catch (Exception e) {
				}
			}
		}
		// "fdName" is tried only when reading "docSubject" throws. A docSubject that exists but is
		// null is returned as null.
		try {
			return (String) PropertyUtils.getSimpleProperty(mainModel,
					"docSubject");
		} catch (Exception e) {
			try {
				return (String) PropertyUtils.getSimpleProperty(mainModel,
						"fdName");
			} catch (Exception e1) {
			}
		}
		return null;
	}

	/**
	 * 调用IDGenerator.generateID()生成id 用于新建文档时，获取默认id
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void generateID(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Writes one new ID as the whole response body, with no JSON wrapping.
		response.getWriter().print(IDGenerator.generateID());
	}

	public void batchGenerateId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 默认生成个数
		int defaultSize = 10;
		String sizeStr = request.getParameter("size");
		// The pattern also matches an empty string, so the isNotNull test below is what rejects
		// empty or missing sizes.
		Pattern pattern = Pattern.compile("[0-9]*");
		StringBuffer sb = new StringBuffer();
		Matcher matcher = pattern.matcher(sizeStr == null ? "" : sizeStr);
		// The requested size can only raise the count. For example, size=3 still yields 10 IDs,
		// size=25 yields 25, and a digit string beyond the int range makes Integer.valueOf throw.
		if (StringUtil.isNotNull(sizeStr) && matcher.matches()) {
			int size = Integer.valueOf(sizeStr);
			if (size > defaultSize) {
				defaultSize = size;
			}
		}
		// IDs are joined with ";" and have no trailing separator. For example, three IDs give
		// "a;b;c".
		for (int i = 0; i < defaultSize; i++) {
			sb.append(IDGenerator.generateID());
			if (i != (defaultSize - 1)) {
				sb.append(";");
			}
		}
		response.getWriter().print(sb.toString());
	}

	/**
	 * 读取表单定义字段的writeToDb属性
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void isWriteToDb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		String fdId = request.getParameter("id");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// 获取数据字典对象
		DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil
				.getBean("sysFormDictLoadService");
		SysDictExtendModel extendModel = null;
		ISysFormTemplateService sysFormTemplateService = (ISysFormTemplateService) SpringBeanUtil
				.getBean("sysFormTemplateService");
		// The template must exist and must name a form file before a dictionary is loaded.
		// Otherwise extendModel stays null and the response is an empty JSON array.
		if (sysFormTemplateService.getBaseDao().isExist(
				sysFormTemplateService.getBaseDao().getModelName(), fdId)) {
			SysFormTemplate temp = (SysFormTemplate) sysFormTemplateService
					.findByPrimaryKey(fdId);
			String fileName = temp.getFdFormFileName();
			if (StringUtil.isNotNull(fileName)) {
				extendModel = sysFormDictLoadService
						.loadTemplateExtDict(fileName);
			}
		}
		if (extendModel != null) {
			// 获取元数据定义的所有
			for (SysDictCommonProperty dictProperty : extendModel
					.getPropertyList()) {

				// Only extended properties carry a writeToDb flag, so other kinds of property are
				// not reported.
				if (dictProperty instanceof SysDictExtendProperty) {
					Map<String, Object> mapElement = new HashMap<String, Object>();
					mapElement.put("id", dictProperty.getName());
					mapElement.put("writeToDb", ((SysDictExtendProperty) dictProperty).isWriteToDb());
					list.add(mapElement);
					// 如果是子表
					if (dictProperty instanceof SysDictExtendSubTableProperty) {
						// Subtable columns are listed right after their table, with IDs qualified
						// as "table.column".
						List<SysDictCommonProperty> propertyList = ((SysDictExtendSubTableProperty) dictProperty)
								.getElementDictExtendModel().getPropertyList();
						for (SysDictCommonProperty commonProperty : propertyList) {
							if (commonProperty instanceof SysDictExtendProperty) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", dictProperty.getName() + "."
										+ commonProperty.getName());
								map.put("writeToDb", ((SysDictExtendProperty) commonProperty).isWriteToDb());
								list.add(map);
							}
						}
					}
				}
			}
		}
		// The result is a JSON array of {id, writeToDb} objects, printed without a content type
		// being set.
		response.getWriter().print(JSONArray.fromObject(list));
	}

	/**
	 * 点击保存时解析需要的XML信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void parseXML(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		String fdMetadataXml = request.getParameter("fdMetadataXml");
		String fdId = request.getParameter("fdId");
		if (StringUtil.isNotNull(fdMetadataXml)) {
			// Several subforms arrive in one request, joined by "&&" in both parameters. The
			// metadata is URL-decoded again here before it is split.
			fdMetadataXml = URLDecoder.decode(fdMetadataXml, "UTF-8");
			String[] xml = fdMetadataXml.split("&&");
			String[] subFormIds = fdId.split("&&");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// 获取数据字典对象
			DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil
					.getBean("sysFormDictLoadService");
			// The subform ID at position i is paired with the XML segment at the same position, so
			// the metadata must split into at least as many segments as fdId.
			for (int i = 0; i < subFormIds.length; i++) {
				// 根据xml的数量循环层数
				SysDictExtendModel extendModel = sysFormDictLoadService
						.loadExistFileDictByXML(xml[i]);
				// Ordinary fields are added before attachments. This lets setAttachmentInfo skip
				// any attachment whose name a field already took in the same subform.
				setListInfo(list, extendModel.getPropertyList(), subFormIds[i]);
				setAttachmentInfo(list, extendModel, subFormIds[i]);
			}
			response.getWriter().print(JSONArray.fromObject(list));
		}
	}

	// 设置流程附件
	private void setAttachmentInfo(List<Map<String, Object>> list,
			SysDictExtendModel extendModel, String subFormId) {
		// Each attachment is checked against every entry already in the list, which makes this a
		// linear scan for each attachment.
		List<SysDictAttachmentProperty> attachmentPropertyList = extendModel
				.getAttachmentPropertyList();
		for (SysDictAttachmentProperty dictProperty : attachmentPropertyList) {
			// 如果子表的ID和主表字段ID重复，排除重复的
			boolean bool = false;
			for (Map<String, Object> map : list) {
				if (map.get("subFormId").equals(subFormId)
						&& map.get("id").equals(dictProperty.getName())) {
					bool = true;
					break;
				}
			}
			if (bool) {
				continue;
			} else {
				// A blank label is replaced by the localized "unnamed" text. A null type becomes
				// "" so the JSON always has a string for it.
				String myname = dictProperty.getLabel();
				if (StringUtil.isNull(myname)) {
					myname = ResourceUtil
							.getString("sys-xform:sysSubFormTemplate.unnamed");
				}
				Map<String, Object> mapElement = new HashMap<String, Object>();
				mapElement.put("subFormId", subFormId);
				mapElement.put("id", dictProperty.getName());
				mapElement.put("label", myname);
				mapElement.put("type", StringUtil.isNull(dictProperty.getType()) ? "" : dictProperty.getType());
				list.add(mapElement);
			}
		}
		// A second pass reads the attachments declared inside each subtable's own dictionary.
		List<SysDictCommonProperty> propertyList = extendModel
				.getPropertyList();
		for (SysDictCommonProperty dictProperty : propertyList) {
			if (dictProperty instanceof SysDictExtendSubTableProperty) {
				SysDictExtendSubTableProperty subTableDictProperty = (SysDictExtendSubTableProperty) dictProperty;
				SysDictExtendModel subTableDictModel = subTableDictProperty
						.getElementDictExtendModel();
				List<SysDictAttachmentProperty> subTableAttachmentPropertyList = subTableDictModel
						.getAttachmentPropertyList();
				// This check compares the bare attachment name, while the entry it adds uses the
				// qualified "table.attachment" ID.
				for (SysDictAttachmentProperty commonProperty : subTableAttachmentPropertyList) {
					boolean bool2 = false;
					for (Map<String, Object> map : list) {
						if (map.get("subFormId").equals(subFormId)
								&& map.get("id").equals(
										commonProperty.getName())) {
							bool2 = true;
							break;
						}
					}
					if (bool2) {
						continue;
					}
					Map<String, Object> map = new HashMap<String, Object>();
					String subname = commonProperty.getLabel();
					if (StringUtil.isNull(subname)) {
						subname = ResourceUtil
								.getString("sys-xform:sysSubFormTemplate.unnamed");
					}
					map.put("subFormId", subFormId);
					map.put("id", dictProperty.getName() + "."
							+ commonProperty.getName());
					map.put("label", subname);
					// Here the type is copied as it is, so it may be null, unlike the top-level
					// attachments above.
					map.put("type", commonProperty.getType());
					list.add(map);
				}
			}
		}
	}

	// 设置返回的一些列表信息
	private void setListInfo(List<Map<String, Object>> list,
			List<SysDictCommonProperty> comPropertyList, String subFormId) {
		// 获取元数据定义的所有
		for (SysDictCommonProperty dictProperty : comPropertyList) {
			// Only extended properties produce entries. Each one records its label, type, required
			// flag and read-only flag.
			if (dictProperty instanceof SysDictExtendProperty) {
				// 如果子表的ID和主表字段ID重复，排除重复的
				boolean bool = false;
				// The same subFormId and id pair is searched for among entries that earlier
				// subforms or earlier fields added.
				for (Map<String, Object> map : list) {
					if (map.get("subFormId").equals(subFormId)
							&& map.get("id").equals(dictProperty.getName())) {
						bool = true;
						break;
					}
				}
				// A subtable is added even when its name is already in the list, so its columns
				// below are still processed.
				if (!bool || dictProperty instanceof SysDictExtendSubTableProperty) {
					String myname = ((SysDictExtendProperty) dictProperty)
							.getLabel();
					if (StringUtil.isNull(myname)) {
						myname = ResourceUtil
								.getString("sys-xform:sysSubFormTemplate.unnamed");
					}
					Map<String, Object> mapElement = new HashMap<String, Object>();
					mapElement.put("subFormId", subFormId);
					mapElement.put("id", dictProperty.getName());
					mapElement.put("label", myname);
					mapElement.put("type", StringUtil.isNull(dictProperty.getType()) ? "" : dictProperty.getType());
					// The "required" key reflects the property's not-null setting, and "ReadOnly"
					// keeps its capital R as written.
					mapElement.put("required", dictProperty.isNotNull());
					mapElement.put("ReadOnly", dictProperty.isReadOnly());
					list.add(mapElement);
					// 如果是子表
					if (dictProperty instanceof SysDictExtendSubTableProperty) {
						// 排除ID重复
						List<SysDictCommonProperty> propertyList = ((SysDictExtendSubTableProperty) dictProperty)
								.getElementDictExtendModel().getPropertyList();
						// Each column is checked by its bare name but stored under "table.column".
						// For example, column "amount" in table "items" becomes "items.amount".
						for (SysDictCommonProperty commonProperty : propertyList) {
							if (commonProperty instanceof SysDictExtendProperty) {
								boolean bool2 = false;
								for (Map<String, Object> map : list) {
									if (map.get("subFormId").equals(subFormId)
											&& map.get("id").equals(
													commonProperty.getName())) {
										bool2 = true;
										break;
									}
								}
								if (bool2) {
									continue;
								}
								Map<String, Object> map = new HashMap<String, Object>();
								String subname = ((SysDictExtendProperty) commonProperty)
										.getLabel();
								if (StringUtil.isNull(subname)) {
									subname = ResourceUtil
											.getString("sys-xform:sysSubFormTemplate.unnamed");
								}
								map.put("subFormId", subFormId);
								// Columns carry the same keys as top-level fields. Their type is
								// copied without the empty-string substitution used for fields.
								map.put("id", dictProperty.getName() + "."
										+ commonProperty.getName());
								map.put("label", subname);
								map.put("type", commonProperty.getType());
								map.put("required", commonProperty.isNotNull());
								map.put("ReadOnly", commonProperty.isReadOnly());
								list.add(map);
							}
						}
					}
				}
			}
		}
	}
}
