/*
 * Manages loan repayment documents. It converts between form and model, setting the status and
 * flow number on the way in and formatting the money fields on the way out. It builds new
 * documents from the current user and an optional loan named in the request. Before a save with
 * status "20", and on delete, it syncs the loan execution detail records. After a PDA submit it
 * sets the process identity, and it builds the print URLs used for automatic and manual archiving.
 * The notify, org, cashier and voucher services are fetched from Spring on first use; the number
 * flow and execution detail services must be injected through their setters.
 */
package com.selnotix.kmss.fssc.loan.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCashierPaymentService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonVoucherService;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.common.util.PdaFlagUtil;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanRepaymentForm;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanReCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanRepayment;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanExecuteDetailService;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanRepaymentService;
import com.selnotix.kmss.fssc.loan.util.FsscLoanUtil;
import com.selnotix.kmss.sys.archives.config.SysArchivesConfig;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.sys.archives.model.SysArchivesParamModel;
import com.selnotix.kmss.sys.archives.service.ISysArchivesFileTemplateService;
import com.selnotix.kmss.sys.archives.util.SysArchivesUtil;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;

public class FsscLoanRepaymentServiceImp extends ExtendDataServiceImp implements IFsscLoanRepaymentService , IArchAutoFileDataService ,IArchFileDataService {

    /**
     * Filled from Spring by its getter on first call.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /**
     * Injected by its setter and used directly in convertBizFormToModel with no lookup, so it must
     * be set before any conversion.
     */
    private ISysNumberFlowService sysNumberFlowService;
    /**
     * Injected by its setter and used directly in initBizModelSetting, both save paths and delete,
     * none of which looks it up.
     */
    private IFsscLoanExecuteDetailService fsscLoanExecuteDetailService;
    
    /**
     * Public, but the methods here read it only through getSysOrgCoreService, which fills it from
     * Spring when it is still null.
     */
    public ISysOrgCoreService sysOrgCoreService;

    public ISysOrgCoreService getSysOrgCoreService(){
        if (sysOrgCoreService==null){
            sysOrgCoreService=(ISysOrgCoreService)SpringBeanUtil.getBean("sysOrgCoreService");
        }
        return sysOrgCoreService;
    }
    
    /**
     * Read through its getter, which looks it up in Spring on first use.
     */
    private IFsscCommonCashierPaymentService fsscCommonCashierPaymentService;
    
    /**
     * Read through its getter, which looks it up in Spring on first use.
     */
    private IFsscCommonVoucherService fsscCommonVoucherService;
    
    public IFsscCommonCashierPaymentService getFsscCommonCashierPaymentService() {
		if (fsscCommonCashierPaymentService == null) {
			fsscCommonCashierPaymentService = (IFsscCommonCashierPaymentService) SpringBeanUtil
					.getBean("fsscCommonCashierPaymentService");
		}
		return fsscCommonCashierPaymentService;
	}
    
    
	public IFsscCommonVoucherService getFsscCommonVoucherService() {
		if (fsscCommonVoucherService == null) {
			fsscCommonVoucherService = (IFsscCommonVoucherService) SpringBeanUtil
					.getBean("fsscCommonVoucherService");
		}
		return fsscCommonVoucherService;
	}
	
    

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
        // The generic form-to-model copy runs first, so the status and number rules below act on
        // the copied fields.
        model = super.convertBizFormToModel(form,model,context);
        if(model instanceof FsscLoanRepayment){
            FsscLoanRepayment fsscLoanRepayment = (FsscLoanRepayment)model;
            FsscLoanRepaymentForm fsscLoanRepaymentForm = (FsscLoanRepaymentForm) form;

            //初稿与编辑时 容许修改状态
            if ((fsscLoanRepayment.getDocStatus() == null || fsscLoanRepayment.getDocStatus().startsWith("1")) &&
                    (null != fsscLoanRepaymentForm.getDocStatus() && (fsscLoanRepaymentForm.getDocStatus().startsWith("1") || fsscLoanRepaymentForm.getDocStatus().startsWith("2")))) {
                // The status is taken from the form only while the stored status is null or starts
                // with "1", and only if the form's status starts with "1" or "2". For example,
                // stored "10" with form "20" becomes "20", while stored "20" with form "10" stays
                // "20".
                fsscLoanRepayment.setDocStatus(fsscLoanRepaymentForm.getDocStatus());
            }
            if((fsscLoanRepayment.getDocNumber() == null&&(fsscLoanRepayment.getDocStatus().startsWith("2") || fsscLoanRepayment.getDocStatus().startsWith("3")))){
                // A flow number is generated once, when there is no number yet and the status
                // starts with "2" or "3". Later saves keep the existing number.
                fsscLoanRepayment.setDocNumber(sysNumberFlowService.generateFlowNumber(fsscLoanRepayment));
            }
        }
        return model;
    }

    @Override
    public IExtendForm convertBizModelToForm(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
        form=super.convertBizModelToForm(form,model,context);
        // Copies the extension metadata into the form using the request context.
        sysMetadataService.convertModelToForm(form,model,context.getRequestContext());
        FsscLoanRepayment	fsscLoanRepayment = (FsscLoanRepayment) model;
        FsscLoanRepaymentForm fsscLoanRepaymentForm= (FsscLoanRepaymentForm) form;
        if(fsscLoanRepayment.getFdCanOffsetMoney()!=null){
        	// Going through doubleValue, stripTrailingZeros and toPlainString drops the trailing
        	// zeros without using exponent form. For example, 1500.00 gives "1500", not "1.5E+3",
        	// and 12.50 gives "12.5".
        	fsscLoanRepaymentForm.setFdCanOffsetMoney(BigDecimal.valueOf(fsscLoanRepayment.getFdCanOffsetMoney().doubleValue()).stripTrailingZeros().toPlainString());
        }
        if(fsscLoanRepayment.getFdRepaymentMoney()!=null){
        	// Formatted the same way as the can-offset amount above.
        	fsscLoanRepaymentForm.setFdRepaymentMoney(BigDecimal.valueOf(fsscLoanRepayment.getFdRepaymentMoney().doubleValue()).stripTrailingZeros().toPlainString());
        }
        return fsscLoanRepaymentForm;
    }



    @Override
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        FsscLoanRepayment fsscLoanRepayment = new FsscLoanRepayment();
        //新建时间
        fsscLoanRepayment.setDocCreateTime(new Date());
        //creator
        fsscLoanRepayment.setDocCreator(UserUtil.getUser());
        //repayMent Person
        fsscLoanRepayment.setFdRepaymentPerson(UserUtil.getUser());
        //repayMent Dept
        fsscLoanRepayment.setFdRepaymentDept(UserUtil.getUser().getFdParent());
        // The creator's department and the repayment department are both the current user's parent
        // element.
        fsscLoanRepayment.setDocCreatorDept(UserUtil.getUser().getFdParent());
    	// fdLoanId is optional. Without it, no loan is linked and no can-offset amount is
    	// prefilled.
    	String fdLoanId =requestContext.getParameter("fdLoanId");
    	if(StringUtil.isNotNull(fdLoanId)){
    		FsscLoanMain loanMain = (FsscLoanMain)findByPrimaryKey(fdLoanId,FsscLoanMain.class,true);
    		if(loanMain!=null){
    			fsscLoanRepayment.setFdLoanMain(loanMain);
    			Map<String, Double> moneyMap = fsscLoanExecuteDetailService.getLoanExecuteDetailControl(loanMain.getFdId(), null);
		        // The can-offset amount is prefilled only when the execution detail map has a
		        // "canUse" entry. Otherwise it stays null, and convertBizModelToForm then leaves
		        // the form field unset.
		        if(moneyMap.containsKey("canUse")){
		        	fsscLoanRepayment.setFdCanOffsetMoney(
		        			FsscNumberUtil.doubleToUp(moneyMap.get("canUse").doubleValue()));
		        }
    		}
    		
    	}
        // Applied after the user defaults and the loan prefill are already on the model.
        FsscLoanUtil.initModelFromRequest(fsscLoanRepayment, requestContext);
        return fsscLoanRepayment;
    }




    @Override
    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
                                           RequestContext requestContext) throws Exception {
    	FsscLoanRepayment fsscLoanRepayment =  (FsscLoanRepayment) model;
    	// Form settings are set up only when the document has a category template. Without one,
    	// the form is left as it is.
    	if(fsscLoanRepayment.getDocTemplate()!=null){
    		dispatchCoreService.initFormSetting(form, "fsscLoanRepayment", fsscLoanRepayment.getDocTemplate(), "fsscLoanRepayment", requestContext);
    	}
    }

    @Override
    public List<FsscLoanRepayment> findByDocTemplate(FsscLoanReCategory docTemplate) throws Exception {
        // The argument must not be null, since its fdId is read to bind the parameter. The two
        // queries below follow the same pattern.
        HQLInfo hqlInfo=new HQLInfo();
        hqlInfo.setWhereBlock("fsscLoanRepayment.docTemplate.fdId=:fdId");
        hqlInfo.setParameter("fdId",docTemplate.getFdId());
        return findList(hqlInfo);
    }

    @Override
    public List<FsscLoanRepayment> findByFdLoanMain(FsscLoanMain fdLoanMain) throws Exception {
        HQLInfo hqlInfo=new HQLInfo();
        hqlInfo.setWhereBlock("fsscLoanRepayment.fdLoanMain.fdId=:fdId");
        hqlInfo.setParameter("fdId",fdLoanMain.getFdId());
        return findList(hqlInfo);
    }

    @Override
    public List<FsscLoanRepayment> findByFdBasePayWay(EopBasedataPayWay fdBasePayWay) throws Exception {
        HQLInfo hqlInfo=new HQLInfo();
        hqlInfo.setWhereBlock("fsscLoanRepayment.fdBasePayWay.fdId=:fdId");
        hqlInfo.setParameter("fdId",fdBasePayWay.getFdId());
        return findList(hqlInfo);
    }
    
   
    
    /**
     * 新增
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
    	FsscLoanRepayment main = (FsscLoanRepayment) modelObj;
    	// 设置标题
    	FsscLoanReCategory cate=main.getDocTemplate();
    	// When the category's subject type is "2", the subject is computed from the category's
    	// formula rule against this document and replaces whatever was entered.
    	if(cate!=null&&"2".equals(cate.getFdSubjectType())){
    		FormulaParser parser = FormulaParser.getInstance(main);
    		main.setDocSubject((String)parser
    				.parseValueScript(cate.getFdSubjectRule()));
    	}
    	// 加回执行金额
		if("20".equals(main.getDocStatus())) {
			// Any earlier execution detail records of this repayment are deleted before one is
			// added, so repeated saves at status "20" leave a single record from this step rather
			// than piling them up.
			fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanRepayment.class.getName(), null);
			SysOrgPerson fdLoanPerson=main.getFdRepaymentPerson(); // 获取借支人员
			FsscLoanMain loan = main.getFdLoanMain();
	    	// With a linked loan, the person is the loan's charge person if set, else the loan
	    	// person. Without a loan, it stays the repayment person.
	    	if(loan != null) { // 逻辑:收款人>经办人
	    		fdLoanPerson = loan.getFdLoanChargePerson()!=null?loan.getFdLoanChargePerson():loan.getFdLoanPerson();
			}
	    	// Records a type "2" entry for the repayment amount against the loan. At status "20",
	    	// both fdRepaymentMoney and the chosen person must be non-null, or this call throws.
	    	fsscLoanExecuteDetailService.add("2",fdLoanPerson.getFdId(),main.getFdLoanMain(),
	    			main.getFdId(),FsscLoanRepayment.class.getName(),main.getDocNumber(),main.getDocSubject(), null,
	    			main.getFdRepaymentMoney().doubleValue(), -1.00d); // 还款操作返还借款金额(-1表示加回)
		}
    	
    	// The document is persisted only after the execution detail has been written.
    	return super.add(modelObj);
    }

    /**
     * 更新
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
    	FsscLoanRepayment main = (FsscLoanRepayment) modelObj;
    	// 设置标题
    	FsscLoanReCategory cate=main.getDocTemplate();
    	if(cate!=null&&"2".equals(cate.getFdSubjectType())){
    		FormulaParser parser = FormulaParser.getInstance(main);
    		main.setDocSubject((String)parser
    				.parseValueScript(cate.getFdSubjectRule()));
    	}
    	// 加回执行金额
		if("20".equals(main.getDocStatus())) {
			// Same sync as in add: replace this repayment's records, then add one for the current
			// amount, before the update is persisted.
			fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanRepayment.class.getName(), null);
			SysOrgPerson fdLoanPerson=main.getFdRepaymentPerson(); // 获取借支人员
			FsscLoanMain loan = main.getFdLoanMain();
	    	if(loan != null) { // 逻辑:收款人>经办人
	    		fdLoanPerson = loan.getFdLoanChargePerson()!=null?loan.getFdLoanChargePerson():loan.getFdLoanPerson();
			}
			fsscLoanExecuteDetailService.add("2",fdLoanPerson.getFdId(),main.getFdLoanMain(),
	    			main.getFdId(),FsscLoanRepayment.class.getName(),main.getDocNumber(),main.getDocSubject(), null,
	    			main.getFdRepaymentMoney().doubleValue(), -1.00d); // 还款操作返还借款金额(-1表示加回)
		}

        super.update(modelObj);
    }

    /**
     * 删除
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
    	FsscLoanRepayment main = (FsscLoanRepayment) modelObj;
    	// The execution detail records are removed first, so none point at a deleted document.
    	fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanRepayment.class.getName(), null);
    	super.delete(main);
    }


    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if(sysNotifyMainCoreService==null)
            sysNotifyMainCoreService=(ISysNotifyMainCoreService)SpringBeanUtil.getBean("sysNotifyMainCoreService");
        return sysNotifyMainCoreService;
    }


    /**
     * Must be called before convertBizFormToModel runs.
     */
    public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
        this.sysNumberFlowService = sysNumberFlowService;
    }

	/**
	 * Must be called before the model-based add, update or delete and initBizModelSetting run.
	 */
	public void setFsscLoanExecuteDetailService(
			IFsscLoanExecuteDetailService fsscLoanExecuteDetailService) {
		this.fsscLoanExecuteDetailService = fsscLoanExecuteDetailService;
	}
	
	/**
	 * Whether the element is the user or one of the user's posts: only such a one becomes the process identity.
	 */
	private static boolean isUserIdentity(String elementId) {
		// The post ids come from the KMSS user of the current session. Callers pass only non-empty
		// ids.
		return elementId.equals(UserUtil.getUser().getFdId()) || ArrayUtils.contains(UserUtil.getKMSSUser().getPostIds(), elementId);
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// The document and its process are saved first, so the process can be loaded by the
		// returned id.
		String fdId = super.add(form, requestContext);
		// 处理pad提交的时候
		String fdSubmitTypeId = requestContext.getParameter("fdSubmitTypeId");
		// The identity is changed only for a PDA login with a non-empty fdSubmitTypeId that is the
		// user or one of the user's posts. Otherwise the process keeps the identity set by the
		// save.
		if(StringUtil.isNotNull(fdSubmitTypeId) && PdaFlagUtil.checkIsPdaLogin(requestContext.getRequest())
				&& isUserIdentity(fdSubmitTypeId)){
			// 处理pda提交的时候
    		ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
    		// Loads the process instance of the new document, sets the chosen org element as its
    		// identity, and persists it through the access manager.
    		ProcessInstanceInfo load = processExecuteService.load(fdId);
    		LbpmProcess processInstance = (LbpmProcess)load.getProcessInstance();
    		SysOrgElement ele = getSysOrgCoreService().findByPrimaryKey(fdSubmitTypeId);
    		processInstance.setFdIdentity(ele);
    		AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
    		accessManager.update(processInstance);
		}
		
		return fdId;
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		FsscLoanRepaymentForm mainForm = (FsscLoanRepaymentForm) form;
		// The form is saved before the identity is adjusted, mirroring add.
		super.update(form, requestContext);
		if(PdaFlagUtil.checkIsPdaLogin(requestContext.getRequest())){
			// 处理pad提交的时候
			String fdSubmitTypeId = requestContext.getParameter("fdSubmitTypeId");
			// Same conditions as in add, except the process is loaded by the form's fdId.
			if(StringUtil.isNotNull(fdSubmitTypeId) && isUserIdentity(fdSubmitTypeId)){
				// 处理pda提交的时候
				ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
				ProcessInstanceInfo load = processExecuteService.load(mainForm.getFdId());
				LbpmProcess processInstance = (LbpmProcess)load.getProcessInstance();
				SysOrgElement ele = getSysOrgCoreService().findByPrimaryKey(fdSubmitTypeId);
				processInstance.setFdIdentity(ele);
				AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
				accessManager.update(processInstance);
			}
		}
	}
	
	@Override
	public void addArchAutoFileModel(HttpServletRequest request, String fdId)
			throws Exception {
		// Archiving is on only when the config value is exactly the string "true".
		if(!"true".equals(SysArchivesConfig.newInstance().getSysArchEnabled())) { //启用归档
			return;
		}
		//判断所属模块是否归档
		if(!SysArchivesUtil.isStartFile("fssc/loan")) {
			return;
		}
		// fdId must have the form "docId,signature". For example, "a1,s9" gives document "a1" and
		// signature "s9". An fdId with no comma throws ArrayIndexOutOfBoundsException here.
		String sign = fdId.split(",")[1];  //签名
		FsscLoanRepayment  fsscLoanRepayment = (FsscLoanRepayment)findByPrimaryKey(fdId.split(",")[0]);
		FsscLoanReCategory template = fsscLoanRepayment.getDocTemplate();
		ISysArchivesFileTemplateService sysArchivesFileTemplateService = (ISysArchivesFileTemplateService)SpringBeanUtil.getBean("sysArchivesFileTemplateService");
		// The archive template is resolved from the document's category. When none is found,
		// nothing is archived.
		SysArchivesFileTemplate fileTemp = sysArchivesFileTemplateService.getFileTemplate(template, null);
		if(fileTemp == null){ //文档模板不存在，不能归档
			return;
		}
		SysArchivesParamModel paramModel = new SysArchivesParamModel();
		//----------设置是否自动打印为是------------
		paramModel.setAuto("1");
		// The main file is named after the document subject plus ".html".
		paramModel.setFileName(fsscLoanRepayment.getDocSubject()+".html");		
		// saveApproval is 1 only when the template's flag is true; null or false gives 0.
		int saveApproval = fileTemp.getFdSaveApproval() == null || !fileTemp.getFdSaveApproval() ? 0 : 1; //是否保存审批记录：1，保存，0，不保存
		String fdModelId = fsscLoanRepayment.getFdId();
		// Expires is three minutes from now (180 × 1000 ms). It travels in each URL together with
		// the signature.
		long expires = System.currentTimeMillis()+ 180 * 1000;
		String url = "/fssc/loan/fssc_loan_repayment/fsscLoanRepaymentArchives.do?method=printFileDocArchives&fdId=" + fdModelId +"&s_xform=default&saveApproval="+saveApproval+"&Signature="+sign+"&Expires="+expires;
		paramModel.setUrl(url);
		// Stays null when the document has neither cashier nor voucher data, so no extra pages are
		// archived.
		List<Map<String,String>> extendUrlList = null;
		
		// The cashier page is added first and the voucher page second. Each file is named subject
		// + "-" + the localized table name + ".html".
		boolean hasCarshier = getFsscCommonCashierPaymentService().checkHasCashier(fdModelId);
		if(hasCarshier) {
			extendUrlList = new ArrayList<Map<String,String>>();
		Map<String,String> extendUrl = new HashMap<String,String>();
		String carshierUrl = "/fssc/loan/fssc_loan_repayment/fsscLoanRepaymentArchives.do?method=printFileDocArchives&fdId=" + fdModelId +"&pageType=cashier&Signature="+sign+"&Expires="+expires;
		extendUrl.put("fileName", fsscLoanRepayment.getDocSubject() + "-" + ResourceUtil.getString("table.fsscCashierPaymentDetail", "fssc-cashier")+".html");
		extendUrl.put("url", carshierUrl);
		extendUrlList.add(extendUrl);

		}
		 
		boolean hasVoucher = getFsscCommonVoucherService().checkHasVoucher(fdModelId);

		if(hasVoucher) { 	
			 // Created here when no cashier page was added before.
			 if(extendUrlList==null){
					extendUrlList = new ArrayList<Map<String,String>>();
				}
			 
			Map<String,String> extendUrl = new HashMap<String,String>();
			String voucherUrl = "/fssc/loan/fssc_loan_repayment/fsscLoanRepaymentArchives.do?method=printFileDocArchives&fdId=" + fdModelId +"&pageType=voucher&Signature="+sign+"&Expires="+expires;
			extendUrl.put("fileName", fsscLoanRepayment.getDocSubject() + "-" + ResourceUtil.getString("table.fsscVoucherDetail", "fssc-voucher")+".html");
			extendUrl.put("url", voucherUrl);
			extendUrlList.add(extendUrl);
			}
		paramModel.setExtendUrlList(extendUrlList);
		// The signature is passed on alongside the parameter model.
		sysArchivesFileTemplateService.addArchAutoFileModel(request, fsscLoanRepayment, paramModel, fileTemp, sign);
	}
	
	@Override
	public void addArchFileModel(HttpServletRequest request, String fdId)
			throws Exception {
		if(!"true".equals(SysArchivesConfig.newInstance().getSysArchEnabled())) { //启用归档
			return;
		}
		//判断所属模块是否归档
		if(!SysArchivesUtil.isStartFile("fssc/loan")) {
			return;
		}
		// Only the part before the first comma is used as the document id. A plain id without a
		// comma also works, and no signature is read.
		FsscLoanRepayment  fsscLoanRepayment = (FsscLoanRepayment)findByPrimaryKey(fdId.split(",")[0]);
		FsscLoanReCategory template = fsscLoanRepayment.getDocTemplate();
		ISysArchivesFileTemplateService sysArchivesFileTemplateService = (ISysArchivesFileTemplateService)SpringBeanUtil.getBean("sysArchivesFileTemplateService");
		// A template placed on the request under "flieTemplate" wins. The category lookup is only
		// a fallback.
		SysArchivesFileTemplate fileTemp = (SysArchivesFileTemplate) request.getAttribute("flieTemplate");
		if(fileTemp == null) {
			fileTemp = sysArchivesFileTemplateService.getFileTemplate(template, null);
		}
		if(fileTemp == null){ //文档模板不存在，不能归档
			return;
		}
		SysArchivesParamModel paramModel = new SysArchivesParamModel();
		//----------设置是否自动打印为否------------
		paramModel.setAuto("0");
		// Same file naming as automatic archiving, but with auto set to "0".
		paramModel.setFileName(fsscLoanRepayment.getDocSubject()+".html");		
		int saveApproval = fileTemp.getFdSaveApproval() == null || !fileTemp.getFdSaveApproval() ? 0 : 1; //是否保存审批记录：1，保存，0，不保存
		String fdModelId = fsscLoanRepayment.getFdId();
		// The manual URLs use the regular printFileDoc action and carry no Signature or Expires.
		String url = "/fssc/loan/fssc_loan_repayment/fsscLoanRepayment.do?method=printFileDoc&fdId=" + fsscLoanRepayment.getFdId() +"&s_xform=default&saveApproval="+saveApproval;
		paramModel.setUrl(url);
		List<Map<String,String>> extendUrlList = null;
		boolean hasCarshier = getFsscCommonCashierPaymentService().checkHasCashier(fdId);
		if(hasCarshier) {
			 // The list is created for the cashier page and reused below if a voucher page is also
			 // present.
			 extendUrlList = new ArrayList<Map<String,String>>();
			 Map<String,String> extendUrl = new HashMap<String,String>();
			 String carshierUrl = "/fssc/loan/fssc_loan_repayment/fsscLoanRepayment.do?method=printFileDoc&fdId=" + fdModelId +"&pageType=cashier";
			 extendUrl.put("fileName", fsscLoanRepayment.getDocSubject() + "-" +  ResourceUtil.getString("table.fsscCashierPaymentDetail", "fssc-cashier")+".html");
			 extendUrl.put("url", carshierUrl);
			 extendUrlList.add(extendUrl);
		}
		 
		boolean hasVoucher = getFsscCommonVoucherService().checkHasVoucher(fdId);

		 if(hasVoucher) { 	
			 if(extendUrlList==null){
				extendUrlList = new ArrayList<Map<String,String>>();
			 }
			 Map<String,String> extendUrl = new HashMap<String,String>();
			 String voucherUrl = "/fssc/loan/fssc_loan_repayment/fsscLoanRepayment.do?method=printFileDoc&fdId=" + fdModelId +"&pageType=voucher";
			 extendUrl.put("fileName", fsscLoanRepayment.getDocSubject() + "-" +  ResourceUtil.getString("table.fsscVoucherDetail", "fssc-voucher")+".html");
			 extendUrl.put("url", voucherUrl);
			 extendUrlList.add(extendUrl);
		}
		paramModel.setExtendUrlList(extendUrlList);
		// The manual archive call takes no signature.
		sysArchivesFileTemplateService.addArchFileModel(request, fsscLoanRepayment, paramModel, fileTemp);
	}

}
