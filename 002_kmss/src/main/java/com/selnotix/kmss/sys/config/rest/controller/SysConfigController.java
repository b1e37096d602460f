/*
 * Answers requests to "sysInfo" under the root mapping with an ok RestResponse wrapping a newly
 * built SysInfoVO, written straight into the response body.
 */
package com.selnotix.kmss.sys.config.rest.controller;

import com.selnotix.kmss.sys.config.rest.vo.SysInfoVO;
import com.selnotix.kmss.web.RestResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/")
public class SysConfigController {

	@ResponseBody
    @RequestMapping("sysInfo")
    public RestResponse<SysInfoVO> sysInfo(){
		 return RestResponse.ok(new SysInfoVO());
	}
}
