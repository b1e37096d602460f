/*
 * Serves as the common cashier payment service that other modules call with loose parameter maps.
 * It creates or rewrites a payment document and its detail lines, builds view URLs, updates
 * statuses, reads detail lines back as display maps, and submits details to the bank. Most public
 * methods follow one shape: check the required keys, throw a KmssRuntimeException when one is
 * missing, delegate to the injected cashier services, and catch every exception into a map with
 * "result" set to "failure" and "message" set to the exception text. Success is reported as
 * "result" set to "success". Most collaborators arrive through setters, while the switch service
 * and the cmb service are fetched lazily from Spring on first use.
 */
package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataSwitchService;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPayment;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleConfig;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierModelConfigService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentDetailService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierRuleConfigService;
import com.selnotix.kmss.fssc.cashier.util.FsscCashierUtil;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCashierPaymentService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCmbService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsscCommonCashierPaymentServiceImp implements
		IFsscCommonCashierPaymentService {

	private static Logger logger = LoggerFactory.getLogger(FsscCommonCashierPaymentServiceImp.class);

	/**
	 * Injected through its setter, like the detail, model config and rule config services below;
	 * each stays null until the container calls that setter.
	 */
	private IFsscCashierPaymentService fsscCashierPaymentService;
	private IFsscCashierPaymentDetailService fsscCashierPaymentDetailService;
	/**
	 * Filled on first call to getFsscCommonCmbService rather than by a setter.
	 */
	private IFsscCommonCmbService fsscCommonCmbService;
	private IFsscCashierModelConfigService fsscCashierModelConfigService;
	private IFsscCashierRuleConfigService fsscCashierRuleConfigService;
	/**
	 * Filled on first call to getIEopBasedataSwitchService; paymentToBank reaches it only through
	 * that getter.
	 */
	private IEopBasedataSwitchService eopBasedataSwitchService;

	public void setFsscCashierModelConfigService(IFsscCashierModelConfigService fsscCashierModelConfigService) {
		this.fsscCashierModelConfigService = fsscCashierModelConfigService;
	}

	public void setFsscCashierRuleConfigService(IFsscCashierRuleConfigService fsscCashierRuleConfigService) {
		this.fsscCashierRuleConfigService = fsscCashierRuleConfigService;
	}

	/**
	 * The first call fetches the bean named "eopBasedataSwitchService" from Spring and caches it
	 * in the field, and later calls return the cached instance.
	 */
	public IEopBasedataSwitchService getIEopBasedataSwitchService() {
		if (eopBasedataSwitchService == null){
			eopBasedataSwitchService = (IEopBasedataSwitchService)SpringBeanUtil.getBean("eopBasedataSwitchService");
		}
		return eopBasedataSwitchService;
	}

	/**
	 * Finds the existing payment for the model id and name, or starts a new one, then hands both
	 * to the two-argument overload. Only errors in the check or the lookup reach this catch,
	 * because the overload catches its own errors and returns its own failure map.
	 */
	public Map<String, String> addOrUpdate(Map<String, Object> map) throws Exception {
		Map<String, String> rtnMap = new HashMap<String, String>();
		try {
			String [] validateProperty1 = {"fdModelId","fdModelName"};
			for (String property : validateProperty1){
				Object val = map.containsKey(property)?map.get(property):null;
				if (val == null){
					KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
					throw new KmssRuntimeException(msg);
				}
			}
			// Concatenating with "" turns a non-String value into its toString form, so an id
			// passed as a number still works.
			String fdModelId = map.get("fdModelId")+"";
			String fdModelName = map.get("fdModelName")+"";

			FsscCashierPayment main = fsscCashierPaymentService.getFsscCashierPayment(fdModelId,fdModelName);
			if (main == null){//不存在时，新增
				main = new FsscCashierPayment();
				// The overload clears and refills getFdDetail(), so a new payment needs an empty
				// list here or that step would fail on null.
				main.setFdDetail(new ArrayList<>());
			}

			return addOrUpdate(map,main);
		}catch (Exception e){
			e.printStackTrace();
			rtnMap.put("result","failure");
			rtnMap.put("message",e.toString());
		}

		return rtnMap;
	}

	/**
	 * Writes the map onto the given payment and rebuilds its detail lines, then persists the
	 * payment. Six keys are required, and mapList must be a non-empty List. A value that is not a
	 * List makes the cast throw, which lands in the failure map. Detail lines with a positive
	 * amount replace the old ones, except that old lines whose status is not "10" are kept in
	 * place of new lines with the same docNumber.
	 */
	public Map<String, String> addOrUpdate(Map<String, Object> map,
			FsscCashierPayment main) throws Exception {
		Map<String, String> rtnMap = new HashMap<String, String>();
		try {
			String [] validateProperty1 = {"docSubject","fdCompany","fdModelId","fdModelName","fdModelNumber","mapList"};
			for (String property : validateProperty1){
				if ("mapList".equals(property)){
					if(ArrayUtil.isEmpty((List) map.get("mapList"))){
						KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
						throw new KmssRuntimeException(msg);
					}
					continue;
				}
				Object val = map.containsKey(property)?map.get(property):null;
				if (val == null){
					KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
					throw new KmssRuntimeException(msg);
				}
			}
			// Every key except mapList, the validated ones included, is set on main by bean
			// property name, so each key must match a writable property of FsscCashierPayment with
			// a compatible type, or PropertyUtils throws and the whole call fails.
			Iterator<String>iterator = map.keySet().iterator();
			while (iterator.hasNext()){
				String key = iterator.next();
				if("mapList".equals(key)){
					continue;
				}
				Object value = map.get(key);
				PropertyUtils.setProperty(main,key,value);
			}
			List<Map<String, Object>> mapList = (List<Map<String,Object>>)map.get("mapList");
			List<FsscCashierPaymentDetail> paymentDetails = new ArrayList<>();
			FsscCashierPaymentDetail paymentDetail = null;//用来存放动态表单的付款单据数据
			double totalMoney = 0;//付款单据金额
			for (int i=0;i<mapList.size();i++){
				Map<String, Object> mapDetail = mapList.get(i);

				// Each detail map needs these seven keys. One missing key in any entry fails the
				// whole call before anything is saved.
				String [] validateProperty = {"fdPayeeName","fdPayeeAccount","fdPayeeBankName","fdPlanPaymentDate","fdPaymentMoney","fdBasePayWay","fdBaseCurrency"};

				for (String property : validateProperty){
					Object val = mapDetail.containsKey(property)?mapDetail.get(property):null;
					if (val == null){
						KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
						throw new KmssRuntimeException(msg);
					}
				}
				paymentDetail = new FsscCashierPaymentDetail();

				// Every key of the detail map is copied, so optional keys such as docNumber reach
				// the detail only when the caller supplies them.
				Iterator<String>iteratorDetail = mapDetail.keySet().iterator();
				while (iteratorDetail.hasNext()){
					String key = iteratorDetail.next();
					Object value = mapDetail.get(key);
					PropertyUtils.setProperty(paymentDetail,key,value);
				}
				//大于零，存入数组
				if (Double.compare(paymentDetail.getFdPaymentMoney(), 0d)==1){
					paymentDetails.add(paymentDetail);
					totalMoney = FsscNumberUtil.getAddition(totalMoney,paymentDetail.getFdPaymentMoney());
				}
			}
			//一系列已付的数据筛选
			if(!ArrayUtil.isEmpty(main.getFdDetail())) {
				// Old details whose status is not "10" are indexed by docNumber. A duplicate
				// docNumber overwrites the earlier entry in the map but still raises the counter.
				List<FsscCashierPaymentDetail> oldDetails = main.getFdDetail();
				Map<String, FsscCashierPaymentDetail> alreadyUsedMap = new HashMap<String, FsscCashierPaymentDetail>();
				int alreadyUsedMapNumber = 0;
				for (FsscCashierPaymentDetail oldDetail : oldDetails) {
					if (!"10".equals(oldDetail.getFdStatus())){
						alreadyUsedMap.put(oldDetail.getDocNumber(),oldDetail);
						alreadyUsedMapNumber++;
					}
				}
				// Each new detail whose docNumber matches an indexed old one is replaced by the
				// old detail, keeping its stored amount and status. Old indexed details absent
				// from the new list are dropped. For example, old A (status 20, 50) and B (status
				// 10, 30) with new A (60) and C (40) give old A plus new C.
				if (alreadyUsedMapNumber>0){
					List<FsscCashierPaymentDetail> tempDetails = new ArrayList<>();
					String key = null;
					for (FsscCashierPaymentDetail newDetail:paymentDetails){
						key = newDetail.getDocNumber();
						if (alreadyUsedMap.containsKey(key)){
							tempDetails.add(alreadyUsedMap.get(key));
						}else {
							tempDetails.add(newDetail);
						}
					}
					// The total is recomputed because swapped-in old details can carry different
					// amounts. In the example above it becomes 50 + 40 = 90, not the 100 from the
					// new lines.
					totalMoney = 0;
					for (FsscCashierPaymentDetail tempDetail:tempDetails) {
						totalMoney = FsscNumberUtil.getAddition(totalMoney, tempDetail.getFdPaymentMoney());
					}

					main.setFdPaymentMoney(totalMoney);
					// The contents of the existing collection are replaced in place instead of
					// setting a new list on main.
					main.getFdDetail().clear();
					main.getFdDetail().addAll(tempDetails);
				}else {
					main.setFdPaymentMoney(totalMoney);
					main.getFdDetail().clear();
					main.getFdDetail().addAll(paymentDetails);
				}
			}else {
				main.setFdPaymentMoney(totalMoney);
				main.getFdDetail().clear();
				main.getFdDetail().addAll(paymentDetails);
			}
			// The same update call is used whether main came from the lookup or was created empty
			// in the single-argument overload.
			fsscCashierPaymentService.update(main);

			logger.info("生成付款单成功！");
			System.out.println("生成付款单成功！");

			rtnMap.put("result","success");

		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("result","failure");
			rtnMap.put("message",e.toString());
		}
		return rtnMap;

	}

	/**
	 * Builds the payment's page URL from the URL template registered for FsscCashierPayment in the
	 * data dictionary. It swaps "method=view" for the requested method and the ${fdId} placeholder
	 * for the payment id. For example, a template "x.do?method=view&fdId=${fdId}" with method
	 * "edit" and id "abc" gives "x.do?method=edit&fdId=abc".
	 */
	public Map<String, String> getUrl(Map<String, Object> map) throws Exception {
		Map<String, String> rtnMap = new HashMap<String, String>();
		try {
			String [] validateProperty1 = {"fdModelId","fdModelName","method"};
			for (String property : validateProperty1){
				Object val = map.containsKey(property)?map.get(property):null;
				if (val == null){
					KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
					throw new KmssRuntimeException(msg);
				}
			}
			String fdModelId = map.get("fdModelId")+"";
			String fdModelName = map.get("fdModelName")+"";
			String method = map.get("method")+"";

			FsscCashierPayment main = fsscCashierPaymentService.getFsscCashierPayment(fdModelId,fdModelName);
			// A missing payment is reported as a failure with a resource-bundle message rather
			// than as an exception.
			if (main == null){
				rtnMap.put("result","failure");
				rtnMap.put("message",ResourceUtil.getString("fsscCashierPayment.is.null", "fssc-cashier"));
			}else {
				rtnMap.put("url",SysDataDict.getInstance().getModel(FsscCashierPayment.class.getName()).getUrl().
						replace("method=view","method=" + method).replace("${fdId}",main.getFdId()));

				rtnMap.put("result","success");
			}
		}catch (Exception e){
			e.printStackTrace();
			rtnMap.put("result","failure");
			rtnMap.put("message",e.toString());
		}
		return rtnMap;
	}

	@Override
	public Map<String, String> updatePaymentStatus(Map<String, Object> map) throws Exception {
		Map<String, String> rtnMap = new HashMap<String, String>();
		try {
			String [] validateProperty1 = {"fdModelId","fdModelName","fdStatus"};
			for (String property : validateProperty1){
				Object val = map.containsKey(property)?map.get(property):null;
				if (val == null){
					KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
					throw new KmssRuntimeException(msg);
				}
			}
			String fdModelId = map.get("fdModelId")+"";
			String fdModelName = map.get("fdModelName")+"";
			String fdStatus = map.get("fdStatus")+"";
			rtnMap.put("number",fsscCashierPaymentService.updatePaymentStatus(fdModelId,fdModelName,fdStatus)+"");

			rtnMap.put("result","success");
		}catch (Exception e){
			e.printStackTrace();
			rtnMap.put("result","failure");
			rtnMap.put("message",e.toString());
		}
		return rtnMap;
	}

	/**
	 * Turns each detail line of the model into a flat display map. Related objects become their
	 * names, with "" when absent.
	 */
	public Map<String, Object> getPaymentDetailInfo(Map<String, String> map) throws Exception {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		try {
			String [] validateProperty = {"fdModelId","fdModelName"};
			for (String property : validateProperty){
				Object val = map.containsKey(property)?map.get(property):null;
				if (val == null){
					KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
					throw new KmssRuntimeException(msg);
				}
			}
			String fdModelId = map.get("fdModelId") + "";
			String fdModelName = map.get("fdModelName") + "";
			List<FsscCashierPaymentDetail> mainList = fsscCashierPaymentDetailService.getFsscCashierPaymentDetail(fdModelId,fdModelName);

			List<Map<String,Object>> paymentDetailList = new ArrayList<Map<String,Object>>();
			Map<String,Object> tempMap = null;
			for (FsscCashierPaymentDetail main:mainList){
				tempMap = new HashMap<String, Object>();
				tempMap.put("fdId", main.getFdId());
				tempMap.put("docMainId", main.getDocMain() == null ? "":main.getDocMain().getFdId());
				tempMap.put("fdCompanyName", main.getFdCompany()==null?"":main.getFdCompany().getFdName());
				tempMap.put("docNumber", main.getDocNumber());
				tempMap.put("fdBasePayBank", main.getFdBasePayBank());
				tempMap.put("fdBasePayBankName",main.getFdBasePayBank()==null?"":main.getFdBasePayBank().getFdBankName());
				tempMap.put("fdBasePayWayName", main.getFdBasePayWay()==null?"":main.getFdBasePayWay().getFdName());
				tempMap.put("fdBaseCurrencyName", main.getFdBaseCurrency()==null?"":main.getFdBaseCurrency().getFdName());
				tempMap.put("fdRate", main.getFdRate());
				tempMap.put("fdPayeeName", main.getFdPayeeName());
				tempMap.put("fdPayeeAccount", main.getFdPayeeAccount());
				tempMap.put("fdPayeeBankName", main.getFdPayeeBankName());
				// The pattern "0.00#" gives at least two and at most three decimals, for example
				// 12.5 becomes "12.50" and 12.3456 becomes "12.346".
				tempMap.put("fdPaymentMoney", new DecimalFormat("0.00#").format(main.getFdPaymentMoney()));
				// A detail without a planned date makes format throw, which turns the whole
				// response into the failure map.
				tempMap.put("fdPlanPaymentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(main.getFdPlanPaymentDate()));
				Object fdAccount = null;
				// For status "30", the pay bank's accounts take priority and the pay way account
				// is the fallback. For any other status, only the pay way account is used, or null
				// when there is no pay way.
				if("30".equals(main.getFdStatus())) {
					fdAccount = main.getFdBasePayBank() == null ? (main.getFdBasePayWay() == null ? null : main.getFdBasePayWay().getFdAccount()) : main.getFdBasePayBank().getFdAccounts();
				}else {
					fdAccount = main.getFdBasePayWay() == null ? null : main.getFdBasePayWay().getFdAccount();
				}
				tempMap.put("fdAccount", fdAccount);
				tempMap.put("fdStatus", main.getFdStatus());
				// Called once per detail with the same arguments, so every entry gets the same
				// type while the model lookup and query run again each time.
				tempMap.put("fdPaymentType", getFdPaymentType(fdModelId, fdModelName));
				paymentDetailList.add(tempMap);
			}
			rtnMap.put("paymentDetailList", paymentDetailList);
			rtnMap.put("result","success");
		}catch (Exception e){
			e.printStackTrace();
			rtnMap.put("result","failure");
			rtnMap.put("message",e.toString());
		}
		return rtnMap;
	}

	/*
	支付方式(paymentType)，默认为"1"
	1、从模版配置表中获取模版信息（modelName、categoryId）
	2、依据外部传入的模版（模版id,模版名）取模版数据及分类id
	3、从规则配置表中获取配置信息，依据模版信息（modeName,categoryId）;若为多条则取第一条
	*/
	public String getFdPaymentType(String fdModelId,String fdModelName) throws Exception{
		// Stays "1" when no model config exists for fdModelName, when no rule matches, or when the
		// first rule's formula is empty.
		String type = "1";

		//1、从模版配置表中获取模版信息（modelName、categoryId）
	    FsscCashierModelConfig fsscCashierModelConfig=fsscCashierModelConfigService.getFsscCashierModelConfig(fdModelName);
		if(fsscCashierModelConfig==null)
			return type;

		//2、依据外部传入的模版id和模版名取模版数据
		String hql ="select t from "+fdModelName+" t where t.fdId=:fdModelId";
		// fdModelName is written into the query text as the entity name, so it must name a mapped
		// entity class. Only the id is bound as a parameter.
		List<Object> objectList = fsscCashierModelConfigService.getBaseDao().getHibernateSession().createQuery(hql).setParameter("fdModelId", fdModelId).list();
		String fdCategoryId = null;
		IBaseModel model = null;
		// Only the first row is used. An empty result, or a null first row, leaves model null, and
		// fdCategoryId then stays null.
		if(!ArrayUtil.isEmpty(objectList) && objectList.get(0) != null){
			model = (IBaseModel) objectList.get(0);
		}
		// The category id is resolved only when the document is found; otherwise null goes to the
		// rule lookup.
		if(model != null) {
			fdCategoryId = FsscCashierUtil.getCategoryId(fsscCashierModelConfig, model);
		}
		if(model != null)
			FormulaParser.getInstance(model);
		//3、从规则配置表中获取配置信息，若为多条则取第一条
		List<FsscCashierRuleConfig> fsscCashierRuleConfigList = fsscCashierRuleConfigService.getFsscCashierRuleConfig(fsscCashierModelConfig,fdCategoryId);
		//若存在，则取paymentType
		if(!ArrayUtil.isEmpty(fsscCashierRuleConfigList)) {
			// The formula text of the first rule is returned as it is, without being evaluated.
			if(StringUtil.isNotNull(fsscCashierRuleConfigList.get(0).getFdPaymentTypeFormula())) {
					type = fsscCashierRuleConfigList.get(0).getFdPaymentTypeFormula();
			}
		}

		return type;
	}

	/**
	 * Returns the payment service's account list for the model under "fdBaseAccountsComList".
	 */
	public Map<String, Object>  getFsscBaseAccountsComList(Map<String, Object> map) throws Exception {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		try {
			String [] validateProperty1 = {"fdModelId","fdModelName"};
			for (String property : validateProperty1){
				Object val = map.containsKey(property)?map.get(property):null;
				if (val == null){
					KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
					throw new KmssRuntimeException(msg);
				}
			}
			String fdModelId = map.get("fdModelId")+"";
			String fdModelName = map.get("fdModelName")+"";

			rtnMap.put("fdBaseAccountsComList",fsscCashierPaymentService.getEopBasedataAccountsComList(fdModelId,fdModelName));

			rtnMap.put("result","success");
		}catch (Exception e){
			e.printStackTrace();
			rtnMap.put("result","failure");
			rtnMap.put("message",e.toString());
		}
		return rtnMap;
	}

	/**
	 * Returns the payment service's total for the model under "fdTotalMoney" without reformatting
	 * it.
	 */
	public Map<String, Object>  getFdTotalMoney(Map<String, Object> map) throws Exception {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		try {
			String [] validateProperty1 = {"fdModelId","fdModelName"};
			for (String property : validateProperty1){
				Object val = map.containsKey(property)?map.get(property):null;
				if (val == null){
					KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
					throw new KmssRuntimeException(msg);
				}
			}
			String fdModelId = map.get("fdModelId")+"";
			String fdModelName = map.get("fdModelName")+"";

			rtnMap.put("fdTotalMoney",fsscCashierPaymentService.getFdTotalMoney(fdModelId,fdModelName));

			rtnMap.put("result","success");
		}catch (Exception e){
			e.printStackTrace();
			rtnMap.put("result","failure");
			rtnMap.put("message",e.toString());
		}
		return rtnMap;
	}

	public Map<String, Object> isCreatePayment(Map<String, String> map) throws Exception {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		try {
			String [] validateProperty1 = {"fdModelId","fdModelName"};
			for (String property : validateProperty1){
				Object val = map.containsKey(property)?map.get(property):null;
				if (val == null){
					KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
					throw new KmssRuntimeException(msg);
				}
			}
			String fdModelId = map.get("fdModelId")+"";
			String fdModelName = map.get("fdModelName")+"";

			FsscCashierPayment fsscCashierPayment = fsscCashierPaymentService.getFsscCashierPayment(fdModelId,fdModelName);
			// True exactly when a payment document already exists for this model id and name.
			rtnMap.put("fdIsCreatePayment",fsscCashierPayment != null);
			rtnMap.put("result","success");
		}catch (Exception e){
			e.printStackTrace();
			rtnMap.put("result","failure");
			rtnMap.put("message",e.toString());
		}
		return rtnMap;
	}

	/**
	 * Lists the model's payment details as display maps. Only fdModelId is required. An absent
	 * fdModelName becomes the text "null" through the concatenation below and is passed on as is.
	 */
	public Map<String, Object>  getFsscBaseCashierPaymentList(Map<String, Object> map) throws Exception {
		Map<String, Object> rtnMap = new HashMap<String, Object>();//传回前台数据
		try {
			String [] validateProperty1 = {"fdModelId"};
			for (String property : validateProperty1){
				Object val = map.containsKey(property)?map.get(property):null;
				if (val == null){
					KmssMessage msg = new KmssMessage("fssc-cashier:message.fsscCashierPayment.setParameterError");
					throw new KmssRuntimeException(msg);
				}
			}
			String fdModelId = map.get("fdModelId")+"";
			String fdModelName = map.get("fdModelName")+"";
			List<FsscCashierPaymentDetail> fsscCashierPaymentDetailList = fsscCashierPaymentService.getEopBasedataCashierPaymentList(fdModelId,fdModelName);//查询列表数据

			List<Map<String,Object>> list = new ArrayList<>();//放数据模型放在集合中
			// An empty or null list ends as "failure" without a "message" key, unlike the
			// exception path.
			if (fsscCashierPaymentDetailList == null || fsscCashierPaymentDetailList.size() == 0){//判断数据是否为空
                rtnMap.put("result","failure");
                return rtnMap;
            }
			for (int i = 0;i<fsscCashierPaymentDetailList.size();i++){//遍历数据
				Map<String, Object> mainList = new HashMap<>();
				mainList.put("fdPaymentMoney",fsscCashierPaymentDetailList.get(i).getFdPaymentMoney()); //付款金额
				mainList.put("fdPayeeName",fsscCashierPaymentDetailList.get(i).getFdPayeeName());//收款人
				// The currency is read without a null check, so a detail without a currency ends
				// in the failure branch.
				mainList.put("fdBaseCurrency",fsscCashierPaymentDetailList.get(i).getFdBaseCurrency().getFdName());//币种

				mainList.put("fdBasePayBank",fsscCashierPaymentDetailList.get(i).getFdBasePayBank()==null?""
						:fsscCashierPaymentDetailList.get(i).getFdBasePayBank().getFdBankName());  //内部付款账户.银行
				mainList.put("fdBankAccount",fsscCashierPaymentDetailList.get(i).getFdBasePayBank() == null?"":
						fsscCashierPaymentDetailList.get(i).getFdBasePayBank().getFdBankAccount()); //内部付款账户.开户账号
				mainList.put("fdBasePayWay",fsscCashierPaymentDetailList.get(i).getFdBasePayWay() == null ? "":
						fsscCashierPaymentDetailList.get(i).getFdBasePayWay().getFdName());  //付款方式

				mainList.put("fdPayeeBankName",fsscCashierPaymentDetailList.get(i).getFdPayeeBankName() );  //收款银行.银行
				mainList.put("docNumber",fsscCashierPaymentDetailList.get(i).getDocNumber());//付款编号
				mainList.put("fdPayeeAccount",fsscCashierPaymentDetailList.get(i).getFdPayeeAccount()); //收款银行开户账号
				list.add(mainList);
			}
			rtnMap.put("list",list);
			rtnMap.put("result","success");
		}catch (Exception e){
			e.printStackTrace();
			rtnMap.put("result","failure");
			rtnMap.put("message",e.toString());
		}
		return rtnMap;
	}

	//根据明细查询付款明细的付款账户
	public Map<String, Object> getPaymentBank(String fdModelId, Object fdDetail) throws Exception {
		// Queries the details of fdModelId, optionally narrowed to the given detail objects.
		// Exceptions are returned as the failure map.
		Map<String, Object> rtnMap = new HashMap<String, Object>();//传回前台数据
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("fsscCashierPaymentDetail.fdBasePayBank");
			StringBuilder whereBlock = new StringBuilder();
			whereBlock.append("fsscCashierPaymentDetail.fdModelId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			String where = "";

			// Each element adds one OR term with its own numbered parameter. Two details give "...
			// and (fdDetailModelId=:fdDetailModelId0 or fdDetailModelId=:fdDetailModelId1)". A
			// non-List or an empty list leaves only the fdModelId filter.
			if(fdDetail instanceof List){
				List fdDetails = (List) fdDetail;
				int index = 0;
				for(Object detail: fdDetails) {
					String paramName = "fdDetailModelId" + index++;
					where = StringUtil.linkString(where, " or ", "fsscCashierPaymentDetail.fdDetailModelId=:" + paramName);
					// Each element must have an fdId property. String.valueOf turns a null fdId
					// into the text "null".
					hqlInfo.setParameter(paramName, String.valueOf(PropertyUtils.getProperty(detail, "fdId")));
				}
			}

			if (StringUtil.isNotNull(where)) {
				whereBlock.append(" and (" + where + ")");
			}

			hqlInfo.setWhereBlock(whereBlock.toString());
			List<FsscCashierPaymentDetail> detailList = fsscCashierPaymentDetailService.findList(hqlInfo);

			rtnMap.put("dataList",detailList);
			rtnMap.put("result","success");
		}catch (Exception e){
			e.printStackTrace();
			rtnMap.put("result","failure");
			rtnMap.put("message",e.toString());
		}
		return rtnMap;
	}

	/**
	 * 付款单提交付款
	 * @return
	 */
	public Map<String, Object>paymentToBank(Map<String, String> map) throws Exception {
		// Returns "noHave" when none of the four bank module paths is installed. These checks run
		// outside the try, so their exceptions reach the caller instead of the failure map.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		//判断是否有银企直连模块
		if (!FsscCommonUtil.checkHasModule("/fssc/boc/") && !FsscCommonUtil.checkHasModule("/fssc/cmb/")
		&&!FsscCommonUtil.checkHasModule("/fssc/cbs/")&&!FsscCommonUtil.checkHasModule("/fssc/cmbint/")) {
			resultMap.put("result","noHave");
			return resultMap;
		}
		JSONObject obj = getIEopBasedataSwitchService().bankOpenOrClose();
		// An empty or missing "result" from the switch service is read as bank payment switched
		// off, and the method stops with "isCloseAuth".
		if (StringUtil.isNull(obj.optString("result"))) {
			resultMap.put("result","isCloseAuth");
			resultMap.put("message", ResourceUtil.getString("message.fsscCashierPayment.paymentIsCloseAuth", "fssc-cashier"));
			return resultMap;
		}

		try {
			// A detail in one of these four statuses makes the document submittable, but the ids
			// of all its details are sent, not only the matching ones. For example, details a
			// (status 10) and b (status 30) send "a,b".
			String[] status = {"10", "11", "21", "31"};
			List<String> fdStatus = Arrays.asList(status);
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("fsscCashierPaymentDetail.fdModelId=:fdModelId and fsscCashierPaymentDetail.fdModelName=:fdModelName ");
			hqlInfo.setParameter("fdModelId", map.get("fdModelId"));
			hqlInfo.setParameter("fdModelName", map.get("fdModelName"));
			List<FsscCashierPaymentDetail> detailList = fsscCashierPaymentDetailService.findList(hqlInfo);
			StringBuffer ids = new StringBuffer();
			boolean flag = false;//判断是否有可以提交的明细
			for (FsscCashierPaymentDetail detail : detailList) {
				if (fdStatus.contains(detail.getFdStatus())) {
					flag = true;//有可以提交的明细
				}
				ids.append(detail.getFdId() + ",");
			}

			if (flag) {//提交
				// flag can only be true when the list is non-empty, so ids ends with at least one
				// comma for substring to strip.
				JSONObject result = fsscCashierPaymentDetailService.updatePayment(ids.substring(0, ids.length() - 1));
				resultMap.put("result", result.get("result"));
				resultMap.put("message", result.get("resultMsg"));
				return resultMap;
			} else {
				// No submittable detail gives the same "isCloseAuth" code as the switched-off
				// case, with an empty message to tell them apart.
				resultMap.put("result", "isCloseAuth");
				resultMap.put("message", "");
				return resultMap;
			}
		}catch (Exception e){
			resultMap.put("result","failure");
			// Unlike the other methods, the message is getMessage() rather than toString(), so it
			// lacks the exception class name.
			resultMap.put("message",e.getMessage());
			e.printStackTrace();
		}
		return resultMap;
	}

	public void setFsscCashierPaymentService(
			IFsscCashierPaymentService fsscCashierPaymentService) {
		this.fsscCashierPaymentService = fsscCashierPaymentService;
	}
	public void setFsscCashierPaymentDetailService(IFsscCashierPaymentDetailService fsscCashierPaymentDetailService) {
		this.fsscCashierPaymentDetailService = fsscCashierPaymentDetailService;
	}

	/**
	 * The first call fetches the bean named "fsscCommonCmbService" from Spring and caches it in
	 * the field.
	 */
	public IFsscCommonCmbService getFsscCommonCmbService() {
		if (fsscCommonCmbService == null){
			fsscCommonCmbService = (IFsscCommonCmbService)SpringBeanUtil.getBean("fsscCommonCmbService");
		}
		return fsscCommonCmbService;
	}


	/**
	 * Passes each detail of the model id and name to the detail service one at a time. Any
	 * exception stops the loop and reaches the caller, since nothing is caught here.
	 */
	public void deletePaymentTodo(String fdModelId, String fdModelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" fsscCashierPaymentDetail.fdModelId=:fdModelId and fsscCashierPaymentDetail.fdModelName=:fdModelName");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		List<FsscCashierPaymentDetail> paydetailList = fsscCashierPaymentDetailService.findList(hqlInfo);
		for (FsscCashierPaymentDetail detail : paydetailList) {
		    fsscCashierPaymentDetailService.deltePaymentTodo(detail);
		}
	}

	/**
	 * Loads the details for fdId through getPaymentDetailData and stores them as a request
	 * attribute. On an exception the attribute is simply not set, and nothing is reported to the
	 * caller.
	 */
	public void addFileDocList(HttpServletRequest request, String fdId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" fsscCashierPaymentDetail.fdModelId=:fdId ");
			hqlInfo.setParameter("fdId", fdId);
			hqlInfo.setOrderBy(" fdId desc");

			Map<String, String> map = new ConcurrentHashMap<String,String>();
			map.put("fdModelId", fdId);
			List<FsscCashierPaymentDetail> fsscCashierPaymentDetailList = fsscCashierPaymentDetailService.getPaymentDetailData(map);

			request.setAttribute("fsscCashierPaymentDetailList",fsscCashierPaymentDetailList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when getPaymentDetailData returns at least one detail for fdId. A lookup exception
	 * is printed and leaves the result false.
	 */
	public boolean checkHasCashier(String fdId) {
		boolean flag = false;
		try {
			Map<String, String> map = new ConcurrentHashMap<String,String>();
			map.put("fdModelId", fdId);
			List<FsscCashierPaymentDetail> fsscCashierPaymentDetailList = fsscCashierPaymentDetailService.getPaymentDetailData(map);
			if(fsscCashierPaymentDetailList != null && fsscCashierPaymentDetailList.size() > 0){
				flag = true;
			}else{
				flag = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
