/*
 * Puts each decoded line into the queue shared with its publisher leg. put blocks when the queue
 * is full, holding the event loop thread that serves this channel until space frees.
 */
package ru.priridex.sop.tcpserver;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerHandler extends SimpleChannelInboundHandler<String> {
  private static Logger log = LoggerFactory.getLogger(ServerHandler.class);
  private final BlockingQueue<String> bufTcpHan;
  private static final AtomicInteger counter = new AtomicInteger();  
  
  public ServerHandler(BlockingQueue buffer) {
    bufTcpHan = buffer;
  }
  
  @Override
  protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {    
    bufTcpHan.put(msg);
  }
}
