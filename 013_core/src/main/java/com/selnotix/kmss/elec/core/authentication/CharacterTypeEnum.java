/*
 * Distinguishes the two kinds of party, organization with code "0" and person with code "1", each
 * with a resource key for its label.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.IEnum;

public enum CharacterTypeEnum implements IEnum {
	
	    /**
	     * 机构
	     */
		ORG("0", "elec-core:enums.character_type.0"),

	    /**
	     * 个人
	     */
		PERSON("1", "elec-core:enums.character_type.1");

	    private String code;
	    
	    private String resourceKey;
	    
	    private CharacterTypeEnum(String code, String resourceKey) {
	        this.code = code;
	        this.resourceKey = resourceKey;
	    }


	    @Override
	    public String getCode() {
	        return code;
	    }

	    @Override
	    public String getResourceKey() {
	        return resourceKey;
	    }

}
