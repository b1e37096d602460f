/*
 * Represents one questionnaire question: its title, type, order, paging flag, definition text,
 * relation data and stored statistics. It links to a parent KmPindagateMain and a parent
 * KmPindagateMainTemp through two separate references. The title, definition and statistics go
 * through the base model's lazy-field read and write calls, while the other fields are plain.
 * getToFormPropertyMap builds one shared mapping under a lock on the class; it turns the two
 * parent references into id fields and adds the auth area id and name for KmPindagateQuestionForm.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * Implements cglib's InterceptFieldEnabled, which marks the class for field interception.
 */
public class KmPindagateQuestion 
		extends BaseModel implements InterceptFieldEnabled,ISysAuthAreaModel {
	
	/**
	 * 版本号
	 */
	protected Integer version;
	
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
	/**
	 * 问题标题
	 */
	protected String fdName;
	
	public String getFdName() {
		// Returns what readLazyField gives for the property name and current value. The setter
		// stores the result of writeLazyField, which receives both the old and the new value;
		// fdQuestionDef and fdStatistic follow the same pattern.
		return (String)readLazyField("fdName",fdName);
	}
	
	public void setFdName(String fdName) {
		this.fdName = (String)writeLazyField("fdName",this.fdName,fdName);
	}
	
	/**
	 * 问题类型
	 */
	protected String fdType;
	
	public String getFdType() {
		return fdType;
	}
	
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	
	/**
	 * 问题顺序
	 */
	protected Integer  fdOrder;
	
	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 是否分页显示
	 */
	protected Boolean fdSplit;
	
	public Boolean getFdSplit() {
		return fdSplit;
	}

	public void setFdSplit(Boolean fdSplit) {
		this.fdSplit = fdSplit;
	}

	/**
	 * 是否从本模板引入
	 */
	protected Boolean fdFromTmp;
	
	public Boolean getFdFromTmp() {
		return fdFromTmp;
	}

	public void setFdFromTmp(Boolean fdFromTmp) {
		this.fdFromTmp = fdFromTmp;
	}

	/**
	 * 问题定义
	 */
	protected String fdQuestionDef;
	
	public String getFdQuestionDef() {
		return (String)readLazyField("fdQuestionDef", fdQuestionDef);
	}
	
	public void setFdQuestionDef(String fdQuestionDef) {
		this.fdQuestionDef = (String)writeLazyField("fdQuestionDef",this.fdQuestionDef,fdQuestionDef);
	}
	
	/**
	 * 关联id
	 */
	protected String fdRelationDef = null;
	
	public String getFdRelationDef() {
		return fdRelationDef;
	}
	
	public void setFdRelationDef(String fdRelationDef) {
		this.fdRelationDef = fdRelationDef;
	}

	/**
	 * 关联标记
	 */
	protected String  fdRelationSign = null;
	
	public String getFdRelationSign() {
		return fdRelationSign;
	}
	
	public void setFdRelationSign(String fdRelationSign) {
		this.fdRelationSign = fdRelationSign;
	}

	/**
	 * 统计结果
	 */
	protected String fdStatistic;
	
	public String getFdStatistic() {
		return (String)readLazyField("fdStatistic", fdStatistic);
	}
	
	public void setFdStatistic(String fdStatistic) {
		this.fdStatistic = (String)writeLazyField("fdStatistic", this.fdStatistic ,fdStatistic);
	}
	
	/**
	 * 关联模块对象
	 */
	protected KmPindagateMain kmPindagateMain =null;
	
	/**
	 * The parent's fdId reaches the form as kmPindagateMainId.
	 */
	public KmPindagateMain getKmPindagateMain() {
		return kmPindagateMain;
	}
	
	public void setKmPindagateMain(KmPindagateMain kmPindagateMain) {
		this.kmPindagateMain = kmPindagateMain;
	}
	
	/**
	 * 关联模板对象
	 */
	protected KmPindagateMainTemp kmPindagateMainTemp = null;
	
	/**
	 * The parent's fdId reaches the form as kmPindagateMainTempId. Nothing here stops both parent
	 * references from being set at once.
	 */
	public KmPindagateMainTemp getKmPindagateMainTemp() {
		return kmPindagateMainTemp;
	}
	
	public void setKmPindagateMainTemp(KmPindagateMainTemp kmPindagateMainTemp) {
		this.kmPindagateMainTemp = kmPindagateMainTemp;
	}

	@Override
	public Class getFormClass() {
		return KmPindagateQuestionForm.class;
	}
	/**
	 * Not volatile. Every access goes through the synchronized block in getToFormPropertyMap, so
	 * each reading thread sees the map as it stood when the lock was released.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Each call takes the class lock, and the map is filled directly in the static field while
		// the lock is held, so no other caller can see it half built. The return also stays inside
		// the lock.
		synchronized (KmPindagateQuestion.class) {
		if (toFormPropertyMap == null) {
							toFormPropertyMap = new ModelToFormPropertyMap();
							// The parent mappings are copied first, then the two parent ids and
							// the auth area fields are added.
							toFormPropertyMap.putAll(super.getToFormPropertyMap());
				toFormPropertyMap.put("kmPindagateMain.fdId", "kmPindagateMainId");
		        	toFormPropertyMap.put("kmPindagateMainTemp.fdId","kmPindagateMainTempId");
			toFormPropertyMap.put("authArea.fdId",
                        "authAreaId");
			toFormPropertyMap.put("authArea.fdName",
                        "authAreaName");
		}
		return toFormPropertyMap;
		}
	}
	
	protected SysAuthArea authArea;

    /**
     * The auth area's fdId and fdName map to authAreaId and authAreaName on the form.
     */
    public SysAuthArea getAuthArea() {
        return authArea;
    }
    
    public void setAuthArea(SysAuthArea authArea) {
        this.authArea = authArea;
    }
}
