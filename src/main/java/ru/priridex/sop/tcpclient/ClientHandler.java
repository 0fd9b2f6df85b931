/*
 * A Netty handler for the outgoing subscriber connection. It logs any line received as a warning,
 * and on an exception or disconnect it clears the reconnector flag it was given, which tells
 * SubLegTcpClient's send loop to abandon the connection.
 */
package ru.priridex.sop.tcpclient;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientHandler extends SimpleChannelInboundHandler<String> {
  private static Logger log = LoggerFactory.getLogger(ClientHandler.class);
  private AtomicBoolean reconnector;
  
  public ClientHandler(AtomicBoolean reconnector) {
    this.reconnector = reconnector;
  }
  
  @Override
  protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
    log.warn(msg);  
  }
  
  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {    
      log.error(cause.getLocalizedMessage(), cause);
      ctx.close();
      // Cleared after closing, so the owning loop sees false on its next message.
      reconnector.set(false);
  }
  
  @Override
  public void channelInactive(ChannelHandlerContext ctx) throws Exception {
    log.info("Inactive");
    reconnector.set(false);
  }
}
