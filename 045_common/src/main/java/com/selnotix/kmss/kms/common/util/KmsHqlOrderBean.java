/*
 * Holds one HQL ORDER BY item: entity, field, direction text, and a replacement strategy from
 * OrderReplaceTypeEnum.
 */
package com.selnotix.kmss.kms.common.util;

/**
 * hql排序实体类
 * 
 * @ClassName KmsHqlOrderBean
 */
public class KmsHqlOrderBean {
	/**
	 * Defaults to " ASC", with a leading space that presumably lets it be appended directly after
	 * the field. The default replacement type is CASE_WHEN.
	 */
	public KmsHqlOrderBean(String entity, String field) {
		this.entity = entity;
		this.field = field;
		this.orderType = " ASC";
		this.orderReplaceType = OrderReplaceTypeEnum.ORDER_REPLACE_TYPE_CASE_WHEN;
	}

	/**
	 * The direction is stored exactly as given, so callers supply their own spacing, for example "
	 * DESC". The replacement type defaults to CASE_WHEN.
	 */
	public KmsHqlOrderBean(String entity, String field, String orderType) {
		this.entity = entity;
		this.field = field;
		this.orderType = orderType;
		this.orderReplaceType = OrderReplaceTypeEnum.ORDER_REPLACE_TYPE_CASE_WHEN;
	}

	public KmsHqlOrderBean(String entity, String field, String orderType,
			OrderReplaceTypeEnum orderReplaceType) {
		this.entity = entity;
		this.field = field;
		this.orderType = orderType;
		this.orderReplaceType = orderReplaceType;
	}

	private String entity;

	private String field;

	private String orderType;

	/**
	 * Chosen from OrderReplaceTypeEnum. Both shorter constructors set it to
	 * ORDER_REPLACE_TYPE_CASE_WHEN.
	 */
	private OrderReplaceTypeEnum orderReplaceType; // 排序替换类型

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public OrderReplaceTypeEnum getOrderReplaceType() {
		return orderReplaceType;
	}

	public void setOrderReplaceType(OrderReplaceTypeEnum orderReplaceType) {
		this.orderReplaceType = orderReplaceType;
	}

}
