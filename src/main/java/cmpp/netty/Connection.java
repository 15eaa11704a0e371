/*
 * Operations the sender needs from one gateway link: two submit forms, updating parameters,
 * closing, and querying channel id and bind state.
 */
package cmpp.netty;

public interface Connection {

	public int sendSubmit(SendRequest sendRequest, byte[] conArr, int index);

	public int sendSubmit(SendRequest sendRequest, String content);

	public void setConnParam(ConnectionParameter connectionParameter);

	public void close();

	public String getChannelId();
	
	public boolean isBind();
}
