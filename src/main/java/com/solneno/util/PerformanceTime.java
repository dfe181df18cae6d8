/*
 * Measures elapsed wall-clock time between a start mark and an end mark. The start is set on
 * construction or by setStartTime, and the end by setEndTime. The getters read only these two
 * fields, so the result is negative until setEndTime is called.
 */
package com.solneno.util;

import java.text.DecimalFormat;

public class PerformanceTime
{
	private long _startTime = 0;
	private long _endTime = 0;
	private static final DecimalFormat _printFormat = new DecimalFormat("0.000");

	public PerformanceTime()
	{
		setStartTime();
	}

	public void setStartTime()
	{
		_startTime = System.currentTimeMillis();
	}

	public void setEndTime()
	{
		_endTime = System.currentTimeMillis();
	}

	public long getTotalTimeInMinutes()
	{
		long result = 0;
		// Integer division truncates: 150000 ms gives 150 s and then 2 minutes.
		result = (_endTime - _startTime) / 1000 / 60;
		return result;
	}

	public long getTotalTimeInSeconds()
	{
		long result = 0;
		result = (_endTime - _startTime) / 1000;
		return result;
	}

	public long getTotalTimeInMilliSeconds()
	{
		long result = 0;
		result = (_endTime - _startTime);
		return result;
	}

	public String getTotalTimeInMinutesString()
	{
		String result = null;
		result = getPrintFormat(getTotalTimeInMinutes());
		return result;
	}

	public String getTotalTimeInSecondsString()
	{
		String result = null;
		result = getPrintFormat(getTotalTimeInSeconds());
		return result;
	}

	private static String getPrintFormat(long value)
	{
		// The value is a long, so the three decimal places are always zeros; 2 prints as "2.000".
		return _printFormat.format(value);
	}

}
