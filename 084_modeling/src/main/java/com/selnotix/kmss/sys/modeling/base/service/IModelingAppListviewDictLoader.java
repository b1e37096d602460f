/*
 * Contract with one method that loads a SysDictModel for a given id.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.config.dict.SysDictModel;

public interface IModelingAppListviewDictLoader {

    public SysDictModel loadDict(String id) throws Exception;


}
