/*
 * Holds the values for one flight entry of a travel order as plain strings and describes how they
 * are carried over to the FsscCtripOrderFlightEndtity model. The framework fills the fields
 * through the bean setters, and reset clears most of them before the instance is reused.
 * getToModelPropertyMap supplies the conversion rules used when the form is copied into the model.
 * Four time fields get a "date" converter, docMainId becomes a reference to a
 * FsscCtripOrderFlightInfo parent, and every other entry comes from the parent form's map. Besides
 * the flight data, the form carries a parent id and name, an index, an uploaded file and an import
 * type.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightEndtity;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightInfo;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * Both overrides keep the ExtendForm behaviour: reset calls the parent after clearing its own
 * fields, and getToModelPropertyMap copies the parent's map before adding entries, so a local
 * entry replaces a parent entry with the same key.
 */
public class FsscCtripOrderFlightEndtityForm extends ExtendForm {
	/**
	 * Shared by every instance and built lazily in getToModelPropertyMap. Being volatile, a thread
	 * that reads a non-null reference also sees all entries put into the map before it was
	 * assigned.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;
	/**
	 * Every field here is a String as received, including the amount, price, rate and time fields.
	 * Conversion to model types is left to the property map, and among these only four time fields
	 * get an explicit converter there.
	 */
	private String fdSequence;
	private String fdFlight;
	private String fdAirLineCode;
	private String fdAirLineName;
	private String fdAgreement;
	private String fdAmount;
	private String fdPrice;
	private String fdPrintPrice;
	private String fdPriceRate;
	private String fdOilFee;
	private String fdTax;
	private String fdBindType;
	private String fdBindNum;
	private String fdBindAmount;
	private String fdServiceFee;
	private String fdSubsidy;
	private String fdAgeType;
	private String fdClass;
	private String fdClassName;
	private String fdClassNameNew;
	private String fdSubClass;
	private String fdOfficeNo;
	private String fdNonRer;
	private String fdRerNotes;
	private String fdNonRef;
	private String fdRefNotes;
	private String fdNonEnd;
	private String fdEndNotes;
	private String fdRemark;
	/**
	 * fdTakeoffTime, fdArrivalTime, fdLowdTime and fdAdtk are the four fields registered with
	 * setDateTimeType("date") in the property map. The other fields in this list have no entry
	 * added by this class.
	 */
	private String fdTakeoffTime;
	private String fdArrivalTime;
	private String fdDCityName;
	private String fdDCityNameEn;
	private String fdDCityCode;
	private String fdDPortName;
	private String fdDPortCode;
	private String fdACityName;
	private String fdACityNameEn;
	private String fdACityCode;
	private String fdAPortName;
	private String fdAPortCode;
	private String fdAAirport;
	private String fdIsOpenTran;
	private String fdIsSurface;
	private String fdReason;
	private String fdReasonDesc;
	private String fdPreBookReason;
	private String fdPreBookReasonDesc;
	private String fdLowFlight;
	private String fdLowClass;
	private String fdLowestPrice;
	private String fdLowRate;
	private String fdLowdTime;
	private String fdAdtk;
	private String fdTpm;
	private String fdStandardPrice;
	private String fdEClassStandardPrice;
	private String fdHasMeal;
	private String fdFlightTime;
	private String fdClassReason;
	private String fdClassReasonDesc;
	private String fdSpeicalClassTypeName;
	private String fdSpeicalClassTypeDescription;
	private String fdAirlineRecordNo;
	private String fdSaleType;
	private String fdAgreementReason;
	private String fdAgreementReasonDesc;
	private String fdPnr;
	private String fdSegmentNo;
	private String fdItineraryFee;
	private String fdCraftType;
	private String fdDistanceReason;
	private String fdDistanceReasonDesc;
    /**
     * docMainId is the only field turned into an object reference: the map sends it to the docMain
     * property as a FsscCtripOrderFlightInfo. docMainName has no entry of its own.
     */
    private String docMainId;
    private String docMainName;
    /**
     * docIndex is cleared in reset. docMainId, docMainName, file and fdImportType are not, so on a
     * reused instance they keep their earlier values until set again.
     */
    private String docIndex;
    /**
     * Uploaded file object bound to this form. It has no entry in the property map built here.
     */
    private FormFile file;
    
    private String fdImportType;

    /**
     * Sets each flight field and docIndex to null, so any of them not set again afterwards reads
     * as null rather than a value left from an earlier use of this instance.
     */
    @Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdSequence = null;
		fdFlight = null;
		fdAirLineCode = null;
		fdAirLineName = null;
		fdAgreement = null;
		fdAmount = null;
		fdPrice = null;
		fdPrintPrice = null;
		fdPriceRate = null;
		fdOilFee = null;
		fdTax = null;
		fdBindType = null;
		fdBindNum = null;
		fdBindAmount = null;
		fdServiceFee = null;
		fdSubsidy = null;
		fdAgeType = null;
		fdClass = null;
		fdClassName = null;
		fdClassNameNew = null;
		fdSubClass = null;
		fdOfficeNo = null;
		fdNonRer = null;
		fdRerNotes = null;
		fdNonRef = null;
		fdRefNotes = null;
		fdNonEnd = null;
		fdEndNotes = null;
		fdRemark = null;
		fdTakeoffTime = null;
		fdArrivalTime = null;
		fdDCityName = null;
		fdDCityNameEn = null;
		fdDCityCode = null;
		fdDPortName = null;
		fdDPortCode = null;
		fdACityName = null;
		fdACityNameEn = null;
		fdACityCode = null;
		fdAPortName = null;
		fdAPortCode = null;
		fdAAirport = null;
		fdIsOpenTran = null;
		fdIsSurface = null;
		fdReason = null;
		fdReasonDesc = null;
		fdPreBookReason = null;
		fdPreBookReasonDesc = null;
		fdLowFlight = null;
		fdLowClass = null;
		fdLowestPrice = null;
		fdLowRate = null;
		fdLowdTime = null;
		fdAdtk = null;
		fdTpm = null;
		fdStandardPrice = null;
		fdEClassStandardPrice = null;
		fdHasMeal = null;
		fdFlightTime = null;
		fdClassReason = null;
		fdClassReasonDesc = null;
		fdSpeicalClassTypeName = null;
		fdSpeicalClassTypeDescription = null;
		fdAirlineRecordNo = null;
		fdSaleType = null;
		fdAgreementReason = null;
		fdAgreementReasonDesc = null;
		fdPnr = null;
		fdSegmentNo = null;
		fdItineraryFee = null;
		fdCraftType = null;
		fdDistanceReason = null;
		fdDistanceReasonDesc = null;
        docIndex = null;
		// The parent reset runs last, after this class's own fields are cleared.
		super.reset(mapping, request);
	}

	/**
	 * Names the model type this form is copied to; the property map below adds the per-field rules
	 * for that copy.
	 */
	public Class<FsscCtripOrderFlightEndtity> getModelClass() {
		return FsscCtripOrderFlightEndtity.class;
	}

	/**
	 * Builds the map in a local variable and assigns the shared field only once the map is
	 * complete, so no reader can reach a partly filled map through the field. Two threads may both
	 * see null and each build a map. Both follow the same steps, and the later assignment simply
	 * replaces the earlier one.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The parent entries are copied first so the put calls below win on equal keys. For
			// example, a parent rule for "docMainId" would be replaced by the
			// FormConvertor_IDToModel entry added here.
			map.putAll(super.getToModelPropertyMap());
			// The value of setDateTimeType is what gets stored, so each convertor is created,
			// configured and registered in one expression. All four time fields use the same
			// "date" type.
			map.put("fdTakeoffTime", new FormConvertor_Common("fdTakeoffTime").setDateTimeType("date"));
			map.put("fdArrivalTime", new FormConvertor_Common("fdArrivalTime").setDateTimeType("date"));
			map.put("fdLowdTime", new FormConvertor_Common("fdLowdTime").setDateTimeType("date"));
			map.put("fdAdtk", new FormConvertor_Common("fdAdtk").setDateTimeType("date"));
			// Maps the docMainId string onto the docMain property with FsscCtripOrderFlightInfo as
			// the target class, linking this flight entry to its parent record.
			map.put("docMainId",
					new FormConvertor_IDToModel("docMain", FsscCtripOrderFlightInfo.class));
			// This assignment must stay after every put. Moving it earlier would let another
			// thread read the field while entries are still being added.
			toModelPropertyMap = map;
		}
		// After the first build, every call returns the same shared instance. A caller that
		// changes the returned map changes it for every form of this class.
		return toModelPropertyMap;
	}

	/**
	 * Accessors are plain field reads and writes with no trimming, parsing or checks. Nulls and
	 * empty strings pass through unchanged.
	 */
	public String getFdSequence() {
		return fdSequence;
	}

	public void setFdSequence(String sequence) {
		fdSequence = sequence;
	}

	public String getFdFlight() {
		return fdFlight;
	}

	public void setFdFlight(String flight) {
		fdFlight = flight;
	}

	public String getFdAirLineCode() {
		return fdAirLineCode;
	}

	public void setFdAirLineCode(String airLineCode) {
		fdAirLineCode = airLineCode;
	}

	public String getFdAirLineName() {
		return fdAirLineName;
	}

	public void setFdAirLineName(String airLineName) {
		fdAirLineName = airLineName;
	}

	public String getFdAgreement() {
		return fdAgreement;
	}

	public void setFdAgreement(String agreement) {
		fdAgreement = agreement;
	}

	public String getFdAmount() {
		return fdAmount;
	}

	public void setFdAmount(String amount) {
		fdAmount = amount;
	}

	public String getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(String price) {
		fdPrice = price;
	}

	public String getFdPrintPrice() {
		return fdPrintPrice;
	}

	public void setFdPrintPrice(String printPrice) {
		fdPrintPrice = printPrice;
	}

	public String getFdPriceRate() {
		return fdPriceRate;
	}

	public void setFdPriceRate(String priceRate) {
		fdPriceRate = priceRate;
	}

	public String getFdOilFee() {
		return fdOilFee;
	}

	public void setFdOilFee(String oilFee) {
		fdOilFee = oilFee;
	}

	public String getFdTax() {
		return fdTax;
	}

	public void setFdTax(String tax) {
		fdTax = tax;
	}

	public String getFdBindType() {
		return fdBindType;
	}

	public void setFdBindType(String bindType) {
		fdBindType = bindType;
	}

	public String getFdBindNum() {
		return fdBindNum;
	}

	public void setFdBindNum(String bindNum) {
		fdBindNum = bindNum;
	}

	public String getFdBindAmount() {
		return fdBindAmount;
	}

	public void setFdBindAmount(String bindAmount) {
		fdBindAmount = bindAmount;
	}

	public String getFdServiceFee() {
		return fdServiceFee;
	}

	public void setFdServiceFee(String serviceFee) {
		fdServiceFee = serviceFee;
	}

	public String getFdSubsidy() {
		return fdSubsidy;
	}

	public void setFdSubsidy(String subsidy) {
		fdSubsidy = subsidy;
	}

	public String getFdAgeType() {
		return fdAgeType;
	}

	public void setFdAgeType(String ageType) {
		fdAgeType = ageType;
	}

	public String getFdClass() {
		return fdClass;
	}

	/**
	 * The parameter name differs from the field, but the bean property is still fdClass because
	 * property names come from the accessor names.
	 */
	public void setFdClass(String flightClass) {
		fdClass = flightClass;
	}

	public String getFdClassName() {
		return fdClassName;
	}

	public void setFdClassName(String className) {
		fdClassName = className;
	}

	public String getFdClassNameNew() {
		return fdClassNameNew;
	}

	public void setFdClassNameNew(String classNameNew) {
		fdClassNameNew = classNameNew;
	}

	public String getFdSubClass() {
		return fdSubClass;
	}

	public void setFdSubClass(String subClass) {
		fdSubClass = subClass;
	}

	public String getFdOfficeNo() {
		return fdOfficeNo;
	}

	public void setFdOfficeNo(String officeNo) {
		fdOfficeNo = officeNo;
	}

	public String getFdNonRer() {
		return fdNonRer;
	}

	public void setFdNonRer(String nonRer) {
		fdNonRer = nonRer;
	}

	public String getFdRerNotes() {
		return fdRerNotes;
	}

	public void setFdRerNotes(String rerNotes) {
		fdRerNotes = rerNotes;
	}

	public String getFdNonRef() {
		return fdNonRef;
	}

	public void setFdNonRef(String nonRef) {
		fdNonRef = nonRef;
	}

	public String getFdRefNotes() {
		return fdRefNotes;
	}

	public void setFdRefNotes(String refNotes) {
		fdRefNotes = refNotes;
	}

	public String getFdNonEnd() {
		return fdNonEnd;
	}

	public void setFdNonEnd(String nonEnd) {
		fdNonEnd = nonEnd;
	}

	public String getFdEndNotes() {
		return fdEndNotes;
	}

	public void setFdEndNotes(String endNotes) {
		fdEndNotes = endNotes;
	}

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String remark) {
		fdRemark = remark;
	}

	/**
	 * Returns the raw text. The date handling for this value lives in the property map entry, not
	 * in the accessor.
	 */
	public String getFdTakeoffTime() {
		return fdTakeoffTime;
	}

	public void setFdTakeoffTime(String takeoffTime) {
		fdTakeoffTime = takeoffTime;
	}

	public String getFdArrivalTime() {
		return fdArrivalTime;
	}

	public void setFdArrivalTime(String arrivalTime) {
		fdArrivalTime = arrivalTime;
	}

	public String getFdDCityName() {
		return fdDCityName;
	}

	public void setFdDCityName(String dCityName) {
		fdDCityName = dCityName;
	}

	public String getFdDCityNameEn() {
		return fdDCityNameEn;
	}

	public void setFdDCityNameEn(String dCityNameEn) {
		fdDCityNameEn = dCityNameEn;
	}

	public String getFdDCityCode() {
		return fdDCityCode;
	}

	public void setFdDCityCode(String dCityCode) {
		fdDCityCode = dCityCode;
	}

	public String getFdDPortName() {
		return fdDPortName;
	}

	public void setFdDPortName(String dPortName) {
		fdDPortName = dPortName;
	}

	public String getFdDPortCode() {
		return fdDPortCode;
	}

	public void setFdDPortCode(String dPortCode) {
		fdDPortCode = dPortCode;
	}

	public String getFdACityName() {
		return fdACityName;
	}

	public void setFdACityName(String aCityName) {
		fdACityName = aCityName;
	}

	public String getFdACityNameEn() {
		return fdACityNameEn;
	}

	public void setFdACityNameEn(String aCityNameEn) {
		fdACityNameEn = aCityNameEn;
	}

	public String getFdACityCode() {
		return fdACityCode;
	}

	public void setFdACityCode(String aCityCode) {
		fdACityCode = aCityCode;
	}

	public String getFdAPortName() {
		return fdAPortName;
	}

	public void setFdAPortName(String aPortName) {
		fdAPortName = aPortName;
	}

	public String getFdAPortCode() {
		return fdAPortCode;
	}

	public void setFdAPortCode(String aPortCode) {
		fdAPortCode = aPortCode;
	}

	public String getFdAAirport() {
		return fdAAirport;
	}

	public void setFdAAirport(String aAirport) {
		fdAAirport = aAirport;
	}

	public String getFdIsOpenTran() {
		return fdIsOpenTran;
	}

	public void setFdIsOpenTran(String isOpenTran) {
		fdIsOpenTran = isOpenTran;
	}

	public String getFdIsSurface() {
		return fdIsSurface;
	}

	public void setFdIsSurface(String isSurface) {
		fdIsSurface = isSurface;
	}

	public String getFdReason() {
		return fdReason;
	}

	public void setFdReason(String reason) {
		fdReason = reason;
	}

	public String getFdReasonDesc() {
		return fdReasonDesc;
	}

	public void setFdReasonDesc(String reasonDesc) {
		fdReasonDesc = reasonDesc;
	}

	public String getFdPreBookReason() {
		return fdPreBookReason;
	}

	public void setFdPreBookReason(String preBookReason) {
		fdPreBookReason = preBookReason;
	}

	public String getFdPreBookReasonDesc() {
		return fdPreBookReasonDesc;
	}

	public void setFdPreBookReasonDesc(String preBookReasonDesc) {
		fdPreBookReasonDesc = preBookReasonDesc;
	}

	public String getFdLowFlight() {
		return fdLowFlight;
	}

	public void setFdLowFlight(String lowFlight) {
		fdLowFlight = lowFlight;
	}

	public String getFdLowClass() {
		return fdLowClass;
	}

	public void setFdLowClass(String lowClass) {
		fdLowClass = lowClass;
	}

	public String getFdLowestPrice() {
		return fdLowestPrice;
	}

	public void setFdLowestPrice(String lowestPrice) {
		fdLowestPrice = lowestPrice;
	}

	public String getFdLowRate() {
		return fdLowRate;
	}

	public void setFdLowRate(String lowRate) {
		fdLowRate = lowRate;
	}

	/**
	 * Like the takeoff and arrival times, fdLowdTime is kept as text here and marked as a "date"
	 * field only in the property map.
	 */
	public String getFdLowdTime() {
		return fdLowdTime;
	}

	public void setFdLowdTime(String lowdTime) {
		fdLowdTime = lowdTime;
	}

	/**
	 * fdAdtk is the fourth field given the "date" converter in the property map; its accessors
	 * treat it as plain text.
	 */
	public String getFdAdtk() {
		return fdAdtk;
	}

	public void setFdAdtk(String adtk) {
		fdAdtk = adtk;
	}

	public String getFdTpm() {
		return fdTpm;
	}

	public void setFdTpm(String tpm) {
		fdTpm = tpm;
	}

	public String getFdStandardPrice() {
		return fdStandardPrice;
	}

	public void setFdStandardPrice(String standardPrice) {
		fdStandardPrice = standardPrice;
	}

	public String getFdEClassStandardPrice() {
		return fdEClassStandardPrice;
	}

	public void setFdEClassStandardPrice(String eClassStandardPrice) {
		fdEClassStandardPrice = eClassStandardPrice;
	}

	public String getFdHasMeal() {
		return fdHasMeal;
	}

	public void setFdHasMeal(String hasMeal) {
		fdHasMeal = hasMeal;
	}

	public String getFdFlightTime() {
		return fdFlightTime;
	}

	public void setFdFlightTime(String flightTime) {
		fdFlightTime = flightTime;
	}

	public String getFdClassReason() {
		return fdClassReason;
	}

	public void setFdClassReason(String classReason) {
		fdClassReason = classReason;
	}

	public String getFdClassReasonDesc() {
		return fdClassReasonDesc;
	}

	public void setFdClassReasonDesc(String classReasonDesc) {
		fdClassReasonDesc = classReasonDesc;
	}

	/**
	 * The spelling "Speical" is part of the bean property name derived from this getter and
	 * setter. Anything that refers to the property by name must use the same spelling.
	 */
	public String getFdSpeicalClassTypeName() {
		return fdSpeicalClassTypeName;
	}

	public void setFdSpeicalClassTypeName(String speicalClassTypeName) {
		fdSpeicalClassTypeName = speicalClassTypeName;
	}

	public String getFdSpeicalClassTypeDescription() {
		return fdSpeicalClassTypeDescription;
	}

	/**
	 * Same spelling rule as above: the property is fdSpeicalClassTypeDescription.
	 */
	public void setFdSpeicalClassTypeDescription(
			String speicalClassTypeDescription) {
		fdSpeicalClassTypeDescription = speicalClassTypeDescription;
	}

	public String getFdAirlineRecordNo() {
		return fdAirlineRecordNo;
	}

	public void setFdAirlineRecordNo(String airlineRecordNo) {
		fdAirlineRecordNo = airlineRecordNo;
	}

	public String getFdSaleType() {
		return fdSaleType;
	}

	public void setFdSaleType(String saleType) {
		fdSaleType = saleType;
	}

	public String getFdAgreementReason() {
		return fdAgreementReason;
	}

	public void setFdAgreementReason(String agreementReason) {
		fdAgreementReason = agreementReason;
	}

	public String getFdAgreementReasonDesc() {
		return fdAgreementReasonDesc;
	}

	public void setFdAgreementReasonDesc(String agreementReasonDesc) {
		fdAgreementReasonDesc = agreementReasonDesc;
	}

	public String getFdPnr() {
		return fdPnr;
	}

	public void setFdPnr(String pnr) {
		fdPnr = pnr;
	}

	public String getFdSegmentNo() {
		return fdSegmentNo;
	}

	public void setFdSegmentNo(String segmentNo) {
		fdSegmentNo = segmentNo;
	}

	public String getFdItineraryFee() {
		return fdItineraryFee;
	}

	public void setFdItineraryFee(String itineraryFee) {
		fdItineraryFee = itineraryFee;
	}

	public String getFdCraftType() {
		return fdCraftType;
	}

	public void setFdCraftType(String craftType) {
		fdCraftType = craftType;
	}

	public String getFdDistanceReason() {
		return fdDistanceReason;
	}

	public void setFdDistanceReason(String distanceReason) {
		fdDistanceReason = distanceReason;
	}

	public String getFdDistanceReasonDesc() {
		return fdDistanceReasonDesc;
	}

	public void setFdDistanceReasonDesc(String distanceReasonDesc) {
		fdDistanceReasonDesc = distanceReasonDesc;
	}

    /**
     * docMainId feeds the docMain conversion in the property map. docMainName and docIndex below
     * are stored as given, with no entry added by this class.
     */
    public String getDocMainId() {
        return docMainId;
    }
    public void setDocMainId(String docMainId) {
        this.docMainId = docMainId;
    }
    public String getDocMainName() {
        return docMainName;
    }
    public void setDocMainName(String docMainName) {
        this.docMainName = docMainName;
    }
    public String getDocIndex() {
        return docIndex;
    }
    public void setDocIndex(String docIndex) {
        this.docIndex = docIndex;
    }

    /**
     * Holds the uploaded file object as bound. reset leaves it in place, so it survives a reset of
     * the same instance.
     */
    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    /**
     * fdImportType is stored as given. Neither reset nor the property map built here refers to it.
     */
    public String getFdImportType() {
        return fdImportType;
    }

    public void setFdImportType(String fdImportType) {
        this.fdImportType = fdImportType;
    }
}
