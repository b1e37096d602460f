/*
 * Handles tag requests: tag searches that record the searched names, an XML feed of related tags,
 * tag add and edit forms, special-tag checks, a module list, and a paged overview of tagged
 * documents. The overview can be filtered by tag name, creator, subject and module. Each service
 * is fetched by bean name on first use and cached in a field, so the matching getter must run
 * before its field is read. changeFindPageHQLInfo reads sysTagMainService directly and relies on
 * getServiceImp having filled it. Handlers that catch errors collect them in KmssMessages and
 * forward to an error page instead of their normal view.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.sys.tag.service.ISysTagSearchRecordService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.tag.service.spring.SysTagDataMixFactory;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Overrides the base list query so that it can be narrowed by tag, and adds the tag-specific
 * handlers.
 */
public class SysTagMainAction extends ExtendAction {
    /**
     * Filled only by getSysTagTagsServiceImp; listOverView reaches it through that getter.
     */
    protected ISysTagTagsService sysTagTagsService;
    
    private ISysTagSearchRecordService sysTagSearchRecordService;
    
    protected ISysTagMainService sysTagMainService;
    
    /**
     * Cached by getSysTagDataMixFactoryp; the bean name used for the lookup spells the field with
     * a lower-case f.
     */
    private SysTagDataMixFactory sysTagDataMixfactory;

	/**
	 * Looks the relation service up on first call and caches it; callers cast the IBaseService
	 * result back to ISysTagMainRelationService to reach findList.
	 */
	protected IBaseService getSysTagMainRelationServiceImp(HttpServletRequest request) {
		if (sysTagMainRelationService == null) {
			sysTagMainRelationService =(ISysTagMainRelationService) getBean("sysTagMainRelationService");
		}
		return sysTagMainRelationService;
	}


	/**
	 * Declared after its getter but set only by that getter.
	 */
	protected ISysTagMainRelationService sysTagMainRelationService;
	
	protected IBaseService getSysTagTagsServiceImp(HttpServletRequest request){
		if (sysTagTagsService == null)
			sysTagTagsService = (ISysTagTagsService) getBean("sysTagTagsService");
		return sysTagTagsService;
	}
	/**
	 * Used by checkSpecial; the factory's getBean result supplies getIsSpecialByTags.
	 */
	protected SysTagDataMixFactory getSysTagDataMixFactoryp(HttpServletRequest request) {
		if (sysTagDataMixfactory == null) {
			sysTagDataMixfactory = (SysTagDataMixFactory)getBean("sysTagDataMixfactory");
		}
		return sysTagDataMixfactory;
	}

	/**
	 * The covariant return type lets callers reach search, relaTagList, initTagForm, updateTag,
	 * saveTag and findTagMainIdByName without casting.
	 */
	@Override
	protected ISysTagMainService getServiceImp(HttpServletRequest request) {
		if (sysTagMainService == null)
			sysTagMainService = (ISysTagMainService) getBean("sysTagMainService");
		return sysTagMainService;
	}
	
	/**
	 * Shared by searchMain and searchByCube, which both record search terms through it.
	 */
	public ISysTagSearchRecordService getSysTagSearchRecordService() {
		if (sysTagSearchRecordService == null)
			sysTagSearchRecordService = (ISysTagSearchRecordService) getBean("sysTagSearchRecordService");
		return sysTagSearchRecordService;
	}

	/**
	 * Records the search terms and forwards to searchMain without searching. Splitting on a single
	 * space keeps empty pieces between repeated spaces: "a  b" gives "a", "", "b".
	 */
	public ActionForward searchMain(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String queryString = request.getParameter("queryString");
		if(StringUtil.isNotNull(queryString)){
			String[] queryStrs = queryString.split(" ");
			getSysTagSearchRecordService().saveRecordsByTagNames(queryStrs);
		}
		return mapping.findForward("searchMain");
	}
	
	/**
	 * Writes the relaTagList request attribute back unchanged, so the view sees whatever an
	 * earlier step in this request stored; if nothing was stored it stays null.
	 */
	public ActionForward searchRelaTag(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		List relaTagList = (List)request.getAttribute("relaTagList");
		request.setAttribute("relaTagList",relaTagList);
		return mapping.findForward("searchRelaTag");
	}
	
	/**
	 * Behaves exactly like searchRelaTag, including the searchRelaTag forward name.
	 */
	public ActionForward searchRelaTagCube(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		List relaTagList = (List)request.getAttribute("relaTagList");
		request.setAttribute("relaTagList",relaTagList);
		
		return mapping.findForward("searchRelaTag");
	}
	
	/**
	 * Writes XML straight to the response and returns no forward. For query "java" and one
	 * relation named spring with count 3, the output is <sourceTag id='java'  label='java'
	 * ><childNodes><node id='spring' label='spring'  association='3'/></childNodes></sourceTag>.
	 */
	public void flashData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		String queryString = request.getParameter("queryString");
		String queryType = request.getParameter("queryType");
		Map parameters = new HashMap();
		parameters.put("queryString",queryString);
		parameters.put("queryType", queryType);
		List relaTagList = getServiceImp(request).relaTagList(parameters);
		
		// Escaped because the query is placed inside single-quoted attributes, where a raw quote
		// or & would break the markup.
		String queryAttr = escapeXmlAttr(queryString);
		String xml = "<sourceTag id='"+queryAttr+"'  label='"+queryAttr+"' >";
		for(int i=0;i<relaTagList.size();i++){
			SysTagMainRelation sysTagMainRelation = (SysTagMainRelation)relaTagList.get(i);
			String tagAttr = escapeXmlAttr(sysTagMainRelation.getFdTagName());
			// Each related tag gets its own childNodes wrapper rather than sharing one.
			xml+="<childNodes>";
			xml+="<node id='"+tagAttr+"' label='"+tagAttr+"'  association='"+escapeXmlAttr(String.valueOf(sysTagMainRelation.getCount()))+"'/>";
			xml+="</childNodes>";
		}
		xml+="</sourceTag>";
		response.setHeader("Content-type", "text/html; charset=gb2312");
		response.getWriter().print(xml);
	
	}

	/**
	 * String.valueOf turns null into the text "null", so a missing query renders as id='null'
	 * instead of throwing. For example, "R&D's" becomes "R&amp;D&#39;s".
	 */
	private static String escapeXmlAttr(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\'': sb.append("&#39;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * An explicit forward parameter wins; otherwise queryType "cube" selects searchCube and any
	 * other value selects searchNormal. Paging defaults to page 0 with 10 rows.
	 */
	public ActionForward search(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String queryString = request.getParameter("queryString");
		String queryType = request.getParameter("queryType");
		String forward = request.getParameter("forward");
		
		if(StringUtil.isNull(forward)){
			if(StringUtil.isNotNull(queryType) && "cube".equals(queryType)){
				forward="searchCube";
			}else{
				forward="searchNormal";
			}
		}
		
		KmssMessages messages = new KmssMessages();
		Page page = new Page();
		// A non-numeric pageno or rowsize throws NumberFormatException inside this try, so the
		// request ends at searchError.
		try {
			
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
	        // page jsp编号从0开始
	        int pageno = 0;
	        int rowsize = 10;
	        if (s_pageno != null && s_pageno.length() > 0) {
	            pageno = Integer.parseInt(s_pageno);
	        }
	        if (s_rowsize != null && s_rowsize.length() > 0) {
	            rowsize = Integer.parseInt(s_rowsize);
	        }
	        
			Map parameters = new HashMap();
			// The service receives paging values as strings, for example "0" and "10".
			parameters.put("pageno",pageno+"");
			parameters.put("rowsize",rowsize+"");
			parameters.put("queryString", queryString);
			parameters.put("queryType", queryType);
			
			// fdModelId is passed only for the docView forward, which is reached only when the
			// caller names it explicitly.
			if(forward.equals("docView")){
				String fdModelId = request.getParameter("fdModelId");
				parameters.put("fdModelId", fdModelId);
			}
			page = getServiceImp(request).search(parameters);
					
			request.setAttribute("queryPage",page);
			// The host header and context path are exposed to the view next to the result page.
			request.setAttribute("host", request.getHeader("host"));
			request.setAttribute("path", request.getContextPath());
			// Records the read of the result rows, with "*" as the model name.
			UserOperHelper.logFindAll(page.getList(), "*");
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("searchError");
		}
		return mapping.findForward(forward);
	}

	/**
	 * Records the search terms as searchMain does, then delegates to search. The forward is still
	 * chosen from queryType or forward, so the method name alone does not select the cube view.
	 */
	public ActionForward searchByCube(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String queryString = request.getParameter("queryString");
		
		if(StringUtil.isNotNull(queryString)){
			String[] queryStrs = queryString.split(" ");
			getSysTagSearchRecordService().saveRecordsByTagNames(queryStrs);
		}
		
		return search(mapping, form, request, response);
	}
	

	/**
	 * Shares initTagForm with addTag; the two methods differ only in the forward name.
	 */
	public ActionForward editTag(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			getServiceImp(request).initTagForm(request);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return getActionForward("editTag", mapping, form, request, response);
	}

	public ActionForward updateTag(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// The service reads the tag data from the request itself; any exception turns into the
			// failure forward.
			getServiceImp(request).updateTag(request);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return getActionForward("success", mapping, form, request, response);
	}
	
	/**
	 * Splits tagNames on an ASCII ';' or a full-width '；', so "a;b；c" yields a, b, c. A missing
	 * parameter throws inside the try and is reported as an error.
	 */
	public ActionForward checkSpecial(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String ptags = request.getParameter("tagNames");
			List<String> tags = ArrayUtil.convertArrayToList(ptags.split(";|；"));
			// The JSON result is stored as the lui-source attribute, and the lui-source forward
			// presents it.
			net.sf.json.JSONArray array = getSysTagDataMixFactoryp(request).getBean().getIsSpecialByTags(tags);
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	public ActionForward addTag(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Prepares the same form state as editTag before the addTag view.
			getServiceImp(request).initTagForm(request);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return getActionForward("addTag", mapping, form, request, response);
	}

	public ActionForward saveTag(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// On success, forwards to success just as updateTag does.
			getServiceImp(request).saveTag(request);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 列表展示根据标签名称过滤，只显示与该标签相关的文档
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Base conditions come first. An empty where block becomes "1=1 " so the tag clause can
		// always be appended after " and".
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = "1=1 ";
			hqlInfo.setWhereBlock(whereBlock);
		}

		String fdTagName = request.getParameter("fdTagName");
		if (StringUtil.isNotNull(fdTagName)) {
			List<SysTagMainRelation> sysTagMainRelation = sysTagMainService
					.findTagMainIdByName(fdTagName);
			// With two matching relations the block ends in " and (sysTagMain.fdId =:fdId0  or
			// sysTagMain.fdId =:fdId1  ) ". With none it ends in " and (1=2 ) ", which matches
			// nothing.
			if (sysTagMainRelation != null && sysTagMainRelation.size() > 0) {
				whereBlock = hqlInfo.getWhereBlock() + " and (";
			} else {
				whereBlock = hqlInfo.getWhereBlock() + " and (1=2";
			}
			for (int i = 0; sysTagMainRelation != null && i < sysTagMainRelation.size(); i++) {
				if (i == 0) {
					whereBlock = whereBlock
							+ "sysTagMain.fdId =:fdId" + i + " ";
				} else {
					whereBlock = whereBlock
							+ " or sysTagMain.fdId =:fdId" + i + " ";
				}
				// Each placeholder is bound to the id of the relation's main tag record, not to
				// the relation's own id.
				hqlInfo.setParameter("fdId" + i, sysTagMainRelation.get(i)
						.getFdMainTag().getFdId());
			}
			whereBlock += " ) ";
			hqlInfo.setWhereBlock(whereBlock);
			return;
		}
	}

	public ActionForward listOverView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Opens a timing pair that closes at the end of the method. Because exceptions are caught,
		// both calls run on success and on failure.
		TimeCounter.logCurrentTime("Action-listOverView", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			String userId = "";
			String fdTagName = request.getParameter("fdTagName");
			String docSubject = "";
			String fdModelName = "";
			boolean isReserve = false;
			// "down" is compared case-insensitively and is the only value that makes the order
			// descending.
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			// page jsp编号从0开始
			int pageno = 0;
			// rowsize starts at 0, then takes the configured row size if one is set, and finally
			// any request value; with config "20" and no request value, 20 rows are used.
			int rowsize = 0;
			new SysConfigParameters();
			if (StringUtil.isNotNull(SysConfigParameters.getFdRowSize())) {
				rowsize = Integer.parseInt(SysConfigParameters.getFdRowSize());
			}

			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// 倒序排序
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			if (orderby != null && !orderby.matches("[\\w.,\\s]+")) {
				orderby = null;
			}
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			String whereBlock = "";
			boolean judgeCreate = false;
			// With a tag name, the access check decides between "1=1" and "1=2". Without one, the
			// userId parameter enables the creator filter below.
			if (StringUtil.isNotNull(fdTagName)) {
				boolean flag = getFindMainByFdTagName(request, fdTagName);
				if (flag) {
					whereBlock = "1=1";
				} else {
					whereBlock = "1=2";
				}
			} else {
				whereBlock = "1=1";
				userId = request.getParameter("userId");
				judgeCreate = true;
			}
			// 从查询条件中读取标签名称、模块名和标题
			CriteriaValue cv = new CriteriaValue(request);
			Iterator<Map.Entry<String, String[]>> iterator = cv.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String[]> entry = iterator
						.next();
				String key = entry.getKey();
				String[] values = entry.getValue();
				if (key.equalsIgnoreCase("tagName")) {
					fdTagName = values[0];
				} else if (key.equalsIgnoreCase("fdModelName")) {
					fdModelName = values[0];
				} else if (key.equalsIgnoreCase("docSubject")) {
					docSubject = values[0];
				}
			}
			// 按创建者过滤
			if (StringUtil.isNotNull(userId)) {
				HQLInfo hql = new HQLInfo();
				hql.setWhereBlock("docCreatorId =:creatorId");
				hql.setParameter("creatorId", userId);
				ISysTagMainRelationService evalService = (ISysTagMainRelationService) getSysTagMainRelationServiceImp(request);
				List<SysTagMainRelation> modelNameList = evalService
						.findList(hql);
				List<String> listTagMainIds = new ArrayList<String>();
				for (SysTagMainRelation list : modelNameList) {
					// Relations whose docIsDelete renders as "true" are skipped. A null flag
					// renders as "null" and is kept.
					if (!"true".equals(String.valueOf(list.getDocIsDelete())))
						listTagMainIds.add(list.getFdMainTag().getFdId());
				}
				// If the creator has no live relations, " and 1=2" makes the whole result empty.
				if (listTagMainIds.size() > 0) {
					whereBlock += " and  sysTagMain.fdId in(:listId)";
					hqlInfo.setParameter("listId", listTagMainIds);
				} else {
					whereBlock += " and 1=2";
				}
			}

			// Gathers relations for the tag itself and, when the tag exists in the tag table, for
			// every tag whose fdMainTagId points to the first match.
			if (StringUtil.isNotNull(fdTagName)) {
				// 根据标签名称检索相关的标签文档
				List<SysTagMainRelation> sysTagMainRelation = getServiceImp(
						request).findTagMainIdByName(fdTagName);

				// 判断标签是否是公式标签
				List<SysTagTags> listTag = ((ISysTagTagsService) this
						.getSysTagTagsServiceImp(request))
						.findByTagName(fdTagName);
				// 是公式标签时
				if (listTag != null && listTag.size() > 0) {
					// Builds the condition by inserting the stored fdId of the first matching tag
					// into the query text.
					List<SysTagTags> tagList = ((ISysTagTagsService) this
							.getSysTagTagsServiceImp(request))
							.findList("sysTagTags.fdMainTagId='"
									+ listTag.get(0).getFdId() + "'", null);
					if (tagList != null && tagList.size() > 0) {
						for (int j = 0; j < tagList.size(); j++) {
							// Appends into the list the service returned, so that list must accept
							// additions. The same main id can appear more than once, which the
							// in() list tolerates.
							sysTagMainRelation.addAll(getServiceImp(request)
									.findTagMainIdByName(
											tagList.get(j).getFdName()));
						}
					}
				}

				List<String> listId = new ArrayList<String>();
				if (sysTagMainRelation != null && sysTagMainRelation.size() > 0) {
					for (int i = 0; i < sysTagMainRelation.size(); i++) {
						// Uses the same deleted-flag test as the creator filter, so only
						// non-deleted relations contribute ids.
						if (!"true".equals(String
								.valueOf(sysTagMainRelation.get(i)
										.getDocIsDelete()))) {
							listId.add(sysTagMainRelation.get(i).getFdMainTag()
									.getFdId());
						}
					}
				}
				// 防止in语句空集合报错
				if (listId.size() == 0)
					listId.add("0");
				// The list always holds at least the "0" placeholder, so this clause is added
				// whenever a tag name is present.
				whereBlock += " and  sysTagMain.fdId in(:listId) ";
				hqlInfo.setParameter("listId", listId);
			}

			if (StringUtil.isNotNull(docSubject)) {
				// The subject is wrapped for a contains match: "plan" becomes "%plan%".
				whereBlock += " and sysTagMain.docSubject like:docSubject ";
				docSubject = "%" + docSubject + "%";
				hqlInfo.setParameter("docSubject", docSubject);
			}

			if (StringUtil.isNotNull(fdModelName)) {
				// The module name must match exactly, unlike the subject.
				whereBlock += " and sysTagMain.fdModelName=:fdModelName ";
				hqlInfo.setParameter("fdModelName", fdModelName);
			}

			hqlInfo.setWhereBlock(whereBlock);
			// Sets the model name explicitly so the page query runs against SysTagMain.
			hqlInfo.setModelName("com.selnotix.kmss.sys.tag.model.SysTagMain");
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
			// Records the read of the listed rows under the service's model name.
			UserOperHelper.logFindAll(page.getList(), getServiceImp(request)
					.getModelName());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listOverView", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			// Uses getActionForward here, while the search handlers use mapping.findForward
			// directly.
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("listOverView", mapping, form, request,
				response);
	}

	private boolean getFindMainByFdTagName(HttpServletRequest request,
			String fdTagName) throws Exception {
		// The userId parameter is read but then replaced by the current user's id, so the check
		// always concerns the logged-in user.
		String userId = request.getParameter("userId");
		String whereBlock = "";
		userId=UserUtil.getKMSSUser().getUserId();
		boolean flag = getServiceImp(request).checkRoleManage(userId,
				fdTagName);
		// Returns true when the service grants this user manage rights on the tag, when the user
		// is an admin, or when the user holds ROLE_SYSTAG_MANAGER. Otherwise it returns false, and
		// the caller writes "1=2".
		if (flag||UserUtil.getKMSSUser().isAdmin()) {
			return true;
		} else if (UserUtil.checkRole("ROLE_SYSTAG_MANAGER")) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 列出系统中配置了标签的所有模块
	 */
	public ActionForward getAppModules(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-getAppModules", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ISysTagMainService evalService = getServiceImp(request);
			// The request context is passed on so the service can build the list for this request.
			JSONArray modelNameList = evalService.listEvalModels(new RequestContext(request));
			JSONArray array = new JSONArray();
			// Renames the keys for the selector: {modelName: M, text: T} becomes {text: T, value:
			// M}. An entry missing either key throws and is reported as an error.
			for (int i = 0; i < modelNameList.size(); i++) {
				JSONObject jObject = (JSONObject) modelNameList.get(i);
				String modelName = jObject.getString("modelName");
				String text = jObject.getString("text");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("text", text);
				jsonObj.put("value", modelName);
				array.add(jsonObj);
			}
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getAppModules", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}

		// The array reaches the view through the lui-source attribute set above.
		return mapping.findForward("lui-source");
	}
}
