/*
 * Supplies the "newperson" zone photo wall from the most recently created people. getSource
 * queries up to 150 available business persons of org type 8, newest first. For each person it
 * builds a map of title, profile href, image stream and image URL. The avatar comes over HTTP
 * through loadImgStream; when none arrives, a bundled default head image is used, so every queried
 * person gets an entry. sysOrgPersonService must be injected before getSource runs.
 */
package com.selnotix.kmss.third.im.kk.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.zone.dict.SysZonePhotoSource;
import com.selnotix.kmss.sys.zone.service.plugin.ISysZonePhotoSourceService;
import com.selnotix.kmss.third.im.kk.util.KK5Util;
import com.selnotix.kmss.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class KK5PhotoNewPersonSource implements ISysZonePhotoSourceService {
	private static final Log logger = LogFactory.getLog(KK5PhotoNewPersonSource.class);

	private ISysOrgPersonService sysOrgPersonService;

	public void setSysOrgPersonService(
			ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	@Override
	public SysZonePhotoSource getSource(ServletContext servletContext)
			throws Exception {
		SysZonePhotoSource source = new SysZonePhotoSource();
		source.setId("newperson");
		source.setName("最新员工");
		// First page of 150 rows, ordered by fdCreateTime descending, with the three named
		// parameters bound into the where block.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy("fdCreateTime desc");
		hqlInfo.setWhereBlock(" sysOrgPerson.fdIsAvailable=:fdIsAvailable " +
				"and sysOrgPerson.fdOrgType=:fdOrgType " +
				"and sysOrgPerson.fdIsBusiness=:fdIsBusiness");
		hqlInfo.setParameter("fdIsBusiness", Boolean.TRUE);
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		hqlInfo.setParameter("fdOrgType", Integer.valueOf(8));
		hqlInfo.setRowSize(150);
		hqlInfo.setPageNo(0);

		List<SysOrgPerson> personList = sysOrgPersonService.findPage(hqlInfo).getList();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (SysOrgPerson person : personList) {
			Map<String, Object> mPerson = new HashMap<String, Object>();
			String defaultImg = null;
			InputStream imgIn = loadImgStream(person.getFdLoginName(), person.getFdSex());
			mPerson.put("title", person.getFdName());
			mPerson.put("href", "/sys/person/sys_person_zone/sysPersonZone.do?method=view&fdId=" + person.getFdId());
			if (imgIn != null){
				mPerson.put("byteArray", imgIn);
				// The _tmp value is the current time in milliseconds, so the URL differs on each
				// call.
				mPerson.put("imgUrl", servletContext.getContextPath()
						+ "/sys/person/sys_person_zone/sysPersonZone.do?method=img&fdId="+ person.getFdId()
						+"&size="+ "m"
						+"&_tmp=" + new Date().getTime());

			}
			else{
				// Only an explicit "F" selects headF.jpg; null, empty or any other value falls
				// back to headM.jpg.
				if(StringUtil.isNotNull(person.getFdSex()) && "F".equals(person.getFdSex()))
					defaultImg = "/sys/zone/resource/images/headF.jpg";
				else
					defaultImg = "/sys/zone/resource/images/headM.jpg";

				// The stream is read from the file system under the web content path, while imgUrl
				// joins the context path with the same relative file name.
				InputStream in = new FileInputStream(ConfigLocationsUtil.getWebContentPath() + defaultImg);
				mPerson.put("byteArray", in);
				mPerson.put("imgUrl", servletContext.getContextPath() + defaultImg);
			}
			list.add(mPerson);
		}
		source.setImgs(list);
		return source;
	}

	/**
	 * Returns the avatar as an in-memory stream, or null when the content type lacks "image" or
	 * anything in the try block throws.
	 */
	private InputStream loadImgStream(String loginName, String fdSex) throws Exception {
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		InputStream rtnIn = null;
		CloseableHttpResponse response = null;
		// 创建httpClient实例
		CloseableHttpClient httpclient = HttpClients.createDefault();
		try {
		String url = KK5Util.getKK5Url("readUserIcon")+"?user="+URLEncoder.encode(loginName, "UTF-8")+"&size="+120;
		if (StringUtil.isNotNull(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		// 创建httpget实例
		RequestConfig.Builder requestConfigBuilder = RequestConfig
				.custom();
		// Waits up to 5000 ms for a pooled connection and 2000 ms to connect.
		requestConfigBuilder.setConnectionRequestTimeout(5000);
		requestConfigBuilder.setConnectTimeout(2000);
		HttpGet httpget = new HttpGet(url);
		httpget.setConfig(requestConfigBuilder.build());
		// 执行get请求
			response = (CloseableHttpResponse) httpclient
					.execute(httpget);
			// 获取响应实体
			HttpEntity entity = response.getEntity();
			Header header = entity.getContentType();
			// Substring match, so image/png passes while text/html leaves rtnIn null.
			if (header != null && header.getValue().indexOf("image") != -1) {
				in = entity.getContent();
				baos = new ByteArrayOutputStream();
				IOUtil.write(in, baos);
				// Copying the body into a byte array keeps the returned stream readable after
				// finally closes the entity stream, response and client.
				rtnIn = new ByteArrayInputStream(baos.toByteArray());
			}
		} catch (Exception e) {
			// rtnIn is assigned only as the try's last step, so it is still null here and the
			// method returns null after logging.
			logger.error("获取用户：" + loginName + " 的头像出错", e);
			IOUtils.closeQuietly(rtnIn);
			return rtnIn;
		} finally {
			IOUtils.closeQuietly(in);
			if (response != null) {
				response.close();
			}
			IOUtils.closeQuietly(baos);
			httpclient.close();
		}
		return rtnIn;
	}
}
