/*
 * Holds one invoice ledger record as a request-bound form whose scalar values are all plain
 * strings, plus a list of child detail forms. reset clears every value between requests.
 * getModelClass names FsscLedgerInvoice as the model this form corresponds to.
 * getToModelPropertyMap supplies the conversion rules used when form values are copied onto that
 * model: two date fields, the company reference, and the detail list, on top of whatever the
 * superclass map already defines. That map is static, so it is built on the first call and then
 * shared by every instance.
 */
package com.selnotix.kmss.fssc.ledger.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Apart from the detail list, every property is stored as an unparsed String, so the form can hold
 * whatever text the request carried. Any typing happens only through the converters registered in
 * getToModelPropertyMap or inherited from ExtendForm.
 */
public class FsscLedgerInvoiceForm extends ExtendForm {

	 /**
	  * Like every other scalar field here, this starts null and is set back to null by reset; it
	  * has no converter entry of its own in the map below.
	  */
	 private String fdAttId;

	 private String fdSource;

	 public String getFdSource() {
		 return fdSource;
	 }

	 public void setFdSource(String fdSource) {
		 this.fdSource = fdSource;
	 }

	private String fdCycs;

	private String fdInvoiceCode;

	private String fdInvoiceNumber;

	private String fdBillingDate;

	private String fdJqbm;

	private String fdPurchaserName;

	private String fdPurchaserTaxNo;

	private String fdGfdzdh;

	private String fdGfyhzh;

	private String fdSalesTaxName;

	private String fdSalesTaxNo;

	private String fdXfdzdh;

	private String fdXfyhzh;

	private String fdBz;

	private String fdInvoiceType;

	private String fdJym;

	private String fdZfbz;

	private String fdTotalAmount;

	private String fdTotalTax;

	private String fdIsAvailable;

	private String fdIsBlockChain;

	private String fdIsElectronicMark;

	private String fdIsTransitMark;

	private String docCreateTime;

	private String docAlterTime;

	private String fdDesc;

	private String fdState;

	private String fdDeductible;

	private String fdDeductibleDate;

	private String fdDeductiblePeriod;

	private String fdModelId;

	private String fdModelName;

	private String fdJshj;

	private String fdSfz;

	private String fdCllx;

	private String fdCpxh;

	private String fdCd;

	private String fdHgzh;

	private String fdSjdh;

	private String fdFdjhm;

	private String fdClsbdh;

	private String fdJkzmsh;

	private String fdDh;

	private String fdDz;

	private String fdKhyh;

	private String fdZh;

	private String fdZgswjg;

	private String fdZgswjgmc;

	private String fdWspzhm;

	private String fdDw;

	private String fdXcrs;

	private String fdSl;

	private String fdCyrsh;

	private String fdSpf;

	private String fdSpfsh;

	private String fdShr;

	private String fdShrsh;

	private String fdFhr;

	private String fdFhrsh;

	private String fdYshwxx;

	private String fdQyd;

	private String fdCzch;

	private String fdZgswjgdm;

	private String fdGfdw;

	private String fdGfdwdm;

	private String fdGfdwdz;

	private String fdGfdwdh;

	private String fdMfdw;

	private String fdMfdwdm;

	private String fdMfdwdz;

	private String fdMfdwdh;

	private String fdCpzh;

	private String fdDjzh;

	private String fdCjh;

	private String fdZrdclgls;

	private String fdCjhj;

	private String fdJydw;

	private String fdJydwdz;

	private String fdJydwnsrsbh;

	private String fdJydwkhyhzh;

	private String fdJydwdh;

	private String fdEscsc;

	private String fdEscnsrsbh;

	private String fdEscdz;
	
	/**
	 * 错误信息
	 */
	private String fdMsg;
	
	private String fdTicketType;

	private String fdPlace;

	private String fdCheckStatus;

	private String fdUseStatus;
	
	private String docCreatorId;

	private String docCreatorName;

	private String docAlterorId;

	private String docAlterorName;
	
	/**
	 * This is the only scalar field given a reference converter. getToModelPropertyMap maps it
	 * onto the model property fdCompany, with FsscBaseCompany as the target class.
	 */
	private String fdCompanyId;

	/**
	 * Unlike fdCompanyId, this field has no entry in the map built here, so any copy to the model
	 * relies on the inherited entries.
	 */
	private String fdCompanyName;
    /**
     * 便签
     */
    private String fdNoteId;
	
	/**
	 * The list is constructed with FsscLedgerDetailForm.class as its element class.
	 * getToModelPropertyMap maps it to the model's fdDetail collection, together with
	 * fdDetail_Flag.
	 */
	private AutoArrayList fdDetail_Form = new AutoArrayList(FsscLedgerDetailForm.class);

	/**
	 * A new instance starts with "0" here, but reset assigns null rather than restoring this
	 * value. Code reading the flag after a reset therefore sees null, not "0".
	 */
	private String fdDetail_Flag = "0";

	/**
	 * Puts the form back to an empty state before the framework binds a new request into it.
	 * Fields that are not cleared here would carry values over from an earlier use of the same
	 * form object. The order is: own scalars, then the detail list, then the flag, and finally the
	 * superclass reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each scalar property is set to null individually. A new field added to the class needs
		// its own line in this block, or it will keep its previous value across resets.
		fdAttId = null;
		fdSource = null;
		fdCycs = null;
		fdInvoiceCode = null;
		fdInvoiceNumber = null;
		fdBillingDate = null;
		fdJqbm = null;
		fdPurchaserName = null;
		fdPurchaserTaxNo = null;
		fdGfdzdh = null;
		fdGfyhzh = null;
		fdSalesTaxName = null;
		fdSalesTaxNo = null;
		fdXfdzdh = null;
		fdXfyhzh = null;
		fdBz = null;
		fdInvoiceType = null;
		fdJym = null;
		fdZfbz = null;
		fdTotalAmount = null;
		fdTotalTax = null;
		fdIsAvailable = null;
		fdIsBlockChain = null;
		fdIsElectronicMark = null;
		fdIsTransitMark = null;
		docCreateTime = null;
		docAlterTime = null;
		fdDesc = null;
		fdState = null;
		fdDeductible = null;
		fdDeductibleDate = null;
		fdDeductiblePeriod = null;
		fdModelId = null;
		fdModelName = null;
		fdJshj = null;
		fdSfz = null;
		fdCllx = null;
		fdCpxh = null;
		fdCd = null;
		fdHgzh = null;
		fdSjdh = null;
		fdFdjhm = null;
		fdClsbdh = null;
		fdJkzmsh = null;
		fdDh = null;
		fdDz = null;
		fdKhyh = null;
		fdZh = null;
		fdZgswjg = null;
		fdZgswjgmc = null;
		fdWspzhm = null;
		fdDw = null;
		fdXcrs = null;
		fdSl = null;
		fdCyrsh = null;
		fdSpf = null;
		fdSpfsh = null;
		fdShr = null;
		fdShrsh = null;
		fdFhr = null;
		fdFhrsh = null;
		fdYshwxx = null;
		fdQyd = null;
		fdCzch = null;
		fdZgswjgdm = null;
		fdGfdw = null;
		fdGfdwdm = null;
		fdGfdwdz = null;
		fdGfdwdh = null;
		fdMfdw = null;
		fdMfdwdm = null;
		fdMfdwdz = null;
		fdMfdwdh = null;
		fdCpzh = null;
		fdDjzh = null;
		fdCjh = null;
		fdZrdclgls = null;
		fdCjhj = null;
		fdJydw = null;
		fdJydwdz = null;
		fdJydwnsrsbh = null;
		fdJydwkhyhzh = null;
		fdJydwdh = null;
		fdEscsc = null;
		fdEscnsrsbh = null;
		fdEscdz = null;
		fdMsg = null;
		fdTicketType = null;
		fdPlace = null;
		fdCheckStatus = null;
		fdUseStatus = null;
		docCreatorId = null;
		docCreatorName = null;
		docAlterorId = null;
		docAlterorName = null;
		fdCompanyId = null;
		fdCompanyName = null;	
	    fdNoteId = null;
		// A fresh list object is assigned instead of clearing the existing one. A reference
		// obtained earlier through getFdDetail_Form still points to the old list and its rows,
		// while this form starts over with an empty list of the same element class.
		fdDetail_Form = new AutoArrayList(
				FsscLedgerDetailForm.class);
		// The flag is left null, not "0", after a reset.
		fdDetail_Flag = null;
		// Runs after this class's own fields are cleared, so the superclass reset sees the form
		// already emptied.
		super.reset(mapping, request);
	}

	/**
	 * Binds this form to FsscLedgerInvoice. The property map below is written for that model's
	 * property names, such as fdCompany, fdDetail and docMain.
	 */
	@Override
	public Class<FsscLedgerInvoice> getModelClass() {
		return FsscLedgerInvoice.class;
	}

	/**
	 * A static cache shared by every instance of this form. It stays null until the first
	 * getToModelPropertyMap call fills it, and it is returned unchanged after that.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Builds the form-to-model conversion rules once and returns the same object on every later
	 * call. Because of that, changes made to the returned map affect all instances, and edits to
	 * the code below only take effect when the cache is first filled.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The null check is the only guard, so this block runs when the cache has not yet been
		// assigned.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The superclass entries are copied in first and the invoice-specific ones are added
			// after them. Keeping this order means the entries below are layered on top of the
			// inherited mapping.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdBillingDate travels as a string; this converter is configured with date type
			// "date", so the model receives it as a date value rather than raw text.
			toModelPropertyMap.put("fdBillingDate",new FormConvertor_Common("fdBillingDate").setDateTimeType("date"));
			// Both timestamps are flagged with addNoConvertProperty. Their string values in the
			// form are therefore not run through a converter when copying to the model.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// Uses the same "date" setting as fdBillingDate, applied to the deductible date
			// string.
			toModelPropertyMap.put("fdDeductibleDate",new FormConvertor_Common( "fdDeductibleDate").setDateTimeType("date"));
			// The form key fdCompanyId differs from the model property fdCompany. The converter
			// carries both the target property name and the class FsscBaseCompany, so the form
			// only needs to hold the id string.
			toModelPropertyMap.put("fdCompanyId",new FormConvertor_IDToModel("fdCompany", FsscBaseCompany.class));
			// The detail rows are mapped to the model's fdDetail property. "docMain" and
			// "fdDetail_Flag" are passed as the remaining converter arguments; renaming the flag
			// field or its accessors would need a matching change here.
			toModelPropertyMap.put("fdDetail_Form",
					new FormConvertor_FormListToModelList("fdDetail", "docMain",
							"fdDetail_Flag"));
		}
		// Returns the shared cached instance, not a copy.
		return toModelPropertyMap;
	}

	/**
	 * 附件ID
	 */
	public String getFdAttId() {
		return this.fdAttId;
	}

	public void setFdAttId(String fdAttId) {
		this.fdAttId = fdAttId;
	}

	/**
	 * 处理次数
	 */
	public String getFdCycs() {
		return this.fdCycs;
	}

	public void setFdCycs(String fdCycs) {
		this.fdCycs = fdCycs;
	}

	/**
	 * 发票代码
	 */
	public String getFdInvoiceCode() {
		return this.fdInvoiceCode;
	}

	public void setFdInvoiceCode(String fdInvoiceCode) {
		this.fdInvoiceCode = fdInvoiceCode;
	}

	/**
	 * 发票号码
	 */
	public String getFdInvoiceNumber() {
		return this.fdInvoiceNumber;
	}

	public void setFdInvoiceNumber(String fdInvoiceNumber) {
		this.fdInvoiceNumber = fdInvoiceNumber;
	}

	/**
	 * 开票日期
	 */
	public String getFdBillingDate() {
		// Returns the raw string as bound from the request. Turning it into a date happens only in
		// the "date" converter registered for this key.
		return this.fdBillingDate;
	}

	public void setFdBillingDate(String fdBillingDate) {
		this.fdBillingDate = fdBillingDate;
	}

	/**
	 * 机器编号
	 */
	public String getFdJqbm() {
		return this.fdJqbm;
	}

	public void setFdJqbm(String fdJqbm) {
		this.fdJqbm = fdJqbm;
	}

	/**
	 * 购方名称(买方)
	 */
	public String getFdPurchaserName() {
		return this.fdPurchaserName;
	}

	public void setFdPurchaserName(String fdPurchaserName) {
		this.fdPurchaserName = fdPurchaserName;
	}

	/**
	 * 购方纳税人识别号(买方)
	 */
	public String getFdPurchaserTaxNo() {
		return this.fdPurchaserTaxNo;
	}

	public void setFdPurchaserTaxNo(String fdPurchaserTaxNo) {
		this.fdPurchaserTaxNo = fdPurchaserTaxNo;
	}

	/**
	 * 购方地址电话
	 */
	public String getFdGfdzdh() {
		return this.fdGfdzdh;
	}

	public void setFdGfdzdh(String fdGfdzdh) {
		this.fdGfdzdh = fdGfdzdh;
	}

	/**
	 * 购方银行账号
	 */
	public String getFdGfyhzh() {
		return this.fdGfyhzh;
	}

	public void setFdGfyhzh(String fdGfyhzh) {
		this.fdGfyhzh = fdGfyhzh;
	}

	/**
	 * 销方名称(卖方)
	 */
	public String getFdSalesTaxName() {
		return this.fdSalesTaxName;
	}

	public void setFdSalesTaxName(String fdSalesTaxName) {
		this.fdSalesTaxName = fdSalesTaxName;
	}

	/**
	 * 销方纳税人识别号(卖方)
	 */
	public String getFdSalesTaxNo() {
		return this.fdSalesTaxNo;
	}

	public void setFdSalesTaxNo(String fdSalesTaxNo) {
		this.fdSalesTaxNo = fdSalesTaxNo;
	}

	/**
	 * 销方地址电话
	 */
	public String getFdXfdzdh() {
		return this.fdXfdzdh;
	}

	public void setFdXfdzdh(String fdXfdzdh) {
		this.fdXfdzdh = fdXfdzdh;
	}

	/**
	 * 销方银行账号
	 */
	public String getFdXfyhzh() {
		return this.fdXfyhzh;
	}

	public void setFdXfyhzh(String fdXfyhzh) {
		this.fdXfyhzh = fdXfyhzh;
	}

	/**
	 * 备注
	 */
	public String getFdBz() {
		return this.fdBz;
	}

	public void setFdBz(String fdBz) {
		this.fdBz = fdBz;
	}

	/**
	 * 发票类型
	 */
	public String getFdInvoiceType() {
		return this.fdInvoiceType;
	}

	public void setFdInvoiceType(String fdInvoiceType) {
		this.fdInvoiceType = fdInvoiceType;
	}

	/**
	 * 校验码
	 */
	public String getFdJym() {
		return this.fdJym;
	}

	public void setFdJym(String fdJym) {
		this.fdJym = fdJym;
	}

	/**
	 * 作废标志
	 */
	public String getFdZfbz() {
		return this.fdZfbz;
	}

	public void setFdZfbz(String fdZfbz) {
		this.fdZfbz = fdZfbz;
	}

	/**
	 * 合计金额
	 */
	public String getFdTotalAmount() {
		return this.fdTotalAmount;
	}

	public void setFdTotalAmount(String fdTotalAmount) {
		this.fdTotalAmount = fdTotalAmount;
	}

	/**
	 * 合计税额
	 */
	public String getFdTotalTax() {
		return this.fdTotalTax;
	}

	public void setFdTotalTax(String fdTotalTax) {
		this.fdTotalTax = fdTotalTax;
	}

	/**
	 * 是否可用
	 */
	public String getFdIsAvailable() {
		return this.fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * 是否区块链发票
	 */
	public String getFdIsBlockChain() {
		return this.fdIsBlockChain;
	}

	public void setFdIsBlockChain(String fdIsBlockChain) {
		this.fdIsBlockChain = fdIsBlockChain;
	}

	/**
	 * 是否电子发票
	 */
	public String getFdIsElectronicMark() {
		return this.fdIsElectronicMark;
	}

	public void setFdIsElectronicMark(String fdIsElectronicMark) {
		this.fdIsElectronicMark = fdIsElectronicMark;
	}

	/**
	 * 是否过路费
	 */
	public String getFdIsTransitMark() {
		return this.fdIsTransitMark;
	}

	public void setFdIsTransitMark(String fdIsTransitMark) {
		this.fdIsTransitMark = fdIsTransitMark;
	}

	/**
	 * 创建时间
	 */
	public String getDocCreateTime() {
		// Despite being a time value, this is one of the two properties flagged with
		// addNoConvertProperty, so it is not parsed when the form is copied to the model.
		return this.docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 最后修改时间
	 */
	public String getDocAlterTime() {
		return this.docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getFdDesc() {
		return this.fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	/**
	 * 发票状态
	 */
	public String getFdState() {
		return this.fdState;
	}

	public void setFdState(String fdState) {
		this.fdState = fdState;
	}

	/**
	 * 是否抵扣
	 */
	public String getFdDeductible() {
		return this.fdDeductible;
	}

	public void setFdDeductible(String fdDeductible) {
		this.fdDeductible = fdDeductible;
	}

	/**
	 * 抵扣标记时间
	 */
	public String getFdDeductibleDate() {
		// Kept as text in the form. Like fdBillingDate, it has a "date" converter in the property
		// map.
		return this.fdDeductibleDate;
	}

	public void setFdDeductibleDate(String fdDeductibleDate) {
		this.fdDeductibleDate = fdDeductibleDate;
	}

	/**
	 * 抵扣期间
	 */
	public String getFdDeductiblePeriod() {
		return this.fdDeductiblePeriod;
	}

	public void setFdDeductiblePeriod(String fdDeductiblePeriod) {
		this.fdDeductiblePeriod = fdDeductiblePeriod;
	}

	/**
	 * 支票ID
	 */
	public String getFdModelId() {
		return this.fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 支票modelName
	 */
	public String getFdModelName() {
		return this.fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 总金额
	 */
	public String getFdJshj() {
		return this.fdJshj;
	}

	public void setFdJshj(String fdJshj) {
		this.fdJshj = fdJshj;
	}

	public String getFdSfz() {
		return this.fdSfz;
	}

	public void setFdSfz(String fdSfz) {
		this.fdSfz = fdSfz;
	}

	public String getFdCllx() {
		return this.fdCllx;
	}

	public void setFdCllx(String fdCllx) {
		this.fdCllx = fdCllx;
	}

	public String getFdCpxh() {
		return this.fdCpxh;
	}

	public void setFdCpxh(String fdCpxh) {
		this.fdCpxh = fdCpxh;
	}

	public String getFdCd() {
		return this.fdCd;
	}

	public void setFdCd(String fdCd) {
		this.fdCd = fdCd;
	}

	public String getFdHgzh() {
		return this.fdHgzh;
	}

	public void setFdHgzh(String fdHgzh) {
		this.fdHgzh = fdHgzh;
	}

	public String getFdSjdh() {
		return this.fdSjdh;
	}

	public void setFdSjdh(String fdSjdh) {
		this.fdSjdh = fdSjdh;
	}

	public String getFdFdjhm() {
		return this.fdFdjhm;
	}

	public void setFdFdjhm(String fdFdjhm) {
		this.fdFdjhm = fdFdjhm;
	}

	public String getFdClsbdh() {
		return this.fdClsbdh;
	}

	public void setFdClsbdh(String fdClsbdh) {
		this.fdClsbdh = fdClsbdh;
	}

	public String getFdJkzmsh() {
		return this.fdJkzmsh;
	}

	public void setFdJkzmsh(String fdJkzmsh) {
		this.fdJkzmsh = fdJkzmsh;
	}

	public String getFdDh() {
		return this.fdDh;
	}

	public void setFdDh(String fdDh) {
		this.fdDh = fdDh;
	}

	public String getFdDz() {
		return this.fdDz;
	}

	public void setFdDz(String fdDz) {
		this.fdDz = fdDz;
	}

	public String getFdKhyh() {
		return this.fdKhyh;
	}

	public void setFdKhyh(String fdKhyh) {
		this.fdKhyh = fdKhyh;
	}

	public String getFdZh() {
		return this.fdZh;
	}

	public void setFdZh(String fdZh) {
		this.fdZh = fdZh;
	}

	public String getFdZgswjg() {
		return this.fdZgswjg;
	}

	public void setFdZgswjg(String fdZgswjg) {
		this.fdZgswjg = fdZgswjg;
	}

	public String getFdZgswjgmc() {
		return this.fdZgswjgmc;
	}

	public void setFdZgswjgmc(String fdZgswjgmc) {
		this.fdZgswjgmc = fdZgswjgmc;
	}

	public String getFdWspzhm() {
		return this.fdWspzhm;
	}

	public void setFdWspzhm(String fdWspzhm) {
		this.fdWspzhm = fdWspzhm;
	}

	public String getFdDw() {
		return this.fdDw;
	}

	public void setFdDw(String fdDw) {
		this.fdDw = fdDw;
	}

	public String getFdXcrs() {
		return this.fdXcrs;
	}

	public void setFdXcrs(String fdXcrs) {
		this.fdXcrs = fdXcrs;
	}

	public String getFdSl() {
		return this.fdSl;
	}

	public void setFdSl(String fdSl) {
		this.fdSl = fdSl;
	}

	public String getFdCyrsh() {
		return this.fdCyrsh;
	}

	public void setFdCyrsh(String fdCyrsh) {
		this.fdCyrsh = fdCyrsh;
	}

	public String getFdSpf() {
		return this.fdSpf;
	}

	public void setFdSpf(String fdSpf) {
		this.fdSpf = fdSpf;
	}

	public String getFdSpfsh() {
		return this.fdSpfsh;
	}

	public void setFdSpfsh(String fdSpfsh) {
		this.fdSpfsh = fdSpfsh;
	}

	public String getFdShr() {
		return this.fdShr;
	}

	public void setFdShr(String fdShr) {
		this.fdShr = fdShr;
	}

	public String getFdShrsh() {
		return this.fdShrsh;
	}

	public void setFdShrsh(String fdShrsh) {
		this.fdShrsh = fdShrsh;
	}

	public String getFdFhr() {
		return this.fdFhr;
	}

	public void setFdFhr(String fdFhr) {
		this.fdFhr = fdFhr;
	}

	public String getFdFhrsh() {
		return this.fdFhrsh;
	}

	public void setFdFhrsh(String fdFhrsh) {
		this.fdFhrsh = fdFhrsh;
	}

	public String getFdYshwxx() {
		return this.fdYshwxx;
	}

	public void setFdYshwxx(String fdYshwxx) {
		this.fdYshwxx = fdYshwxx;
	}

	public String getFdQyd() {
		return this.fdQyd;
	}

	public void setFdQyd(String fdQyd) {
		this.fdQyd = fdQyd;
	}

	public String getFdCzch() {
		return this.fdCzch;
	}

	public void setFdCzch(String fdCzch) {
		this.fdCzch = fdCzch;
	}

	public String getFdZgswjgdm() {
		return this.fdZgswjgdm;
	}

	public void setFdZgswjgdm(String fdZgswjgdm) {
		this.fdZgswjgdm = fdZgswjgdm;
	}

	public String getFdGfdw() {
		return this.fdGfdw;
	}

	public void setFdGfdw(String fdGfdw) {
		this.fdGfdw = fdGfdw;
	}

	public String getFdGfdwdm() {
		return this.fdGfdwdm;
	}

	public void setFdGfdwdm(String fdGfdwdm) {
		this.fdGfdwdm = fdGfdwdm;
	}

	public String getFdGfdwdz() {
		return this.fdGfdwdz;
	}

	public void setFdGfdwdz(String fdGfdwdz) {
		this.fdGfdwdz = fdGfdwdz;
	}

	public String getFdGfdwdh() {
		return this.fdGfdwdh;
	}

	public void setFdGfdwdh(String fdGfdwdh) {
		this.fdGfdwdh = fdGfdwdh;
	}

	public String getFdMfdw() {
		return this.fdMfdw;
	}

	public void setFdMfdw(String fdMfdw) {
		this.fdMfdw = fdMfdw;
	}

	public String getFdMfdwdm() {
		return this.fdMfdwdm;
	}

	public void setFdMfdwdm(String fdMfdwdm) {
		this.fdMfdwdm = fdMfdwdm;
	}

	public String getFdMfdwdz() {
		return this.fdMfdwdz;
	}

	public void setFdMfdwdz(String fdMfdwdz) {
		this.fdMfdwdz = fdMfdwdz;
	}

	public String getFdMfdwdh() {
		return this.fdMfdwdh;
	}

	public void setFdMfdwdh(String fdMfdwdh) {
		this.fdMfdwdh = fdMfdwdh;
	}

	public String getFdCpzh() {
		return this.fdCpzh;
	}

	public void setFdCpzh(String fdCpzh) {
		this.fdCpzh = fdCpzh;
	}

	public String getFdDjzh() {
		return this.fdDjzh;
	}

	public void setFdDjzh(String fdDjzh) {
		this.fdDjzh = fdDjzh;
	}

	public String getFdCjh() {
		return this.fdCjh;
	}

	public void setFdCjh(String fdCjh) {
		this.fdCjh = fdCjh;
	}

	public String getFdZrdclgls() {
		return this.fdZrdclgls;
	}

	public void setFdZrdclgls(String fdZrdclgls) {
		this.fdZrdclgls = fdZrdclgls;
	}

	public String getFdCjhj() {
		return this.fdCjhj;
	}

	public void setFdCjhj(String fdCjhj) {
		this.fdCjhj = fdCjhj;
	}

	public String getFdJydw() {
		return this.fdJydw;
	}

	public void setFdJydw(String fdJydw) {
		this.fdJydw = fdJydw;
	}

	public String getFdJydwdz() {
		return this.fdJydwdz;
	}

	public void setFdJydwdz(String fdJydwdz) {
		this.fdJydwdz = fdJydwdz;
	}

	public String getFdJydwnsrsbh() {
		return this.fdJydwnsrsbh;
	}

	public void setFdJydwnsrsbh(String fdJydwnsrsbh) {
		this.fdJydwnsrsbh = fdJydwnsrsbh;
	}

	public String getFdJydwkhyhzh() {
		return this.fdJydwkhyhzh;
	}

	public void setFdJydwkhyhzh(String fdJydwkhyhzh) {
		this.fdJydwkhyhzh = fdJydwkhyhzh;
	}

	public String getFdJydwdh() {
		return this.fdJydwdh;
	}

	public void setFdJydwdh(String fdJydwdh) {
		this.fdJydwdh = fdJydwdh;
	}

	public String getFdEscsc() {
		return this.fdEscsc;
	}

	public void setFdEscsc(String fdEscsc) {
		this.fdEscsc = fdEscsc;
	}

	public String getFdEscnsrsbh() {
		return this.fdEscnsrsbh;
	}

	public void setFdEscnsrsbh(String fdEscnsrsbh) {
		this.fdEscnsrsbh = fdEscnsrsbh;
	}

	public String getFdEscdz() {
		return this.fdEscdz;
	}

	public void setFdEscdz(String fdEscdz) {
		this.fdEscdz = fdEscdz;
	}

	public String getFdTicketType() {
		return this.fdTicketType;
	}

	public void setFdTicketType(String fdTicketType) {
		this.fdTicketType = fdTicketType;
	}

	public String getFdPlace() {
		return this.fdPlace;
	}

	public void setFdPlace(String fdPlace) {
		this.fdPlace = fdPlace;
	}

	public String getFdCheckStatus() {
		return this.fdCheckStatus;
	}

	public void setFdCheckStatus(String fdCheckStatus) {
		this.fdCheckStatus = fdCheckStatus;
	}

	public String getFdUseStatus() {
		return this.fdUseStatus;
	}

	public void setFdUseStatus(String fdUseStatus) {
		this.fdUseStatus = fdUseStatus;
	}

	public String getDocCreatorId() {
		return this.docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	
	public String getDocCreatorName() {
		return this.docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocAlterorId() {
		return this.docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	
	public String getDocAlterorName() {
		return this.docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}
	
	/**
	 * Holds only the company id string. The company object itself is produced through the
	 * fdCompanyId entry in the property map.
	 */
	public String getFdCompanyId() {
		return this.fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}
	
	
	public String getFdCompanyName() {
		return this.fdCompanyName;
	}

	public void setFdCompanyName(String fdCompanyName) {
		this.fdCompanyName = fdCompanyName;
	}

	/**
	 * Returns the live list held by the form, not a copy. Rows added through this reference become
	 * part of what the fdDetail_Form converter processes.
	 */
	public AutoArrayList getFdDetail_Form() {
		return fdDetail_Form;
	}

	/**
	 * Replaces the list wholesale. The list passed in is used as-is, so its element class is
	 * whatever the caller built it with, not necessarily FsscLedgerDetailForm.
	 */
	public void setFdDetail_Form(AutoArrayList fdDetail_Form) {
		this.fdDetail_Form = fdDetail_Form;
	}

	/**
	 * May return "0" on a new form, or null after reset, as well as whatever value was bound from
	 * the request. The same string is passed along with the detail list through the map entry for
	 * fdDetail_Form.
	 */
	public String getFdDetail_Flag() {
		return fdDetail_Flag;
	}

	public void setFdDetail_Flag(String fdDetail_Flag) {
		this.fdDetail_Flag = fdDetail_Flag;
	}

	public String getFdMsg() {
		return fdMsg;
	}

	/**
	 * fdMsg is stored as given. It is cleared by reset like every other scalar and has no
	 * converter entry of its own here.
	 */
	public void setFdMsg(String fdMsg) {
		this.fdMsg = fdMsg;
	}

	public String getFdNoteId() {
		return fdNoteId;
	}

	/**
	 * fdNoteId is stored as given and cleared by reset. It has no entry in the property map built
	 * in this class.
	 */
	public void setFdNoteId(String fdNoteId) {
		this.fdNoteId = fdNoteId;
	}
}
