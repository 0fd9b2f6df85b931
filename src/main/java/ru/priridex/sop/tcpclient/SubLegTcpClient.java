/*
 * Forwards strings from a shared queue to a remote TCP server as CRLF-terminated lines. The outer
 * loop makes one connection attempt at a time, each with a fresh event loop group and reconnector
 * flag. The inner loop polls the queue, passes each value through SubLeg.messageHandler and writes
 * any non-null result. Both loops end once sw becomes false. Each attempt, however it ends, shuts
 * its group down and pauses five seconds before the next.
 */
package ru.priridex.sop.tcpclient;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.SubLeg;

public class SubLegTcpClient implements Runnable {  
  private static final String DELIMETER = "\r\n";
  
  private static Logger log = LoggerFactory.getLogger(SubLegTcpClient.class);
  private final BlockingQueue<String> buffer;
  private final int port;
  private final String server;
  private final AtomicBoolean sw;
  private final SubLeg msgHandler;
  
  public SubLegTcpClient(String server, int port, BlockingQueue<String> buffer, AtomicBoolean sw, SubLeg msgHandler) {
    this.server = server;
    this.port = port;
    this.buffer = buffer;
    this.sw = sw;
    this.msgHandler = msgHandler;
  }
  
  @Override
  public void run() {    
      log.info("SubTcpClient for [" + server + "@" + port + "] is starting.");
      f_big: while (sw.get()) {
        // A new flag per attempt means a handler left over from an earlier connection cannot clear
        // this one's flag.
        AtomicBoolean reconnector = new AtomicBoolean(true);
        EventLoopGroup group = new NioEventLoopGroup();
        try {
          
            Bootstrap b = new Bootstrap();
            b.group(group)
             .channel(NioSocketChannel.class)
             .option(ChannelOption.SO_KEEPALIVE, true)
             .handler(new ClientInitializer(reconnector));

            Channel ch = b.connect(server, port).sync().channel();

            // Forward buffered messages until stopped or the connection is lost.
            f_inner: while (sw.get()) {  
              
              // poll returns null after one second with no message; that null still goes through
              // messageHandler, and a null result skips the write.
              String msg = buffer.poll(1, TimeUnit.SECONDS);
              msg = msgHandler.messageHandler(msg);
              
              if (msg == null) {              
                continue f_inner;
              }
              
              // The flag is checked only once a message is ready, so a lost connection is noticed
              // at the next message; jumping to f_big runs the finally block, giving shutdown and
              // a five-second wait before reconnecting.
              if (!reconnector.get()) { 
                continue f_big; 
              }
              // CLOSE_ON_FAILURE closes the channel when a write fails, which fires
              // channelInactive and clears the reconnector.
              ch.writeAndFlush(msg + DELIMETER).addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
            }
            
        } catch (Exception e) {
          
          log.error(e.getLocalizedMessage(), e);          
          // Zero remaining capacity means the queue is full.
          if (buffer.remainingCapacity() == 0) {
            log.warn("sub bufForSub is blocked!");
          }
        } finally {
          
            group.shutdownGracefully();
            log.info("SubTcpClient for [" + server + "@" + port + "] was closed!");
            // The pause also applies after a failed connect, so retries happen at most every five
            // seconds.
            try { Thread.sleep(5000); } catch (InterruptedException e) { log.error(e.getLocalizedMessage(), e); }
        }
      }
    
  }
}
