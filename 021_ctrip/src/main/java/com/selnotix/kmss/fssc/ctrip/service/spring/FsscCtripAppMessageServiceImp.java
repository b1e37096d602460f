/*
 * Opens a single sign-on session with the corporate travel booking service for a business
 * document, for flights, trains or hotels, on PC or mobile. Each booking endpoint reads fdId and
 * modelType from the request. It loads that entity through getModel and its field mapping through
 * getCtripFiledMapping, then evaluates the mapping's formulas against the entity to get the
 * document number, company id and list of detail numbers. The chosen detail and a search type go
 * to getSSOLoginContent or getSSOLoginContentOfMobile, which fetch a ticket with the company's app
 * credentials, sign a login request for the current user and return the service's reply. writeText
 * then sends that reply, or nothing when it is null, back to the client.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAppMessage;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripModel;
import com.selnotix.kmss.fssc.ctrip.model.SSOH5LoginModel;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAppMessageService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripCityService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripFiledMappingService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripModelService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripAppUtil;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import corp.openapicalls.contract.ssologin.SSOLoginModel;
import corp.openapicalls.contract.ssologin.TicketModelResponse;
import corp.openapicalls.service.ssologin.SSOLoginService;
import corp.openapicalls.service.ticket.CorpTicketService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the standard model and form handling from ExtendDataServiceImp and adds six booking
 * endpoints. The model and mapping services come in through setters, while the notify service is
 * looked up lazily from the container.
 */
public class FsscCtripAppMessageServiceImp extends ExtendDataServiceImp
        implements IFsscCtripAppMessageService {
    private static final Logger logger = LoggerFactory
            .getLogger(FsscCtripAppMessageServiceImp.class);

    /**
     * Left null until getSysNotifyMainCoreService first runs; it is not injected through a setter.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    private IFsscCtripCityService fsscCtripCityService;

    /**
     * Read by getCtripFiledMapping to find the configuration for an entity class, so it must be
     * injected before any booking endpoint is called.
     */
    private IFsscCtripModelService fsscCtripModelService;

    /**
     * Queried by getCtripFiledMapping for the mappings of a template; it must be set before any
     * booking call.
     */
    private IFsscCtripFiledMappingService fsscCtripFiledMappingService;

    /**
     * Hands the whole form-to-model conversion to the parent and returns the parent's result.
     */
    @Override
    public IBaseModel convertBizFormToModel(IExtendForm extendForm,
            IBaseModel modelObj, ConvertorContext convertContext)
                    throws Exception {
        modelObj = super.convertBizFormToModel(extendForm, modelObj,
                convertContext);
        if (modelObj instanceof FsscCtripAppMessage) {
            FsscCtripAppMessage modelObj1 = (FsscCtripAppMessage) modelObj;
        }
        return modelObj;
    }

    /**
     * Builds a new message stamped with the current time and the current user as creator, then
     * passes it to FsscCtripUtil.initModelFromRequest together with the request context, after the
     * stamps are set.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        FsscCtripAppMessage fsscCtripAppMessage = new FsscCtripAppMessage();
        fsscCtripAppMessage.setDocCreateTime(new Date());
        fsscCtripAppMessage.setDocCreator(UserUtil.getUser());
        FsscCtripUtil.initModelFromRequest(fsscCtripAppMessage,
                requestContext);
        return fsscCtripAppMessage;
    }

    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        FsscCtripAppMessage fsscCtripAppMessage = (FsscCtripAppMessage) model;

    }

    /**
     * Looks the bean up by name on first use and caches it in the field, so later calls return the
     * cached instance without asking the container again.
     */
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    /**
     * A null argument makes the setter fall back to the container bean named fsscCtripCityService,
     * so the field is filled even when injection passes nothing.
     */
    public void setFsscCtripCityService(
            IFsscCtripCityService fsscCtripCityService) {
        if (fsscCtripCityService == null) {
            fsscCtripCityService = (IFsscCtripCityService) SpringBeanUtil
                    .getBean("fsscCtripCityService");
        }
        this.fsscCtripCityService = fsscCtripCityService;
    }

    public void setFsscCtripModelService(
            IFsscCtripModelService fsscCtripModelService) {
        this.fsscCtripModelService = fsscCtripModelService;
    }

    public void setFsscCtripFiledMappingService(
            IFsscCtripFiledMappingService fsscCtripFiledMappingService) {
        this.fsscCtripFiledMappingService = fsscCtripFiledMappingService;
    }

    /**
     * Flight booking on PC: passes a null search type, which getSSOLoginContent sends to the
     * flight page. Nothing is written when the mapping list is empty, its first entry is null, or
     * the entity is not found.
     */
    @Override
    public void bookPlaneTicketOfPlane(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        List<FsscCtripFiledMapping> mappingList = getCtripFiledMapping(request);
        IExtendDataModel model = getModel(request);

        // Only the first mapping of the template is used, even when the query returns several.
        if (!ArrayUtil.isEmpty(mappingList) && mappingList.get(0) != null
                && model != null) {
            FsscCtripFiledMapping mapping = mappingList.get(0);

            // The mapping fields hold formula scripts; the parser evaluates them against the
            // loaded entity, the detail script yielding a list of strings.
            FormulaParser parser = FormulaParser.getInstance(model);
            // 单据号
            String docNumber = (String) parser
                    .parseValueScript(mapping.getFdApprovalNumber(), "String");
            // 公司id
            String fdCompanyId = (String) parser
                    .parseValueScript(mapping.getFdCompanyId(), "String");
            // 明细id
            ArrayList<String> fdDetailNoList = (ArrayList<String>) parser
                    .parseValueScript(mapping.getFdDetailNo(), "String[]");
            // detailNo picks an entry of that list by zero-based index and defaults to 0 when
            // absent; a non-numeric value makes Integer.parseInt throw NumberFormatException out
            // of this method.
            String fdDetailNo = request.getParameter("detailNo");
            fdDetailNo = StringUtil.isNotNull(fdDetailNo) ? fdDetailNo : "0";

            // With list ["1","2"] and detailNo 1 the detail passed is "2". With an empty list, or
            // an index at or past its end, an empty detail is passed, which getSSOLoginContent
            // turns into null, so the body stays empty.
            String responseText = getSSOLoginContent(fdCompanyId, docNumber,
                    !ArrayUtil.isEmpty(fdDetailNoList)
                            && fdDetailNoList.size() > Integer
                                    .parseInt(fdDetailNo)
                                            ? fdDetailNoList.get(
                                                    Integer.parseInt(fdDetailNo))
                                            : "",
                    null);

            writeText(response, responseText);
        }
    }

    /**
     * 订车票
     */
    @Override
    public void bookTicketOfTrain(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        List<FsscCtripFiledMapping> mappingList = getCtripFiledMapping(request);
        IExtendDataModel model = getModel(request);

        if (!ArrayUtil.isEmpty(mappingList) && mappingList.get(0) != null
                && model != null) {
            FsscCtripFiledMapping mapping = mappingList.get(0);

            FormulaParser parser = FormulaParser.getInstance(model);
            // 单据号
            String docNumber = (String) parser
                    .parseValueScript(mapping.getFdApprovalNumber(), "String");
            // 公司id
            String fdCompanyId = (String) parser
                    .parseValueScript(mapping.getFdCompanyId(), "String");
            // 明细id
            ArrayList<String> fdDetailNoList = (ArrayList<String>) parser
                    .parseValueScript(mapping.getFdDetailNo(), "String[]");
            String fdDetailNo = request.getParameter("detailNo");
            fdDetailNo = StringUtil.isNotNull(fdDetailNo) ? fdDetailNo : "0";

            // Same flow as the flight endpoint; search type 5 makes getSSOLoginContent use the
            // train page as the back URL.
            String responseText = getSSOLoginContent(fdCompanyId, docNumber,
                    !ArrayUtil.isEmpty(fdDetailNoList)
                            && fdDetailNoList.size() > Integer
                                    .parseInt(fdDetailNo)
                                            ? fdDetailNoList.get(
                                                    Integer.parseInt(fdDetailNo))
                                            : "",
                    "5");

            writeText(response, responseText);
        }
    }

    /**
     * 订宾馆
     */
    @Override
    public void bookTicketOfHotel(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        List<FsscCtripFiledMapping> mappingList = getCtripFiledMapping(request);
        IExtendDataModel model = getModel(request);

        if (!ArrayUtil.isEmpty(mappingList) && mappingList.get(0) != null
                && model != null) {
            FsscCtripFiledMapping mapping = mappingList.get(0);

            FormulaParser parser = FormulaParser.getInstance(model);
            // 单据号
            String docNumber = (String) parser
                    .parseValueScript(mapping.getFdApprovalNumber(), "String");
            // 公司id
            String fdCompanyId = (String) parser
                    .parseValueScript(mapping.getFdCompanyId(), "String");
            // 明细id
            ArrayList<String> fdDetailNoList = (ArrayList<String>) parser
                    .parseValueScript(mapping.getFdDetailNo(), "String[]");
            String fdDetailNo = request.getParameter("detailNo");
            fdDetailNo = StringUtil.isNotNull(fdDetailNo) ? fdDetailNo : "0";

            // Same flow again; search type 3 selects the hotel page.
            String responseText = getSSOLoginContent(fdCompanyId, docNumber,
                    !ArrayUtil.isEmpty(fdDetailNoList)
                            && fdDetailNoList.size() > Integer
                                    .parseInt(fdDetailNo)
                                            ? fdDetailNoList.get(
                                                    Integer.parseInt(fdDetailNo))
                                            : "",
                    "3");

            writeText(response, responseText);
        }
    }

    /**
     * Sets the UTF-8 charset and writes the text, if any. The charset must be set before
     * getWriter() is called, or the servlet container ignores it for this writer.
     */
    private void writeText(HttpServletResponse response, String text)
            throws IOException {
        response.setCharacterEncoding("UTF-8");
        // A null reply, from a failed ticket or a rejected detail, leaves the body empty while the
        // charset is still set.
        if (text != null) {
            response.getWriter().write(text);
        }
    }

    /**
     * Loads the entity whose class is named by modelType and whose fdId matches. It returns null
     * when modelType is missing or does not match the class-name pattern, or when no row is found.
     */
    public IExtendDataModel getModel(HttpServletRequest request)
            throws Exception {
        String fdId = request.getParameter("fdId");
        String modelType = request.getParameter("modelType");
        IExtendDataModel model = null;
        // 实体名直接拼入HQL，只接受类名形式的值
        if (modelType == null || !modelType.matches("[\\w.$]+")) {
            return model;
        }
        // Only the entity name is spliced into the query text, while the id is bound as a named
        // parameter. If several rows match, the first one is used.
        List list = getBaseDao().getHibernateSession()
                .createQuery(new StringBuilder("select t from ").append(modelType)
                        .append(" t where t.fdId=:fdId").toString())
                .setParameter("fdId", fdId).list();
        if (!ArrayUtil.isEmpty(list)) {
            model = (IExtendDataModel) list.get(0);
        }
        return model;
    }

    /**
     * 根据request获取对应映射关系
     */
    public List<FsscCtripFiledMapping> getCtripFiledMapping(
            HttpServletRequest request) throws Exception {
        // Starts empty, so each early exit returns an empty list rather than null.
        List<FsscCtripFiledMapping> mappingList = new ArrayList<>();
        String fdId = request.getParameter("fdId");
        String modelType = request.getParameter("modelType");
        IExtendDataModel model = null;
        // 实体名直接拼入HQL，只接受类名形式的值
        if (modelType == null || !modelType.matches("[\\w.$]+")) {
            return mappingList;
        }
        // Loads the entity by the same rules as getModel, so each booking call runs this query
        // twice.
        List list = getBaseDao().getHibernateSession()
                .createQuery(new StringBuilder("select t from ").append(modelType)
                        .append(" t where t.fdId=:fdId").toString())
                .setParameter("fdId", fdId).list();
        if (!ArrayUtil.isEmpty(list)) {
            model = (IExtendDataModel) list.get(0);
            // The entity's class name keys the configuration lookup; with no configuration found,
            // the empty list is returned.
            String fdModelName = ModelUtil.getModelClassName(model);
            FsscCtripModel fsscCtripModel = fsscCtripModelService
                    .findModelByModelName(fdModelName);

            if (fsscCtripModel != null) {
                String fdTemplateId = "";
                // fdCateKey names the entity property holding its template. The property is read
                // only when it is writable and non-null, and the template's fdId becomes the key
                // for the mapping query. Otherwise fdTemplateId stays empty and the query runs
                // with that value.
                if (PropertyUtils.isWriteable(model,
                        fsscCtripModel.getFdCateKey())
                        && PropertyUtils.getProperty(model,
                                fsscCtripModel.getFdCateKey()) != null) {
                    // 文档模板
                    Object docTemplate = PropertyUtils.getProperty(model,
                            fsscCtripModel.getFdCateKey());
                    if (docTemplate != null) {
                        fdTemplateId = (String) PropertyUtils
                                .getProperty(docTemplate, "fdId");
                    }
                }

                HQLInfo hqlInfo = new HQLInfo();
                hqlInfo.setWhereBlock(
                        "fsscCtripFiledMapping.docTemplateId=:docTemplateId");
                hqlInfo.setParameter("docTemplateId", fdTemplateId);

                // 按模板查询字段映射
                mappingList = fsscCtripFiledMappingService.findList(hqlInfo);
            }

        }

        return mappingList;
    }

    /**
     * 携程单点登录（PC端），按类型进入机票、火车票或酒店预订页
     * 
     * @param searchType
     *            null:机票，5：火车票，3：酒店
     */
    private String getSSOLoginContent(String fdCompanyId, String docNumber,
            String fdDetailNo, String searchType) throws Exception {

        // Requests an SSO ticket with the app key and secret configured for the company; the
        // remaining arguments go to the client library as written.
        TicketModelResponse ticketResponse = CorpTicketService.getSSOLoginTicket(
                FsscCtripAppUtil.getAppKey(fdCompanyId),
                FsscCtripAppUtil.getAppSecurity(fdCompanyId), "1.0", 1, 1);

        // Only a successful ticket leads to a login. A failed reply is logged as JSON and a null
        // reply is passed over, and both return null.
        if (ticketResponse != null && ticketResponse.getSuccess()) {

            SSOLoginService loginService = new SSOLoginService();

            SSOLoginModel request = new SSOLoginModel();

            // 当前登录用户
            SysOrgPerson loginUser = UserUtil.getUser();
            FormulaParser parserPerson = FormulaParser.getInstance(loginUser);

            // The employee id comes from a formula configured per company and evaluated against
            // the current user.
            String fdEmployeeID = (String) parserPerson.parseValueScript(
                    FsscCtripAppUtil.getEmployeeId(fdCompanyId), "String");
            request.setAppKey(FsscCtripAppUtil.getAppKey(fdCompanyId));
            request.setAppSecurity(FsscCtripAppUtil.getAppSecurity(fdCompanyId));
            request.setTicket(ticketResponse.getToken());
            request.setEmployeeID(fdEmployeeID);
            // TA joins the document number to a two-digit detail: one digit is zero-padded, so
            // document X with detail 3 gives X_03 and detail 12 gives X_12. An empty detail, or
            // one of three or more characters, returns null before any signature is built.
            if (fdDetailNo.length() == 1 || fdDetailNo.length() == 2) {
                if (fdDetailNo.length() == 1) {
                    request.setTA(docNumber + "_" + "0" + fdDetailNo);
                } else {
                    request.setTA(docNumber + "_" + fdDetailNo);
                }
            } else {
                return null;
            }
            // 签名=MD5(AppKey+EmployeeID+单据号+签名类型0+MD5(AppSecurity))
            request.setSignature(
                    MD5Util.getMD5String(FsscCtripAppUtil.getAppKey(fdCompanyId)
                            + fdEmployeeID + docNumber + "0"
                            + MD5Util.getMD5String(FsscCtripAppUtil.getAppSecurity(fdCompanyId))));
            // Any search type other than 5 or 3, null included, gets the flight page as its back
            // URL.
            if ("5".equals(searchType)) {
                request.setBackurl("https://ct.ctrip.com/trainsite/index?language=cn");// 订车票
            } else if ("3".equals(searchType)) {
                request.setBackurl("https://ct.ctrip.com/hotel-online/home/?reslang=cn");// 订宾馆
            } else {
                request.setBackurl("https://ct.ctrip.com/flight/home/?reslang=cn");// 机票
            }

            // Returns the reply text of the SSO service, which the caller writes to the response
            // unchanged.
            return loginService.SSOLogin(request);
        } else if (ticketResponse != null) {
            logger.error(new StringBuilder("get ssologin ticket failed,error message:")
                    .append(JSONObject.toJSONString(ticketResponse)).toString());
        }
        return null;
    }

    /**
     * Mobile counterpart of the flight endpoint: the same mapping lookup and detail selection,
     * with the login going through the H5 path.
     */
    @Override
    public void bookPlaneTicketOfPlaneMobile(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        List<FsscCtripFiledMapping> mappingList = getCtripFiledMapping(request);
        IExtendDataModel model = getModel(request);

        if (!ArrayUtil.isEmpty(mappingList) && mappingList.get(0) != null
                && model != null) {
            FsscCtripFiledMapping mapping = mappingList.get(0);

            FormulaParser parser = FormulaParser.getInstance(model);
            // 单据号
            String docNumber = (String) parser
                    .parseValueScript(mapping.getFdApprovalNumber(), "String");
            // 公司id
            String fdCompanyId = (String) parser
                    .parseValueScript(mapping.getFdCompanyId(), "String");
            // 明细id
            ArrayList<String> fdDetailNoList = (ArrayList<String>) parser
                    .parseValueScript(mapping.getFdDetailNo(), "String[]");
            String fdDetailNo = request.getParameter("detailNo");
            fdDetailNo = StringUtil.isNotNull(fdDetailNo) ? fdDetailNo : "0";

            String responseText = getSSOLoginContentOfMobile(fdCompanyId,
                    docNumber,
                    !ArrayUtil.isEmpty(fdDetailNoList)
                            && fdDetailNoList.size() > Integer
                                    .parseInt(fdDetailNo)
                                            ? fdDetailNoList.get(
                                                    Integer.parseInt(fdDetailNo))
                                            : "",
                    null);

            writeText(response, responseText);
        }
    }

    /**
     * Mobile train booking; search type 5 opens the train search page.
     */
    @Override
    public void bookTicketOfTrainMobile(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        List<FsscCtripFiledMapping> mappingList = getCtripFiledMapping(request);
        IExtendDataModel model = getModel(request);

        if (!ArrayUtil.isEmpty(mappingList) && mappingList.get(0) != null
                && model != null) {
            FsscCtripFiledMapping mapping = mappingList.get(0);

            FormulaParser parser = FormulaParser.getInstance(model);
            // 单据号
            String docNumber = (String) parser
                    .parseValueScript(mapping.getFdApprovalNumber(), "String");
            // 公司id
            String fdCompanyId = (String) parser
                    .parseValueScript(mapping.getFdCompanyId(), "String");
            // 明细id
            ArrayList<String> fdDetailNoList = (ArrayList<String>) parser
                    .parseValueScript(mapping.getFdDetailNo(), "String[]");
            String fdDetailNo = request.getParameter("detailNo");
            fdDetailNo = StringUtil.isNotNull(fdDetailNo) ? fdDetailNo : "0";

            String responseText = getSSOLoginContentOfMobile(fdCompanyId,
                    docNumber,
                    !ArrayUtil.isEmpty(fdDetailNoList)
                            && fdDetailNoList.size() > Integer
                                    .parseInt(fdDetailNo)
                                            ? fdDetailNoList.get(
                                                    Integer.parseInt(fdDetailNo))
                                            : "",
                    "5");

            writeText(response, responseText);
        }
    }

    /**
     * Mobile hotel booking; search type 3 opens the hotel search page.
     */
    @Override
    public void bookTicketOfHotelMobile(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        List<FsscCtripFiledMapping> mappingList = getCtripFiledMapping(request);
        IExtendDataModel model = getModel(request);

        if (!ArrayUtil.isEmpty(mappingList) && mappingList.get(0) != null
                && model != null) {
            FsscCtripFiledMapping mapping = mappingList.get(0);

            FormulaParser parser = FormulaParser.getInstance(model);
            // 单据号
            String docNumber = (String) parser
                    .parseValueScript(mapping.getFdApprovalNumber(), "String");
            // 公司id
            String fdCompanyId = (String) parser
                    .parseValueScript(mapping.getFdCompanyId(), "String");
            // 明细id
            ArrayList<String> fdDetailNoList = (ArrayList<String>) parser
                    .parseValueScript(mapping.getFdDetailNo(), "String[]");
            String fdDetailNo = request.getParameter("detailNo");
            fdDetailNo = StringUtil.isNotNull(fdDetailNo) ? fdDetailNo : "0";

            String responseText = getSSOLoginContentOfMobile(fdCompanyId,
                    docNumber,
                    !ArrayUtil.isEmpty(fdDetailNoList)
                            && fdDetailNoList.size() > Integer
                                    .parseInt(fdDetailNo)
                                            ? fdDetailNoList.get(
                                                    Integer.parseInt(fdDetailNo))
                                            : "",
                    "3");

            writeText(response, responseText);
        }
    }

    /**
     * 适用于H5，移动端接入
     * 
     * @param searchType
     *            null:机票，5：火车票，3：酒店
     */
    private String getSSOLoginContentOfMobile(String fdCompanyId,
            String docNumber, String fdDetailNo, String searchType)
                    throws Exception {

        // A missing company id returns null at once, so no ticket is requested and nothing is
        // written.
        if (StringUtil.isNull(fdCompanyId)) {
            return null;
        }
        TicketModelResponse ticketResponse = CorpTicketService.getSSOLoginTicket(
                FsscCtripAppUtil.getAppKey(fdCompanyId),
                FsscCtripAppUtil.getAppSecurity(fdCompanyId), "1.0", 1, 1);

        if (ticketResponse != null && ticketResponse.getSuccess()) {

            // The H5 login service is pointed at the mobile sign-in endpoint before the request is
            // sent.
            SSOH5LoginService loginService = new SSOH5LoginService();
            loginService.setLoginUrl(
                    "https://ct.ctrip.com/m/SingleSignOn/H5SignInfo");

            // 当前登录用户
            SysOrgPerson loginUser = UserUtil.getUser();
            FormulaParser parserPerson = FormulaParser.getInstance(loginUser);

            // 员工id
            String fdEmployeeID = (String) parserPerson.parseValueScript(
                    FsscCtripAppUtil.getEmployeeId(fdCompanyId), "String");

            // Built with "1", the ticket token and the employee id; the app key is then set as the
            // access user id.
            SSOH5LoginModel request = new SSOH5LoginModel("1",
                    ticketResponse.getToken(), fdEmployeeID);
            request.setAccessUserId(FsscCtripAppUtil.getAppKey(fdCompanyId));
            request.setEmployeeId(fdEmployeeID);

            // Maps search type to a start page name the same way the PC path picks a back URL;
            // null or any other value opens flight search.
            if ("5".equals(searchType)) {
                request.setInitPage("TrainSearch");
            } else if ("3".equals(searchType)) {
                request.setInitPage("HotelSearch");
            } else {
                request.setInitPage("FlightSearch");
            }
            request.setCallback("https://ct.ctrip.com/m");

            // 签名=MD5(AppKey+EmployeeID+"public"+MD5(AppSecurity))
            request.setSignature(MD5Util.getMD5String(FsscCtripAppUtil.getAppKey(fdCompanyId)
                    + fdEmployeeID + "public" + MD5Util.getMD5String(
                            FsscCtripAppUtil.getAppSecurity(fdCompanyId))));

            return loginService.SSOLogin(request);
        } else if (ticketResponse != null) {
            // A failed ticket reply is printed to standard output as JSON rather than sent to the
            // logger; a null reply prints nothing.
            System.out.printf("get ssologin ticket failed,error message:%s%n",
                    JSONObject.toJSONString(ticketResponse));
        }
        return null;
    }
}
