/*
 * Declares a single operation, exposed under the dependency name kmsMultidocSubsideService, that
 * files a modeling record as a document.
 */
package com.selnotix.kmss.sys.modeling.base.depend;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.core.register.annotation.depend.Dependency;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;

import javax.servlet.http.HttpServletRequest;

/**
 * 依赖声明
 */
@Dependency("kmsMultidocSubsideService")
public interface IKmsMultidocSubsideServiceApi extends IBaseCoreInnerService {

    /**
     * Returns a String and may throw any Exception. It takes the request, the target category, the
     * template form, the source record, and pattern, seq, subject and author-name strings.
     */
    String addSubsideFileMainDoc(HttpServletRequest request,
            IBaseModel docCategory,
            IBeanEnhance<?> fileTempForm,
            IBaseModel baseModel,
            String pattern,
            String seq, String subject, String authorName)
            throws Exception;
}
