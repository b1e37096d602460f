/*
 * Maps the vcode path to a server-side forward to vcode.jsp, adding a random number as the xx
 * parameter so each forwarded URL differs.
 */
package com.selnotix.kmss.sys.authentication.rest.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/")
public class SysAuthenticationController {
	@ResponseBody
	@RequestMapping(value="vcode")
	public void add(HttpServletRequest req,HttpServletResponse response) throws Exception{
		req.getRequestDispatcher("vcode.jsp?xx="+ Math.random())
	     .forward(req,response);
	}

}
