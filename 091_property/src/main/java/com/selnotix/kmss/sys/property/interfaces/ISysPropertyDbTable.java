/*
 * Contract for a model that carries an extended data-dictionary model through a getter and setter.
 */
package com.selnotix.kmss.sys.property.interfaces;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;

public interface ISysPropertyDbTable {

    SysDictExtendModel getSysDictExtendModel();

    void setSysDictExtendModel(SysDictExtendModel sysDictExtendModel);

}
