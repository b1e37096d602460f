/*
 * Backs the stock application form. Beyond KmAssetApplyBaseForm, it carries a total money string,
 * a stock matter text, a list of KmAssetApplyStockListForm rows and an uploaded FormFile. The
 * total is normalized when it is set, not when it is read. Rows convert through a list converter
 * whose back-reference is fdAssetApplyStock, and the property map is built once for the class.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyStock;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.text.DecimalFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyStockForm extends KmAssetApplyBaseForm {
    
    protected String fdTotalMoney = null;

    public String getFdTotalMoney() {
        return fdTotalMoney;
    }

    public void setFdTotalMoney(String fdTotalMoney) {
        // A value accepted by StringUtil.isNotNull is parsed and reformatted, and anything else is
        // stored unchanged. Non-numeric text throws NumberFormatException from Double.parseDouble
        // before the field is touched.
        if(StringUtil.isNotNull(fdTotalMoney)){
            java.text.DecimalFormat df = new DecimalFormat("###.##");   //格式化数据
            // applyPattern replaces the pattern given to the constructor, so only ##0.00# takes
            // effect. That means at least one integer digit, two to three fraction digits, no
            // grouping, HALF_EVEN rounding and default-locale symbols. For example, 12.5 becomes
            // 12.50, .5 becomes 0.50 and 3.14159 becomes 3.142.
            df.applyPattern("##0.00#");
            double rtnVal = Double.parseDouble(fdTotalMoney);
            this.fdTotalMoney = df.format(rtnVal);
        }else{
            this.fdTotalMoney = fdTotalMoney;
        }
    }

    protected String fdStockMatter = null;

    public String getFdStockMatter() {
        return fdStockMatter;
    }

    public void setFdStockMatter(String fdStockMatter) {
        this.fdStockMatter = fdStockMatter;
    }
    
    protected List fdItems = new AutoArrayList(KmAssetApplyStockListForm.class);

    public List getFdItems() {
        return fdItems;
    }

    public void setFdItems(List fdItems) {
        this.fdItems = fdItems;
    }
    
    protected FormFile file =null;
    
    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdTotalMoney = null;
        this.fdStockMatter = null;
        this.fdItems.clear();
        super.reset(mapping, request);
    }
    
    @Override
    public Class getModelClass() {
        return KmAssetApplyStock.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap
                    .put("fdItems", new FormConvertor_FormListToModelList(
                            "fdItems", "fdAssetApplyStock"));
        }
        return toModelPropertyMap;
    }
}
