/*
 * Posts vouchers to a U8 HTTP endpoint and checks whether one already exists there, exchanging XML
 * over a POST connection. isExist fills the query template, posts it and reports existence when
 * the response holds at least one voucher_head. synVoucher builds a full add request through
 * VoucherXmlBuilder, posts it and returns the per-item results read by readStringXmlOutU8. Both
 * open their connection through initDataSet and read responses through parseXml. Text values from
 * the map are passed through escapeXml before insertion, the summary goes into a CDATA section,
 * and amounts are written as Double text.
 */
package com.selnotix.kmss.fssc.u8.service.spring;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonU8Service;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.u8.constant.FsscU8Constant;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Apart from the static logger, the class keeps no fields, so each call opens, uses and
 * disconnects its own connection.
 */
public class FsscCommonU8ServiceImp extends ExtendDataServiceImp
        implements
            IFsscCommonU8Service {

    private static Log logger = LogFactory
            .getLog(FsscCommonU8ServiceImp.class);

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> isExist(Map<String, Object> map)
            throws Exception {
        // The result map always gets result, set to success or failure. It gets message on
        // failure, and fdIsExist whenever the required keys were present. ConcurrentHashMap
        // rejects null keys and values.
        Map<String, String> rtnMap = new ConcurrentHashMap<String, String>();
        try {
            // 给入值校验
            String[] validateProperty = new String[]{"fdUeai", "docNumber"};
            // A missing or null fdUeai or docNumber throws KmssRuntimeException. The outer catch
            // turns it into result=failure with its message, and fdIsExist is then not set.
            for (String property : validateProperty) {
                Object val = map.containsKey(property) ? map.get(property)
                        : null;
                if (val == null) {
                    KmssMessage msg = new KmssMessage(
                            "fssc-u8:message.setParameterError");
                    throw new KmssRuntimeException(msg);
                }
            }
            // Concatenation with an empty string uses the value's toString form, so for example an
            // Integer 2024 becomes "2024".
            String fdUeai = map.get("fdUeai") + "";
            String docNumber = map.get("docNumber") + "";
            logger.info("凭证获取开始:"
                    + DateUtil.convertDateToString(new Date(),
                            "yyyy-MM-dd HH:mm:ss"));
            System.out.println("凭证获取开始:"
                    + DateUtil.convertDateToString(new Date(),
                            "yyyy-MM-dd HH:mm:ss"));
            // The list stays empty when the request fails, so fdIsExist is then "false". The
            // result entry is what separates "not found" from "could not ask".
            List list = new ArrayList();
            HttpURLConnection con = null;
            try {
                con = initDataSet();
                // 获取流
                OutputStream out = con.getOutputStream();
                // 得到流对象
                DataOutputStream dos = new DataOutputStream(out);
                // Values are escaped before they go into the attributes, so a docNumber of A&B is
                // sent as A&amp;B.
                String requestXml = FsscU8Constant.UEAI_VOUCHER_XML
                        .replace("%fdUeai%", escapeXml(fdUeai))
                        .replace("%docNumber%", escapeXml(docNumber));
                // The body has to be written before getInputStream, because reading the response
                // is what completes the request.
                dos.write(requestXml.getBytes("UTF-8"));

                InputStream in = con.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String s = null;
                // readLine drops line breaks, so the response lines are joined with no separator
                // between them.
                while ((s = br.readLine()) != null) {// 使用readLine方法，一次读一行
                    sb.append(s);
                }
                String responseXml = sb.toString();
                // A response that fails to parse throws here, and the result is "failure".
                parseXml(responseXml);
                // readStringXmlOut parses the text again and catches its own errors, returning an
                // empty list instead of throwing.
                list = readStringXmlOut(responseXml);
                rtnMap.put("result", "success");
            } catch (Exception e) {
                e.printStackTrace();
                rtnMap.put("result", "failure");
                rtnMap.put("message",
                        ResourceUtil.getString(
                                "bookkeeping.voucher.u8.request.error",
                                "fssc-voucher") + e.getMessage());
            } finally {
                // Disconnecting in finally releases the connection on both success and failure.
                if (con != null) {
                    con.disconnect();
                }
            }
            logger.info("凭证获取结束:"
                    + DateUtil.convertDateToString(new Date(),
                            "yyyy-MM-dd HH:mm:ss"));
            System.out.println("凭证获取结束:"
                    + DateUtil.convertDateToString(new Date(),
                            "yyyy-MM-dd HH:mm:ss"));
            // Existence is "true" when at least one voucher_head was read. For example, one match
            // gives "true" and an empty voucher list gives "false".
            rtnMap.put("fdIsExist", !ArrayUtil.isEmpty(list) + "");
            return rtnMap;
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("result", "failure");
            rtnMap.put("message", e.getMessage());
        }
        // Reached only after the outer catch has recorded the failure.
        return rtnMap;
    }

    /**
     * 转义XML文本及属性值中的特殊字符
     */
    private static String escapeXml(String value) {
        // Null input returns null. When appended to the StringBuffer in VoucherXmlBuilder, it is
        // written as the text null.
        if (value == null) {
            return null;
        }
        // Replaces the five XML special characters with entities, so one result fits element text
        // and attributes quoted either way. For example, O'Neil <x> becomes O&apos;Neil &lt;x&gt;.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&' :
                    sb.append("&amp;");
                    break;
                case '<' :
                    sb.append("&lt;");
                    break;
                case '>' :
                    sb.append("&gt;");
                    break;
                case '"' :
                    sb.append("&quot;");
                    break;
                case '\'' :
                    sb.append("&apos;");
                    break;
                default :
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 解析XML字符串，不加载外部实体
     */
    private static Document parseXml(String xml) throws Exception {
        // External general and parameter entities and external DTD loading are turned off before
        // reading, so the reader does not fetch outside resources named in the response. Malformed
        // text throws DocumentException.
        SAXReader reader = new SAXReader();
        reader.setFeature(
                "http://xml.org/sax/features/external-general-entities",
                false);
        reader.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                false);
        reader.setFeature(
                "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                false);
        return reader.read(new StringReader(xml));
    }

    /**
     * 读取XML接收内容
     */
    public static List readStringXmlOut(String xml) {
        // Yields one map per voucher_head found under each voucher child of the root. For example,
        // two voucher elements with one voucher_head each give a list of two. Parse errors are
        // printed and yield an empty list.
        List list = new ArrayList();
        Document doc = null;
        try {

            // 读取并解析XML文档
            doc = parseXml(xml); // 将字符串转为XML

            Element rootElt = doc.getRootElement(); // 获取根节点
            Iterator iter = rootElt.elementIterator("voucher"); // 取得根节点下的子节点
            while (iter.hasNext()) {
                Element recordEle = (Element) iter.next();
                Iterator iter1 = recordEle.elementIterator("voucher_head"); // 获取子节点下的子节点
                while (iter1.hasNext()) {
                    Map map = new ConcurrentHashMap();
                    Element record = (Element) iter1.next();
                    String memo1 = record.elementTextTrim("memo1"); // 拿到memo1节点的值
                    // An empty string replaces a missing memo1 because ConcurrentHashMap does not
                    // accept null values.
                    map.put("memo1", StringUtil.isNotNull(memo1) ? memo1 : "");
                    list.add(map);
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 读取XML接收内容
     */
    public static List readStringXmlOutU8(String xml) {
        // Reads each item element directly under the root into a map of its succeed, u8voucher_id
        // and dsc attributes. Missing attributes become empty strings, since ConcurrentHashMap
        // rejects nulls. A parse error leaves the list empty.
        List list = new ArrayList();
        Document doc = null;
        try {

            // 读取并解析XML文档
            doc = parseXml(xml); // 将字符串转为XML
            Element rootElt = doc.getRootElement(); // 获取根节点
            Iterator iter = rootElt.elementIterator("item"); // 取得根节点下的子节点item
            while (iter.hasNext()) {
                Map map = new ConcurrentHashMap();
                Element recordEle = (Element) iter.next();
                String succeed = recordEle.attributeValue("succeed"); // 拿到item节点的succeed属性值
                String u8voucher_id = recordEle.attributeValue("u8voucher_id");
                String dsc = recordEle.attributeValue("dsc");
                map.put("succeed", StringUtil.isNotNull(succeed) ? succeed : "");
                map.put("u8voucher_id",
                        StringUtil.isNotNull(u8voucher_id) ? u8voucher_id : "");
                map.put("dsc", StringUtil.isNotNull(dsc) ? dsc : "");
                list.add(map);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * U8配置
     */
    public HttpURLConnection initDataSet() throws Exception {
        // The URL is read from the fdUEightUrl switch on every call, so a changed setting applies
        // to the next request.
        URL url = new URL(FsscBaseUtil.getSwitchValue("fdUEightUrl")); // 取值
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // Both timeouts are in milliseconds, and 3,000,000 ms is 50 minutes.
        con.setConnectTimeout(3000000);
        con.setReadTimeout(3000000);
        con.setDoInput(true);
        // Output has to be enabled before the callers call getOutputStream to write the request
        // body.
        con.setDoOutput(true);
        con.setAllowUserInteraction(false);
        con.setUseCaches(false);
        con.setRequestMethod(FsscU8Constant.POST);
        con.setRequestProperty(FsscU8Constant.PROPERTY1,
                FsscU8Constant.PROPERTY2);
        return con;
    }

    /**
     * Any exception while building, sending or parsing is printed and swallowed. The method then
     * returns an empty or partial list instead of throwing.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List synVoucher(Map<String, Object> map) throws Exception {
        logger.info("凭证写入开始:"
                + DateUtil.convertDateToString(new Date(),
                        "yyyy-MM-dd HH:mm:ss"));
        System.out.println("凭证写入开始:"
                + DateUtil.convertDateToString(new Date(),
                        "yyyy-MM-dd HH:mm:ss"));
        List list = new ArrayList();
        HttpURLConnection con = null;
        try {
            con = initDataSet();
            // 获取流
            OutputStream out = con.getOutputStream();
            // 得到流对象
            DataOutputStream dos = new DataOutputStream(out);
            // VoucherXmlBuilder reads detailMapList from the same map. If that list is absent, the
            // resulting exception is caught below.
            StringBuffer requestXml = VoucherXmlBuilder(map);

            System.out.println(requestXml);
            // 写入请求XML
            dos.write(requestXml.toString().getBytes("UTF-8"));

            InputStream in = con.getInputStream();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
            // 读入响应XML
            StringBuilder sb = new StringBuilder();
            String s = null;
            while ((s = br.readLine()) != null) {// 使用readLine方法，一次读一行
                sb.append(s);
            }
            String responseXml = sb.toString();
            System.out.println(responseXml);
            // Each returned map describes one item of the response through succeed, u8voucher_id
            // and dsc.
            list = readStringXmlOutU8(responseXml);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        logger.info("凭证写入结束:"
                + DateUtil.convertDateToString(new Date(),
                        "yyyy-MM-dd HH:mm:ss"));
        System.out.println("凭证写入结束:"
                + DateUtil.convertDateToString(new Date(),
                        "yyyy-MM-dd HH:mm:ss"));
        return list;
    }

    /**
     * 构造凭证
     * 
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public StringBuffer VoucherXmlBuilder(Map<String, Object> map)
            throws Exception {
        // A missing key becomes the text null through concatenation. For example, no fdCashierName
        // gives <cashier>null</cashier>.
        String fdUeai = map.get("fdUeai") + "";
        String docNumber = map.get("docNumber") + "";
        String fdVoucherType = map.get("fdVoucherType") + "";// 凭证类型
        String fdAccountingYear = map.get("fdAccountingYear") + "";// 会计年度
        String fdPeriod = map.get("fdPeriod") + "";// 会计期间
        String fdNumber = map.get("fdNumber") + "";// 附单据数
        String fdVoucherDate = map.get("fdVoucherDate") + "";// 制单日期
        String docCreatorName = map.get("docCreatorName") + "";// 制单人
        String fdCashierName = map.get("fdCashierName") + "";// 出纳
        String fdBaseCurrencyCode = map.get("fdBaseCurrencyCode") + "";// 币种
        StringBuffer requestXml = new StringBuffer();
        // 固定的XML头申明
        requestXml.append(FsscU8Constant.VOUCHER_XML.replace("%fdUeai%", escapeXml(fdUeai)));
        // 样式凭证id根节点，id为空字符串
        requestXml.append("<voucher id=''>");
        // 凭证头节点
        requestXml.append("<voucher_head>");
        requestXml.append("<company/>");// 公司目录
        requestXml.append("<voucher_type>").append(escapeXml(fdVoucherType))
                .append("</voucher_type>");// 凭证类别

        requestXml.append("<fiscal_year>").append(escapeXml(fdAccountingYear))
                .append("</fiscal_year>");// 年度
        // For example, period 3 becomes 03, while 12 is left as it is.
        if (fdPeriod.length() == 1) {// 月份小于10前补0
            fdPeriod = "0" + fdPeriod;
        }
        requestXml.append("<accounting_period>").append(escapeXml(fdPeriod))
                .append("</accounting_period>");// 月份
        requestXml.append("<voucher_id></voucher_id>");// 凭证号
        requestXml.append("<attachment_number>").append(escapeXml(fdNumber))
                .append("</attachment_number>");// 附单据数
        requestXml.append("<date>").append(escapeXml(fdVoucherDate)).append("</date>");// 制单日期
        requestXml.append("<enter>").append(escapeXml(docCreatorName)).append("</enter>");// 制单人
        requestXml.append("<cashier>").append(escapeXml(fdCashierName)).append("</cashier>");// 出纳
        requestXml.append("<signature/>");// 签字
        requestXml.append("<checker></checker>");// 审核

        /* 制单日期和记账日期一致 */
        requestXml.append("<posting_date>").append(escapeXml(fdVoucherDate))
                .append("</posting_date>");// 记账日期

        // Stays empty when UserUtil has no current user; otherwise it holds that user's name.
        String fdAccountor = "";// 记账用户

        if (UserUtil.getUser() != null) {
            fdAccountor = UserUtil.getUser().getFdName();
        }
        requestXml.append("<posting_person>").append(escapeXml(fdAccountor))
                .append("</posting_person>");// 记账人员
        requestXml.append("<voucher_making_system>gl</voucher_making_system>");// 填制凭证的系统
                                                                               // 总账固定为gl
        requestXml.append("<memo1>").append(escapeXml(docNumber)).append("</memo1>");// 备注1
        requestXml.append("<memo2>财务共享</memo2>");// 备注2
        requestXml.append("<reserve1></reserve1>");// 预留1
        requestXml.append("<reserve2></reserve2>");// 预留2
        requestXml.append("<revokeflag/>");// 红票
        requestXml.append("</voucher_head>");// 凭证头结束
        // 以下是凭证体
        requestXml.append("<voucher_body>");

        // detailMapList must not be null. Each map becomes one entry numbered from 1, so three
        // details give entry_id 1, 2 and 3.
        List<Map<String, String>> detailMapList = (List<Map<String, String>>) map
                .get("detailMapList");
        for (int i = 0; i < detailMapList.size(); i++) {
            Map<String, String> detailMap = detailMapList.get(i);
            String fdBaseAccountsComCode = detailMap
                    .get("fdBaseAccountsComCode"); // 科目代码
            String fdVoucherText = detailMap.get("fdVoucherText");// 摘要
            String fdType = detailMap.get("fdType");// 借贷方向
            String fdMoney = new StringBuilder(detailMap.get("fdMoney") + "")
                    .toString();// 金额

            String fdAccountProperty = detailMap.get("fdAccountProperty");// 科目属性
            String fdBaseErpPersonCode = detailMap.get("fdBaseErpPersonCode"); // 业务人员
            String fdBaseErpPersonDeptCode = detailMap
                    .get("fdBaseErpPersonDeptCode");// 业务人员部门
            String fdBaseCostCenterCode = detailMap
                    .get("fdBaseCostCenterCode"); // 费用承担部门
            String fdBaseCustomerCode = detailMap.get("fdBaseCustomerCode");// 客户
            String fdBaseCashFlowName = detailMap.get("fdBaseCashFlowName");// 现金流量项目名称
            String fdBaseCashFlowCode = detailMap.get("fdBaseCashFlowCode");// 现金流量项目代码
            String fdBaseCashFlowParentCode = detailMap
                    .get("fdBaseCashFlowParentCode");// 现金流量大类代码
            String fdBaseProjectCode = detailMap.get("fdBaseProjectCode");// 项目代码
            String fdBaseProjectCategoryCode = detailMap
                    .get("fdBaseProjectCategoryCode");// 项目大类代码
            String fdContractCode = detailMap.get("fdContractCode");// 合同代码
            requestXml.append("<entry>");
            requestXml.append("<entry_id>").append(i + 1)
                    .append("</entry_id>");// 分录id

            requestXml.append("<account_code>").append(escapeXml(fdBaseAccountsComCode))
                    .append("</account_code>");// 科目代码
            // The summary goes into CDATA instead of being escaped. Each ]]> inside is split
            // across two sections so the section does not close early, for example a]]>b becomes
            // <![CDATA[a]]]]><![CDATA[>b]]>. String.valueOf turns a null summary into the text
            // null.
            requestXml.append("<abstract>")
                    .append("<![CDATA[" + String.valueOf(fdVoucherText)
                            .replace("]]>", "]]]]><![CDATA[>") + "]]>")
                    .append("</abstract>");// 摘要
            requestXml.append("<settlement/>");// 结算方式
            requestXml.append("<document_id/>");// 票号
            requestXml.append("<document_date/>");// 日期
            requestXml.append("<currency>" + escapeXml(fdBaseCurrencyCode) + "</currency>");// 币种
            requestXml.append("<unit_price/>");// 原币单价
            requestXml.append("<exchange_rate1/>");// 汇率（除）
            requestXml.append("<exchange_rate2>").append("</exchange_rate2>");// 汇率（乘）
            requestXml.append("<debit_quantity></debit_quantity>");// 借方数量
            // The amount goes to the debit side when fdType is 1 and to the credit side when it is
            // 2. The other side, and both sides for any other fdType, stay 0. For example, fdType
            // 2 with doubleToUp returning 150.5 gives debit 0 and credit 150.5.
            Double money = FsscNumberUtil.doubleToUp(fdMoney);
            String money_type1 = "0";
            String money_type2 = "0";
            if (FsscU8Constant.FD_TYPE_1.equals(fdType)) {// 借方金额
                money_type1 = money.toString();
            } else if (FsscU8Constant.FD_TYPE_2.equals(fdType)) {// 贷方金额
                money_type2 = money.toString();
            }
            // The primary and secondary amount elements are left empty, so only the natural_*
            // elements carry the amount.
            requestXml.append("<primary_debit_amount>")
                    .append("</primary_debit_amount>"); // 原币借方金额
            requestXml.append("<secondary_debit_amount/>"); // 本位币借方
            requestXml.append("<natural_debit_currency>")
                    .append(money_type1).append("</natural_debit_currency>"); // 本位币原币借
            requestXml.append("<credit_quantity></credit_quantity>");// 贷方数量
            requestXml.append("<primary_credit_amount>")
                    .append("</primary_credit_amount>");// 原币贷方金额
            requestXml.append("<secondary_credit_amount/>");// 本位币贷方
            requestXml.append("<natural_credit_currency>")
                    .append(money_type2).append("</natural_credit_currency>");// 本位币原币贷
            requestXml.append("<bill_type></bill_type>");// 结算号
            requestXml.append("<bill_id></bill_id>");// 结算方式
            requestXml.append("<bill_date></bill_date>");// 结算日期
            requestXml.append("<auxiliary_accounting>");
            // A property containing the character 5 anywhere, such as 5 or 15, takes dept_id from
            // the person's department code; any other property takes it from the cost center code.
            // personnel_id is the person code in both branches.
            if (StringUtil.isNotNull(fdAccountProperty)
                    && fdAccountProperty.indexOf("5") != -1) { // 人员
                requestXml.append("<item name='dept_id'>")
                        .append(escapeXml(fdBaseErpPersonDeptCode)).append("</item>");
                requestXml.append("<item name='personnel_id'>")
                        .append(escapeXml(fdBaseErpPersonCode)).append("</item>");
            } else {
                requestXml.append("<item name='dept_id'>")
                        .append(escapeXml(fdBaseCostCenterCode)).append("</item>");
                requestXml.append("<item name='personnel_id'>")
                        .append(escapeXml(fdBaseErpPersonCode)).append("</item>");
            }
            requestXml.append("<item name='cust_id'>")
                    .append(escapeXml(fdBaseCustomerCode)).append("</item>");

            // Empty when the key is absent, but the text null when the key is present with a null
            // value, because escapeXml then returns null.
            requestXml.append("<item name='supplier_id'>")
                    .append((detailMap.containsKey("fdBaseSupplierCode")
                            ? escapeXml(detailMap.get("fdBaseSupplierCode"))
                            : ""))
                    .append("</item>");

            // With a cash flow code, item_id and item_class come from the cash flow codes; without
            // one, they come from the project codes. An entry therefore carries only one of the
            // two pairs.
            if (StringUtil.isNotNull(fdBaseCashFlowCode)) {
                requestXml.append("<item name='item_id'>")
                        .append(escapeXml(fdBaseCashFlowCode)).append("</item>");
                requestXml.append("<item name='item_class'>")
                        .append(escapeXml(fdBaseCashFlowParentCode)).append("</item>");
            } else {
                requestXml.append("<item name='item_id'>")
                        .append(escapeXml(fdBaseProjectCode)).append("</item>");
                requestXml.append("<item name='item_class'>")
                        .append(escapeXml(fdBaseProjectCategoryCode)).append("</item>");
            }
            // operator and self_define2 to self_define16 are sent empty; only self_define1 carries
            // a value, the contract code.
            requestXml.append("<item name='operator'/>");
            requestXml.append("<item name='self_define1'>")
                    .append(escapeXml(fdContractCode)).append("</item>"); // 合同代码
            requestXml.append("<item name='self_define2'/>");
            requestXml.append("<item name='self_define3'/>");
            requestXml.append("<item name='self_define4'/>");
            requestXml.append("<item name='self_define5'/>");
            requestXml.append("<item name='self_define6'/>");
            requestXml.append("<item name='self_define7'/>");
            requestXml.append("<item name='self_define8'/>");
            requestXml.append("<item name='self_define9'/>");
            requestXml.append("<item name='self_define10'/>");
            requestXml.append("<item name='self_define11'/>");
            requestXml.append("<item name='self_define12'/>");
            requestXml.append("<item name='self_define13'/>");
            requestXml.append("<item name='self_define14'/>");
            requestXml.append("<item name='self_define15'/>");
            requestXml.append("<item name='self_define16'/>");
            requestXml.append("</auxiliary_accounting>");
            requestXml.append("<detail>");
            // A cash flow name adds one cash_flow line repeating the entry's debit and credit
            // amounts; without a name the statement stays empty. The code remark statement is
            // empty in both cases.
            if (StringUtil.isNotNull(fdBaseCashFlowName)) {
                requestXml.append("<cash_flow_statement>");
                requestXml.append(" <cash_flow cash_item='")
                        .append(escapeXml(fdBaseCashFlowName))
                        .append("' natural_debit_currency='").append(money_type1)
                        .append("' natural_credit_currency='")
                        .append(money_type2).append("' />")
                        .append(" </cash_flow_statement>");
                requestXml.append("<code_remark_statement></code_remark_statement>");
            } else {
                requestXml.append("<cash_flow_statement></cash_flow_statement>");
                requestXml.append("<code_remark_statement></code_remark_statement>");
            }
            requestXml.append("</detail>");

            requestXml.append("</entry>");
        }
        // Closes the body, the voucher and the ufinterface element left open by the template.
        requestXml.append("</voucher_body>");
        requestXml.append("</voucher>");
        requestXml.append("</ufinterface>");
        return requestXml;
    }
}
