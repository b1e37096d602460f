/*
 * Simulates which business authorization details apply to a matrix configuration and an amount,
 * for display. The org parse service resolves the request's matrixData JSON into matrix relations
 * and their org elements. That map, the auth id, the amount and a rule flag go to the detail
 * service. Its authDetails and rtnHandlers are merged index by index into one row per detail. Any
 * exception is printed, and the rows built so far are returned, possibly none.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthDetail;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthDetailService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgMatrixRelation;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 授权测算
 *
 */
public class LbpmExtBusinessAuthSimulateServiceImp implements IXMLDataBean {

	private ILbpmOrgParseService orgParseService;
	
	private ILbpmExtBusinessAuthDetailService lbpmExtBusinessAuthDetailService;
	
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> rtn = new ArrayList<Map<String, Object>>();
		try {
			JSONObject json = JSONObject.fromObject(requestInfo.getParameter("matrixData"));
			String fdAuthId =requestInfo.getParameter("fdAuthId");
			String fdParameter = requestInfo.getParameter("fdParameter");
			Map<SysOrgMatrixRelation, List<SysOrgElement>> elementMap =getLbpmOrgParseService().parseSysOrgMatrixByAuth(json);//通过授权解析矩阵配置的机构对象以及逻辑关系
			if(elementMap != null) {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("fdAuthId", fdAuthId);
				// fdParameter must be a decimal string. A missing or non-numeric value throws
				// here, is caught below, and yields an empty list.
				paramMap.put("fdParam", new BigDecimal(fdParameter));
				paramMap.put("isContainsRule", true);
				paramMap.put("elementMap", elementMap);
				Map<String, Object> authMap = getLbpmExtBusinessAuthDetailService().authDetailCalculationElementsByMartix(paramMap);
				List<LbpmExtBusinessAuthDetail> fdDetails = (List<LbpmExtBusinessAuthDetail>) authMap.get("authDetails");
				if(!ArrayUtil.isEmpty(fdDetails)) {
					List<SysOrgElement> rtnHandlers = (List<SysOrgElement>) authMap.get("rtnHandlers");
					for(int i=0;i<fdDetails.size();i++) {
						LbpmExtBusinessAuthDetail fdDetail = fdDetails.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("fdAuthorizedPersonName", fdDetail.getFdAuthorizedPerson()!=null?fdDetail.getFdAuthorizedPerson().getFdName():"");
						map.put("fdAuthorizedPostName", fdDetail.getFdAuthorizedPost()!=null?fdDetail.getFdAuthorizedPost().getFdName():"");
						map.put("fdAuthorizerName", fdDetail.getFdAuthorizer() != null ? fdDetail.getFdAuthorizer().getFdName() : "");
						// A handler at the same index as the detail overrides one name: org type 8
						// replaces the authorized person name, and any other type replaces the
						// post name. Details past the end of the handler list keep their own
						// names.
						if(i<rtnHandlers.size()) {
							SysOrgElement handler = rtnHandlers.get(i);
							if(handler.getFdOrgType().intValue()==8){
								map.put("fdAuthorizedPersonName", handler.getFdName());
							}else{
								map.put("fdAuthorizedPostName", handler.getFdName());
							}
						}
						map.put("fdType", fdDetail.getFdType());
						map.put("fdTypeName", fdDetail.getFdTypeName());
						map.put("fdLimit", fdDetail.getFdLimitForMatValue());
						map.put("fdMinLimit", fdDetail.getFdMinLimitForMatValue());
						rtn.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Both getters fetch their bean from Spring on first call and keep it in the field, so the
	 * fields stay null until then.
	 */
	protected ILbpmOrgParseService getLbpmOrgParseService() {
		if(orgParseService == null) {
			orgParseService = (ILbpmOrgParseService) SpringBeanUtil.getBean("lbpmOrgParseService");
		}
		return orgParseService;
	}
	
	protected ILbpmExtBusinessAuthDetailService getLbpmExtBusinessAuthDetailService() {
		if(lbpmExtBusinessAuthDetailService == null) {
			lbpmExtBusinessAuthDetailService = (ILbpmExtBusinessAuthDetailService) SpringBeanUtil.getBean("lbpmExtBusinessAuthDetailService");
		}
		return lbpmExtBusinessAuthDetailService;
	}
}
