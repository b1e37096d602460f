/*
 * Sends verification codes, with or without the servlet request, and checks a mobile code; inputs
 * and send results are passed as JSON objects.
 */
package com.selnotix.kmss.sys.authentication.identity.service;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface ISysVerificationCodeService {

     public JSONObject sendValidationCode(JSONObject jsonObject);

     public JSONObject sendValidationCode(JSONObject jsonObject,HttpServletRequest request);

     public boolean validateMobileCode(JSONObject jsonObject);

}
