/*
 * Concrete ITicCoreTagService implementation that declares no members, so every method it exposes
 * is inherited from BaseServiceImp.
 */
package com.selnotix.kmss.tic.core.provider.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.provider.service.ITicCoreTagService;

public class TicCoreTagServiceImp extends BaseServiceImp implements ITicCoreTagService {

}
