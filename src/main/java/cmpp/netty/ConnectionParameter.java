/*
 * Holds the settings for one channel connection as a serializable bean: address and port, login
 * credentials, corporate and service ids, fee settings, speed and socket count as strings, and
 * several string flags. Callers fill it through setters and then pass it to connection
 * constructors, and one instance can back several connections. equals, hashCode and toString all
 * walk the same 21 fields. Two instances built from identical settings therefore compare equal and
 * hash alike.
 */
package cmpp.netty;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ConnectionParameter implements Serializable{
	
	/**
	 * Fixed so that serialized instances stay readable after recompiling; changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2137005991158950676L;
	private String channelId;
	private String accessNumber;
	private String ip;
	private String login;
	/**
	 * Starts at 0 until set, and nothing here checks its range.
	 */
	private int port;
	private String serviceType;
	private String corpId;
	private String feeType;
	/**
	 * Defaults to 2 when never set, and equals sees that default, so an unset instance differs
	 * from one where 0 was set.
	 */
	private int feeUserType = 2;
	/**
	 * Starts as an empty string rather than null, so reading it without a prior set gives "".
	 */
	private String feeTerminalId = "";
	private String password;
	private String fee;
	private String version;
	/**
	 * Numeric settings such as sendSpeed and socketNum are held as strings, for example "200" and
	 * "2", so any parsing is left to the caller.
	 */
	private String sendSpeed;
	private String socketNum;
	private String sign;
	private String type;
	/**
	 * Kept apart from port and left at 0 unless set.
	 */
	private int serverPort;
	/**
	 * These three flags are strings defaulting to "0", not booleans, and equals compares them as
	 * strings, so "0" and "00" differ.
	 */
	private String cutSignFlag = "0";
	private String is_only_expand = "0";
	private String overspeed_resend="0";
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getAccessNumber() {
		return accessNumber;
	}
	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getCorpId() {
		return corpId;
	}
	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}
	public String getFeeType() {
		return feeType;
	}
	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getSendSpeed() {
		return sendSpeed;
	}
	public void setSendSpeed(String sendSpeed) {
		this.sendSpeed = sendSpeed;
	}
	public String getSocketNum() {
		return socketNum;
	}
	public void setSocketNum(String socketNum) {
		this.socketNum = socketNum;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getServerPort() {
		return serverPort;
	}
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public String getCutSignFlag() {
		return cutSignFlag;
	}
	public void setCutSignFlag(String cutSignFlag) {
		this.cutSignFlag = cutSignFlag;
	}
	public String getIs_only_expand() {
		return is_only_expand;
	}
	public void setIs_only_expand(String is_only_expand) {
		this.is_only_expand = is_only_expand;
	}
	public int getFeeUserType() {
		return feeUserType;
	}
	public void setFeeUserType(int feeUserType) {
		this.feeUserType = feeUserType;
	}
	public String getFeeTerminalId() {
		return feeTerminalId;
	}
	public void setFeeTerminalId(String feeTerminalId) {
		this.feeTerminalId = feeTerminalId;
	}
	public String getOverspeed_resend() {
		return overspeed_resend;
	}
	public void setOverspeed_resend(String overspeed_resend) {
		this.overspeed_resend = overspeed_resend;
	}
	/**
	 * Every field takes part, in the same order as hashCode. A field added to the class must go
	 * into equals, hashCode and toString together, or equal objects could hash apart. A null
	 * argument fails the instanceof test and yields false, while a subclass instance passes it.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof ConnectionParameter)) {
			return false;
		}
		ConnectionParameter param = (ConnectionParameter) object;
		// EqualsBuilder treats two nulls as equal, so a field left unset on both sides still
		// matches.
		return new EqualsBuilder().append(this.getChannelId(), param.getChannelId()).append(this.getAccessNumber(), param.getAccessNumber()).append(this.getIp(), param.getIp()).append(this.getLogin(), param.getLogin())
                .append(this.getPort(), param.getPort()).append(this.getServiceType(), param.getServiceType()).append(this.getCorpId(), param.getCorpId()).append(this.getFeeType(), param.getFeeType())
                .append(this.getPassword(), param.getPassword()).append(this.getFee(),param.getFee()).append(this.getVersion(), param.getVersion()).append(this.getSendSpeed(), param.getSendSpeed())
                .append(this.getSocketNum(), param.getSocketNum()).append(this.getSign(), param.getSign()).append(this.getType(), param.getType()).append(this.getServerPort(), param.getServerPort())
                .append(this.getCutSignFlag(),param.getCutSignFlag()).append(this.getFeeTerminalId(),param.getFeeTerminalId()).append(this.getOverspeed_resend(),param.getOverspeed_resend()).append(this.getIs_only_expand(),param.getIs_only_expand())
                .append(this.getFeeUserType(), param.getFeeUserType()).isEquals();
	}
	/**
	 * Built from the same fields as equals, so equal parameters hash alike.
	 */
	public int hashCode() {
		// Append order changes the number produced, but any order keeps equal objects hashing
		// alike as long as the field set matches equals.
		return new HashCodeBuilder().append(this.getChannelId()).append(this.getAccessNumber()).append(this.getIp()).append(this.getLogin())
                .append(this.getPort()).append(this.getServiceType()).append(this.getCorpId()).append(this.getFeeType())
                .append(this.getPassword()).append(this.getFee()).append(this.getVersion()).append(this.getSendSpeed())
                .append(this.getSocketNum()).append(this.getSign()).append(this.getType()).append(this.getServerPort())
                .append(this.getCutSignFlag()).append(this.getFeeTerminalId()).append(this.getOverspeed_resend()).append(this.getIs_only_expand())
                .append(this.getFeeUserType()).toHashCode();
	}
	/**
	 * Uses ToStringBuilder's default style, which prints the class name and each field as
	 * name=value and shows unset fields as <null>.
	 */
	public String toString(){
		return new ToStringBuilder(this).append("channelId", this.getChannelId()).append("accessNumber", this.getAccessNumber()).append("ip", this.getIp())
				.append("login", this.getLogin()).append("port", this.getPort()).append("serviceType", this.getServiceType()).append("corpId", this.getCorpId()).append("feeType", this.getFeeType())
				.append("password", this.getPassword()).append("fee", this.getFee()).append("version", this.getVersion()).append("sendSpeed", this.getSendSpeed()).append("socketNum", this.getSocketNum())
				.append("sign", this.getSign()).append("type", this.getType()).append("serverPort", this.getServerPort()).append("cutSignFlag", this.getCutSignFlag()).append("feeTerminalId", this.getFeeTerminalId())
				.append("overspeed_resend", this.getOverspeed_resend()).append("is_only_expand", this.getIs_only_expand()).append("feeUserType", this.getFeeUserType()).toString();
	}
}
