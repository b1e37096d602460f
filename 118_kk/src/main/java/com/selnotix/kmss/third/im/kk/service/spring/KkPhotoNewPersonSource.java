/*
 * Supplies the "newperson" zone photo wall from up to 150 available business persons of org type
 * 8, newest first by creation time. For each person, loadImgStream requests an avatar over HTTP
 * from the get_user_face API under KKImageBean.KK_URL and buffers it in memory. Only people whose
 * avatar arrives are added, each as a map of image stream, profile href and image URL. Persons
 * without an avatar produce no entry, so the list can be shorter than the query result, or empty.
 */
package com.selnotix.kmss.third.im.kk.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.zone.dict.SysZonePhotoSource;
import com.selnotix.kmss.sys.zone.service.plugin.ISysZonePhotoSourceService;
import com.selnotix.kmss.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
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

public class KkPhotoNewPersonSource implements ISysZonePhotoSourceService {
	private static final Log logger = LogFactory.getLog(KkPhotoNewPersonSource.class);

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
			// One HTTP request per queried person, made in sequence.
			InputStream imgIn = loadImgStream(person.getFdLoginName());
			// A null stream means no image or a failed request; that person is left out instead of
			// receiving a default picture.
			if (imgIn != null){
				mPerson.put("byteArray", imgIn);
				mPerson.put("href", "/sys/person/sys_person_zone/sysPersonZone.do?method=view&fdId=" + person.getFdId());
				mPerson.put("imgUrl", servletContext.getContextPath()
						+ "/sys/person/sys_person_zone/sysPersonZone.do?method=img&fdId="+ person.getFdId()
						+"&size="+ "m");
				list.add(mPerson);
			}
		}
		source.setImgs(list);
		return source;
	}

	/**
	 * Returns the avatar as an in-memory stream, or null when the content type does not contain
	 * "image" or the request throws.
	 */
	private InputStream loadImgStream(String loginName) throws Exception {
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		InputStream rtnIn = null;
		CloseableHttpResponse response = null;
		// 创建httpClient实例
		CloseableHttpClient httpclient = HttpClients.createDefault();
		try {
		String url = KKImageBean.KK_URL + "/api.php/Sns/get_user_face" + "?username=" + URLEncoder.encode(loginName, "UTF-8") + "&width=120&height=120";
		if (StringUtil.isNotNull(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		// 创建httpget实例
		RequestConfig.Builder requestConfigBuilder = RequestConfig
				.custom();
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
			// Any content type containing "image", such as image/jpeg, is accepted; others leave
			// rtnIn null.
			if (header != null && header.getValue().indexOf("image") != -1) {
				in = entity.getContent();
				baos = new ByteArrayOutputStream();
				IOUtil.write(in, baos);
				// Buffering the body keeps the returned stream readable after finally closes the
				// entity stream, response and client.
				rtnIn = new ByteArrayInputStream(baos.toByteArray());
			}
		} catch (Exception e) {
			logger.error("获取用户：" + loginName + " 的头像出错", e);
			// rtnIn is set only as the try's last step, so it is null here and the caller gets
			// null.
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
