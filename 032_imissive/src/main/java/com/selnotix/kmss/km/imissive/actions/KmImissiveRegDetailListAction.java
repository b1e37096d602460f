/*
 * Serves the registration detail records of imissive documents. It loads one detail for viewing,
 * builds filtered list queries, and pages the list, mapping each detail to the receive document
 * created from it. It also returns counts and emptiness checks, and answers JSON calls that hand
 * urge and recall work to the detail service. Each service is fetched from the bean container on
 * first use and kept in a field. changeFindPageHQLInfo is the shared filter builder behind list,
 * checkListIsEmpty and getContentCount, and it calls getFindPageDeliver when a "deliver" parameter
 * is present. Viewing a detail can write back to it before the superclass loads the form.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveTemplateCfgService;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.hibernate.query.NativeQuery;

public class KmImissiveRegDetailListAction extends ExtendAction {
	/**
	 * Accepts one or more comma-separated names made of word characters and dots, each with an
	 * optional case-insensitive asc or desc. For example "fdReg.fdName desc, fdId" matches, while
	 * text with parentheses, quotes or semicolons does not. When the order does not match, list
	 * drops it and applies no order.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"[\\w.]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(?i:asc|desc))?)*");

	/**
	 * Each service field starts null and is filled from the bean of the same name on the first
	 * call of its getter. Later calls reuse the cached instance.
	 */
	protected IKmImissiveRegDetailListService kmImissiveRegDetailListService;
	protected IKmImissiveReturnOpinionService kmImissiveReturnOpinionService;
	protected IKmImissiveReceiveMainService kmImissiveReceiveMainService;
	protected IKmImissiveSendMainService	kmImissiveSendMainService;
	protected IKmImissiveTemplateCfgService	kmImissiveTemplateCfgService;

	/**
	 * Returns the detail service. The other methods call this repeatedly, and after the first call
	 * the cached field is returned.
	 */
	@Override
	protected IKmImissiveRegDetailListService getServiceImp(
			HttpServletRequest request) {
		if (kmImissiveRegDetailListService == null) {
			kmImissiveRegDetailListService = (IKmImissiveRegDetailListService) getBean(
					"kmImissiveRegDetailListService");
		}
		return kmImissiveRegDetailListService;
	}

	protected IKmImissiveReturnOpinionService getReturnOpinionServiceImp() {
		if (kmImissiveReturnOpinionService == null) {
			kmImissiveReturnOpinionService = (IKmImissiveReturnOpinionService) getBean(
					"kmImissiveReturnOpinionService");
		}
		return kmImissiveReturnOpinionService;
	}

	protected IKmImissiveReceiveMainService getReceiveMainServiceImp() {
		if (kmImissiveReceiveMainService == null) {
			kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) getBean("kmImissiveReceiveMainService");
		}
		return kmImissiveReceiveMainService;
	}

	protected IKmImissiveSendMainService getSendMainServiceImp() {
		if(kmImissiveSendMainService == null){
			kmImissiveSendMainService = (IKmImissiveSendMainService) getBean("kmImissiveSendMainService");
		}
		return kmImissiveSendMainService;
	}

	protected IKmImissiveTemplateCfgService getKmImissiveTemplateCfgService() {
		if (kmImissiveTemplateCfgService == null) {
			kmImissiveTemplateCfgService = (IKmImissiveTemplateCfgService) getBean("kmImissiveTemplateCfgService");
		}
		return kmImissiveTemplateCfgService;
	}

	/**
	 * Fills request attributes for the detail view, then calls the superclass to load the form.
	 * When fdId is empty, only isShowImg is set.
	 */
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		String fdId = request.getParameter("fdId");
		if(StringUtil.isNotNull(fdId)){
			KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList)getServiceImp(request).findByPrimaryKey(fdId);
			// The detail's fdReg is read throughout this block: for audit notes, the send or
			// receive main, and attachments.
			request.setAttribute("fdAuditNoteIds", kmImissiveRegDetailList.getFdReg().getFdAuditNoteIds());
			//发文详情
			if(kmImissiveRegDetailList.getFdReg().getFdSendMain()!=null){
				//主送单位
				if(kmImissiveRegDetailList.getFdReg().getFdSendMain().getFdSendtoUnit()!=null){
					request.setAttribute("fdFromUnit", kmImissiveRegDetailList.getFdReg().getFdSendMain().getFdSendtoUnit().getFdName());
				}
				//拟稿人签署意见模板
				Boolean existSR =false;
				// On the send side, the config is looked up with type "SR", the send main id and
				// an empty receive id. existSR becomes true when at least one config comes back.
				List list_SR = getKmImissiveTemplateCfgService().findCfgByType("SR",kmImissiveRegDetailList.getFdReg().getFdSendMain().getFdId(),"");
				if(list_SR.size()>0){
					existSR = true;
				}
				request.setAttribute("existSR", existSR);
			}else if(kmImissiveRegDetailList.getFdReg().getFdReceiveMain()!=null){
				//来文单位
				if(kmImissiveRegDetailList.getFdReg().getFdReceiveMain().getFdReceiveUnit()!=null){
					request.setAttribute("fdFromUnit", kmImissiveRegDetailList.getFdReg().getFdReceiveMain().getFdReceiveUnit().getFdName());
				}
				//承办部门领导签署意见模板
				Boolean existRS =false;
				// On the receive side, the send id is empty and the receive main id is passed as
				// the third argument. The "RS" and "RR" lookups each set their own flag.
				List list_RS = getKmImissiveTemplateCfgService().findCfgByType("RS","",kmImissiveRegDetailList.getFdReg().getFdReceiveMain().getFdId());
				if(list_RS.size()>0){
					existRS = true;
				}
				request.setAttribute("existRS", existRS);

				//主办人签署意见模板
				Boolean existRR =false;
				List list_RR = getKmImissiveTemplateCfgService().findCfgByType("RR","",kmImissiveRegDetailList.getFdReg().getFdReceiveMain().getFdId());
				if(list_RR.size()>0){
					existRR = true;
				}
				request.setAttribute("existRR", existRR);
			}

			// canReturn comes from the unit the detail was sent to, not from the registration.
			request.setAttribute("canReturn", kmImissiveRegDetailList.getFdUnit().getFdCanReturn());
			// Sign type "1" looks for a send main whose fdDetailId is this detail's id. Any other
			// value, including null, looks for a receive main instead.
			if("1".equals(kmImissiveRegDetailList.getFdSignType())){//发文
				HQLInfo hqlInfox = new HQLInfo();
				hqlInfox.setWhereBlock("kmImissiveSendMain.fdDetailId = :fdDetailId");
				hqlInfox.setParameter("fdDetailId", fdId);
				KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain)getSendMainServiceImp().findFirstOne(hqlInfox);
				if(kmImissiveSendMain!=null){
					// fdReceiveId is filled and saved only while it is empty. The first view links
					// the detail to the found document, and later views skip the update.
					if(StringUtil.isNull(kmImissiveRegDetailList.getFdReceiveId())){
						kmImissiveRegDetailList.setFdReceiveId(kmImissiveSendMain.getFdId());
						getServiceImp(request).update(kmImissiveRegDetailList);
					}
					request.setAttribute("ReceiveDocName", kmImissiveSendMain.getDocSubject());
				}
			}else{//收文
				HQLInfo hqlInfox = new HQLInfo();
				hqlInfox.setWhereBlock("kmImissiveReceiveMain.fdDetailId = :fdDetailId");
				hqlInfox.setParameter("fdDetailId", fdId);
				KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain)getReceiveMainServiceImp().findFirstOne(hqlInfox);
				if(kmImissiveReceiveMain!=null){
					if(StringUtil.isNull(kmImissiveRegDetailList.getFdReceiveId())){
						kmImissiveRegDetailList.setFdReceiveId(kmImissiveReceiveMain.getFdId());
						getServiceImp(request).update(kmImissiveRegDetailList);
					}
					request.setAttribute("ReceiveDocName", kmImissiveReceiveMain.getDocSubject());
				}
			}

			// Status "0" becomes "1" when the record is viewed. The change is logged as "0" to "1"
			// when logging is allowed, then saved.
			if ("0".equals(kmImissiveRegDetailList.getFdStatus())) {
				if (UserOperHelper.allowLogOper("Action_view", getServiceImp(
						request).getModelName())) {
					UserOperContentHelper
							.putUpdate(kmImissiveRegDetailList)
							.putSimple("fdStatus", "0", "1");
				}
				kmImissiveRegDetailList.setFdStatus("1");
				getServiceImp(request).update(kmImissiveRegDetailList);
			}
			// For statuses "3" and "4", the first return opinion found for this detail supplies
			// the content, the creator's name and the formatted creation time. With no opinion,
			// these attributes stay unset.
			if("3".equals(kmImissiveRegDetailList.getFdStatus())||"4".equals(kmImissiveRegDetailList.getFdStatus())){//已退回或已撤销
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock(" kmImissiveReturnOpinion.fdDetailId=:fdDetailId");
				hqlInfo.setParameter("fdDetailId", fdId);
				KmImissiveReturnOpinion kmImissiveReturnOpinion = (KmImissiveReturnOpinion)getReturnOpinionServiceImp().findFirstOne(hqlInfo);
				if(kmImissiveReturnOpinion !=null){
					request.setAttribute("docContent", kmImissiveReturnOpinion.getDocContent());
					request.setAttribute("returnPerson", kmImissiveReturnOpinion.getDocCreator().getFdName());
					request.setAttribute("returnTime", DateUtil.convertDateToString(kmImissiveReturnOpinion.getDocCreateTime(), DateUtil.PATTERN_DATETIME));
				}
			}

			// The attachment lookup passes the registration id as both the second and third
			// argument. attId is taken from the first attachment returned.
			ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
			List<SysAttMain> sysAttList = sysAttMainService.findByModelKey
					("com.selnotix.kmss.km.imissive.model.KmImissiveReg", kmImissiveRegDetailList.getFdReg().getFdId(), kmImissiveRegDetailList.getFdReg().getFdId());
			if(!sysAttList.isEmpty()) {
				request.setAttribute("attId", sysAttList.get(0).getFdId());
			}

			List<SysAttMain> attList = getServiceImp(request).getImissiveSignAtts(kmImissiveRegDetailList.getFdReg().getFdId());
			// The signing attachment id and key are set only when exactly one exists. Zero or
			// several leave both attributes unset.
			if(attList.size() == 1) {
				request.setAttribute("signAttId", attList.get(0).getFdId());
				request.setAttribute("signAttKey", attList.get(0).getFdKey());
			}
		}
		// With no isShowImg parameter, the configured value is used. Otherwise the parsed value is
		// inverted: "true" gives false, and "false" or any other text gives true.
		String isShowImg = request.getParameter("isShowImg");
		if(StringUtil.isNull(isShowImg)) {
			request.setAttribute("isShowImg", KmImissiveConfigUtil.isShowImg());
		} else {
			request.setAttribute("isShowImg", !Boolean.parseBoolean(isShowImg));
		}
		// The superclass is called last, so the attributes above are already in place when it
		// runs.
		super.loadActionForm(mapping, form, request, response);
	}

	/*
	 * 传阅和办毕
	 */
	protected String getFindPageDeliver(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Starts from the where block already on hqlInfo and puts each condition in front of it
		// with " and ". Parameters are set directly on hqlInfo, but the combined block is only
		// returned, not stored. The caller must join and set it.
		String whereBlock = hqlInfo.getWhereBlock();
		String fdMainId = request.getParameter("fdMainId");
		String fdRegId = request.getParameter("fdRegId");
		String type = request.getParameter("type");// 传阅或办毕

		if (StringUtil.isNotNull(fdMainId)) {
			// 收文
			String fdRegType = request.getParameter("fdRegType");
			// fdRegType "receive" filters by the receive main id. Any other value, or none,
			// filters by the send main id.
			if ("receive".equals(fdRegType)) {
				whereBlock = StringUtil.linkString("kmImissiveRegDetailList.fdReg.fdReceiveMain.fdId =:fdMainId", " and ",
						whereBlock);
			} else {
				whereBlock = StringUtil.linkString("kmImissiveRegDetailList.fdReg.fdSendMain.fdId =:fdMainId", " and ",
						whereBlock);
			}
			hqlInfo.setParameter("fdMainId", fdMainId);
		}
		if (StringUtil.isNotNull(fdRegId)) {
			whereBlock = StringUtil.linkString("kmImissiveRegDetailList.fdReg.fdId =:fdRegId", " and ",
					whereBlock);
			hqlInfo.setParameter("fdRegId", fdRegId);
		}
		if (StringUtil.isNotNull(type)) {
			whereBlock = StringUtil.linkString("kmImissiveRegDetailList.fdReg.fdDeliverType =:type", " and ",
					whereBlock);
			hqlInfo.setParameter("type", type);
		}
		String waitSign = request.getParameter("waitSign");// 待阅
		String signed = request.getParameter("signed");// 已阅
		// waitSign and signed together add no status limit. waitSign alone keeps statuses "0" and
		// "1", and signed alone keeps "2" and "3".
		if (StringUtil.isNotNull(waitSign) && StringUtil.isNotNull(signed)) {
			whereBlock = StringUtil.linkString(" 1=1 ", " and ", whereBlock);
		} else {
			if (StringUtil.isNotNull(waitSign)) {
				whereBlock = StringUtil.linkString("(kmImissiveRegDetailList.fdStatus ='0' or kmImissiveRegDetailList.fdStatus ='1')", " and ",
						whereBlock);
			}
			if (StringUtil.isNotNull(signed)) {
				whereBlock = StringUtil.linkString("(kmImissiveRegDetailList.fdStatus ='2' or kmImissiveRegDetailList.fdStatus ='3')", " and ",
						whereBlock);
			}
		}
		String fdStatus = request.getParameter("fdStatus");
		// An explicit fdStatus adds an exact match on top of any waitSign or signed condition.
		if (StringUtil.isNotNull(fdStatus)) {
			whereBlock = StringUtil.linkString("(kmImissiveRegDetailList.fdStatus =:fdStatus )", " and ", whereBlock);
			hqlInfo.setParameter("fdStatus", fdStatus);
		}
		return whereBlock;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The superclass runs first so that getFindPageDeliver can read the where block it leaves.
		// setWhereBlock at the end then replaces that block with the one built here.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = "1=1";
		// docSubject and fdRegType are read through cv.poll. CriteriaUtil.buildHql later adds
		// criteria from the same cv.
		CriteriaValue cv = new CriteriaValue(request);
		String owner = request.getParameter("owner");
		if(StringUtil.isNotNull(owner)){
			whereBlock += " and kmImissiveRegDetailList.fdOrg.fdId in (:orgIds)";
			// The owner filter keeps only details whose fdOrg is among the current user's
			// authorized org ids.
			hqlInfo.setParameter("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		}
		String mySign = request.getParameter("mySign");
		if(StringUtil.isNotNull(mySign)){
			whereBlock += " and kmImissiveRegDetailList.fdReg.fdDeliverType='3'";
		}
		String deliver = request.getParameter("deliver");
		if (StringUtil.isNotNull(deliver)) {
			// The deliver conditions come first, followed by "1=1" and the filters already added
			// here.
			whereBlock = StringUtil.linkString(getFindPageDeliver(request, hqlInfo), " and ",
					whereBlock);
		}
		String docSubject = cv.poll("docSubject");
		if (StringUtil.isNotNull(docSubject)) {
			whereBlock += " and kmImissiveRegDetailList.fdReg.fdName like :docSubject";
			// The subject is wrapped in % on both sides, so "abc" matches any registration name
			// containing "abc".
			hqlInfo.setParameter("docSubject", "%" + docSubject + "%");
		}
		String fdRegType = cv.poll("fdRegType");
		if (StringUtil.isNotNull(fdRegType)) {// 列表是否单独显示局长交办件列表
			// Value "1" also matches registrations whose fdRegType is null. Any other value must
			// match exactly.
			if("1".equals(fdRegType)){//因之前的数据没有fdRegType值，因此要手动切换
				whereBlock = StringUtil.linkString(whereBlock,
						" and ",
						" (kmImissiveRegDetailList.fdReg.fdRegType is null or kmImissiveRegDetailList.fdReg.fdRegType=:fdRegType)");
				hqlInfo.setParameter("fdRegType", fdRegType);
			}else{
				whereBlock = StringUtil.linkString(whereBlock,
						" and ",
						" kmImissiveRegDetailList.fdReg.fdRegType=:fdRegType");
				hqlInfo.setParameter("fdRegType", fdRegType);
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		// Runs after setWhereBlock, so its criteria build on the final block.
		CriteriaUtil.buildHql(cv, hqlInfo, KmImissiveRegDetailList.class);
	}

	/**
	 * 催办
	 * */
	public ActionForward addUrgeSign(ActionMapping mapping,
									 ActionForm form,
									 HttpServletRequest request,
									 HttpServletResponse response) throws Exception {
		// Writes JSON straight to the response and returns null, so no page is forwarded. A
		// "success" result gives flag "true" with no msg. Any other result string gives flag
		// "false" with that string as msg, and an exception gives "false" with its message.
		TimeCounter.logCurrentTime("Action-urgeSign", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject json = new JSONObject();
		String flag = "true";
		try {
			String result = getServiceImp(request).addUrgeSign(request);
			if(!"success".equals(result)){
				flag = "false";
				json.put("msg", result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			flag = "false";
			json.put("msg", e.getMessage());
		}
		response.setCharacterEncoding("UTF-8");
		json.put("flag", flag);
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}


	public ActionForward list(ActionMapping mapping, ActionForm form,
							  HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Builds one page of details and a JSON map from each detail id to the receive document
		// created from it. It then picks the forward page.
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");

			boolean isReserve = false;
			if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
				isReserve = true;
			}

			// pageno defaults to 0 and rowsize to the system setting. Non-numeric text fails to
			// parse, and the error goes to the failure page.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}

			// The order is checked before " desc" is added. With ordertype "down", "fdId" becomes
			// "fdId desc".
			if (orderby != null && !ORDER_BY_PATTERN.matcher(orderby.trim()).matches()) {
				orderby = null;
			}
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// Paging and order are set before the shared filters are applied, so both end up on
			// the same HQLInfo.
			changeFindPageHQLInfo(request, hqlInfo);
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);

			JSONObject json = new JSONObject();
			List<KmImissiveRegDetailList> list = page.getList();
			// isEmptyRegDetailList is set only for an empty or null page list.
			if(list == null || list.size() == 0) {
				request.setAttribute("isEmptyRegDetailList", "true");
			}

			UserOperHelper.logFindAll(list, getServiceImp(request).getModelName());

			IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");

			//查找各条记录生成的收文id
			for (KmImissiveRegDetailList kmImissiveRegDetailList : list) {
				// One native query runs per row on the page. When a receive main exists, the
				// detail id maps to its first fd_id; otherwise it maps to an empty string.
				String sql = "select m.fd_id from km_imissive_receive_main m  where m.fd_detail_id = :fdDetailId";
				NativeQuery query = baseDao.getHibernateSession().createNativeQuery(sql);
				query.setParameter("fdDetailId", kmImissiveRegDetailList.getFdId());
				List olist = query.list();
				if(olist.size()> 0){
					json.element(kmImissiveRegDetailList.getFdId(), (String)olist.get(0));
				}else {
					json.element(kmImissiveRegDetailList.getFdId(),"");
				}
			}
			request.setAttribute("json",json);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		// Checks run in order: any error goes to "failure", isReturnDoc "true" goes to
		// "list4ReturnDoc", a non-empty fdMainId goes to "list4track", and everything else goes to
		// "list".
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
							.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else if ("true".equals(request.getParameter("isReturnDoc"))) {
			return getActionForward("list4ReturnDoc", mapping, form, request,
							response);
		} else if (StringUtil.isNotNull(request.getParameter("fdMainId"))) {
			return getActionForward("list4track", mapping, form, request,
							response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}
	}

	/**
	 * 收回
	 */
	public ActionForward cancelDR(ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response) throws Exception {
		// Recalls through the service's deleteDR and writes the same flag and msg JSON as
		// addUrgeSign, without forwarding.
		TimeCounter.logCurrentTime("Action-cancelDR", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject json = new JSONObject();
		String flag = "true";
		try {
			String result = getServiceImp(request).deleteDR(request);
			if(!"success".equals(result)){
				flag = "false";
				json.put("msg", result);
			}
		} catch (Exception e) {
			messages.addError(e);
			flag = "false";
			json.put("msg", e.getMessage());
		}
		response.setCharacterEncoding("UTF-8");
		json.put("flag", flag);
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 收回全部
	 */
	public ActionForward cancelListDR(ActionMapping mapping,
									  ActionForm form,
									  HttpServletRequest request,
									  HttpServletResponse response) throws Exception {
		// Recalls through deleteListDR with the same JSON contract as cancelDR.
		TimeCounter.logCurrentTime("Action-cancelDR", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject json = new JSONObject();
		String flag = "true";
		try {
			String result = getServiceImp(request).deleteListDR(request);
			if(!"success".equals(result)){
				flag = "false";
				json.put("msg", result);
			}
		} catch (Exception e) {
			messages.addError(e);
			flag = "false";
			json.put("msg", e.getMessage());
		}
		response.setCharacterEncoding("UTF-8");
		json.put("flag", flag);
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	//判断列表是否为空
	public ActionForward checkListIsEmpty(ActionMapping mapping,
										  ActionForm form,
										  HttpServletRequest request,
										  HttpServletResponse response) throws Exception {
		// Uses the shared list filters without paging. result is "true" when findFirstOne finds
		// nothing and "false" when a record exists. After an exception, result stays "true" and
		// msg carries the error text.
		TimeCounter.logCurrentTime("Action-cancelDR", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject json = new JSONObject();
		String flag = "true";
		try {
			HQLInfo hqlInfo = new HQLInfo();
			changeFindPageHQLInfo(request, hqlInfo);
			Object o = getServiceImp(request).findFirstOne(hqlInfo);
			if(o != null){
				flag = "false";
			}
		} catch (Exception e) {
			messages.addError(e);
			json.put("msg", e.getMessage());
		}
		json.put("result", flag);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(json);
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	//获取内容总数
	public ActionForward getContentCount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Counts the records matching the shared list filters and returns them as {"count": n}
		// through the "lui-source" forward. The count is a string, and it is "0" when no value
		// comes back.
		TimeCounter.logCurrentTime("Action-getContentCount", true, getClass());
		KmssMessages messages = new KmssMessages();
		String countNum = "0";
		// Errors here are recorded, so a failed count leads to the failure page.
		try{
			HQLInfo hqlInfo = new HQLInfo();
			changeFindPageHQLInfo(request, hqlInfo);
			// setGettingCount makes findValue return the row count instead of records. The auth
			// check is set to the default all-check mode.
			hqlInfo.setGettingCount(true);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
			List<Long> list = getServiceImp(request).getBaseDao().findValue(hqlInfo);
			if (list.size() > 0) {
				countNum = list.get(0).toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getContentCount", false, getClass());
		if(messages.hasError()){
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
			.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		JSONObject count = new JSONObject();
		count.put("count", countNum);
		request.setAttribute("lui-source", count);
		return mapping.findForward("lui-source");
	}


	/**
	 * 按请求属性 deliverType（传阅和办毕）与 fdMainId（发文主文档id）查询打印用的明细列表
	 */
	public ActionForward listPrint(HttpServletRequest request,
								   HttpServletResponse response) throws Exception {
		// Reads deliverType and fdMainId from request attributes, not request parameters. It stops
		// early only when both are empty. If just one is present, the other is still bound,
		// possibly as null.
		try {
			String deliverType = ((String) request.getAttribute("deliverType"));
			String fdMainId = ((String) request.getAttribute("fdMainId"));
			if (StringUtil.isNull(deliverType) && StringUtil.isNull(fdMainId)) {
				return null;
			}
			HQLInfo hqlInfo = new HQLInfo();
			// A new HQLInfo is used, so the send main and deliver type conditions are joined only
			// to its initial where block. No request filters are added.
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil.linkString("kmImissiveRegDetailList.fdReg.fdSendMain.fdId =:fdMainId", " and ",
					whereBlock);
			hqlInfo.setParameter("fdMainId", fdMainId);
			whereBlock = StringUtil.linkString("kmImissiveRegDetailList.fdReg.fdDeliverType =:deliverType", " and ",
					whereBlock);
			hqlInfo.setParameter("deliverType", deliverType);
			hqlInfo.setWhereBlock(whereBlock);

			// The full list is put in queryList without paging. The method returns null, and
			// exceptions are printed and rethrown.
			List<KmImissiveRegDetailList> list = getServiceImp(request).findList(hqlInfo);
			UserOperHelper.logFindAll(list, getServiceImp(request).getModelName());

			request.setAttribute("queryList", list);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return null;

	}


}
