/*
 * Ordering contract; the two bounds equal Integer.MIN_VALUE and Integer.MAX_VALUE.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

public interface Ordered {

	int HIGHEST_PRECEDENCE = -2147483648;

	int LOWEST_PRECEDENCE = 2147483647;

	int getOrder();
}
