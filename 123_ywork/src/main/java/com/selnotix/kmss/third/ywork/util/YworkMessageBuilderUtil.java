/*
 * Converts a loosely typed request map into the ywork SDK's YworkMessageParam, returning null when
 * the map is null or empty, has no messageBody, or its body lacks a messageType key.
 * builderMessage picks the delivery target through buildYworkMessageTarget and copies body fields
 * into a YworkMessageParaForm according to messageType. buildYworkMessageType then turns that form
 * into a text, image or image-text SDK message, and transToArticle converts the article forms. All
 * methods are static and keep no shared state, so each call builds its result only from the map it
 * is given.
 */
package com.selnotix.kmss.third.ywork.util;

import com.selnotix.kmss.third.ywork.forms.YworkMessageArticleFrom;
import com.selnotix.kmss.third.ywork.forms.YworkMessageParaForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.ywork.sdk.message.OriginMessageType;
import me.ywork.sdk.message.YworkArticle;
import me.ywork.sdk.message.YworkImageMessage;
import me.ywork.sdk.message.YworkImageTextMessage;
import me.ywork.sdk.message.YworkMessage;
import me.ywork.sdk.message.YworkMessageParam;
import me.ywork.sdk.message.YworkMessageTarget;
import me.ywork.sdk.message.YworkMessageType;
import me.ywork.sdk.message.YworkTextMessage;

import org.apache.commons.lang.StringUtils;

public class YworkMessageBuilderUtil {
    /**
     * 构建消息，将消息发送前的请求参数组装转化为消息参数
     * @param paraMap 要转化的消息参数
     *paraName:platType ; content String ;note:不输入本属性或无法识别时，默认发送到企业微信
     *paraName:modulePath; content String ;note:发送的模块标识
     * 如果本属性为空或者null，则可据platType的不同发送消息
     * 如果本属性不为空,则发送到相应的模块的事件提醒
     *paraName:moduleName ; content String ;note:模块名称
     *paraName:messageBody ; content Map<String, Object>;note:消息体
     *paraName:msgId ; content String ;note:消息id,主要是防止重复发送
     *paraName:receiverIds ; content Set<String> ;note:接收者id列表
     *paraName:allUser ; content Boolean ;note:是否发送给所有人
     *paraName:deptIds ; content Set<String> ;note:部门id列表，部门Id
     *paraName:senderId ; content String ;note:发送id
     *paraName:senderName ; content String ;note:发送人员名字
     *paraName:param ; content String ;note:交换参数
     * 消息体中的参数：
     *paraName:messageType ; content String ;note:消息类型，不区分大小写，必须
     *paraName:notifyType ; content 提醒类型：1,待办；2：待阅；3,锁定
     * 1：text:文本
     *paraName:text ; content 文本消息的具体文本，如果messageType为text，该选项必须
     * 2：image:图片消息；
     *paraName:url ; content 图片的Url，如果messageType为image，该选项必须
     * 3.ImageText:ImageText消息为图文消息，只支持单条图文
     *paraName:yworkArticles ; content 消息体Map列表
     * ImageText的消息体说明：消息体上述各参数的说明
     * "title": 标题，
     * "picUrl":图片url
     * "description" : 描述,
     * "articleParm":跳转参数
     * 其他类型按text处理
     * @return 返回转化之后的消息参数
     *  如果参数为空、没有消息体或消息体中没有messageType，返回null
     * @throws Exception
     */
	
    public static YworkMessageParam builderMessage(Map<String, Object> paraMap)
            throws Exception {
        // A null or empty map returns before any target is built, so callers get the same null
        // here as for a missing body or missing messageType.
        if (paraMap == null || paraMap.size() <= 0) {

            return null;
        }

        YworkMessageParam yworkMessageParam = new YworkMessageParam();// 构造当前消息的总体参数

        String platType = (String) paraMap.get("platType");

        String modulePath = (String) paraMap.get("modulePath");// 模块标识，不为空则发送该模块的事项提醒

        String moduleName = (String) paraMap.get("moduleName");// 模块名称

        // The target is built and appended before the body is checked, so a map with a missing
        // body still does this work and then discards it by returning null.
        YworkMessageTarget yworkMessageTarget = buildYworkMessageTarget(platType, modulePath);

        yworkMessageTarget.setModuleName(moduleName);

        yworkMessageParam.appendTarget(yworkMessageTarget);

        // Values are read with unchecked casts, so a key holding the wrong type fails with
        // ClassCastException rather than being skipped.
        Map<String, Object> messageBody = (Map<String, Object>) paraMap.get("messageBody");// 消息体

        if (messageBody == null) {

            return null;

        }

        // 存在消息体，消息体中必须带有“messageType”属性，因为不知道消息的类型

        if (messageBody.containsKey("messageType")) {

            // The form collects only the fields that the chosen message type needs, plus
            // notifyType and param; buildYworkMessageType reads it back to pick the concrete SDK
            // message.
            YworkMessageParaForm yworkMessageParaForm = new YworkMessageParaForm();

            // A messageType key that maps to null matches none of the branches below and later
            // falls through to the default text message in buildYworkMessageType.
            String messageType = (String) messageBody.get("messageType");

			String notifyType = (String) messageBody.get("notifyType");

			yworkMessageParaForm.setNotifyType(notifyType);

			// The form's text is set only when the type is text, so an unrecognised type such as
			// "video" becomes a text message in buildYworkMessageType without text copied from the
			// body.
			if ("text".equalsIgnoreCase(messageType)) {

				String text = (String) messageBody.get("text");

				yworkMessageParaForm.setText(text);

			} else if ("image".equalsIgnoreCase(messageType)) {

				String url = (String) messageBody.get("url");

				yworkMessageParaForm.setUrl(url);

			} else if ("ImageText".equalsIgnoreCase(messageType)) {

                // yworkArticles 为图文的Map列表，只取第一条

                List<Map<String,String>> articlesList  = (List<Map<String, String>>) messageBody.get("yworkArticles");

                // A missing or empty article list is tolerated: no articles are set on the form,
                // and the image-text message is still built with a null article list.
                if (articlesList==null || articlesList.size() <=0){

                    //暂不抛出异常

                }else{

                    List<YworkMessageArticleFrom> yworkArticles = new ArrayList<YworkMessageArticleFrom>();

                    YworkMessageArticleFrom articleForm = new YworkMessageArticleFrom();

                    // Only the first map is used, so a list of three article maps yields one
                    // article; the rest are ignored.
                    Map<String,String> articleMap = articlesList.get(0);

                    String title = articleMap.get("title");

                    String picUrl  = articleMap.get("picUrl");

                    String description  = articleMap.get("description");

                    String articleParm  = articleMap.get("articleParm");

                    articleForm.setTitle(title);

                    articleForm.setPicUrl(picUrl);

                    articleForm.setParam(articleParm);

                    articleForm.setDescription(description);

                    yworkArticles.add(articleForm);

                    yworkMessageParaForm.setYworkArticles(yworkArticles);

                }

            }

            // The exchange parameter comes from the outer map, not from messageBody, and is
            // applied to every message type.
            String param1 = (String) paraMap.get("param");// 交换参数

            yworkMessageParaForm.setParam(param1);


            // messageType is stored as given, in any letter case; buildYworkMessageType lowercases
            // it before matching.
            yworkMessageParaForm.setMessageType(messageType);

            YworkMessage yworkMessage = buildYworkMessageType(yworkMessageParaForm);// 构造消息

            yworkMessageParam.setMessageBody(yworkMessage);

            // These blocks test key presence, not value, so a key mapped to null still calls the
            // setter with null.
            if (paraMap.containsKey("msgId")) {

                String msgId = (String) paraMap.get("msgId");// 消息ID，主要用于重复验证

                yworkMessageParam.setMsgId(msgId);

            }

            // 接收者们

            if (paraMap.containsKey("receiverIds")) {

                Set<String> receiverSet = (Set<String>) paraMap.get("receiverIds");

                yworkMessageParam.setUserIds(receiverSet);

            }

            if (paraMap.containsKey("allUser")) {

                // allUser must be a Boolean object; a String such as "true" would throw
                // ClassCastException here.
                Boolean allUser = (Boolean) paraMap.get("allUser");

                yworkMessageParam.setAllUser(allUser);

            }

            if (paraMap.containsKey("deptIds")) {

                Set<String> deptSet = (Set<String>) paraMap.get("deptIds");

                yworkMessageParam.setDeptIds(deptSet);

            }

            // 消息的生产者

            if (paraMap.containsKey("senderId")) {

                String senderId = (String) paraMap.get("senderId");

                yworkMessageParam.setSenderId(senderId);

            }

            if (paraMap.containsKey("senderName")) {

                String senderName = (String) paraMap.get("senderName");

                yworkMessageParam.setSenderName(senderName);

            }

            // 发送时间

            Date sendDate = new Date();

            // The timestamp is taken when the message is built, in milliseconds since the epoch,
            // not when it is actually delivered.
            yworkMessageParam.setSendtime(sendDate.getTime());// 毫秒时间戳

            return yworkMessageParam;
           
        }
        

        // Reached when a body exists but has no messageType key; the target built above is
        // dropped.
        return null;

    }

    /**
     * 构造消息特征的组件
     * @param platType 消息发送到的平台类型
     * paraName:platType ; content String ;note:不输入本属性或无法识别时，默认发送到企业微信
     * @param modulePath 发送消息的模块标识
     * paraName:modulePath; content String ;note:发送的模块标识
     * 如果本属性为空或者null，则可据platType的不同发送消息
     * 如果本属性不为空,则发送到相应的模块的事件提醒
     * @return 实例化的组件
     * @throws Exception
     */

    private static YworkMessageTarget buildYworkMessageTarget(String platType,

                                                              String modulePath) throws Exception {

        // A non-empty modulePath takes priority over platType: the target then uses SpecifyModule
        // and no platform is set.
        YworkMessageTarget yworkMessageTarget = new YworkMessageTarget();

        if (StringUtils.isNotEmpty(modulePath) && modulePath.length() > 0) {

            yworkMessageTarget

                    .setDeterminTargetMethod(YworkMessageTarget.DeterminTargetMethod.SpecifyModule);

            yworkMessageTarget.setModulePath(modulePath);

        } else {

            if (StringUtils.isNotEmpty(platType)) {

                // Matching is case-insensitive, so "DingDing" maps to DingDing, while an unknown
                // value such as "sms" or a null or empty platType falls back to QyWechat.
                if ("qywechat".equalsIgnoreCase(platType)) {

                    yworkMessageTarget

                            .setMessageTargetPlatform(YworkMessageTarget.MessageTargetPlatform.QyWechat);

                } else if ("dingding".equalsIgnoreCase(platType)) {

                    yworkMessageTarget

                            .setMessageTargetPlatform(YworkMessageTarget.MessageTargetPlatform.DingDing);

                } else if ("mpwechat".equalsIgnoreCase(platType)) {

                    yworkMessageTarget

                            .setMessageTargetPlatform(YworkMessageTarget.MessageTargetPlatform.MpWechat);

                } else {

                    yworkMessageTarget

                            .setMessageTargetPlatform(YworkMessageTarget.MessageTargetPlatform.QyWechat);

                }

            } else {

                yworkMessageTarget

                        .setMessageTargetPlatform(YworkMessageTarget.MessageTargetPlatform.QyWechat);

            }

            // Every non-module path ends with SpecifyPlatform, so the target always has a
            // determination method set.
            yworkMessageTarget

                    .setDeterminTargetMethod(YworkMessageTarget.DeterminTargetMethod.SpecifyPlatform);

        }

        return yworkMessageTarget;

    }

    /**
     * 构造消息
     * @param yworkMessageParaForm 消息的参数体
     * @return 返回消息
     * @throws Exception
     */
    private static YworkMessage buildYworkMessageType(

            YworkMessageParaForm yworkMessageParaForm) throws Exception {

        // The form must already hold messageType and notifyType; builderMessage fills them before
        // calling here.
        String messageType = yworkMessageParaForm.getMessageType();

		String notifyType = yworkMessageParaForm.getNotifyType();

		// A null or empty messageType skips type matching entirely and produces the text message
		// in the final else branch.
		if (StringUtils.isNotEmpty(messageType)) {

			// After lowercasing, "ImageText" still matches because the comparisons ignore case;
			// for example "IMAGETEXT" becomes "imagetext" and takes the image-text branch.
			messageType = messageType.toLowerCase();

			if ("text".equalsIgnoreCase(messageType)) {

				YworkTextMessage yworkTextMessage = new YworkTextMessage();

				yworkTextMessage.setMessageType(YworkMessageType.Text);

				yworkTextMessage.setText(yworkMessageParaForm.getText());

				yworkTextMessage.setParams(yworkMessageParaForm.getParam());

				if (String.valueOf(1).equals(notifyType)) {

					yworkTextMessage
							.setOriginMessageType(OriginMessageType.ToDo);

				} else if (String.valueOf(2).equals(notifyType)) {

					yworkTextMessage
							.setOriginMessageType(OriginMessageType.ToRead);

				} else if (String.valueOf(3).equals(notifyType)) {

					yworkTextMessage
							.setOriginMessageType(OriginMessageType.Lock);

				}

				return yworkTextMessage;

			} else if ("image".equalsIgnoreCase(messageType)) {

				YworkImageMessage yworkImageMessage = new YworkImageMessage();

				yworkImageMessage.setMessageType(YworkMessageType.Image);

				yworkImageMessage.setParams(yworkMessageParaForm.getParam());

				// The image URL comes from the form, and builderMessage copies it only when
				// messageType is image.
				yworkImageMessage.setUrl(yworkMessageParaForm.getUrl());

				if (String.valueOf(1).equals(notifyType)) {

					yworkImageMessage
							.setOriginMessageType(OriginMessageType.ToDo);

				} else if (String.valueOf(2).equals(notifyType)) {

					yworkImageMessage
							.setOriginMessageType(OriginMessageType.ToRead);

				} else if (String.valueOf(3).equals(notifyType)) {

					yworkImageMessage.setOriginMessageType(OriginMessageType.Lock);

				}

				return yworkImageMessage;

            } else if ("ImageText".equalsIgnoreCase(messageType)) {

                YworkImageTextMessage yworkImageTextMessage = new YworkImageTextMessage();

                yworkImageTextMessage.setMessageType(YworkMessageType.ImageText);

                if (String.valueOf(1).equals(notifyType)) {

                    yworkImageTextMessage.setOriginMessageType(OriginMessageType.ToDo);

                } else if (String.valueOf(2).equals(notifyType)) {

                    yworkImageTextMessage.setOriginMessageType(OriginMessageType.ToRead);

                } else if (String.valueOf(3).equals(notifyType)) {

                    yworkImageTextMessage.setOriginMessageType(OriginMessageType.Lock);

                }

                // Image-text messages carry the outer exchange parameter as well as each article's
                // own parameter.
                yworkImageTextMessage.setParams(yworkMessageParaForm.getParam());

                List<YworkMessageArticleFrom> articleFormList = yworkMessageParaForm.getYworkArticles();

                // transToArticle returns null rather than an empty list when the form has no
                // articles, so the message may carry a null article list.
                yworkImageTextMessage.setYworkArticles(transToArticle(articleFormList));

                return yworkImageTextMessage;

            }

            else {

				// 默认为text类型

				YworkTextMessage yworkTextMessage = new YworkTextMessage();

				// Unrecognised but non-empty types are built exactly like text messages, with text
				// and params copied from the form.
				yworkTextMessage.setMessageType(YworkMessageType.Text);

				if (String.valueOf(1).equals(notifyType)) {

					yworkTextMessage.setOriginMessageType(OriginMessageType.ToDo);

				} else if (String.valueOf(2).equals(notifyType)) {

					yworkTextMessage.setOriginMessageType(OriginMessageType.ToRead);

				} else if (String.valueOf(3).equals(notifyType)) {

					yworkTextMessage.setOriginMessageType(OriginMessageType.Lock);

				}

				yworkTextMessage.setText(yworkMessageParaForm.getText());

				yworkTextMessage.setParams(yworkMessageParaForm.getParam());

				return yworkTextMessage;

			}

		} else {

			// 默认为text类型

			YworkTextMessage yworkTextMessage = new YworkTextMessage();

			// Same text construction as the branch above, used when messageType is null or empty.
			yworkTextMessage.setMessageType(YworkMessageType.Text);

			if (String.valueOf(1).equals(notifyType)) {

				yworkTextMessage.setOriginMessageType(OriginMessageType.ToDo);

			} else if (String.valueOf(2).equals(notifyType)) {

				yworkTextMessage.setOriginMessageType(OriginMessageType.ToRead);

			} else if (String.valueOf(3).equals(notifyType)) {

				yworkTextMessage.setOriginMessageType(OriginMessageType.Lock);

			}

			yworkTextMessage.setText(yworkMessageParaForm.getText());

			yworkTextMessage.setParams(yworkMessageParaForm.getParam());

			return yworkTextMessage;

		}

    }

    /**
     * Copies each article form field by field into a YworkArticle, keeping list order; a null or
     * empty input yields null, not an empty list.
     */
    private static List<YworkArticle> transToArticle(List<YworkMessageArticleFrom> articleFormList) {

        List<YworkArticle> articleList = null;

        if (articleFormList==null || articleFormList.size() <=0){

            //暂不抛出异常

        }else{

            articleList = new ArrayList<YworkArticle>();

            for(YworkMessageArticleFrom articleForm : articleFormList ){

                YworkArticle yworkArticle = new YworkArticle();

                yworkArticle.setTitle(articleForm.getTitle());

                // The SDK setter is setPicurl while the form getter is getPicUrl; the value is
                // passed through unchanged.
                yworkArticle.setPicurl(articleForm.getPicUrl());

                yworkArticle.setParams(articleForm.getParam());

                yworkArticle.setDescription(articleForm.getDescription());

                // One SDK article per form, so the output size equals the input size, which
                // builderMessage limits to one.
                articleList.add(yworkArticle);

            }

        }

        return articleList;

    }

}
