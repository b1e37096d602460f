/*
 * Value object that pairs a table name with a data source id and also carries a type, a timestamp
 * column name and a temp function id. Equality and hashing use only the table name and the data
 * source id, so hash-based sets and maps treat two instances with the same pair as one entry.
 */
package com.selnotix.kmss.tic.core.sync.model;

import com.selnotix.kmss.util.StringUtil;

public class ClocalVo {
	
	private String tableName;
	
	private String dsID;
	
	private String type;
	
	private String timestampName;
	
	private String tempfuncId;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDsID() {
		return dsID;
	}

	public void setDsID(String dsID) {
		this.dsID = dsID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimestampName() {
		return timestampName;
	}

	public void setTimestampName(String timestampName) {
		this.timestampName = timestampName;
	}

	public String getTempfuncId() {
		return tempfuncId;
	}

	public void setTempfuncId(String tempfuncId) {
		this.tempfuncId = tempfuncId;
	}

	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof ClocalVo)){
			return false;
		}
		ClocalVo temVo=(ClocalVo)obj;
		// All four ids must pass StringUtil.isNotNull before they are compared, so an instance
		// lacking either value equals nothing, including itself.
		if(StringUtil.isNotNull(temVo.getDsID())&&StringUtil.isNotNull(tableName)&&StringUtil.isNotNull(temVo.getTableName())&&StringUtil.isNotNull(dsID)&&temVo.getDsID().equals(dsID)&&temVo.getTableName().equals(tableName)){
			return true;
		}
		return false;
	}
	
	// 这个函数用来返回对象哈希码，也就是标识码
    @Override
    public int hashCode() {
        // Uses the same two fields as equals and leaves out type, timestampName and tempfuncId;
        // the result works out to 37 * tableName.hashCode() + dsID.hashCode(), with a null field
        // counting as 0.
        int result = 0;
        result = 37 * result + (this.tableName == null ? 0 : this.tableName.hashCode());
        result = 37 * result + (this.dsID == null ? 0 : this.dsID.hashCode());
        return result;
    }

}
