/*
 * Request body type for the model info call, and it carries no fields.
 */
package com.selnotix.kmss.sys.lbpmext.webservice;

public class ModelInfoParam {

}
