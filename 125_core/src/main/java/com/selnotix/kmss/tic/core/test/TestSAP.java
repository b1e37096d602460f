/*
 * Declares an empty public class with no fields or methods.
 */
package com.selnotix.kmss.tic.core.test;

public class TestSAP {
}
