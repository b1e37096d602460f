/*
 * Declares an empty class with no fields or methods.
 */
package com.selnotix.kmss.sys.modeling.datainit.model;

public class ModelingDatainitQueue {
}
