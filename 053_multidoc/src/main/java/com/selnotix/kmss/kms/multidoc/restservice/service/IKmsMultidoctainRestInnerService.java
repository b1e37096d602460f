/*
 * Declares the five document operations the REST controller delegates to once its own validation
 * passes; each takes the bound request, returns the response body and may throw any exception.
 */
package com.selnotix.kmss.kms.multidoc.restservice.service;

import com.selnotix.kmss.kms.knowledge.restservice.util.RSBaseResponse;
import com.selnotix.kmss.kms.multidoc.restservice.form.KmsMultidoctainRequest;

/**
 *  知识文档业务主接口(供webservice层调用)
 */
public interface IKmsMultidoctainRestInnerService {

   public RSBaseResponse delDoc (KmsMultidoctainRequest main)throws Exception; 
   public RSBaseResponse updateDoc (KmsMultidoctainRequest main)throws Exception; 
   public RSBaseResponse addDoc (KmsMultidoctainRequest main)throws Exception;  
   public RSBaseResponse newEditionDoc (KmsMultidoctainRequest main)throws Exception; 
   public RSBaseResponse queryDoc (KmsMultidoctainRequest main)throws Exception; 
   

}
