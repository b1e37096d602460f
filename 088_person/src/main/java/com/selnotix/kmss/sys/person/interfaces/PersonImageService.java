package com.selnotix.kmss.sys.person.interfaces;

/**
 * 个人中心-展示图片接口
 * 
 */
public interface PersonImageService {
	/**
	 * 获得图片头像
	 * 
	 * @param personId
	 *            人员id
	 * @return 人员的头像url
	 */
	public String getHeadimage(String personId);

	/**
	 * 获得图片头像
	 * 
	 * @param userId
	 *            人员id
	 * @param size
	 *            尺寸
	 */
	public String getHeadimage(String userId, String size);

	/**
	 * 更换头像url
	 */
	public String getHeadimageChangeUrl();
}
