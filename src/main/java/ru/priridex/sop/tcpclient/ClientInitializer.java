/*
 * Sets up each new client channel so that incoming bytes are cut into lines, turned into strings
 * and passed to a ClientHandler, while strings written to the channel are encoded back into bytes.
 * Every handler it creates gets the same AtomicBoolean that was given to the constructor.
 */
package ru.priridex.sop.tcpclient;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Builds the pipeline of the connection SubLegTcpClient opens, in the same charset as the listener
 * side so that bytes pass through unchanged.
 */
public class ClientInitializer extends ChannelInitializer<SocketChannel> {

  /**
   * A single decoder and encoder serve every channel, which Netty permits because its string
   * codecs are sharable.
   */
  private static final StringDecoder DECODER = new StringDecoder(Charset.forName("ISO8859_1"));
  private static final StringEncoder ENCODER = new StringEncoder(Charset.forName("ISO8859_1"));

  private final AtomicBoolean reconnector;

  public ClientInitializer(AtomicBoolean reconnector) {
    this.reconnector = reconnector;
  }

  @Override
  protected void initChannel(SocketChannel ch) throws Exception {
    ChannelPipeline pipeline = ch.pipeline();

    // A frame ends at \n or \r\n, and the ending is stripped. Because failFast is false, a line
    // longer than 512 bytes is reported only once its end has arrived, and it is then discarded.
    pipeline.addLast(new LineBasedFrameDecoder(512, true, false));
    pipeline.addLast(DECODER);
    pipeline.addLast(ENCODER);
    pipeline.addLast(new ClientHandler(reconnector));
  }
}
