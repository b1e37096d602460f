/*
 * Holds one invoice record for the ledger, and tells the shared conversion code how to copy that
 * record into a FsscLedgerInvoiceForm. Nearly every field is a plain value that its getter and
 * setter read or write directly, with no checks and no derived values. The only logic is
 * getToFormPropertyMap, which builds a mapping table once and keeps it in a static field, so every
 * instance shares the same table. The table picks date-only or date-time conversion for the four
 * Date fields it names, flattens the creator, alteror and company references into name and id form
 * fields, and converts the fdDetail list into a list of form objects.
 */
package com.selnotix.kmss.fssc.ledger.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerInvoiceForm;

import java.util.Date;

/**
 * Every property here starts out null and stays null until a setter or the persistence layer fills
 * it, because no field has an initializer and no method supplies a default.
 */
public class FsscLedgerInvoice extends BaseModel {

    /**
     * Static, so the table is built by the first call to getToFormPropertyMap on any instance and
     * then shared by all of them; it holds only field-name mappings and converters, no data from a
     * single invoice.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    /**
     * Reads fdSource, which is declared near the end of the class together with fdMsg and
     * fdNoteId; Java lets a method use a field declared later in the class body.
     */
    public String getFdSource() {
		return fdSource;
	}

	public void setFdSource(String fdSource) {
		this.fdSource = fdSource;
	}

    /**
     * Tells the conversion code which form class to create for this model; the form property names
     * in getToFormPropertyMap must exist on FsscLedgerInvoiceForm for the copy to land anywhere.
     */
    public Class<FsscLedgerInvoiceForm> getFormClass() {
        return FsscLedgerInvoiceForm.class;
    }

    /**
     * Returns the model-to-form table that the conversion code uses for this class; properties the
     * table does not name fall under the rules in the base class's entries.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The null test makes the table build only once; later calls skip the whole block and
        // return the cached table, so a change to the entries below takes effect only when the
        // class is loaded again.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // The base class's entries go in first, so the entries for common fields come along
            // and the entries added after them extend that set rather than replace it.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // The "date" type is used for the billing date and the deductible date, so the form
            // gets only the day; the create and alter times below use "datetime" and keep the time
            // of day as well.
            toFormPropertyMap.put("fdBillingDate",
                    new ModelConvertor_Common("fdBillingDate").setDateTimeType("date"));
            toFormPropertyMap.put("docCreateTime",
                    new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
            toFormPropertyMap.put("docAlterTime",
                    new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
            toFormPropertyMap.put("fdDeductibleDate",
                    new ModelConvertor_Common("fdDeductibleDate").setDateTimeType("date"));
            // A dotted key reads a property of a referenced object. For example, docCreator.fdName
            // takes the creator's name and writes it to the form's docCreatorName, so the form
            // holds plain name and id strings instead of the SysOrgPerson object.
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
            toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
            // The company reference is flattened the same way, into fdCompanyName and fdCompanyId;
            // if fdCompany is null, nothing here supplies a default for those two form fields.
            toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
            toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");

            // Each FsscLedgerDetail in fdDetail is converted into its own form object, and the
            // list that results goes into the form's fdDetail_Form property instead of a form
            // property named fdDetail.
            toFormPropertyMap.put("fdDetail", new ModelConvertor_ModelListToFormList("fdDetail_Form"));
        }
        return toFormPropertyMap;
    }

    /**
     * Only calls the base class's version, so this class recomputes none of its own fields;
     * fdTotalAmount, fdTotalTax and fdJshj are never derived from one another here, not even from
     * the detail lines.
     */
    @Override
    public void recalculateFields() {
        super.recalculateFields();
    }

    /**
     * 附件id
     */
    private String fdAttId;

    /**
     * Returns whatever id was last stored; this class never looks up, checks or loads the
     * attachment that the id points to.
     */
    public String getFdAttId() {
        return fdAttId;
    }

    public void setFdAttId(String fdAttId) {
        this.fdAttId = fdAttId;
    }

    /**
     * Plain string property with no conversion entry, so it goes to the form under the rules in
     * the base class's mappings.
     */
    private String fdCycs;

    public String getFdCycs() {
        return fdCycs;
    }

    public void setFdCycs(String fdCycs) {
        this.fdCycs = fdCycs;
    }

    /**
     * 发票代码
     */
    private String fdInvoiceCode;

    /**
     * The invoice code and the number below are two separate strings; this class neither joins nor
     * checks them, and it does nothing to stop two records from holding the same pair.
     */
    public String getFdInvoiceCode() {
        return fdInvoiceCode;
    }

    public void setFdInvoiceCode(String fdInvoiceCode) {
        this.fdInvoiceCode = fdInvoiceCode;
    }

    /**
     * 发票号码
     */
    private String fdInvoiceNumber;

    public String getFdInvoiceNumber() {
        return fdInvoiceNumber;
    }

    public void setFdInvoiceNumber(String fdInvoiceNumber) {
        this.fdInvoiceNumber = fdInvoiceNumber;
    }

    /**
     * 开票日期
     */
    private Date fdBillingDate;

    /**
     * Returns the stored java.util.Date object itself, so a caller that changes that object also
     * changes this record's billing date; the form-side formatting for this field comes from the
     * "date" converter in the mapping table.
     */
    public Date getFdBillingDate() {
        return fdBillingDate;
    }

    public void setFdBillingDate(Date fdBillingDate) {
        this.fdBillingDate = fdBillingDate;
    }

    /**
     * 机器编码
     */
    private String fdJqbm;

    public String getFdJqbm() {
        return fdJqbm;
    }

    public void setFdJqbm(String fdJqbm) {
        this.fdJqbm = fdJqbm;
    }

    /**
     * 购买方名称
     */
    private String fdPurchaserName;

    public String getFdPurchaserName() {
        return fdPurchaserName;
    }

    public void setFdPurchaserName(String fdPurchaserName) {
        this.fdPurchaserName = fdPurchaserName;
    }

    /**
     * 购买方统一社会信用代码/纳税人识别号
     */
    private String fdPurchaserTaxNo;

    public String getFdPurchaserTaxNo() {
        return fdPurchaserTaxNo;
    }

    public void setFdPurchaserTaxNo(String fdPurchaserTaxNo) {
        this.fdPurchaserTaxNo = fdPurchaserTaxNo;
    }

    /**
     * 购买方地址电话
     */
    private String fdGfdzdh;

    public String getFdGfdzdh() {
        return fdGfdzdh;
    }

    public void setFdGfdzdh(String fdGfdzdh) {
        this.fdGfdzdh = fdGfdzdh;
    }

    /**
     * 购买方银行账号
     */
    private String fdGfyhzh;

    public String getFdGfyhzh() {
        return fdGfyhzh;
    }

    public void setFdGfyhzh(String fdGfyhzh) {
        this.fdGfyhzh = fdGfyhzh;
    }

    /**
     * 销售方名称
     */
    private String fdSalesTaxName;

    public String getFdSalesTaxName() {
        return fdSalesTaxName;
    }

    public void setFdSalesTaxName(String fdSalesTaxName) {
        this.fdSalesTaxName = fdSalesTaxName;
    }

    /**
     * 销售方统一社会信用代码/纳税人识别号
     */
    private String fdSalesTaxNo;

    public String getFdSalesTaxNo() {
        return fdSalesTaxNo;
    }

    public void setFdSalesTaxNo(String fdSalesTaxNo) {
        this.fdSalesTaxNo = fdSalesTaxNo;
    }

    /**
     * 销方地址电话
     */
    private String fdXfdzdh;

    public String getFdXfdzdh() {
        return fdXfdzdh;
    }

    public void setFdXfdzdh(String fdXfdzdh) {
        this.fdXfdzdh = fdXfdzdh;
    }

    /**
     * 销方银行账号
     */
    private String fdXfyhzh;

    public String getFdXfyhzh() {
        return fdXfyhzh;
    }

    public void setFdXfyhzh(String fdXfyhzh) {
        this.fdXfyhzh = fdXfyhzh;
    }

    /**
     * 备注
     */
    private String fdBz;

    public String getFdBz() {
        return fdBz;
    }

    public void setFdBz(String fdBz) {
        this.fdBz = fdBz;
    }

    /**
     * 发票种类
     */
    private String fdInvoiceType;

    public String getFdInvoiceType() {
        return fdInvoiceType;
    }

    public void setFdInvoiceType(String fdInvoiceType) {
        this.fdInvoiceType = fdInvoiceType;
    }

    /**
     * 校验码
     */
    private String fdJym;

    public String getFdJym() {
        return fdJym;
    }

    public void setFdJym(String fdJym) {
        this.fdJym = fdJym;
    }

    /**
     * 作废标志
     */
    private String fdZfbz;

    public String getFdZfbz() {
        return fdZfbz;
    }

    public void setFdZfbz(String fdZfbz) {
        this.fdZfbz = fdZfbz;
    }

    /**
     * 金额
     */
    private Double fdTotalAmount;

    /**
     * A Double object, so the amount can be null when no value was set, and a caller that unboxes
     * it to a primitive double will get a NullPointerException in that case.
     */
    public Double getFdTotalAmount() {
        return fdTotalAmount;
    }

    public void setFdTotalAmount(Double fdTotalAmount) {
        this.fdTotalAmount = fdTotalAmount;
    }

    /**
     * 合计税额
     */
    private Double fdTotalTax;

    /**
     * Also a nullable Double, like fdTotalAmount; nothing in this class checks that the tax
     * matches the amount or the detail lines.
     */
    public Double getFdTotalTax() {
        return fdTotalTax;
    }

    public void setFdTotalTax(Double fdTotalTax) {
        this.fdTotalTax = fdTotalTax;
    }

    /**
     * 是否有效
     */
    private Boolean fdIsAvailable;

    /**
     * A Boolean object, so it has three states: null, true and false. Code that tests it with a
     * plain if must deal with null first, or unboxing will throw.
     */
    public Boolean getFdIsAvailable() {
        return fdIsAvailable;
    }

    public void setFdIsAvailable(Boolean fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }

    /**
     * These three flags are held as strings, not Booleans, so their allowed values are set by
     * whatever code writes them, not by this class.
     */
    private String fdIsBlockChain;
    private String fdIsElectronicMark;
    private String fdIsTransitMark;
    /**
     * Both timestamps use the "datetime" converter in the mapping table; this class never sets
     * them itself, not even in recalculateFields.
     */
    private Date docCreateTime;
    private Date docAlterTime;

    public String getFdIsBlockChain() {
        return fdIsBlockChain;
    }

    public void setFdIsBlockChain(String fdIsBlockChain) {
        this.fdIsBlockChain = fdIsBlockChain;
    }

    /**
     * Returns the raw string flag with no conversion to a boolean, so callers compare it against
     * whatever values their own writers use.
     */
    public String getFdIsElectronicMark() {
        return fdIsElectronicMark;
    }

    public void setFdIsElectronicMark(String fdIsElectronicMark) {
        this.fdIsElectronicMark = fdIsElectronicMark;
    }

    public String getFdIsTransitMark() {
        return fdIsTransitMark;
    }

    public void setFdIsTransitMark(String fdIsTransitMark) {
        this.fdIsTransitMark = fdIsTransitMark;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public Date getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(Date docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    /**
     * 备注
     */
    private String fdDesc;

    public String getFdDesc() {
        return fdDesc;
    }

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    /**
     * 该发票当前状态
     **/
    private String fdState;

    /**
     * A free-form string; no transitions between states are enforced here, and any value can be
     * set in any order.
     */
    public String getFdState() {
        return fdState;
    }

    public void setFdState(String fdState) {
        this.fdState = fdState;
    }

    /**
     * 是否可抵扣
     **/
    private String fdDeductible;

    /**
     * Held as a string rather than a Boolean, and it has no link to fdDeductibleDate or
     * fdDeductiblePeriod in this class; setting one does not clear or fill the others.
     */
    public String getFdDeductible() {
        return fdDeductible;
    }

    public void setFdDeductible(String fdDeductible) {
        this.fdDeductible = fdDeductible;
    }

    /**
     * 抵扣日期
     **/
    private Date fdDeductibleDate;

    /**
     * Returns the stored Date object itself, as the billing date getter does; in the mapping table
     * this field uses the date-only converter.
     */
    public Date getFdDeductibleDate() {
        return fdDeductibleDate;
    }

    public void setFdDeductibleDate(Date fdDeductibleDate) {
        this.fdDeductibleDate = fdDeductibleDate;
    }

    /**
     * 抵扣期
     **/
    private String fdDeductiblePeriod;

    /**
     * A string, unlike fdDeductibleDate, so no Date conversion applies to it and its format
     * depends on whoever writes it.
     */
    public String getFdDeductiblePeriod() {
        return fdDeductiblePeriod;
    }

    public void setFdDeductiblePeriod(String fdDeductiblePeriod) {
        this.fdDeductiblePeriod = fdDeductiblePeriod;
    }

    /**
     * 发票所在的记录ID
     **/
    private String fdModelId;

    /**
     * This id and fdModelName are separate strings; a caller must set both for the pair to
     * identify one record, because neither setter touches the other.
     */
    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    /**
     * 发票所在的记录对应模块
     **/
    private String fdModelName;

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    /**
     * 价税合计
     **/
    private String fdJshj;

    /**
     * Unlike fdTotalAmount and fdTotalTax, this total is stored as a String, so no arithmetic ties
     * it to those two Doubles, and parsing it is left to the caller.
     */
    public String getFdJshj() {
        return fdJshj;
    }

    public void setFdJshj(String fdJshj) {
        this.fdJshj = fdJshj;
    }

    /**
     * 身份证
     **/
    private String fdSfz;

    public String getFdSfz() {
        return fdSfz;
    }

    public void setFdSfz(String fdSfz) {
        this.fdSfz = fdSfz;
    }

    /**
     * 车辆类型
     **/
    private String fdCllx;

    public String getFdCllx() {
        return fdCllx;
    }

    public void setFdCllx(String fdCllx) {
        this.fdCllx = fdCllx;
    }

    /**
     * 厂牌型号
     **/
    private String fdCpxh;

    public String getFdCpxh() {
        return fdCpxh;
    }

    public void setFdCpxh(String fdCpxh) {
        this.fdCpxh = fdCpxh;
    }

    /**
     * 产地
     **/
    private String fdCd;

    public String getFdCd() {
        return fdCd;
    }

    public void setFdCd(String fdCd) {
        this.fdCd = fdCd;
    }

    /**
     * 合格证号
     **/
    private String fdHgzh;

    public String getFdHgzh() {
        return fdHgzh;
    }

    public void setFdHgzh(String fdHgzh) {
        this.fdHgzh = fdHgzh;
    }

    private String fdSjdh;

    public String getFdSjdh() {
        return fdSjdh;
    }

    public void setFdSjdh(String fdSjdh) {
        this.fdSjdh = fdSjdh;
    }

    /**
     * 发动机号码
     **/
    private String fdFdjhm;

    public String getFdFdjhm() {
        return fdFdjhm;
    }

    public void setFdFdjhm(String fdFdjhm) {
        this.fdFdjhm = fdFdjhm;
    }

    /**
     * 车辆识别代号
     **/
    private String fdClsbdh;

    public String getFdClsbdh() {
        return fdClsbdh;
    }

    public void setFdClsbdh(String fdClsbdh) {
        this.fdClsbdh = fdClsbdh;
    }

    /**
     * 进口证明书号
     **/
    private String fdJkzmsh;

    public String getFdJkzmsh() {
        return fdJkzmsh;
    }

    public void setFdJkzmsh(String fdJkzmsh) {
        this.fdJkzmsh = fdJkzmsh;
    }

    /**
     * 电话
     **/
    private String fdDh;

    public String getFdDh() {
        return fdDh;
    }

    public void setFdDh(String fdDh) {
        this.fdDh = fdDh;
    }

    /**
     * 地址
     **/
    private String fdDz;

    public String getFdDz() {
        return fdDz;
    }

    public void setFdDz(String fdDz) {
        this.fdDz = fdDz;
    }

    /**
     * 开户银行
     **/
    private String fdKhyh;

    public String getFdKhyh() {
        return fdKhyh;
    }

    public void setFdKhyh(String fdKhyh) {
        this.fdKhyh = fdKhyh;
    }

    /**
     * 账号
     **/
    private String fdZh;

    public String getFdZh() {
        return fdZh;
    }

    public void setFdZh(String fdZh) {
        this.fdZh = fdZh;
    }

    /**
     * 主管税务机关
     **/
    private String fdZgswjg;

    public String getFdZgswjg() {
        return fdZgswjg;
    }

    public void setFdZgswjg(String fdZgswjg) {
        this.fdZgswjg = fdZgswjg;
    }

    /**
     * 主管税务机关名称
     **/
    private String fdZgswjgmc;

    public String getFdZgswjgmc() {
        return fdZgswjgmc;
    }

    public void setFdZgswjgmc(String fdZgswjgmc) {
        this.fdZgswjgmc = fdZgswjgmc;
    }

    /**
     * 完税凭证号码
     **/
    private String fdWspzhm;

    public String getFdWspzhm() {
        return fdWspzhm;
    }

    public void setFdWspzhm(String fdWspzhm) {
        this.fdWspzhm = fdWspzhm;
    }

    /**
     * 单位
     **/
    private String fdDw;

    public String getFdDw() {
        return fdDw;
    }

    public void setFdDw(String fdDw) {
        this.fdDw = fdDw;
    }

    /**
     * 限乘人数
     **/
    private String fdXcrs;

    public String getFdXcrs() {
        return fdXcrs;
    }

    public void setFdXcrs(String fdXcrs) {
        this.fdXcrs = fdXcrs;
    }

    /**
     * 税率
     **/
    private String fdSl;

    /**
     * The rate is also a string, so it is not checked or normalized here before it reaches the
     * form.
     */
    public String getFdSl() {
        return fdSl;
    }

    public void setFdSl(String fdSl) {
        this.fdSl = fdSl;
    }

    /**
     * 承运人识别号
     **/
    private String fdCyrsh;

    public String getFdCyrsh() {
        return fdCyrsh;
    }

    public void setFdCyrsh(String fdCyrsh) {
        this.fdCyrsh = fdCyrsh;
    }

    /**
     * 收票方
     **/
    private String fdSpf;

    public String getFdSpf() {
        return fdSpf;
    }

    public void setFdSpf(String fdSpf) {
        this.fdSpf = fdSpf;
    }

    /**
     * 收票方识别号
     **/
    private String fdSpfsh;

    public String getFdSpfsh() {
        return fdSpfsh;
    }

    public void setFdSpfsh(String fdSpfsh) {
        this.fdSpfsh = fdSpfsh;
    }

    private String fdShr;

    public String getFdShr() {
        return fdShr;
    }

    public void setFdShr(String fdShr) {
        this.fdShr = fdShr;
    }

    private String fdShrsh;

    public String getFdShrsh() {
        return fdShrsh;
    }

    public void setFdShrsh(String fdShrsh) {
        this.fdShrsh = fdShrsh;
    }

    private String fdFhr;

    public String getFdFhr() {
        return fdFhr;
    }

    public void setFdFhr(String fdFhr) {
        this.fdFhr = fdFhr;
    }

    private String fdFhrsh;

    public String getFdFhrsh() {
        return fdFhrsh;
    }

    public void setFdFhrsh(String fdFhrsh) {
        this.fdFhrsh = fdFhrsh;
    }

    /**
     * 运输货物信息
     **/
    private String fdYshwxx;

    public String getFdYshwxx() {
        return fdYshwxx;
    }

    public void setFdYshwxx(String fdYshwxx) {
        this.fdYshwxx = fdYshwxx;
    }

    /**
     * 起运点
     **/
    private String fdQyd;

    public String getFdQyd() {
        return fdQyd;
    }

    public void setFdQyd(String fdQyd) {
        this.fdQyd = fdQyd;
    }

    private String fdCzch;

    public String getFdCzch() {
        return fdCzch;
    }

    public void setFdCzch(String fdCzch) {
        this.fdCzch = fdCzch;
    }

    /**
     * 主管税务机关代码
     **/
    private String fdZgswjgdm;

    public String getFdZgswjgdm() {
        return fdZgswjgdm;
    }

    public void setFdZgswjgdm(String fdZgswjgdm) {
        this.fdZgswjgdm = fdZgswjgdm;
    }

    /**
     * 购方单位
     **/
    private String fdGfdw;

    public String getFdGfdw() {
        return fdGfdw;
    }

    public void setFdGfdw(String fdGfdw) {
        this.fdGfdw = fdGfdw;
    }

    /**
     * 购方单位代码
     **/
    private String fdGfdwdm;

    public String getFdGfdwdm() {
        return fdGfdwdm;
    }

    public void setFdGfdwdm(String fdGfdwdm) {
        this.fdGfdwdm = fdGfdwdm;
    }

    /**
     * 购方单位地址
     **/
    private String fdGfdwdz;

    public String getFdGfdwdz() {
        return fdGfdwdz;
    }

    public void setFdGfdwdz(String fdGfdwdz) {
        this.fdGfdwdz = fdGfdwdz;
    }

    /**
     * 购方单位电话
     **/
    private String fdGfdwdh;

    public String getFdGfdwdh() {
        return fdGfdwdh;
    }

    public void setFdGfdwdh(String fdGfdwdh) {
        this.fdGfdwdh = fdGfdwdh;
    }

    private String fdMfdw;

    public String getFdMfdw() {
        return fdMfdw;
    }

    public void setFdMfdw(String fdMfdw) {
        this.fdMfdw = fdMfdw;
    }

    private String fdMfdwdm;

    public String getFdMfdwdm() {
        return fdMfdwdm;
    }

    public void setFdMfdwdm(String fdMfdwdm) {
        this.fdMfdwdm = fdMfdwdm;
    }

    private String fdMfdwdz;

    public String getFdMfdwdz() {
        return fdMfdwdz;
    }

    public void setFdMfdwdz(String fdMfdwdz) {
        this.fdMfdwdz = fdMfdwdz;
    }

    private String fdMfdwdh;

    public String getFdMfdwdh() {
        return fdMfdwdh;
    }

    public void setFdMfdwdh(String fdMfdwdh) {
        this.fdMfdwdh = fdMfdwdh;
    }

    private String fdCpzh;

    public String getFdCpzh() {
        return fdCpzh;
    }

    public void setFdCpzh(String fdCpzh) {
        this.fdCpzh = fdCpzh;
    }

    private String fdDjzh;

    public String getFdDjzh() {
        return fdDjzh;
    }

    public void setFdDjzh(String fdDjzh) {
        this.fdDjzh = fdDjzh;
    }

    private String fdCjh;

    public String getFdCjh() {
        return fdCjh;
    }

    public void setFdCjh(String fdCjh) {
        this.fdCjh = fdCjh;
    }

    private String fdZrdclgls;

    public String getFdZrdclgls() {
        return fdZrdclgls;
    }

    public void setFdZrdclgls(String fdZrdclgls) {
        this.fdZrdclgls = fdZrdclgls;
    }

    private String fdCjhj;

    public String getFdCjhj() {
        return fdCjhj;
    }

    public void setFdCjhj(String fdCjhj) {
        this.fdCjhj = fdCjhj;
    }

    /**
     * 经营单位
     **/
    private String fdJydw;

    public String getFdJydw() {
        return fdJydw;
    }

    public void setFdJydw(String fdJydw) {
        this.fdJydw = fdJydw;
    }

    /**
     * 经营单位地址
     **/
    private String fdJydwdz;

    public String getFdJydwdz() {
        return fdJydwdz;
    }

    public void setFdJydwdz(String fdJydwdz) {
        this.fdJydwdz = fdJydwdz;
    }

    /**
     * 经营单位纳税人识别号
     **/
    private String fdJydwnsrsbh;

    public String getFdJydwnsrsbh() {
        return fdJydwnsrsbh;
    }

    public void setFdJydwnsrsbh(String fdJydwnsrsbh) {
        this.fdJydwnsrsbh = fdJydwnsrsbh;
    }

    /**
     * 经营单位开户银行账号
     **/
    private String fdJydwkhyhzh;

    public String getFdJydwkhyhzh() {
        return fdJydwkhyhzh;
    }

    public void setFdJydwkhyhzh(String fdJydwkhyhzh) {
        this.fdJydwkhyhzh = fdJydwkhyhzh;
    }

    /**
     * 经营单位电话
     **/
    private String fdJydwdh;

    public String getFdJydwdh() {
        return fdJydwdh;
    }

    public void setFdJydwdh(String fdJydwdh) {
        this.fdJydwdh = fdJydwdh;
    }

    private String fdEscsc;

    public String getFdEscsc() {
        return fdEscsc;
    }

    public void setFdEscsc(String fdEscsc) {
        this.fdEscsc = fdEscsc;
    }

    private String fdEscnsrsbh;

    public String getFdEscnsrsbh() {
        return fdEscnsrsbh;
    }

    public void setFdEscnsrsbh(String fdEscnsrsbh) {
        this.fdEscnsrsbh = fdEscnsrsbh;
    }

    private String fdEscdz;

    public String getFdEscdz() {
        return fdEscdz;
    }

    public void setFdEscdz(String fdEscdz) {
        this.fdEscdz = fdEscdz;
    }

    /**
     * 票据类型
     **/
    private String fdTicketType;

    /**
     * Separate from fdInvoiceType; the two strings are set on their own, and nothing here keeps
     * them consistent.
     */
    public String getFdTicketType() {
        return fdTicketType;
    }

    public void setFdTicketType(String fdTicketType) {
        this.fdTicketType = fdTicketType;
    }

    private String fdPlace;

    public String getFdPlace() {
        return fdPlace;
    }

    public void setFdPlace(String fdPlace) {
        this.fdPlace = fdPlace;
    }

    /**
     * 查验状态
     **/
    private String fdCheckStatus;

    /**
     * The check status and the use status below are independent strings that callers set; neither
     * setter affects fdState.
     */
    public String getFdCheckStatus() {
        return fdCheckStatus;
    }

    public void setFdCheckStatus(String fdCheckStatus) {
        this.fdCheckStatus = fdCheckStatus;
    }

    /**
     * 使用状态
     **/
    private String fdUseStatus;

    public String getFdUseStatus() {
        return fdUseStatus;
    }

    public void setFdUseStatus(String fdUseStatus) {
        this.fdUseStatus = fdUseStatus;
    }

    /**
     * 创建人
     */
    private com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator;

    /**
     * The whole SysOrgPerson reference is kept on the model, but the mapping table copies only its
     * fdName and fdId to the form.
     */
    public com.selnotix.kmss.sys.organization.model.SysOrgPerson getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    /**
     * 修改人
     */
    private com.selnotix.kmss.sys.organization.model.SysOrgPerson docAlteror;

    /**
     * Flattened like docCreator, into docAlterorName and docAlterorId on the form.
     */
    public com.selnotix.kmss.sys.organization.model.SysOrgPerson getDocAlteror() {
        return docAlteror;
    }

    public void setDocAlteror(com.selnotix.kmss.sys.organization.model.SysOrgPerson docAlteror) {
        this.docAlteror = docAlteror;
    }

    /**
     * 归属公司/法人
     */
    private com.selnotix.kmss.fssc.base.model.FsscBaseCompany fdCompany;

    /**
     * Only the company's name and id reach the form, through the dotted entries in
     * getToFormPropertyMap.
     */
    public com.selnotix.kmss.fssc.base.model.FsscBaseCompany getFdCompany() {
        return fdCompany;
    }

    public void setFdCompany(com.selnotix.kmss.fssc.base.model.FsscBaseCompany fdCompany) {
        this.fdCompany = fdCompany;
    }

    /**
     * 发票明细列表
     **/
    private java.util.List<FsscLedgerDetail> fdDetail;

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this invoice's detail lines directly; the result is null until a list is set.
     */
    public java.util.List<FsscLedgerDetail> getFdDetail() {
        return fdDetail;
    }

    /**
     * Keeps the caller's list reference as given, so later changes the caller makes to that list
     * show up in this invoice as well.
     */
    public void setFdDetail(java.util.List<FsscLedgerDetail> fdDetail) {
        this.fdDetail = fdDetail;
    }

	/**
	 * Reads fdMsg, which is declared just below, after its own getter and setter.
	 */
	public String getFdMsg() {
		return fdMsg;
	}

	public void setFdMsg(String fdMsg) {
		this.fdMsg = fdMsg;
	}

	/**
	 * These three fields have no entry in getToFormPropertyMap, so their copy to the form follows
	 * only the rules in the base class's mappings.
	 */
	private String fdMsg;
	private String fdSource;
	private String fdNoteId;

	/**
	 * Plain string property with no conversion entry; this class gives no meaning to its value.
	 */
	public String getFdNoteId() {
		return fdNoteId;
	}

	public void setFdNoteId(String fdNoteId) {
		this.fdNoteId = fdNoteId;
	}

}
