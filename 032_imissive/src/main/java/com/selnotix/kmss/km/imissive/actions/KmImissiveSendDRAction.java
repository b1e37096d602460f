/*
 * Serves the pages for distributing and reporting an outgoing document, and saves what the user
 * submits from them. The distribute and report handlers both load the main document named by the
 * fdMainId request parameter. They copy its send-to unit and the module's opinion and attachment
 * settings into the shared form, and set the fdContentKey request attribute. distribute also
 * pre-fills recipients, keeping only units the current user may distribute to. updateDistribute
 * and updateReport accept only POST and pass the filled form to the send-main service's
 * updateDeliver with mode "1" or "2". Every handler collects exceptions into a message list and
 * chooses its forward by whether that list holds an error.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendDRForm;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.query.Query;

/**
 * 分发管理 Action
 * 
 */
public class KmImissiveSendDRAction extends ExtendAction {
	/**
	 * Unit service, looked up on first use by getUnitServiceImp; in this class it is used only to
	 * reach the Hibernate session for the unit query in distribute.
	 */
	protected IKmImissiveUnitService kmImissiveUnitService;

	/**
	 * Send-main service, looked up on first use by getSendMainServiceImp; all four handlers use it
	 * to load, convert or save the main document.
	 */
	protected IKmImissiveSendMainService kmImissiveSendMainService;

	/**
	 * Looks the bean up by name only while the field is still null, so later calls return the
	 * cached instance.
	 */
	protected IKmImissiveUnitService getUnitServiceImp() {
		if (kmImissiveUnitService == null) {
			kmImissiveUnitService = (IKmImissiveUnitService) getBean(
					"kmImissiveUnitService");
		}
		return kmImissiveUnitService;
	}

	/**
	 * Same lazy lookup as getUnitServiceImp, caching the send-main service bean in its field.
	 */
	protected IKmImissiveSendMainService getSendMainServiceImp() {
		if (kmImissiveSendMainService == null) {
			kmImissiveSendMainService = (IKmImissiveSendMainService) getBean(
					"kmImissiveSendMainService");
		}
		return kmImissiveSendMainService;
	}

	/**
	 * Prepares the distribute page: loads the main document, fills the form with unit, settings
	 * and recipients filtered by the user's rights, and forwards to "distribute", or to "failure"
	 * when any step throws.
	 */
	public ActionForward distribute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The true call marks the start of the timed section and the false call after the try
		// block marks its end, so both run even when the body fails.
		TimeCounter.logCurrentTime("Action-distribute", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Reset runs before any field is set, so it cannot wipe the values filled in below.
			form.reset(mapping, request);
			String fdMainId = request.getParameter("fdMainId");
			// If no document comes back for the id, the dereference just below throws, and the
			// catch turns that into the failure page.
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) getSendMainServiceImp()
					.findByPrimaryKey(fdMainId);
			KmImissiveSendDRForm kmImissiveSendDRForm = (KmImissiveSendDRForm) form;
			kmImissiveSendDRForm.setFdMainId(fdMainId);
			// The unit id is set only when the document has a send-to unit; otherwise the form
			// keeps whatever reset left in it.
			if (kmImissiveSendMain.getFdSendtoUnit() != null) {
				kmImissiveSendDRForm
						.setFdUnitId(kmImissiveSendMain.getFdSendtoUnit().getFdId());
			}
			// 判断是否为移动端
			String mobile = request.getParameter("mobile");
			// On mobile each setting is passed on only when it equals "1" and is otherwise
			// blanked; for example a configured "0" becomes "" on mobile but stays "0" on the
			// desktop page.
			if ("true".equals(mobile)) {
				kmImissiveSendDRForm.setFdReadOpinion("1".equals(KmImissiveConfigUtil.getReadOpinion())? KmImissiveConfigUtil.getReadOpinion():"");
				kmImissiveSendDRForm.setFdDeliverOpinion("1".equals(KmImissiveConfigUtil.getDeliverOpinion())? KmImissiveConfigUtil.getDeliverOpinion():"");
				kmImissiveSendDRForm.setFdAttAuthFlag("1".equals(KmImissiveConfigUtil.getAttAuthFlag())? KmImissiveConfigUtil.getAttAuthFlag():"");
			} else {
				kmImissiveSendDRForm.setFdReadOpinion(KmImissiveConfigUtil.getReadOpinion());
				kmImissiveSendDRForm.setFdDeliverOpinion(KmImissiveConfigUtil.getDeliverOpinion());
				kmImissiveSendDRForm.setFdAttAuthFlag(KmImissiveConfigUtil.getAttAuthFlag());
			}
			// Content type is always fixed to "0" for this page, whatever the stored document
			// holds.
			kmImissiveSendDRForm.setFdContentType("0");
			KmImissiveSendMainForm sendMainForm=new KmImissiveSendMainForm();
			//获取发文主文档内容
			getSendMainServiceImp().convertModelToForm(sendMainForm, kmImissiveSendMain, new RequestContext(request));
			// Recipients are pre-filled only when the document has neither a distribute time nor a
			// report time; when either is set, the else branch blanks the per-kind recipient
			// fields instead.
			if(StringUtil.isNull(sendMainForm.getFdDistributeTime())
					&& StringUtil.isNull(sendMainForm.getFdReportTime())){
					//根据权限进行呈办、呈报信息
				//呈报类型+领导人，领导人也就是机关内处理
				if ((StringUtil.isNull(sendMainForm.getFdMissiveType())||"0".equals(sendMainForm.getFdMissiveType())
						||"1".equals(sendMainForm.getFdMissiveType())	)
						&& !UserUtil.getKMSSUser().isAdmin()) {
						// Parallel lists of ids and names of the units the user may distribute to,
						// filled from the query rows below and used only through contains().
						List idList = new ArrayList();
						List nameList = new ArrayList();
				 		// Selects available units where one of the user's authorised orgs is a
				 		// distribute reader, or the unit's distribute flag is on. The left join
				 		// keeps units without readers so the flag alone can match. A unit matched
				 		// through several readers may come back more than once, which does not
				 		// matter because the lists are only searched.
				 		String hql = "select kmImissiveUnit.fdId,kmImissiveUnit.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit " +
				 				" left join kmImissiveUnit.authReadersDistribute readers where " +
	 					"kmImissiveUnit.fdIsAvailable=:fdIsAvailable " +
	 					" and "+
	 					" ((readers.fdId in (:orgIds)) or kmImissiveUnit.authDistributeFlag=:authDistributeFlag )";
						Query query = getUnitServiceImp().getBaseDao().getHibernateSession().createQuery(hql);
						// Binds the user's authorised org ids as a list for the IN clause.
						query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
						query.setParameter("fdIsAvailable", Boolean.TRUE);
						query.setParameter("authDistributeFlag", Boolean.TRUE);
						List kmImissiveUnits = new ArrayList();
						kmImissiveUnits = query.list();
						for (int i = 0; i < kmImissiveUnits.size(); i++) {
							// Each row is an Object[] in select order, with the id at index 0 and
							// the name at index 1.
							Object[] kmImissiveUnit = (Object[]) kmImissiveUnits.get(i);
							idList.add(kmImissiveUnit[0]);
							nameList.add(kmImissiveUnit[1]);
						}
						// Accumulated with a ";" after each kept entry; the trailing separator is
						// cut off before the value reaches the form.
						String newMainIds = "";
						String newMainNames = "";
						//领导人
						if (StringUtil.isNotNull(sendMainForm.getFdMissiveMaintoIds())
								&&StringUtil.isNotNull(sendMainForm.getFdMissiveMaintoNames())) {
							// Ids and names are filtered separately, each against its own list,
							// keeping stored order; for example ids "a;b;c" with only a and c
							// permitted give "a;c;".
							List oldMainIdList = Arrays.asList(sendMainForm.getFdMissiveMaintoIds().split(";"));
							List oldMainNameList = Arrays.asList(sendMainForm.getFdMissiveMaintoNames().split(";"));
							if(oldMainIdList.size()>0){
								for (int j = 0; j < oldMainIdList.size(); j++) {
									if (idList.contains(oldMainIdList.get(j))) {
										newMainIds = newMainIds+ oldMainIdList.get(j) + ";";
									}
								}
								for (int k = 0; k < oldMainNameList.size(); k++) {
									if (nameList.contains(oldMainNameList.get(k))) {
										newMainNames = newMainNames+ oldMainNameList.get(k) + ";";
									}
								}
							}
						}
						String newMainGIds = "";
						String newMainGNames = "";
						//领导人组
						if (StringUtil.isNotNull(sendMainForm.getFdMissiveMaintoGroupIds())
								&& StringUtil.isNotNull(sendMainForm.getFdMissiveMaintoGroupNames())) {
							// Group ids are not filtered; each gets "_cate;" appended, so "g1;g2"
							// becomes "g1_cate;g2_cate;". The group names are copied verbatim,
							// without a trailing separator.
							if (sendMainForm.getFdMissiveMaintoGroupIds().length() > 0) {
								String[] maintoGIds = sendMainForm
										.getFdMissiveMaintoGroupIds().split(";");
								for (int i = 0; i < maintoGIds.length; i++) {
									newMainGIds = newMainGIds+maintoGIds[i]+"_cate"+";";
								}
							}
							if (StringUtil.isNotNull(sendMainForm
									.getFdMissiveMaintoGroupNames())) {
								newMainGNames = sendMainForm.getFdMissiveMaintoGroupNames();
							}
						}
						String newMaintoUnitGIds = "";
						String newMaintoUnitGNames = "";
						//主送单位组
						if (StringUtil.isNotNull(sendMainForm.getFdMaintoUnitGroupIds())
								&& StringUtil.isNotNull(sendMainForm.getFdMaintoUnitGroupNames())) {
							// Unit group ids are likewise kept in full, with "_group;" appended to
							// each, so "u1" becomes "u1_group;".
							if (sendMainForm.getFdMaintoUnitGroupIds().length() > 0) {
								String[] maintoUnitGIds = sendMainForm
										.getFdMaintoUnitGroupIds().split(";");
								for (int i = 0; i < maintoUnitGIds.length; i++) {
									newMaintoUnitGIds = newMaintoUnitGIds+maintoUnitGIds[i]+"_group"+";";
								}
							}
							if (StringUtil.isNotNull(sendMainForm
									.getFdMaintoUnitGroupNames())) {
								newMaintoUnitGNames = sendMainForm.getFdMaintoUnitGroupNames();
							}
						}
						// Combined id string in the order people, groups, unit groups; for example
						// "a;c;g1_cate;g2_cate;u1_group;", whose final ";" is removed when it is
						// stored.
						String maintoIds = newMainIds+newMainGIds+newMaintoUnitGIds;
						// Group name strings carry no trailing ";", so a separator is inserted
						// only between the two group parts; for example "A;C;" + "G1;G2" + ";" +
						// "U1" gives "A;C;G1;G2;U1".
						String maintoNames = newMainNames+newMainGNames+(StringUtil.isNotNull(newMainGNames)&&StringUtil.isNotNull(newMaintoUnitGNames)?";":"")+newMaintoUnitGNames;
						//回显到呈报内容处
						if (StringUtil.isNotNull(newMainIds)) {
							// Names are stored only when some id survived the filter; the
							// substring drops the final ";" of each accumulated string.
							kmImissiveSendDRForm.setFdMissiveMaintoIds(newMainIds.substring(0,newMainIds.length()-1));
							kmImissiveSendDRForm.setFdMissiveMaintoNames(StringUtil.isNotNull(newMainNames)?newMainNames.substring(0,newMainNames.length()-1):"");
						}
						if (StringUtil.isNotNull(newMainGIds)) {
							kmImissiveSendDRForm.setFdMissiveMaintoGroupIds(newMainGIds.substring(0,newMainGIds.length()-1));
							// Group names need no trimming because they were copied without a
							// trailing separator.
							kmImissiveSendDRForm.setFdMissiveMaintoGroupNames(newMainGNames);
						}
						//领导人、领导人组、主送单位组
						if (StringUtil.isNotNull(maintoIds)) {
							kmImissiveSendDRForm.setFdMaintoIds(maintoIds.substring(0,maintoIds.length()-1));
							// The combined names end in ";" only when both group parts are empty,
							// because then they consist solely of the filtered person names; only
							// in that case is the last character cut.
							if(StringUtil.isNull(newMainGNames)&&StringUtil.isNull(newMaintoUnitGNames)&&StringUtil.isNotNull(maintoNames))
								maintoNames = maintoNames.substring(0,maintoNames.length()-1);
							kmImissiveSendDRForm.setFdMaintoNames(maintoNames);
						}
						//机关内抄送
						String newCopyIds = "";
						String newCopyNames = "";
						if (StringUtil.isNotNull(sendMainForm
								.getFdMissiveCopytoIds())&&StringUtil.isNotNull(sendMainForm
										.getFdMissiveCopytoNames())) {
							List oldCopyIdList = Arrays.asList(sendMainForm.getFdMissiveCopytoIds().split(";"));
							List oldCopyNameList = Arrays.asList(sendMainForm.getFdMissiveCopytoNames().split(";"));
							if(oldCopyIdList.size()>0){
								for (int m= 0; m < oldCopyIdList.size(); m++) {
									if (idList.contains(oldCopyIdList.get(m))) {
										newCopyIds = newCopyIds+ oldCopyIdList.get(m) + ";";
									}
								}
								for (int n = 0; n < oldCopyNameList.size(); n++) {
									if (nameList.contains(oldCopyNameList.get(n))) {
										newCopyNames = newCopyNames+ oldCopyNameList.get(n) + ";";
									}
								}
							}
						}
						String newCopyGIds = "";
						String newCopyGNames = "";
						if (StringUtil.isNotNull(sendMainForm.getFdMissiveCopytoGroupIds())
								&& StringUtil.isNotNull(sendMainForm.getFdMissiveCopytoGroupNames())) {
							if (sendMainForm.getFdMissiveCopytoGroupIds().length() > 0) {
								String[] copytoGIds = sendMainForm
										.getFdMissiveCopytoGroupIds().split(";");
								for (int i = 0; i < copytoGIds.length; i++) {
									newCopyGIds = newCopyGIds+copytoGIds[i]+"_cate"+";";
								}
							}
							if (StringUtil.isNotNull(sendMainForm
									.getFdMissiveCopytoGroupNames())) {
								newCopyGNames = sendMainForm.getFdMissiveCopytoGroupNames();
							}
						}
						String newCopytoUnitGIds = "";
						String newCopytoUnitGNames = "";
						if (StringUtil.isNotNull(sendMainForm.getFdCopytoUnitGroupIds())
								&& StringUtil.isNotNull(sendMainForm.getFdCopytoUnitGroupNames())) {
							if (sendMainForm.getFdCopytoUnitGroupIds().length() > 0) {
								String[] copytoUnitGIds = sendMainForm
										.getFdCopytoUnitGroupIds().split(";");
								for (int i = 0; i < copytoUnitGIds.length; i++) {
									newCopytoUnitGIds = newCopytoUnitGIds+copytoUnitGIds[i]+"_group"+";";
								}
							}
							if (StringUtil.isNotNull(sendMainForm
									.getFdCopytoUnitGroupNames())) {
								newCopytoUnitGNames = sendMainForm.getFdCopytoUnitGroupNames();
							}
						}
						// Same combining rule as for the main recipients: people, then "_cate"
						// groups, then "_group" unit groups.
						String copytoIds = newCopyIds+ newCopyGIds+newCopytoUnitGIds;
						String copytoNames = newCopyNames+ newCopyGNames+(StringUtil.isNotNull(newCopyGNames)&&StringUtil.isNotNull(newCopytoUnitGNames)?";":"")+newCopytoUnitGNames;
						if (StringUtil.isNotNull(newCopyIds)) {
							kmImissiveSendDRForm.setFdMissiveCopytoIds(newCopyIds.substring(0,newCopyIds.length()-1));
							kmImissiveSendDRForm.setFdMissiveCopytoNames(StringUtil.isNotNull(newCopyNames)?newCopyNames.substring(0,newCopyNames.length()-1):"");
						}
						//抄送组
						if (StringUtil.isNotNull(newCopyGIds)) {
							// Copy group names are stored as given, since they have no trailing
							// separator to trim.
							kmImissiveSendDRForm.setFdMissiveCopytoGroupIds(newCopyGIds.substring(0,newCopyGIds.length()-1));
							kmImissiveSendDRForm.setFdMissiveCopytoGroupNames(newCopyGNames);
						}
						//抄送单位、人、组
						if (StringUtil.isNotNull(copytoIds)) {
							// As with the main names, the trailing ";" is removed only when both
							// copy group name parts are empty.
							kmImissiveSendDRForm.setFdCopytoIds(copytoIds.substring(0,copytoIds.length()-1));
							if(StringUtil.isNull(newCopyGNames)&&StringUtil.isNull(newCopytoUnitGNames)&&StringUtil.isNotNull(copytoNames))
								copytoNames = copytoNames.substring(0,copytoNames.length()-1);
							kmImissiveSendDRForm.setFdCopytoNames(copytoNames);
						}
						//机关内呈报
						String newReportIds = "";
						String newReportNames = "";
						if (StringUtil.isNotNull(sendMainForm
								.getFdMissiveReporttoIds())&&
								StringUtil.isNotNull(sendMainForm
										.getFdMissiveReporttoNames())) {
							List oldReportIdList = Arrays.asList(sendMainForm.getFdMissiveReporttoIds().split(";"));
							List oldReportNameList = Arrays.asList(sendMainForm.getFdMissiveReporttoNames().split(";"));
							if(oldReportIdList.size()>0){
								for (int j = 0; j < oldReportIdList.size(); j++) {
									if (idList.contains(oldReportIdList.get(j))) {
										newReportIds = newReportIds+ oldReportIdList.get(j) + ";";
									}
								}
								for (int j= 0; j < oldReportNameList.size(); j++) {
									if (nameList.contains(oldReportNameList.get(j))) {
										newReportNames = newReportNames+ oldReportNameList.get(j) + ";";
									}
								}
							}
						}
						String newReportGIds = "";
						String newReportGNames = "";
						if (StringUtil.isNotNull(sendMainForm.getFdMissiveReporttoGroupIds())
								&& StringUtil.isNotNull(sendMainForm.getFdMissiveReporttoGroupNames())) {
							if (sendMainForm.getFdMissiveReporttoGroupIds().length() > 0) {
								String[] reprottoGIds = sendMainForm
										.getFdMissiveReporttoGroupIds().split(";");
								for (int i = 0; i < reprottoGIds.length; i++) {
									newReportGIds = newReportGIds+reprottoGIds[i]+"_cate"+";";
								}
							}
							if (StringUtil.isNotNull(sendMainForm
									.getFdMissiveReporttoGroupNames())) {
								newReportGNames = sendMainForm.getFdMissiveReporttoGroupNames();
							}
						}
						String newReporttoUnitGIds = "";
						String newReporttoUnitGNames = "";
						if (StringUtil.isNotNull(sendMainForm.getFdReporttoUnitGroupIds())
								&& StringUtil.isNotNull(sendMainForm.getFdReporttoUnitGroupNames())) {
							if (sendMainForm.getFdReporttoUnitGroupIds().length() > 0) {
								String[] reporttoUnitGIds = sendMainForm
										.getFdReporttoUnitGroupIds().split(";");
								for (int i = 0; i < reporttoUnitGIds.length; i++) {
									newReporttoUnitGIds = newReporttoUnitGIds+reporttoUnitGIds[i]+"_group"+";";
								}
							}
							if (StringUtil.isNotNull(sendMainForm
									.getFdReporttoUnitGroupNames())) {
								newReporttoUnitGNames = sendMainForm.getFdReporttoUnitGroupNames();
							}
						}
						// Report ids and names are combined by the same rule as the main and copy
						// lists.
						String reporttoIds = newReportIds+ newReportGIds+newReporttoUnitGIds;
						String reporttoNames = newReportNames+ newReportGNames+(StringUtil.isNotNull(newReportGNames)&&StringUtil.isNotNull(newReporttoUnitGNames)?";":"")+newReporttoUnitGNames;
						if (StringUtil.isNotNull(newReportIds)) {
							kmImissiveSendDRForm
									.setFdMissiveReporttoIds(newReportIds.substring(0,newReportIds.length()-1));
							kmImissiveSendDRForm.setFdMissiveReporttoNames(StringUtil.isNotNull(newReportNames)?newReportNames.substring(0,newReportNames.length()-1):"");
						}
						if (StringUtil.isNotNull(newReportGIds)) {
							kmImissiveSendDRForm
									.setFdMissiveReporttoGroupIds(newReportGIds.substring(0,newReportGIds.length()-1));
							kmImissiveSendDRForm
									.setFdMissiveReporttoGroupNames(newReportGNames);
						}
						//报送单位人、组
						if(StringUtil.isNotNull(reporttoIds)){
							// The final ";" is dropped from the ids always, and from the names
							// only when neither report group part contributed text.
							kmImissiveSendDRForm.setFdReporttoIds(reporttoIds.substring(0,reporttoIds.length()-1));
							if(StringUtil.isNull(newReportGNames)&&StringUtil.isNull(newReporttoUnitGNames)&&StringUtil.isNotNull(reporttoNames))
								reporttoNames = reporttoNames.substring(0,reporttoNames.length()-1);
							kmImissiveSendDRForm.setFdReporttoNames(reporttoNames);
						}
					}
			}else{
						// Blanks the twelve per-kind recipient and group fields; the combined
						// fdMaintoIds, fdCopytoIds and fdReporttoIds fields are left untouched
						// here.
						kmImissiveSendDRForm.setFdMissiveMaintoIds("");
						kmImissiveSendDRForm.setFdMissiveMaintoNames("");
						kmImissiveSendDRForm.setFdMissiveMaintoGroupIds("");
						kmImissiveSendDRForm.setFdMissiveMaintoGroupNames("");
						kmImissiveSendDRForm.setFdMissiveCopytoIds("");
						kmImissiveSendDRForm.setFdMissiveCopytoNames("");
						kmImissiveSendDRForm.setFdMissiveCopytoGroupIds("");
						kmImissiveSendDRForm.setFdMissiveCopytoGroupNames("");
						kmImissiveSendDRForm.setFdMissiveReporttoIds("");
						kmImissiveSendDRForm.setFdMissiveReporttoNames("");
						kmImissiveSendDRForm.setFdMissiveReporttoGroupIds("");
						kmImissiveSendDRForm.setFdMissiveReporttoGroupNames("");
			
			}
			//标识是否需要正文
			if("0".equals(kmImissiveSendMain.getFdNeedContent())){
				request.setAttribute("fdContentKey", "mainonline");
			}else{
				request.setAttribute("fdContentKey", "editonline");
			}
		} catch (Exception e) {
			// Any exception in the body, including a failed cast or a null dereference, is only
			// recorded here, and the failure page is chosen below.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-distribute", false,
				getClass());
		if (messages.hasError()) {
			// Stores the collected messages on the request so the failure page can show them.
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("distribute", mapping, form, request, response);
	}

	/**
	 * Prepares the report page. It repeats the loading and settings steps of distribute but does
	 * no recipient pre-fill, blanking all recipient fields instead, and forwards to "report" or to
	 * "failure".
	 */
	public ActionForward report(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-distribute", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			form.reset(mapping, request);
			String fdMainId = request.getParameter("fdMainId");
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) getSendMainServiceImp()
					.findByPrimaryKey(fdMainId);
			KmImissiveSendDRForm kmImissiveSendDRForm = (KmImissiveSendDRForm) form;
			kmImissiveSendDRForm.setFdMainId(fdMainId);
			if (kmImissiveSendMain.getFdSendtoUnit() != null) {
				kmImissiveSendDRForm
						.setFdUnitId(kmImissiveSendMain.getFdSendtoUnit().getFdId());
			}
			// 判断是否为移动端
			String mobile = request.getParameter("mobile");
			// Same mobile rule as in distribute: a setting survives on mobile only when it equals
			// "1".
			if ("true".equals(mobile)) {
				kmImissiveSendDRForm.setFdReadOpinion("1".equals(KmImissiveConfigUtil.getReadOpinion())? KmImissiveConfigUtil.getReadOpinion():"");
				kmImissiveSendDRForm.setFdDeliverOpinion("1".equals(KmImissiveConfigUtil.getDeliverOpinion())? KmImissiveConfigUtil.getDeliverOpinion():"");
				kmImissiveSendDRForm.setFdAttAuthFlag("1".equals(KmImissiveConfigUtil.getAttAuthFlag())? KmImissiveConfigUtil.getAttAuthFlag():"");
			} else {
				kmImissiveSendDRForm.setFdReadOpinion(KmImissiveConfigUtil.getReadOpinion());
				kmImissiveSendDRForm.setFdDeliverOpinion(KmImissiveConfigUtil.getDeliverOpinion());
				kmImissiveSendDRForm.setFdAttAuthFlag(KmImissiveConfigUtil.getAttAuthFlag());
			}
			
			// All twelve per-kind recipient fields start empty on the report page, regardless of
			// what the document already holds.
			kmImissiveSendDRForm.setFdMissiveMaintoIds("");
			kmImissiveSendDRForm.setFdMissiveMaintoNames("");
			kmImissiveSendDRForm.setFdMissiveMaintoGroupIds("");
			kmImissiveSendDRForm.setFdMissiveMaintoGroupNames("");
			kmImissiveSendDRForm.setFdMissiveCopytoIds("");
			kmImissiveSendDRForm.setFdMissiveCopytoNames("");
			kmImissiveSendDRForm.setFdMissiveCopytoGroupIds("");
			kmImissiveSendDRForm.setFdMissiveCopytoGroupNames("");
			kmImissiveSendDRForm.setFdMissiveReporttoIds("");
			kmImissiveSendDRForm.setFdMissiveReporttoNames("");
			kmImissiveSendDRForm.setFdMissiveReporttoGroupIds("");
			kmImissiveSendDRForm.setFdMissiveReporttoGroupNames("");
			//标识是否需要正文
			if("0".equals(kmImissiveSendMain.getFdNeedContent())){
				request.setAttribute("fdContentKey", "mainonline");
			}else{
				request.setAttribute("fdContentKey", "editonline");
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-distribute", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("report", mapping, form, request, response);
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * Saves a distribution: passes the submitted form to updateDeliver with mode "1", then shows
	 * the success page, or returns to the distribute page with the error messages.
	 */
	public ActionForward updateDistribute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updateDistribute", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST requests are accepted; any other method throws, and the catch sends the
			// user back to the distribute page with the error.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			// The mode argument separates the two save paths through the same service method: "1"
			// here, "2" in updateReport.
			KmImissiveSendDRForm kmImissiveSendDRForm = (KmImissiveSendDRForm) form;
			//编辑时，进行变更
			getSendMainServiceImp().updateDeliver("1", kmImissiveSendDRForm,request);
		} catch (Exception e) {
			messages.addError(e);
			// Besides being recorded for the page, the exception's stack trace is printed here;
			// updateReport only records it.
			e.printStackTrace();
		}
		TimeCounter.logCurrentTime("Action-updateDistribute", false,
				getClass());
		if (messages.hasError())
		{
			// 存在异常
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			// On failure the messages are saved without a button and the distribute page is shown
			// again with the submitted form.
			return getActionForward("distribute", mapping, form, request,
					response);
		} else
		{
			KmssReturnPage rtnPage = KmssReturnPage.getInstance(request);
			// The success page carries a script that sets top.returnValue to true.
			rtnPage.addScriptCode("top.returnValue=true;");
			rtnPage.addMessages(messages).addButton(0).save(
					request);
			return getActionForward("success", mapping, form, request,
					response);
		}
	}

	/**
	 * Saves a report: passes the submitted form to updateDeliver with mode "2" and forwards to
	 * "success", or back to "report" on error.
	 */
	public ActionForward updateReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-updateReport", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Non-POST requests are rejected the same way as in updateDistribute.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			KmImissiveSendDRForm kmImissiveSendDRForm = (KmImissiveSendDRForm) form;
			getSendMainServiceImp().updateDeliver("2", kmImissiveSendDRForm,request);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateReport", false,
				getClass());
		if (messages.hasError())
		{
			// 存在异常
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			// On failure the report page is shown again with the messages, and the form keeps the
			// submitted values.
			return getActionForward("report", mapping, form, request,
					response);
		} else
		{
			KmssReturnPage rtnPage = KmssReturnPage.getInstance(request);
			// Same success handling as updateDistribute: the script sets top.returnValue to true
			// before the success forward.
			rtnPage.addScriptCode("top.returnValue=true;");
			rtnPage.addMessages(messages).addButton(0).save(
					request);
			return getActionForward("success", mapping, form, request,
					response);
		}
	}

}
