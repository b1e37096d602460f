/*
 * Identifies one main-data record by its id and model name, and can also carry a definition type
 * and definition id. Equality and hashing use only the model name and the id. Because of this, a
 * Set such as the one in SysFormMainDataUseData keeps one entry per record, whatever the
 * definition fields hold.
 */
package com.selnotix.kmss.sys.xform.maindata.interfaces;

public class SysFormMainDataUseModel {
	private String mainDataId;
	private String mainDataModelName;
	private String mainDataDefinitionType;
	private String mainDataDefinitionId;
	
	public SysFormMainDataUseModel(String mainDataId, String mainDataModelName) {
		this.mainDataId = mainDataId;
		this.mainDataModelName = mainDataModelName;
	}
	
	public String getMainDataId() {
		return mainDataId;
	}
	public void setMainDataId(String mainDataId) {
		this.mainDataId = mainDataId;
	}
	public String getMainDataModelName() {
		return mainDataModelName;
	}
	public void setMainDataModelName(String mainDataModelName) {
		this.mainDataModelName = mainDataModelName;
	}
	public String getMainDataDefinitionType() {
		return mainDataDefinitionType;
	}
	public void setMainDataDefinitionType(String mainDataDefinitionType) {
		this.mainDataDefinitionType = mainDataDefinitionType;
	}
	public String getMainDataDefinitionId() {
		return mainDataDefinitionId;
	}
	public void setMainDataDefinitionId(String mainDataDefinitionId) {
		this.mainDataDefinitionId = mainDataDefinitionId;
	}
	
	@Override
	public int hashCode() {
		// Hashes the model name joined to the id, for example "a.b.M" plus "42" gives the hash of
		// "a.b.M42". A null part becomes the text "null" instead of throwing.
		return (mainDataModelName + mainDataId).hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		// The definition type and definition id are ignored. The comparison calls equals on this
		// instance's own model name and id, so both must be non-null here.
		SysFormMainDataUseModel doc = (SysFormMainDataUseModel) obj;
		//业务模型相同且id相同，则判断为同一
		if (mainDataModelName.equals(doc.getMainDataModelName()) 
				&& mainDataId.equals(doc.getMainDataId())) {
			return true;
		}
		return false;
	}
}
