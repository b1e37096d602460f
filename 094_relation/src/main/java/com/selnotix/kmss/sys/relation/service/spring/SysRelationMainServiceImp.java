/*
 * Builds paged lists of items related to a document and saves the relation settings behind them.
 * Saved paths load the current document from request parameters, pick its stored relation entry
 * and fill a page by the entry kind an fdType code selects: condition search, full-text search,
 * external engine, static links, linked documents, main data, people or a chart. Preview paths
 * take a loadIndex and read the same settings from entry[n]. request parameters instead. Searches
 * work by writing indexed parameters into the shared RequestContext before SearchHQLUtil or the
 * searchBuilder run. Saving validates linked documents, records main-data uses and flags mutual
 * links.
 */
package com.selnotix.kmss.sys.relation.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseCoreDao;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.plugins.SearchHQLUtil;
import com.selnotix.kmss.plugins.interfaces.ISearchCondition;
import com.selnotix.kmss.sys.config.design.SysCfgRelation;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.ftsearch.db.service.SearchBuilder;
import com.selnotix.kmss.sys.ftsearch.util.SysFtsearchUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.relation.dao.ISysRelationMainDao;
import com.selnotix.kmss.sys.relation.forms.SysRelationEntryForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationStaticNewForm;
import com.selnotix.kmss.sys.relation.interfaces.ISearchExternalData;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationExtendSearchBean;
import com.selnotix.kmss.sys.relation.interfaces.SearchCondition;
import com.selnotix.kmss.sys.relation.interfaces.SearchResults;
import com.selnotix.kmss.sys.relation.model.SysRelationCondition;
import com.selnotix.kmss.sys.relation.model.SysRelationDoc;
import com.selnotix.kmss.sys.relation.model.SysRelationEntry;
import com.selnotix.kmss.sys.relation.model.SysRelationForeignModule;
import com.selnotix.kmss.sys.relation.model.SysRelationFtsearch;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.relation.model.SysRelationMainData;
import com.selnotix.kmss.sys.relation.model.SysRelationMainDataPreview;
import com.selnotix.kmss.sys.relation.model.SysRelationStaticNew;
import com.selnotix.kmss.sys.relation.model.SysRelationText;
import com.selnotix.kmss.sys.relation.service.ISysRelationForeignModuleService;
import com.selnotix.kmss.sys.relation.service.ISysRelationMainService;
import com.selnotix.kmss.sys.relation.service.ISysRelationOverViewService;
import com.selnotix.kmss.sys.relation.util.SysRelationExtendPluginUtil;
import com.selnotix.kmss.sys.relation.util.SysRelationUtil;
import com.selnotix.kmss.sys.relation.web.RelationCondition;
import com.selnotix.kmss.sys.relation.web.RelationEntry;
import com.selnotix.kmss.sys.xform.maindata.interfaces.SysFormMainDataUseData;
import com.selnotix.kmss.sys.xform.maindata.interfaces.SysFormMainDataUseModel;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataUseService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import com.selnotix.kmss.util.ClassUtils;

/**
 * Spring service for SysRelationMain. It needs the application context because several search
 * paths find their target service, search builder or external engine by a bean name that is known
 * only at run time.
 */
public class SysRelationMainServiceImp extends BaseCoreInnerServiceImp implements ISysRelationMainService, ApplicationContextAware {

	private static final Log logger = LogFactory.getLog(SysRelationMainServiceImp.class);

	/**
	 * Injected once by Spring through setApplicationContext. Model service beans named in the data
	 * dictionary, the "searchBuilder" bean and external search engine beans are all looked up here
	 * by name.
	 */
	private ApplicationContext applicationContext;

	/**
	 * Used only by setRelatedType, to find existing static link rows that point back at a
	 * relation's source document.
	 */
	private ISysRelationOverViewService sysRelationOverViewService;

	/**
	 * Records which main-data items a relation uses when a form is converted, and drops those
	 * records by document id in deleteCoreModels.
	 */
	private ISysFormMainDataUseService sysFormMainDataUseService;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setSysRelationOverViewService(ISysRelationOverViewService sysRelationOverViewService) {
		this.sysRelationOverViewService = sysRelationOverViewService;
	}

	public void setSysFormMainDataUseService(ISysFormMainDataUseService sysFormMainDataUseService) {
		this.sysFormMainDataUseService = sysFormMainDataUseService;
	}

	/**
	 * Chooses the list builder from the fdType request parameter. A missing or empty fdType is
	 * treated like "2", the advanced condition search. Any other value, including "6", returns
	 * null instead of an empty page, so callers must handle null.
	 */
	@Override
	public Page findResult(RequestContext requestContext) throws Exception {
		Page page = null;

		String fdType = requestContext.getParameter("fdType");
		if (StringUtil.isNull(fdType) || "2".equals(fdType)) {
			page = findAdvancedResult(requestContext);
		} else if ("1".equals(fdType)) {
			page = findFtSearchResult(requestContext);
		} else if ("3".equals(fdType)) {
			page = findExtendSearchResult(requestContext);
		} else if ("4".equals(fdType)) {
			page = findStaticPageResult(requestContext);
		} else if ("5".equals(fdType)) {
			page = findDocPageResult(requestContext);
		}else if("7".equals(fdType)){
			page=findMainDataResult(requestContext);
		} else if ("8".equals(fdType)) {
			page = findPersonResult(requestContext);
		} else if ("9".equals(fdType)) {
			page = findChartResult(requestContext);
		}
		return page;
	}

	/**
	 * The curr* parameters take precedence over the fd* ones; for example, currModelId "x" with
	 * fdModelId "y" loads "x". The id and the model name must both be present, or null is returned
	 * and no database lookup happens.
	 */
	private IBaseModel getMainModel(RequestContext requestContext) throws Exception {
		String currModelId = requestContext.getParameter("currModelId");
		if (StringUtil.isNull(currModelId)) {
			currModelId = requestContext.getParameter("fdModelId");
		}
		String currModelName = requestContext.getParameter("currModelName");
		if (StringUtil.isNull(currModelName)) {
			currModelName = requestContext.getParameter("fdModelName");
		}
		if (StringUtil.isNotNull(currModelId) && StringUtil.isNotNull(currModelName)) {
			return getBaseDao().findByPrimaryKey(currModelId, currModelName, true);
		}
		return null;
	}

	/**
	 * Finds the saved entry that the request is asking about. fdKey is turned into null when
	 * empty, so getCoreModels gets null rather than a blank key. Only the first core model it
	 * returns is used. The entry is then picked by moduleModelId, which is matched against entry
	 * fdIds. Returns null when there is no relation or no entry with that id.
	 */
	private SysRelationEntry getSysRelationEntry(IBaseModel model, RequestContext requestContext) throws Exception {
		String fdKey = requestContext.getParameter("fdKey");
		if (StringUtil.isNull(fdKey)) {
			fdKey = null;
		}
		String moduleModelId = requestContext.getParameter("moduleModelId");
		List<?> coreModels = getCoreModels(model, fdKey);

		SysRelationEntry entry = null;
		if (coreModels != null && !coreModels.isEmpty()) {
			SysRelationMain relation = (SysRelationMain) coreModels.get(0);
			entry = entryList2Map(relation.getFdRelationEntries()).get(moduleModelId);
		}
		return entry;
	}

	/**
	 * Indexes entries by fdId. If two entries share an id, the later one wins. The list must not
	 * be null.
	 */
	private Map<String, SysRelationEntry> entryList2Map(List<SysRelationEntry> list) {
		Map<String, SysRelationEntry> map = new HashMap<String, SysRelationEntry>();
		Iterator<SysRelationEntry> iter = list.iterator();
		while (iter.hasNext()) {
			SysRelationEntry entry = iter.next();
			map.put(entry.getFdId(), entry);
		}
		return map;
	}

	/**
	 * Setting rowsize to the full link count makes getPageByList size a single page to hold every
	 * static link. For example, three links give rowsize "3", so all three come back together
	 * instead of using the default of 10.
	 */
	@Override
	public Page findStaticPageResult(RequestContext requestContext) throws Exception {
		IBaseModel model = getMainModel(requestContext);
		SysRelationEntry entry = getSysRelationEntry(model, requestContext);
		if (entry == null) {
			return Page.getEmptyPage();
		}
		List<SysRelationStaticNew> list = entry.getFdRelationStaticNews();
		List<String[]> results = getOtherUrlList(list);
		requestContext.setParameter("rowsize", String.valueOf(results.size()));
		return getPageByList(results, requestContext);
	}

	/**
	 * Preview version for people. It reads entry[n].personCount groups. Each group carries a
	 * semicolon-separated id list and a name list that are paired by position, so fdPersonIds
	 * "a;b" with fdPersonNames "n1;n2" gives two rows. Each row is [name, zone path, photo path].
	 * Both parameters must exist for every group index below personCount. Unlike the saved
	 * version, rowsize is left alone, so the request's paging applies.
	 */
	public Page findPersonResult(RequestContext requestContext, int loadIndex) throws Exception {
		String count = requestContext
				.getParameter(new StringBuilder("entry[").append(loadIndex).append("].personCount").toString());
		int personCount = 0;
		// A non-numeric personCount makes parseInt throw NumberFormatException. An absent or empty
		// value means zero groups.
		if (StringUtil.isNotNull(count)) {
			personCount = Integer.parseInt(requestContext
					.getParameter(new StringBuilder("entry[").append(loadIndex).append("].personCount").toString()));
		}
		List<String[]> otherUrlLists = new ArrayList<String[]>();
		for (int i = 0; i < personCount; i++) {
			String personIdStr = requestContext.getParameter(
					new StringBuilder("entry[").append(loadIndex).append("].person[").append(i).append("].fdPersonIds")
							.toString());
			String personNamerStr = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
					.append("].person[").append(i).append("].fdPersonNames").toString());
			String[] idArr = personIdStr.split(";");
			String[] nameArr = personNamerStr.split(";");
			if (idArr != null && idArr.length > 0) {
				for (int k = 0; k < idArr.length; k++) {
					String personId = idArr[k];
					String personName = nameArr[k];
					String[] relatedPersonInfo = new String[3];
					relatedPersonInfo[0] = personName;
					relatedPersonInfo[1] = new StringBuilder().append("/sys/zone/index.do?userid=").append(personId)
							.toString();
					relatedPersonInfo[2] = new StringBuilder()
							.append("sys/person/sys_person_zone/sysPersonZone.do?method=img&fdId=").append(personId)
							.toString();

					otherUrlLists.add(relatedPersonInfo);
				}
			}
		}
		return getPageByList(otherUrlLists, requestContext);
	}

	/**
	 * Loads at most one chart model, using the entry's fdChartId with fdModuleModelName as the
	 * model class. Forcing rowsize to "1" makes the page match that single row. If the id or class
	 * name is missing, or no chart is found, the result is an empty page.
	 */
	public Page findChartResult(RequestContext requestContext) throws Exception {
		List list = new ArrayList();
		IBaseModel model = getMainModel(requestContext);
		SysRelationEntry entry = getSysRelationEntry(model, requestContext);
		if (entry == null) {
			return Page.getEmptyPage();
		}
		if (StringUtil.isNotNull(entry.getFdChartId()) && StringUtil.isNotNull(entry.getFdModuleModelName())) {
			IBaseModel main = getBaseDao().findByPrimaryKey(entry.getFdChartId(), entry.getFdModuleModelName(), true);
			if (main != null) {
				list.add(main);
			}
		}
		requestContext.setParameter("rowsize", "1");
		return getPageByList(list, requestContext);
	}

	/**
	 * Saved version for people. Each stored item is either a String[] pair of semicolon-joined ids
	 * and names, or a SysOrgElement. Items of any other type are skipped. Every person becomes a
	 * row of [name, zone path, photo path].
	 */
	public Page findPersonResult(RequestContext requestContext) throws Exception {
		IBaseModel model = getMainModel(requestContext);
		SysRelationEntry entry = getSysRelationEntry(model, requestContext);
		if (entry == null) {
			return Page.getEmptyPage();
		}
		List list = entry.getFdRelationPersons();
		List<String[]> otherUrlList = new ArrayList<String[]>();
		// Starts with one slot per stored item. A pair that expands to several people grows the
		// array one slot at a time. For example, item 0 = ["a;b", "n1;n2"] and item 1 = an
		// SysOrgElement: length starts at 2, a and b fill slots 0 and 1, and the element needs
		// slot 2, so the array grows to 3.
		String[][] urlArray = new String[list.size()][3];
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			Object rowData = list.get(i);
			if (rowData instanceof String[]) {
				String[] st = (String[]) rowData;
				String[] idArr = st[0].split(";");
				String[] nameArr = st[1].split(";");
				if (idArr != null && idArr.length > 0) {
					for (int k = 0; k < idArr.length; k++) {
						String personId = idArr[k];
						String personName = nameArr[k];
						if (index >= urlArray.length) {
							urlArray = Arrays.copyOf(urlArray, index + 1);
						}
						urlArray[index] = new String[] { personName,
								new StringBuilder().append("/sys/zone/index.do?userid=").append(personId).toString(),
								new StringBuilder().append("sys/person/sys_person_zone/sysPersonZone.do?method=img&fdId=")
										.append(personId).toString() };
						index++;
					}
				}
			} else if (rowData instanceof SysOrgElement) {
				SysOrgElement person = (SysOrgElement) rowData;
				String personId = person.getFdId();
				String personName = person.getFdName();
				if (index >= urlArray.length) {
					urlArray = Arrays.copyOf(urlArray, index + 1);
				}
				urlArray[index] = new String[] { personName,
						new StringBuilder().append("/sys/zone/index.do?userid=").append(personId).toString(),
						new StringBuilder().append("sys/person/sys_person_zone/sysPersonZone.do?method=img&fdId=")
								.append(personId).toString() };
				index++;
			}
		}
		// The array is cut down to the slots actually filled. When no person was produced, the
		// empty ArrayList remains and getPageByList returns an empty page.
		if (index > 0) {
			otherUrlList = Arrays.asList(Arrays.copyOf(urlArray, index));
		}

		requestContext.setParameter("rowsize", String.valueOf(otherUrlList.size()));
		return getPageByList(otherUrlList, requestContext);
	}

	/**
	 * Saved version for linked documents. A static item is used only when it has both a related id
	 * and a model name, and only if that document still loads; a missing document is skipped. Each
	 * row links to the relation's showDoc action by the static item's own fdId, not by the
	 * document id. rowsize is set to the result count, so every row fits on one page.
	 */
	public Page findDocPageResult(RequestContext requestContext) throws Exception {
		IBaseModel model = getMainModel(requestContext);
		SysRelationEntry entry = getSysRelationEntry(model, requestContext);
		if (entry == null) {
			return Page.getEmptyPage();
		}
		List<SysRelationStaticNew> list = entry.getFdRelationStaticNews();
		List<SysRelationDoc> results = new ArrayList<SysRelationDoc>();
		for (SysRelationStaticNew item : list) {
			SysRelationDoc doc = new SysRelationDoc();
			String _modelName = item.getFdRelatedModelName();
			String _modelId = item.getFdRelatedId();
			if (!StringUtil.isNull(_modelId) && !StringUtil.isNull(_modelName)) {
				IBaseModel _model = getBaseDao().findByPrimaryKey(_modelId, _modelName, true);
				if (_model == null) {
					continue;
				}
				doc.setFdId(item.getFdId());
				doc.setFdUrl("/sys/relation/relationDoc.do?method=showDoc&docId=" + item.getFdId());
				String docSubject = item.getFdRelatedName();

				// The subject prefers the model's dictionary display property read live from the
				// document. It falls back to the stored fdRelatedName when the property is absent,
				// cannot be read or is null, so renamed documents show their current title.
				SysDictModel dmodel = SysDataDict.getInstance().getModel(_modelName);
				if (dmodel != null && dmodel.getDisplayProperty() != null) {
					Object oDocSubject = null;
					try {
						oDocSubject = PropertyUtils.getProperty(_model, dmodel.getDisplayProperty());
					} catch (Exception e) {
						// 忽略
					}
					if (oDocSubject != null) {
						docSubject = oDocSubject.toString();
					}
				}
				doc.setDocSubject(docSubject);
				// Creator name and create time are filled only for models that keep creation info.
				// Other models leave those fields unset.
				if (_model instanceof BaseCreateInfoModel) {
					doc.setDocCreatorName(((BaseCreateInfoModel) _model).getDocCreator().getFdName());
					doc.setDocCreateTime(((BaseCreateInfoModel) _model).getDocCreateTime());
				}
				results.add(doc);
			}

		}
		requestContext.setParameter("rowsize", String.valueOf(results.size()));
		return getPageByList(results, requestContext);
	}

	/**
	 * Saved version for main data. Rows are built only from the stored SysRelationMainData fields,
	 * without loading the referenced record. The show path carries the main-data id, its model
	 * name and the template id as defId.
	 */
	public Page findMainDataResult(RequestContext requestContext) throws Exception {
		IBaseModel model = getMainModel(requestContext);
		SysRelationEntry entry = getSysRelationEntry(model, requestContext);
		if(entry==null){
			return Page.getEmptyPage();
		}
		List<SysRelationMainData> list = entry.getFdRelationMainDatas();
		List<SysRelationMainDataPreview> results=new ArrayList<SysRelationMainDataPreview>();
		for (SysRelationMainData item : list) {
			SysRelationMainDataPreview doc=new SysRelationMainDataPreview();
			doc.setDocSubject(item.getFdName());
			doc.setFdMainDataName(item.getFdMainDataName());
			doc.setFdUrl("/sys/xform/maindata/main_data_show/sysFormMainDataShow.do?method=show&fdId="+item.getFdMainDataId()+"&modelName="+item.getFdMainDataModelName()+
			"&defId="+item.getFdTemplateId());
			results.add(doc);
		}
		requestContext.setParameter("rowsize", String.valueOf(results.size()));
		return getPageByList(results, requestContext);
	}

	/**
	 * Turns static links into [name, url] rows and places each one at its fdIndex. A null fdIndex
	 * falls back to the item's position. For example, items with fdIndex 1 and 0 come out in
	 * reverse order. fdIndex values must lie between 0 and size-1. An empty input gives a new
	 * empty ArrayList. Otherwise the result is a fixed-size Arrays.asList view of the array.
	 */
	private List<String[]> getOtherUrlList(List<SysRelationStaticNew> list) {
		List<String[]> otherUrlList = new ArrayList<String[]>();
		String[][] urlArray = new String[list.size()][2];
		for (int i = 0; i < list.size(); i++) {
			SysRelationStaticNew st = list.get(i);
			String url = st.getFdRelatedUrl();
			String name = st.getFdRelatedName();
			Integer fdIndex = st.getFdIndex();
			if (fdIndex == null) {
				fdIndex = Integer.valueOf(i);
			}
			urlArray[fdIndex] = new String[] { name, url };
		}
		if (urlArray.length > 0) {
			otherUrlList = Arrays.asList(urlArray);
		}

		return otherUrlList;
	}

	/**
	 * Saved advanced search. It translates the entry's stored conditions into the indexed request
	 * parameters that SearchHQLUtil reads, adds default filters and ordering, and runs findPage on
	 * the searched model's own service. moduleModelName is URL-encoded with UTF-8 before it is
	 * used as the config and dictionary key. A missing parameter makes URLEncoder.encode throw.
	 */
	@Override
	public Page findAdvancedResult(RequestContext requestContext) throws Exception {
		String moduleModelName = URLEncoder.encode(requestContext.getParameter("moduleModelName"), "UTF-8");
		IBaseModel model = getMainModel(requestContext);
		SysRelationEntry entry = getSysRelationEntry(model, requestContext);
		if (entry == null) {
			return Page.getEmptyPage();
		}
		// Stored conditions are keyed by fdItemName so they can be matched to configured
		// conditions by name.
		Map<String, SysRelationCondition> conditions = condtionList2Map(entry.getFdRelationConditions());
		SysCfgRelation cfgRelation = (SysCfgRelation) SysConfigs.getInstance().getRelations().get(moduleModelName);
		// When there is no relation config under the model name, the dictionary's extendClass is
		// tried. The rest of the method then uses that class name as moduleModelName.
		if (cfgRelation == null) {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(moduleModelName);
			if (dictModel != null && StringUtil.isNotNull(dictModel.getExtendClass())) {
				moduleModelName = dictModel.getExtendClass();
				cfgRelation = (SysCfgRelation) SysConfigs.getInstance().getRelations().get(moduleModelName);
			}
		}
		String s_pageno = requestContext.getParameter("pageno");
		String s_rowsize = requestContext.getParameter("rowsize");
		RelationEntry cfgEntry = new RelationEntry(cfgRelation, requestContext.getLocale());
		HQLInfo hqlInfo = new HQLInfo();
		// The entry's fdPageSize sets the default page size. A non-empty rowsize request parameter
		// overrides it.
		if (entry.getFdPageSize() != null) {
			hqlInfo.setRowSize(entry.getFdPageSize().intValue());
		}
		if (s_pageno != null && s_pageno.length() > 0) {
			hqlInfo.setPageNo(Integer.parseInt(s_pageno));
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			hqlInfo.setRowSize(Integer.parseInt(s_rowsize));
		}
		boolean hasStatus = false;
		String docStatusFiled = "docStatus";
		// Condition i in the config is connected to the stored condition of the same name through
		// parameters suffixed _i. vv_i holds the blur-search flag, and v0_i..v2_i hold
		// fdParameter1..3. A configured condition with no stored match sets nothing, so that
		// filter stays unused.
		for (int i = 0; i < cfgEntry.getConditions().size(); i++) {
			RelationCondition cfgCondition = (RelationCondition) cfgEntry.getConditions().get(i);
			SysRelationCondition condition = conditions.get(cfgCondition.getName());
			if (condition != null) {
				requestContext.setParameter("vv_" + i,
						condition.getFdBlurSearch() == null ? "" : condition.getFdBlurSearch().toString());
				// Once any stored condition targets docStatus (case-insensitive), hasStatus stays
				// true. That stops the default status filter from being added below.
				if (!hasStatus) {
					hasStatus = docStatusFiled.equalsIgnoreCase(condition.getFdItemName());
				}
				// When fdVarName equals fdItemName, the value comes from the current document's
				// property of that name, with multiple values joined by ";". vr_i marks the value
				// as taken from the document, so results are matched to the document's own value.
				// When the value is empty, nothing is set and the condition does not filter.
				if (StringUtil.isNotNull(condition.getFdVarName())
						&& condition.getFdVarName().equals(condition.getFdItemName())) {
					String value = ModelUtil.getModelPropertyString(model, condition.getFdVarName(), ";",
							requestContext.getLocale());
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder("关联属性名：").append(condition.getFdVarName()).append("值：").append(value).toString());
					}
					if (!StringUtil.isNull(value)) {
						requestContext.setParameter("v0_" + i, value);
						requestContext.setParameter("vr_" + i, "1");
					}
				} else {
					requestContext.setParameter("v0_" + i, condition.getFdParameter1());
					requestContext.setParameter("v1_" + i, condition.getFdParameter2());
					requestContext.setParameter("v2_" + i, condition.getFdParameter3());
				}
			}
		}
		// The searched model must be in the data dictionary, because its service bean name comes
		// from there.
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(moduleModelName);
		IBaseService baseService = (IBaseService) this.applicationContext.getBean(sysDictModel.getServiceBean());
		String modelName = ModelUtil.getModelTableName(baseService.getModelName());
		// Ordering rule: the entry's fdOrderBy, descending, if it is a dictionary property.
		// Otherwise fdOrder then fdName ascending when fdOrder exists, else fdId descending, else
		// no ordering. For example, with the alias "m" and both fdOrder and fdName present, the
		// result is "m.fdOrder,m.fdName".
		if (StringUtil.isNotNull(entry.getFdOrderBy())
				&& sysDictModel.getPropertyMap().containsKey(entry.getFdOrderBy())) {
			hqlInfo.setOrderBy(modelName + "." + entry.getFdOrderBy() + " desc");
		} else {
			Map propertyMap = sysDictModel.getPropertyMap();
			String curOrderBy = "";
			if (propertyMap.get("fdOrder") != null) {
				curOrderBy = curOrderBy + modelName + ".fdOrder";
				if (propertyMap.get("fdName") != null) {
					curOrderBy = curOrderBy + "," + modelName + ".fdName";
				}
			} else if (propertyMap.get("fdId") != null) {
				curOrderBy = curOrderBy + modelName + ".fdId desc";
			}
			logger.debug("curOrderBy=" + curOrderBy);
			hqlInfo.setOrderBy(curOrderBy);
		}

		// Where-block parts are joined with AND. First, unless a stored condition handles
		// docStatus, only rows whose docStatus is at least "30" are kept, and only for models that
		// have that property.
		StringBuffer whereBlock = new StringBuffer();
		if (hasStatus == false && sysDictModel.getPropertyMap().keySet().contains(docStatusFiled)) {
			whereBlock.append(ModelUtil.getModelTableName(baseService.getModelName()));
			whereBlock.append("." + docStatusFiled + " >= :docStatus");
			hqlInfo.setParameter("docStatus", "30");
		}
		// The instance exists only for the interface check, so the searched class needs a public
		// no-argument constructor. For edition models, the query is limited to rows whose
		// docOriginDoc is null.
		Object tmpObj = ClassUtils.forName(moduleModelName).newInstance();
		if ((tmpObj instanceof ISysEditionMainModel)) {
			if (whereBlock.length() != 0) {
				whereBlock.append(" AND ");
			}
			whereBlock.append(ModelUtil.getModelTableName(baseService.getModelName()));
			whereBlock.append(".docOriginDoc is null");
		}
		// When the searched class is the current document's own class, that document is left out
		// of its own related list through the fdId parameter.
		if ((ModelUtil.getModelClassName(model).equals(moduleModelName)) && (model != null)) {
			if (whereBlock.length() != 0) {
				whereBlock.append(" AND ");
			}
			whereBlock.append(ModelUtil.getModelTableName(baseService.getModelName()));
			whereBlock.append(".fdId != :fdId");
			hqlInfo.setParameter("fdId", model.getFdId());
		}
		// A fixed where clause from the relation config is appended last.
		if (StringUtil.isNotNull(cfgRelation.getWhereBlock())) {
			if (whereBlock.length() != 0) {
				whereBlock.append(" AND ");
			}
			whereBlock.append(cfgRelation.getWhereBlock());
		}
		hqlInfo.setWhereBlock(whereBlock.toString());

		// Must come after the request parameters and where block are in place, because
		// SearchHQLUtil reads both to add the condition clauses.
		SearchHQLUtil.buildHQLInfo(baseService, requestContext, hqlInfo, cfgEntry);
		// An optional extension bean registered for the model can add clauses. It gets the stored
		// conditions and the count of configured conditions, and fdModuleModelName is put in the
		// request for it to use.
		String extendSearchBean = SysRelationExtendPluginUtil.getExtendSearchBean(moduleModelName);
		if (StringUtil.isNotNull(extendSearchBean)) {
			requestContext.setParameter("fdModuleModelName", moduleModelName);
			ISysRelationExtendSearchBean relationExtendSearchBean = (ISysRelationExtendSearchBean)  SpringBeanUtil.getApplicationContext().getBean(extendSearchBean);
			relationExtendSearchBean.buildExtendHqlInfo(baseService, requestContext, hqlInfo, conditions, cfgEntry.getConditions().size());
		}
		return baseService.findPage(hqlInfo);
	}

	/**
	 * Pages a list held in memory. pageno defaults to 0 and rowsize to 10, and a non-numeric value
	 * makes parseInt throw. Page.excecute derives start and an inclusive end, so one is added and
	 * the result is clamped to the list size. For example, a last page whose end passes a 23-row
	 * list is cut back to 23. The page holds a subList view of the caller's list.
	 */
	private Page getPageByList(List<?> list, RequestContext requestContext) {
		if ((list == null) || (list.size() == 0)) {
			return Page.getEmptyPage();
		}
		String s_pageno = requestContext.getParameter("pageno");
		String s_rowsize = requestContext.getParameter("rowsize");
		int pageno = 0;
		int rowsize = 10;
		if (StringUtil.isNotNull(s_pageno)) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (StringUtil.isNotNull(s_rowsize)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		Page page = new Page();
		page.setRowsize(rowsize);
		page.setPageno(pageno);
		page.setTotalrows(list.size());
		page.excecute();
		int toIndex = page.getEnd() + 1;
		if (toIndex > list.size()) {
			toIndex = list.size();
		}
		page.setList(list.subList(page.getStart(), toIndex));
		return page;
	}

	/**
	 * Keys conditions by fdItemName. If two conditions name the same item, the later one wins. The
	 * list must not be null.
	 */
	private Map<String, SysRelationCondition> condtionList2Map(List<SysRelationCondition> list) {
		Map<String, SysRelationCondition> map = new HashMap<String, SysRelationCondition>();
		Iterator<SysRelationCondition> iter = list.iterator();
		while (iter.hasNext()) {
			SysRelationCondition condition = iter.next();
			map.put(condition.getFdItemName(), condition);
		}
		return map;
	}

	/**
	 * Saved full-text search. The entry must be a SysRelationFtsearch, or the cast throws
	 * ClassCastException. The criteria are passed to the search by overwriting request parameters:
	 * keyword, scope, creator name, the create-time range and status "30". SysFtsearchUtil then
	 * copies these into the parameter map using the full-text date format. The overwritten
	 * parameters stay changed for the rest of the request.
	 */
	@Override
	public Page findFtSearchResult(RequestContext requestContext) throws Exception {
		IBaseModel model = getMainModel(requestContext);
		SysRelationFtsearch entry = (SysRelationFtsearch) getSysRelationEntry(model, requestContext);
		if (entry == null) {
			return Page.getEmptyPage();
		}
		Map<String, String> parameters = new HashMap<String, String>();
		String s_pageno = requestContext.getParameter("pageno");
		String s_rowsize = requestContext.getParameter("rowsize");
		int pageno = 0;
		int rowsize = 10;
		if ((s_pageno != null) && (s_pageno.length() > 0)) {
			pageno = Integer.parseInt(s_pageno);
		}
		if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		parameters.put("pageno", String.valueOf(pageno));
		parameters.put("rowsize", String.valueOf(rowsize));
		requestContext.setParameter("queryString", entry.getFdKeyWord());
		requestContext.setParameter("modelName", entry.getFdSearchScope());
		if (entry.getDocCreator() != null) {
			requestContext.setParameter("creator", entry.getDocCreator().getFdName());
		}
		// The stored dates are formatted with the common date format here. SysFtsearchUtil parses
		// them back using the module's own search.format.
		requestContext.setParameter("toCreateTime", DateUtil
				.convertDateToString(entry.getFdToCreateTime(), ResourceUtil.getString("date.format.date")));
		requestContext.setParameter("fromCreateTime", DateUtil
				.convertDateToString(entry.getFdFromCreateTime(), ResourceUtil.getString("date.format.date")));
		requestContext.setParameter("status", "30");

		String dateFormat = ResourceUtil.getString("search.format", "sys-ftsearch-db");
		SysFtsearchUtil.setParameters(parameters, requestContext, dateFormat);
		return ((SearchBuilder) this.applicationContext.getBean("searchBuilder")).search(parameters);
	}

	/**
	 * Saved external search. Here moduleModelName is the primary key of a SysRelationForeignModule
	 * record, not a class name. That record names the search engine bean to call. An empty key, no
	 * entry, no module or null results each give an empty page.
	 */
	@Override
	public Page findExtendSearchResult(RequestContext requestContext) throws Exception {
		String moduleModelName = requestContext.getParameter("moduleModelName");
		if (StringUtil.isNull(moduleModelName)) {
			return Page.getEmptyPage();
		}
		IBaseModel model = getMainModel(requestContext);
		SysRelationEntry entry = getSysRelationEntry(model, requestContext);
		if (entry == null) {
			return Page.getEmptyPage();
		}
		// The stored fdParameter is unescaped into the request as "fdParameter", where the
		// external engine can read it.
		if (StringUtil.isNotNull(entry.getFdParameter())) {
			requestContext.setParameter("fdParameter", StringUtil.unescape(entry.getFdParameter()));
		}
		ISysRelationForeignModuleService moduleService = (ISysRelationForeignModuleService) SpringBeanUtil
				.getBean("sysRelationForeignModuleService");
		SysRelationForeignModule foreignModule = (SysRelationForeignModule) moduleService
				.findByPrimaryKey(moduleModelName, null, true);
		if (foreignModule == null) {
			return Page.getEmptyPage();
		}
		ISearchExternalData searchEngine = (ISearchExternalData) this.applicationContext
				.getBean(foreignModule.getFdSearchEngineBean());
		SearchCondition condition = new SearchCondition(foreignModule, entry.getFdRelationConditions(), requestContext);
		SearchResults searchResults = searchEngine.getDataList(condition);
		if (searchResults == null) {
			return Page.getEmptyPage();
		}
		return getPageByList(searchResults.getSearchResultEntries(), requestContext);
	}

	/**
	 * Order matters. validateDocLegality may throw and also fills the linked-document form fields.
	 * Null objects are then stripped before the base conversion, so they never reach the model.
	 * Main-data uses are recorded during conversion, before the caller saves the model.
	 */
	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		SysRelationMainForm sysRelationMainForm = (SysRelationMainForm) form;
		try {
			validateDocLegality(sysRelationMainForm);
		} catch (Exception e) {
			throw e;
		}
		SysRelationUtil.removeNullObject(sysRelationMainForm);
		IBaseModel baseModel = super.convertFormToModel(form, model, requestContext);
		SysRelationMain relationMain = (SysRelationMain) baseModel;
		List<SysRelationEntry> entrys = relationMain.getFdRelationEntries();
		if ((entrys == null) || (entrys.isEmpty())) {
			return baseModel;
		}
		// Collects every main-data record across all entries. Uses are recorded under the
		// relation's own model id and name only when at least one exists.
		Set<SysFormMainDataUseModel> mainDataModelSet = new HashSet<SysFormMainDataUseModel>();
		for (SysRelationEntry entry : entrys) {

			List<SysRelationMainData> list = entry.getFdRelationMainDatas();
			if ((list == null) || (list.isEmpty())) {
				continue;
			}
			for (SysRelationMainData mainData : list) {
				SysFormMainDataUseModel log = new SysFormMainDataUseModel(mainData.getFdMainDataId(),
						mainData.getFdMainDataModelName());
				log.setMainDataDefinitionId(mainData.getFdTemplateId());
				mainDataModelSet.add(log);
			}
		}
		if (mainDataModelSet.size() > 0) {
			SysFormMainDataUseData mainDataUseData = new SysFormMainDataUseData(relationMain.getFdModelId(),
					relationMain.getFdModelName());
			mainDataUseData.setRelateWay("Relation");
			mainDataUseData.setMainDataModelSet(mainDataModelSet);
			this.sysFormMainDataUseService.addUses(mainDataUseData);
		}
		return baseModel;
	}

	/**
	 * Preview counterpart of findResult. The code is read from entry[loadIndex].fdType, and "6"
	 * (text) is also handled here. There is no default branch, so a missing or unknown code
	 * returns null.
	 */
	@Override
	public Page findPreviewResult(RequestContext requestContext, int loadIndex) throws Exception {
		Page page = null;
		String fdType = requestContext
				.getParameter(new StringBuilder("entry[").append(loadIndex).append("].fdType").toString());
		if ("2".equals(fdType)) {
			page = findAdvancedResult(requestContext, loadIndex);
		} else if ("1".equals(fdType)) {
			page = findFtSearchResult(requestContext, loadIndex);
		} else if ("3".equals(fdType)) {
			page = findExtendSearchResult(requestContext, loadIndex);
		} else if ("4".equals(fdType)) {
			page = findStaticPageResult(requestContext, loadIndex);
		} else if ("5".equals(fdType)) {
			page = findDocPageResult(requestContext, loadIndex);
		} else if("6".equals(fdType)){
			page = findTextPageResult(requestContext,loadIndex);
		}else if("7".equals(fdType)) {
			page = findMainDataResult(requestContext, loadIndex);
		} else if ("8".equals(fdType)) {
			page = findPersonResult(requestContext, loadIndex);
		} else if ("9".equals(fdType)) {
			page = findChartResult(requestContext, loadIndex);
		}
		return page;
	}

	/**
	 * Preview text list. It reads entry[n].textCount descriptions under
	 * entry[n].text[i].fdDescription, and puts each into a HashMap under its Integer index i. A
	 * non-numeric count throws NumberFormatException.
	 */
	private Page findTextPageResult(RequestContext requestContext, int loadIndex)  throws Exception{
		String count = requestContext
				.getParameter(new StringBuilder("entry[").append(loadIndex).append("].textCount").toString());
		int textCount = 0;
		if (StringUtil.isNotNull(count)) {
			textCount = Integer.parseInt(requestContext
					.getParameter(new StringBuilder("entry[").append(loadIndex).append("].textCount").toString()));
		}
		HashMap map=new HashMap();
		List<HashMap> otherUrlLists = new ArrayList<HashMap>();
		for (int i = 0; i < textCount; i++) {
			String fdDescription = requestContext.getParameter(
					new StringBuilder("entry[").append(loadIndex).append("].text[").append(i).append("].fdDescription")
							.toString());
			map.put(i, fdDescription);
			otherUrlLists.add(map);
		}
		return getPageByList(otherUrlLists, requestContext);
	}

	/**
	 * Preview advanced search. It has the same shape as the saved version, but the module, page
	 * size, ordering and conditions all come from entry[n]. request parameters. The module name is
	 * used as given, with no extendClass fallback.
	 */
	private Page findAdvancedResult(RequestContext requestContext, int loadIndex) throws Exception {
		String moduleModelName = requestContext
				.getParameter(new StringBuilder("entry[").append(loadIndex).append("].fdModuleModelName").toString());
		SysCfgRelation cfgRelation = (SysCfgRelation) SysConfigs.getInstance().getRelations().get(moduleModelName);
		IBaseModel model = getMainModel(requestContext);
		String s_pageno = requestContext.getParameter("pageno");
		String s_rowsize = requestContext.getParameter("rowsize");
		RelationEntry cfgEntry = new RelationEntry(cfgRelation, requestContext.getLocale());
		int pageno = 0;
		int rowsize = 10;
		HQLInfo hqlInfo = new HQLInfo();
		if ((s_pageno != null) && (s_pageno.length() > 0)) {
			pageno = Integer.parseInt(s_pageno);
		}
		if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// entry[n].fdPageSize, when present, overrides the request rowsize. The final pageno and
		// rowsize are always set on the query.
		String fdPageSize = requestContext.getParameter(
				new StringBuilder("entry[").append(loadIndex).append("].fdPageSize").toString());
		if (StringUtil.isNotNull(fdPageSize)) {
			rowsize = Integer.parseInt(fdPageSize);
		}
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		IBaseService baseService = (IBaseService) this.applicationContext.getBean(
				SysDataDict.getInstance().getModel(moduleModelName).getServiceBean());
		String fdOrderBy = requestContext
				.getParameter(new StringBuilder("entry[").append(loadIndex).append("].fdOrderBy").toString());
		if (StringUtil.isNotNull(fdOrderBy)
				&& SysDataDict.getInstance().getModel(moduleModelName).getPropertyMap().containsKey(fdOrderBy)) {
			hqlInfo.setOrderBy(
					ModelUtil.getModelTableName(baseService.getModelName()) + "." + fdOrderBy + " desc");
		}
		// entry[n].count is the number of submitted condition rows. When it is absent, the count
		// is 0 and no condition parameters are set.
		int count = 0;
		if (StringUtil.isNotNull(
				requestContext.getParameter(new StringBuilder("entry[").append(loadIndex).append("].count").toString()))) {
			count = Integer.parseInt(requestContext
					.getParameter(new StringBuilder("entry[").append(loadIndex).append("].count").toString()));
		}
		boolean hasStatus = false;
		String docStatusFiled = "docStatus";
		// For each configured condition i, every submitted row j is scanned, and rows whose
		// fdItemName matches the config name fill the _i parameters. If several rows match, the
		// last one wins. hasStatus is checked on every row before the match test, so a docStatus
		// row counts even if the config has no such condition.
		for (int i = 0; i < cfgEntry.getConditions().size(); i++) {
			RelationCondition cfgCondition = (RelationCondition) cfgEntry.getConditions().get(i);
			for (int j = 0; j < count; j++) {
				String fdItemName = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
						.append("].condition[").append(j).append("].fdItemName").toString());
				if (!hasStatus) {
					hasStatus = docStatusFiled.equalsIgnoreCase(fdItemName);
				}

				if (fdItemName == null || !fdItemName.equals(cfgCondition.getName()))
					continue;

				String fdBlurSearch = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
						.append("].condition[").append(j).append("].fdBlurSearch").toString());
				requestContext.setParameter("vv_" + i, fdBlurSearch == null ? "" : fdBlurSearch);

				String fdVarName = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
						.append("].condition[").append(j).append("].fdVarName").toString());
				// When a row compares against the current document but none was loaded, its
				// properties are read from a new blank instance of the searched class.
				if (StringUtil.isNotNull(fdVarName) && fdVarName.equals(fdItemName)) {
					if (model == null) {
						Class modelClass = ClassUtils.forName(moduleModelName);
						model = (IBaseModel) modelClass.newInstance();
					}
					String value = ModelUtil.getModelPropertyString(model, fdVarName, ";",
							requestContext.getLocale());
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder("关联属性名：").append(fdVarName).append("值：").append(value).toString());
					}
					if (!StringUtil.isNull(value)) {
						requestContext.setParameter("v0_" + i, value);
						requestContext.setParameter("vr_" + i, "1");
					}
				} else {
					String fdParameter1 = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
							.append("].condition[").append(j).append("].fdParameter1").toString());
					String fdParameter2 = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
							.append("].condition[").append(j).append("].fdParameter2").toString());
					String fdParameter3 = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
							.append("].condition[").append(j).append("].fdParameter3").toString());
					// Only non-empty parameters are set. Parameters 1 and 2 are unescaped;
					// parameter 3 is passed through as submitted.
					if (StringUtil.isNotNull(fdParameter1)) {
						requestContext.setParameter("v0_" + i, StringUtil.unescape(fdParameter1));
					}
					if (StringUtil.isNotNull(fdParameter2)) {
						requestContext.setParameter("v1_" + i, StringUtil.unescape(fdParameter2));
					}
					if (StringUtil.isNotNull(fdParameter3)) {
						requestContext.setParameter("v2_" + i, fdParameter3);
					}
				}
			}
		}
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(moduleModelName);
		String modelName = ModelUtil.getModelTableName(baseService.getModelName());
		Map propertyMap = sysDictModel.getPropertyMap();
		String curOrderBy = "";
		if (propertyMap.get("fdOrder") != null) {
			curOrderBy = curOrderBy + modelName + ".fdOrder";
			if (propertyMap.get("fdName") != null) {
				curOrderBy = curOrderBy + "," + modelName + ".fdName";
			}
		} else if (propertyMap.get("fdId") != null) {
			curOrderBy = curOrderBy + modelName + ".fdId desc";
		}
		hqlInfo.setOrderBy(curOrderBy);
		StringBuffer whereBlock = new StringBuffer();
		List conditions = cfgEntry.getConditions();
		// Second pass over the config. A docStatus condition whose v0_i ended up empty clears
		// hasStatus, so the default status filter still applies. For example, a docStatus row with
		// no fdParameter1 leaves v0_i unset, and "docStatus >= 30" is added.
		for (int i = 0; i < conditions.size(); i++) {
			SysDictCommonProperty property = ((ISearchCondition) conditions.get(i)).getProperty();
			if (("docStatus".equals(property.getName()))) {
				String para0 = requestContext.getParameter("v0_" + i);
				if (StringUtil.isNull(para0)) {
					hasStatus = false;
				}
			}
		}

		if (hasStatus == false && propertyMap.keySet().contains(docStatusFiled)) {
			whereBlock.append(modelName);
			whereBlock.append("." + docStatusFiled + " >= :docStatus");
			hqlInfo.setParameter("docStatus", "30");
		}
		Object tmpObj = ClassUtils.forName(moduleModelName).newInstance();
		if ((tmpObj instanceof ISysEditionMainModel)) {
			if (whereBlock.length() != 0) {
				whereBlock.append(" AND ");
			}
			whereBlock.append(ModelUtil.getModelTableName(baseService.getModelName()));
			whereBlock.append(".docOriginDoc is null");
		}
		// Here the current document is excluded when the service's model name equals the module
		// name. The saved version compares the document's own class instead.
		if ((baseService.getModelName().equals(moduleModelName)) && (model != null)) {
			if (whereBlock.length() != 0) {
				whereBlock.append(" AND ");
			}
			whereBlock.append(modelName);
			whereBlock.append(".fdId != :fdId");
			hqlInfo.setParameter("fdId", model.getFdId());
		}
		if (StringUtil.isNotNull(cfgRelation.getWhereBlock())) {
			if (whereBlock.length() != 0) {
				whereBlock.append(" AND ");
			}
			whereBlock.append(cfgRelation.getWhereBlock());
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		SearchHQLUtil.buildHQLInfo(baseService, requestContext, hqlInfo, cfgEntry);
		String extendSearchBean = SysRelationExtendPluginUtil.getExtendSearchBean(moduleModelName);
		if (StringUtil.isNotNull(extendSearchBean)) {
			requestContext.setParameter("fdModuleModelName", moduleModelName);
			ISysRelationExtendSearchBean relationExtendSearchBean = (ISysRelationExtendSearchBean)  SpringBeanUtil.getApplicationContext().getBean(extendSearchBean);
			// The extension bean receives conditions rebuilt from the request by
			// buildPreviewConditions, not stored ones.
			relationExtendSearchBean.buildExtendHqlInfo(baseService, requestContext, hqlInfo, buildPreviewConditions(loadIndex, requestContext), cfgEntry.getConditions().size());
		}
		return baseService.findPage(hqlInfo);
	}

	/**
	 * Rebuilds preview conditions for the extension bean. The pattern's lookbehind and lookahead
	 * capture a bracketed att_ token without its brackets. For example,
	 * "entry[0].relationConditions[att_ab12][fdItemName]" yields "att_ab12". For each token, the
	 * six fields are read under entry[loadIndex].relationConditions[token] and keyed by the token.
	 * A token seen on several parameter names maps to the same key, so the map keeps one condition
	 * per token.
	 */
	private Map<String, SysRelationCondition> buildPreviewConditions(int loadIndex, RequestContext requestContext) {
		Map<String, SysRelationCondition> conditions = new HashMap<String, SysRelationCondition>();
		HttpServletRequest request = requestContext.getRequest();
		Enumeration enume = request.getParameterNames();
		Pattern patten = Pattern.compile("(?<=\\[)(att_[a-zA-Z0-9]+?)(?=\\])");
		for (; enume.hasMoreElements();) {
			String name = (String) enume.nextElement();
			Matcher m = patten.matcher(name);
			List list = new ArrayList();
			if ((StringUtil.isNotNull(name)) && (m.find())) {
				String prop = m.group(0);
				if (list.contains(prop))
					continue;
				list.add(prop);
				String __varName = new StringBuilder("entry[").append(loadIndex).append("].relationConditions[")
						.append(prop).append("][fdVarName]").toString();
				String __fdParameter1 = new StringBuilder("entry[").append(loadIndex).append("].relationConditions[")
						.append(prop).append("][fdParameter1]").toString();
				String __fdParameter2 = new StringBuilder("entry[").append(loadIndex).append("].relationConditions[")
						.append(prop).append("][fdParameter2]").toString();
				String __fdParameter3 = new StringBuilder("entry[").append(loadIndex).append("].relationConditions[")
						.append(prop).append("][fdParameter3]").toString();
				String __fdBlurSearch = new StringBuilder("entry[").append(loadIndex).append("].relationConditions[")
						.append(prop).append("][fdBlurSearch]").toString();
				String __fdItemName = new StringBuilder("entry[").append(loadIndex).append("].relationConditions[")
						.append(prop).append("][fdItemName]").toString();
				SysRelationCondition condition = new SysRelationCondition();
				String fdBlurSearch = request.getParameter(__fdBlurSearch);
				// An empty blur-search value defaults to 0. A non-numeric one makes Long.valueOf
				// throw.
				condition.setFdBlurSearch(
						StringUtil.isNotNull(fdBlurSearch) ? Long.valueOf(request.getParameter(__fdBlurSearch))
								: 0L);
				condition.setFdItemName(request.getParameter(__fdItemName));
				condition.setFdVarName(request.getParameter(__varName));
				condition.setFdParameter1(request.getParameter(__fdParameter1));
				condition.setFdParameter2(request.getParameter(__fdParameter2));
				condition.setFdParameter3(request.getParameter(__fdParameter3));
				conditions.put(prop, condition);
			}
		}
		return conditions;
	}

	/**
	 * Preview full-text search. It works like the saved version, but keyword, scope, creator name
	 * and the date strings are copied from entry[n]. parameters as submitted. Both "status" and
	 * "docStatus" are set to "30".
	 */
	private Page findFtSearchResult(RequestContext requestContext, int loadIndex) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		String s_pageno = requestContext.getParameter("pageno");
		String s_rowsize = requestContext.getParameter("rowsize");
		int pageno = 0;
		int rowsize = 10;
		if ((s_pageno != null) && (s_pageno.length() > 0)) {
			pageno = Integer.parseInt(s_pageno);
		}
		if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		parameters.put("pageno", String.valueOf(pageno));
		parameters.put("rowsize", String.valueOf(rowsize));
		String fdKeyWord = requestContext.getParameter(
				new StringBuilder("entry[").append(loadIndex).append("].fdKeyWord").toString());
		String fdSearchScope = requestContext.getParameter(
				new StringBuilder("entry[").append(loadIndex).append("].fdSearchScope").toString());
		String docCreatorName = requestContext.getParameter(
				new StringBuilder("entry[").append(loadIndex).append("].docCreatorName").toString());
		String fdToCreateTime = requestContext.getParameter(
				new StringBuilder("entry[").append(loadIndex).append("].fdToCreateTime").toString());
		String fdFromCreateTime = requestContext.getParameter(
				new StringBuilder("entry[").append(loadIndex).append("].fdFromCreateTime").toString());
		requestContext.setParameter("queryString", fdKeyWord);
		requestContext.setParameter("modelName", fdSearchScope);
		requestContext.setParameter("creator", docCreatorName);
		requestContext.setParameter("toCreateTime", fdToCreateTime);
		requestContext.setParameter("fromCreateTime", fdFromCreateTime);
		requestContext.setParameter("status", "30");
		requestContext.setParameter("docStatus", "30");

		String dateFormat = ResourceUtil.getString("search.format", "sys-ftsearch-db");
		SysFtsearchUtil.setParameters(parameters, requestContext, dateFormat);
		return ((SearchBuilder) this.applicationContext.getBean("searchBuilder")).search(parameters);
	}

	/**
	 * Preview external search. moduleModelName is again a SysRelationForeignModule key. Conditions
	 * are rebuilt from entry[n].condition[i] rows: parameters 1–3 are unescaped, and the blur flag
	 * is parsed as a long only when present. Empty parameters stay unset.
	 */
	private Page findExtendSearchResult(RequestContext requestContext, int loadIndex) throws Exception {
		String moduleModelName = requestContext
				.getParameter(new StringBuilder("entry[").append(loadIndex).append("].fdModuleModelName").toString());
		String fdParameter = requestContext
				.getParameter(new StringBuilder("entry[").append(loadIndex).append("].fdParameter").toString());
		if (StringUtil.isNotNull(fdParameter)) {
			requestContext.setParameter("fdParameter", StringUtil.unescape(fdParameter));
		}
		ISysRelationForeignModuleService moduleService = (ISysRelationForeignModuleService) SpringBeanUtil
				.getBean("sysRelationForeignModuleService");
		SysRelationForeignModule foreignModule = (SysRelationForeignModule) moduleService
				.findByPrimaryKey(moduleModelName, null, true);
		if (foreignModule == null) {
			return Page.getEmptyPage();
		}
		ISearchExternalData searchEngine = (ISearchExternalData) this.applicationContext
				.getBean(foreignModule.getFdSearchEngineBean());
		List<SysRelationCondition> fdRelationConditions = new ArrayList<SysRelationCondition>();
		int count = 0;
		if (StringUtil.isNotNull(
				requestContext.getParameter(new StringBuilder("entry[").append(loadIndex).append("].count").toString()))) {
			count = Integer.parseInt(requestContext
					.getParameter(new StringBuilder("entry[").append(loadIndex).append("].count").toString()));
		}
		for (int i = 0; i < count; i++) {
			SysRelationCondition sysRelationCondition = new SysRelationCondition();
			String fdBlurSearch = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
					.append("].condition[").append(i).append("].fdBlurSearch").toString());
			String fdParameter1 = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
					.append("].condition[").append(i).append("].fdParameter1").toString());
			String fdItemName = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
					.append("].condition[").append(i).append("].fdItemName").toString());
			String fdParameter2 = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
					.append("].condition[").append(i).append("].fdParameter2").toString());
			String fdParameter3 = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
					.append("].condition[").append(i).append("].fdParameter3").toString());
			String fdVarName = requestContext.getParameter(new StringBuilder("entry[").append(loadIndex)
					.append("].condition[").append(i).append("].fdVarName").toString());
			if (StringUtil.isNotNull(fdBlurSearch)) {
				sysRelationCondition.setFdBlurSearch(Long.parseLong(fdBlurSearch));
			}
			sysRelationCondition.setFdItemName(fdItemName);
			if (StringUtil.isNotNull(fdParameter1)) {
				sysRelationCondition.setFdParameter1(StringUtil.unescape(fdParameter1));
			}
			if (StringUtil.isNotNull(fdParameter2)) {
				sysRelationCondition.setFdParameter2(StringUtil.unescape(fdParameter2));
			}
			if (StringUtil.isNotNull(fdParameter3)) {
				sysRelationCondition.setFdParameter3(StringUtil.unescape(fdParameter3));
			}
			sysRelationCondition.setFdVarName(fdVarName);
			fdRelationConditions.add(sysRelationCondition);
		}
		SearchCondition condition = new SearchCondition(foreignModule, fdRelationConditions, requestContext);
		SearchResults searchResults = searchEngine.getDataList(condition);
		if (searchResults == null) {
			return Page.getEmptyPage();
		}
		return getPageByList(searchResults.getSearchResultEntries(), requestContext);
	}

	/**
	 * Preview static links. It gives [name, url] rows in submitted order, with no fdIndex
	 * placement and no rowsize override. A non-numeric staticCount throws NumberFormatException.
	 */
	private Page findStaticPageResult(RequestContext requestContext, int loadIndex) throws Exception {
		String count = requestContext
				.getParameter(new StringBuilder("entry[").append(loadIndex).append("].staticCount").toString());
		int staticCount = 0;
		if (StringUtil.isNotNull(count)) {
			staticCount = Integer.parseInt(requestContext
					.getParameter(new StringBuilder("entry[").append(loadIndex).append("].staticCount").toString()));
		}
		List<String[]> otherUrlLists = new ArrayList<String[]>();
		for (int i = 0; i < staticCount; i++) {
			String fdRelatedName = requestContext.getParameter(
					new StringBuilder("entry[").append(loadIndex).append("].static[").append(i).append("].fdRelatedName")
							.toString());
			String fdRelatedUrl = requestContext.getParameter(
					new StringBuilder("entry[").append(loadIndex).append("].static[").append(i).append("].fdRelatedUrl")
							.toString());
			String[] relatedInfo = new String[2];
			relatedInfo[0] = fdRelatedName;
			relatedInfo[1] = fdRelatedUrl;
			otherUrlLists.add(relatedInfo);
		}
		return getPageByList(otherUrlLists, requestContext);
	}

	/**
	 * Preview linked documents. Each submitted id is loaded through the service bean the
	 * dictionary names for its model. Unknown model names and documents that no longer exist are
	 * skipped. Unlike the saved version, the row links to the model's own URL from ModelUtil, and
	 * the subject is the submitted name rather than a live property.
	 */
	private Page findDocPageResult(RequestContext requestContext, int loadIndex) throws Exception {
		List<SysRelationDoc> list = new ArrayList<SysRelationDoc>();
		String count = requestContext
				.getParameter(new StringBuilder("entry[").append(loadIndex).append("].staticCount").toString());
		// getIntFromString gives 0 for a missing or unparsable count, so a bad value yields an
		// empty page instead of an exception.
		int staticCount = StringUtil.getIntFromString(count, 0);
		SysDictModel sysDictModel = null;
		IBaseService baseService = null;
		for (int i = 0; i < staticCount; i++) {

			String fdRelatedId = requestContext.getParameter(
					new StringBuilder("entry[").append(loadIndex).append("].static[").append(i).append("].fdRelatedId")
							.toString());
			String fdRelatedModelName = requestContext
					.getParameter(new StringBuilder("entry[").append(loadIndex).append("].static[").append(i)
							.append("].fdRelatedModelName").toString());
			String fdRelatedName = requestContext.getParameter(
					new StringBuilder("entry[").append(loadIndex).append("].static[").append(i).append("].fdRelatedName")
							.toString());
			sysDictModel = SysDataDict.getInstance().getModel(fdRelatedModelName);
			if (sysDictModel != null) {
				baseService = (IBaseService) applicationContext.getBean(sysDictModel.getServiceBean());
				if (baseService != null) {
					IBaseModel model=baseService.findByPrimaryKey(fdRelatedId, null, true);
					if(model!=null){
						SysRelationDoc doc = new SysRelationDoc();
						doc.setFdId(fdRelatedId);
						doc.setFdUrl(ModelUtil.getModelUrl(model));
						doc.setDocSubject(fdRelatedName);
						doc.setFdModelName(fdRelatedModelName);
						if(model instanceof BaseCreateInfoModel){
							doc.setDocCreatorName(((BaseCreateInfoModel)model).getDocCreator().getFdName());
							doc.setDocCreateTime(((BaseCreateInfoModel)model).getDocCreateTime());
						}
						list.add(doc);
					}
				}
			}
		}
		return getPageByList(list, requestContext);
	}

	/**
	 * Preview main data. Each record is looked up by its submitted id and model name. When found,
	 * its live display name replaces the submitted fdMainDataName. The show path is built the same
	 * way as in the saved version.
	 */
	private Page findMainDataResult(RequestContext requestContext,int loadIndex) throws Exception{
		List<SysRelationMainDataPreview> list = new ArrayList<SysRelationMainDataPreview>();
		String count =requestContext.getParameter(new StringBuilder("entry[").append(loadIndex).append("].mainDataCount").toString());
		int staticCount=StringUtil.getIntFromString(count, 0);
		for(int i=0;i<staticCount;i++){
			String fdName=requestContext.getParameter(new StringBuilder("entry[").append(loadIndex).append("].mainData[").append(i).append("].fdName").toString());	
			String fdTemplateId=requestContext.getParameter(new StringBuilder("entry[").append(loadIndex).append("].mainData[").append(i).append("].fdTemplateId").toString());	
			String fdMainDataId=requestContext.getParameter(new StringBuilder("entry[").append(loadIndex).append("].mainData[").append(i).append("].fdMainDataId").toString());	
			String fdMainDataModelName=requestContext.getParameter(new StringBuilder("entry[").append(loadIndex).append("].mainData[").append(i).append("].fdMainDataModelName").toString());	
			String name= requestContext.getParameter(new StringBuilder("entry[").append(loadIndex).append("].mainData[").append(i).append("].fdMainDataName").toString());	
			IBaseModel bsModel=findByPrimaryKey(fdMainDataId, fdMainDataModelName, true);
			if (bsModel != null) {
				name=getCorrectName(bsModel);
			}
			SysRelationMainDataPreview doc=new SysRelationMainDataPreview();
			doc.setDocSubject(fdName);
			doc.setFdMainDataName(name);
			doc.setFdUrl("/sys/xform/maindata/main_data_show/sysFormMainDataShow.do?method=show&fdId="+fdMainDataId+"&modelName="+fdMainDataModelName+
					"&defId="+fdTemplateId);
			list.add(doc);
		}
		return getPageByList(list, requestContext);
	}

	/**
	 * Preview chart. Same lookup as the saved version but with ids from entry[n]. parameters.
	 * rowsize is not forced, so the request's paging applies.
	 */
	private Page findChartResult(RequestContext requestContext,int loadIndex) throws Exception{
		List list = new ArrayList();
		
		String fdChartId=requestContext.getParameter(new StringBuilder("entry[").append(loadIndex).append("].fdChartId").toString());
		String fdModuleModelName=requestContext.getParameter(
				new StringBuilder("entry[").append(loadIndex).append("].fdModuleModelName").toString());	
		if (StringUtil.isNotNull(fdChartId) && StringUtil.isNotNull(fdModuleModelName)) {
			IBaseModel main = getBaseDao().findByPrimaryKey(fdChartId, fdModuleModelName, true);
			if (main != null) {
				list.add(main);
			}
		}
		return getPageByList(list, requestContext);
	}

	/**
	 * Conversion comes first, so validation and main-data use recording happen before anything
	 * else. Entries without a parent are attached to this main, and each entry's static links get
	 * their source and model information from setRelatedInfo. The dictionary model list is loaded
	 * once, on the first entry that needs it. With no entries, deleteRelaMain resets link flags
	 * pointing at this document. The relation is then persisted.
	 */
	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		UserOperHelper.logUpdate(getModelName());

		IBaseModel model = convertFormToModel(form, null, requestContext);

		SysRelationMain sysRelationMain = (SysRelationMain) model;
		List list = sysRelationMain.getFdRelationEntries();
		JSONArray allModelInfos = new JSONArray();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				SysRelationEntry rela = (SysRelationEntry) list.get(i);
				SysRelationMain relaMain = rela.getSysRelationMain();
				if (relaMain == null) {
					rela.setSysRelationMain(sysRelationMain);
				}
				if (allModelInfos.size() <= 0) {
					allModelInfos = listAllModelInfos();
				}
				setRelatedInfo(allModelInfos, list.get(i), null);
			}
		} else {
			deleteRelaMain(sysRelationMain);
		}
		update(sysRelationMain);
	}

	/**
	 * Native SQL that sets fd_related_type to 0 on every static link whose related id is this
	 * relation's document id, whatever model name the link records.
	 */
	public void deleteRelaMain(SysRelationMain sysRelationMain) throws Exception {
		getBaseDao().getHibernateSession()
				.createSQLQuery("update sys_relation_static_new set fd_related_type = 0 where fd_related_id =?")
				.setParameter(0, sysRelationMain.getFdModelId()).executeUpdate();
	}

	/**
	 * Only acts on SysRelationEntry objects; anything else is ignored. For each static link it
	 * stamps source fields from model when one is given, pulls the target id from the link URL,
	 * and matches the target model name against dictionary URLs. Collected ids then drive
	 * setRelatedType.
	 */
	public void setRelatedInfo(JSONArray allModelInfos, Object staticObj, IBaseModel model) throws Exception {
		if ((staticObj instanceof SysRelationEntry)) {
			SysRelationEntry relationEntry = (SysRelationEntry) staticObj;
			List<SysRelationStaticNew> staticNewList = relationEntry.getFdRelationStaticNews();
			List<String> fdSourceIds = new ArrayList<String>();
			List<String> fdRelatedIds = new ArrayList<String>();
			if (staticNewList.size() > 0) {
				for (SysRelationStaticNew staticNew : staticNewList) {
					if (model != null) {
						String docSubject = "";
						// The source subject is taken from docSubject if readable, else fdName,
						// else left empty.
						if (PropertyUtils.isReadable(model, "docSubject")) {
							docSubject = (String) PropertyUtils.getProperty(model, "docSubject");
						} else if (PropertyUtils.isReadable(model, "fdName")) {
							docSubject = (String) PropertyUtils.getProperty(model, "fdName");
						}
						staticNew.setFdSourceDocSubject(docSubject);
						staticNew.setFdSourceId(model.getFdId());
						staticNew.setFdSourceModelName(ModelUtil.getModelClassName(model));
					}
					String relatedUrl = staticNew.getFdRelatedUrl();
					String fdRelatedId = "";
					// The target id is the fdId query parameter. For example, a URL ending
					// "?method=view&fdId=abc" yields "abc". Empty ids and ids longer than 36
					// characters are dropped and not collected.
					if ((StringUtil.isNotNull(relatedUrl)) && (relatedUrl.indexOf("?") > -1)) {

						fdRelatedId = StringUtil.getParameter(relatedUrl.substring(relatedUrl.indexOf("?") + 1),
								"fdId");
						if ((StringUtil.isNull(fdRelatedId)) || (fdRelatedId.length() > 36)) {
							fdRelatedId = "";
						} else {
							fdRelatedIds.add(fdRelatedId);
						}
					}
					// With no URL, one is built from the dictionary pattern by replacing ${fdId}.
					// It is used only for the model matching below and is not stored. A dictionary
					// entry must exist for that model name.
					if ((StringUtil.isNull(relatedUrl)) && (StringUtil.isNotNull(staticNew.getFdRelatedModelName()))) {
						SysDictModel dict = SysDataDict.getInstance().getModel(staticNew.getFdRelatedModelName());
						String url = dict.getUrl();
						if (url != null) {
							relatedUrl = url.replace("${fdId}", staticNew.getFdRelatedId());
						}
					}
					if (StringUtil.isNotNull(fdRelatedId)) {
						staticNew.setFdRelatedId(fdRelatedId);
					}
					fdSourceIds.add(staticNew.getFdSourceId());
					// Each dictionary URL is cut at ".do" and reduced to its last two path
					// segments. For example, ".../km_doc_main/kmDocMain.do?..." becomes
					// "km_doc_main/kmDocMain". Any link URL containing that text takes the model
					// name. Later matches overwrite earlier ones. Dictionary URLs need a "/"
					// before ".do" so there are two segments.
					for (int j = 0; j < allModelInfos.size(); j++) {
						JSONObject jObject = (JSONObject) allModelInfos.get(j);
						String url = (String) jObject.get("url");
						String modelName = (String) jObject.get("modelName");
						int doIndex = url.indexOf(".do");
						if (doIndex > 0) {
							String noDoUrl = url.substring(0, url.indexOf(".do"));
							String[] urlArray = noDoUrl.split("/");
							String cutUrl = urlArray[(urlArray.length - 2)] + "/" + urlArray[(urlArray.length - 1)];
							if ((StringUtil.isNotNull(relatedUrl)) && (relatedUrl.indexOf(cutUrl) >= 0)) {
								staticNew.setFdRelatedModelName(modelName);
							}
						}
					}
				}
				if ((fdRelatedIds.size() > 0) && (fdSourceIds.size() > 0)) {
					setRelatedType(relationEntry, fdRelatedIds, fdSourceIds);
				}
			}
		}
	}

	/**
	 * Lists {url, modelName} JSON objects for every dictionary model with a non-empty URL, in the
	 * dictionary's order. setRelatedInfo uses this list to match link URLs to models. Any failure
	 * is logged and rethrown.
	 */
	@Override
	public JSONArray listAllModelInfos() throws Exception {
		JSONArray modelInfos = new JSONArray();
		try {
			SysDataDict sysDataDict = SysDataDict.getInstance();
			List<String> modelInfoList = sysDataDict.getModelInfoList();
			for (String modelInfo : modelInfoList) {
				SysDictModel sysDictModel = sysDataDict.getModel(modelInfo);
				if (sysDictModel != null) {
					String url = sysDictModel.getUrl();
					String modelName = sysDictModel.getModelName();
					JSONObject modelJson = new JSONObject();
					if (StringUtil.isNotNull(url)) {
						modelJson.accumulate("url", url);
						modelJson.accumulate("modelName", modelName);
						modelInfos.add(modelJson);
					}
				}
			}
			return modelInfos;
		} catch (Exception e) {
			logger.error(new StringBuilder("获取所有模块异常:").append(e).toString());
			throw e;
		}
	}

	/**
	 * Recomputes the mutual-link flag for one entry's static links. First it resets
	 * fd_related_type to 0 on every row whose related id is one of this entry's source ids. It
	 * then looks for reverse links. The query's source list is bound to the target ids and its
	 * target list to the source ids, so it finds rows whose source is a document this entry links
	 * to and whose target is this entry's source.
	 */
	public void setRelatedType(SysRelationEntry relationEntry, List<String> fdRelatedIds, List<String> fdSourceIds)
			throws Exception {
		List<SysRelationStaticNew> staticNewList = relationEntry.getFdRelationStaticNews();
		if (staticNewList.size() > 0) {
			getBaseDao().getHibernateSession().createSQLQuery(
					"update sys_relation_static_new set fd_related_type = 0 where fd_related_id in (select n.fd_source_id from (select * from sys_relation_static_new) n where n.fd_entry_id =? group by n.fd_source_id)")
					.setParameter(0, relationEntry.getFdId()).executeUpdate();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("sysRelationStaticNew.fdSourceId,sysRelationStaticNew.fdRelatedId");
			hqlInfo.setWhereBlock(
					" sysRelationStaticNew.fdSourceId in (:fdSourceIds) and sysRelationStaticNew.fdRelatedId in (:fdRelatedIds)");
			hqlInfo.setParameter("fdSourceIds", fdRelatedIds);
			hqlInfo.setParameter("fdRelatedIds", fdSourceIds);
			// Maps each reverse row's source id to its target id. If one source has several
			// targets, the last one wins.
			Map<String, String> rtnMap = new HashMap<String, String>();
			List<?> rtn = sysRelationOverViewService.findValue(hqlInfo);
			for (int i = 0; i < rtn.size(); i++) {
				Object[] arr = (Object[]) rtn.get(i);
				rtnMap.put((String) arr[0], (String) arr[1]);
			}
			// When a link's target has a reverse link, both sides are flagged: the in-memory link
			// gets 1, and SQL sets 1 on the reverse row. For example, if A links to B and B
			// already links to A, then A's link and B's row (source B, target A) both become 1.
			// Other links get 0 in memory only.
			for (SysRelationStaticNew staticNew : staticNewList) {
				String sourceId = rtnMap.get(staticNew.getFdRelatedId());
				if (StringUtil.isNotNull(sourceId)) {
					staticNew.setFdRelatedType(1);
					getBaseDao().getHibernateSession()
							.createSQLQuery(
									"update sys_relation_static_new set sys_relation_static_new.fd_related_type = ? where sys_relation_static_new.fd_related_id = ? and sys_relation_static_new.fd_source_id = ?")
							.setParameter(0, Integer.valueOf(1)).setParameter(1, sourceId)
							.setParameter(2, staticNew.getFdRelatedId()).executeUpdate();
				} else {
					staticNew.setFdRelatedType(0);
				}
			}
		}
	}

	/**
	 * Delegates to the relation DAO, so getBaseDao must return an ISysRelationMainDao.
	 */
	@Override
	public List findModel(String modelName, String modelId) throws Exception {
		return ((ISysRelationMainDao) getBaseDao()).findModel(modelName, modelId);
	}

	/**
	 * Same as above, narrowed by fdKey.
	 */
	public List findModel(String modelName, String modelId, String fdKey) throws Exception {
		return ((ISysRelationMainDao) getBaseDao()).findModel(modelName, modelId, fdKey);
	}

	/**
	 * Link flags pointing at the document are reset before its core relation models are deleted.
	 * Its main-data use records are then removed by document id.
	 */
	public void deleteCoreModels(IBaseModel mainModel) throws Exception {
		changeRelatedType(mainModel);
		((IBaseCoreDao) getBaseDao()).deleteCoreModels(mainModel);
		this.sysFormMainDataUseService.deleteByDocId(mainModel.getFdId());
	}

	/**
	 * Resets fd_related_type only on links whose target id and target model class both match this
	 * document. deleteRelaMain matches on id alone.
	 */
	public void changeRelatedType(IBaseModel mainModel) throws Exception {
		String fdModelName = ModelUtil.getModelClassName(mainModel);
		String fdModelId = mainModel.getFdId();
		getBaseDao().getHibernateSession().createSQLQuery(
				"update sys_relation_static_new set fd_related_type = 0 where fd_related_id = ? and fd_related_model_name = ? ")
				.setParameter(0, fdModelId).setParameter(1, fdModelName).executeUpdate();
	}

	/**
	 * Stamps source document fields from model onto every static link of each entry, through
	 * setRelatedInfo. The dictionary model list is loaded once, and only when there are entries.
	 */
	public void changeStaticInfo(List entryList, IBaseModel model) throws Exception {
		JSONArray allModelInfos;
		if (entryList.size() > 0) {
			allModelInfos = new JSONArray();
			if (allModelInfos.size() <= 0) {
				allModelInfos = listAllModelInfos();
			}
			for (int i = 0; i < entryList.size(); i++) {
				SysRelationEntry rela = (SysRelationEntry) entryList.get(i);
				rela.getFdRelationStaticNews();
				setRelatedInfo(allModelInfos, rela, model);
			}
		}
	}

	/**
	 * On the "add" method, a linked-document entry (type "5") marked as a template gets its module
	 * model name and parameter from the main form's model name and id. The loop stops at the first
	 * such template entry, whether or not it was filled.
	 */
	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		IExtendForm extendForm = super.convertModelToForm(form, model, requestContext);
		SysRelationMainForm relationMainForm = (SysRelationMainForm) extendForm;
		for (Object obj : relationMainForm.getSysRelationEntryFormList()) {
			SysRelationEntryForm entryForm = (SysRelationEntryForm) obj;
			if ("5".equals(entryForm.getFdType())) {
				if ("true".equals(entryForm.getFdIsTemplate())) {
					if ("add".equals(requestContext.getParameter("method"))) {
						entryForm.setFdModuleModelName(relationMainForm.getFdModelName());
						entryForm.setFdParameter(relationMainForm.getFdModelId());
						break;
					}
					break;
				}
			}
		}

		return extendForm;
	}

	/**
	 * Returns the descriptions of the requested saved entry's text items in stored order. When no
	 * entry is found, the list is empty rather than null.
	 */
	@Override
	public List<String> findTextResult(RequestContext requestContext) throws Exception {
		IBaseModel model = getMainModel(requestContext);
		SysRelationEntry entry = getSysRelationEntry(model, requestContext);
		ArrayList<String> sList =new ArrayList<String>();
		if(entry!=null){
			for(SysRelationText text:entry.getFdRelationTexts()){
				sList.add(text.getFdDescription());
			}
		return sList;
		}
		return sList;
	}

	/**
	 * Applies only to forms bound to a document and to linked-document entries (type "5") that are
	 * not templates. For an entry not yet saved, every link is checked and stamped. For a saved
	 * entry, links already stored are matched by fdRelatedId and have their form fields replaced
	 * with stored values, so the submitted values for those links are not kept. Only new links go
	 * through checkAndSetAssociate.
	 */
	@SuppressWarnings({ "unchecked","rawtypes" })
	@Override
	public void validateDocLegality(SysRelationMainForm form) throws Exception {
		if (form == null) {
			return;
		}
		if (StringUtil.isNull(form.getFdModelId()) || StringUtil.isNull(form.getFdModelName())) {
			return;
		}
		List<SysRelationEntryForm> entryList = form.getSysRelationEntryFormList();
		if ((entryList != null) && (!entryList.isEmpty())) {
			for (SysRelationEntryForm entry : entryList) {
				if ("5".equals(entry.getFdType().toString()) && !"true".equalsIgnoreCase(entry.getFdIsTemplate())) {
					List<SysRelationStaticNewForm> docFormList = entry.getSysRelationStaticNewFormList();
					SysRelationEntry entryModel = (SysRelationEntry) findByPrimaryKey(entry.getFdId(),
							entry.getModelClass(), true);
					if (entryModel == null) {
						for (SysRelationStaticNewForm docForm : docFormList) {
							checkAndSetAssociate(docForm, form);
						}
						continue;
					}
					// Stored links are keyed by target id. If two share a target, the later one
					// wins.
					Map<String, SysRelationStaticNew> docMap = new HashMap<String, SysRelationStaticNew>();
					List<SysRelationStaticNew> docList = entryModel.getFdRelationStaticNews();
					for (SysRelationStaticNew doc : docList) {
						docMap.put(doc.getFdRelatedId(), doc);
					}

					for (SysRelationStaticNewForm docForm : docFormList) {
						SysRelationStaticNew original = docMap.get(docForm.getFdRelatedId());
						if (original != null) {
							if (original.getFdAssociate() != null) {
								docForm.setFdAssociateId(original.getFdAssociate().getFdId());
							}
							docForm.setFdEntryId(original.getSysRelationEntry().getFdId());
							docForm.setFdId(original.getFdId());
							docForm.setFdIndex(original.getFdIndex() == null ? "" : original.getFdIndex().toString());
							docForm.setFdIsCreator(
									original.getFdIsCreator() == null ? "" : original.getFdIsCreator().toString());
							docForm.setFdRelatedId(original.getFdRelatedId());
							docForm.setFdRelatedModelName(original.getFdRelatedModelName());
							docForm.setFdRelatedName(original.getFdRelatedName());
							docForm.setFdRelatedType(original.getFdRelatedType());
							docForm.setFdRelatedUrl(original.getFdRelatedUrl());
							docForm.setFdSourceDocSubject(original.getFdSourceDocSubject());
							docForm.setFdSourceId(original.getFdSourceId());
							docForm.setFdSourceModelName(original.getFdSourceModelName());
						} else{
							checkAndSetAssociate(docForm, form);
						}
					}

					continue;
				}
			}
		}
	}

	/**
	 * Checks that a new link's target has a view URL and that the current user may GET it. Either
	 * failure throws a KmssException naming the document. It then sets fdIsCreator to "true" only
	 * when the current user created the target, fills source fields from the main form only when
	 * they are empty, and records the current user as associate.
	 */
	private void checkAndSetAssociate(SysRelationStaticNewForm docForm, SysRelationMainForm sourceForm)
			throws Exception {
		String relationUrl = getActionUrl(docForm.getFdRelatedModelName(), docForm.getFdRelatedId());
		if (StringUtil.isNull(relationUrl)) {
			throw new KmssException(new KmssMessage("sys-relation:sysRelationDoc.relation.doc.noMainUrl",
					docForm.getFdRelatedName()));
		}
		if ((!UserUtil.checkAuthentication(relationUrl, "GET"))) {
			throw new KmssException(new KmssMessage("sys-relation:sysRelationDoc.relation.doc.noRightViewCurrentDoc",
					docForm.getFdRelatedName()));
		}
		IBaseModel relationDoc = getBaseDao().findByPrimaryKey(docForm.getFdRelatedId(),
				docForm.getFdRelatedModelName(), true);
		SysOrgPerson creator = SysRelationUtil.getCreator(relationDoc);
		docForm.setFdIsCreator("false");
		if ((creator != null) && (creator.getFdId().equals(UserUtil.getUser().getFdId()))) {
			docForm.setFdIsCreator("true");
		}
		if (StringUtil.isNull(docForm.getFdSourceId())) {
			docForm.setFdSourceId(sourceForm.getFdModelId());
		}
		if (StringUtil.isNull(docForm.getFdSourceModelName())) {
			docForm.setFdSourceModelName(sourceForm.getFdModelName());
		}
		docForm.setFdAssociateId(UserUtil.getUser().getFdId());
		docForm.setFdAssociateName(UserUtil.getUser().getFdName());
	}

	/**
	 * Builds a document URL by replacing ${fdId} in the model's dictionary URL pattern. Returns
	 * null when the model is unknown or has no pattern.
	 */
	private String getActionUrl(String fdModelName, String fdDocId) {
		String actionUrl = null;
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel modelDict = dataDict.getModel(fdModelName);
		if (modelDict != null) {
			String modelUrl = modelDict.getUrl();
			if (StringUtil.isNotNull(modelUrl)) {
				actionUrl = modelUrl.replace("${fdId}", fdDocId);
			}
		}
		return actionUrl;
	}

	/**
	 * Copies a main-data record's new display name into every relation item that references it.
	 * All SysRelationMainData rows are loaded and filtered in memory. Rows for other records, or
	 * whose stored name already matches, are skipped. Only changed rows are recalculated and
	 * saved.
	 */
	public void updateMainDataDocName(IBaseModel mainModel) throws Exception {
		List<SysRelationMainData> mainDataList = null;

		HQLInfo hqlInfo = new HQLInfo();
		String modelName = SysRelationMainData.class.getName();
		hqlInfo.setModelName(modelName);
		mainDataList = super.findList(hqlInfo);
		if (mainDataList.isEmpty()) {
			return;
		}
		for (SysRelationMainData mainData : mainDataList) {
			if ((!mainModel.getFdId().equals(mainData.getFdMainDataId()))
					|| (mainData.getFdMainDataName().equals(getCorrectName(mainModel)))) {
				continue;
			}
			mainData.setFdMainDataName(getCorrectName(mainModel));
			mainData.recalculateFields();
			getBaseDao().getHibernateSession().saveOrUpdate(mainData);
		}
	}

	/**
	 * The display name comes from the dictionary's display property. Without one, the first
	 * readable property among fdName, docSubject and fdSubject is used. The value is cast to
	 * String, so that property must hold a string.
	 */
	private String getCorrectName(IBaseModel mainModel)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		String fdNameProperty = "";
		SysDictModel dictModel = mainModel.getSysDictModel();
		if (dictModel != null) {
			fdNameProperty = dictModel.getDisplayProperty();
		}
		if (StringUtil.isNull(fdNameProperty)) {
			if (PropertyUtils.isReadable(mainModel, "fdName")) {
				fdNameProperty = "fdName";
			} else if (PropertyUtils.isReadable(mainModel, "docSubject")) {
				fdNameProperty = "docSubject";
			} else if (PropertyUtils.isReadable(mainModel, "fdSubject")) {
				fdNameProperty = "fdSubject";
			}
		}
		return (String) PropertyUtils.getProperty(mainModel, fdNameProperty);
	}
}
