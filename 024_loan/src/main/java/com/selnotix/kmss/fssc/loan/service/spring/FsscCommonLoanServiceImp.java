/*
 * Exposes loan-module operations to other finance modules through JSON and map payloads:
 * recording, replacing and deleting loan execute detail entries, looking up per-loan accounts,
 * cost centers and persons, and running the overdue-loan credit deduction job. Most entry points
 * first check that required keys are present, then wrap the work so that any exception becomes a
 * map or JSON result with "result" set to "failure" and a "message", rather than propagating.
 * Writes and lookups go through the injected execute-detail and loan-main services, while the
 * credit service is fetched lazily from Spring. The credit job reads a stored app-config timestamp
 * to bound its query window, creates deductions, and then rewrites that timestamp for the next
 * run.
 */
package com.selnotix.kmss.fssc.loan.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.eop.basedata.model.EopBasedataAccounts;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCreditService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonLoanService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanMainForm;
import com.selnotix.kmss.fssc.loan.model.FsscLoanExecuteDetail;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanExecuteDetailService;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanMainService;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the common loan interface on top of ExtendDataServiceImp; its services are wired
 * through the setters below, except the credit service, which the getter resolves on demand.
 */
public class FsscCommonLoanServiceImp extends ExtendDataServiceImp implements IFsscCommonLoanService {

    /**
     * Used only by the overdue-loan credit job to log its start, its counts and its end.
     */
    private static Log logger = LogFactory
            .getLog(FsscCommonLoanServiceImp.class);

    /**
     * Injected through setFsscLoanExecuteDetailService further down; it handles every add, delete
     * and list of execute details and also loads loans by primary key and class.
     */
    private IFsscLoanExecuteDetailService fsscLoanExecuteDetailService;
    
    private IFsscLoanMainService fsscLoanMainService;
    
    private ISysAppConfigService sysAppConfigService;
    
    /**
     * Stays null until getFsscCommonCreditService first resolves it.
     */
    private IFsscCommonCreditService fsscCommonCreditService;

    public void setFsscLoanMainService(IFsscLoanMainService fsscLoanMainService) {
        this.fsscLoanMainService = fsscLoanMainService;
    }

    public void setSysAppConfigService(ISysAppConfigService sysAppConfigService) {
        this.sysAppConfigService = sysAppConfigService;
    }

    /**
     * Looks up the "fsscCreditCommonService" bean on the first call and caches it in the field, so
     * later calls skip the Spring lookup.
     */
    public IFsscCommonCreditService getFsscCommonCreditService() {
        if (fsscCommonCreditService == null) {
            fsscCommonCreditService = (IFsscCommonCreditService) SpringBeanUtil.getBean("fsscCreditCommonService");
        }
        return fsscCommonCreditService;
    }

    @Override
    public JSONObject add(JSONArray jsonArray) throws Exception {
		JSONObject rtnObj = new JSONObject();
		try {
		    // An empty array performs no adds and still reports success.
		    for(int i=0 ; i<jsonArray.size() ; i++ ){
	            JSONObject jsonObject = jsonArray.getJSONObject(i);
	            //1、校验参数
	            String[] validateProperty = new String[] {"fdType", "fdPersonId", 
	                    "fdLoanId", "fdModelId", "fdModelName", "fdModelNumber",  
	                    "fdModelSubject", "fdMoney",  "fdMultiplier"};
	            // Each of the nine keys must be present; an absent key throws
	            // KmssRuntimeException, and the catch below turns it into a failure result rather
	            // than letting it escape.
	            for (String property : validateProperty) {
	                Object val = null;
	                if(jsonObject.containsKey(property)) {
	                    val = jsonObject.get(property);
	                }
	                if(val == null) {
	                    KmssMessage msg = new KmssMessage("fssc-loan:message.fsscLoanExecute.setParameterError");
	                    throw new KmssRuntimeException(msg);
	                }
	            }
	            String fdType = jsonObject.getString("fdType");
	            String fdPersonId = jsonObject.getString("fdPersonId");
	            //2.通过fdLoanId获取借款单的经办人或报销人
	            String fdLoanId = jsonObject.getString("fdLoanId");
	            // When a loan id is given and the loan exists, the supplied fdPersonId is replaced
	            // by the loan's charge person if one is set, otherwise by its loan person,
	            // otherwise by "". For example, with no charge person and loan person p1, the
	            // detail is recorded for p1 whatever fdPersonId said.
	            if(StringUtil.isNotNull(fdLoanId)) {
	                FsscLoanMain main = (FsscLoanMain) fsscLoanMainService.findByPrimaryKey(fdLoanId, null, true);
	                if(main != null) {
	                    String fdLoanPersonId = main.getFdLoanPerson() != null ? main.getFdLoanPerson().getFdId() : "";//经办人
	                    String fdLoanChargePersonId = main.getFdLoanChargePerson() !=null ? main.getFdLoanChargePerson().getFdId() : "";//报销人
	                    fdPersonId = StringUtil.isNotNull(fdLoanChargePersonId) ? fdLoanChargePersonId : fdLoanPersonId;
	                }
	            }
	            String fdModelId = jsonObject.getString("fdModelId");
	            String fdModelName = jsonObject.getString("fdModelName");
	            String fdModelNumber = jsonObject.getString("fdModelNumber");
	            String fdModelSubject = jsonObject.getString("fdModelSubject");
	            // 对于欠款冲抵类型 金额为负数 ，欠款试用类型 金额为正数
	            double fdMoney = jsonObject.getDouble("fdMoney");
	            double fdMultiplier = jsonObject.getDouble("fdMultiplier");
	            //3、调用新增接口
	            fsscLoanExecuteDetailService.add(fdType, fdPersonId, fdLoanId, fdModelId, fdModelName, fdModelNumber, fdModelSubject, null, fdMoney, fdMultiplier);
		    }
		    rtnObj.put("result", "success");
			return rtnObj;
		} catch (Exception e) {
			e.printStackTrace();
			rtnObj.put("result", "failure");
			rtnObj.put("message", e.toString());
		}
		return rtnObj;
    }

    @Override
    public JSONObject deleteAdd(JSONObject jsonObj) throws Exception {
        JSONObject rtnObj = new JSONObject();
        try {
            String[] requiredProperties = new String[] { "fdModelId", "fdModelName", "jsonArray" };
            for (String property : requiredProperties) {
                Object val = null;
                if(jsonObj.containsKey(property)) {
                    val = jsonObj.get(property);
                }
                if(val == null) {
                    KmssMessage msg = new KmssMessage("fssc-loan:message.fsscLoanExecute.setParameterError");
                    throw new KmssRuntimeException(msg);
                }
            }
            // Deletion uses these top-level values, while each new entry uses its own fdModelId
            // and fdModelName, so the two sets are not forced to match.
            String modelId = jsonObj.getString("fdModelId");
            String modelName = jsonObj.getString("fdModelName");
            JSONArray jsonArray = jsonObj.getJSONArray("jsonArray");
            //1、删除model对应的数据
            fsscLoanExecuteDetailService.delete(modelId, modelName, null);
            
            //2、添加数据
            for(int i=0 ; i<jsonArray.size() ; i++ ){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                //1、校验参数
                String[] validateProperty = new String[] {"fdType", "fdPersonId", 
                        "fdLoanId", "fdModelId", "fdModelName", "fdModelNumber",  
                        "fdModelSubject", "fdMoney",  "fdMultiplier"};
                for (String property : validateProperty) {
                    Object val = null;
                    if(jsonObject.containsKey(property)) {
                        val = jsonObject.get(property);
                    }
                    if(val == null) {
                        KmssMessage msg = new KmssMessage("fssc-loan:message.fsscLoanExecute.setParameterError");
                        throw new KmssRuntimeException(msg);
                    }
                }
                String fdType = jsonObject.getString("fdType");
                String fdPersonId = jsonObject.getString("fdPersonId");
                //2.通过fdLoanId获取借款单的经办人或报销人
                String fdLoanId = jsonObject.getString("fdLoanId");
                if(StringUtil.isNotNull(fdLoanId)) {
                    FsscLoanMain main = (FsscLoanMain) fsscLoanMainService.findByPrimaryKey(fdLoanId, null, true);
                    if(main != null) {
                        String fdLoanPersonId = main.getFdLoanPerson() != null ? main.getFdLoanPerson().getFdId() : "";//经办人
                        String fdLoanChargePersonId = main.getFdLoanChargePerson() !=null ? main.getFdLoanChargePerson().getFdId() : "";//报销人
                        fdPersonId = StringUtil.isNotNull(fdLoanChargePersonId) ? fdLoanChargePersonId : fdLoanPersonId;
                    }
                }
                String fdModelId = jsonObject.getString("fdModelId");
                String fdModelName = jsonObject.getString("fdModelName");
                String fdModelNumber = jsonObject.getString("fdModelNumber");
                String fdModelSubject = jsonObject.getString("fdModelSubject");
                // 对于欠款冲抵类型 金额为负数 ，欠款试用类型 金额为正数
                double fdMoney = jsonObject.getDouble("fdMoney");
                double fdMultiplier = jsonObject.getDouble("fdMultiplier");
                //3、调用新增接口
                fsscLoanExecuteDetailService.add(fdType, fdPersonId, fdLoanId, fdModelId, fdModelName, fdModelNumber, fdModelSubject, null, fdMoney, fdMultiplier);
            }
            
	        rtnObj.put("result", "success");
	        return rtnObj;
        } catch (Exception e) {
            e.printStackTrace();
            rtnObj.put("result", "failure");
            rtnObj.put("message", e.toString());
        }
        return rtnObj;
    }

    @Override
    public JSONObject delete(JSONObject jsonObject) throws Exception {
        //1.校验参数
        String[] validateProperty = new String[] { "fdModelId", "fdModelName" };
        // This check sits outside the try, so a missing key throws KmssRuntimeException to the
        // caller instead of producing a failure result.
        for (String property : validateProperty) {
            Object val = null;
            if(jsonObject.containsKey(property)) {
                val = jsonObject.get(property);
            }
            if(val == null) {
                KmssMessage msg = new KmssMessage("fssc-loan:message.fsscLoanExecute.setParameterError");
                throw new KmssRuntimeException(msg);
            }
        }
        JSONObject rtnObj = new JSONObject();
        try {
            String fdModelId = jsonObject.getString("fdModelId");
            String fdModelName = jsonObject.getString("fdModelName");
            //2.删除执行明细
            rtnObj.put("number", fsscLoanExecuteDetailService.delete(fdModelId, fdModelName, null));
            rtnObj.put("result", "success");
        } catch (Exception e) {
            e.printStackTrace();
            rtnObj.put("result", "failure");
            rtnObj.put("message", e.toString());
        }
        return rtnObj;
    }

    @Override
    public JSONObject getLoanInfo(JSONObject jsonObject) throws Exception {
        //1.校验参数
        String[] validateProperty = new String[] { "fdPersonId" };
        // As in delete, a missing fdPersonId throws rather than returning a failure result.
        for (String property : validateProperty) {
            Object val = null;
            if(jsonObject.containsKey(property)) {
                val = jsonObject.get(property);
            }
            if(val == null) {
                KmssMessage msg = new KmssMessage("fssc-loan:message.fsscLoanExecute.setParameterError");
                throw new KmssRuntimeException(msg);
            }
        }
        JSONObject rtnObj = new JSONObject();
        try {
            String fdPersonId = jsonObject.getString("fdPersonId");
            // optString yields "" when fdLoanIds is absent, so the key is optional.
            String fdLoanIds = jsonObject.optString("fdLoanIds");
            //2.查询借款单相关信息
            rtnObj.put("jsonArray", fsscLoanExecuteDetailService.getLoanInfo(fdPersonId, fdLoanIds));
            rtnObj.put("result", "success");
        } catch (Exception e) {
            e.printStackTrace();
            rtnObj.put("result", "failure");
            rtnObj.put("message", e.toString());
        }
        return rtnObj;
    }

    @Override
    public Map<String, Object> getLoanFsscBaseAccountsCom(Map<String, Object> map) throws Exception {
        //1.校验参数
        String[] validateProperty = new String[] { "fdLoanIdList" };
        for (String property : validateProperty) {
            Object val = null;
            if(map.containsKey(property)) {
                val = map.get(property);
            }
            if(val == null) {
                KmssMessage msg = new KmssMessage("fssc-loan:message.fsscLoanExecute.setParameterError");
                throw new KmssRuntimeException(msg);
            }
        }
        Map<String,Object> rtnMap = new HashMap<String, Object>();
        try {
            // The list is cast without element checks; a value that is not a List surfaces as an
            // exception and so as a failure result.
            List<String> fdLoanIdList = (List<String>) map.get("fdLoanIdList");
            List<EopBasedataAccounts> fdBaseAccountsList = new ArrayList<EopBasedataAccounts>();
            for(int i=0; i<fdLoanIdList.size(); i++) {
                FsscLoanMain loan = (FsscLoanMain) fsscLoanExecuteDetailService.findByPrimaryKey(fdLoanIdList.get(i), FsscLoanMain.class, true);
                // Keeps the output aligned with the input by adding null when the loan is missing
                // or has no pay way. For example, ids [a, b] with b unknown give [account of a,
                // null].
                fdBaseAccountsList.add(loan == null ? null : loan.getFdBasePayWay() == null ? null : loan.getFdBasePayWay().getFdAccount());
            }
            rtnMap.put("fdBaseAccountsList", fdBaseAccountsList);
            rtnMap.put("result", "success");
            return rtnMap;
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("result", "failure");
            rtnMap.put("message", e.toString());
        }
        return rtnMap;
    }

    @Override
    public Map<String, Object> getLoanFsscBaseCostCenter(Map<String, Object> map) throws Exception {
        //1.校验参数
        String[] validateProperty = new String[] { "fdLoanIdList" };
        for (String property : validateProperty) {
            Object val = null;
            if(map.containsKey(property)) {
                val = map.get(property);
            }
            if(val == null) {
                KmssMessage msg = new KmssMessage("fssc-loan:message.fsscLoanExecute.setParameterError");
                throw new KmssRuntimeException(msg);
            }
        }
        Map<String,Object> rtnMap = new HashMap<String, Object>();
        try {
            List<String> fdLoanIdList = (List<String>) map.get("fdLoanIdList");
            List<EopBasedataCostCenter> fdBaseCostCenterList = new ArrayList<EopBasedataCostCenter>();
            for (int i = 0; i < fdLoanIdList.size(); i++) {
			    EopBasedataCostCenter costCenter = null;
			    // 优先取最近一次借款转移单，否则取借款单本身
			    HQLInfo hqlInfo = new HQLInfo();
			    // Picks execute details that a loan transfer wrote against this loan; the
			    // model-name parameter is the transfer class name, and newest-first ordering makes
			    // element 0 the latest transfer.
			    hqlInfo.setWhereBlock("fsscLoanExecuteDetail.fdLoanId=:fdLoanId and fsscLoanExecuteDetail.fdModelName=:fdModelName");
			    hqlInfo.setParameter("fdLoanId", fdLoanIdList.get(i));
			    hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer");
			    hqlInfo.setOrderBy("fsscLoanExecuteDetail.docCreateTime desc");
			    List<FsscLoanExecuteDetail> executeList = fsscLoanExecuteDetailService.findList(hqlInfo);
			    IBaseModel baseModel = null;
			    // With no transfer detail the loan itself is loaded. When a detail exists but its
			    // model id is empty, nothing is loaded here and baseModel stays null.
			    if (ArrayUtil.isEmpty(executeList)) {
					baseModel = fsscLoanExecuteDetailService.findByPrimaryKey(fdLoanIdList.get(i), FsscLoanMain.class, true);
				} else {
					String fdTrannerId = executeList.get(0) != null ? executeList.get(0)
							.getFdModelId() : "";
						if (StringUtil.isNotNull(fdTrannerId)) {
							baseModel = fsscLoanExecuteDetailService.findByPrimaryKey(fdTrannerId, FsscLoanTransfer.class, true);
						}
				}
			    // The payment fallback is tried only when nothing was found above and the
			    // "/fssc/payment/" module is present; it queries FsscPaymentMain by the same id
			    // through the loan service's Hibernate session.
			    if ((baseModel == null) && FsscCommonUtil.checkHasModule("/fssc/payment/")){
			    	List resultList = fsscLoanMainService.getBaseDao().getHibernateSession().createQuery(
							"select t from FsscPaymentMain t where t.fdId=:fdId")
							.setParameter("fdId", fdLoanIdList.get(i))
							.list();
					if(!ArrayUtil.isEmpty(resultList)) {
						baseModel = (IBaseModel)resultList.get(0);
					}
			    }
			    if (baseModel != null) {
    				// fdCostCenter is preferred whenever the model has a writable property of that
    				// name, even if its value is null; fdReceiveCostCenter is read only when there
    				// is no writable fdCostCenter property.
    				if ((PropertyUtils.isWriteable(baseModel, "fdCostCenter")) && (baseModel != null)) {
					Object obj = PropertyUtils.getProperty(baseModel, "fdCostCenter");
					if (obj != null) {
							// A property value of another type fails this cast, and the catch
							// turns that into a failure result for the whole call.
							costCenter = (EopBasedataCostCenter)obj;
					}
				    } else if (PropertyUtils.isWriteable(baseModel, "fdReceiveCostCenter") && (baseModel != null)) {
    					Object obj = PropertyUtils.getProperty(baseModel, "fdReceiveCostCenter");
    					if (obj != null) {
    						costCenter = (EopBasedataCostCenter) obj;
    					}
				    }
			    }
    			// null is added when no document or cost center was found, so positions still
    			// match the input ids.
    			fdBaseCostCenterList.add(costCenter);
			}
            rtnMap.put("fdBaseCostCenterList", fdBaseCostCenterList);
            rtnMap.put("result", "success");
            return rtnMap;
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("result", "failure");
            rtnMap.put("message", e.toString());
        }
        return rtnMap;
    }

    @Override
    public Map<String, Object> getLoanPerson(Map<String, Object> map) throws Exception {
        //1.校验参数
        String[] validateProperty = new String[] { "fdLoanIdList" };
        for (String property : validateProperty) {
            Object val = null;
            if(map.containsKey(property)) {
                val = map.get(property);
            }
            if(val == null) {
                KmssMessage msg = new KmssMessage("fssc-loan:message.fsscLoanExecute.setParameterError");
                throw new KmssRuntimeException(msg);
            }
        }
        Map<String,Object> rtnMap = new HashMap<String, Object>();
        try {
            List<String> fdLoanIdList = (List<String>) map.get("fdLoanIdList");
            List<SysOrgPerson> fdLoanPersonList = new ArrayList<SysOrgPerson>();
            for(int i=0; i<fdLoanIdList.size(); i++) {
                FsscLoanMain loan = (FsscLoanMain) fsscLoanExecuteDetailService.findByPrimaryKey(fdLoanIdList.get(i), FsscLoanMain.class, true);
                fdLoanPersonList.add(loan == null ? null : loan.getFdLoanPerson());
            }
            rtnMap.put("fdLoanPersonList", fdLoanPersonList);
            rtnMap.put("result", "success");
            return rtnMap;
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("result", "failure");
            rtnMap.put("message", e.toString());
        }
        return rtnMap;
    }
    
    @Override
    public Map<String, Object> getLoanChargePerson(Map<String, Object> map) throws Exception {
        //1.校验参数
        String[] validateProperty = new String[] { "fdLoanIdList" };
        for (String property : validateProperty) {
            Object val = null;
            if(map.containsKey(property)) {
                val = map.get(property);
            }
            if(val == null) {
                KmssMessage msg = new KmssMessage("fssc-loan:message.fsscLoanExecute.setParameterError");
                throw new KmssRuntimeException(msg);
            }
        }
        Map<String,Object> rtnMap = new HashMap<String, Object>();
        try {
            List<String> fdLoanIdList = (List<String>) map.get("fdLoanIdList");
            List<SysOrgPerson> fdLoanPersonList = new ArrayList<SysOrgPerson>();
            for(int i=0; i<fdLoanIdList.size(); i++) {
                FsscLoanMain loan = (FsscLoanMain) fsscLoanExecuteDetailService.findByPrimaryKey(fdLoanIdList.get(i), FsscLoanMain.class, true);
                if(loan == null) {
                    fdLoanPersonList.add(null);
                } else {
                    // For example, a loan with no charge person and loan person p1 contributes p1.
                    fdLoanPersonList.add(loan.getFdLoanChargePerson() == null? loan.getFdLoanPerson() : loan.getFdLoanChargePerson());
                }
            }
            rtnMap.put("fdLoanChargeList", fdLoanPersonList);
            rtnMap.put("result", "success");
            return rtnMap;
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("result", "failure");
            rtnMap.put("message", e.toString());
        }
        return rtnMap;
    }

    @Override
    public Map<String, Object> getLoanInfo(String fdModelId, String fdModelName) throws Exception {
        // A ConcurrentHashMap rejects null values, which is why the null payment status is put as
        // "" below.
        Map<String,Object> rtnMap = new ConcurrentHashMap<String, Object>();
         FsscLoanMain main = (FsscLoanMain) fsscLoanMainService.findByPrimaryKey(fdModelId);
         if(main !=null) {
             rtnMap.put("fdPaymentStatus", main.getFdPaymentStatus() != null? main.getFdPaymentStatus():"");
             IExtendForm extendForm = null;
             // Converts the model to its form with a null form and a fresh RequestContext, only to
             // reach the workflow business form's node additional info.
             FsscLoanMainForm mainForm = (FsscLoanMainForm) fsscLoanMainService.convertModelToForm(extendForm, main, new RequestContext());
             Map nodeInfo = mainForm.getSysWfBusinessForm().getFdNodeAdditionalInfo();
             if(!nodeInfo.isEmpty()) {
                 // The node key "paymentVariant" is exposed under the name "confirmPayment"; a
                 // missing key gives "".
                 rtnMap.put("examine", nodeInfo.containsKey("examine") ? nodeInfo.get("examine") : "");
                 rtnMap.put("confirmPayment", nodeInfo.containsKey("paymentVariant") ? nodeInfo.get("paymentVariant") : "");
             }
         }
         return rtnMap;
    }

    @Override
    public String getLoanInfoById(String fdId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(" fsscLoanMain.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdId);
        FsscLoanMain main = (FsscLoanMain)fsscLoanMainService.findList(hqlInfo).get(0);
        return main.getFdCompany().getFdId();
    }

    public void setFsscLoanExecuteDetailService(IFsscLoanExecuteDetailService fsscLoanExecuteDetailService) {
        this.fsscLoanExecuteDetailService = fsscLoanExecuteDetailService;
    }

    @Override
    public Map<String, Double> getLoanExecuteDetailControl(String fdLoanMainId, String fdPersonId) throws Exception {
        return fsscLoanExecuteDetailService.getLoanExecuteDetailControl(fdLoanMainId, fdPersonId);
    }
    
    @Override
    public void getLoanPastDayToCredit(String fdSubtractId) throws Exception {
        int successNum = 0;
        logger.warn("【财务共享】信用模块--借款超期未还款自动扣分定时任务开始："+DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME));
        
        //1.获取参数
        String fdAlterTime = addOrListAppConfigPersontime();
        
        //2.查询超期未清的借款
        Map<String, Object> map = getHavingWhere(fdAlterTime);
        String havingWhere = map.get("havingWhere") + "";
        List<Map<String, Object>> havingWhereParam = (List<Map<String, Object>>) map.get("havingWhereParam");
        // The first column of each returned row is taken as the loan id below.
        List<Object[]> loanList = fsscLoanMainService.getUnclearedLoanList(null, null, havingWhere, havingWhereParam);
        
        //3.调用创建扣分接口
        if(!ArrayUtil.isEmpty(loanList)) {
            String[] loanIds = new String[loanList.size()];
            for(int i=0; i<loanList.size(); i++) {
                loanIds[i] = loanList.get(i)[0] + "";
            }
            // Loans are reloaded as entities so their creator, number, subject and company can be
            // copied into the deduction request.
            List<FsscLoanMain> fsscLoanMainList = fsscLoanMainService.findByPrimaryKeys(loanIds);
            if(!ArrayUtil.isEmpty(fsscLoanMainList)) {
                logger.warn("【财务共享】信用模块--借款超期未还款自动扣分定时任务查询到未清借款："+fsscLoanMainList.size()+"条!");
                for (FsscLoanMain main : fsscLoanMainList) {
                    JSONObject obj = new JSONObject();
                    // Missing creator or company is sent as "", not left out.
                    obj.put("docCreatorId", main.getDocCreator() != null ? main.getDocCreator().getFdId() : "");
                    obj.put("fdModelNumber", main.getDocNumber());  
                    obj.put("fdModelId", main.getFdId());
                    obj.put("fdModelName", FsscLoanMain.class.getName());
                    obj.put("fdSubject", main.getDocSubject());
                    obj.put("fdCompanyId", main.getFdCompany() != null ? main.getFdCompany().getFdId() : "");
                    // 创建 信用扣分记录
                    obj.put("fdSubtractId", fdSubtractId);
                    // The counter rises before the module check, so it counts every loan
                    // processed, including when the "/fssc/credit/" module is absent and no
                    // deduction is created.
                    successNum ++;
                    if (FsscCommonUtil.checkHasModule("/fssc/credit/")) {
                        getFsscCommonCreditService().addCreditSubtract(obj);
                    }
                }
            }
        }
        
        //4.更新配置参数
        updateSysAppConfig();
        
        logger.warn("【财务共享】信用模块--借款超期未还款自动扣分定时任务生成信用扣分记录："+successNum+"条!");
        logger.warn("【财务共享】信用模块--借款超期未还款自动扣分定时任务结束："+DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME));
        
    }
    
    @Override
    public Map<String, Object> getHavingWhere(String fdAlertTime) {
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        List<Map<String, Object>> havingWhereParam = new ArrayList<Map<String, Object>>();
        Map<String, Object> tempMap = null;
        //1.拼接SQL
        Date newDate = DateUtil.convertStringToDate(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATE), DateUtil.PATTERN_DATE);
        String havingWhere = " and fdExpectedDate < :fdEndDate ";
        tempMap = new HashMap<String, Object>();
        tempMap.put("key", "fdEndDate");
        tempMap.put("value", newDate);
        havingWhereParam.add(tempMap);
        // With a stored time, the window becomes loans expected from that date up to, but not
        // including, today; with "" only the upper bound applies.
        if(StringUtil.isNotNull(fdAlertTime)) {
            havingWhere += " and fdExpectedDate >= :fdStartDate ";
            tempMap = new HashMap<String, Object>();
            tempMap.put("key", "fdStartDate");
            tempMap.put("value", DateUtil.convertStringToDate(fdAlertTime, DateUtil.PATTERN_DATE));
            havingWhereParam.add(tempMap);
        }
        //2.返回结果
        rtnMap.put("havingWhere", havingWhere);
        rtnMap.put("havingWhereParam", havingWhereParam);
        return rtnMap;
    }
    
    /**
     * 1.存在系统参数时返回其时间
     * 2.不存在时以当前时间创建系统参数，并返回空字符串
     * @return fdAlterTime
     * @throws Exception
     */
    @Override
    public String addOrListAppConfigPersontime() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("sysAppConfig.fdKey=:fdKey and sysAppConfig.fdField=:fdField");
        hqlInfo.setParameter("fdKey", "com.selnotix.kmss.fssc.loan.service.spring.FsscCommonLoanServiceImp.getLoanPastDayToCredit");
        hqlInfo.setParameter("fdField", "getLoanPastDayToCreditTime");
        List<SysAppConfig> sysAppConfigList = sysAppConfigService.findList(hqlInfo);
        if(!ArrayUtil.isEmpty(sysAppConfigList)) {
            SysAppConfig sysAppConfig = sysAppConfigList.get(0);
            return sysAppConfig.getFdValue();
        } else {
            // Saving the current time here means the next run starts its window from this moment,
            // while this run returns "" and scans without a lower bound.
            SysAppConfig sysAppConfig= new SysAppConfig();
            sysAppConfig.setFdKey("com.selnotix.kmss.fssc.loan.service.spring.FsscCommonLoanServiceImp.getLoanPastDayToCredit");
            sysAppConfig.setFdValue(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME));
            sysAppConfig.setFdField("getLoanPastDayToCreditTime");
            sysAppConfigService.add(sysAppConfig);
        }
        return "";
    }
    
    /**
     * 每次执行完毕后更改时间
     * @throws Exception
     */
    @Override
    public void updateSysAppConfig() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("sysAppConfig.fdKey=:fdKey and sysAppConfig.fdField=:fdField");
        hqlInfo.setParameter("fdKey", "com.selnotix.kmss.fssc.loan.service.spring.FsscCommonLoanServiceImp.getLoanPastDayToCredit");
        hqlInfo.setParameter("fdField", "getLoanPastDayToCreditTime");
        List<SysAppConfig> sysAppConfigList = sysAppConfigService.findList(hqlInfo);
        if(!ArrayUtil.isEmpty(sysAppConfigList)) {
            SysAppConfig sysAppConfig = sysAppConfigList.get(0);
            // Stores the datetime of this run, and getHavingWhere parses it back with the date
            // pattern on the next run.
            sysAppConfig.setFdValue(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME));
            sysAppConfigService.update(sysAppConfig);
        }
    }

}
