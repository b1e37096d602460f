/*
 * Declares a class with no fields or methods, so it carries no behaviour of its own.
 */
package com.selnotix.kmss.tic.core.provider.tld;

public class TicCoreLoadBarTld {

}
