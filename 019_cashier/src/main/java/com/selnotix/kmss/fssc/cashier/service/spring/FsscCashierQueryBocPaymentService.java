/*
 * Polls the bank for the state of pending cashier payment details and carries each reply onto the
 * detail record, its bill and the bill's workflow. queryBocPayment queries each bank detail,
 * writes back status and message, and gathers bills into a failure map and a success map keyed by
 * bill id. After the loop, each failed bill goes to paymentPassNode with the configured pass type,
 * and each successful bill goes there with flag "3". updateBillPaymentStatus and flag "3" write
 * the bill's payment-status column with native SQL found through the data dictionary. Flags "2"
 * and "3" then advance the workflow through updateAutoPassNode, which approves a first node named
 * 虚拟节点 as its current handler.
 */
package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataSwitchService;
import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentDetailService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonBocService;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.query.NativeQuery;

/**
 * 中行单笔交易状态查询服务
 */
public class FsscCashierQueryBocPaymentService{
	
	/**
	 * Set only through its setter and used without a lazy lookup, so it must be injected before
	 * queryBocPayment or paymentPassNode runs.
	 */
	private IFsscCashierPaymentDetailService fsscCashierPaymentDetailService;
	
	private IFsscCommonBocService fsscCommonBocService;
	
	/**
	 * Injected by setter; used only in updateAutoPassNode to expand the process handlers to
	 * persons.
	 */
	private ISysOrgCoreService sysOrgCoreService;
	
	/**
	 * Runs the workflow pass under the handler's identity in updateAutoPassNode.
	 */
	protected IBackgroundAuthService backgroundAuthService;
	
	protected ILbpmProcessService lbpmProcessService;
	
	/**
	 * Filled lazily by getSysNotifyMainCoreService; the flag "1" branch reads the field directly
	 * only after that getter has run.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	
	private IEopBasedataSwitchService eopBasedataSwitchService;
	
	/**
	 * Looks the bean up by name on the first call and caches it in the field for later calls.
	 */
	public IEopBasedataSwitchService getEopBasedataSwitchService() {
		if (eopBasedataSwitchService == null) {
			eopBasedataSwitchService = (IEopBasedataSwitchService) SpringBeanUtil.getBean("eopBasedataSwitchService");
		}
		return eopBasedataSwitchService;
	}

	public void queryBocPayment() throws Exception {
		
		// Returns without doing anything when the bank module is not installed, so no detail is
		// loaded or changed.
		if (!FsscCommonUtil.checkHasModule("/fssc/boc/")) {
			return;
		}
		
		// May be null; the failure loop below then falls back to flag "1".
		String fdPassType = EopBasedataFsscUtil.getSwitchValue("fdPassType");
		Map<String,String> map=getFsscCommonBocService().getBocSwitchList();
		// One JSON object is reused for every detail, and insid/obssid are overwritten on each
		// pass, so each query carries only the current detail's ids.
		JSONObject json=new JSONObject();
		List<FsscCashierPaymentDetail> list=fsscCashierPaymentDetailService.getFsscCashierPaymentDetails("2");
		StringBuffer resultMsg =new StringBuffer();
		// Both maps are keyed by bill id, so a bill with several matching details is handled once,
		// with the last detail stored. For example, two failed details of bill A leave one entry,
		// and paymentPassNode runs once for A.
		Map<String,Object> passMap = new HashMap<>();
		Map<String,Object> sussesMap = new HashMap<>();
		for(FsscCashierPaymentDetail paymentDeteil:list) {
			//如果是中行流水
			if("2".equals(paymentDeteil.getFdBasePayBank().getFdPayBankBelong())) {
				json.put("insid", paymentDeteil.getDocNumber());
				json.put("obssid", paymentDeteil.getFdBankNumber());
				//如果是对私
				if("1".equals(paymentDeteil.getFdPaymentType())){
					JSONObject result=getFsscCommonBocService().queryPrivateToBoc(json, map);
					//支付成功
					if("30".equals(result.optString("result"))) {
						resultMsg.append(result.optString("resultMsg"));
						paymentDeteil.setFdStatus("30");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						// The payment date is stamped only on success.
						paymentDeteil.setFdPaymentDate(new Date());
						fsscCashierPaymentDetailService.update(paymentDeteil);
						// The bill is queued for flag "3" only when checkCashierPaymentPass
						// returns true for it. Otherwise the detail is saved and the bill waits
						// for a later run.
						if(fsscCashierPaymentDetailService.checkCashierPaymentPass(paymentDeteil.getFdModelName(), paymentDeteil.getFdModelId())){
							sussesMap.put(paymentDeteil.getFdModelId(),paymentDeteil);
						}
					}
					//支付失败
					else if("11".equals(result.optString("result"))) {
						resultMsg.append(result.optString("resultMsg"));
						paymentDeteil.setFdStatus("11");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						fsscCashierPaymentDetailService.update(paymentDeteil);
						// The bill's status column is set to 11 at once, while the failure
						// handling in paymentPassNode is deferred until after the loop.
						updateBillPaymentStatus(paymentDeteil.getFdModelId(),paymentDeteil.getFdModelName(),"11");
						passMap.put(paymentDeteil.getFdModelId(),paymentDeteil);
					}
					//处理中
					else if("50".equals(result.optString("result"))) {
						resultMsg.append(result.optString("resultMsg"));
						paymentDeteil.setFdStatus("50");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						fsscCashierPaymentDetailService.update(paymentDeteil);
						updateBillPaymentStatus(paymentDeteil.getFdModelId(),paymentDeteil.getFdModelName(),"50");
					}
				}
				//如果是对公
				else {
					// Handles the reply codes exactly as the private branch does; only the order
					// of the two writes in the 50 case differs.
					JSONObject result=getFsscCommonBocService().queryPrivateToBoc(json, map);
					//如果支付成功
					if("30".equals(result.optString("result"))) {
						resultMsg.append(result.optString("resultMsg"));
						paymentDeteil.setFdStatus("30");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						paymentDeteil.setFdPaymentDate(new Date());
						fsscCashierPaymentDetailService.update(paymentDeteil);
						if(fsscCashierPaymentDetailService.checkCashierPaymentPass(paymentDeteil.getFdModelName(), paymentDeteil.getFdModelId())){
							sussesMap.put(paymentDeteil.getFdModelId(),paymentDeteil);
						}
					}
					//如果支付失败
					else if("11".equals(result.optString("result"))) {
						resultMsg.append(result.optString("resultMsg"));
						paymentDeteil.setFdStatus("11");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						fsscCashierPaymentDetailService.update(paymentDeteil);
						updateBillPaymentStatus(paymentDeteil.getFdModelId(),paymentDeteil.getFdModelName(),"11");
						passMap.put(paymentDeteil.getFdModelId(),paymentDeteil);
					}
					//如果处理中
					else if("50".equals(result.optString("result"))) {
						resultMsg.append(result.optString("resultMsg"));
						paymentDeteil.setFdStatus("50");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						updateBillPaymentStatus(paymentDeteil.getFdModelId(),paymentDeteil.getFdModelName(),"50");
						fsscCashierPaymentDetailService.update(paymentDeteil);
					}
				}
			}
		}
		
		// Failures are processed before successes. A bill in both maps, for example one detail
		// failed and another passed the check, gets the failure handling first and then flag "3".
		Iterator passList = passMap.keySet().iterator();
		while(passList.hasNext()){
			String key = passList.next().toString();
			FsscCashierPaymentDetail  value = (FsscCashierPaymentDetail ) passMap.get(key);
			paymentPassNode(value, fdPassType==null ? "1" : fdPassType);
		}
		
		Iterator susses = sussesMap.keySet().iterator();
		while(susses.hasNext()){
			String key = susses.next().toString();
			FsscCashierPaymentDetail  value = (FsscCashierPaymentDetail ) sussesMap.get(key);
			// Flag "3" writes status 30 on the bill and then advances its workflow.
			paymentPassNode(value,"3");
		}
	}

	/**
	 * 更新单据的支付状态
	 * @param fdModelId
	 * @param fdModelName
	 * @param paymentStatus
	 * @throws Exception 
	 */
	public void updateBillPaymentStatus(String fdModelId,
			String fdModelName, String paymentStatus) throws Exception {
		// Does nothing when the model is not in the dictionary, has no table, or has no
		// fdPaymentStatus property.
		SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
		if(dict!=null){
			Map<String, SysDictCommonProperty> dictMap = dict.getPropertyMap();
			if(StringUtil.isNotNull(dict.getTable())&&dictMap!=null&&dictMap.containsKey("fdPaymentStatus")){
				SysDictCommonProperty sysDictCommonProperty =dictMap.get("fdPaymentStatus");
				StringBuffer sql = new StringBuffer();
				sql.append(" update ").append(dict.getTable());
				// Table and column names come from the dictionary and are concatenated, while the
				// values are bound, giving: update <table> set <column> = :fdPaymentStatus where
				// fd_id = :fdModelId.
				sql.append(" set ").append(sysDictCommonProperty.getColumn()).append(" =:fdPaymentStatus ");
				sql.append(" where fd_id = :fdModelId");
				NativeQuery q = fsscCashierPaymentDetailService.getBaseDao().getHibernateSession()
						.createNativeQuery(sql.toString());
				// Declares the affected table so Hibernate invalidates cached data for that table
				// only, instead of treating the native update as touching everything.
				q.addSynchronizedQuerySpace(dict.getTable());
				q.setParameter("fdPaymentStatus", paymentStatus)
						.setParameter("fdModelId", fdModelId).executeUpdate();
			}
		}
	}

	/**
	 * 按标识处理单据：1 发送付款失败待办，2 流转到下个节点，3 更新为已付款并流转到下个节点
	 * @param fsscCashierPaymentDetail
	 * @param flag
	 */
	public void paymentPassNode(
			FsscCashierPaymentDetail  fsscCashierPaymentDetail,String flag) throws Exception {
		// Flag "1": notifies the payer of a failed payment, but only when the bill has a writable
		// docStatus equal to "20".
		if("1".equals(flag)) {
			ISysNotifyModel baseModel =(ISysNotifyModel)fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(), 
					fsscCashierPaymentDetail.getFdModelName(), true);
			if (PropertyUtils.isWriteable(baseModel, "docStatus")) {
				if("20".equals(PropertyUtils.getProperty(baseModel, "docStatus"))){
					NotifyContext notifyContext =null;
					// Calling the getter here also initializes the field that is used directly a
					// few lines below.
					notifyContext = getSysNotifyMainCoreService().getContext("fssc-payment:tips.paymentSuccess.info");
					notifyContext.setNotifyType("todo");  
					notifyContext.setKey("paymentfalie");
					List<SysOrgPerson> targets = new ArrayList<SysOrgPerson>();
					SysOrgPerson person = fsscCashierPaymentDetail.getFdPaymentPerson();
					targets.add(person);
					if (!ArrayUtil.isEmpty(targets)) {
						sysNotifyMainCoreService.getTodoProvider().removePersons(baseModel, "paymentfalie", targets);
					} else {
						sysNotifyMainCoreService.getTodoProvider().remove(baseModel, "paymentfalie");
					}
					// String concatenation turns a null subject into the text "null".
					String docNumber = PropertyUtils.getProperty(baseModel, "docSubject")+"";
					notifyContext.setNotifyTarget(targets);
					notifyContext.setSubject((docNumber + "--:您有付款失败的单据了--"));
					notifyContext.setFlag(1);
					getSysNotifyMainCoreService().send(baseModel,
							notifyContext, new HashMap<String, Object>());
				}
			}
		}else if("2".equals(flag)) {
			// Flag "2": converts the bill to its form to get the workflow form, then loads the
			// process under the same id as the bill.
			BaseModel model = (BaseModel) fsscCashierPaymentDetailService.findByPrimaryKey(
					fsscCashierPaymentDetail.getFdModelId(), fsscCashierPaymentDetail.getFdModelName(), true);
			ISysLbpmMainForm tempForm = (ISysLbpmMainForm) fsscCashierPaymentDetailService
					.convertModelToForm(null, model, new RequestContext());
			LbpmProcessForm sysWfBusinessForm = tempForm.getSysWfBusinessForm();
			LbpmProcess lbpmProcess = (LbpmProcess) this.fsscCashierPaymentDetailService
					.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(), LbpmProcess.class, true);
			updateAutoPassNode(sysWfBusinessForm,lbpmProcess);
		}else if("3".equals(flag)) {
			//更新单据的状态
			SysDictModel dict = SysDataDict.getInstance().getModel(fsscCashierPaymentDetail.getFdModelName());
			// Same lookup and guard as updateBillPaymentStatus, with the status fixed at 30.
			if(dict!=null){
				Map<String, SysDictCommonProperty> dictMap = dict.getPropertyMap();
				if(StringUtil.isNotNull(dict.getTable())&&dictMap!=null&&dictMap.containsKey("fdPaymentStatus")){
					SysDictCommonProperty sysDictCommonProperty =dictMap.get("fdPaymentStatus");
					StringBuffer sql = new StringBuffer();
					sql.append(" update ").append(dict.getTable());
					sql.append(" set ").append(sysDictCommonProperty.getColumn()).append(" = '30'");
					sql.append(" where fd_id = :fdModelId");
					NativeQuery q = fsscCashierPaymentDetailService.getBaseDao().getHibernateSession()
							.createNativeQuery(sql.toString());
					q.addSynchronizedQuerySpace(dict.getTable());
					q.setParameter("fdModelId", fsscCashierPaymentDetail.getFdModelId()).executeUpdate();
				}
			}
			// The bill is loaded after the update so the form built from it goes on to the
			// workflow pass.
			BaseModel model = (BaseModel) fsscCashierPaymentDetailService.findByPrimaryKey(
					fsscCashierPaymentDetail.getFdModelId(), fsscCashierPaymentDetail.getFdModelName(), true);
			ISysLbpmMainForm tempForm = (ISysLbpmMainForm) fsscCashierPaymentDetailService
					.convertModelToForm(null, model, new RequestContext());
			LbpmProcessForm sysWfBusinessForm = tempForm.getSysWfBusinessForm();
			LbpmProcess lbpmProcess = (LbpmProcess) this.fsscCashierPaymentDetailService
					.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(), LbpmProcess.class, true);
			updateAutoPassNode(sysWfBusinessForm,lbpmProcess);
		}
	}	
	

	/**
	 * 虚拟节点以当前处理人身份自动审批通过
	 * @param form
	 * @param lbpmProcess
	 */
	public void updateAutoPassNode(LbpmProcessForm form,LbpmProcess lbpmProcess) throws Exception{
		// Only the first node is examined. The method returns quietly when there are no nodes, the
		// first node has no workitems, its name is not 虚拟节点, or no handler person is found.
		if(ArrayUtil.isEmpty(lbpmProcess.getFdNodes())){
			return ;
		}
		LbpmNode node = lbpmProcess.getFdNodes().get(0);
		List<LbpmWorkitem>  items = node.getFdWorkitems();
		if(ArrayUtil.isEmpty(items)){
			return ;
		}
		String nodeName = node.getFdFactNodeName();
		if(!"虚拟节点".equals(nodeName)){
			return ;
		}
		if(ArrayUtil.isEmpty(items)){
			return ;
		}
		// Current handlers are expanded to persons, and the first person becomes the identity that
		// approves.
		List tempPerson = FsscCommonProcessUtil.getProcessCurrentHandlers(lbpmProcess.getFdId());
		List persons = sysOrgCoreService.expandToPerson(tempPerson);
		if(ArrayUtil.isEmpty(persons)){
			return ;
		}
		final SysOrgPerson person = (SysOrgPerson)persons.get(0);
		// The pass parameters use the first workitem's id and activity type together with the
		// process id.
		StringBuilder paramBuilder = getStringBuilder(items.get(0).getFdId(), lbpmProcess.getFdId(), items.get(0).getFdActivityType(), form.getFdModelId());
		form.setFdParameterJson(paramBuilder.toString());
		// switchUserById runs the Runner as that person with the form as its parameter, so
		// updateByPanel submits the pass under the handler's identity.
		backgroundAuthService.switchUserById(person.getFdId(),new Runner(){
			@Override
			public Object run(Object parameter) throws Exception {
				FsscCashierQueryBocPaymentService.this.lbpmProcessService.updateByPanel((LbpmProcessForm)parameter);
				return null;
			}
		}, form);
	}

	private StringBuilder getStringBuilder(String taskId, String ProcessId,
            String activeType, String fdId) {
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("{\"taskId\":\"").append(taskId)
                .append("\",\"processId\":\"").append(ProcessId)
                .append("\",\"activityType\":\"").append(activeType);
        paramBuilder
                .append("\",\"operationType\":\"handler_pass\",")
                .append("\"param\":{\"operationName\":\""
                        + ResourceUtil.getString("pass.message",
                                "fssc-cashier") + "\",")
                .append("\"auditNote\":\""
                        + ResourceUtil.getString("pass.message",
                                "fssc-cashier") + "\",");
        paramBuilder.append("\"notifyType\":\"todo\",").append("\"notifyOnFinish\":true}}");
        return paramBuilder;
    }

	public void setFsscCashierPaymentDetailService(
			IFsscCashierPaymentDetailService fsscCashierPaymentDetailService) {
		this.fsscCashierPaymentDetailService = fsscCashierPaymentDetailService;
	}

	/**
	 * Resolved by bean name on first use and cached, as with the other lazy getters.
	 */
	public IFsscCommonBocService getFsscCommonBocService() {
		if(fsscCommonBocService==null){
			fsscCommonBocService=(IFsscCommonBocService) SpringBeanUtil.getBean("fsscCommonBocService");
		}
		return fsscCommonBocService;
	}

	public void setBackgroundAuthService(
			IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	public void setLbpmProcessService(ILbpmProcessService lbpmProcessService) {
		this.lbpmProcessService = lbpmProcessService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * Lazily resolves and caches the notify service; paymentPassNode relies on this call to fill
	 * the field.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

}
