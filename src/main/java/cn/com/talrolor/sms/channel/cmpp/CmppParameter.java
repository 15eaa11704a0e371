/*
 * Common type for the fields a CmppMessageBody stores and packs in order.
 */
package cn.com.talrolor.sms.channel.cmpp;

public abstract class CmppParameter extends Entity {

}
