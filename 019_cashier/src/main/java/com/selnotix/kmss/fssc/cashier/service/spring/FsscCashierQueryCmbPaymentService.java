/*
 * Polls the bank, through IFsscCommonCmbService, for the status of cashier payment details, writes
 * each result back to the detail and its bill, then moves the bill's workflow or sends a failure
 * to-do. queryCmbPayment is the entry point: it fills one shared JSON request, queries each detail
 * in turn, and collects bills into a failure map and a success map keyed by bill id. Only after
 * every detail is queried does it hand each collected bill to paymentPassNode. For flags "2" and
 * "3", paymentPassNode calls updateAutoPassNode, which approves the current workflow step as that
 * step's handler. Four services are set by setters, and the bank and notify services are fetched
 * lazily from Spring.
 */
package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentDetailService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCmbService;
import com.selnotix.kmss.fssc.common.util.FsscCommonProcessUtil;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.query.NativeQuery;

public class FsscCashierQueryCmbPaymentService {

	private IFsscCashierPaymentDetailService fsscCashierPaymentDetailService;
    /**
     * No setter fills this field; getFsscCommonCmbService looks it up from Spring on first use.
     */
    private IFsscCommonCmbService fsscCommonCmbService;
    private ISysOrgCoreService sysOrgCoreService;
    protected IBackgroundAuthService backgroundAuthService;
    protected ILbpmProcessService lbpmProcessService;
    /**
     * Filled only by getSysNotifyMainCoreService; paymentPassNode calls that getter before it
     * reads the field directly.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /**
     * 查询招商银行付款信息
     */
    public void queryCmbPayment() throws Exception {
        // When the "/fssc/cmb/" module is absent the method returns at once, so no bank request is
        // made.
        if(!FsscCommonUtil.checkHasModule("/fssc/cmb/")){
            return;
        }
		// Decides which flag failed bills get; a null switch value is treated as "1" when the
		// failure map is processed.
		String fdPassType = EopBasedataFsscUtil.getSwitchValue(
				"fdPassType");
		String resultMsgs;
        // Both maps are keyed by fdModelId, so several details of one bill collapse into one
        // entry, and the detail put last wins; workflow actions wait until all details have been
        // queried.
        Map<String,Object> passMap = new HashMap<>();
        //成功节点
		Map<String,Object> sussesMap = new HashMap<>();
		String status;
		//查询有没有需要查询的付款信息
        List<FsscCashierPaymentDetail> list = fsscCashierPaymentDetailService.getFsscCashierPaymentDetails("1");
        //返回提示
        StringBuffer resultMsg = new StringBuffer();
        // One request object serves every detail: loginName and url are set once, while BUSCOD,
        // MODALS, BUSMOD, YURREF, BGNDAT and ENDDAT are overwritten on each pass.
        JSONObject payJson = new JSONObject();
        //取url和loginName
        Map<String,String> urlAndLoginName = getFsscCommonCmbService().getUrlAndLoginName();
        //先给一个默认参数,在程序中，遇到招行有差可能需要对此参数调整的，再单独调整。
        payJson.put("loginName", urlAndLoginName.get("loginName"));
        payJson.put("url", urlAndLoginName.get("url"));
        for (FsscCashierPaymentDetail paymentDeteil : list) {
            // Details whose pay bank belong code is not "1" are skipped before the pause, so they
            // cost no delay.
            if(!"1".equals(paymentDeteil.getFdBasePayBank().getFdPayBankBelong())){
                continue;
            }
            //间隔0.5秒查询一次
            Thread.sleep(500);
            // A payment type of "1" takes the private query with BUSCOD N03020; any other value,
            // null included, takes the public query with N02030.
            if ("1".equals(paymentDeteil.getFdPaymentType())) {
                // 对私
                payJson.put("BUSCOD", "N03020");
                // The business mode lookup reads the BUSCOD just put into payJson, so that put
                // must come first.
                JSONObject modeJson = getFsscCommonCmbService().getDefaultBusinessMode(payJson);
                if (modeJson.size() > 0) {
                	payJson.put("MODALS", modeJson.get("fdModelName"));
                    payJson.put("BUSMOD", modeJson.get("fdModelCode"));
                    payJson.put("YURREF", paymentDeteil.getDocNumber());
                    // The query window runs from three days before to three days after the planned
                    // payment date; a null planned date would make getBeginAndEnd throw.
                    payJson.put("BGNDAT", getBeginAndEnd(paymentDeteil.getFdPlanPaymentDate()).get("BGNDAT"));
                    payJson.put("ENDDAT", getBeginAndEnd(paymentDeteil.getFdPlanPaymentDate()).get("ENDDAT"));
                    JSONObject resultJson = getFsscCommonCmbService().queryPrivatePayStatuts(payJson);
                    if ("success".equals(resultJson.get("result"))) {
                    	// The private query returns a list of results, and only its first
                    	// element's status and resultMsg are read.
                    	List<JSONObject> resultDeteil = (List<JSONObject>) resultJson.get("resultDeteil");
                    	
                        if (resultDeteil.isEmpty()) {
                            resultMsg.append(paymentDeteil.getDocNumber()+"查找数据为空!").append("\r\n");
                        } else {

                            // The value is turned into text with +"", so a missing status becomes
                            // "null"; that is neither "30" nor "50" and is handled as a failure.
                            status = resultDeteil.get(0).get("status")+"";
                            resultMsgs = resultDeteil.get(0).get("resultMsg")+"";
                            // Status "30" records the paid date as now; the bill goes into the
                            // success map only when checkCashierPaymentPass returns true for it.
                            if("30".equals(status)) {
                            	paymentDeteil.setFdRespMsg(resultMsgs);
                                paymentDeteil.setFdStatus("30");
                                paymentDeteil.setFdPaymentDate(new Date());
                                fsscCashierPaymentDetailService.update(paymentDeteil);
                                if(fsscCashierPaymentDetailService.checkCashierPaymentPass(paymentDeteil.getFdModelName(), paymentDeteil.getFdModelId())) {
                                	sussesMap.put(paymentDeteil.getFdModelId(), paymentDeteil);
                                }
                            }else if(!"50".equals(status)){
                            	paymentDeteil.setFdRespMsg(resultMsgs);
                                paymentDeteil.setFdStatus(status);
                                fsscCashierPaymentDetailService.update(paymentDeteil);
                                updateBillPaymentStatus(paymentDeteil.getFdModelId(),paymentDeteil.getFdModelName(),status);
                                //失败节点
                                passMap.put(paymentDeteil.getFdModelId(), paymentDeteil);
                            }
                        }
                    }
                } else {
                    resultMsg
							.append(ResourceUtil.getString(
									"message.fsscCashierPayment.getBusinessModeError.empty",
									"fssc-cashier"));
                    // The break ends the whole loop, so later details, public ones included, are
                    // not queried this run; bills already in the maps are still processed below.
                    break;
                }

            } else {
                //对公
                payJson.put("BUSCOD", "N02030");
                JSONObject modeJson = getFsscCommonCmbService().getDefaultBusinessMode(payJson);
                if (modeJson.size() > 0) {
                	payJson.put("MODALS", modeJson.get("fdModelName"));
                    payJson.put("BUSMOD", modeJson.get("fdModelCode"));
                    payJson.put("YURREF", paymentDeteil.getDocNumber());
                    payJson.put("BGNDAT", getBeginAndEnd(paymentDeteil.getFdPlanPaymentDate()).get("BGNDAT"));
                    payJson.put("ENDDAT", getBeginAndEnd(paymentDeteil.getFdPlanPaymentDate()).get("ENDDAT"));
                    JSONObject resultJson = getFsscCommonCmbService().queryPublicPayStatuts(payJson);
                    // When result is not "success" the detail is left untouched and no message is
                    // added.
                    if ("success".equals(resultJson.get("result"))) {
                        // Unlike the private query, the public query reports status and resultMsg
                        // at the top level of the response.
                        status = resultJson.get("status")+"";
                        resultMsgs = resultJson.get("resultMsg")+"";
                        
                        if ("30".equals(status)) {
                        	paymentDeteil.setFdRespMsg(resultMsgs);
                            paymentDeteil.setFdStatus("30");
                            paymentDeteil.setFdPaymentDate(new Date());
                            fsscCashierPaymentDetailService.update(paymentDeteil);
                            if(fsscCashierPaymentDetailService.checkCashierPaymentPass(paymentDeteil.getFdModelName(), paymentDeteil.getFdModelId())) {
                            	sussesMap.put(paymentDeteil.getFdModelId(), paymentDeteil);
                            }
                        }else if(!"50".equals(status)){
                        	paymentDeteil.setFdRespMsg(resultMsgs);
                            paymentDeteil.setFdStatus(status);
                            fsscCashierPaymentDetailService.update(paymentDeteil);
                            updateBillPaymentStatus(paymentDeteil.getFdModelId(),paymentDeteil.getFdModelName(),status);
                            //失败节点
                            passMap.put(paymentDeteil.getFdModelId(), paymentDeteil);
                        }
                    }
                } else {
                    resultMsg
							.append(ResourceUtil.getString(
									"message.fsscCashierPayment.getBusinessModeError.empty",
									"fssc-cashier"));
                    // Ends the loop the same way as the private branch when no business mode is
                    // found.
                    break;

                }

            }

        }
        //开启自动审批功能的时候，失败会自动走过，成功也会自动走过
        for(Iterator<String> it = passMap.keySet().iterator();it.hasNext();){
        	
        	String key = it.next().toString();
        	FsscCashierPaymentDetail  value = (FsscCashierPaymentDetail) passMap.get(key);
        	paymentPassNode(value,fdPassType==null?"1":fdPassType);
        }
        
      for(Iterator<String> susses = sussesMap.keySet().iterator();susses.hasNext();){
        	
        	String key = susses.next().toString();
        	FsscCashierPaymentDetail  value = (FsscCashierPaymentDetail) sussesMap.get(key);
        	// Successful bills always take flag "3", whatever the pass type switch says.
        	paymentPassNode(value,"3");
        }

    }
    
    
    
    /*
     * modelName:需要更新的表信息
     * modelId:需要更新的id
     * paymentStatus:需要更新的状态
     * */
    public void updateBillPaymentStatus(String fdModelId,String fdModelName,String paymentStatus) throws Exception{
    	//根据模块动态获取表名
		SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
		// Nothing happens when the model has no data dictionary entry, no table, or no
		// fdPaymentStatus property.
		if (dict != null) {
			Map<String, SysDictCommonProperty> dictMap = dict.getPropertyMap();
			if (StringUtil.isNotNull(dict.getTable()) && dictMap != null
					&& dictMap.containsKey("fdPaymentStatus")) {
				SysDictCommonProperty sysDictCommonProperty = dictMap.get("fdPaymentStatus");
				StringBuffer sql = new StringBuffer();
				// Table and column names come from the dictionary and values are bound, giving for
				// example "update T set C =:fdPaymentStatus where fd_id = :fdModelId".
				sql.append(" update ").append(dict.getTable());
				sql.append(" set ").append(sysDictCommonProperty.getColumn()).append(" =:fdPaymentStatus ");
				sql.append(" where fd_id = :fdModelId");
				NativeQuery query = fsscCashierPaymentDetailService.getBaseDao().getHibernateSession().createNativeQuery(sql.toString());
				// Naming the table as the query space lets Hibernate treat only that table's
				// cached data as affected by this native update.
				query.addSynchronizedQuerySpace(dict.getTable());
				query.setParameter("fdPaymentStatus", paymentStatus).setParameter("fdModelId", fdModelId).executeUpdate();
			}
		}
    }
    
    //按flag处理付款结果：1重发失败通知，2自动审批，3成功后更新状态并自动审批
    public void paymentPassNode(FsscCashierPaymentDetail fsscCashierPaymentDetail,String flag) throws Exception {
    	// Flag "1" re-sends the failure to-do, "2" only runs the auto-pass, and "3" sets the bill
    	// status to '30' and then runs the auto-pass; any other flag does nothing.
    	if("1".equals(flag)) {
    		 //重新购发通知待办
            ISysNotifyModel baseModel =(ISysNotifyModel) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(),fsscCashierPaymentDetail.getFdModelName(),true);
        	//仅当文档状态为20时重发失败通知
    		if(!PropertyUtils.isWriteable(baseModel, "docStatus") 
					|| !"20".equals(PropertyUtils.getProperty(baseModel, "docStatus"))) {
    			return;
    		} 
 	       NotifyContext notifyContext = null;
           notifyContext = getSysNotifyMainCoreService().getContext("fssc-payment:tips.paymentSuccess.info");
           // Sending and removing both use the key "paymentfalie", so a new failure to-do takes
           // the place of the recipient's earlier one rather than adding to it.
           notifyContext.setNotifyType("todo");
           notifyContext.setKey("paymentfalie");
           List<SysOrgPerson> targets = new ArrayList<>();
           SysOrgPerson person = fsscCashierPaymentDetail.getFdPaymentPerson();
           targets.add(person);
           // The list always holds the payment person here, so the removePersons branch is the one
           // that runs.
           if(!ArrayUtil.isEmpty(targets)){
        	   // 移除这些接收人原有的待办
        	   sysNotifyMainCoreService.getTodoProvider().removePersons(baseModel,
        			   "paymentfalie", targets);
		    }else{
		    	sysNotifyMainCoreService.getTodoProvider().remove(baseModel,
        			   "paymentfalie");
		    }
           // docSubject is turned into text with +"", so a null subject reads as "null" in the
           // to-do title.
           String docNumber = PropertyUtils.getProperty(baseModel, "docSubject") + "";
		   notifyContext.setNotifyTarget(targets);
		   notifyContext.setSubject(docNumber+"--:您有付款失败的单据了--");
		   notifyContext.setFlag(1);
		   getSysNotifyMainCoreService().send(baseModel, notifyContext, new HashMap<String, Object>());
    	}else if("2".equals(flag)){
    		//自动审批节点
    		BaseModel model = (BaseModel) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(),fsscCashierPaymentDetail.getFdModelName(),true);
    		// The bill is turned into its form only to reach the workflow form that
    		// updateAutoPassNode sends to the process service.
    		ISysLbpmMainForm tempForm = (ISysLbpmMainForm) fsscCashierPaymentDetailService.convertModelToForm(null, model, new RequestContext());
    		LbpmProcessForm sysWfBusinessForm = tempForm.getSysWfBusinessForm();
            // The process is loaded with the bill's own id, so this depends on the process sharing
            // the bill's fd_id.
            LbpmProcess lbpmProcess = (LbpmProcess) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(),LbpmProcess.class,true);
    		updateAutoPassNode(sysWfBusinessForm,lbpmProcess);
    	}else if("3".equals(flag)) {
    		//成功节点
    		//更新成成功待支付状态
    		SysDictModel dict = SysDataDict.getInstance().getModel(fsscCashierPaymentDetail.getFdModelName());
    		if (dict != null) {
    			Map<String, SysDictCommonProperty> dictMap = dict.getPropertyMap();
    			if (StringUtil.isNotNull(dict.getTable()) && dictMap != null
    					&& dictMap.containsKey("fdPaymentStatus")) {
    				SysDictCommonProperty sysDictCommonProperty = dictMap.get("fdPaymentStatus");
    				StringBuffer sql = new StringBuffer();
    				sql.append(" update ").append(dict.getTable());
    				// Here the column is set to the fixed value '30' instead of a bound parameter.
    				sql.append(" set ").append(sysDictCommonProperty.getColumn()).append(" = '30'");
    				sql.append(" where fd_id = :fdModelId ");
    				NativeQuery query = fsscCashierPaymentDetailService.getBaseDao().getHibernateSession().createNativeQuery(sql.toString());
    				query.addSynchronizedQuerySpace(dict.getTable());
    				query.setParameter("fdModelId", fsscCashierPaymentDetail.getFdModelId()).executeUpdate();
    			}
    		}
    		//如果是付款中自动走下一节点
    		BaseModel model = (BaseModel) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(),fsscCashierPaymentDetail.getFdModelName(),true);
    		ISysLbpmMainForm tempForm = (ISysLbpmMainForm) fsscCashierPaymentDetailService.convertModelToForm(null, model, new RequestContext());
    		LbpmProcessForm sysWfBusinessForm = tempForm.getSysWfBusinessForm();
            LbpmProcess lbpmProcess = (LbpmProcess) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(),LbpmProcess.class,true);
    		updateAutoPassNode(sysWfBusinessForm,lbpmProcess);
    	}
    }
    
    
    
    //自动通过节点更新
    public void updateAutoPassNode(LbpmProcessForm sysWfBusinessForm, LbpmProcess lbpmProcess) throws Exception{
        //获取当前节点所有的处理任务
    	if (ArrayUtil.isEmpty(lbpmProcess.getFdNodes())) {
    		// A process with no nodes is skipped, as is a first node with no work items below.
    		return;
    	}
    	
        // Only the first entry of fdNodes is checked; other current nodes are ignored.
        LbpmNode node = lbpmProcess.getFdNodes().get(0);
        List<LbpmWorkitem> items = node.getFdWorkitems();
    	if (ArrayUtil.isEmpty(items)) {
    		return;
    	}
        //只处理虚拟节点
        String nodeName = node.getFdFactNodeName();
        // The step is approved only when the node's fact name equals "虚拟节点"; any other node is
        // left for a person to handle.
        if(!"虚拟节点".equals(nodeName)){
        	return;
        }
    	if (ArrayUtil.isEmpty(items)) {
    		return;
    	}
        // Current handlers may be groups, so they are expanded to persons before the first person
        // is picked.
        List tempPerson = FsscCommonProcessUtil.getProcessCurrentHandlers(lbpmProcess.getFdId());
		List persons = sysOrgCoreService.expandToPerson(tempPerson);
		//没有找到当前处理人则略过,下一次再继续处理
		if (ArrayUtil.isEmpty(persons)) {
            return;
        }
        // The first expanded person becomes the user the approval runs as.
        SysOrgPerson person = (SysOrgPerson) persons.get(0);
        // The first work item's id and activity type identify the task to pass.
        StringBuilder paramBuilder = getStringBuilder(items.get(0).getFdId(), lbpmProcess.getFdId(), items.get(0).getFdActivityType(), sysWfBusinessForm.getFdModelId());
        sysWfBusinessForm.setFdParameterJson(paramBuilder.toString());
        // switchUserById runs the Runner as the chosen person and hands it sysWfBusinessForm, so
        // updateByPanel performs the pass described by fdParameterJson under that user's identity.
        backgroundAuthService.switchUserById(person.getFdId(), new Runner() {
            public Object run(Object parameter) throws Exception {
                lbpmProcessService.updateByPanel(
                        (LbpmProcessForm) parameter);
                return null;
            }
        }, sysWfBusinessForm);
        
        
    }
    
    private StringBuilder getStringBuilder(String taskId, String ProcessId, String activeType, String fdId) {
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("{");
        paramBuilder.append("\"taskId\":\"").append(taskId).append("\",");
        paramBuilder.append("\"processId\":\"").append(ProcessId).append("\",");
        paramBuilder.append("\"activityType\":\"").append(activeType);
        paramBuilder.append("\",");
        paramBuilder.append("\"operationType\":\"handler_pass\",");
        paramBuilder.append(new StringBuilder("\"param\":{\"operationName\":\"")
				.append(ResourceUtil.getString(
						"pass.message",
						"fssc-cashier"))
				.append("\",")
				.toString());
        paramBuilder.append(new StringBuilder("\"auditNote\":\"")
				.append(ResourceUtil.getString(
						"pass.message",
						"fssc-cashier"))
				.append("\",")
				.toString());
        paramBuilder.append("\"notifyType\":\"todo\",");
        // The first closing brace ends the param object, and the one appended next ends the outer
        // object.
        paramBuilder.append("\"notifyOnFinish\":true").append("}");
        paramBuilder.append("}");
        return paramBuilder;
    }

    /**
     * 根据计划付款日期获取前后三天的日期（yyyyMMdd）
     */
    private HashMap<String, String> getBeginAndEnd(Date payTime) {
        // For a planned day D, the calendar first moves to D+3 for ENDDAT and then back six days
        // to D-3 for BGNDAT, so the window covers seven calendar days, both ends included, in
        // yyyyMMdd form.
        HashMap<String, String> map = new HashMap<>();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(payTime);
        calendar1.add(Calendar.DAY_OF_MONTH, 3);
        String three_days_ago = sdf1.format(calendar1.getTime());
        map.put("ENDDAT", three_days_ago);
        // Going back six days from D+3 lands on D-3; month and year rollover are handled by
        // Calendar.add.
        calendar1.add(Calendar.DAY_OF_MONTH, -6);
        String three_days_before = sdf1.format(calendar1.getTime());
        map.put("BGNDAT", three_days_before);
        return map;
    }

    public void setFsscCashierPaymentDetailService(IFsscCashierPaymentDetailService fsscCashierPaymentDetailService) {
        this.fsscCashierPaymentDetailService = fsscCashierPaymentDetailService;
    }


    /**
     * Looks up "fsscCommonCmbService" from Spring on first call and keeps it for later calls.
     */
    public IFsscCommonCmbService getFsscCommonCmbService() {
        if (fsscCommonCmbService == null) {
            fsscCommonCmbService = (IFsscCommonCmbService) SpringBeanUtil
                    .getBean("fsscCommonCmbService");
        }
        return fsscCommonCmbService;
    }

    public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
        this.backgroundAuthService = backgroundAuthService;
    }

    public void setLbpmProcessService(ILbpmProcessService lbpmProcessService) {
        this.lbpmProcessService = lbpmProcessService;
    }

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }


    /**
     * Looks up "sysNotifyMainCoreService" from Spring on first call; paymentPassNode depends on
     * this to fill the field before reading it directly.
     */
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

}
