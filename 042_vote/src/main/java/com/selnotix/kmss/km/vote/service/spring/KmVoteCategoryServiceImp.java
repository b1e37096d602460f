/*
 * Vote category service reusing the shared simple-category implementation unchanged under the vote
 * category interface.
 */
package com.selnotix.kmss.km.vote.service.spring;

import com.selnotix.kmss.km.vote.service.IKmVoteCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

public class KmVoteCategoryServiceImp extends SysSimpleCategoryServiceImp implements IKmVoteCategoryService {

}
