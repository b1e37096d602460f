/*
 * Declares no members; every operation comes from BaseServiceImp.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.service.ISysTagCommentService;

public class SysTagCommentServiceImp extends BaseServiceImp implements ISysTagCommentService{

}
