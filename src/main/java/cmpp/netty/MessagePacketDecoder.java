/*
 * Turns each inbound ByteBuf into a byte array holding all of its readable bytes and passes that
 * array on.
 */
package cmpp.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

public class MessagePacketDecoder extends MessageToMessageDecoder<ByteBuf> {
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
    		// Does no framing: each buffer becomes exactly one array as received.
    		int byteLength = in.readableBytes();
        byte[] cmdBytes = new byte[byteLength];
        in.readBytes(cmdBytes);
        out.add(cmdBytes);
    }
}
