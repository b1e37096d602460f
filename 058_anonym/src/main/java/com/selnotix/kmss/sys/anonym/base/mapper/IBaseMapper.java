/*
 * Maps properties from a source class to a target class.
 */
package com.selnotix.kmss.sys.anonym.base.mapper;

import java.util.Map;

public interface IBaseMapper {

    Map<?,?> getPropertyMap(); 
    Class<?> getTarget();
    Class<?> getSource();
    
}
