/*
 * String codes for integration execution strategies, compared as text rather than numbers.
 */
package com.selnotix.kmss.tic.core.provider.constants;

/**
 * 集成执行策略常量
 */
public interface TicCoreConstant {

	// 执行策略--首个实现
	String EXE_FIRST_IMPL = "1";
	// 执行策略--所有实现
	String EXE_ALL_IMPL = "2";

	String EXE_NO_IMPL = "3";

	String ORDER_EXE_NO_IMPL = "4";
}
