/*
 * Serves the stored history versions of form templates. getDataList lists one page of history
 * records for a template, together with their change logs. getVersionDataByField collects the form
 * file paths of main documents whose display property contains a search text, then lists the
 * history versions stored under those paths. update saves an edited history. For mode 4 it first
 * merges the sibling sub-form histories into the default sub-form history. It then rebuilds the
 * print fragment links, stamps the time and user, generates output, logs the change, overwrites
 * files and refreshes the language cache, and only then persists. buildBaseHQL supplies paging and
 * ordering to both query paths, and detailWithData turns the records into row maps for both
 * listings.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormTemplateHistoryDao;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateHistoryForm;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormModifiedLog;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.ISysFormModifiedLogService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateHistoryService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetHistoryService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetTemplateService;
import com.selnotix.kmss.sys.xform.service.FileService;
import com.selnotix.kmss.sys.xform.util.LangCacheManager;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.filter.security.ConverterContext;
import com.selnotix.kmss.web.filter.security.ConvertorBase64x;
import com.selnotix.kmss.web.filter.security.IConvertor;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import com.selnotix.kmss.util.ClassUtils;

public class SysFormTemplateHistoryServiceImp extends BaseServiceImp
		implements IXMLDataBean, ISysFormTemplateHistoryService {
	private static final Log logger = LogFactory
			.getLog(SysFormTemplateHistoryServiceImp.class);

	private SysFormGenerateService sysFormGenerateService;

	private FileService fileService;

	/**
	 * Used only by convertFormToModel, and only on designer HTML whose value starts with this
	 * converter's prefix; it is created once and shared by every call on this service.
	 */
	private final IConvertor convert = new ConvertorBase64x();

	private ISysFormTemplateService sysFormTemplateService;

	private ISysFormFragmentSetHistoryService sysFormFragmentSetHistoryService;

	private ISysFormFragmentSetTemplateService fragmentSetTemplateService;

	private ISysFormModifiedLogService sysFormModifiedLogService;

	public void setFileService(FileService fileService) {
		this.fileService = fileService;
	}

	public void setSysFormGenerateService(
			SysFormGenerateService sysFormGenerateService) {
		this.sysFormGenerateService = sysFormGenerateService;
	}

	public void setSysFormTemplateService(
			ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}

	/**
	 * Looked up lazily from Spring by bean name on first use and cached in the field, since no
	 * setter injects it; later calls reuse the cached bean.
	 */
	public ISysFormFragmentSetHistoryService getSysFormFragmentSetHistoryService() {
		if (sysFormFragmentSetHistoryService == null) {
			sysFormFragmentSetHistoryService = (ISysFormFragmentSetHistoryService) SpringBeanUtil
					.getBean("sysFormFragmentSetHistoryService");
		}
		return sysFormFragmentSetHistoryService;
	}

	/**
	 * Same lazy lookup as above, but the bean name "sysFragmentSetTemplateService" differs from
	 * the field name, so renaming either side breaks the lookup.
	 */
	public ISysFormFragmentSetTemplateService getFragmentSetTemplateService() {
		if (fragmentSetTemplateService == null) {
			fragmentSetTemplateService = (ISysFormFragmentSetTemplateService) SpringBeanUtil
					.getBean("sysFragmentSetTemplateService");
		}
		return fragmentSetTemplateService;
	}

	public void setSysFormModifiedLogService(
			ISysFormModifiedLogService sysFormModifiedLogService) {
		this.sysFormModifiedLogService = sysFormModifiedLogService;
	}

	/**
	 * Returns one map per shown history row, followed by one extra map holding only maxResults,
	 * the total row count; callers must read the last element as the count, e.g. two rows out of
	 * 15 give a list of three with the last being {maxResults: 15}.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String isCommonTemplate = requestInfo.getParameter("isCommonTemplate");
		List returnDataList = new ArrayList();
		String modelName = "";
		HQLInfo hqlInfo = buildBaseHQL(requestInfo.getRequest());
		Boolean isCommonTemplateHistory = false;
		//是否是公用模板
		if (StringUtil.isNotNull(isCommonTemplate)
				&& isCommonTemplate.equalsIgnoreCase("true")) {
			modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory";
			// Common template history is matched by its template and key alone and has no mode
			// restriction.
			hqlInfo.setWhereBlock("fdTemplate.fdId = :templateId and fdKey = :key");
			isCommonTemplateHistory = true;
		} else {
			modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory";
			// Ordinary history matches fdModelId against the templateId parameter and
			// fdTemplate.fdId against fdTemplateId, and keeps only modes 3 and 4.
			hqlInfo.setWhereBlock("fdModelId = :templateId and fdKey = :key and fdTemplate.fdId = :fdTemplateId and fdMode in (3, 4)");
		}

		String templateId = requestInfo.getParameter("templateId");

		String fdTemplateId = requestInfo.getParameter("fdTemplateId");

		String key = requestInfo.getParameter("key");
		// Missing parameters are only logged; the query still runs with the null values bound.
		if (StringUtil.isNull(templateId) || StringUtil.isNull(key)) {
			logger.warn("模板Id或者模板的关键字不能为空！");
		}

		hqlInfo.setModelName(modelName);
		hqlInfo.setParameter("templateId", templateId);
		// 公用模板的历史 无此参数
		if (!isCommonTemplateHistory) {
			hqlInfo.setParameter("fdTemplateId", fdTemplateId);
		}
		hqlInfo.setParameter("key", key);
		// Replaces any order taken from the request by buildBaseHQL, so this list is always sorted
		// by descending fdId.
		hqlInfo.setOrderBy("fdId desc");
		Page results = findPage(hqlInfo);

		returnDataList.addAll(detailWithData(results.getList(),isCommonTemplateHistory));
		// The count comes from the page, not from the rows returned, since detailWithData may drop
		// records.
		Map node = new HashMap();
		node.put("maxResults", results.getTotalrows());
		returnDataList.add(node);
		return returnDataList;
	}

	/**
	 * 根据页面传递的参数，组装基本的hql对象
	 */
	private HQLInfo buildBaseHQL(HttpServletRequest request) {
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		boolean isReserve = false;
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		// Page number defaults to 0 and row size to the system setting; a non-numeric pageno or
		// rowsize makes Integer.parseInt throw NumberFormatException.
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}

		// 排序字段只允许属性路径
		if (orderby != null
				&& !orderby.trim().matches("[\\w.]+(\\s*,\\s*[\\w.]+)*")) {
			// Only a comma-separated list of word or dotted property paths is kept; "fdId,
			// fdTemplate.fdName" passes, while "fdId desc" fails because of the space and becomes
			// null, leaving no order.
			orderby = null;
		}

		// "desc" is appended only when ordertype is "down" and an order field survived the check
		// above.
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
	 * 查询后生数据
	 */
	private List detailWithData(List<?> results,Boolean isCommonTemplateHistory) {
		// getVersionDataByField passes null, which is treated as ordinary (non-common) history, so
		// its rows get the mode filter below.
		if (isCommonTemplateHistory == null) {
			isCommonTemplateHistory = false;
		}
		List returnDataList = new ArrayList();
		for (int i = 0; i < results.size(); i++) {
			Map node = new HashMap();
			BaseFormTemplateHistory baseFormTemplateHistory =
                    (BaseFormTemplateHistory) results.get(i);
            // 非公用模板只展示模式为3或4的记录
			if (!isCommonTemplateHistory
					&& !baseFormTemplateHistory.getFdMode().equals(3)
					&& !baseFormTemplateHistory.getFdMode().equals(4)) {
				// For ordinary history, a record whose mode is neither 3 nor 4 is skipped, so the
				// returned list can be shorter than results.
				continue;
			}
			node.put("fdId", baseFormTemplateHistory.getFdId());
			node.put("fdTemplateEdition",
					baseFormTemplateHistory.getFdTemplateEdition());
			// The time is formatted with the resource pattern date.format.datetime, the same one
			// used for the change logs.
			node.put("fdAlterTime", DateUtil.convertDateToString(
					baseFormTemplateHistory.getFdAlterTime(),
					ResourceUtil.getString("date.format.datetime")));
			// Rows without an alteror get an empty name rather than no key, so every row carries
			// fdAlterorName.
			if (((BaseFormTemplateHistory) results.get(i)).getFdAlteror() != null) {
				node.put("fdAlterorName",
						baseFormTemplateHistory.getFdAlteror()
								.getFdName());
			} else {
				node.put("fdAlterorName", "");
			}
			// 获取修改日志
			detailWithLog(node, baseFormTemplateHistory);

			returnDataList.add(node);
		}
		return returnDataList;
	}

	/**
	 * Adds an mLogs entry holding a JSON array text of id, creator name and creation time for each
	 * change log that findFormMLog returns for this history. Any exception, such as a log without
	 * a creator, is caught and logged, so that row simply has no mLogs key and the rest of the
	 * listing still returns.
	 */
	private void detailWithLog(Map templateInfo,
			BaseFormTemplateHistory formTemplateHistory) {
		List formMLogs = new ArrayList();
		try {
			Page formMLogPage = sysFormModifiedLogService
					.findFormMLog(formTemplateHistory);
			formMLogs = formMLogPage.getList();
			JSONArray returnMLogs = new JSONArray();
			for (int i = 0; i < formMLogs.size(); i++) {
				SysFormModifiedLog formMLog = (SysFormModifiedLog) formMLogs
						.get(i);
				JSONObject mlog = new JSONObject();
				mlog.put("fdId", formMLog.getFdId());
				mlog.put("fdAlterorName", formMLog.getDocCreator().getFdName());
				mlog.put("fdAlterTime", DateUtil.convertDateToString(formMLog
						.getDocCreateTime(), ResourceUtil
						.getString("date.format.datetime")));
				returnMLogs.add(mlog);
			}
			templateInfo.put("mLogs", returnMLogs.toString());

		} catch (Exception e) {
			logger.error("根据历史表单id=" + formTemplateHistory.getFdId() + "获取变更日志异常",
					e);
		}

	}

	/**
	 * The order matters: sub-form merging and fragment links must finish before generation,
	 * logging and file overwrite, which all read the prepared history, and the record is persisted
	 * last.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysFormTemplateHistory formTemplate = (SysFormTemplateHistory) modelObj;
		// 子表的时候进行所有子表合并
		if (formTemplate.getFdMode().intValue() == 4) {
			updateSubForm(formTemplate);
		}
		// 局部打印片段
		updateFragment(formTemplate);
		// Stamped after the merge so that the saved history and its change log carry the current
		// user and time.
		formTemplate.setFdAlterTime(new Date());
		formTemplate.setFdAlteror(UserUtil.getUser());
		// 按需生成
		sysFormGenerateService.execGenerate(formTemplate);
		// 保存变更日志
		sysFormModifiedLogService.saveFormModify(formTemplate);
		// 将历史文件替换到文件之下
		fileService.overWrite(formTemplate);
		// The common template link is cleared on every save before the record is persisted.
		formTemplate.setFdCommonTemplate(null);
		// 更新缓存
		if (formTemplate.getFdMode().intValue() != 4) {
			// Mode 4 is skipped here because updateSubForm already cached the merged languages
			// under the default sub-form's file name.
			String fdContent = formTemplate.getFdMultiLangContent();
			LangCacheManager.putCache(formTemplate.getFdFormFileName(),
					LangUtil.convertStringToMap(fdContent));
		}
		super.update(modelObj);
	}

	/**
	 * Loads all sibling sub-form histories from the DAO and looks up the default sub-form id
	 * through the template service by fdModelId. The non-default histories are merged into the
	 * default one.
	 */
	private void updateSubForm(SysFormTemplateHistory formTemplate)
			throws Exception {
		List<SysFormTemplateHistory> allForms = ((ISysFormTemplateHistoryDao) getBaseDao())
				.findSubforms(formTemplate);
		List<SysFormTemplateHistory> subforms = new ArrayList<SysFormTemplateHistory>();
		// 获取子表对应默认子表单ID
		String defaultId = sysFormTemplateService
				.getDefaultSubFormIdByTemplateId(formTemplate.getFdModelId());
		SysFormTemplateHistory defaultHistory = null;
		SysFormTemplateHistory otherHistory = null;
		for (SysFormTemplateHistory his : allForms) {
			// 默认子表单排除
			if (defaultId.equals(his.getFdTemplate().getFdId())) {
				// Only one history is kept as the default; if several matched, the last one wins.
				defaultHistory = his;
			} else {
				subforms.add(his);
				if (otherHistory == null) {
					otherHistory = his;
				}
			}
		}
		// Without a default sub-form history nothing is merged or cached here, and update goes on
		// with the edited record unchanged.
		if (defaultHistory == null) {
			return;
		}
		if (otherHistory != null) {
			// 合并子表历史表单
			mergeXml(subforms, defaultHistory);
			// If the edited history is the default one, its languages are merged over the first
			// other sub-form's; otherwise they are merged over the default's. For example, editing
			// default D with siblings A and B merges D onto A, while editing A merges A onto D.
			String lang = mergeMultiLang(formTemplate,
					(formTemplate.getFdId().equals(defaultHistory.getFdId())) ? otherHistory
							: defaultHistory);
			LangCacheManager.putCache(defaultHistory.getFdFormFileName(),
					LangUtil.convertStringToMap(lang));
			// Every sibling other than the edited one gets the merged languages and a new time,
			// and is saved through the DAO here; the edited one only gets the value in memory and
			// is saved by update.
			for (SysFormTemplateHistory his : allForms) {
				// 保存其他子表单
				if (!formTemplate.getFdId().equals(his.getFdId())) {
					his.setFdMultiLangContent(lang);
					his.setFdAlterTime(new Date());
					getBaseDao().update(his);
				} else {
					formTemplate.setFdMultiLangContent(lang);
				}
			}
		} else {
			// With no other sub-forms there is nothing to merge, so the default history's own
			// languages are cached.
			LangCacheManager.putCache(defaultHistory.getFdFormFileName(),
					LangUtil.convertStringToMap(defaultHistory
							.getFdMultiLangContent()));
		}
	}

	/**
	 * Both arguments hold JSON arrays of language entries keyed by c_id. Each entry from the first
	 * replaces the second's entry with the same c_id in place, or else is appended. For example,
	 * [a1, c] over [a0, b] gives [a1, b, c]. Entries with an empty c_id are always appended.
	 */
	private String mergeMultiLang(SysFormTemplateHistory formTemplate,
			SysFormTemplateHistory defaultHistory) {
		JSONArray langs = JSONArray
				.fromObject(formTemplate.getFdMultiLangContent());
		JSONArray defLangs = JSONArray
				.fromObject(defaultHistory.getFdMultiLangContent());
		for (int i = 0; i < langs.size(); i++) {
			boolean isAdd = true;
			JSONObject newLang = langs.getJSONObject(i);
			String controlId = newLang.getString("c_id");
			for (int j = 0; j < defLangs.size(); j++) {
				JSONObject defLang = defLangs.getJSONObject(j);
				// 主表和子表中的控件Id不会重复的 有一个控件ID存在认为其语言种文本框在主表中存储
				if (StringUtil.isNotNull(controlId)
						&& controlId.equals(defLang.getString("c_id"))) {
					defLangs.set(j, newLang);
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				defLangs.add(newLang);
			}
		}
		return defLangs.toString();
	}

	/**
	 * The default history's XML is the base. For each sub-form, every named top-level element is
	 * cloned into it if no element of that name exists yet. For extendSubTableProperty elements
	 * whose name already exists, only their named children are merged. For example, a main table
	 * t1 with children x and y, merged with a sub t1 holding y and z, gains z. Unnamed elements
	 * are skipped.
	 */
	private void mergeXml(
			List<SysFormTemplateHistory> subforms,
			SysFormTemplateHistory defaultHistory) throws Exception {
		Document mainDoc = DocumentHelper
				.parseText(defaultHistory.getFdMetadataXml());
		Element mainRoot = mainDoc.getRootElement();
		for (SysFormTemplateHistory template : subforms) {
			Document subDoc = DocumentHelper.parseText(template
					.getFdMetadataXml());
			Element subRoot = subDoc.getRootElement();
			Iterator<Element> subIt = subRoot.elementIterator();
			while (subIt.hasNext()) {
				Element subEle = subIt.next();
				if (subEle.attribute("name") == null) {
					continue;
				}
				if ("extendSubTableProperty".equals(subEle.getName())) {
					boolean isExit = false;
					Iterator<Element> mainIt = mainRoot.elementIterator();
					while (mainIt.hasNext()) {
						Element mainSubTab = mainIt.next();
						if (mainSubTab.attribute("name") != null
								&& subEle
										.attribute("name")
										.getValue()
										.equals(
												mainSubTab
														.attribute(
																"name")
														.getValue())) {
							// 合并两个子表
							List<Element> subElements = subEle.elements();
							List<Element> mainElements = mainSubTab.elements();
							for (Element subE : subElements) {
								if (subE.attribute("name") == null) {
									continue;
								}
								boolean isInSubTb = false;
								for (Element mainE : mainElements) {
									if (mainE.attribute("name") != null
											&& subE
													.attribute("name")
													.getValue()
													.equals(
															mainE
																	.attribute(
																			"name")
																	.getValue())) {
										isInSubTb = true;
										break;
									}
								}
								if (!isInSubTb) {
									mainSubTab.add((Element) subE.clone());
								}
							}
							isExit = true;
							break;
						}
					}
					if (!isExit) {
						mainRoot.add((Element) subEle.clone());
					}
				} else {
					boolean isExit = false;
					Iterator<Element> mainIt = mainRoot.elementIterator();
					while (mainIt.hasNext()) {
						Element mainEle = mainIt.next();
						if (mainEle.attribute("name") != null
								&& subEle
										.attribute("name")
										.getValue()
										.equals(
												mainEle.attribute("name")
														.getValue())) {
							isExit = true;
							break;
						}
					}
					if (!isExit) {
						mainRoot.add((Element) subEle.clone());
					}
				}
			}
		}
		// Only the in-memory default history is changed; it reaches the database through the DAO
		// loop in updateSubForm, or through update when it is the edited record.
		defaultHistory.setFdMetadataXml(mainRoot.asXML());
	}

	// 更新局部打印片段
	private void updateFragment(SysFormTemplateHistory formTemplate)
			throws Exception {
		// The id string is handed as-is to getLatestHistoryVersionByIds, which resolves it to the
		// latest fragment set histories.
		String fdFragmentSetIds = formTemplate.getFdFragmentSetIds();
		List<SysFormFragmentSetHistory> historys = new ArrayList<SysFormFragmentSetHistory>();
		if (StringUtil.isNotNull(fdFragmentSetIds)) {
			// 在添加局部打印片段关系时传的是片段模板ID 片段模板历史Id
			historys = getSysFormFragmentSetHistoryService()
					.getLatestHistoryVersionByIds(fdFragmentSetIds);
			List fragmentSetHistorys = formTemplate.getSysFormFragmentSetHistorys();
			// The current links are cleared before the list is replaced, so previously linked
			// fragments that are not in the id string are dropped.
			fragmentSetHistorys.clear();
			formTemplate.setSysFormFragmentSetHistorys(historys);

			// 设置主表单名称
			formTemplate.setFdMainModelName(formTemplate.getFdMainModelName());
			// 更新局部打印片段表单
			getFragmentSetTemplateService()
					.addOrUpdateByTemplateHistory(formTemplate);
		} else {
			// With no ids, all fragment links are cleared and the fragment templates tied to this
			// history are deleted.
			List fragmentSetHistorys = formTemplate.getSysFormFragmentSetHistorys();
			fragmentSetHistorys.clear();
			// 算是直接删除
			getFragmentSetTemplateService().delete(formTemplate);
		}

	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysFormTemplateHistoryForm hisForm = (SysFormTemplateHistoryForm) form;
		String designHtml = hisForm.getFdDesignerHtml();
		// Designer HTML carrying the converter prefix is converted, with a context naming the
		// field and the request, before the default form-to-model copy; other values pass through
		// untouched.
		if (StringUtil.isNotNull(designHtml)
				&& designHtml.startsWith(convert.getPrefix())) {
			hisForm.setFdDesignerHtml(convert.convert(designHtml,
					new ConverterContext("fdDesignerHtml", requestContext
							.getRequest())));
		}
		return super.convertFormToModel(form, model, requestContext);
	}

	@Override
	public List getVersionDataByField(HttpServletRequest request)
			throws Exception {
		List dataList = new ArrayList();

		// The search runs in two steps: first the file paths of the matching main documents, then
		// the history versions stored under those paths.
		List fileNameList = getExtendFileNamesByField(request);
		List versionList = getHistoryVersionListByFileName(fileNameList,
				request);
		dataList = detailWithData(versionList,null);

		return dataList;
	}

	private List getHistoryVersionListByFileName(List fileNameList,
			HttpServletRequest request) throws Exception {
		// Paging and ordering come from the request, so only one page of history versions is
		// returned.
		HQLInfo hql = buildBaseHQL(request);
        List historyVersionList = new ArrayList();
		String historyModelName = "com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory";
		hql.setModelName(historyModelName);
		StringBuffer where = new StringBuffer();
		if (fileNameList.size() > 0) {
			for (int i = 0; i < fileNameList.size(); i++) {
				String fileName = (String) fileNameList.get(i);
				// 要排除common开头的类型
				if (fileName.indexOf("xform/common") < 0) {
					if (where.length() > 0) {
						where.append(" or ");
					}
					where.append(hql.getModelTable()
							+ ".fdFormFileName = :fileName" + i);
					hql.setParameter("fileName" + i, fileName);
				}
			}
			// If every path was excluded, an empty list is returned without running a query.
			if (where.length() == 0) {
				return historyVersionList;
			}
			// The OR group is bracketed so that the mode filter applies to every file name.
			hql.setWhereBlock("(" + where.toString() + ") and "
					+ hql.getModelTable() + ".fdMode in (3, 4)");
			Page historyPage = findPage(hql);
			historyVersionList.addAll(historyPage.getList());
			return historyVersionList;
		} else {
			return historyVersionList;
		}
	}

	private List getExtendFileNamesByField(HttpServletRequest request)
			throws Exception {
		String field = request.getParameter("field");
		String mainModelName = request.getParameter("mainModelName");
		String fdTemplateId = request.getParameter("fdId");
		String templateField = "";
		// 流程模块定义属性
		List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance().getAllFlowDef();
		// The first flow definition whose model name equals mainModelName supplies the template
		// property; if none matches, templateField stays empty.
		for (int i = 0; i < allFlowDef.size(); i++) {
			SysCfgFlowDef node = allFlowDef.get(i);
			if (node.getModelName().equals(mainModelName)) {
				templateField = node.getTemplatePropertyName();
				break;
			}
		}
		// The instance is created only for the readable-property check below.
		IBaseModel mainModel = (IBaseModel) ClassUtils.forName(mainModelName)
				.newInstance();
		SysDictModel model = SysDataDict.getInstance()
				.getModel(mainModelName);
		String subject = model.getDisplayProperty();
		HQLInfo hql = new HQLInfo();
		hql.setModelName(mainModelName);
		String where = "";
		// A condition is added only when the dictionary's display property is readable and a
		// search text is given; otherwise the where block stays empty.
		if (PropertyUtils.isReadable(mainModel, subject)) {
			if (StringUtil.isNotNull(field)) {
				where += hql.getModelTable() + "." + subject + " like :field";
				hql.setParameter("field", "%" + field + "%");
				// The template condition is added only along with the text filter, and only for
				// modules that have a flow definition.
				if (StringUtil.isNotNull(templateField)) {
					where += " and " + hql.getModelTable() + "."
							+ templateField + ".fdId = :fdTemplateId";
					hql.setParameter("fdTemplateId", fdTemplateId);
				}
			}
		} else {
			logger.info(mainModel + "模块的数据字典书写不规范！");
		}
		hql.setWhereBlock(where);
		List resultList = findList(hql);
		List fileNameList = new ArrayList();
		for (int i = 0; i < resultList.size(); i++) {
			Object extendModel = resultList.get(i);
			// Only results implementing IExtendDataModel contribute a path; duplicate paths are
			// dropped and the order of first appearance is kept.
			if (extendModel instanceof IExtendDataModel) {
				String fileName = ((IExtendDataModel) extendModel)
						.getExtendFilePath();
				if (!fileNameList.contains(fileName)) {
					fileNameList.add(fileName);
				}
			}
		}
		return fileNameList;

	}

}
