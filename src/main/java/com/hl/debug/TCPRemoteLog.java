/*
 * A Thread subclass with a static instance field and a string queue capped at 30 entries; d,
 * connect and run have empty bodies.
 */
package com.hl.debug;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 远程日志
 */
public class TCPRemoteLog extends Thread {

  /**
   * instance
   */
  private static TCPRemoteLog instance;

  public static void d(String msg) {}

  private void connect() {

  }

  /**
   * 需要写入的LOG数据
   */
  private BlockingQueue<String> logQueue = new LinkedBlockingQueue<>(30);

  @Override
  public void run() {

  }
}
