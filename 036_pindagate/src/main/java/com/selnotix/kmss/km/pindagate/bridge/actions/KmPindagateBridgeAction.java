/*
 * Handles bridge records that tie a survey main document to a target model and a source model.
 * findBridge and list look up each linked target record's display name and module name. findBridge
 * also adds the survey's score, counts, status label and whichever action URLs the current user
 * may open. getPindagateScore averages scores over the surveys tied to the given ids. addRelation
 * hands request ids to the bridge service, and services are fetched lazily and cached in fields.
 */
package com.selnotix.kmss.km.pindagate.bridge.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.pindagate.bridge.model.KmPindagateBridge;
import com.selnotix.kmss.km.pindagate.bridge.service.IKmPindagateBridgeService;
import com.selnotix.kmss.km.pindagate.bridge.util.KmPindagateBridgeUtil;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateResponseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

public class KmPindagateBridgeAction extends DataAction {

    /**
     * 改变查询条件
     */
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
                                         HQLInfo hqlInfo) throws Exception {
        // Runs the inherited changes first. When a unid parameter is present,
        // KmPindagateBridgeUtil then adds conditions from a copy of the whole parameter map, whose
        // values are String arrays.
        super.changeFindPageHQLInfo(request, hqlInfo);
        String unid = request.getParameter("unid");
        if(StringUtil.isNotNull(unid)){
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.putAll(request.getParameterMap());
            KmPindagateBridgeUtil.changeBridgeHQLInfo(unid,paramMap,hqlInfo);
        }
        String whereBlock = hqlInfo.getWhereBlock();
        if(StringUtil.isNull(whereBlock)){
            // An empty where block would match every bridge. The always-false 1=2 makes a request
            // without conditions return no rows instead.
            hqlInfo.setWhereBlock("1=2");
        }
    }

    
	//搜索返回调研
	public ActionForward findBridge(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Builds one JSON object per bridge that matches changeFindPageHQLInfo's conditions. With
		// no matches, lui-source gets an empty array.
		TimeCounter.logCurrentTime("Action-findBridge", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			changeFindPageHQLInfo(request, hqlInfo);
			List<KmPindagateBridge> list = getServiceImp(request).findList(hqlInfo);
			// 封装
			JSONArray rtnArray = new JSONArray();
			if (!ArrayUtil.isEmpty(list)) {
				for (KmPindagateBridge bridge : list) {
					JSONObject obj = new JSONObject();
					obj.put("fdPindageteMainSubject", bridge.getFdPindageteMain().getDocSubject());
					String fdPindageteMainId = bridge.getFdPindageteMain().getFdId();
					obj.put("fdPindageteMainId", fdPindageteMainId);
					//对象
					String fdTModelId = bridge.getFdTModelId();
					String fdTModelName = bridge.getFdTModelName();
					obj.put("fdTModelId", fdTModelId);
					obj.put("fdTModelName", fdTModelName);
					if (StringUtil.isNotNull(fdTModelId) && StringUtil.isNotNull(fdTModelName)) {
						// Loads the target record by id and class name, then reads its display
						// property and module message key from the data dictionary. Any failure
						// there, such as an unknown class or a null record, is swallowed and
						// leaves fdTModelDisplayName and moduleName out.
						IBaseModel tmodel = getServiceImp(request).getBaseDao()
								.findByPrimaryKey(fdTModelId, fdTModelName, true);
						// 名字
						String fdName = null;
                        String moduleName = null;
						try {
							SysDictModel dmodel = SysDataDict.getInstance().getModel(fdTModelName);
							if (dmodel != null) {
								fdName = (String) PropertyUtils.getSimpleProperty(tmodel,
										dmodel.getDisplayProperty());
                                moduleName =
                                        ResourceUtil.getString(dmodel.getMessageKey());
							}
						} catch (Exception e) {
						}
						if (StringUtil.isNotNull(fdName)) {
							obj.put("fdTModelDisplayName", fdName);
						}
                        if (StringUtil.isNotNull(moduleName)) {
                            obj.put("moduleName", moduleName);
                        }
					}
					//分数
					String score = getKmPindagateResponseService()
							.findResultsDetailAverageTotal(fdPindageteMainId);
					if(StringUtil.isNotNull(score)) {
						obj.put("score", score);
					}
					obj.put("fdSModelId", bridge.getFdSModelId());
					obj.put("fdSModelName", bridge.getFdSModelName());
					//更新数
					obj.put("fdLastStatNum", bridge.getFdPindageteMain().getFdLastStatNum());
					//参加人数
					obj.put("fdParticipantNum", bridge.getFdPindageteMain().getFdParticipantNum());
					String docStatus = bridge.getFdPindageteMain().getDocStatus();
					//状态
					obj.put("fdKmPindagateStatus", EnumerationTypeUtil.getColumnEnumsLabel(
							"kmPindagate_status", docStatus));
					obj.put("docStatus", docStatus);
					String addResponseUrl = "/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add&pindageteId="
							+ fdPindageteMainId;
					// The add-response URL serves as the permission probe for the response links
					// and, further down, for the QR code entry.
					boolean isAuthAddResponse = UserUtil.checkAuthentication(addResponseUrl, "GET");
					obj.put("isAuthAddResponse",isAuthAddResponse);
					String resultUrl = "/km/pindagate/km_pindagate_main/kmPindagateMain.do?method=resultsView&fdId="
							+ fdPindageteMainId;
					if (UserUtil.checkAuthentication(resultUrl, "GET")) {
						obj.put("resultUrl", resultUrl);
					}
					// Computed for every bridge but only read when docStatus is 31.
					boolean isCanResponse = getKmPindagateResponseService()
							.checkCurrentUserIsCanResponse(bridge.getFdPindageteMain(),
									request);
					// Status 30 offers only a start link. Status 31 offers a stop link plus a
					// response link: labelled partake when the user may respond, or view-my-result
					// when they only hold the permission. Status 32 offers only the view-my-result
					// link, and any other status gets none of these.
					if ("30".equals(docStatus)) {
						String startUrl = "/km/pindagate/km_pindagate_main/kmPindagateMain.do?method=startIndagate&fdId="
								+ fdPindageteMainId;
						if (UserUtil.checkAuthentication(startUrl, "GET")) {
							obj.put("startUrl", startUrl);
						}
					} else if ("31".equals(docStatus)) {
						String stopUrl = "/km/pindagate/km_pindagate_main/kmPindagateMain.do?method=stopIndagate&fdId="
								+ fdPindageteMainId;
						if (UserUtil.checkAuthentication(stopUrl, "GET")) {
							obj.put("stopUrl", stopUrl);
						}
						if (isCanResponse) {
							obj.put("addResponseUrl", addResponseUrl);
							obj.put("addResponseTxt", ResourceUtil.getString(
									"km-pindagate-bridge:kmPindagateMain.bridge.partake"));
						} else if (isAuthAddResponse) {
							obj.put("addResponseUrl", addResponseUrl);
							obj.put("addResponseTxt",
									ResourceUtil.getString(
											"km-pindagate-bridge:" + "kmPindagateMain.bridge.result.view.my"));
						}
					} else if ("32".equals(docStatus)) {
						if (isAuthAddResponse) {
							obj.put("addResponseUrl", addResponseUrl);
							obj.put("addResponseTxt", ResourceUtil.getString(
									"km-pindagate-bridge:kmPindagateMain.bridge.result.view.my"));
						}
					}
					// Permission is checked on the add-response URL, but the value stored under
					// qrcodeUrl is the survey's view URL.
					String qrcodeUrl = "/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add&pindageteId="
							+ fdPindageteMainId;
					if (UserUtil.checkAuthentication(qrcodeUrl, "GET")) {
						obj.put("qrcodeUrl","/km/pindagate/km_pindagate_main/kmPindagateMain.do?method=view&pindageteId="

								+ fdPindageteMainId);
					}
					rtnArray.add(obj);
				}
			}
			request.setAttribute("lui-source", rtnArray);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-findBridge", false, getClass());
		// On error this method forwards to failure without saving a KmssReturnPage, unlike the
		// other methods here.
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("lui-source", mapping, form, request, response);
		}
	}

    @Override
    public ActionForward list(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The inherited list leaves its page in the queryPage attribute. When that attribute is
        // absent, the forward is returned without name or module maps.
        ActionForward forward = super.list(mapping, form, request, response);
        Page page = (Page) request.getAttribute("queryPage");
        // 获取名称和模块名称
        JSONObject nameObj = new JSONObject();
        
        // Both maps are keyed by bridge id, so the view can find each row's target name and module
        // name.
        JSONObject moduleObj = new JSONObject();
        if (page != null) {
            List<KmPindagateBridge> list = page.getList();
			if (!ArrayUtil.isEmpty(list)) {
				for (KmPindagateBridge bridge : list) {
					String modelId = bridge.getFdTModelId();
					String modelName = bridge.getFdTModelName();
					if (StringUtil.isNotNull(modelId) && StringUtil.isNotNull(modelName)) {
						IBaseModel tmodel = getServiceImp(request).getBaseDao()
								.findByPrimaryKey(modelId, modelName, true);
						// 名字
						String fdName = null;
                        String moduleName = null;
						try {
							SysDictModel dmodel = SysDataDict.getInstance().getModel(modelName);
							if (dmodel != null) {
								fdName = (String) PropertyUtils.getSimpleProperty(tmodel,
										dmodel.getDisplayProperty());
                                moduleName =
                                        ResourceUtil.getString(dmodel.getMessageKey());
							}
						} catch (Exception e) {
						}
						if (StringUtil.isNotNull(fdName)) {
							nameObj.put(bridge.getFdId(), fdName);
						}
                        if (StringUtil.isNotNull(moduleName)) {
                            moduleObj.put(bridge.getFdId(), moduleName);
                        }
						// Set inside the loop, so the attributes exist only when at least one
						// bridge on the page has both a target id and a class name.
						request.setAttribute("nameObj", nameObj);
                        request.setAttribute("moduleObj", moduleObj);
					}

				}
			}
        }
        return forward;
    }

	/**
	 * The bean is looked up on first use, and later calls reuse the cached instance.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmPindagateBridgeService == null) {
			kmPindagateBridgeService = (IKmPindagateBridgeService) getBean("kmPindagateBridgeService");
		}
		return kmPindagateBridgeService;
	}

	/**
	 * Returns null, like getCategoryServiceImp below: this action names no parent property and no
	 * category service.
	 */
	protected String getParentProperty() {
		return null;
	}

	protected IBaseService getCategoryServiceImp(
			HttpServletRequest request) {
		return null;
	}

    private IKmPindagateBridgeService kmPindagateBridgeService = null;
    private IKmPindagateResponseService kmPindagateResponseService = null;

    /**
     * Lazily fetched response service, used for survey scores and for the check of whether the
     * user may respond.
     */
    public IKmPindagateResponseService getKmPindagateResponseService() {
        if (kmPindagateResponseService == null) {
            kmPindagateResponseService = (IKmPindagateResponseService) getBean("kmPindagateResponseService");
        }
        return kmPindagateResponseService;
    }
	public ActionForward getPindagateScore(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getPindagateScore", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// The request's fdTModelId value is bound as mainIds and its fdSModelId value as
			// fdTModelId. Both must be present, or lui-source gets an empty object.
			String fdSModelId = request.getParameter("fdTModelId");
			String fdTModelId = request.getParameter("fdSModelId");
			JSONObject obj = new JSONObject();
			if (StringUtil.isNotNull(fdSModelId) && StringUtil.isNotNull(fdTModelId)) {
				HQLInfo hqlInfo = new HQLInfo();
				// Matches three kinds of bridge. The first has the fdTModelId binding as its
				// target. The second has the mainIds value as its target and the fdTModelId
				// binding as its source. The third has the mainIds value as its source, with a
				// KmsTrainMain source class and a KmsLecturerMain target class. mainIds is bound
				// to one string, so the IN list holds a single value.
				String whereBlock = "(kmPindagateBridge.fdTModelId =:fdTModelId or (kmPindagateBridge.fdTModelId in(:mainIds) and kmPindagateBridge.fdSModelId =:fdTModelId)"
						+ " or (kmPindagateBridge.fdSModelId in(:mainIds) and kmPindagateBridge.fdSModelName = 'com.selnotix.kmss.kms.train.model.KmsTrainMain' and kmPindagateBridge.fdTModelName = 'com.selnotix.kmss.kms.lecturer.model.KmsLecturerMain'))";
				hqlInfo.setParameter("fdTModelId", fdTModelId);
				hqlInfo.setParameter("mainIds", fdSModelId);
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setWhereBlock(whereBlock);
				List<KmPindagateBridge> list = getServiceImp(request).findList(hqlInfo);
				String sscore = null;
				if (!ArrayUtil.isEmpty(list)) {
					// A missing score counts as 0 but still adds to the divisor. Scores 4.5, empty
					// and 5.0 sum to 9.5; divided by 3 that gives 3.1666, formatted as 3.2.
					Double ascore = 0.0;
					for (KmPindagateBridge bridge : list) {
						String mainId = bridge.getFdPindageteMain().getFdId();
						String score = getKmPindagateResponseService().findResultsDetailAverageTotal(mainId);
						score = StringUtil.isNull(score) ? "0" : score;
						ascore += Double.valueOf(score);
					}
					// A total of 0, which includes every score missing, leaves the score key out
					// instead of reporting 0.0.
					if(ascore > 0) {
						DecimalFormat df  = new DecimalFormat("0.0");
						sscore = df.format(ascore/list.size());
					}
				}
				if(StringUtil.isNotNull(sscore)) {
					obj.put("score", sscore);
				}
			}
			request.setAttribute("lui-source", obj);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getPindagateScore", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("lui-source", mapping, form, request, response);
		}
	}
	
	/**
	 * Reads the survey id, the target and source model names and ids, and the multi-valued
	 * participant, result-reader and result-notifier ids. The multi-valued ones are null when a
	 * parameter is absent. All of them go to addRelaPindagate; success forwards to success, and
	 * any exception to the failure page.
	 */
	public ActionForward addRelation(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-addRelation", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			IKmPindagateBridgeService service = (IKmPindagateBridgeService) getServiceImp(request);
			String fdPindagateMainId = request.getParameter("fdPindagateMainId");
			String tmodelName = request.getParameter("tmodelName");
			String tmodelId = request.getParameter("tmodelId");
			String smodelName = request.getParameter("smodelName");
			String smodelId = request.getParameter("smodelId");

			String[] indagateParticipantIds = request.getParameterValues("indagateParticipantIds");
			String[] indagateResultReaderIds = request.getParameterValues("indagateResultReaderIds");
			String[] indagateResultNotifierIds = request.getParameterValues("indagateResultNotifierIds");
			service.addRelaPindagate(fdPindagateMainId, tmodelName, tmodelId, smodelName, smodelId,
					indagateParticipantIds, indagateResultReaderIds, indagateResultNotifierIds);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-addRelation", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else { 
			return getActionForward("success", mapping, form, request, response);
		}
	}

}
