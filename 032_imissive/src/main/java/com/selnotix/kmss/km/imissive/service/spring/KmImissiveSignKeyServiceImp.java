/*
 * Issues and checks time-limited HMAC signatures for a model record. generateSign picks an expiry
 * time and signs "expiry:modelId:modelId" with the model id as the key. It stores only the expiry
 * in km_imissive_signkey through plain JDBC and returns the signature. validateSign rejects a past
 * expiry, then loads the stored expiries for the model id and name. It recomputes each HMAC the
 * same way and accepts on the first match.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignKey;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignKeyService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SignUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.support.JdbcUtils;

public class KmImissiveSignKeyServiceImp extends BaseServiceImp implements
		IKmImissiveSignKeyService {
	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public String generateSign(String fdModelId, String fdModelName)
			throws Exception {
		long sizes = 100000000L;
		// 过期时间为当前时间之后的1e8到2e8毫秒之间
		long expires = (long) ((RANDOM.nextDouble() + 1) * 100000000L)
				+ System.currentTimeMillis();
		String signStr = new StringBuilder().append(expires).append(":")
				.append(fdModelId).toString();
		// For expiry 1234 and id "abc", the signed text is "1234:abc:abc" and the key is "abc".
		String sign = SignUtil.getHMAC(new StringBuilder().append(signStr)
				.append(":").append(fdModelId).toString(), fdModelId);

		DataSource dataSource = (DataSource) SpringBeanUtil
				.getBean("dataSource");
		// The connection is taken straight from the "dataSource" bean, outside the base DAO, and
		// is closed in the finally block.
		Connection conn = dataSource.getConnection();

		PreparedStatement signKey_insert = null;
		try {
			signKey_insert = conn
					.prepareStatement("insert into km_imissive_signkey (fd_id,fd_model_id,fd_model_name,fd_sign_info) values(?,?,?,?) ");
			signKey_insert.setString(1, IDGenerator.generateID());
			signKey_insert.setString(2, fdModelId);
			signKey_insert.setString(3, fdModelName);
			// Only the expiry is stored, not the signature, because validateSign recomputes
			// signatures from stored expiries.
			signKey_insert.setString(4, Long.toString(expires));
			signKey_insert.execute();

		} catch (Exception e) {
			// Rolls back and rethrows the original exception. The statement and connection are
			// still closed by the finally block.
			conn.rollback();
			throw e;
		} finally {
			JdbcUtils.closeStatement(signKey_insert);
			JdbcUtils.closeConnection(conn);
		}
		return sign;
	}

	@Override
	public List<KmImissiveSignKey> getSignByModel(String fdModelId,
			String fdModelName) {
		List<KmImissiveSignKey> signtempList = null;
		try {
			HQLInfo hql = new HQLInfo();
			// This returns every row for the model id and name, one row for each earlier
			// generateSign call.
			hql.setWhereBlock("kmImissiveSignKey.fdModelId = :fdModelId and kmImissiveSignKey.fdModelName = :fdModelName");
			hql.setParameter("fdModelId", fdModelId);
			hql.setParameter("fdModelName", fdModelName);
			signtempList = getBaseDao().findValue(hql);
			if (signtempList == null)
				return null;
			else
				return signtempList;
		} catch (Exception e) {
			// Failures are printed and turned into null, which validateSign treats as having no
			// keys.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean validateSign(String fdModelId, String fdModelName,
			String expires, String sign) throws Exception {
		if (StringUtil.isNotNull(sign) && StringUtil.isNotNull(expires)) {
			// A non-numeric expires throws NumberFormatException to the caller.
			long expiresTime = Long.valueOf(expires).longValue();
			if (expiresTime < System.currentTimeMillis()) {
				return false;
			}
			// Restores '+' characters that arrive as spaces, as happens when a value containing
			// '+' goes through URL form decoding.
			sign = sign.replaceAll(" ", "+");
			String expiresign = null;
			String calcSign = null;

			List<KmImissiveSignKey> signKeyList = getSignByModel(fdModelId,
					fdModelName);
			if (signKeyList == null || signKeyList.isEmpty()) {
				return false;
			}
			// Matching uses the stored expiry values. The caller's expires is used only for the
			// time check above.
			for (KmImissiveSignKey kmImissiveSignKey : signKeyList) {
				expiresign = kmImissiveSignKey.getFdSignInfo();
				if (expiresign == null) {
					continue;
				}
				String signStr = new StringBuilder().append(expiresign)
						.append(":").append(fdModelId).toString();
				calcSign = SignUtil.getHMAC(new StringBuilder()
						.append(signStr).append(":").append(fdModelId)
						.toString(), fdModelId);
				if (sign.equals(calcSign)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public void deleteSign(String fdModelId, String fdModelName)
			throws Exception {
	}
}
