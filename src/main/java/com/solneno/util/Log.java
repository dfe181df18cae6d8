/*
 * Declares integer message levels and calls to log a numbered message with arguments or a
 * throwable, read the output stream and file path, and switch timestamps.
 */
package com.solneno.util;

import java.io.OutputStream;

/**
 * Writes messages to a specific log file at the message levels below.
 */

public interface Log {

    int ERROR = 0;
    int WARNING = 1;
    int INFO = 2;
    /**
     * SOA_TIMING and OPERATION_MONITOR_MESSAGE equal INFO (2), so a level value alone cannot tell
     * them apart.
     */
    int SOA_TIMING = INFO;
    int OPERATION_MONITOR_MESSAGE = INFO;
    int DEBUG = 3;
    int WARNING_LOG_ONLY = 10;
    int INFO_CONSOLE = 20;
    int DEVELOPER_DEBUG = 99;
    int SOA_DETAILS = DEVELOPER_DEBUG;
    int OPERATION_MONITOR_DETAILS = DEVELOPER_DEBUG;
    int HIGH_LEVEL_DEBUG = 9999;
    int USEREXIT_DEBUG = 103;

    void log(int level, long messageCode, Object[] args);

    void log(int level, long messageCode, Throwable throwable);

    OutputStream getOutputStream();

    boolean isTimeStampEnabled();

    void setTimeStampEnabled(boolean enabled);

    String getLogFileNameWithPath();
}
