/*
 * Runs a TCP server on one port and feeds every line received from any client into a shared queue
 * through ServerInitializer. After binding, it keeps the server open while sw stays true. Once sw
 * is false or the thread is interrupted, it shuts down both event loop groups, closing the port.
 */
package ru.priridex.sop.tcpserver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PubLegTcpServer implements Runnable {
  private static Logger log = LoggerFactory.getLogger(PubLegTcpServer.class);
  private final BlockingQueue<String> bufTcpHan;
  private final int port;
  private AtomicBoolean sw;  

  public PubLegTcpServer(int port, BlockingQueue<String> bufTcpHan, AtomicBoolean sw) {
    this.port = port;
    this.bufTcpHan = bufTcpHan;
    this.sw = sw;
  }

  @Override
  public void run() {    
      
      // The boss group accepts connections; the worker group does I/O for accepted channels.
      EventLoopGroup bossGroup = new NioEventLoopGroup();
      EventLoopGroup workerGroup = new NioEventLoopGroup();
      try {
          ServerBootstrap b = new ServerBootstrap();
          // The LoggingHandler sits only on the listening channel; each accepted channel gets
          // ServerInitializer's pipeline, with Nagle's algorithm disabled by TCP_NODELAY.
          b.group(bossGroup, workerGroup)
           .channel(NioServerSocketChannel.class)
           .handler(new LoggingHandler(LogLevel.TRACE))
           .childHandler(new ServerInitializer(bufTcpHan))
           .childOption(ChannelOption.TCP_NODELAY, true)
           .childOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, 0);

          // Bind and start to accept incoming connections.
          ChannelFuture channelFuture = b.bind(port).sync();
          channelFuture.channel().closeFuture();
          // sw is checked once a second, so shutdown can lag by up to a second after it turns
          // false.
          while (sw.get()) {
            Thread.sleep(1000);
          }
          

      } catch (InterruptedException e) {
          // If bind fails, sync rethrows the failure, and finally still releases both groups.
          log.error(e.getLocalizedMessage(), e);
      } finally {
          bossGroup.shutdownGracefully();
          workerGroup.shutdownGracefully();        
          log.info("tcp port " + port + " was closed!");
      }
  }
}
