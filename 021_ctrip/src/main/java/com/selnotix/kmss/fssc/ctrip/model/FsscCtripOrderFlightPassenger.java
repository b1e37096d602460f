/*
 * Holds one passenger row of a flight order: name and pinyin name, nationality and identity
 * document data, gender, birth date, six cost-center strings, ten department strings, and a link
 * back to the owning flight-order record with a position index. Apart from plain accessors, the
 * class gives the model/form conversion layer two things: the paired form class, and a property
 * map. That map is built on the first getToFormPropertyMap call, kept in a static field and shared
 * by all instances afterwards.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderFlightPassengerForm;

import java.util.Date;

/**
 * 携程机票订单乘客信息 Model
 * 
 */
public class FsscCtripOrderFlightPassenger extends BaseModel {
	/**
	 * 法人EID
	 */
	private String fdCorpEid;

	/**
	 * Passenger name; getToFormPropertyMap adds no entry for it, unlike fdBirthday.
	 */
	private String fdPassengerName;
	/**
	 * 旅客姓名(拼音)
	 */
	private String fdPassengerNamePy;
	/**
	 * 证件国籍编码
	 */
	private String fdNationalityCode;
	/**
	 * 证件国籍名称
	 */
	private String fdNationalityName;
	/**
	 * 证件类型名称
	 */
	private String fdCardTypeName;
	/**
	 * 证件号码
	 */
	private String fdCardTypeNumber;
	/**
	 * 性别
	 */
	private String fdGender;
	/**
	 * 出生日期
	 */
	private java.util.Date fdBirthday;
	/**
	 * 费用中心
	 */
	private String fdCostCenter;
	/**
	 * 费用中心
	 */
	private String fdCostCenter2;
	/**
	 * 费用中心
	 */
	private String fdCostCenter3;
	/**
	 * 费用中心
	 */
	private String fdCostCenter4;
	/**
	 * 费用中心
	 */
	private String fdCostCenter5;
	/**
	 * 费用中心
	 */
	private String fdCostCenter6;
	/**
	 * 部门
	 */
	private String fdDept1;
	/**
	 * 部门
	 */
	private String fdDept2;
	/**
	 * 部门
	 */
	private String fdDept3;
	/**
	 * 部门
	 */
	private String fdDept4;
	/**
	 * 部门
	 */
	private String fdDept5;
	/**
	 * 部门
	 */
	private String fdDept6;
	/**
	 * 部门
	 */
	private String fdDept7;
	/**
	 * 部门
	 */
	private String fdDept8;
	/**
	 * 部门
	 */
	private String fdDept9;
	/**
	 * 部门
	 */
	private String fdDept10;
	/**
	 * 机票订单详情主表
	 */
	private FsscCtripOrderFlightInfo docMain;
	/**
	 * 顺序
	 */
	private Integer docIndex;

	/**
	 * Shared by every instance of this class and null until getToFormPropertyMap first fills it,
	 * so read it through that method rather than directly.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap ;

	/**
	 * Tells the conversion layer which form class corresponds to this model.
	 */
	@Override
	public Class<FsscCtripOrderFlightPassengerForm> getFormClass() {
		return FsscCtripOrderFlightPassengerForm.class;
	}

	/**
	 * Builds the model-to-form property map on the first call and hands back the stored map on
	 * later calls. Entries from BaseModel are copied in first, then the class-specific entries are
	 * added on top.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Null means the map has not been built yet; once it is set this branch is skipped, so the
		// superclass map is copied a single time and later changes to it are not seen here.
		if(toFormPropertyMap==null){
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Without this copy the map would hold just the three entries below and none of the
            // base model's properties.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// fdBirthday is the one Date field and is converted by a ModelConvertor_Common set to
			// date-time type "date".
			toFormPropertyMap.put("fdBirthday", new ModelConvertor_Common("fdBirthday").setDateTimeType("date"));
			// Flattens the parent flight-order record into two form properties, for example a
			// parent with fdName "X" and fdId "A1" gives docMainName "X" and docMainId "A1".
			toFormPropertyMap.put("docMain.fdName", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
        }
        return toFormPropertyMap;
	}

	public String getFdCorpEid() {
		return fdCorpEid;
	}

	public void setFdCorpEid(String fdCorpEid) {
		this.fdCorpEid = fdCorpEid;
	}
	public String getFdPassengerName() {
		return fdPassengerName;
	}

	public void setFdPassengerName(String fdPassengerName) {
		this.fdPassengerName = fdPassengerName;
	}
	public String getFdPassengerNamePy() {
		return fdPassengerNamePy;
	}

	public void setFdPassengerNamePy(String fdPassengerNamePy) {
		this.fdPassengerNamePy = fdPassengerNamePy;
	}
	public String getFdNationalityCode() {
		return fdNationalityCode;
	}

	public void setFdNationalityCode(String fdNationalityCode) {
		this.fdNationalityCode = fdNationalityCode;
	}
	public String getFdNationalityName() {
		return fdNationalityName;
	}

	public void setFdNationalityName(String fdNationalityName) {
		this.fdNationalityName = fdNationalityName;
	}
	public String getFdCardTypeName() {
		return fdCardTypeName;
	}

	public void setFdCardTypeName(String fdCardTypeName) {
		this.fdCardTypeName = fdCardTypeName;
	}
	public String getFdCardTypeNumber() {
		return fdCardTypeNumber;
	}

	public void setFdCardTypeNumber(String fdCardTypeNumber) {
		this.fdCardTypeNumber = fdCardTypeNumber;
	}
	public String getFdGender() {
		return fdGender;
	}

	public void setFdGender(String fdGender) {
		this.fdGender = fdGender;
	}
	public Date getFdBirthday() {
		return fdBirthday;
	}

	public void setFdBirthday(Date fdBirthday) {
		this.fdBirthday = fdBirthday;
	}
	/**
	 * The first cost-center field has no numeric suffix and the numbered ones run from 2 to 6,
	 * while departments run fdDept1 to fdDept10; none of these plain strings has its own
	 * conversion entry.
	 */
	public String getFdCostCenter() {
		return fdCostCenter;
	}

	public void setFdCostCenter(String fdCostCenter) {
		this.fdCostCenter = fdCostCenter;
	}
	public String getFdCostCenter2() {
		return fdCostCenter2;
	}

	public void setFdCostCenter2(String fdCostCenter2) {
		this.fdCostCenter2 = fdCostCenter2;
	}

	public String getFdCostCenter3() {
		return fdCostCenter3;
	}

	public void setFdCostCenter3(String fdCostCenter3) {
		this.fdCostCenter3 = fdCostCenter3;
	}

	public String getFdCostCenter4() {
		return fdCostCenter4;
	}

	public void setFdCostCenter4(String fdCostCenter4) {
		this.fdCostCenter4 = fdCostCenter4;
	}

	public String getFdCostCenter5() {
		return fdCostCenter5;
	}

	public void setFdCostCenter5(String fdCostCenter5) {
		this.fdCostCenter5 = fdCostCenter5;
	}

	public String getFdCostCenter6() {
		return fdCostCenter6;
	}

	public void setFdCostCenter6(String fdCostCenter6) {
		this.fdCostCenter6 = fdCostCenter6;
	}

	public String getFdDept1() {
		return fdDept1;
	}

	public void setFdDept1(String fdDept1) {
		this.fdDept1 = fdDept1;
	}

	public String getFdDept2() {
		return fdDept2;
	}

	public void setFdDept2(String fdDept2) {
		this.fdDept2 = fdDept2;
	}

	public String getFdDept3() {
		return fdDept3;
	}

	public void setFdDept3(String fdDept3) {
		this.fdDept3 = fdDept3;
	}

	public String getFdDept4() {
		return fdDept4;
	}

	public void setFdDept4(String fdDept4) {
		this.fdDept4 = fdDept4;
	}

	public String getFdDept5() {
		return fdDept5;
	}

	public void setFdDept5(String fdDept5) {
		this.fdDept5 = fdDept5;
	}

	public String getFdDept6() {
		return fdDept6;
	}

	public void setFdDept6(String fdDept6) {
		this.fdDept6 = fdDept6;
	}

	public String getFdDept7() {
		return fdDept7;
	}

	public void setFdDept7(String fdDept7) {
		this.fdDept7 = fdDept7;
	}

	public String getFdDept8() {
		return fdDept8;
	}

	public void setFdDept8(String fdDept8) {
		this.fdDept8 = fdDept8;
	}

	public String getFdDept9() {
		return fdDept9;
	}

	public void setFdDept9(String fdDept9) {
		this.fdDept9 = fdDept9;
	}

	public String getFdDept10() {
		return fdDept10;
	}

	public void setFdDept10(String fdDept10) {
		this.fdDept10 = fdDept10;
	}

	/**
	 * Parent flight-order record; its fdName and fdId are the sources of docMainName and docMainId
	 * in the map above.
	 */
	public FsscCtripOrderFlightInfo getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscCtripOrderFlightInfo docMain) {
		this.docMain = docMain;
	}
	/**
	 * Position among the parent's rows, held as a boxed Integer that is null until set, so
	 * unboxing it unchecked would throw.
	 */
	public Integer getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}
}
