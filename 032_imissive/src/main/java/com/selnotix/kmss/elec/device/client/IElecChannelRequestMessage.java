package com.selnotix.kmss.elec.device.client;

/**
 * 签署渠道的请求消息；扩展点 com.selnotix.kmss.elec.device.contractService 按此类名登记各渠道的合同服务。
 */
public interface IElecChannelRequestMessage {
}
