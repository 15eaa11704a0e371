package cmpp.netty;

/**
 * Sending and lifecycle operations that a gateway connection implementation provides.
 */
public interface Connection {

	public int sendSubmit(SendRequest remVO, byte[] conArr, int inndex);

	public int sendSubmit(SendRequest remVO, String content);

	public void setConnParam(ConnectionParameter connectionParameter);

	public void close();

	public String getChannelId();
	
	public boolean isBind();
}
