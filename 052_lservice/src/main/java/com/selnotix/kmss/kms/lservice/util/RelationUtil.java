/*
 * Declares an empty utility class with no fields or methods.
 */
package com.selnotix.kmss.kms.lservice.util;

public class RelationUtil {
}
