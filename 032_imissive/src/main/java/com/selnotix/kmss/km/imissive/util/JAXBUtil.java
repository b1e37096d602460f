/*
 * Converts the missive XML binding objects. getMarshaller and getUnMarshaller turn an envelope
 * class into UTF-8 XML and back, building a fresh JAXB context on each call. The parser methods
 * flatten send, receipt, callback and result objects that have already been unmarshalled into
 * json-lib JSONObjects. parserCallbcak reuses parserRet when the callback carries a receipt
 * envelope. The envelope parsers write the same keys for every body into one object, so with
 * several bodies only the last body's values remain. main builds sample send and receipt envelopes
 * and round-trips them through XML.
 */
package com.selnotix.kmss.km.imissive.util;

import com.selnotix.kmss.km.imissive.dto.DataAttachment;
import com.selnotix.kmss.km.imissive.dto.DataAuditNote;
import com.selnotix.kmss.km.imissive.dto.DataCallback;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcContent;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelopeBody;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcMessage;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetContent;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetEnvelopeBody;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetMessage;
import com.selnotix.kmss.km.imissive.dto.DataResult;
import com.selnotix.kmss.km.imissive.dto.DataUnitOrg;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * XML和对象互相转化工具类
 */
public class JAXBUtil {

	/**
	 * Creates a new JAXBContext on each call, so every marshaller is independent of the others.
	 * The output declares UTF-8 and keeps the XML header because fragment mode is off.
	 */
	public static <T> Marshaller getMarshaller(Class<T> c) throws JAXBException{
		JAXBContext context = JAXBContext.newInstance(c);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING,"UTF-8");
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,true);  //是否格式化输出的XML标签
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT,false);  //是否省略XML头声明信息，默认为false
		return marshaller;
	}

	/**
	 * Builds its own JAXBContext for the given class, so the class passed must match the root of
	 * the XML being read. main does this with the send and receipt envelope classes.
	 */
	public static <T> Unmarshaller getUnMarshaller(Class<T> c) throws JAXBException{
		JAXBContext context = JAXBContext.newInstance(c);
		return context.createUnmarshaller();
	}

	/**
	 * 解析发文XML对象为JSON格式
	 *
	 * @param ofcEnvelope
	 * @return
	 */
	public static JSONObject parserOfc(DataMissiveOfcEnvelope ofcEnvelope) throws Exception {
		// A null envelope yields an empty object.
		JSONObject jsonObj = new JSONObject();
		if(ofcEnvelope!=null){
			List<DataMissiveOfcEnvelopeBody> bodyList =  ofcEnvelope.getFdBody();
			// Each body overwrites the same top-level keys, so with two bodies the result holds
			// the second body's id, subject, producer and arrays.
			for(DataMissiveOfcEnvelopeBody body : bodyList){
				// The body id is stored as fdBizMainId here, whereas parserRet stores its body id
				// as fdBizId.
				jsonObj.put("fdBizMainId", body.getFdUnid());
				DataMissiveOfcMessage message=body.getFdMessage();
				DataMissiveOfcContent content=message.getFdContent();
				jsonObj.put("docSubject", content.getDocSubject());
				// A missing create time leaves the "fdCreateTime" key out, as parserRet does for
				// its time. It is stored as epoch milliseconds.
				if(content.getFdCreateTime()!=null){
					jsonObj.put("fdCreateTime", content.getFdCreateTime().getTime());
				}
				jsonObj.put("fdNumber", content.getFdNumber());
				jsonObj.put("fdFromType", ofcEnvelope.getFdFromType()); //来源
				JSONObject fdProducer = new JSONObject();
				DataUnitOrg fdSender = body.getFdSender();
				// The sender's unid is published as fdCode, matching the key used for each
				// receiver entry below.
				fdProducer.put("fdCode",fdSender.getFdUnid());
				fdProducer.put("fdName",fdSender.getFdName());
				fdProducer.put("fdAbsoluteCode", fdSender.getFdAbsoluteCode());
				jsonObj.put("producer",fdProducer);

				jsonObj.put("fdReqType", ofcEnvelope.getFdReqType());
				JSONObject bizData=new JSONObject();
				// docSubject is written again inside bizData as well as at the top level.
				bizData.put("docSubject", content.getDocSubject());
				bizData.put("fdEmergencyGrade", content.getFdEmergency()); //紧急程度
				bizData.put("fdSecretGrade", content.getFdSecret());//密级
				bizData.put("fdBizType", content.getFdBizType());
				Map<String,String> extMap=content.getFdExtContent();
				// Extension entries are copied after the fixed fields, so an extension key such as
				// fdSecretGrade replaces the value set just above.
				bizData.putAll(extMap);
				List<DataUnitOrg> fdReceivers=body.getFdReceivers();
				JSONArray unitArr=new JSONArray();
				for(DataUnitOrg receiver:fdReceivers){
					JSONObject unitObj=new JSONObject();
					unitObj.put("fdCode", receiver.getFdUnid());
					unitObj.put("fdName", receiver.getFdName());
					unitObj.put("fdDesc", receiver.getFdDec());
					unitObj.put("fdBizId", receiver.getFdBizId());
					unitObj.put("fdType", receiver.getFdUnitType());
					unitObj.put("fdCenterCode", receiver.getFdCenterCode());

					//单位绝对编码，用于识别中心转发的具体单位
					unitObj.put("fdAbsoluteCode", receiver.getFdAbsoluteCode());

					unitArr.add(unitObj);
				}
				// This runs after the extension entries are copied, and accumulate combines with
				// an existing key rather than replacing it, so an extension entry named consumers
				// cannot displace the receiver list.
				bizData.accumulate("consumers", unitArr);


				jsonObj.put("bizData",bizData);
				List<DataAttachment> attachments=message.getFdAttachments();
				// For each body the attachments and auditNotes keys are always written, as empty
				// arrays when the message lists none.
				JSONArray attArr=new JSONArray();
				if(attachments!=null&&attachments.size()>0){
					for(DataAttachment attachment:attachments){
						JSONObject attObj=new JSONObject();
						attObj.put("fdAttId",attachment.getFdUUid());
						attObj.put("fdName",attachment.getFdName());
						attObj.put("fdKey",attachment.getFdKey());
						attObj.put("fdAttType",attachment.getFdAttType());
						// The base64 payload is copied unchanged into the JSON, so attachment
						// content travels inside the result object.
						attObj.put("fdBase64Binary", attachment.getFdBase64Binary());
						attArr.add(attObj);
					}
				}
				List<DataAuditNote> auditNotes =message.getAuditNotes();
				JSONArray auditNoteJson= new JSONArray();
				if(auditNotes != null && auditNotes.size()>0 ){
					for(DataAuditNote auditNote :auditNotes){
						JSONObject auditNoteObj = new JSONObject();
						auditNoteObj.put("fdId",auditNote.getFdUnid());
						auditNoteObj.put("fdApprovalRecodeId",auditNote.getFdApprovalRecodeId());
						// Approval time is put without conversion, unlike the content create time
						// above, which is turned into milliseconds.
						auditNoteObj.put("fdApprovalTime",auditNote.getFdApprovalTime());
						auditNoteObj.put("fdApprover",auditNote.getFdApprover());
						auditNoteObj.put("fdApproverDept",auditNote.getFdApproverDept());
						auditNoteObj.put("fdContent",auditNote.getFdContent());
						auditNoteObj.put("fdOpinionType",auditNote.getFdOpinionType());
						auditNoteObj.put("fdModelId",auditNote.getFdModelId());
						auditNoteObj.put("fdModelName",auditNote.getFdModelName());
						auditNoteObj.put("fdUnitCode",auditNote.getFdUnitCode());

						auditNoteJson.add(auditNoteObj);
					}
				}
				jsonObj.put("auditNotes",auditNoteJson);
				jsonObj.put("attachments",attArr);
			}
		}
		return jsonObj;
	}

	/**
	 * 解析回执XML对象为JSON格式
	 *
	 * @param retEnvelope
	 * @return
	 */
	public static JSONObject parserRet(DataMissiveRetEnvelope retEnvelope)throws Exception {
		// As in parserOfc, a null envelope returns an empty object and later bodies overwrite
		// earlier ones.
		JSONObject jsonObj = new JSONObject();
		if(retEnvelope!=null){
			List<DataMissiveRetEnvelopeBody> bodys =retEnvelope.getFdBody();
			for(DataMissiveRetEnvelopeBody body : bodys){
				// The body id goes to fdBizId here, not to fdBizMainId as in parserOfc.
				jsonObj.put("fdBizId", body.getFdUnid());
				jsonObj.put("fdReqType", retEnvelope.getFdReqType());
				JSONObject bizData= new JSONObject();
				DataMissiveRetMessage message =body.getFdMessage();
				// A body without a message, or a message without content, still gets a bizData
				// key, holding an empty object.
				if(message != null ){
					DataMissiveRetContent content=message.getFdContent();
					if(content!=null){
						bizData.put("fdUnid", content.getFdUnid());
						bizData.put("fdBizType",content.getFdBizType()); //回执类型
						if(content.getFdTime()!=null){
							// Receipt time is stored as epoch milliseconds and left out when it is
							// absent.
							bizData.put("fdTime",content.getFdTime().getTime());
						}
						// The content text is published under fdDesc.
						bizData.put("fdDesc",content.getFdContent());
						bizData.put("fdSignType",content.getFdSignType());
						bizData.put("fdDeliverType",content.getFdDeliverType());
					}
				}
				jsonObj.put("bizData",bizData);
				jsonObj.put("fdFromType", retEnvelope.getFdFromType());  //来源

				// Attachments and audit notes fall back to null when the body has no message,
				// which leads to empty arrays below.
				List<DataAttachment> attachments= message != null ? message.getFdAttachments() : null;
				JSONArray attArr=new JSONArray();
				if(attachments!=null&&attachments.size()>0){
					for(DataAttachment attachment:attachments){
						JSONObject attObj=new JSONObject();
						attObj.put("fdAttId",attachment.getFdUUid());
						attObj.put("fdName",attachment.getFdName());
						attObj.put("fdKey",attachment.getFdKey());
						attObj.put("fdAttType",attachment.getFdAttType());
						attObj.put("fdBase64Binary", attachment.getFdBase64Binary());
						attArr.add(attObj);
					}
				}
				List<DataAuditNote> auditNotes = message != null ? message.getAuditNotes() : null;
				JSONArray auditNoteJson= new JSONArray();
				if(auditNotes != null && auditNotes.size()>0 ){
					for(DataAuditNote auditNote :auditNotes){
						JSONObject auditNoteObj = new JSONObject();
						auditNoteObj.put("fdId",auditNote.getFdUnid());
						auditNoteObj.put("fdApprovalRecodeId",auditNote.getFdApprovalRecodeId());
						auditNoteObj.put("fdApprovalTime",auditNote.getFdApprovalTime());
						auditNoteObj.put("fdApprover",auditNote.getFdApprover());
						auditNoteObj.put("fdApproverDept",auditNote.getFdApproverDept());
						auditNoteObj.put("fdContent",auditNote.getFdContent());
						auditNoteObj.put("fdOpinionType",auditNote.getFdOpinionType());
						auditNoteObj.put("fdModelId",auditNote.getFdModelId());
						auditNoteObj.put("fdModelName",auditNote.getFdModelName());
						auditNoteObj.put("fdUnitCode",auditNote.getFdUnitCode());   //子单位

						auditNoteJson.add(auditNoteObj);
					}
				}
				jsonObj.put("auditNotes",auditNoteJson);

				jsonObj.put("attachments",attArr);
			}
		}
		return jsonObj;
	}

	/**
	 *解析镜像对象
	 *
	 * @param callback
	 * @return
	 */
	public static JSONObject parserCallbcak(DataCallback callback) throws Exception {
		// Two result shapes are possible. Without a receipt envelope, only five flat callback
		// fields are written. With one, the receipt parse is the base and the callback's center
		// code and subject are added to it.
		JSONObject jsonObj = new JSONObject();
		if(callback != null){
			DataMissiveRetEnvelope retEnvelope = callback.getRetEnvelope();
			if(retEnvelope == null){
				jsonObj.put("fdBizId", callback.getFdBizId());
				jsonObj.put("fdReqType", callback.getFdReqType());
				jsonObj.put("fdFromType", callback.getFdFromType());
				jsonObj.put("docSubject", callback.getDocSubject());
				jsonObj.put("fdCenterCode", callback.getFdCenterCode());
			}else{
				// The object from parserRet replaces the empty one, so fdBizId and fdReqType come
				// from the envelope rather than from the callback.
				jsonObj = parserRet(retEnvelope);
				jsonObj.put("fdCenterCode", callback.getFdCenterCode());
				jsonObj.put("docSubject", callback.getDocSubject());

			}
		}
		return jsonObj;
	}

	/**
	 * Copies only status and msg. The argument must be non-null, since it is read without a check.
	 */
	public static JSONObject parserResult(DataResult dataResult){
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("status", dataResult.getStatus());
		jsonObj.put("msg", dataResult.getMsg());
		return jsonObj;
	}


	/**
	 * Builds one send envelope with two receivers and one attachment, marshals it to formatted XML
	 * and prints it. It then unmarshals that text and prints the object, and repeats the same
	 * round trip for a receipt envelope.
	 */
	public static void main(String[] args) throws JAXBException {
		DataMissiveOfcEnvelope envelope = new DataMissiveOfcEnvelope();
		envelope.setFdVersion("1.0");
		List<DataMissiveOfcEnvelopeBody> bodyList = new ArrayList<DataMissiveOfcEnvelopeBody>();
		DataMissiveOfcEnvelopeBody envelopeBody = new DataMissiveOfcEnvelopeBody();
		envelopeBody.setFdUnid("1111");
		DataUnitOrg fdSender=new DataUnitOrg();
		fdSender.setFdUnid("发文uuid");
		fdSender.setFdName("ekp产品部");
		fdSender.setFdDec("ekp产品部描述");
		envelopeBody.setFdSender(fdSender);

		List<DataUnitOrg> receiverList = new ArrayList<DataUnitOrg>();
		DataUnitOrg fdReceiver1 = new DataUnitOrg();
		fdReceiver1.setFdUnid("收文uuid");
		fdReceiver1.setFdName("kms产品部");
		fdReceiver1.setFdDec("kms产品部描述");
		receiverList.add(fdReceiver1);
		DataUnitOrg fdReceiver2 = new DataUnitOrg();
		fdReceiver2.setFdUnid("收文uuid");
		fdReceiver2.setFdName("kk产品部");
		fdReceiver2.setFdDec("kk产品部描述");
		receiverList.add(fdReceiver2);
		envelopeBody.setFdReceivers(receiverList);


		// No create time is set here, so parserOfc would leave "fdCreateTime" out for this envelope.
		DataMissiveOfcMessage fdMessage=new DataMissiveOfcMessage();
		fdMessage.setFdType("OFC");
		DataMissiveOfcContent fdContent=new DataMissiveOfcContent();
		fdContent.setFdSecret("秘密");
		fdContent.setFdEmergency("紧急");
		fdContent.setFdSender("ekp产品部");
		fdContent.setFdReceiver("kms产品部");
		fdContent.setDocSubject("hahahahahahha");
		Map<String,String> map=new HashMap<String, String>();
		map.put("goushi","goushi");
		fdContent.setFdExtContent(map);
		fdMessage.setFdContent(fdContent);
		List<DataAttachment> attList=new ArrayList<DataAttachment>();
		DataAttachment att=new DataAttachment();
		att.setFdUUid("3242");
		att.setFdName("附件1");
		att.setFdSize(100);
		att.setFdExtName("doc");
		att.setFdBase64Binary("11111111111");
		attList.add(att);
		fdMessage.setFdAttachments(attList);
		envelopeBody.setFdMessage(fdMessage);
		bodyList.add(envelopeBody);
		envelope.setFdBody(bodyList);
		StringWriter stringWriter = new StringWriter();
		Marshaller marshaller = getMarshaller(DataMissiveOfcEnvelope.class);
		marshaller.marshal(envelope,stringWriter);
		String xmlStr = stringWriter.toString();
		System.out.println(xmlStr);
		Unmarshaller ofcUnmarshaller = getUnMarshaller(DataMissiveOfcEnvelope.class);
		// The cast is needed because unmarshal returns Object. The unmarshaller is built for the
		// same class that was marshalled.
		DataMissiveOfcEnvelope xxx = (DataMissiveOfcEnvelope)ofcUnmarshaller.unmarshal(new StringReader(xmlStr));
		System.out.println(xxx);

		DataMissiveRetEnvelope retEnvelope = new DataMissiveRetEnvelope();
		retEnvelope.setFdVersion("1.0");
		List<DataMissiveRetEnvelopeBody> retBodyList = new ArrayList<DataMissiveRetEnvelopeBody>();
		DataMissiveRetEnvelopeBody retBody = new DataMissiveRetEnvelopeBody();
		retBody.setFdUnid("2222");
		DataUnitOrg retSender = new DataUnitOrg();
		retSender.setFdUnid("dg发文uuid");
		retSender.setFdName("dg产品部");
		retSender.setFdDec("dg产品部描述");
		retBody.setFdSender(retSender);
		List<DataUnitOrg> retReceiverList = new ArrayList<DataUnitOrg>();
		DataUnitOrg  retReceiver1 = new DataUnitOrg();
		retReceiver1.setFdUnid("dg收文uuid");
		retReceiver1.setFdName("dg1产品部");
		retReceiver1.setFdDec("dg1产品部描述");
		retReceiverList.add(retReceiver1);
		DataUnitOrg  retReceiver2 = new DataUnitOrg();
		retReceiver2.setFdUnid("dg收文uuid");
		retReceiver2.setFdName("dg2产品部");
		retReceiver2.setFdDec("dg2产品部描述");
		retReceiverList.add(retReceiver2);
		retBody.setFdReceivers(retReceiverList);
		DataMissiveRetMessage retMsg = new DataMissiveRetMessage();
		retMsg.setFdType("RET");
		DataMissiveRetContent retContent = new DataMissiveRetContent();
		retContent.setFdUnid("内容unid");
		retContent.setFdBizType("Received");
		// The receipt sample sets its time, so parserRet would emit fdTime for it.
		retContent.setFdTime(new Date());
		retContent.setFdContent("意见");
		retMsg.setFdContent(retContent);
		List<DataAttachment> retAttList = new ArrayList<DataAttachment>();
		DataAttachment retAtt = new DataAttachment();
		retAtt.setFdUUid("3242");
		retAtt.setFdName("附件1");
		retAtt.setFdSize(100);
		retAtt.setFdExtName("doc");
		retAtt.setFdBase64Binary("11111111111");
		retAttList.add(retAtt);
		retMsg.setFdAttachments(retAttList);
		retBody.setFdMessage(retMsg);
		retBodyList.add(retBody);
		retEnvelope.setFdBody(retBodyList);
		StringWriter retWriter = new StringWriter();
		Marshaller retmarshaller = getMarshaller(DataMissiveRetEnvelope.class);
		retmarshaller.marshal(retEnvelope,retWriter);
		String retxmlStr = retWriter.toString();
		System.out.println(retxmlStr);
		Unmarshaller retUnmarshaller = getUnMarshaller(DataMissiveRetEnvelope.class);
		DataMissiveRetEnvelope ret = (DataMissiveRetEnvelope)retUnmarshaller.unmarshal(new StringReader(retxmlStr));
		System.out.println(ret);
	}


}
