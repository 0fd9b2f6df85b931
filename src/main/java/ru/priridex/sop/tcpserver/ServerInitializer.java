/*
 * Sets up each accepted connection's pipeline: frame the bytes into lines, decode each to a
 * String, then pass it to a new ServerHandler. Every handler built here writes to the same queue.
 */
package ru.priridex.sop.tcpserver;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;

public class ServerInitializer extends ChannelInitializer<SocketChannel> {
  
  private final BlockingQueue<String> bufTcpHan;
  /**
   * ISO-8859-1 maps every byte to exactly one char, so any byte sequence decodes without error.
   */
  private static final StringDecoder DECODER = new StringDecoder(Charset.forName("ISO8859_1"));
  private static final StringEncoder ENCODER = new StringEncoder(Charset.forName("ISO8859_1"));  
  
  public ServerInitializer(BlockingQueue<String> bufTcpHan) {
    this.bufTcpHan = bufTcpHan;
  }


  @Override
  protected void initChannel(SocketChannel ch) throws Exception {
    // Lines are capped at 512 bytes and the delimiter is stripped; with failFast false, a longer
    // line is discarded and the error is raised only once its end arrives.
    ChannelPipeline pipeline = ch.pipeline();

    // Split the input into lines first,
    pipeline.addLast(new LineBasedFrameDecoder(512, true, false));
    // the decoder is static as it is sharable
    pipeline.addLast(DECODER);    
    // and then business logic.
    pipeline.addLast(new ServerHandler(bufTcpHan));
    
  }
}
