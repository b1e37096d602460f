/*
 * Implements the service for budget adjustment documents on top of the generic extend-data
 * service: it builds new documents, copies status from forms and numbers documents, and records
 * budget execution amounts. add, update and any external caller of operationBudget turn each
 * detail line into JSON budget queries for a borrow side and a lend side. The matching budgets
 * from fsscBudgetDataService become execution records written through fsscBudgetExecuteService,
 * and on publish also adjustment logs. The checkLendMoney, checkBorrowMoney and checkAdjust
 * methods read a JSON "hashMapArray" request parameter to answer balance checks.
 */
package com.selnotix.kmss.fssc.budget.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExchangeRate;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.budget.forms.FsscBudgetAdjustMainForm;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustCategory;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustDetail;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustMain;
import com.selnotix.kmss.fssc.budget.service.IFsscBudgetAdjustLogService;
import com.selnotix.kmss.fssc.budget.service.IFsscBudgetAdjustMainService;
import com.selnotix.kmss.fssc.budget.service.IFsscBudgetDataService;
import com.selnotix.kmss.fssc.budget.service.IFsscBudgetExecuteService;
import com.selnotix.kmss.fssc.budget.util.FsscBudgetParseXmlUtil;
import com.selnotix.kmss.fssc.budget.util.FsscBudgetUtil;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

public class FsscBudgetAdjustMainServiceImp extends ExtendDataServiceImp implements IFsscBudgetAdjustMainService {
	
	/**
	 * Looked up budgets by dimension JSON; every balance check and execution step queries through
	 * it.
	 */
	private IFsscBudgetDataService fsscBudgetDataService;

	/**
	 * When injection passes null, the setter falls back to a bean lookup by name, so the field is
	 * filled either way; the next two setters follow the same pattern.
	 */
	public void setFsscBudgetDataService(IFsscBudgetDataService fsscBudgetDataService) {
		if (fsscBudgetDataService == null) {
			fsscBudgetDataService = (IFsscBudgetDataService) SpringBeanUtil.getBean("fsscBudgetDataService");
		}
		this.fsscBudgetDataService = fsscBudgetDataService;
	}

	protected IFsscBudgetExecuteService fsscBudgetExecuteService;

	public void setFsscBudgetExecuteService(IFsscBudgetExecuteService fsscBudgetExecuteService) {
		if (fsscBudgetExecuteService == null) {
			fsscBudgetExecuteService = (IFsscBudgetExecuteService) SpringBeanUtil.getBean("fsscBudgetExecuteService");
		}
		this.fsscBudgetExecuteService = fsscBudgetExecuteService;
	}

	protected IFsscBudgetAdjustLogService fsscBudgetAdjustLogService;

	public void setFsscBudgetAdjustLogService(IFsscBudgetAdjustLogService fsscBudgetAdjustLogService) {
		if (fsscBudgetAdjustLogService == null) {
			fsscBudgetAdjustLogService = (IFsscBudgetAdjustLogService) SpringBeanUtil.getBean("fsscBudgetAdjustLogService");
		}
		this.fsscBudgetAdjustLogService = fsscBudgetAdjustLogService;
	}

	protected IFsscBaseCompanyService fsscBaseCompanyService;
	
	public void setFsscBaseCompanyService(IFsscBaseCompanyService fsscBaseCompanyService) {
		this.fsscBaseCompanyService = fsscBaseCompanyService;
	}

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
        // The superclass does the general form-to-model copy first; the lines below then decide
        // status and number, overriding what that copy set.
        model = super.convertBizFormToModel(form, model, context);
        if(model instanceof FsscBudgetAdjustMain) {

            FsscBudgetAdjustMain fsscBudgetAdjustMain = (FsscBudgetAdjustMain)model;
            FsscBudgetAdjustMainForm fsscBudgetAdjustMainForm = (FsscBudgetAdjustMainForm) form;
            // Status is taken from the form only while the stored status is null or starts with
            // "1", and only if the form's status starts with "1" or "2"; a document already past
            // those states keeps its stored status.
            if((fsscBudgetAdjustMain.getDocStatus()==null || fsscBudgetAdjustMain.getDocStatus().startsWith("1")) &&
                    (fsscBudgetAdjustMainForm.getDocStatus()!=null &&
                            (fsscBudgetAdjustMainForm.getDocStatus().startsWith("1") || fsscBudgetAdjustMainForm.getDocStatus().startsWith("2")))) {
                fsscBudgetAdjustMain.setDocStatus(fsscBudgetAdjustMainForm.getDocStatus());
            }
            // A flow number is generated once, the first time the status starts with "2" or "3";
            // later saves keep the existing number because of the null check.
            if(fsscBudgetAdjustMain.getDocNumber()==null && (fsscBudgetAdjustMain.getDocStatus().startsWith("2")
                    || fsscBudgetAdjustMain.getDocStatus().startsWith("3"))) {
                fsscBudgetAdjustMain.setDocNumber(sysNumberFlowService.generateFlowNumber(fsscBudgetAdjustMain));
            }
        }
        return model;
    }

    /**
     * Builds an unsaved document stamped with the current time and user, with company and currency
     * defaulted from the budget scheme passed as request parameter "i.fdBudgetScheme".
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscBudgetAdjustMain fsscBudgetAdjustMain = new FsscBudgetAdjustMain();
		fsscBudgetAdjustMain.setDocCreateTime(new Date());
		fsscBudgetAdjustMain.setDocCreator(UserUtil.getUser());
		// 设置预算方案
		String fdBudgetSchemeId= requestContext.getParameter("i.fdBudgetScheme");
		FsscBaseBudgetScheme budgetScheme = null;
		if(StringUtil.isNotNull(fdBudgetSchemeId)){
			budgetScheme = (FsscBaseBudgetScheme) findByPrimaryKey(fdBudgetSchemeId,FsscBaseBudgetScheme.class,true);
		}
		// 设置默认公司和预算币种
		List<FsscBaseCompany> companyList =  fsscBaseCompanyService.findCompanyByUserId(UserUtil.getUser().getFdId());
		// Defaults apply only when both a scheme was found and the user belongs to at least one
		// company; otherwise company and currency stay unset.
		if(!ArrayUtil.isEmpty(companyList)&&budgetScheme!=null){
			List<FsscBaseCompany> comList =budgetScheme.getFdCompanys();
			if(!ArrayUtil.isEmpty(comList)){
				// Picks the first company of the scheme, in the scheme's own order, that is also
				// one of the user's companies; if none match, nothing is set.
				for(FsscBaseCompany com:comList){
					if(companyList.contains(com)){
						fsscBudgetAdjustMain.setFdCompany(com);
						fsscBudgetAdjustMain.setFdCurrency(com.getFdBudgetCurrency());
						break;
					}
				}
			}else{
				// A scheme with no companies falls back to the user's first company.
				fsscBudgetAdjustMain.setFdCompany(companyList.get(0));
				fsscBudgetAdjustMain.setFdCurrency(companyList.get(0).getFdBudgetCurrency());
			}
		}
        // Runs after the defaults, so anything it sets from the request takes the last word.
        FsscBudgetUtil.initModelFromRequest(fsscBudgetAdjustMain, requestContext);
        return fsscBudgetAdjustMain;
    }

    public void initCoreServiceFormSetting(IExtendForm form,IBaseModel model,RequestContext requestContext) throws Exception {

        FsscBudgetAdjustMain fsscBudgetAdjustMain = (FsscBudgetAdjustMain)model;

        // Without a template nothing is initialised; with one, the template's adjust type is
        // exposed to the page as request attribute "adjustType" before the core form setup.
        if(fsscBudgetAdjustMain.getDocTemplate()!=null) {
            requestContext.setAttribute("adjustType", fsscBudgetAdjustMain.getDocTemplate().getFdAdjustType());
            dispatchCoreService.initFormSetting(form, "fsscBudgetAdjustMain", fsscBudgetAdjustMain.getDocTemplate(), "fsscBudgetAdjustMain", requestContext);
        }
    }

	/**
     * 根据模板类别查找预算调整单
     */
    @Override
    public List<FsscBudgetAdjustMain> findByDocTemplate(FsscBudgetAdjustCategory docTemplate) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscBudgetAdjustMain.docTemplate.fdId=:fdId");
        // Matches on the template's id, so the template passed in must carry an id; the two
        // finders below work the same way for company and currency.
        hqlInfo.setParameter("fdId", docTemplate.getFdId());
        return this.findList(hqlInfo);
    }

    /**
     * 根据所属公司查找预算调整单
     */
    @Override
    public List<FsscBudgetAdjustMain> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscBudgetAdjustMain.fdCompany.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdCompany.getFdId());
        return this.findList(hqlInfo);
    }

    /**
     * 根据币种查找预算调整单
     */
    @Override
    public List<FsscBudgetAdjustMain> findByFdCurrency(FsscBaseExchangeRate fdCurrency) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscBudgetAdjustMain.fdCurrency.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdCurrency.getFdId());
        return this.findList(hqlInfo);
    }

    private ISysNumberFlowService sysNumberFlowService;

    public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
        this.sysNumberFlowService = sysNumberFlowService;
    }

    /**
     * 创建：控制执行数
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
		FsscBudgetAdjustMain main = (FsscBudgetAdjustMain) modelObj;
		// Budget execution is recorded on create for every status except "10"; with status "10"
		// the document is only saved.
		if(main!=null && !"10".equals(main.getDocStatus())){
			operationBudget(main,"create");
		}
		return super.add(modelObj);
    }

    /**
     * 更新：控制执行数
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
		FsscBudgetAdjustMain main = (FsscBudgetAdjustMain) modelObj;
		// Execution amounts are redone on update only when the status equals "20"; other updates
		// just persist the model.
		if(main!=null && "20".equals(main.getDocStatus())){
			//更新时重新处理预算执行数
			operationBudget(main,"update");
		}
		super.update(main);
    }

	/**
	 * Returns "allPeriod" with every matching budget for the current month, quarter and year, and
	 * "minPeriod" with the first budget of the finest period that found any; with no parameter it
	 * returns an empty object.
	 */
	@Override
	public JSONObject checkLendMoney(HttpServletRequest request) throws Exception {

		JSONArray budgetArray = new JSONArray();
		JSONArray currentBudgetArray = new JSONArray();
		JSONArray allBudgetArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		String params = request.getParameter("hashMapArray");
		JSONObject dataJson ;
		JSONObject messageJson = new JSONObject();
		if(StringUtil.isNotNull(params)){
			dataJson = JSONObject.fromObject(params);
			// Copies every key of the request JSON into a new object that is used as the query for
			// all three lookups.
			Iterator it = dataJson.keys();;
			while(it.hasNext()) {
				String key = (String) it.next();
				Object value = dataJson.get(key);
				messageJson.put(key,value);
			}

			Calendar cal = Calendar.getInstance();
			// 获取预算(月)
			budgetArray = fsscBudgetDataService.findBudget(messageJson, "1", String.valueOf(cal.get(Calendar.YEAR)), cal.get(Calendar.MONTH)>9?String.valueOf(cal.get(Calendar.MONTH)):"0"+cal.get(Calendar.MONTH));
			FsscCommonUtil.concatTwoJSON(budgetArray, allBudgetArray);
			currentBudgetArray = budgetArray;
			// 获取预算(季)
			budgetArray = fsscBudgetDataService.findBudget(messageJson, "3", String.valueOf(cal.get(Calendar.YEAR)), "0"+String.valueOf(cal.get(Calendar.MONTH)/3));
			FsscCommonUtil.concatTwoJSON(budgetArray, allBudgetArray);
			// Month results win; quarter results are used only if the month query found nothing,
			// and year results only if both were empty.
			if(currentBudgetArray.size()==0) {
				currentBudgetArray = budgetArray;
			}
			// 获取预算(年)
			budgetArray = fsscBudgetDataService.findBudget(messageJson, "5", String.valueOf(cal.get(Calendar.YEAR)),null);
			FsscCommonUtil.concatTwoJSON(budgetArray, allBudgetArray);
			if(currentBudgetArray.size()==0) {
				currentBudgetArray = budgetArray;
			}
			if(currentBudgetArray.size()>0) {
				jsonObject.put("minPeriod", currentBudgetArray.get(0));
			}
			jsonObject.put("allPeriod", allBudgetArray);
		}
		return jsonObject;
	}

	/**
	 * Returns "result", true when any budget matches the request dimensions across all periods,
	 * and "canUse", the smallest available amount among them, or 0 when none match.
	 */
	@Override
	public JSONObject checkBorrowMoney(HttpServletRequest request) throws Exception {
		JSONObject rtnObj = new JSONObject();
		double canUse = 0;
		JSONArray budgetArray = new JSONArray();
		JSONObject messageJson = new JSONObject();
		String params = request.getParameter("hashMapArray");
		if(StringUtil.isNotNull(params)){
			JSONObject dataJson = JSONObject.fromObject(params);
			Iterator it = dataJson.keys();;
			while(it.hasNext()) {
				String key = (String) it.next();
				Object value = dataJson.get(key);
				messageJson.put(key,value);
			}

			Calendar cal = Calendar.getInstance();
			// 获取调入的全部预算
			budgetArray = fsscBudgetDataService.findBudget(messageJson, "all", null,null);
		}
		// 循环获取可控预算最小的预算可用余额
		int size = budgetArray.size();
		if(size>0){
			// Starts with the first row and keeps the minimum: amounts 500, 300 and 800 give
			// canUse 300.
			canUse = Double.parseDouble(budgetArray.getJSONObject(0).getDouble("fdCanUseAmount")+"");
			for(int k=1;k<size;k++){
				double fdCanUseAmount = Double.parseDouble(budgetArray.getJSONObject(k).getDouble("fdCanUseAmount")+"");
				if(canUse>fdCanUseAmount){
					canUse = fdCanUseAmount;
				}
			}
		}
		rtnObj.put("result", !budgetArray.isEmpty());
		rtnObj.put("canUse", canUse);
		return rtnObj;
	}

	@Override
	public void operationBudget(FsscBudgetAdjustMain fsscBudgetAdjust,String method) throws Exception {
		JSONArray budgetArray = new JSONArray();
		String fdAdjustType = fsscBudgetAdjust.getDocTemplate().getFdAdjustType();
		List<FsscBudgetAdjustDetail> detailList = fsscBudgetAdjust.getFdDetailList();
		String fdSchemeId = fsscBudgetAdjust.getFdBudgetScheme().getFdId();
		// The dimension property names configured for the scheme; each is read from the detail
		// line through bean properties.
		List<String> propertyList = FsscBudgetParseXmlUtil.getAdjustSchemeList("dimension", fdSchemeId, null, null, null, "1");
		JSONArray lendExecuteArr = new JSONArray();
		JSONArray borrowExecuteArr = new JSONArray();
		for(FsscBudgetAdjustDetail detail:detailList){
			JSONObject borrowJson = new JSONObject();
			borrowJson.put("fdBudgetSchemeId", fsscBudgetAdjust.getFdBudgetScheme().getFdId());
			JSONObject lendJson = new JSONObject();
			lendJson.put("fdBudgetSchemeId", fsscBudgetAdjust.getFdBudgetScheme().getFdId());
			// Scheme dimension "1;" adds the company's group id and "2;" adds the company id to
			// both queries, each null when the company or group is missing.
			if(FsscCommonUtil.isContain(fsscBudgetAdjust.getFdBudgetScheme().getFdDimension(), "1;", ";")){
				String fdCompanyGroupId = fsscBudgetAdjust.getFdCompany()!=null?fsscBudgetAdjust.getFdCompany().getFdGroup()!=null?fsscBudgetAdjust.getFdCompany().getFdGroup().getFdId():null:null;
				borrowJson.put("fdCompanyGroupId", fdCompanyGroupId);
				lendJson.put("fdCompanyGroupId", fdCompanyGroupId);
			}
			if(FsscCommonUtil.isContain(fsscBudgetAdjust.getFdBudgetScheme().getFdDimension(), "2;", ";")){
				String fdCompanyId = fsscBudgetAdjust.getFdCompany()!=null?fsscBudgetAdjust.getFdCompany().getFdId():null;
				borrowJson.put("fdCompanyId", fdCompanyId);
				lendJson.put("fdCompanyId", fdCompanyId);
			}
			for (String property : propertyList) {
				Object object = PropertyUtils.getProperty(detail, property);
				// A property containing "Borrow" becomes a borrow query key by removing that word
				// and appending "Id", so a hypothetical name xBorrowDept gives key xDeptId. Lend
				// keys are built the same way, but only when the adjust type is "1".
				if(property.indexOf("Borrow")>-1){
					borrowJson.put(property.replace("Borrow", "") + "Id", PropertyUtils.getProperty(object, "fdId"));
				}else if(property.indexOf("Lend")>-1 && "1".equals(fdAdjustType)){//调减场景的执行数以后续处理为准
					lendJson.put(property.replace("Lend", "") + "Id", PropertyUtils.getProperty(object, "fdId"));
				}
			}
			// Borrow-side execution (type "4", positive detail amount) and its adjustment log are
			// produced only on publish.
			if("publish".equals(method)){
				//借方执行数
				budgetArray = fsscBudgetDataService.findBudget(borrowJson, "all", null,null);
				JSONArray rtnArray = getAddOrUpdateExecuteArray(budgetArray, propertyList, detail.getFdMoney(), detail, "4", "Borrow");
				FsscCommonUtil.concatTwoJSON(rtnArray, borrowExecuteArr);
				addAdjustLog(budgetArray, detail.getFdMoney(), fsscBudgetAdjust);
			}
			//贷方执行数(调增:提交(生成？)-->发布，删除；（调减场景的执行数以后续处理为准）)
			if("1".equals(fdAdjustType)){
				String fdBudgetInfo = detail.getFdBudgetInfo();
				budgetArray = new JSONArray();
				// Budgets are looked up only when the detail stores budget info JSON; when it is
				// empty budgetArray stays empty and this line yields no execution records.
				if(StringUtil.isNotNull(fdBudgetInfo)){
					budgetArray = JSONArray.fromObject(fdBudgetInfo);
					List<String> idList = new ArrayList<String>();
					int size = budgetArray.size();
					for(int n=0;n<size;n++){
						JSONObject json = budgetArray.getJSONObject(n);
						if(json.containsKey("fdBudgetId")){
							idList.add(json.getString("fdBudgetId"));
						}
					}
					//如果预算id为已累计的预算id或拆分预算的id，则根据lendJson查询预算获得budgetArray
					if(fsscBudgetDataService.checkBudgetIsKnots(idList)){
						budgetArray = fsscBudgetDataService.findBudget(lendJson, "all", null,null);
					}else{
						budgetArray = fsscBudgetDataService.findBudget(lendJson, "all", null,null);
					}
				}
				JSONArray rtnArray = new JSONArray();
				if("create".equals(method)){
					rtnArray = getAddOrUpdateExecuteArray(budgetArray, propertyList, detail.getFdMoney(), detail, "2", "Lend");
				}else if("update".equals(method)){
					rtnArray = getAddOrUpdateExecuteArray(budgetArray, propertyList, detail.getFdMoney(), detail, "2", "Lend");
				}else if("publish".equals(method)){
					addAdjustLog(budgetArray, FsscNumberUtil.getSubtraction(0.0, detail.getFdMoney(), 2), fsscBudgetAdjust);
					rtnArray = getAddOrUpdateExecuteArray(budgetArray, propertyList, FsscNumberUtil.getSubtraction(0.0, detail.getFdMoney(), 2), detail, "4", "Lend");
				}else if("delete".equals(method)){
					// Delete removes the matching execution records directly and adds nothing to
					// lendExecuteArr.
					deleteExecuteArray(budgetArray, propertyList, detail);
				}
				FsscCommonUtil.concatTwoJSON(rtnArray, lendExecuteArr);
			}
		}
		// All existing execution rows of this document are cleared before the lend rows are
		// rewritten, so repeated create or update calls replace, not duplicate, earlier rows.
		// Borrow rows are written after this clearing, which keeps them from being removed in the
		// same publish.
		if(("publish".equals(method) || "create".equals(method) || "update".equals(method)) && lendExecuteArr.size()>0){
			JSONObject param = new JSONObject();
			param.put("fdModelId", fsscBudgetAdjust.getFdId());
			fsscBudgetExecuteService.deleteFsscBudgetExecute(param);
			//贷方执行数
			for(int n=0;n<lendExecuteArr.size();n++){
				fsscBudgetExecuteService.updateFsscBudgetExecute(lendExecuteArr.getJSONObject(n));
			}
		}
		if("publish".equals(method) && borrowExecuteArr.size()>0){
			//借方执行数
			for(int n=0;n<borrowExecuteArr.size();n++){
				fsscBudgetExecuteService.updateFsscBudgetExecute(borrowExecuteArr.getJSONObject(n));
			}
		}
	}

	/**
	 * Produces one execution JSON per budget row, carrying the document id, the detail id, the
	 * given amount and type, and the Id and Code of every property containing fdType. For the
	 * borrow side it also records a tip on the document about scheme periods with no matching
	 * budget.
	 */
	public JSONArray getAddOrUpdateExecuteArray(JSONArray budgetArray,List<String> propertyList,Double fdMoney,FsscBudgetAdjustDetail detail,String fdExecuteType,String fdType) throws Exception{
		FsscBudgetAdjustMain main = detail.getDocMain();
		FsscBaseBudgetScheme scheme = main.getFdBudgetScheme();
		List<String> notHavePeriod = new ArrayList<String>();
		if(scheme!=null){
			String fdPeriod = scheme.getFdPeriod();
			if(StringUtil.isNotNull(fdPeriod)){
				// Scheme period codes "2;", "3;" and "4;" map to budget period types "5" (year),
				// "3" (quarter) and "1" (month), as the tip branches below show.
				if(FsscCommonUtil.isContain(fdPeriod, "2;", ";")){
					notHavePeriod.add("5");
				}
				if(FsscCommonUtil.isContain(fdPeriod, "3;", ";")){
					notHavePeriod.add("3");
				}
				if(FsscCommonUtil.isContain(fdPeriod, "4;", ";")){
					notHavePeriod.add("1");
				}
			}
		}
		JSONObject executeJson = new JSONObject();
		JSONArray executeArr = new JSONArray();
		int len = budgetArray.size();
		for(int i=0;i<len;i++){
			executeJson = new JSONObject();
			JSONObject budgetJson = (JSONObject) budgetArray.get(i);
			executeJson.put("fdModelId", detail.getDocMain().getFdId());
			executeJson.put("fdModelName", FsscBudgetAdjustMain.class.getName());
			executeJson.put("fdMoney", fdMoney);
			executeJson.put("fdType", fdExecuteType);
			executeJson.put("fdDetailId", detail.getFdId());
			executeJson.put("fdBudgetId", budgetJson.containsKey("fdBudgetId")?budgetJson.get("fdBudgetId"):"");
			// Each budget row's period type is struck from the list, so after all rows only
			// periods that had no budget remain.
			if(notHavePeriod.contains(budgetJson.get("fdPeriodType"))){
				notHavePeriod.remove(budgetJson.get("fdPeriodType"));
			}
			for (String property : propertyList) {
				if (property.indexOf(fdType) > -1) {
					Object object = PropertyUtils.getProperty(detail, property);
					executeJson.put(property.replace(fdType, "") + "Id", PropertyUtils.getProperty(object, "fdId"));
					// Person and department objects supply their fdNo as the code; every other
					// dimension supplies fdCode.
					if(property.endsWith("Person") || property.endsWith("Dept")){
						executeJson.put(property.replace(fdType, "") + "Code", PropertyUtils.getProperty(object, "fdNo"));
					}else{
						executeJson.put(property.replace(fdType, "") + "Code", PropertyUtils.getProperty(object, "fdCode"));
					}
				}
			}
			// Checked after each row: any period still missing makes the tip text be built, stored
			// on the document and saved through the base DAO straight away.
			if("Borrow".equals(fdType) && !ArrayUtil.isEmpty(notHavePeriod)){
				String fdTips = ResourceUtil.getString("message.adjust.tips", "fssc-budget");
				String tips = "";
				if(notHavePeriod.contains("1")){
					tips +=ResourceUtil.getString("message.adjust.tips.month", "fssc-budget");
				}
				if(notHavePeriod.contains("3")){
					tips +=ResourceUtil.getString("message.adjust.tips.quarter", "fssc-budget");
				}
				if(notHavePeriod.contains("5")){
					tips +=ResourceUtil.getString("message.adjust.tips.year", "fssc-budget");
				}
				if(StringUtil.isNotNull(tips)){
					// The joined period texts lose their final character before replacing "tips"
					// in the template; if no text was added, the template is stored unchanged.
					fdTips = fdTips.replaceAll("tips", tips.substring(0,tips.length()-1));
				}
				main.setFdTips(fdTips);
				getBaseDao().update(main);
			}
			executeArr.add(executeJson);
		}
		return executeArr;
	}

	/**
	 * Issues one delete call per budget row, keyed by document, detail and budget id and the
	 * lend-side dimensions.
	 */
	public void deleteExecuteArray(JSONArray budgetArray,List<String> propertyList,FsscBudgetAdjustDetail detail) throws Exception{
		JSONObject executeJson = new JSONObject();
		int len = budgetArray.size();
		for(int i=0;i<len;i++){
			executeJson = new JSONObject();
			JSONObject budgetJson = (JSONObject) budgetArray.get(i);
			executeJson.put("fdModelId", detail.getDocMain()!=null?detail.getDocMain().getFdId():null);
			executeJson.put("fdModelName", FsscBudgetAdjustMain.class.getName());
			executeJson.put("fdDetailId", detail.getFdId());
			executeJson.put("fdBudgetId", budgetJson.containsKey("fdBudgetId")?budgetJson.get("fdBudgetId"):"");
			for (String property : propertyList) {
				if (property.indexOf("Lend") > -1) {
					Object object = PropertyUtils.getProperty(detail, property);
					// Keys here are the property name with "Lend" removed and no "Id" appended;
					// the code key swaps "Id" for "Code" in that name.
					executeJson.put(property.replace("Lend", ""), PropertyUtils.getProperty(object, "fdId"));
					if(property.endsWith("Person") || property.endsWith("Dept")){
						executeJson.put(property.replace("Lend", "").replace("Id", "Code"), PropertyUtils.getProperty(object, "fdNo"));
					}else{
						executeJson.put(property.replace("Lend", "").replace("Id", "Code"), PropertyUtils.getProperty(object, "fdCode"));
					}
				}
			}
			fsscBudgetExecuteService.deleteFsscBudgetExecute(executeJson);
		}
	}

	/**
	 * Writes one adjustment log per budget row, each with the full given amount, the document
	 * creator as person and the document description.
	 */
	public void addAdjustLog(JSONArray budgetArray,Double fdMoney,FsscBudgetAdjustMain fsscBudgetAdjust) throws Exception{
		JSONObject logJson = new JSONObject();
		int len = budgetArray.size();
		for(int i=0;i<len;i++){
			logJson = new JSONObject();
			JSONObject budgetJson = (JSONObject) budgetArray.get(i);
			logJson.put("fdModelId", fsscBudgetAdjust.getFdId());
			logJson.put("fdModelName", FsscBudgetAdjustMain.class.getName());
			logJson.put("fdBudgetId", budgetJson.containsKey("fdBudgetId")?budgetJson.get("fdBudgetId"):"");
			logJson.put("fdMoney", fdMoney);
			logJson.put("fdPersonId", fsscBudgetAdjust.getDocCreator().getFdId());
			logJson.put("fdDesc", fsscBudgetAdjust.getFdDesc());
			fsscBudgetAdjustLogService.addAdjust(logJson);

		}
	}

	@Override
	public boolean checkAdjust(HttpServletRequest request) throws Exception{
		boolean result = Boolean.TRUE;
		String params = request.getParameter("hashMapArray");
		if(StringUtil.isNotNull(params)){
			JSONObject dataJson = JSONObject.fromObject(params);
			String fdBudgetId = dataJson.containsKey("fdBudgetId")?dataJson.getString("fdBudgetId"):null;
			if(StringUtil.isNotNull(fdBudgetId)){
				Map<String,String> resultMap = fsscBudgetDataService.getBudgetAcountInfo(fdBudgetId, "double");
				Double fdMoney = resultMap.containsKey("fdTotalAmount") && resultMap.get("fdTotalAmount")!=null?Double.parseDouble(String.valueOf(resultMap.get("fdTotalAmount"))):0;
				Double fdAdjustMoney = dataJson.containsKey("fdAdjustMoney")?Double.parseDouble(dataJson.getString("fdAdjustMoney")):0;
				// Example: total 1000 and adjust -1200 give 1200 - 1000 = 200, so the check fails;
				// adjust 1000 gives 0 and passes.
				if(FsscNumberUtil.getSubtraction(Math.abs(fdAdjustMoney), fdMoney)>0.000001){
					result = Boolean.FALSE;
				}
			}
		}
		return result;
	}
}
