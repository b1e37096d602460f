/*
 * Issues an access token over POST to a caller identified by the appId header. getToken passes the
 * header value to validatorAppId and hands what that returns to TokenUtil.getToken, whose response
 * is returned unchanged.
 */
package com.selnotix.kmss.kms.common.hiezbase.restservice;

import com.selnotix.kmss.kms.common.hiezbase.bean.RsBaseResponse;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezReqException;
import com.selnotix.kmss.kms.common.hiezbase.restservice.base.HiezBaseController;
import com.selnotix.kmss.kms.common.hiezbase.utils.TokenUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 文档同步 Token
 */
@Controller
@RequestMapping(value = "/api/third-hiez/thirdHiezTokenController", method = { RequestMethod.POST })
@RestApi(docUrl = "/kms/common/hiezbase/restservice/hiez_token.jsp", name = "kmsHiezTokenController", resourceKey = "kms-common-hiezbase:rest.kmsHiezTokenController")
public class KmsHiezTokenController extends HiezBaseController {

    @ResponseBody
    @RequestMapping("/getToken")
    public RsBaseResponse getToken(@RequestHeader("appId") String appId) {
        // appId验证后获取token
        try {
            // validatorAppId runs first, so if it throws no token is created and the catch blocks
            // below build the error response.
            return TokenUtil.getToken(validatorAppId(appId));
        } catch (HiezBizException e) {
            // Business and request errors return their own message and are logged at warn; any
            // other exception returns a generic error logged at error level.
            logger.warn(e.getMessage());
            return RsBaseResponse.error(e.getMessage());
        } catch (HiezReqException e) {
            logger.warn(e.getDetailErrorMessage(), e);
            return RsBaseResponse.error(e.getMessage());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return RsBaseResponse.error();
        }
    }
}
