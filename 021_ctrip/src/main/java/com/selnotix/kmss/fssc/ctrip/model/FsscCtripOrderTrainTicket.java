/*
 * Holds one train-ticket segment of a train order as a persistent model, and tells the conversion
 * layer how to turn it into a FsscCtripOrderTrainTicketForm. getFormClass names the form type, and
 * getToFormPropertyMap supplies the property map. That map is built on the first call and then
 * shared by every instance through a static field. It starts from BaseModel's entries, adds
 * converters for the three Date fields, and maps the owning FsscCtripOrderTrainInfo's fdOrderId
 * and fdId into docMainName and docMainId. The remaining members are plain accessors that store
 * and return values unchanged.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderTrainTicketForm;

import java.util.Date;

/**
 * @description: 火车票行程信息
 */
public class FsscCtripOrderTrainTicket extends BaseModel {

	/**
	 * Cached for the whole class, not per object. It is null until the first getToFormPropertyMap
	 * call and then holds the same map for every ticket instance, so an entry added here applies
	 * to all of them.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Returns the form type used when this model is converted; the keys and target names in the
	 * property map below refer to properties of this model and that form.
	 */
	@Override
	public Class<FsscCtripOrderTrainTicketForm> getFormClass() {
		return FsscCtripOrderTrainTicketForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The null check means the map is built once. Every later call skips straight to the
		// return and reuses the cached entries.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies BaseModel's entries first, so the ticket-specific entries below are added on
			// top of the inherited ones rather than replacing the whole map.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Departure and arrival times get converters configured with the 'datetime' type,
			// while the accepted departure below uses 'date'.
			toFormPropertyMap
					.put("fdDepartureDateTime", new ModelConvertor_Common("fdDepartureDateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdArrivalDateTime",
					new ModelConvertor_Common("fdArrivalDateTime").setDateTimeType("datetime"));
			// The departure date after a change uses the 'date' type instead of 'datetime', so it
			// is converted differently from fdDepartureDateTime even though both are
			// java.util.Date fields.
			toFormPropertyMap.put("fdAcceptDepartureDate",
					new ModelConvertor_Common("fdAcceptDepartureDate").setDateTimeType("date"));
			// Dotted keys reach through the docMain reference. The parent's fdOrderId is mapped to
			// the form's docMainName, and the parent's fdId is mapped to docMainId.
			toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
		}
		return toFormPropertyMap;
	}

	/**
	 * 行程内车票ID
	 */
	private String fdTicketInfoId;

	/**
	 * 车次
	 */
	private String fdTrainName;

	/**
	 * 出发城市id
	 */
	private String fdDepartureCityId;

	/**
	 * 出发城市
	 */
	private String fdDepartureCityName;

	/**
	 * 出发时间
	 */
	private Date fdDepartureDateTime;

	/**
	 * 出发站名称
	 */
	private String fdDepartureStationName;

	/**
     * 出发站英文名
     */
    private String fdDepartureStationEn;

	/**
	 * 到达城市id
	 */
	private String fdarrivalCityId;

	/**
	 * 到达城市
	 */
	private String fdArrivalCityName;

	/**
	 * 到达站名称
	 */
	private String fdArrivalStationName;

	/**
     * 到达站英文名
     */
    private String fdArrivalStationEn;

	/**
	 * 到达时间
	 */
	private Date fdArrivalDateTime;

    /**
     * 到站停留类型
     */
    private Integer fdArriveStopType;

	/**
	 * 座位类型code
	 */
	private String fdFirstSeatTypeId;

	/**
     * 座位类型名称
     */
    private String fdFirstSeatTypeName;

	/**
	 * 票面原价
	 */
	private Double fdTicketPrice;

	/**
	 * 票号
	 */
	private String fdElectronicOrderNo;

	/**
	 * 服务费
	 */
	private Double fdServiceFee;

	/**
     * 差旅类型
     */
    private String fdCustomType;

	/**
     * 自定义使用
     */
    private String fdCustomDetail;

    /**
     * 配送费
     */
    private Double fdDeliverFee;

    /**
     * 纸质票费用
     */
    private Double fdPaperTicketFee;

    /**
     * 火车票类型
     */
    private String fdTrainTicketType;

    /**
     * 改签服务费
     */
    private Double fdChangeServiceFee;

    /**
     * 抢票服务费
     */
    private Double fdGrabServiceFee;

    /**
     * 改签状态
     */
    private String fdChangeStatus;

    /**
     * 改签后车次
     */
    private String fdAccpetTrainName;

    /**
     * 改签后座位
     */
    private String fdAcceptSeatName;

    /**
     * 改签后出发时间
     */
    private Date fdAcceptDepartureDate;

    /**
     * 截止抢票时间
     */
    private String fdGrabCutOffTime;

    /**
     * 最低票价
     */
    private Double fdLowestTicketPrice;

    /**
     * 抢票服务费类型
     */
    private String fdGrabServiceFeeType;

    /**
     * 原因代码Id
     */
    private String fdRcCodeId;

    /**
     * 原因代码描述
     */
    private String fdRcCodeName;

    /**
     * 进票方式
     */
    private String fdTicketEntrance;

    /**
     * 成交标识
     */
    private String fdDealId;

	//主模型
	private FsscCtripOrderTrainInfo docMain;

	//主模型下标
	private Integer docIndex;


	public String getFdTicketInfoId() {
		return fdTicketInfoId;
	}

	public void setFdTicketInfoId(String fdTicketInfoId) {
		this.fdTicketInfoId = fdTicketInfoId;
	}

	public String getFdTrainName() {
		return fdTrainName;
	}

	public void setFdTrainName(String fdTrainName) {
		this.fdTrainName = fdTrainName;
	}

	public String getFdDepartureCityId() {
		return fdDepartureCityId;
	}

	public void setFdDepartureCityId(String fdDepartureCityId) {
		this.fdDepartureCityId = fdDepartureCityId;
	}

	public String getFdDepartureCityName() {
		return fdDepartureCityName;
	}

	public void setFdDepartureCityName(String fdDepartureCityName) {
		this.fdDepartureCityName = fdDepartureCityName;
	}

	/**
	 * This is one of the three Date properties that have a converter entry in the property map.
	 * The other properties have no entry of their own there.
	 */
	public Date getFdDepartureDateTime() {
		return fdDepartureDateTime;
	}

	public void setFdDepartureDateTime(Date fdDepartureDateTime) {
		this.fdDepartureDateTime = fdDepartureDateTime;
	}

	public String getFdDepartureStationName() {
		return fdDepartureStationName;
	}

	public void setFdDepartureStationName(String fdDepartureStationName) {
		this.fdDepartureStationName = fdDepartureStationName;
	}

	public String getFdDepartureStationEn() {
        return fdDepartureStationEn;
    }

    public void setFdDepartureStationEn(String fdDepartureStationEn) {
        this.fdDepartureStationEn = fdDepartureStationEn;
    }

    /**
     * Bean property name is fdarrivalCityId exactly as spelled. Any mapping, query or form binding
     * that refers to this property has to use that same spelling.
     */
    public String getFdarrivalCityId() {
		return fdarrivalCityId;
	}

	public void setFdarrivalCityId(String fdarrivalCityId) {
		this.fdarrivalCityId = fdarrivalCityId;
	}

	public String getFdArrivalCityName() {
		return fdArrivalCityName;
	}

	public void setFdArrivalCityName(String fdArrivalCityName) {
		this.fdArrivalCityName = fdArrivalCityName;
	}

	public String getFdArrivalStationName() {
		return fdArrivalStationName;
	}

	public void setFdArrivalStationName(String fdArrivalStationName) {
		this.fdArrivalStationName = fdArrivalStationName;
	}

	public String getFdArrivalStationEn() {
        return fdArrivalStationEn;
    }

    public void setFdArrivalStationEn(String fdArrivalStationEn) {
        this.fdArrivalStationEn = fdArrivalStationEn;
    }

    public Date getFdArrivalDateTime() {
		return fdArrivalDateTime;
	}

	public void setFdArrivalDateTime(Date fdArrivalDateTime) {
		this.fdArrivalDateTime = fdArrivalDateTime;
	}

    /**
     * Integer rather than int, so an unset stop type stays null instead of becoming 0.
     */
    public Integer getFdArriveStopType() {
        return fdArriveStopType;
    }

    public void setFdArriveStopType(Integer fdArriveStopType) {
        this.fdArriveStopType = fdArriveStopType;
    }

    public String getFdFirstSeatTypeId() {
		return fdFirstSeatTypeId;
	}

	public void setFdFirstSeatTypeId(String fdFirstSeatTypeId) {
		this.fdFirstSeatTypeId = fdFirstSeatTypeId;
	}

	public String getFdFirstSeatTypeName() {
        return fdFirstSeatTypeName;
    }

    public void setFdFirstSeatTypeName(String fdFirstSeatTypeName) {
        this.fdFirstSeatTypeName = fdFirstSeatTypeName;
    }

    /**
     * Prices and fees in this class are Double wrappers, so null means no value was set. Unboxing
     * a null one in arithmetic throws NullPointerException, so code that sums fees must handle
     * null separately from 0.0.
     */
    public Double getFdTicketPrice() {
		return fdTicketPrice;
	}

	public void setFdTicketPrice(Double fdTicketPrice) {
		this.fdTicketPrice = fdTicketPrice;
	}

	public String getFdElectronicOrderNo() {
		return fdElectronicOrderNo;
	}

	public void setFdElectronicOrderNo(String fdElectronicOrderNo) {
		this.fdElectronicOrderNo = fdElectronicOrderNo;
	}

	public Double getFdServiceFee() {
		return fdServiceFee;
	}

	public void setFdServiceFee(Double fdServiceFee) {
		this.fdServiceFee = fdServiceFee;
	}

	public String getFdCustomType() {
		return fdCustomType;
	}

	public void setFdCustomType(String fdCustomType) {
		this.fdCustomType = fdCustomType;
	}

	public String getFdCustomDetail() {
		return fdCustomDetail;
	}

	public void setFdCustomDetail(String fdCustomDetail) {
		this.fdCustomDetail = fdCustomDetail;
	}

	public Double getFdDeliverFee() {
		return fdDeliverFee;
	}

	public void setFdDeliverFee(Double fdDeliverFee) {
		this.fdDeliverFee = fdDeliverFee;
	}

	public Double getFdPaperTicketFee() {
		return fdPaperTicketFee;
	}

	public void setFdPaperTicketFee(Double fdPaperTicketFee) {
		this.fdPaperTicketFee = fdPaperTicketFee;
	}

	public String getFdTrainTicketType() {
		return fdTrainTicketType;
	}

	public void setFdTrainTicketType(String fdTrainTicketType) {
		this.fdTrainTicketType = fdTrainTicketType;
	}

	public Double getFdChangeServiceFee() {
		return fdChangeServiceFee;
	}

	public void setFdChangeServiceFee(Double fdChangeServiceFee) {
		this.fdChangeServiceFee = fdChangeServiceFee;
	}

	public Double getFdGrabServiceFee() {
		return fdGrabServiceFee;
	}

	public void setFdGrabServiceFee(Double fdGrabServiceFee) {
		this.fdGrabServiceFee = fdGrabServiceFee;
	}

	public String getFdChangeStatus() {
		return fdChangeStatus;
	}

	public void setFdChangeStatus(String fdChangeStatus) {
		this.fdChangeStatus = fdChangeStatus;
	}

	public String getFdAccpetTrainName() {
		return fdAccpetTrainName;
	}

	public void setFdAccpetTrainName(String fdAccpetTrainName) {
		this.fdAccpetTrainName = fdAccpetTrainName;
	}

	public String getFdAcceptSeatName() {
		return fdAcceptSeatName;
	}

	public void setFdAcceptSeatName(String fdAcceptSeatName) {
		this.fdAcceptSeatName = fdAcceptSeatName;
	}

	/**
	 * The changed departure date is the field converted with the 'date' type in the property map.
	 */
	public Date getFdAcceptDepartureDate() {
		return fdAcceptDepartureDate;
	}

	public void setFdAcceptDepartureDate(Date fdAcceptDepartureDate) {
		this.fdAcceptDepartureDate = fdAcceptDepartureDate;
	}

	/**
	 * The grab cut-off time is held as a String, not a Date, and has no converter entry, so no
	 * date type is applied to it in the property map.
	 */
	public String getFdGrabCutOffTime() {
		return fdGrabCutOffTime;
	}

	public void setFdGrabCutOffTime(String fdGrabCutOffTime) {
		this.fdGrabCutOffTime = fdGrabCutOffTime;
	}

	public Double getFdLowestTicketPrice() {
		return fdLowestTicketPrice;
	}

	public void setFdLowestTicketPrice(Double fdLowestTicketPrice) {
		this.fdLowestTicketPrice = fdLowestTicketPrice;
	}

	public String getFdGrabServiceFeeType() {
		return fdGrabServiceFeeType;
	}

	public void setFdGrabServiceFeeType(String fdGrabServiceFeeType) {
		this.fdGrabServiceFeeType = fdGrabServiceFeeType;
	}

	public String getFdRcCodeId() {
		return fdRcCodeId;
	}

	public void setFdRcCodeId(String fdRcCodeId) {
		this.fdRcCodeId = fdRcCodeId;
	}

	public String getFdRcCodeName() {
        return fdRcCodeName;
    }

    public void setFdRcCodeName(String fdRcCodeName) {
        this.fdRcCodeName = fdRcCodeName;
    }

    public String getFdTicketEntrance() {
		return fdTicketEntrance;
	}

	public void setFdTicketEntrance(String fdTicketEntrance) {
		this.fdTicketEntrance = fdTicketEntrance;
	}

	public String getFdDealId() {
		return fdDealId;
	}

	public void setFdDealId(String fdDealId) {
		this.fdDealId = fdDealId;
	}

	/**
	 * Parent train-order record that this ticket belongs to. The property map reads its fdOrderId
	 * and fdId to fill docMainName and docMainId on the form.
	 */
	public FsscCtripOrderTrainInfo getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscCtripOrderTrainInfo docMain) {
		this.docMain = docMain;
	}

	/**
	 * Position of this ticket under its parent, held as an Integer. The accessors do no checking,
	 * so null or duplicate values are stored as given.
	 */
	public Integer getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}

}
