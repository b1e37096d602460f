/*
 * Declares one upload method that reads a file from the HTTP request and returns a String. Its
 * checked exceptions show that servlet, I/O, XML parsing and XPath steps may fail.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * 按人上传权限维护清流业务接口
 */
public interface IKmsPersonUploadService extends IBaseService {

    public String addFile(HttpServletRequest request) throws ServletException, IOException, ParserConfigurationException, SAXException, XPathExpressionException;


}
