/*
 * Declares an empty public class with no fields or methods.
 */
package com.selnotix.kmss.sys.print.service;

public class SysPrintTest {
}
