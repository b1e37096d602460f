/*
 * Accepts contract records that outside systems push as a JSON POST body, validates them, and
 * stores each accepted record as a ledger contract with its payment clauses. outsideLedgerContract
 * reads every field and checks it, using lookups through the contract and supplier services. It
 * gathers localized error text in one buffer instead of stopping at the first problem. Only when
 * that buffer stays empty does it pass the raw strings to addLedgerContract, which converts them,
 * resolves the linked supplier, people, departments and currency again, and saves through the
 * contract service. Both paths answer with a JSON object whose result is "0" on success and "1"
 * otherwise, with the reasons in errormsg.
 */
package com.selnotix.kmss.fssc.ledger.webservice.spring;

import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.base.service.IFsscBaseSupplierService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContractClause;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerContractService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.fssc.ledger.webservice.IFsscLedgerContractWebserviceService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 合同台账_restful接口服务类
 *
 */
@Controller
@RequestMapping(value = "/api/fssc-ledger/fsscLedgerContractWebserviceService", method = RequestMethod.POST)
@RestApi(docUrl = "/fssc/ledger/fssc_ledger_webservice/fsscLedgerContract_webserviceHelp.jsp", name = "fsscLedgerContractRestService", resourceKey = "fssc-ledger:fsscLedgerContractWebserviceService.title")
public class FsscLedgerContractWebserviceServiceImp implements IFsscLedgerContractWebserviceService {
    /**
     * Records the raw request body and any parse failure at info level.
     */
    private final Log logger = LogFactory.getLog(this.getClass());

    /**
     * Finds existing contracts, people, departments and currencies, and performs the final save.
     * It is set through its setter and must be in place before a request arrives.
     */
    private IFsscLedgerContractService fsscLedgerContractService;

    /**
     * Resolves suppliers by code, both to check the supplier during validation and to attach it
     * when saving.
     */
    private IFsscBaseSupplierService fsscBaseSupplierService;

    public void setFsscLedgerContractService(IFsscLedgerContractService fsscLedgerContractService) {
        this.fsscLedgerContractService = fsscLedgerContractService;
    }

    public void setFsscBaseSupplierService(IFsscBaseSupplierService fsscBaseSupplierService) {
        this.fsscBaseSupplierService = fsscBaseSupplierService;
    }

    /**
     * 外部系统调用合同录入接口
     *
     * @param jsonStr 合同数据JSON串
     * @return 处理结果JSON串
     * @throws Exception
     */
    @Override
    @ResponseBody
    @RequestMapping(value = "/outsideLedgerContract")
    public String outsideLedgerContract(@RequestBody String jsonStr) throws Exception {
        // The whole request body, with every field value, is written to the log before parsing.
        logger.info("请求的数据:" + jsonStr);
        // Every failed check appends its message here. An empty buffer at the end is the only path
        // to saving, so any appended text blocks the insert, including the module-closed notice.
        StringBuilder returnMsg = new StringBuilder();
        // 检查是否安装模块以及对应模块开关
        if (!FsscCommonUtil.checkHasModule("/fssc/ledger/") || !("1".equals(FsscBaseUtil.getSwitchValue("fdContractIsStart")))) {
            // Validation still runs after this notice, so the caller gets the closed message
            // together with any field errors.
            returnMsg.append(ResourceUtil.getString("message.ledgerContract.error.isClose", "fssc-ledger"));
        }
        // These are declared outside the try so that the values read inside can be handed to
        // addLedgerContract afterward. If parsing fails they stay null, but the buffer then holds
        // the error, so they are never passed on.
        JSONObject json = null;
        // Receives whatever validateDate records about dates. The response here is built from
        // returnMsg, not from this object.
        FsscBaseImportMessage message = new FsscBaseImportMessage();
        String fdContractName = null;
        String fdContractCode = null;
        String fdErpNo = null;
        String fdParentContractNo = null;
        String fdSupplierCode = null;
        String fdSignDate = null;
        String fdEffectDate = null;
        String fdContractType = null;
        String fdAgentCode = null;
        String fdContractDeptCode = null;
        String fdExecuteDeptDode = null;
        String fdCurrencySymbol = null;
        String fdContractAmount = null;
        String fdPerforBond = null;
        String fdContractSubject = null;
        String fdPrice = null;
        String fdPayedAmount = null;
        String fdUnpayAmount = null;
        String fdPayingAmount = null;
        String fdContractStatus = null;
        String fdReason = null;
        String fdLedgerType = null;
        String paymentCondition = null;
        try {
            // All keys are read before any check runs. With json-lib, getString throws when a key
            // is absent, so every listed key must be present, even if empty, including optional
            // ones such as fdPerforBond or fdReason. Otherwise the request fails as malformed JSON
            // in the catch below and none of the field checks run.
            json = JSONObject.fromObject(jsonStr);
            fdContractName = json.getString("fdContractName");
            fdContractCode = json.getString("fdContractCode");
            fdErpNo = json.getString("fdErpNo");
            fdParentContractNo = json.getString("fdParentContractNo");
            fdSupplierCode = json.getString("fdSupplierCode");
            fdSignDate = json.getString("fdSignDate");
            fdEffectDate = json.getString("fdEffectDate");
            fdContractType = json.getString("fdContractType");
            fdContractStatus = json.getString("fdContractStatus");
            fdLedgerType = json.getString("fdLedgerType");
            fdAgentCode = json.getString("fdAgentCode");
            fdContractDeptCode = json.getString("fdContractDeptCode");
            fdExecuteDeptDode = json.getString("fdExecuteDeptDode");
            fdCurrencySymbol = json.getString("fdCurrencySymbol");
            fdContractAmount = json.getString("fdContractAmount");
            fdPerforBond = json.getString("fdPerforBond");
            fdPayedAmount = json.getString("fdPayedAmount");
            fdUnpayAmount = json.getString("fdUnpayAmount");
            fdPayingAmount = json.getString("fdPayingAmount");
            fdPrice = json.getString("fdPrice");
            fdContractSubject = json.getString("fdContractSubject");
            fdReason = json.getString("fdReason");
            paymentCondition = json.getString("paymentCondition");

            // The checks run independently and in a fixed order, so one request can collect many
            // messages, and errormsg lists them in the order of these checks.
            if (StringUtil.isNull(fdContractName)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdContractName", "fssc-ledger"));
            }
            if (StringUtil.isNull(fdContractCode)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdContractCode", "fssc-ledger"));
            } else {   //保证唯一性
                // A code that already belongs to a stored contract gets the same message as a
                // blank code, so the text alone does not tell the two cases apart.
                FsscLedgerContract contract = fsscLedgerContractService.findContractByCode(fdContractCode);
                if (contract != null) {
                    returnMsg.append(ResourceUtil.getString("message.import.error.fdContractCode", "fssc-ledger"));
                }
            }
            if (StringUtil.isNull(fdSupplierCode)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdSupplier", "fssc-ledger"));
            } else {   //保证编号存在
                // Only existence matters here, and the second argument is passed as null.
                FsscBaseSupplier fsscBaseSupplier = fsscBaseSupplierService.findSupplierByCode(fdSupplierCode, null);
                if (fsscBaseSupplier == null) {
                    returnMsg.append(ResourceUtil.getString("message.import.error.fdSupplier", "fssc-ledger"));
                }
            }
            // This starts as the current time, so a blank sign date leaves it at now and the order
            // check below compares against now. A date that fails parsing sets it to null, which
            // skips that check.
            Date fdSignDate2 = new Date();
            if (StringUtil.isNull(fdSignDate)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdSignDate.format", "fssc-ledger"));
            } else {
                // A null result is treated as text that does not parse as a date.
                fdSignDate2 = FsscLedgerUtil.validateDate(fdSignDate, "fdSignDate",
                        "import", message);
                if (fdSignDate2 == null) {
                    returnMsg.append(ResourceUtil.getString("message.import.error.fdSignDate.format", "fssc-ledger"));
                }
            }
            Date fdEffectDate2 = new Date();
            if (StringUtil.isNull(fdEffectDate)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdEffectDate.format", "fssc-ledger"));
            } else {
                fdEffectDate2 = FsscLedgerUtil.validateDate(fdEffectDate, "fdEffectDate",
                        "import", message);
                if (fdEffectDate2 == null) {
                    returnMsg.append(ResourceUtil.getString("message.import.error.fdEffectDate.format", "fssc-ledger"));
                }
            }
            //保证签约日期不晚于生效日期
            if (fdSignDate2 != null && fdEffectDate2 != null && fdSignDate2.after(fdEffectDate2)) {
                // A sign date one day later than the effect date makes after() true and adds this
                // message, while equal dates pass. If the effect date is blank, the sign date is
                // compared with the current moment.
                returnMsg.append(ResourceUtil.getString("message.import.error.isBefore", "fssc-ledger"));
            }
            // Only the single codes "1" and "2" pass. Null or blank values and any other string
            // fail.
            if (StringUtil.isNull(fdContractType) || !fdContractType.matches("[12]")) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdContractType", "fssc-ledger"));
            }
            // The same rule applies here. Only a single code from "1" to "4" passes this check.
            if (StringUtil.isNull(fdContractStatus) || !fdContractStatus.matches("[1-4]")) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdContractStatus", "fssc-ledger"));
            }
            // Ledger type follows the same whole-value rule as contract type. "1" and "2" pass,
            // while "12" or " 1" fail because matches() needs the entire string to fit one
            // character class.
            if (StringUtil.isNull(fdLedgerType) || !fdLedgerType.matches("[12]")) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdLedgerType", "fssc-ledger"));
            }
            if (StringUtil.isNull(fdAgentCode)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdAgent", "fssc-ledger"));
            } else {
                // The agent code must resolve to a person. A non-blank code that matches nobody
                // gets the same message as a blank one.
                SysOrgPerson fdPerson = fsscLedgerContractService.getPersonByCode(fdAgentCode);
                if (fdPerson == null) {
                    returnMsg.append(ResourceUtil.getString("message.import.error.fdAgent", "fssc-ledger"));
                }
            }
            if (StringUtil.isNull(fdContractDeptCode)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdContractDept", "fssc-ledger"));
            } else {
                // Both departments are resolved by number through the same lookup, so the contract
                // department and the executing department follow one rule.
                SysOrgElement fdContractDept = fsscLedgerContractService.getElementByFdNo(fdContractDeptCode);
                if (fdContractDept == null) {
                    returnMsg.append(ResourceUtil.getString("message.import.error.fdContractDept", "fssc-ledger"));
                }
            }
            if (StringUtil.isNull(fdExecuteDeptDode)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdExecuteDept", "fssc-ledger"));
            } else {
                SysOrgElement fdExecuteDept = fsscLedgerContractService.getElementByFdNo(fdExecuteDeptDode);
                if (fdExecuteDept == null) {
                    returnMsg.append(ResourceUtil.getString("message.import.error.fdExecuteDept", "fssc-ledger"));
                }
            }
            // The contract amount is required and must pass validateDoubleType. The other amounts
            // below are optional and are checked only when non-blank.
            if (StringUtil.isNull(fdContractAmount) || !FsscLedgerUtil.validateDoubleType(fdContractAmount)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdContractAmount", "fssc-ledger"));
            }
            //履约保证金
            if (StringUtil.isNotNull(fdPerforBond) && !FsscLedgerUtil.validateDoubleType(fdPerforBond)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdPerforBond", "fssc-ledger"));
            }
            //单价
            if (StringUtil.isNotNull(fdPrice) && !FsscLedgerUtil.validateDoubleType(fdPrice)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdPrice", "fssc-ledger"));
            }
            // Contract type "1" may not carry a unit price. Type "1" with any non-blank price adds
            // no_price even when the price is a valid number, while type "2" accepts a price.
            if ("1".equals(fdContractType) && StringUtil.isNotNull(fdPrice)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.no_price", "fssc-ledger"));
            }
            //已付款金额
            if (StringUtil.isNotNull(fdPayedAmount) && !FsscLedgerUtil.validateDoubleType(fdPayedAmount)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdPayedAmount", "fssc-ledger"));
            }
            //未付款金额
            if (StringUtil.isNotNull(fdUnpayAmount) && !FsscLedgerUtil.validateDoubleType(fdUnpayAmount)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdUnpayAmount", "fssc-ledger"));
            }
            //付款中金额
            if (StringUtil.isNotNull(fdPayingAmount) && !FsscLedgerUtil.validateDoubleType(fdPayingAmount)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdPayingAmount", "fssc-ledger"));
            }
            if (StringUtil.isNull(fdCurrencySymbol)) {
                returnMsg.append(ResourceUtil.getString("message.import.error.fdCurrency", "fssc-ledger"));
            } else {//保证币种存在
                // An unknown currency sign is an error here, so the CNY fallback in
                // addLedgerContract is not reached for a sign that fails this lookup.
                FsscBaseCurrency fsBaseCurrency = fsscLedgerContractService.findCurrencyBySign(fdCurrencySymbol);
                if (fsBaseCurrency == null) {
                    returnMsg.append(ResourceUtil.getString("message.import.error.fdCurrency", "fssc-ledger"));
                }
            }
            if (StringUtil.isNotNull(paymentCondition)) {
                // The string must parse as a JSON array whose elements are objects. Anything else
                // throws and is reported through the catch as malformed JSON.
                JSONArray paymentJson = JSONArray.fromObject(paymentCondition);
                if (paymentJson.size() > 0) {
                    for (int i = 0; i < paymentJson.size(); i++) {
                        JSONObject payment = paymentJson.getJSONObject(i);
                        // Each row must contain the fdPaymentDate, fdPaymentRatio,
                        // fdPaymentAmount, fdLeftMoney and fdPaymentMethod keys, because a missing
                        // key throws from getString. fdPaymentPeriod and fdClause are not checked
                        // in this loop.
                        if (StringUtil.isNull(payment.getString("fdPaymentDate"))) {
                            // %rowNum% becomes the 1-based position. i + 1 is added before the
                            // string join, so the third element, where i = 2, shows as "3" and not
                            // "21".
                            returnMsg.append(ResourceUtil.getString("message.outside.error" +
                                    ".fdPaymentDate.format", "fssc-ledger").replace("%rowNum%", i + 1 + ""));
                        } else {
                            Date paymentDate = FsscLedgerUtil.validateDate(payment.getString("fdPaymentDate"), "fdPaymentDate",
                                    "import", message);
                            if (paymentDate == null) {
                                returnMsg.append(ResourceUtil.getString("message.outside.error" +
                                        ".fdPaymentDate.format", "fssc-ledger").replace("%rowNum%", i + 1 + ""));
                            }
                        }
                        // Ratio, amount and left money must be non-blank and pass
                        // validateDoubleType. The payment method below only needs to be non-blank.
                        if (StringUtil.isNull(payment.getString("fdPaymentRatio")) || !FsscLedgerUtil.validateDoubleType(payment.getString("fdPaymentRatio"))) {
                            returnMsg.append(ResourceUtil.getString("message.outside.error" +
                                    ".fdPaymentRatio", "fssc-ledger").replace("%rowNum%", i + 1 + ""));
                        }
                        if (StringUtil.isNull(payment.getString("fdPaymentAmount")) || !FsscLedgerUtil.validateDoubleType(payment.getString("fdPaymentAmount"))) {
                            returnMsg.append(ResourceUtil.getString("message.outside.error" +
                                    ".fdPaymentAmount", "fssc-ledger").replace("%rowNum%", i + 1 + ""));
                        }
                        if (StringUtil.isNull(payment.getString("fdLeftMoney")) || !FsscLedgerUtil.validateDoubleType(payment.getString("fdLeftMoney"))) {
                            returnMsg.append(ResourceUtil.getString("message.outside.error" +
                                    ".fdLeftMoney", "fssc-ledger").replace("%rowNum%", i + 1 + ""));
                        }
                        if (StringUtil.isNull(payment.getString("fdPaymentMethod"))) {
                            returnMsg.append(ResourceUtil.getString("message.outside.error" +
                                    ".fdPaymentMethod", "fssc-ledger").replace("%rowNum%", i + 1 + ""));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception above lands here, whether from parsing, from a missing key or from a
            // service lookup. Its text is appended, which guarantees an error response.
            e.printStackTrace();
            logger.info("传输的JSON串格式不正确" + e);
            returnMsg.append("传输的JSON串格式不正确,详细 :" + e);
        }
        JSONObject retJson = new JSONObject();
        // A non-empty buffer means at least one check failed, so the response carries result "1"
        // and all collected messages joined in check order.
        if (StringUtil.isNotNull(returnMsg.toString())) {
            retJson.put("result", "1");
            retJson.put("errormsg", returnMsg.toString());
        } else {
            // This is reached only when no check failed. The raw strings are passed, not the
            // parsed dates or the looked-up entities, so addLedgerContract parses and looks them
            // up again.
            retJson = addLedgerContract(fdContractName, fdContractCode, fdErpNo,
                    fdParentContractNo, fdSupplierCode, fdSignDate, fdEffectDate, fdContractType, fdAgentCode, fdContractDeptCode,
                    fdExecuteDeptDode, fdCurrencySymbol, fdContractAmount, fdPerforBond, fdContractSubject, fdPrice,
                    fdPayedAmount, fdUnpayAmount, fdPayingAmount, fdContractStatus, fdReason, fdLedgerType, paymentCondition);
        }
        return retJson.toString();
    }

    /**
     * Builds and saves one ledger contract from raw strings. A field is copied only when it is
     * non-blank, and a reference only when its lookup succeeds, so a failing value leaves the
     * field unset instead of raising an error. Clause rows are built from paymentCondition in
     * array order. Any exception returns result "1" with the exception text. This includes a
     * number that Double.parseDouble rejects, a missing clause key, or a failure inside the save.
     */
    public JSONObject addLedgerContract(String fdContractName, String fdContractCode, String fdErpNo,
                                        String fdParentContractNo, String fdSupplierCode, String fdSignDate, String fdEffectDate, String fdContractType,
                                        String fdAgentCode, String fdContractDeptCode, String fdExecuteDeptDode, String fdCurrencySymbol,
                                        String fdContractAmount, String fdPerforBond, String fdContractSubject, String fdPrice,
                                        String fdPayedAmount, String fdUnpayAmount, String fdPayingAmount, String fdContractStatus,
                                        String fdReason, String fdLedgerType, String paymentCondition) {
        // The result is "0" with an empty errormsg when the save succeeded, otherwise "1".
        JSONObject rtn = new JSONObject();
        // A separate holder for validateDate; nothing in this method reads it back.
        FsscBaseImportMessage message = new FsscBaseImportMessage();
        FsscLedgerContractClause contractClause = null;
        // Filled in array order and attached to the contract only when paymentCondition is
        // non-blank. An empty array attaches an empty list.
        List<FsscLedgerContractClause> contractClauseList = new ArrayList<>();
        try {
            FsscLedgerContract fsscLedgerContract = new FsscLedgerContract();
            if (StringUtil.isNotNull(fdContractName)) {
                fsscLedgerContract.setFdContractName(fdContractName);
            }
            if (StringUtil.isNotNull(fdContractCode)) {
                fsscLedgerContract.setFdContractCode(fdContractCode);
            }
            if (StringUtil.isNotNull(fdErpNo)) {
                fsscLedgerContract.setFdErpNo(fdErpNo);
            }
            if (StringUtil.isNotNull(fdParentContractNo)) {
                fsscLedgerContract.setFdParentContractNo(fdParentContractNo);
            }
            if (StringUtil.isNotNull(fdSupplierCode)) {
                // The supplier is fetched again rather than reused from validation. A code with no
                // match leaves the supplier unset.
                FsscBaseSupplier fsscBaseSupplier = fsscBaseSupplierService.findSupplierByCode(fdSupplierCode, null);
                if (fsscBaseSupplier != null) {
                    fsscLedgerContract.setFdSupplier(fsscBaseSupplier);
                }
            }
            if (StringUtil.isNotNull(fdSignDate)) {
                Date fdSignDate2 = FsscLedgerUtil.validateDate(fdSignDate, "fdSignDate",
                        "import", message);
                if (fdSignDate2 != null) {
                    fsscLedgerContract.setFdSignDate(fdSignDate2);
                }
            }
            if (StringUtil.isNotNull(fdEffectDate)) {
                Date fdEffectDate2 = FsscLedgerUtil.validateDate(fdEffectDate, "fdEffectDate",
                        "import", message);
                if (fdEffectDate2 != null) {
                    fsscLedgerContract.setFdEffectDate(fdEffectDate2);
                }
            }
            // A substring test applies here. Failing values leave the
            // field unset rather than raising an error.
            if (StringUtil.isNotNull(fdContractType) && ("12".contains(fdContractType))) {
                fsscLedgerContract.setFdContractType(fdContractType);
            }
            // Values such as "23" or "234" are substrings of "1234" and would be stored.
            // outsideLedgerContract forwards only single codes that it has already checked.
            if (StringUtil.isNotNull(fdContractStatus) && "1234".contains(fdContractStatus)) {
                fsscLedgerContract.setFdContractStatus(fdContractStatus);
            }

            if (StringUtil.isNotNull(fdLedgerType) && ("12".contains(fdLedgerType))) {
                fsscLedgerContract.setFdLedgerType(fdLedgerType);
            }


            // People and departments are resolved the same way as in validation. A lookup that
            // returns null leaves the reference empty without any error.
            if (StringUtil.isNotNull(fdAgentCode)) {
                SysOrgPerson person = fsscLedgerContractService.getPersonByCode(fdAgentCode);
                if (person != null) {
                    fsscLedgerContract.setFdAgent(person);
                }
            }
            if (StringUtil.isNotNull(fdContractDeptCode)) {
                SysOrgElement fdContractDept = fsscLedgerContractService.getElementByFdNo(fdContractDeptCode);
                if (fdContractDept != null) {
                    fsscLedgerContract.setFdContractDept(fdContractDept);
                }
            }
            if (StringUtil.isNotNull(fdExecuteDeptDode)) {
                SysOrgElement fdExecuteDept = fsscLedgerContractService.getElementByFdNo(fdExecuteDeptDode);
                if (fdExecuteDept != null) {
                    fsscLedgerContract.setFdExecuteDept(fdExecuteDept);
                }
            }
            if (StringUtil.isNotNull(fdCurrencySymbol)) {//币种不存在时默认CNY
                FsscBaseCurrency fsscBaseCurrency = fsscLedgerContractService.findCurrencyBySign(fdCurrencySymbol);
                if (fsscBaseCurrency == null) {
                    // An unknown sign falls back to the CNY currency, and if that lookup also
                    // returns null, the currency is set to null. A blank sign leaves the currency
                    // unset.
                    fsscBaseCurrency = fsscLedgerContractService.findCurrencyBySign("CNY");
                }
                fsscLedgerContract.setFdCurrency(fsscBaseCurrency);
            }
            if (StringUtil.isNotNull(fdContractAmount) && FsscLedgerUtil.validateDoubleType(fdContractAmount)) {
                fsscLedgerContract.setFdContractAmount(Double.parseDouble(fdContractAmount));
            }
            // Unlike the contract amount, these optional amounts are parsed without
            // validateDoubleType. A value that does not parse throws NumberFormatException and
            // ends in the catch with result "1", which is why outsideLedgerContract checks them
            // first.
            if (StringUtil.isNotNull(fdPerforBond)) {
                fsscLedgerContract.setFdPerforBond(Double.parseDouble(fdPerforBond));
            }
            if (StringUtil.isNotNull(fdPayedAmount)) {
                fsscLedgerContract.setFdPayedAmount(Double.parseDouble(fdPayedAmount));
            }
            if (StringUtil.isNotNull(fdUnpayAmount)) {
                fsscLedgerContract.setFdUnpayAmount(Double.parseDouble(fdUnpayAmount));
            }
            if (StringUtil.isNotNull(fdPayingAmount)) {
                fsscLedgerContract.setFdPayingAmount(Double.parseDouble(fdPayingAmount));
            }
            if (StringUtil.isNotNull(fdPrice)) {
                fsscLedgerContract.setFdPrice(Double.parseDouble(fdPrice));
            }
            if (StringUtil.isNotNull(fdContractSubject)) {
                fsscLedgerContract.setFdContractSubject(fdContractSubject);
            }
            if (StringUtil.isNotNull(fdReason)) {
                fsscLedgerContract.setFdReason(fdReason);
            }

            if (StringUtil.isNotNull(paymentCondition)) {
                JSONArray paymentJson = JSONArray.fromObject(paymentCondition);
                if (paymentJson.size() > 0) {
                    for (int i = 0; i < paymentJson.size(); i++) {
                        JSONObject payment = paymentJson.getJSONObject(i);
                        // Each element gets its own new clause, so rows share no state. Its
                        // setters run only for non-blank, valid values.
                        contractClause = new FsscLedgerContractClause();
                        // fdPaymentPeriod and fdClause are also read with getString, so every row
                        // must contain these keys too, or the exception returns result "1".
                        if (StringUtil.isNotNull(payment.getString("fdPaymentPeriod"))) {
                            contractClause.setFdPaymentPeriod(payment.getString("fdPaymentPeriod"));
                        }
                        if (StringUtil.isNotNull(payment.getString("fdClause"))) {
                            contractClause.setFdClause(payment.getString("fdClause"));
                        }
                        if (StringUtil.isNotNull(payment.getString("fdPaymentDate"))) {
                            Date paymentDate = FsscLedgerUtil.validateDate(payment.getString("fdPaymentDate"), "fdPaymentDate",
                                    "import", message);
                            if (paymentDate != null) {
                                contractClause.setFdPaymentDate(paymentDate);
                            }
                        }
                        if (StringUtil.isNotNull(payment.getString("fdPaymentRatio")) && FsscLedgerUtil.validateDoubleType(payment.getString("fdPaymentRatio"))) {
                            contractClause.setFdPaymentRatio(Double.parseDouble(payment.getString("fdPaymentRatio")));
                        }
                        // The payment amount must be set before the left-money block below,
                        // because that block reads it back from the clause.
                        if (StringUtil.isNotNull(payment.getString("fdPaymentAmount")) && FsscLedgerUtil.validateDoubleType(payment.getString("fdPaymentAmount"))) {
                            contractClause.setFdPaymentAmount(Double.parseDouble(payment.getString("fdPaymentAmount")));
                        }
                        if (StringUtil.isNotNull(payment.getString("fdLeftMoney")) && FsscLedgerUtil.validateDoubleType(payment.getString("fdLeftMoney"))) {
                            contractClause.setFdLeftMoney(Double.parseDouble(payment.getString("fdLeftMoney")));
                            // The paid part is the payment amount minus the left money, floored at
                            // zero. For example, an amount of 1000 with 300 left gives 700, and an
                            // amount of 200 with 500 left gives 0. A row whose amount was absent
                            // or invalid also gives 0. Nothing is stored unless the left money is
                            // valid.
                            Double fdPaymentMoney = 0.0;
                            if (contractClause.getFdPaymentAmount() != null && FsscLedgerUtil.doubleSub(contractClause.getFdPaymentAmount(), contractClause.getFdLeftMoney()) > 0) {
                                fdPaymentMoney = FsscLedgerUtil.doubleSub(contractClause.getFdPaymentAmount(), contractClause.getFdLeftMoney());
                            }
                            contractClause.setFdPaymentMoney(fdPaymentMoney);
                        }
                        if (StringUtil.isNotNull(payment.getString("fdPaymentMethod"))) {
                            contractClause.setFdPaymentMethod(payment.getString("fdPaymentMethod"));
                        }
                        contractClauseList.add(contractClause);
                    }
                }
                fsscLedgerContract.setFdDetailList(contractClauseList);
            }
            // The contract is saved through the contract service with its clauses attached, and a
            // failure there is caught below.
            fsscLedgerContractService.add(fsscLedgerContract);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text becomes errormsg, so the caller sees the Java exception type and
            // its message.
            rtn.put("result", "1");
            rtn.put("errormsg", e.toString());
            return rtn;
        }
        rtn.put("result", "0");
        rtn.put("errormsg", "");
        return rtn;
    }
}
