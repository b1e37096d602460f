package com.selnotix.kmss.common.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.CacheMode;
import org.hibernate.type.Type;

import com.selnotix.kmss.constant.SysAuthConstant;

/**
 * The description of a query on one model: its select, from, join, where and order by blocks,
 * the parameters the blocks name, the page wanted, and the permission checks to apply. The DAO
 * turns it into HQL; the model's alias in the blocks is the model's simple class name with a
 * small first letter (getModelTable()).
 */
public class HQLInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** no distinct */
	public static final int DISTINCT_NO = 0;

	/** select distinct */
	public static final int DISTINCT_YES = 1;

	/** distinct only when a permission filter asks for it */
	public static final int DISTINCT_AUTO = 2;

	private String modelName;

	private String selectBlock;

	private String fromBlock;

	private String joinBlock;

	private String whereBlock;

	private String orderBy;

	private String key;

	private int pageNo = 1;

	/** 0 or less: the configured default */
	private int rowSize;

	private boolean getCount = true;

	private boolean gettingCount;

	private int distinctType = DISTINCT_AUTO;

	private String pagingType;

	private Integer docDeleteFlag;

	private Boolean external;

	private boolean cacheable;

	private String cacheRegion;

	private CacheMode cacheMode;

	private Map<Object, Object> checkParams = new HashMap<Object, Object>();

	private List<HQLParameter> parameterList = new ArrayList<HQLParameter>();

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * The alias of the model in the blocks: "com.x.KmDocMain" gives "kmDocMain".
	 */
	public String getModelTable() {
		if (modelName == null || modelName.length() == 0) {
			return null;
		}
		String name = modelName.substring(modelName.lastIndexOf('.') + 1);
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	public String getSelectBlock() {
		return selectBlock;
	}

	public void setSelectBlock(String selectBlock) {
		this.selectBlock = selectBlock;
	}

	public String getFromBlock() {
		return fromBlock;
	}

	public void setFromBlock(String fromBlock) {
		this.fromBlock = fromBlock;
	}

	public String getJoinBlock() {
		return joinBlock;
	}

	public void setJoinBlock(String joinBlock) {
		this.joinBlock = joinBlock;
	}

	public String getWhereBlock() {
		return whereBlock;
	}

	public void setWhereBlock(String whereBlock) {
		this.whereBlock = whereBlock;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/** A key that tells apart permission filters of the same model. */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getRowSize() {
		return rowSize;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}

	/** Whether findPage counts the rows (default true). */
	public boolean isGetCount() {
		return getCount;
	}

	public void setGetCount(boolean getCount) {
		this.getCount = getCount;
	}

	/** Whether the query being built is the count query: it selects count(...) instead. */
	public boolean isGettingCount() {
		return gettingCount;
	}

	public void setGettingCount(boolean gettingCount) {
		this.gettingCount = gettingCount;
	}

	/** DISTINCT_NO, DISTINCT_YES or DISTINCT_AUTO (the default). */
	public int getDistinctType() {
		return distinctType;
	}

	public void setDistinctType(int distinctType) {
		this.distinctType = distinctType;
	}

	/** "simple": page without counting the rows. */
	public String getPagingType() {
		return pagingType;
	}

	public void setPagingType(String pagingType) {
		this.pagingType = pagingType;
	}

	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	public Boolean isExternal() {
		return external;
	}

	public void setExternal(Boolean external) {
		this.external = external;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public String getCacheRegion() {
		return cacheRegion;
	}

	public void setCacheRegion(String cacheRegion) {
		this.cacheRegion = cacheRegion;
	}

	public CacheMode getCacheMode() {
		return cacheMode;
	}

	public void setCacheMode(CacheMode cacheMode) {
		this.cacheMode = cacheMode;
	}

	/**
	 * Sets a permission check, e.g. (CheckType.AllCheck, AllCheck.NO); a null value removes it.
	 */
	public void setCheckParam(Object checkType, Object value) {
		if (value == null) {
			checkParams.remove(checkType);
		} else {
			checkParams.put(checkType, value);
		}
	}

	public Object getCheckParam(Object checkType) {
		return checkParams.get(checkType);
	}

	/**
	 * Sets the permission check by its name, e.g. "SYS_READER" or "SYS_NONE"; names that are no
	 * AuthCheck constant are kept as they are (extension groups), null removes the check.
	 */
	public void setAuthCheckType(String authCheckType) {
		Object value = authCheckType;
		if (authCheckType != null) {
			for (SysAuthConstant.AuthCheck check : SysAuthConstant.AuthCheck.values()) {
				if (check.name().equals(authCheckType)) {
					value = check;
					break;
				}
			}
		}
		setCheckParam(SysAuthConstant.CheckType.AuthCheck, value);
	}

	public List<HQLParameter> getParameterList() {
		return parameterList;
	}

	public void setParameter(String name, Object value) {
		parameterList.add(new HQLParameter(name, value));
	}

	public void setParameter(String name, Object value, Type type) {
		parameterList.add(new HQLParameter(name, value, type));
	}

	public void setParameter(HQLParameter parameter) {
		parameterList.add(parameter);
	}

	public void setParameter(List<HQLParameter> parameters) {
		if (parameters != null) {
			parameterList.addAll(parameters);
		}
	}

	/** A copy whose parameter list and checks can be changed apart from this one. */
	@Override
	public Object clone() {
		try {
			HQLInfo copy = (HQLInfo) super.clone();
			copy.parameterList = new ArrayList<HQLParameter>(parameterList);
			copy.checkParams = new HashMap<Object, Object>(checkParams);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
