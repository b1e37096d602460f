/*
 * Holds one hotel-order room record as strings for a web form: room and bed type names, stay
 * dates, price with currency and exchange rate, and meal details, plus the id and name of the
 * order it belongs to. reset clears the room values for reuse. getModelClass names the
 * FsscCtripOrderHotelRoom model. getToModelPropertyMap returns the shared conversion table with
 * the order id entry. Nothing here parses the price, rate or dates.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderHotelInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderHotelRoom;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

public class FsscCtripOrderHotelRoomForm extends ExtendForm {

    /**
     * Conversion table shared by every instance of this form. It is built once by
     * getToModelPropertyMap and reused.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * 房型
     */
    private String fdRoomName;

    /**
     * 房间
     */
    private String fdRoom;

    /**
     * 房型英文
     */
    private String fdRoomEnName;

    /**
     * 床型
     */
    private String fdBedType;

    /**
     * 入住时间
     */
    private String fdEta;

    /**
     * 离店时间
     */
    private String fdEtd;

    /**
     * 价格
     */
    private String fdPrice;

    /**
     * 币种
     */
    private String fdCurrency;

    /**
     * 汇率
     */
    private String fdExchange;

    /**
     * 早餐
     */
    private String fdBreakfast;

    /**
     * 基础房型
     */
    private String fdBasicRoomTypeName;

    /**
     * 基础房型英文
     */
    private String fdBasicRoomTypeEnName;

    /**
     * 餐食
     */
    private String fdMeals;

    /**
     * 订单
     */
    private String docMainId;
    /**
     * Order display text. It is neither converted nor cleared by reset.
     */
    private String docMainName;
    /**
     * Index text for this record, cleared by reset.
     */
    private String docIndex;

    /**
     * Upload slot that reset leaves in place.
     */
    private FormFile file;

    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    /**
     * Import-type text that keeps its value across reset.
     */
    private String fdImportType;

    /**
     * Nulls the thirteen room fields and docIndex before the superclass reset. The order id and
     * name, the file and the import type are left as they were.
     */
    @Override
	public void reset(ActionMapping mapping, javax.servlet.http.HttpServletRequest request) {
        this.fdRoomName = null;
        this.fdRoom = null;
        this.fdRoomEnName = null;
        this.fdBedType = null;
        this.fdEta = null;
        this.fdEtd = null;
        this.fdPrice = null;
        this.fdCurrency = null;
        this.fdExchange = null;
        this.fdBreakfast = null;
        this.fdBasicRoomTypeName = null;
        this.fdBasicRoomTypeEnName = null;
        this.fdMeals = null;
        this.docIndex = null;
        super.reset(mapping, request);
    }

    /**
     * The FsscCtripOrderHotelRoom model receives the converted values.
     */
    @Override
	public Class<FsscCtripOrderHotelRoom> getModelClass() {
        return FsscCtripOrderHotelRoom.class;
    }

    /**
     * Lazily creates the shared table. It copies the superclass entries, then maps docMainId to
     * the docMain property typed as FsscCtripOrderHotelInfo. The room and client forms point at
     * the same order type.
     */
    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The inherited entries are copied first, and the order converter is put in after
            // them.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("docMainId",
                    new FormConvertor_IDToModel("docMain", FsscCtripOrderHotelInfo.class));
        }
        return toModelPropertyMap;
    }

    public String getFdRoomName() {
        return this.fdRoomName;
    }

    public void setFdRoomName(String fdRoomName) {
        this.fdRoomName = fdRoomName;
    }

    public String getFdRoom() {
        return this.fdRoom;
    }

    public void setFdRoom(String fdRoom) {
        this.fdRoom = fdRoom;
    }

    public String getFdRoomEnName() {
        return this.fdRoomEnName;
    }

    public void setFdRoomEnName(String fdRoomEnName) {
        this.fdRoomEnName = fdRoomEnName;
    }

    public String getFdBedType() {
        return this.fdBedType;
    }

    public void setFdBedType(String fdBedType) {
        this.fdBedType = fdBedType;
    }

    /**
     * Check-in value kept as raw text, with no format enforced.
     */
    public String getFdEta() {
        return this.fdEta;
    }

    public void setFdEta(String fdEta) {
        this.fdEta = fdEta;
    }

    public String getFdEtd() {
        return this.fdEtd;
    }

    public void setFdEtd(String fdEtd) {
        this.fdEtd = fdEtd;
    }

    /**
     * Price kept as text, with no numeric parsing done here.
     */
    public String getFdPrice() {
        return this.fdPrice;
    }

    public void setFdPrice(String fdPrice) {
        this.fdPrice = fdPrice;
    }

    public String getFdCurrency() {
        return this.fdCurrency;
    }

    public void setFdCurrency(String fdCurrency) {
        this.fdCurrency = fdCurrency;
    }

    /**
     * Exchange rate kept as text alongside fdCurrency. The two are not combined or checked in this
     * class.
     */
    public String getFdExchange() {
        return this.fdExchange;
    }

    public void setFdExchange(String fdExchange) {
        this.fdExchange = fdExchange;
    }

    public String getFdBreakfast() {
        return this.fdBreakfast;
    }

    public void setFdBreakfast(String fdBreakfast) {
        this.fdBreakfast = fdBreakfast;
    }

    public String getFdBasicRoomTypeName() {
        return this.fdBasicRoomTypeName;
    }

    public void setFdBasicRoomTypeName(String fdBasicRoomTypeName) {
        this.fdBasicRoomTypeName = fdBasicRoomTypeName;
    }

    public String getFdBasicRoomTypeEnName() {
        return this.fdBasicRoomTypeEnName;
    }

    public void setFdBasicRoomTypeEnName(String fdBasicRoomTypeEnName) {
        this.fdBasicRoomTypeEnName = fdBasicRoomTypeEnName;
    }

    public String getFdMeals() {
        return this.fdMeals;
    }

    public void setFdMeals(String fdMeals) {
        this.fdMeals = fdMeals;
    }

    /**
     * Order id. The conversion table routes it to docMain.
     */
    public String getDocMainId() {
        return this.docMainId;
    }

    public void setDocMainId(String docMainId) {
        this.docMainId = docMainId;
    }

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
     * Returns the last value set; reset does not clear it.
     */
    public String getFdImportType() {
        return fdImportType;
    }

    public void setFdImportType(String fdImportType) {
        this.fdImportType = fdImportType;
    }
}
