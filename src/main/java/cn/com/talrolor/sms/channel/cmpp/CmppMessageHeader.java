/*
 * Holds the three 4-byte header fields: total message length, command id and sequence id. pack
 * places them at bytes 0–3, 4–7 and 8–11 of a 12-byte array, and unpack reads them back in the
 * same order. CmppMessage sets the length field just before packing, so it always covers header
 * plus body.
 */
package cn.com.talrolor.sms.channel.cmpp;

public class CmppMessageHeader extends Entity {

	/**
	 * @return the messageLength
	 */
	public Integer getMessageLength() {
		return messageLength;
	}

	/**
	 * @param messageLength
	 *            the messageLength to set
	 */
	public void setMessageLength(int messageLength) {
		this.messageLength.setValue(messageLength);
	}

	/**
	 * @return the commandId
	 */
	public Integer getCommandId() {
		return commandId;
	}

	/**
	 * @param commandId
	 *            the commandId to set
	 */
	public void setCommandId(int commandId) {
		this.commandId.setValue(commandId);
	}

	/**
	 * @return the sequenceId
	 */
	public Integer getSequenceId() {
		return sequenceId;
	}

	/**
	 * @param sequenceId
	 *            the sequenceId to set
	 */
	public void setSequenceId(long sequenceId) {
		this.sequenceId.setValue(sequenceId);
	}

	private Integer messageLength = new Integer(4);	// 消息长度，Cmpp消息的总长度
	private Integer commandId = new Integer(4);		// 命令或响应类型
	private Integer sequenceId = new Integer(4);	// 消息流水号,顺序累加,步长为1,循环使用(一对请求和应答消息的流水号必须相同)

	public byte[] pack() {
		byte[] ret = new byte[12];

		System.arraycopy(messageLength.pack(), 0, ret, 0, 4);
		System.arraycopy(commandId.pack(), 0, ret, 4, 4);
		System.arraycopy(sequenceId.pack(), 0, ret, 8, 4);

		return ret;
	}

	/**
	 * Returns -1 when sz is below 12; otherwise returns 12 whatever sz is. Each field is read from
	 * index 0 after the remaining bytes are copied to the front of tmpBuff, and pos moves by 4
	 * each time.
	 */
	public int unpack(byte buff[], int sz) {
		byte[] tmpBuff = new byte[sz];
		int pos = 0;

		if (sz < getLength()) {
			return -1;
		}

		System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
		pos = 0;
		messageLength.unpack(tmpBuff, 4);

		// 消息长度为负数时加上0xFF进行修正
		if (messageLength.getValue() < 0) {
			messageLength.setValue(0x000000FFL + messageLength.getValue());
		}
		pos += 4;

		System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
		commandId.unpack(tmpBuff, 4);
		pos += 4;

		System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
		sequenceId.unpack(tmpBuff, 4);
		pos += 4;
		
		return getLength();
	}
	
	
	/**
	 * Constant 12, matching the three 4-byte fields that pack writes.
	 */
	public int getLength() {
		int length = 12;
		
		return length;
	}
	
}
