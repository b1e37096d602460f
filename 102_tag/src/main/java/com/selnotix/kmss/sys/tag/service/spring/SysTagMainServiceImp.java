/*
 * Keeps the tag records of documents in step with their publication and answers searches by tag. A
 * document's SysTagMain is loaded through getCoreModels when its workflow finishes with status
 * "30", or when publicDocWithoutSysFlow is called. Its relation tag names are then pushed into the
 * tag vocabulary service, and both the record and the matching application logs are marked "30".
 * Searches build nested HQL subqueries so that only main records carrying every queried tag and
 * status "30" are returned through sysTagMainRelationService. Request handlers load the target
 * document by fdModelName and fdModelId and move form data through the sysTagMainCoreService bean.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainModel;
import com.selnotix.kmss.sys.tag.model.SysTagApplicationLog;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagApplicationLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.tag.util.TagDateUtil;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.util.RequestUtils;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class SysTagMainServiceImp extends BaseCoreInnerServiceImp implements
		ISysTagMainService, ApplicationListener {
	/**
	 * Injected through its setter; every search and relation lookup lists or pages through it, so
	 * it must be set before those calls.
	 */
	private ISysTagMainRelationService sysTagMainRelationService = null;
	/**
	 * Injected and used by checkRoleManage; updateTags looks up its own bean by name instead of
	 * using this field.
	 */
	private ISysTagTagsService sysTagTagsService;

	public void setSysTagMainRelationService(
			ISysTagMainRelationService sysTagMainRelationService) {
		this.sysTagMainRelationService = sysTagMainRelationService;
	}

	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}

	/**
	 * Looked up when this service object is created rather than injected, so the
	 * "sysOrgPersonService" bean must already be obtainable at that moment.
	 */
	ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
			.getBean("sysOrgPersonService");

	// 当工作流结束且文档已发布时，更新标签库及标签申请记录
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		// The listener receives every application event; only workflow-finish events whose source
		// is a tag-carrying model go on.
		if (obj instanceof ISysTagMainModel) {
			if (event instanceof Event_SysFlowFinish) {
				try {
					IBaseModel model = (IBaseModel) obj;

					// Only a document that ended at status "30" triggers the updates; any
					// exception, including one from reading docStatus, is printed and swallowed so
					// the event publisher is not interrupted.
					if (PropertyUtils.getProperty(model, "docStatus")
							.equals("30")) {
						updateTags(model);
						updateTagApplicationLog(model);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 不启动sysflow的发布方法
	 * 
	 * @param model
	 * 
	 * @return true ,发布成功 false 可能原因：不存在model、已发布或出现异常
	 */
	public boolean publicDocWithoutSysFlow(IBaseModel model) throws Exception {
		// Returns false for a non-tag model, a document with no SysTagMain, a record already at
		// "30", or any exception, including the RuntimeException that updateTagApplicationLog
		// throws.
		try {
			if (!(model instanceof ISysTagMainModel)) {
				return false;
			} else {
				List list = getCoreModels(model, null);
				SysTagMain sysTagMain = new SysTagMain();
				if (list == null || list.size() == 0) {
					return false;
				}
				sysTagMain = (SysTagMain) list.get(0);
				// This check stops a second publication: updateTags sets the status to "30", so a
				// repeated call on the same document returns false.
				if ("30".equals(sysTagMain.getDocStatus())) {
					return false;
				} else {
					updateTags(model);
					updateTagApplicationLog(model);
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reloads the SysTagMain and, for each relation, marks the application log found by model
	 * name, model id and tag name as "30". Relations without a log are skipped, and failures are
	 * rethrown as RuntimeException.
	 */
	private void updateTagApplicationLog(IBaseModel model) {
		try {
			List list = getCoreModels(model, null);
			if (list == null || list.size() == 0) {
				return;
			}
			SysTagMain sysTagMain = (SysTagMain) list.get(0);
			String fdModelId = sysTagMain.getFdModelId();
			String fdModelName = sysTagMain.getFdModelName();
			List sysTagMainRelations = sysTagMain.getSysTagMainRelationList();
			for (int i = 0; i < sysTagMainRelations.size(); i++) {
				SysTagMainRelation sysTagMainRelation = (SysTagMainRelation) sysTagMainRelations
						.get(i);
				String fdTagName = sysTagMainRelation.getFdTagName();
				ISysTagApplicationLogService sysTagApplicationLogService = (ISysTagApplicationLogService) SpringBeanUtil
						.getBean("sysTagApplicationLogService");
				SysTagApplicationLog sysTagApplicationLog = sysTagApplicationLogService
						.findApplicationLog(fdModelName, fdModelId, fdTagName);
				if (sysTagApplicationLog != null) {
					sysTagApplicationLog.setDocStatus("30");
					sysTagApplicationLogService.update(sysTagApplicationLog);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * 修改文档下发发布时，将tag标签写入标签库
	 * 
	 * @param model
	 * @throws Exception
	 */
	private void updateTags(IBaseModel model) throws Exception {
		// Only the first core model returned is used; an empty result leaves both the vocabulary
		// and the status untouched.
		List list = getCoreModels(model, null);
		SysTagMain sysTagMain = new SysTagMain();
		if (list == null || list.size() == 0) {
			return;
		} else {
			sysTagMain = (SysTagMain) list.get(0);
			List sysTagMainRelations = sysTagMain.getSysTagMainRelationList();
			String[] sysTagNames = new String[sysTagMainRelations.size()];
			for (int i = 0; i < sysTagMainRelations.size(); i++) {
				SysTagMainRelation sysTagMainRelation = (SysTagMainRelation) sysTagMainRelations
						.get(i);
				// Names are trimmed before they reach the vocabulary, so " foo" and "foo" are
				// passed as the same tag.
				sysTagNames[i] = sysTagMainRelation.getFdTagName().trim();
			}
			ISysTagTagsService sysTagTagsService = (ISysTagTagsService) SpringBeanUtil
					.getBean("sysTagTagsService");
			// The document's docCreator goes along with the names. The status is set only after
			// the vocabulary update returns, so an exception there leaves the record at its old
			// status.
			sysTagTagsService.updateTags(sysTagNames, (SysOrgPerson) PropertyUtils.getProperty(model, "docCreator"));
			sysTagMain.setDocStatus("30");
			super.update(sysTagMain);
		}
	}

	/**
	 * 根据标签，搜索标签关联的文档
	 */
	@Override
	public Page search(Map parameters) throws Exception {
		// pageno and rowsize are parsed before any other check, so missing or non-numeric values
		// throw NumberFormatException even when the query is empty.
		Page page = null;
		int pageno = Integer.parseInt((String) parameters.get("pageno"));
		int rowsize = Integer.parseInt((String) parameters.get("rowsize"));
		String queryString = (String) parameters.get("queryString");
		String queryType = (String) parameters.get("queryType");
		// Tags are split on runs of whitespace: "java   spring" gives ["java", "spring"].
		String[] tagName = splitTagName(queryString);
		if (StringUtil.isNull(queryString) || StringUtil.isNull(queryType)) {
			return Page.getEmptyPage();
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setDistinctType(1);
		// "normal" excludes documents of the given fdModelId, "day", "week" and "year" add a time
		// window, and "cube" filters by tags only; any other type returns null instead of a page.
		if ("normal".equals(queryType)) {
			String fdModelId = (String) parameters.get("fdModelId");
			page = findTagByName(tagName, fdModelId, hqlInfo);
		} else if ("day".equals(queryType) || "week".equals(queryType)
				|| "year".equals(queryType)) {
			page = findTagByDate(tagName, hqlInfo, queryType);
		} else if ("cube".equals(queryType)) {
			page = findTagByName(tagName, hqlInfo);
		}
		return page;
	}

	/**
	 * Returns every relation row whose tag name matches exactly, or null when the name is empty.
	 */
	@Override
	public List<SysTagMainRelation> findTagMainIdByName(String fdTagName)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		if (StringUtil.isNotNull(fdTagName)) {
			hqlInfo.setWhereBlock(" sysTagMainRelation.fdTagName =:fdTagName");
			hqlInfo.setParameter("fdTagName", fdTagName);
			return sysTagMainRelationService
					.findList(hqlInfo);

		}
		return null;
	}

	/**
	 * For tags ["x","y"] the loop builds "fdId in ( select s0.fdMainTag.fdId ... where
	 * s0.fdTagName =:_fdTag0 and s0.fdMainTag.fdId in ( select s1... =:_fdTag1 and
	 * s1.fdMainTag.fdId in". It then cuts that last suffix and closes with "))", so a main record
	 * matches only if it carries all the tags.
	 */
	private Page findTagByName(String[] tagName, String fdModelId, HQLInfo hqlInfo)
			throws Exception {
		hqlInfo.setSelectBlock("sysTagMainRelation.fdMainTag");
		String whereBlock = "sysTagMainRelation.fdMainTag.fdId in  ";
		String Suffixes = "";
		String whereTagName = "";
		for (int i = 0; i < tagName.length; i++) {
			whereBlock = whereBlock
					+ " ( select s" + i + ".fdMainTag.fdId from SysTagMainRelation s" + i
					+ " where s" + i + ".fdTagName =:_fdTag" + i + " ";
			Suffixes = "and s" + i + ".fdMainTag.fdId in";
			whereBlock += Suffixes;
			whereTagName += ")";
			hqlInfo.setParameter("_fdTag" + i, tagName[i].trim());
		}
		// Removing the last appended suffix is what makes the innermost subquery end after its own
		// tag condition.
		whereBlock = whereBlock.substring(0, whereBlock.length()
				- Suffixes.length());
		whereBlock += whereTagName;
		whereBlock += getWhereDocStatus();
		// When fdModelId is given, main records belonging to that model id are excluded from the
		// page.
		if (StringUtil.isNotNull(fdModelId)) {
			whereBlock += " and sysTagMainRelation.fdMainTag.fdModelId != :fdModelId";
			hqlInfo.setParameter("fdModelId", fdModelId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("sysTagMainRelation.fdMainTag.docCreateTime desc");
		return sysTagMainRelationService.findPage(hqlInfo);
	}

	/**
	 * Same nested all-tags filter as the three-argument overload, without excluding any model id;
	 * used for the "cube" query type.
	 */
	private Page findTagByName(String[] tagName, HQLInfo hqlInfo)
			throws Exception {

		hqlInfo.setSelectBlock("sysTagMainRelation.fdMainTag");
		String whereBlock = "sysTagMainRelation.fdMainTag.fdId in  ";
		String Suffixes = "";
		String whereTagName = "";
		for (int i = 0; i < tagName.length; i++) {
			whereBlock = whereBlock
					+ " ( select s" + i + ".fdMainTag.fdId from SysTagMainRelation s" + i
					+ " where s" + i + ".fdTagName =:_fdTag" + i + " ";
			Suffixes = "and s" + i + ".fdMainTag.fdId in";
			whereBlock += Suffixes;
			whereTagName += ")";
			hqlInfo.setParameter("_fdTag" + i, tagName[i].trim());
		}
		whereBlock = whereBlock.substring(0, whereBlock.length()
				- Suffixes.length());
		whereBlock += whereTagName;
		whereBlock += getWhereDocStatus();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("sysTagMainRelation.fdMainTag.docCreateTime desc");
		return sysTagMainRelationService.findPage(hqlInfo);
	}

	/**
	 * Same nested all-tags filter and status condition as findTagByName, followed by a lower bound
	 * on the main record's alteration time chosen by dateType.
	 */
	private Page findTagByDate(String[] tagName, HQLInfo hqlInfo,
			String dateType) throws Exception {

		hqlInfo.setSelectBlock("sysTagMainRelation.fdMainTag");
		String whereBlock = "sysTagMainRelation.fdMainTag.fdId in  ";
		String Suffixes = "";
		String whereTagName = "";
		for (int i = 0; i < tagName.length; i++) {
			whereBlock = whereBlock
					+ " ( select s" + i + ".fdMainTag.fdId from SysTagMainRelation s" + i
					+ " where s" + i + ".fdTagName =:_fdTag" + i + " ";
			Suffixes = "and s" + i + ".fdMainTag.fdId in";
			whereBlock += Suffixes;
			whereTagName += ")";
			hqlInfo.setParameter("_fdTag" + i, tagName[i].trim());
		}
		whereBlock = whereBlock.substring(0, whereBlock.length()
				- Suffixes.length());
		whereBlock += whereTagName;
		whereBlock += getWhereDocStatus();
		// Offsets of 0, -6 and -365 are handed to TagDateUtil.getDate with the current time. The
		// window applies to docAlterTime, while ordering uses docCreateTime.
		if ("day".equals(dateType)) {
			whereBlock += getWhereByTime(0, hqlInfo);
		} else if ("week".equals(dateType)) {
			whereBlock += getWhereByTime(-6, hqlInfo);
		} else if ("year".equals(dateType)) {
			whereBlock += getWhereByTime(-365, hqlInfo);
		}

		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("sysTagMainRelation.fdMainTag.docCreateTime desc");
		return sysTagMainRelationService.findPage(hqlInfo);
	}

	/**
	 * 拼接时间语句
	 * 
	 * @param amount
	 * @param hqlInfo
	 * @return
	 */
	private String getWhereByTime(int amount, HQLInfo hqlInfo) {
		Date startDate = TagDateUtil.getDate(new Date(), amount);

		String whereBlock = " and sysTagMainRelation.fdMainTag.docAlterTime >=:startDate";
		hqlInfo.setParameter("startDate", startDate);
		return whereBlock;
	}

	/**
	 * 根据标签名对tag_maintag进行 一次查询。
	 * 
	 * @param tagName
	 * @param hqlInfo
	 * @return
	 * @throws Exception
	 */
	private List findTagCube(String[] tagName, HQLInfo hqlInfo)
			throws Exception {
		// Unlike the paging searches, no select block is set, so the list holds the relation rows
		// themselves for every main record that carries all queried tags. Tag names are bound
		// untrimmed, relying on splitTagName having removed whitespace.
		String whereBlock = "sysTagMainRelation.fdMainTag.fdId in  ";
		String Suffixes = "";
		String whereTagName = "";
		for (int i = 0; i < tagName.length; i++) {
			whereBlock = whereBlock
					+ " ( select s" + i + ".fdMainTag.fdId from SysTagMainRelation s" + i
					+ " where s" + i + ".fdTagName =:_fdTag" + i;
			Suffixes = " and s" + i + ".fdMainTag.fdId in";
			whereBlock += Suffixes;
			whereTagName += ")";
			hqlInfo.setParameter("_fdTag" + i, tagName[i]);
		}
		whereBlock = whereBlock.substring(0, whereBlock.length()
				- Suffixes.length());
		whereBlock += whereTagName;
		whereBlock += getWhereDocStatus();
		hqlInfo.setWhereBlock(whereBlock);
		List rtnList = sysTagMainRelationService.findList(hqlInfo);

		return rtnList;
	}

	/**
	 * 找到关联标签的个数和标签信息
	 * 
	 * @param tagName
	 * @param resultList
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List findTagCube(String[] tagName, List resultList) {
		// Counts how many relation rows carry each tag name, skipping the queried tags
		// case-insensitively. It returns new SysTagMainRelation objects holding the name and
		// count, highest count first.
		String key;
		String mapValue;
		int count = 0;
		String val;
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < resultList.size(); i++) {
			SysTagMainRelation sysTagMainRelation = (SysTagMainRelation) resultList
					.get(i);
			key = sysTagMainRelation.getFdTagName();
			if (!compareTagName(tagName, key)) {
				if (!map.containsKey(key)) {
					map.put(key, new Integer("1"));
				} else {
					mapValue = map.get(key).toString();
					count = Integer.parseInt(mapValue);
					map.put(key, count + (new Integer("1")).intValue());
				}
			}
		}
		List relaList = new ArrayList<String>();
		List rtnList = new ArrayList<SysTagMainRelation>();
		List<Integer> list = new ArrayList<Integer>(map.values());
		// The sorted counts may repeat, so walking them from the end adds every key with each
		// count, while relaList blocks repeats. For counts {a=3, b=1, c=3} the list is [1,3,3]:
		// i=2 adds a and c, i=1 finds both already in relaList, and i=0 adds b. Ties follow
		// HashMap iteration order.
		Collections.sort(list);
		// 排序，按照个数由大到小

		for (int i = list.size() - 1; i >= 0; i--) {
			for (Iterator it = map.keySet().iterator(); it.hasNext();) {
				key = (String) it.next();
				Integer v = map.get(key);
				val = v.toString();
				if (v.equals(list.get(i)) && !relaList.contains("key=" + key + "; val=" + val)) {
					relaList.add("key=" + key + "; val=" + val);
					SysTagMainRelation sysTagMainRelation = new SysTagMainRelation();
					sysTagMainRelation.setCount(v);
					sysTagMainRelation.setFdTagName(key);
					rtnList.add(sysTagMainRelation);
				}
			}
		}
		return rtnList;
	}

	/**
	 * 判断标签名称是否属于查询的标签（忽略大小写）
	 * 
	 * @param tagName
	 * @param key
	 *            cube中标签名称
	 * @return
	 */
	private boolean compareTagName(String[] tagName, String key) {
		// Returns true if key equals any queried tag, ignoring case; the loop does not stop at the
		// first match.
		boolean flag = false;
		for (int i = 0; i < tagName.length; i++) {
			if (key.equalsIgnoreCase(tagName[i])) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 功能描述：查找与查询标签同时出现的关联标签，按出现次数由多到少排列
	 * 
	 * @param parameters
	 * @return
	 * @throws Exception
	 */
	@Override
	public List relaTagList(Map parameters) throws Exception {
		String queryString = (String) parameters.get("queryString");
		String queryType = (String) parameters.get("queryType");
		HQLInfo hqlInfo = new HQLInfo();
		// Runs the unpaged all-tags query, then counts the co-occurring tags over its rows; an
		// empty queryString gives an empty list.
		String[] tagName = splitTagName(queryString);
		if (tagName == null) {
			return new ArrayList();
		}
		List allTagList = findTagCube(tagName, hqlInfo);
		return findTagCube(tagName, allTagList);
	}

	/**
	 * 将标签名称从字符串转成数组
	 * 
	 * @param tagNames
	 * @return
	 */
	private String[] splitTagName(String tagNames) {
		// Returns null for empty input, which callers check: search then returns an empty page and
		// relaTagList an empty list.
		String[] tagName = null;
		if (StringUtil.isNotNull(tagNames)) {
			tagName = tagNames.trim().split("\\s{1,}");
		}
		return tagName;
	}

	/**
	 * 文档状态为已发布的状态
	 * 
	 * @return
	 */
	private String getWhereDocStatus() {
		// Appended to every search's where block, so only main records at status "30" are ever
		// returned.
		return " and  sysTagMainRelation.fdMainTag.docStatus='30'";
	}

	/**
	 * 为模板表单初始化SysTagMainForm对象数据
	 * @param request
	 * @throws Exception
	 */
	@Override
	public void initTagForm(HttpServletRequest request) throws Exception {
		// Loads the document without writing it back and builds an instance of the model's own
		// form class. The form is filled through sysTagMainCoreService and exposed as request
		// attribute "tag_MainForm" carrying the document's fdId.
		ISysTagMainModel model = this.getModAndUpdate(request, false);
		ISysTagMainForm tagForm = (ISysTagMainForm) model.getFormClass()
				.newInstance();
		ICoreOuterService coreService = (ICoreOuterService)SpringBeanUtil.getBean("sysTagMainCoreService");
		coreService.convertModelToForm(tagForm, model, new RequestContext(request));
		tagForm.setFdId(model.getFdId());
		request.setAttribute("tag_MainForm", tagForm);
		
	}
	/**
	* 功能描述：取得model，并根据参数update决定是否更新
	* @param request
	* @return
	 * @throws Exception 
	*/
	private ISysTagMainModel getModAndUpdate(HttpServletRequest request,
			Boolean update) throws Exception {			
		// fdModelName selects the SysDataDict entry whose service bean loads fdModelId. When
		// update is true, the loaded model is written back through that service's DAO before it is
		// returned.
		String modelId = request.getParameter("fdModelId");
		String modelName = request.getParameter("fdModelName");
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
		ISysTagMainModel model = (ISysTagMainModel) service.findByPrimaryKey(modelId);
		if (update) {
			service.getBaseDao().update(model);
		}
		return model;
	}
	/**
	 * 更新tag到TagMain以及标签词汇表
	 * @param request
	 * @throws Exception 
	 */
	@Override
	public void updateTag(HttpServletRequest request) throws Exception {
		// Loads and writes back the document, then replaces its tag data with the request
		// parameters bound to a fresh form, and saves through sysTagMainCoreService.
		ISysTagMainModel model = this.getModAndUpdate(request, true);
		ISysTagMainForm mainform =(ISysTagMainForm) model
				.getFormClass().newInstance();
		RequestUtils.populate(mainform, request);
		ICoreOuterService coreservice = (ICoreOuterService)SpringBeanUtil.getBean("sysTagMainCoreService");
		coreservice.convertFormToModel(mainform, model, new RequestContext(request));
		coreservice.update(model);
	
	}
	/**
	 * 保存tag到TagMain以及标签词汇表
	 * @param request
	 * @throws Exception
	 */
	@Override
	public void saveTag(HttpServletRequest request) throws Exception {
		// Unlike updateTag, this keeps the tags already stored: they are collected from the first
		// core model as ";a;b" and appended to the submitted names.
		ISysTagMainModel model = this.getModAndUpdate(request, true);
		ICoreOuterService coreservice = (ICoreOuterService)SpringBeanUtil.getBean("sysTagMainCoreService");
		List coreModels = getCoreModels(model, null);
		String tagnames = "";
		if (coreModels != null && !coreModels.isEmpty()) {
			SysTagMain tag = (SysTagMain) coreModels.get(0);
			List sysTagMainRelations = tag.getSysTagMainRelationList();
			for (int i = 0; i < sysTagMainRelations.size(); i++) {
				SysTagMainRelation sysTagMainRelation = (SysTagMainRelation) sysTagMainRelations
						.get(i);
				tagnames += ";" + sysTagMainRelation.getFdTagName();
			}
		}
		
		ISysTagMainForm mainform =(ISysTagMainForm) model.getFormClass().newInstance();
		RequestUtils.populate(mainform, request);
		SysTagMainForm tagForm = mainform.getSysTagMainForm();
		// With submitted "c" and stored a and b, the form gets "c;;a;b"; the empty segment comes
		// from the leading ";" in tagnames.
		tagForm.setFdTagNames(tagForm.getFdTagNames()+";"+tagnames.trim());
		coreservice.convertFormToModel(mainform, model, new RequestContext(request));
		coreservice.update(model);
		
	}

	/**
	 * Lists each distinct fdModelName found in the tag records that is also registered in
	 * SysDataDict. Each entry holds "modelName" and a "text" title resolved by the request locale;
	 * unregistered names are left out.
	 */
	@Override
	public JSONArray listEvalModels(RequestContext requestInfo)
			throws Exception {
		JSONArray jsonArray = new JSONArray();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(" DISTINCT sysTagMain.fdModelName ");
		List<String> modelList = this.findList(hqlInfo);
		for (String modelName : modelList) {
			SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
			if (dict != null) {
				String title = ResourceUtil.getString(
						dict.getMessageKey(), requestInfo.getRequest().getLocale());
					JSONObject jsonModel = new JSONObject();
					jsonModel.put("modelName", modelName);
					jsonModel.put("text", title);
					jsonArray.add(jsonModel);
			}
		}
		return jsonArray;
	}

	/**
	 * Decides only from the first SysTagTags returned for the name. It returns false when none
	 * exists and true when that tag's creator id equals userId. Otherwise it returns true if any
	 * category of the tag lists the user among its authEditors.
	 */
	@Override
	public boolean checkRoleManage(String userId, String fdTagName)
			throws Exception {
		boolean flag = false;
		SysOrgPerson orgPerson=(SysOrgPerson) sysOrgPersonService.findByPrimaryKey(userId);
		List<SysTagTags> sysTagTags = sysTagTagsService.findByTagName(fdTagName);
		if (sysTagTags.size() <= 0) {
			flag = false;
			return flag;
		}
		if (sysTagTags.get(0).getDocCreator().getFdId().equals(userId)) {
			flag = true;
			return flag;
		}else if (sysTagTags != null && sysTagTags.size() > 0) {
			for (int i = 0; i < sysTagTags.get(0).getFdCategorys().size(); i++) {
				// The category with this fixed id never grants rights, and checking continues with
				// the next category.
				if(sysTagTags.get(0).getFdCategorys().get(i).getFdId()
					.equals("15a38f51c4442416006cbac4015835a1")){
					flag=false;
				} else {
						List authEditors = sysTagTags.get(0).getFdCategorys()
									.get(i).getAuthEditors();
						if (!ArrayUtil.isEmpty(authEditors)) {
							if (authEditors.contains(orgPerson)) {
									flag = true;
									return flag;
								}
						}
				}
			}
		}
		return flag;
	}
}
