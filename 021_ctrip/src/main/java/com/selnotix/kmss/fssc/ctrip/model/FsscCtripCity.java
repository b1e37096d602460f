/*
 * Holds one service city as an attachment-capable model: names, codes, country details, a sort
 * order, a creator and a link to another city of the same type. getToFormPropertyMap lazily builds
 * one static mapping shared by all instances. That mapping formats the create time as a "datetime"
 * and flattens the creator and the linked city into separate name and id form fields. Each
 * instance owns its own attachment form map, created when the object is built.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripCityForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

/**
 * 摘要说明：携程服务城市 Model
 *
 */

@SuppressWarnings("serial")
public class FsscCtripCity extends BaseModel implements IAttachment {

	/**
	 * Static and shared by every instance. It is filled on the first getToFormPropertyMap call and
	 * reused from then on.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public Class<FsscCtripCityForm> getFormClass() {
		return FsscCtripCityForm.class;
	}

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// The create time uses the "datetime" type, unlike the "date" type used for the
			// settlement model's dates.
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("datetime"));

			// The creator person object never reaches the form as a whole. Only its fdName and
			// fdId are copied into two plain string properties.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");

			// The related dialog city reaches the form through its fdName and its fdId.
			toFormPropertyMap.put("fdCityDialog.fdName",
					"fdCityDialogName");
			toFormPropertyMap.put("fdCityDialog.fdId", "fdCityDialogId");

		}
		return toFormPropertyMap;
	}
	
	@Override
	public void recalculateFields() {
		// Only the base behaviour runs; no field of this class is derived here.
		super.recalculateFields();
	}
	
	/*顺序号*/
	private Integer fdOrder;
	public Integer getFdOrder() {
		return fdOrder;
	}
	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * This returns the instance's own map, not a copy, so changes made by a caller alter this
	 * model's attachment forms.
	 */
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/*创建时间*/
	private Date docCreateTime;
	public Date getDocCreateTime() {
		return docCreateTime;
	}
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	/*Id*/
	private String fdCityId;
	public String getFdCityId() {
		return fdCityId;
	}
	public void setFdCityId(String fdCityId) {
		this.fdCityId = fdCityId;
	}
	
	/*城市名*/
	private String fdName;
	public String getFdName() {
		return fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	/*省*/
	private String fdOwer;
	public String getFdOwer() {
		return fdOwer;
	}
	public void setFdOwer(String fdOwer) {
		this.fdOwer = fdOwer;
	}
	
	/*标准码*/
	private String fdCode;
	public String getFdCode() {
		return fdCode;
	}
	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}
	
	/*国Id*/
	private String fdCountryId;
	/**
	 * The country id here is a String, while FsscCtripCountry stores its fdCountryId as an
	 * Integer. Matching the two needs a conversion.
	 */
	public String getFdCountryId() {
		return fdCountryId;
	}
	public void setFdCountryId(String fdCountryId) {
		this.fdCountryId = fdCountryId;
	}
	
	/*英文名*/
	private String fdNameEn;
	public String getFdNameEn() {
		return fdNameEn;
	}
	public void setFdNameEn(String fdNameEn) {
		this.fdNameEn = fdNameEn;
	}
	
	/*国标准码*/
	private String fdCountryCode;
	public String getFdCountryCode() {
		return fdCountryCode;
	}
	public void setFdCountryCode(String fdCountryCode) {
		this.fdCountryCode = fdCountryCode;
	}
	
	/*国名*/
	private String fdCountryName;
	public String getFdCountryName() {
		return fdCountryName;
	}
	public void setFdCountryName(String fdCountryName) {
		this.fdCountryName = fdCountryName;
	}
	
	/*国英文名*/
	private String fdCountryNameEn;
	public String getFdCountryNameEn() {
		return fdCountryNameEn;
	}
	public void setFdCountryNameEn(String fdCountryNameEn) {
		this.fdCountryNameEn = fdCountryNameEn;
	}
	
	/*拼音首字母*/
	private String fdCnShortSpelling;
	public String getFdCnShortSpelling() {
		return fdCnShortSpelling;
	}
	public void setFdCnShortSpelling(String fdCnShortSpelling) {
		this.fdCnShortSpelling = fdCnShortSpelling;
	}
	
	/*创建人*/
	private SysOrgPerson docCreator;
	public SysOrgPerson getDocCreator() {
		return docCreator;
	}
	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}
	
	/*弹窗*/
	private FsscCtripCity fdCityDialog;
	/**
	 * This links to another FsscCtripCity. Its fdName and fdId are flattened into form fields by
	 * the mapping above.
	 */
	public FsscCtripCity getFdCityDialog() {
		return fdCityDialog;
	}
	public void setFdCityDialog(FsscCtripCity fdCityDialog) {
		this.fdCityDialog = fdCityDialog;
	}
	
	
	/**
	 * Each instance creates its own map bound to AttachmentDetailsForm when it is built, so
	 * instances never share attachment forms.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);
	
}
