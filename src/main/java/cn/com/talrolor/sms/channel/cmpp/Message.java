package cn.com.talrolor.sms.channel.cmpp;

/**
 * 消息类，是Layer7（应用层）的通信实体
 */
public abstract class Message extends Entity {
}
