/*
 * Storage service for SmartTag records. getCoreModel gives the record attached to a main model or
 * null, and getByFdModelIdAndFdModelName finds one directly by model id and model class name.
 */
package com.selnotix.kmss.kms.common.smartlabel.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.kms.common.smartlabel.model.SmartTag;

public interface IKmsSmartTagService extends IBaseCoreInnerService {


	SmartTag getCoreModel(IBaseModel mainModel) throws Exception; 

	SmartTag getByFdModelIdAndFdModelName(String fdModelId,String fdModelName) throws Exception;

   
   
    
}
