/*
 * Holds one hotel-order occupant record as plain strings for a web form: the name, the employee
 * number, six cost centres, ten department slots, the stay times and the shared amount, plus the
 * id and name of the order it belongs to. reset clears the occupant values so the instance can be
 * refilled. getModelClass names the model these values are copied into. getToModelPropertyMap
 * supplies the conversion table for that copy: the superclass entries plus one that turns the
 * order id into a FsscCtripOrderHotelInfo reference. No value is parsed or checked in this class.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderHotelClient;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderHotelInfo;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

public class FsscCtripOrderHotelClientForm extends ExtendForm {

    /**
     * Conversion table shared by every instance of this form. getToModelPropertyMap builds it on
     * the first call and returns that same object afterwards.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * 住人
     */
    private String fdClientName;

    /**
     * 住人工号
     */
    private String fdEmployeeId;

    /**
     * 成本中心1
     */
    private String fdCostCenter;

    /**
     * 成本中心2
     */
    private String fdCostCenter2;

    /**
     * 成本中心3
     */
    private String fdCostCenter3;

    /**
     * 成本中心4（公司）
     */
    private String fdCostCenter4;

    /**
     * 成本中心5（产品）
     */
    private String fdCostCenter5;

    /**
     * 成本中心6（核算实体）
     */
    private String fdCostCenter6;

    /**
     * 所属部门(前台)
     */
    private String fdDept1;

    /**
     * 所属部门(后台)
     */
    private String fdDept2;

    /**
     * 所属地区
     */
    private String fdDept3;

    /**
     * 是否越标 前台
     */
    private String fdDept4;

    /**
     * 是否越标 后台
     */
    private String fdDept5;

    /**
     * 二级部门
     */
    private String fdDept6;

    /**
     * 是否调价（后台）
     */
    private String fdDept7;

    /**
     * 详细部门
     */
    private String fdDept8;

    /**
     * 一级部门
     */
    private String fdDept9;

    /**
     * 集团
     */
    private String fdDept10;

    /**
     * 入住时间
     */
    private String fdCheckintime;

    /**
     * 离店时间
     */
    private String fdCheckoutTime;

    /**
     * 分享后订单金额
     */
    private String fdShareOrderAmount;

    /**
     * 订单
     */
    private String docMainId;
    /**
     * Display text for the owning order. It gets no entry in the conversion table, and reset does
     * not clear it.
     */
    private String docMainName;
    /**
     * Index text for this record. Unlike docMainId, reset clears it.
     */
    private String docIndex;

    /**
     * Upload slot exposed through getFile and setFile. reset does not clear it.
     */
    private FormFile file;

    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    /**
     * Import-type text set by the caller. reset does not touch it, so it keeps its value on the
     * same instance.
     */
    private String fdImportType;

    /**
     * Nulls every occupant, cost-centre, department, stay-time and amount field plus docIndex,
     * then calls the superclass reset. docMainId, docMainName, file and fdImportType are not
     * cleared by this method.
     */
    @Override
	public void reset(ActionMapping mapping, javax.servlet.http.HttpServletRequest request) {
        this.fdClientName = null;
        this.fdEmployeeId = null;
        this.fdCostCenter = null;
        this.fdCostCenter2 = null;
        this.fdCostCenter3 = null;
        this.fdCostCenter4 = null;
        this.fdCostCenter5 = null;
        this.fdCostCenter6 = null;
        this.fdDept1 = null;
        this.fdDept2 = null;
        this.fdDept3 = null;
        this.fdDept4 = null;
        this.fdDept5 = null;
        this.fdDept6 = null;
        this.fdDept7 = null;
        this.fdDept8 = null;
        this.fdDept9 = null;
        this.fdDept10 = null;
        this.fdCheckintime = null;
        this.fdCheckoutTime = null;
        this.fdShareOrderAmount = null;
        this.docIndex = null;
        // The superclass reset runs only after this class's own fields are nulled.
        super.reset(mapping, request);
    }

    /**
     * The FsscCtripOrderHotelClient model receives the converted form values.
     */
    @Override
	public Class<FsscCtripOrderHotelClient> getModelClass() {
        return FsscCtripOrderHotelClient.class;
    }

    /**
     * On the first call, creates the table, copies every superclass entry and registers a
     * docMainId converter for the docMain property typed as FsscCtripOrderHotelInfo. The null
     * check is the only guard, and every later call returns the same object. Any change made to
     * the returned map therefore affects all instances.
     */
    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The superclass entries are copied before the docMainId entry is put in, so the
            // order-specific converter is added last.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("docMainId",
                    new FormConvertor_IDToModel("docMain", FsscCtripOrderHotelInfo.class));
        }
        return toModelPropertyMap;
    }

    public String getFdClientName() {
        return this.fdClientName;
    }

    public void setFdClientName(String fdClientName) {
        this.fdClientName = fdClientName;
    }

    public String getFdEmployeeId() {
        return this.fdEmployeeId;
    }

    public void setFdEmployeeId(String fdEmployeeId) {
        this.fdEmployeeId = fdEmployeeId;
    }

    public String getFdCostCenter() {
        return this.fdCostCenter;
    }

    public void setFdCostCenter(String fdCostCenter) {
        this.fdCostCenter = fdCostCenter;
    }

    public String getFdCostCenter2() {
        return this.fdCostCenter2;
    }

    public void setFdCostCenter2(String fdCostCenter2) {
        this.fdCostCenter2 = fdCostCenter2;
    }

    public String getFdCostCenter3() {
        return this.fdCostCenter3;
    }

    public void setFdCostCenter3(String fdCostCenter3) {
        this.fdCostCenter3 = fdCostCenter3;
    }

    public String getFdCostCenter4() {
        return this.fdCostCenter4;
    }

    public void setFdCostCenter4(String fdCostCenter4) {
        this.fdCostCenter4 = fdCostCenter4;
    }

    public String getFdCostCenter5() {
        return this.fdCostCenter5;
    }

    public void setFdCostCenter5(String fdCostCenter5) {
        this.fdCostCenter5 = fdCostCenter5;
    }

    public String getFdCostCenter6() {
        return this.fdCostCenter6;
    }

    public void setFdCostCenter6(String fdCostCenter6) {
        this.fdCostCenter6 = fdCostCenter6;
    }

    public String getFdDept1() {
        return this.fdDept1;
    }

    public void setFdDept1(String fdDept1) {
        this.fdDept1 = fdDept1;
    }

    public String getFdDept2() {
        return this.fdDept2;
    }

    public void setFdDept2(String fdDept2) {
        this.fdDept2 = fdDept2;
    }

    public String getFdDept3() {
        return this.fdDept3;
    }

    public void setFdDept3(String fdDept3) {
        this.fdDept3 = fdDept3;
    }

    public String getFdDept4() {
        return this.fdDept4;
    }

    public void setFdDept4(String fdDept4) {
        this.fdDept4 = fdDept4;
    }

    public String getFdDept5() {
        return this.fdDept5;
    }

    public void setFdDept5(String fdDept5) {
        this.fdDept5 = fdDept5;
    }

    public String getFdDept6() {
        return this.fdDept6;
    }

    public void setFdDept6(String fdDept6) {
        this.fdDept6 = fdDept6;
    }

    public String getFdDept7() {
        return this.fdDept7;
    }

    public void setFdDept7(String fdDept7) {
        this.fdDept7 = fdDept7;
    }

    public String getFdDept8() {
        return this.fdDept8;
    }

    public void setFdDept8(String fdDept8) {
        this.fdDept8 = fdDept8;
    }

    public String getFdDept9() {
        return this.fdDept9;
    }

    public void setFdDept9(String fdDept9) {
        this.fdDept9 = fdDept9;
    }

    public String getFdDept10() {
        return this.fdDept10;
    }

    public void setFdDept10(String fdDept10) {
        this.fdDept10 = fdDept10;
    }

    /**
     * Check-in time kept as raw text, with no date format enforced here.
     */
    public String getFdCheckintime() {
        return this.fdCheckintime;
    }

    public void setFdCheckintime(String fdCheckintime) {
        this.fdCheckintime = fdCheckintime;
    }

    /**
     * Check-out time kept as raw text, with no date format or ordering against check-in checked
     * here.
     */
    public String getFdCheckoutTime() {
        return this.fdCheckoutTime;
    }

    public void setFdCheckoutTime(String fdCheckoutTime) {
        this.fdCheckoutTime = fdCheckoutTime;
    }

    /**
     * Amount kept as text. A value such as "120.50" is stored exactly as given, with no numeric
     * check.
     */
    public String getFdShareOrderAmount() {
        return this.fdShareOrderAmount;
    }

    public void setFdShareOrderAmount(String fdShareOrderAmount) {
        this.fdShareOrderAmount = fdShareOrderAmount;
    }

    /**
     * Order id string. The conversion table maps this key to the docMain reference.
     */
    public String getDocMainId() {
        return this.docMainId;
    }

    public void setDocMainId(String docMainId) {
        this.docMainId = docMainId;
    }

    /**
     * Order name travels only as form text and is not converted.
     */
    public String getDocMainName() {
        return this.docMainName;
    }

    public void setDocMainName(String docMainName) {
        this.docMainName = docMainName;
    }

    public String getDocIndex() {
        return this.docIndex;
    }

    public void setDocIndex(String docIndex) {
        this.docIndex = docIndex;
    }


    /**
     * Returns whatever was last set; reset leaves it alone.
     */
    public String getFdImportType() {
        return fdImportType;
    }

    public void setFdImportType(String fdImportType) {
        this.fdImportType = fdImportType;
    }
}
