/*
 * Holds the string codes for asset card states, numbered from idle as "1" to scrapped as "5".
 */
package com.selnotix.kmss.km.asset.util;

/**
 * 固定资产常量定义类
 * 
 */
public class KmAssetConstant {

	public static final String CARD_IDLE="1";                      //资产卡片状态：闲置

	public static final String CARD_USING="2";					//资产卡片状态：使用中

	public static final String CARD_RENT="3";						//资产卡片状态：借用中

	public static final String CARD_REPAIR="4";					//资产卡片状态：维修中

	public static final String CARD_DEAD="5";						//资产卡片状态：报废

}
