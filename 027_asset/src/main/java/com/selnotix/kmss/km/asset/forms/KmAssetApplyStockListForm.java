/*
 * Carries one line of a purchase application's stock list between a web page and the
 * KmAssetApplyStockList model, holding every value as text. The price and subtotal setters rewrite
 * numeric input into a fixed decimal form as it arrives, while quantities, dates and the other
 * text fields are kept exactly as submitted. reset clears all fields before the parent's reset.
 * getToModelPropertyMap supplies the converters that turn the three ID fields into references to
 * the stock application, the provider and the stocker when the form is copied into the model.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyStock;
import com.selnotix.kmss.km.asset.model.KmAssetApplyStockList;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;

/**
 * 采购申请明细 Form
 */
public class KmAssetApplyStockListForm extends ExtendForm {

	/**
	 * 名称
	 */
    protected String fdName = null;
    public String getFdName() {
        return fdName;
    }
    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

	/**
	 * 规格型号
	 */
    protected String fdStandard = null;
    public String getFdStandard() {
        return fdStandard;
    }
    public void setFdStandard(String fdStandard) {
        this.fdStandard = fdStandard;
    }

	/**
	 * 计量单位
	 */
    protected String fdMeasure = null;
    public String getFdMeasure() {
        return fdMeasure;
    }
    public void setFdMeasure(String fdMeasure) {
        this.fdMeasure = fdMeasure;
    }

	/**
	 * 入库数量
	 */
    protected String fdStockAmount = null;
    public String getFdStockAmount() {
        return fdStockAmount;
    }
    /**
     * Unlike setFdPrice, the stock quantity is stored as submitted, with no numeric check or
     * formatting.
     */
    public void setFdStockAmount(String fdStockAmount) {
        this.fdStockAmount = fdStockAmount;
    }

	/**
	 * 单价
	 */
    protected String fdPrice = null;
    public String getFdPrice() {
        return fdPrice;
    }
    public void setFdPrice(String fdPrice) {
        // The pattern given to the constructor is replaced on the next line, so only "##0.00#"
        // takes effect.
        DecimalFormat df=new DecimalFormat("###.##");
        // The pattern keeps at least one integer digit and two to three decimals with no grouping,
        // so "12.5" becomes "12.50", "1000" becomes "1000.00" and "3.14159" rounds to "3.142"; the
        // decimal separator follows the default locale.
        df.applyPattern("##0.00#" );
        // Blank text is stored as given. Otherwise input must be numeric text. Null throws
        // NullPointerException, and a non-numeric string throws NumberFormatException. Either way
        // the field keeps its previous value.
        if (fdPrice != null && fdPrice.trim().length() == 0) {
            this.fdPrice = fdPrice;
            return;
        }
        // parseDouble ignores surrounding whitespace, so " 7 " is stored as "7.00".
        double rtnVal = Double.parseDouble( fdPrice);
        this.fdPrice=df.format(rtnVal);	
       
    }

	/**
	 * 小计
	 */
    protected String fdSubTotal = null;
    public String getFdSubTotal() {
        return fdSubTotal;
    }
    /**
     * Follows the same rules as setFdPrice: blank text is kept unchanged, numeric text is
     * reformatted (for example "25" to "25.00"), and null or non-numeric text throws before the
     * field changes.
     */
    public void setFdSubTotal(String fdSubTotal) {
    	DecimalFormat df=new DecimalFormat("###.##");
         df.applyPattern("##0.00#" );
         if (fdSubTotal != null && fdSubTotal.trim().length() == 0) {
             this.fdSubTotal = fdSubTotal;
             return;
         }
         double rtnVal = Double.parseDouble( fdSubTotal);
         // Digits beyond the third decimal are rounded rather than rejected, so "0.0004" is stored
         // as "0.00".
         this.fdSubTotal=df.format(rtnVal);	
    }
   

	/**
	 * 入库日期
	 */
    protected String fdStockDate = null;
    public String getFdStockDate() {
        return fdStockDate;
    }
    public void setFdStockDate(String fdStockDate) {
        this.fdStockDate = fdStockDate;
    }

	/**
	 * 备注
	 */
    protected String fdRemark = null;
    public String getFdRemark() {
        return fdRemark;
    }
    public void setFdRemark(String fdRemark) {
        this.fdRemark = fdRemark;
    }

	/**
	 * 序号
	 */
    protected String fdOrder = null;
    public String getFdOrder() {
        return fdOrder;
    }
    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

	/**
	 * 采购申请的数量
	 */
    protected String fdReceiveAmount = null;
    public String getFdReceiveAmount() {
        return fdReceiveAmount;
    }
    /**
     * Stored as submitted, like the stock quantity; nothing here checks it against fdStockAmount.
     */
    public void setFdReceiveAmount(String fdReceiveAmount) {
        this.fdReceiveAmount = fdReceiveAmount;
    }

	/**
	 * 采购申请
	 */
    protected String fdAssetApplyStockId = null;
    public String getFdAssetApplyStockId() {
        return fdAssetApplyStockId;
    }
    public void setFdAssetApplyStockId(String fdAssetApplyStockId) {
        this.fdAssetApplyStockId = fdAssetApplyStockId;
    }

	/**
	 * 采购申请
	 */
    protected String fdAssetApplyStockName = null;
    public String getFdAssetApplyStockName() {
        return fdAssetApplyStockName;
    }
    public void setFdAssetApplyStockName(String fdAssetApplyStockName) {
        this.fdAssetApplyStockName = fdAssetApplyStockName;
    }

	/**
	 * 资产供应商
	 */
    protected String fdProviderId = null;
    public String getFdProviderId() {
        return fdProviderId;
    }
    public void setFdProviderId(String fdProviderId) {
        this.fdProviderId = fdProviderId;
    }

	/**
	 * 资产供应商
	 */
    protected String fdProviderName = null;
    public String getFdProviderName() {
        return fdProviderName;
    }
    public void setFdProviderName(String fdProviderName) {
        this.fdProviderName = fdProviderName;
    }

	/**
	 * 对应入库人
	 */
    protected String fdStockerId = null;
    public String getFdStockerId() {
        return fdStockerId;
    }
    public void setFdStockerId(String fdStockerId) {
        this.fdStockerId = fdStockerId;
    }

	/**
	 * 对应入库人
	 */
    protected String fdStockerName = null;
    public String getFdStockerName() {
        return fdStockerName;
    }
    public void setFdStockerName(String fdStockerName) {
        this.fdStockerName = fdStockerName;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Every field is nulled before super.reset, so values from an earlier use of this instance
        // cannot remain in fields that the next request leaves unset.
        fdName = null;
        fdStandard = null;
        fdMeasure = null;
        fdStockAmount = null;
        fdPrice = null;
        fdSubTotal = null;
        fdStockDate = null;
        fdRemark = null;
        fdOrder = null;
        fdReceiveAmount = null;
        fdAssetApplyStockId = null;
        fdAssetApplyStockName = null;
        fdProviderId = null;
        fdProviderName = null;
        fdStockerId = null;
        fdStockerName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmAssetApplyStockList.class;
    }

    /**
     * Shared by all instances of this form and filled on the first call to getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built only once: every later call returns the same map, so the parent's entries are
        // copied a single time.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // Parent entries are copied first, so the ID converters added below replace any copied
            // entry with the same key.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Each converter maps a form ID field onto a model property that holds an object of
            // the given class; for example, fdProviderId becomes the fdProvider reference of type
            // KmProviderMain. The name fields get no converter here.
            toModelPropertyMap.put("fdAssetApplyStockId",
                    new FormConvertor_IDToModel("fdAssetApplyStock", KmAssetApplyStock.class));
            toModelPropertyMap.put("fdProviderId",
                    new FormConvertor_IDToModel("fdProvider",KmProviderMain.class));
            toModelPropertyMap.put("fdStockerId",
                    new FormConvertor_IDToModel("fdStocker", SysOrgElement.class));
        }
        return toModelPropertyMap;
    }
}
