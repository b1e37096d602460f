/*
 * Web action for outer registration-detail records, with services looked up lazily from the bean
 * container and cached in fields on first use. loadActionForm finds the send or receive document
 * linked by detail id, fills in the record's empty link id and saves it, and puts the linked
 * subject on the request. For status "3" or "4" it also puts the opinion's content, author and
 * time on the request, then lets the base class load the form. changeFindPageHQLInfo turns request
 * parameters into the list query, and getContentCount reuses it to return a row count as JSON.
 * batchReceive walks data-center units, calls the service's batchReceive for matching centers, and
 * writes the summed addCount and existCount to the response.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterUnitService;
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

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.util.CollectionUtils;

public class KmImissiveRegDetailListOuterAction extends ExtendAction {

    /**
     * Filled on the first call to getServiceImp; the other protected service fields are likewise
     * filled by their own getters and reused on every later call.
     */
    protected IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;

    protected IKmImissiveRegDetailOpinionService kmImissiveRegDetailOpinionService;

    protected IKmImissiveReceiveMainService kmImissiveReceiveMainService;

    protected IKmImissiveSendMainService kmImissiveSendMainService;

    /**
     * These three unit services are fetched through SpringBeanUtil instead of the inherited
     * getBean, but are cached the same way.
     */
    private ISysUnitDataCenterService sysUnitDataCenterService;
	private ISysUnitDataCenterUnitService sysUnitDataCenterUnitService;
	private IKmImissiveUnitService kmImissiveUnitService;

    @Override
    protected IKmImissiveRegDetailListOuterService getServiceImp(HttpServletRequest request) {
        if (kmImissiveRegDetailListOuterService == null) {
            kmImissiveRegDetailListOuterService = (IKmImissiveRegDetailListOuterService) getBean("kmImissiveRegDetailListOuterService");
        }
        return kmImissiveRegDetailListOuterService;
    }

    protected IKmImissiveRegDetailOpinionService getRegDetailOpinionServiceImp() {
        if (kmImissiveRegDetailOpinionService == null) {
            kmImissiveRegDetailOpinionService = (IKmImissiveRegDetailOpinionService) getBean("kmImissiveRegDetailOpinionService");
        }
        return kmImissiveRegDetailOpinionService;
    }

    protected IKmImissiveReceiveMainService getReceiveMainServiceImp() {
        if (kmImissiveReceiveMainService == null) {
            kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) getBean("kmImissiveReceiveMainService");
        }
        return kmImissiveReceiveMainService;
    }

    protected IKmImissiveSendMainService getSendMainServiceImp() {
        if (kmImissiveSendMainService == null) {
            kmImissiveSendMainService = (IKmImissiveSendMainService) getBean("kmImissiveSendMainService");
        }
        return kmImissiveSendMainService;
    }

	public ISysUnitDataCenterService getSysUnitDataCenterService() {
		if (sysUnitDataCenterService == null) {
			sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil.getBean("sysUnitDataCenterService");
		}
		return sysUnitDataCenterService;
	}

	public ISysUnitDataCenterUnitService getSysUnitDataCenterUnitService() {
		if (sysUnitDataCenterUnitService == null) {
			sysUnitDataCenterUnitService = (ISysUnitDataCenterUnitService) SpringBeanUtil.getBean("sysUnitDataCenterUnitService");
		}
		return sysUnitDataCenterUnitService;
	}

	public IKmImissiveUnitService getKmImissiveUnitService() {
		if (kmImissiveUnitService == null) {
			kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil.getBean("kmImissiveUnitService");
		}
		return kmImissiveUnitService;
	}

    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
        // Without fdId every lookup below is skipped and only the base form loading runs.
        String fdId = request.getParameter("fdId");
        if (StringUtil.isNotNull(fdId)) {
            KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) getServiceImp(
                    request).findByPrimaryKey(fdId);
            // Set for every request that carries an fdId, whatever the record's status.
            request.setAttribute("canReturn", true);
            // Sign type "1" searches send documents; any other value, null included, searches
            // receive documents, both matched on fdDetailId equal to this record's id.
            if ("1".equals(kmImissiveRegDetailListOuter.getFdSignType())) {
                HQLInfo hqlInfoSend = new HQLInfo();
                hqlInfoSend.setWhereBlock("kmImissiveSendMain.fdDetailId = :fdDetailId");
                hqlInfoSend.setParameter("fdDetailId", fdId);
                KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) getSendMainServiceImp()
                        .findFirstOne(hqlInfoSend);
                if (kmImissiveSendMain != null) {
                    // The link id is filled only when empty, so an existing link is never
                    // overwritten; update saves it at once, so merely opening a record can write
                    // to the store.
                    if (StringUtil.isNull(kmImissiveRegDetailListOuter.getFdReceiveId())) {
                        // 补填关联文档ID
                        kmImissiveRegDetailListOuter.setFdReceiveId(kmImissiveSendMain.getFdId());
                        getServiceImp(request).update(kmImissiveRegDetailListOuter);
                    }
                    // The subject is exposed whether the link was just filled or was already set.
                    request.setAttribute("ReceiveDocName", kmImissiveSendMain.getDocSubject());
                }
            } else {
                HQLInfo hqlInfoReceive = new HQLInfo();
                hqlInfoReceive.setWhereBlock("kmImissiveReceiveMain.fdDetailId = :fdDetailId");
                hqlInfoReceive.setParameter("fdDetailId", fdId);
                KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getReceiveMainServiceImp()
                        .findFirstOne(hqlInfoReceive);
                if (kmImissiveReceiveMain != null) {
                    if (StringUtil.isNull(kmImissiveRegDetailListOuter.getFdReceiveId())) {
                        // 补填关联文档ID
                        kmImissiveRegDetailListOuter.setFdReceiveId(kmImissiveReceiveMain.getFdId());
                        getServiceImp(request).update(kmImissiveRegDetailListOuter);
                    }
                    request.setAttribute("ReceiveDocName", kmImissiveReceiveMain.getDocSubject());
                }
            }
            // Only statuses "3" and "4" load an opinion; the first opinion with this detail id is
            // used, and if none exists the three attributes stay unset.
            if ("3".equals(kmImissiveRegDetailListOuter.getFdStatus())
                    || "4".equals(kmImissiveRegDetailListOuter.getFdStatus())) {
                HQLInfo hqlInfo = new HQLInfo();
                hqlInfo.setWhereBlock(" kmImissiveRegDetailOpinion.fdDetailId=:fdDetailId");
                hqlInfo.setParameter("fdDetailId", fdId);
                KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion = (KmImissiveRegDetailOpinion) getRegDetailOpinionServiceImp()
                        .findFirstOne(hqlInfo);
                if (kmImissiveRegDetailOpinion != null) {
                    request.setAttribute("docContent", kmImissiveRegDetailOpinion.getDocContent());
                    request.setAttribute("returnPerson", kmImissiveRegDetailOpinion.getDocCreator().getFdName());
                    request.setAttribute("returnTime", DateUtil.convertDateToString(
                            kmImissiveRegDetailOpinion.getDocCreateTime(), DateUtil.PATTERN_DATETIME));
                }
            }
        }
        // Runs after the attributes above are set, so they are in place when the base class loads
        // the form.
        super.loadActionForm(mapping, form, request, response);
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        // The where-block built below starts from "1=1", not from hqlInfo's existing block, and
        // replaces it at setWhereBlock.
        super.changeFindPageHQLInfo(request, hqlInfo);
        // "1=1" lets every optional filter be appended with a leading " and ".
        String whereBlock = "1=1";
        CriteriaValue cv = new CriteriaValue(request);
        String owner = request.getParameter("owner");
        // 仅查询当前用户有权限的组织
        if (StringUtil.isNotNull(owner)) {
            // Any non-empty owner value has the same effect: rows are limited to organisations in
            // the current user's authorised org ids.
            whereBlock += " and kmImissiveRegDetailListOuter.fdOrg.fdId in (:orgIds)";
            hqlInfo.setParameter("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        }

        String mySign = request.getParameter("mySign");
        if (StringUtil.isNotNull(mySign)) {
            // As with owner, only presence matters; the value of mySign is not read.
            whereBlock += " and kmImissiveRegDetailListOuter.fdRegDeliverType='3'";
        }

        String docSubject = cv.poll("docSubject");
        if (StringUtil.isNotNull(docSubject)) {
            whereBlock += " and kmImissiveRegDetailListOuter.fdRegName like :docSubject";
            // For example docSubject "plan" becomes "%plan%", matching any fdRegName that contains
            // "plan".
            hqlInfo.setParameter("docSubject", "%" + docSubject + "%");
        }

        String fdRegType = cv.poll("fdRegType");
        if (StringUtil.isNotNull(fdRegType)) {
            // Type "1" also matches rows whose fdRegType is null; any other value, such as "2",
            // matches only that exact type.
            if ("1".equals(fdRegType)) {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        " (kmImissiveRegDetailListOuter.fdRegType is null or kmImissiveRegDetailListOuter.fdRegType=:fdRegType)");
                hqlInfo.setParameter("fdRegType", fdRegType);
            } else {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        " kmImissiveRegDetailListOuter.fdRegType=:fdRegType");
                hqlInfo.setParameter("fdRegType", fdRegType);
            }
        }
        hqlInfo.setWhereBlock(whereBlock);
        // Runs after setWhereBlock, so it works on the filter block built above.
        CriteriaUtil.buildHql(cv, hqlInfo, KmImissiveRegDetailListOuter.class);
    }

    public ActionForward batchReceive(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-addUnit", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject result = new JSONObject();
		// Passed unchanged to the service for every matching center.
		String fdTime = request.getParameter("fdTime");
		try {
			List<SysUnitDataCenterUnit> centerUnits = getSysUnitDataCenterUnitService().findAll();
			if(!CollectionUtils.isEmpty(centerUnits)){
				for (SysUnitDataCenterUnit centerUnit : centerUnits) {
					List<String> centerCodes = new ArrayList<>();
					// Collects the center codes of imissive units registered under this unit's
					// code, with 2 as the second lookup argument; only centers whose app key is
					// among them are processed.
					List<KmImissiveUnit> units = getKmImissiveUnitService().findListByUnitCode(centerUnit.getFdUnitCode(),2);
					if(units!=null && units.size()>0){
						for (KmImissiveUnit kmImissiveUnit : units) {
							String fdCenterCode = kmImissiveUnit.getFdCenterCode();
							centerCodes.add(fdCenterCode);

						}
					}
					List<SysUnitDataCenter> centers = centerUnit.getFdCenters();
					if(!CollectionUtils.isEmpty(centers)){
						for (SysUnitDataCenter sysUnitDataCenter : centers) {
							String fdAppKey = sysUnitDataCenter.getFdAppkey();
							// A center whose app key is not in centerCodes is skipped; with no
							// units found, centerCodes is empty and every center of this unit is
							// skipped.
							if(!centerCodes.contains(fdAppKey)){
								continue;
							}
							String fdType = sysUnitDataCenter.getFdType();
							// obj starts empty and only centers of type "0" call the service, so
							// centers of other types add nothing to the totals.
							JSONObject obj = new JSONObject();
							if("0".equals(fdType)){
								obj = getServiceImp(request).batchReceive(fdTime,sysUnitDataCenter,centerUnit.getFdUnitCode());
							}
							// Counts are summed across all units and centers: two centers
							// reporting addCount 3 and 5 give 8. A key stays absent from result if
							// no center reported it.
							if(obj.containsKey("addCount")){
								if(result.containsKey("addCount")){
									result.put("addCount",obj.getInt("addCount")+result.getInt("addCount"));
								}else{
									result.put("addCount",obj.getInt("addCount"));
								}
							}
							if(obj.containsKey("existCount")){
								if(result.containsKey("existCount")){
									result.put("existCount",obj.getInt("existCount")+result.getInt("existCount"));
								}else{
									result.put("existCount",obj.getInt("existCount"));
								}
							}
						}
					}
				}
			}
			UserOperHelper.setOperSuccess(true);
		} catch (Exception e) {
			// An exception from any unit ends the whole loop; totals gathered so far are dropped
			// and the failure page is shown instead.
			messages.addError(e);
			UserOperHelper.setOperSuccess(false);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}
		// On success the JSON is written straight to the response, and null is returned because
		// the body is already written.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(result.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}
    
    public ActionForward getContentCount(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getContentCount", true, getClass());
		KmssMessages messages = new KmssMessages();
		// Stays "0" when the query returns no row; a failed query leads to the failure page. The
		// count is sent as a string.
		String countNum = "0";
		try {
			/************ 创建查询对象 ************/
			HQLInfo hqlInfo = new HQLInfo();
			// Uses the same filters as the list page, so the count matches the rows that page
			// shows.
			changeFindPageHQLInfo(request, hqlInfo); // 该方法重写过
			// Makes findValue return the row count instead of the rows.
			hqlInfo.setGettingCount(true);
			/************ 权限过滤 ************/
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
			List<Long> list = getServiceImp(request).getBaseDao()
					.findValue(hqlInfo);
			if (list.size() > 0) {
				countNum = list.get(0).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getContentCount", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			JSONObject count = new JSONObject();
			count.put("count", countNum);
			// The JSON is passed as the "lui-source" request attribute and rendered through the
			// forward of the same name.
			request.setAttribute("lui-source", count);
		}
		return mapping.findForward("lui-source");
	}

}
