/*
 * Exposes one endpoint that clears the Redis session manager's index cache and answers with an
 * empty success response.
 */
package com.selnotix.kmss.sys.authentication.rest.controller;

import com.selnotix.kmss.sys.authentication.session.redis.RedisSessionManager;
import com.selnotix.kmss.web.RestResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-authentication/sysAuthenticationSession")
public class SysAuthenticationSessionController {

    @ResponseBody
    @RequestMapping("clearIndexCache")
    public RestResponse<?> clearIndexCache() {
        // Works on a manager built for this call, not on an instance held by the controller.
        new RedisSessionManager().clearIndexCache();
        return RestResponse.ok(null);
    }
}
