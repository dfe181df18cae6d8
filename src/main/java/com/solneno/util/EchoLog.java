package com.solneno.util;

import java.io.OutputStream;

/**
 * A logger that writes to a secondary logger (stderr) at levels below the echo level (numbers
 * smaller.) The default echo level is 2.
 */
public class EchoLog implements Log {
   private Log _mainLog = null;
   private Log _echoLog = null;
   private int _echoLevel = INFO;

   /** Creates an {@link EchoLog EchoLog}. * */
   public EchoLog() {
      _mainLog = new LogImpl();
      _echoLog = new LogImpl(System.err);
   }

   /** Creates an {@link EchoLog EchoLog}. * */
   public EchoLog(String file) {
      _mainLog = new LogImpl(file);
      _echoLog = new LogImpl(System.err);
   }

   /** Creates an {@link EchoLog EchoLog}. * */
   public EchoLog(OutputStream out) {
      _mainLog = new LogImpl(out);
      _echoLog = new LogImpl(System.err);
   }

   public void log(int level, long millis, Object[] objArray) {
      _mainLog.log(level, millis, objArray);
      // level 20 is always echoed
      if ((level < _echoLevel) || (level == INFO_CONSOLE)) {
         _echoLog.log(level, millis, objArray);
      }
   }

   public void log(int level, long millis, Throwable e) {
      _mainLog.log(level, millis, e);
      if ((level < _echoLevel) || (level == INFO_CONSOLE)) {
         _echoLog.log(level, millis, e);
      }
   }

   @Override
   public OutputStream getOutputStream() {
      // A new stream wrapper is made on each call; bytes written go to both logs regardless of
      // echo level.
      return new MultiOutputStream(_mainLog.getOutputStream(), _echoLog.getOutputStream());
   }

   @Override
   public boolean isTimeStampEnabled() {
      // Both logs share the same setting through setTimeStampEnabled, so the main log's value
      // stands for both.
      return _mainLog.isTimeStampEnabled();
   }

   public void setTimeStampEnabled(boolean enable) {
      _mainLog.setTimeStampEnabled(enable);
      _echoLog.setTimeStampEnabled(enable);
   }

   public void setEchoLevel(int level) {
      _echoLevel = level;
   }

   @Override
   public String getLogFileNameWithPath() {
      String logFile = null;
      if (_mainLog != null) {
         logFile = _mainLog.getLogFileNameWithPath();
      }
      return logFile;
   }
}
