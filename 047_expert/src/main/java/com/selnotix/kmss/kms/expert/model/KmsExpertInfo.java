/*
 * Persistent expert record linked to an organisation person, an expert type and a list of expert
 * areas. It also carries attachments, extended metadata and recommendation state. Contact details,
 * department and posts are derived from the linked person: the form property map copies them from
 * fdPerson, and the department and post getters compute their results from it on every read. The
 * long-text fields fdDetails and extendDataXML go through the lazy-field hooks, so their values
 * can be loaded on demand.
 */
package com.selnotix.kmss.kms.expert.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.ILastModifiedTimeModel;
import com.selnotix.kmss.kms.expert.forms.KmsExpertInfoForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 专家
 *
 */
@SuppressWarnings("serial")
public class KmsExpertInfo extends BaseModel implements IAttachment, ILastModifiedTimeModel, InterceptFieldEnabled, IExtendDataModel {
	
	protected String fdName;
	
	protected String fdSex;
	
	protected String fdEmail;
	
	protected String fdMobileNo;

	private String fdQqNumber;
	
	private String fdMsnNumber;
	
	private String fdRtxNo;
	
	protected String fdWorkPhone;
	
	protected String fdBackground;
	
	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public AutoHashMap getAutoHashMap() {
		return autoHashMap;
	}

	public void setAutoHashMap(AutoHashMap autoHashMap) {
		this.autoHashMap = autoHashMap;
	}

	/**
	 * The linked organisation person. Department, post names and several form fields are read from
	 * it, and each derived getter treats null as "no data" and returns an empty string.
	 */
	protected SysOrgPerson fdPerson = null;
	
	protected KmsExpertType kmsExpertType = null;
	
	protected Date fdCreateTime;
	
	protected List<KmsExpertArea> fdKmsExpertAreaList;

	public KmsExpertType getKmsExpertType() {
		return kmsExpertType;
	}

	public void setKmsExpertType(KmsExpertType kmsExpertType) {
		this.kmsExpertType = kmsExpertType;
	}

	public List<KmsExpertArea> getFdKmsExpertAreaList() {
		return fdKmsExpertAreaList;
	}

	public void setFdKmsExpertAreaList(List<KmsExpertArea> fdKmsExpertAreaList) {
		this.fdKmsExpertAreaList = fdKmsExpertAreaList;
	}
    public String getFdEmail() {
		return fdEmail;
	}

	public void setFdEmail(String fdEmail) {
		this.fdEmail = fdEmail;
	}
	public String getFdBackground() {
		return fdBackground;
	}

	public void setFdBackground(String fdBackground) {
		this.fdBackground = fdBackground;
	}
	
    public String fdDetails;
	public String getFdDetails() {
		// Reads through readLazyField, so a value not yet loaded can be fetched on first access.
		// The setter likewise goes through writeLazyField to keep that tracking consistent.
		return (String) readLazyField("fdDetails", this.fdDetails);
	}

	public void setFdDetails(String fdDetails) {
		this.fdDetails = (String) writeLazyField("fdDetails", this.fdDetails, fdDetails);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getFormClass() {
		return KmsExpertInfoForm.class;
	}
	
	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdSex() {
		return fdSex;
	}

	public void setFdSex(String fdSex) {
		this.fdSex = fdSex;
	}
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		ModelToFormPropertyMap toFormPropertyMap;
		try {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.put("fdPerson.fdId", "fdPersonId");
			toFormPropertyMap.put("fdPerson.fdRtxNo", "fdRtxNo");
			toFormPropertyMap.put("fdPerson.fdEmail", "fdEmail");
			toFormPropertyMap.put("fdPerson.fdMobileNo", "fdMobileNo");
			toFormPropertyMap.put("fdPerson.fdWorkPhone", "fdWorkPhone");
			toFormPropertyMap.put("fdPerson.fdSex", "fdSex");
			toFormPropertyMap.put("fdPerson.fdLoginName", "fdLoginName");
			// 专家分类类型关联
			toFormPropertyMap.put("kmsExpertType.fdId", "kmsExpertTypeId");
			toFormPropertyMap.put("kmsExpertType.fdName", "kmsExpertTypeName");
			// 专家多领域关联
			toFormPropertyMap.put("fdKmsExpertAreaList", new ModelConvertor_ModelListToFormList("fdKmsExpertAreaListForms"));
			return toFormPropertyMap;
		} catch (Exception e) {
			throw new KmssRuntimeException(e);
		}
	}

	// 所属部门
	protected String fdDeptName;
	// 岗位
	protected String fdPostNames;
	
	/**
	 * The stored fdDeptName field is not read here. The result is the linked person's parents
	 * name, or "" when fdPerson is null.
	 */
	public String getFdDeptName() {
		String deptName = "";
		if(fdPerson!=null)
			deptName = fdPerson.getFdParentsName();
		return deptName;
	}

	public void setFdDeptName(String fdDeptName) {
		this.fdDeptName = fdDeptName;
	}

	/**
	 * Joins every non-null post of the linked person as "parents>>name", or as the bare name when
	 * the post has no parents name, and separates entries with ";". For example, posts A under
	 * "HQ" and B with no parents give "HQ>>A;B". Returns "" when there is no person or no post.
	 */
	public String getFdPostNames() {
		String postNames = "";	
		if(fdPerson!=null){
			List postList = fdPerson.getHbmPosts();
			if(postList.size()>0){
				for(int i=0;i< postList.size();i++){
					SysOrgElement post = (SysOrgElement)postList.get(i);
					if(post!=null){
						String fullName = StringUtil.isNotNull(post.getFdParentsName()) ? StringUtil.linkString(post.getFdParentsName(), ">>", post.getFdName()):post.getFdName();
						// The first entry starts the string and later ones are appended. This
						// prevents a leading ";" when the first post is present.
						if(i==0){
							postNames = fullName;
						}
						else{
							postNames = StringUtil.linkString(postNames, ";", fullName);
						}
					}
				}
				return postNames;
			}else{
				return postNames;
			}
		}else{
			return postNames;
		}
	}

	public void setFdPostNames(String fdPostNames) {
		this.fdPostNames = fdPostNames;
	}

	/**
	 * 附件表单
	 * */
	protected AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	public String getFdMobileNo() {
		return fdMobileNo;
	}

	public void setFdMobileNo(String fdMobileNo) {
		this.fdMobileNo = fdMobileNo;
	}

	public String getFdRtxNo() {
		return fdRtxNo;
	}

	public void setFdRtxNo(String fdRtxNo) {
		this.fdRtxNo = fdRtxNo;
	}

	public String getFdWorkPhone() {
		return fdWorkPhone;
	}

	public void setFdWorkPhone(String fdWorkPhone) {
		this.fdWorkPhone = fdWorkPhone;
	}

	public String getFdMsnNumber() {
		return fdMsnNumber;
	}

	public void setFdMsnNumber(String fdMsnNumber) {
		this.fdMsnNumber = fdMsnNumber;
	}

	public String getFdQqNumber() {
		return fdQqNumber;
	}

	public void setFdQqNumber(String fdQqNumber) {
		this.fdQqNumber = fdQqNumber;
	}

	@Override
	public Date getFdLastModifiedTime() {
		return new Date();
	}

	@Override
	public void setFdLastModifiedTime(Date fdLastModifiedTime) {

	}
	protected Integer fdOrder;
	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
	//即时号码
	private String fdImNumber;
	
	public String getFdImNumber() {
		return fdImNumber;
	}

	public void setFdImNumber(String fdImNumber) {
		this.fdImNumber = fdImNumber;
	}

	
	//当前签名
	private String fdSignature;

	public String getFdSignature() {
		return fdSignature;
	}

	public void setFdSignature(String fdSignature) {
		this.fdSignature = fdSignature;
	}
	
	// 是否已推荐
	protected Boolean docIsIntroduced;
	// 最后一次推荐的时间
	protected Date fdIntroduceTime;
	
	public Boolean getDocIsIntroduced() {
		return docIsIntroduced;
	}

	public void setDocIsIntroduced(Boolean docIsIntroduced) {
		this.docIsIntroduced = docIsIntroduced;
	}

	public Date getFdIntroduceTime() {
		return fdIntroduceTime;
	}

	public void setFdIntroduceTime(Date fdIntroduceTime) {
		this.fdIntroduceTime = fdIntroduceTime;
	}
	
	// 元数据
	private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(this);
	
	private String extendDataXML;
	
	@Override
	public ExtendDataModelInfo getExtendDataModelInfo() {
		return extendDataModelInfo;
	}
	
	public String getExtendDataXML() {
		// extendDataXML uses the same lazy-field read and write path as fdDetails.
		return (String) readLazyField("extendDataXML", this.extendDataXML);
	}

	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = (String) writeLazyField("extendDataXML", this.extendDataXML, extendDataXML);
	}
	private String extendFilePath;
	public String getExtendFilePath() {
		return extendFilePath;
	}

	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}
}
