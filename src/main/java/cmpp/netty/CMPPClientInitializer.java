/*
 * Builds the pipeline for each client socket channel in order: logging, length-field framing, idle
 * detection, message decoding, then CMPPClientHandle.
 */
package cmpp.netty;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class CMPPClientInitializer extends ChannelInitializer<SocketChannel> {
	
	//解码拆包
	private static final int LENGTH_FIELD_LENGTH = 4;
    private static final int LENGTH_FIELD_OFFSET = 0;
    /**
     * The first 4 bytes hold the total length, including themselves, hence -4. A value of 12 means
     * 8 more bytes follow. Nothing is stripped, so the handler can re-read that length.
     */
    private static final int LENGTH_ADJUSTMENT = - LENGTH_FIELD_LENGTH;
    private static final int INITIAL_BYTES_TO_STRIP =  0;
	
	/**
	 * Framing must precede decoding so each decoder call sees exactly one whole PDU. The idle
	 * handler fires after 20 seconds without reads or writes.
	 */
	@Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast(new LoggingHandler(LogLevel.INFO));
        //拆包
        pipeline.addLast(LengthFieldBasedFrameDecoder.class.getSimpleName(), new LengthFieldBasedFrameDecoder(
                Integer.MAX_VALUE, LENGTH_FIELD_OFFSET, LENGTH_FIELD_LENGTH, LENGTH_ADJUSTMENT,
                INITIAL_BYTES_TO_STRIP, true));
        // 加入关闭时间不活动ChannelHandler
        pipeline.addLast(IdleStateHandler.class.getSimpleName(), new IdleStateHandler(0, 0, 20, TimeUnit.SECONDS));
        // 消息包解码
        pipeline.addLast("MessagePacketDecoder",new MessagePacketDecoder());
        // 业务处理类
        pipeline.addLast("CMPPClientHandle",new CMPPClientHandle());
    }
}
