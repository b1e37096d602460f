/*
 * Holds one room line of a hotel order as a persistent model and tells the framework which form it
 * converts to and how. getToFormPropertyMap builds the property mapping once into a static field
 * and reuses it for every instance afterwards. The docMain back-reference ties the room to its
 * parent hotel-order record, and the mapping flattens two of that parent's properties into plain
 * form fields. Every other member is a simple accessor over a boxed or string field, so any of
 * them may hold null.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderHotelRoomForm;

/**
 * 携程订单酒店房间信息 数据对象
 * 
 */
@SuppressWarnings("serial")
public class FsscCtripOrderHotelRoom
        extends BaseModel {

    /**
     * 房间名(简单描述)
     */
    private String fdRoomName;

    /**
     * 房间数
     */
    private Integer fdRoom;

    /**
     * 房间名(简单描述英文)
     */
    private String fdRoomEnName;

    /**
     * 床型
     */
    private String fdBedType;

    /**
     * 到达日期
     */
    private String fdEta;

    /**
     * 离开时间
     */
    private String fdEtd;

    /**
     * 结算价
     */
    private Double fdPrice;

    /**
     * 结算币种
     */
    private String fdCurrency;

    /**
     * 汇率
     */
    private Double fdExchange;

    /**
     * 早餐份数
     */
    private Integer fdBreakfast;

    /**
     * 基础房型名字
     */
    private String fdBasicRoomTypeName;

    /**
     * 基础房型英文名字
     */
    private String fdBasicRoomTypeEnName;

    /**
     * 用餐情况
     */
    private Integer fdMeals;

    /**
     * 携程订单酒店信息
     */
    private FsscCtripOrderHotelInfo docMain;

    /**
     * 排序
     */
    private Integer docIndex;

    @Override
    public Class<FsscCtripOrderHotelRoomForm> getFormClass() {
        return FsscCtripOrderHotelRoomForm.class;
    }

    /**
     * Static and null until the first getToFormPropertyMap call fills it, so all rooms share one
     * mapping.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The null check limits the build to the first call; every later call returns the same
        // object without reading the superclass mapping again.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // docMainName receives the parent's order number, not a name. For a room whose docMain
            // has fdOrderId "A1" and fdId "p7", the form gets docMainName "A1" and docMainId "p7".
            toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
            toFormPropertyMap.put("docMain.fdId", "docMainId");
        }
        return toFormPropertyMap;
    }

    public String getFdRoomName() {
        return fdRoomName;
    }

    public void setFdRoomName(String fdRoomName) {
        this.fdRoomName = fdRoomName;
    }

    public Integer getFdRoom() {
        return fdRoom;
    }

    public void setFdRoom(Integer fdRoom) {
        this.fdRoom = fdRoom;
    }

    public String getFdRoomEnName() {
        return fdRoomEnName;
    }

    public void setFdRoomEnName(String fdRoomEnName) {
        this.fdRoomEnName = fdRoomEnName;
    }

    public String getFdBedType() {
        return fdBedType;
    }

    public void setFdBedType(String fdBedType) {
        this.fdBedType = fdBedType;
    }

    /**
     * Arrival and departure are raw strings, not Date, so the mapping has no date converter for
     * them and no format is checked here.
     */
    public String getFdEta() {
        return fdEta;
    }

    public void setFdEta(String fdEta) {
        this.fdEta = fdEta;
    }

    public String getFdEtd() {
        return fdEtd;
    }

    public void setFdEtd(String fdEtd) {
        this.fdEtd = fdEtd;
    }

    public Double getFdPrice() {
        return fdPrice;
    }

    public void setFdPrice(Double fdPrice) {
        this.fdPrice = fdPrice;
    }

    public String getFdCurrency() {
        return fdCurrency;
    }

    public void setFdCurrency(String fdCurrency) {
        this.fdCurrency = fdCurrency;
    }

    public Double getFdExchange() {
        return fdExchange;
    }

    public void setFdExchange(Double fdExchange) {
        this.fdExchange = fdExchange;
    }

    public Integer getFdBreakfast() {
        return fdBreakfast;
    }

    public void setFdBreakfast(Integer fdBreakfast) {
        this.fdBreakfast = fdBreakfast;
    }

    public String getFdBasicRoomTypeName() {
        return fdBasicRoomTypeName;
    }

    public void setFdBasicRoomTypeName(String fdBasicRoomTypeName) {
        this.fdBasicRoomTypeName = fdBasicRoomTypeName;
    }

    public String getFdBasicRoomTypeEnName() {
        return fdBasicRoomTypeEnName;
    }

    public void setFdBasicRoomTypeEnName(String fdBasicRoomTypeEnName) {
        this.fdBasicRoomTypeEnName = fdBasicRoomTypeEnName;
    }

    public Integer getFdMeals() {
        return fdMeals;
    }

    public void setFdMeals(Integer fdMeals) {
        this.fdMeals = fdMeals;
    }

    public FsscCtripOrderHotelInfo getDocMain() {
        return docMain;
    }

    public void setDocMain(FsscCtripOrderHotelInfo docMain) {
        this.docMain = docMain;
    }

    /**
     * The sort position is a boxed Integer and may be null, so code that orders rooms by it must
     * handle the unset case.
     */
    public Integer getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(Integer docIndex) {
        this.docIndex = docIndex;
    }
}
