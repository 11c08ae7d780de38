/*
 * Static date helpers built on a new SimpleDateFormat per call. Formatting and parsing take an
 * explicit pattern or the default "yyyy-M-d". toDate returns the current time instead of throwing
 * on bad input, while parse propagates its exception. toDateStr picks a parse pattern from the
 * input's shape before reformatting. The daysFrom variants count whole days by dividing epoch
 * milliseconds.
 */
package com.elmelor.dyy.doctor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil 
{
	/**
	 * Default pattern without zero padding, so 5 January 2011 formats as "2011-1-5".
	 */
	static String defaultFormat="yyyy-M-d";
	/**
	 * Milliseconds in one day, 86,400,000, declared long so divisions by it use long arithmetic.
	 */
	public static final long DAYMILLS=3600l*24*1000;

	public static Date today() throws Exception
	{
		// Formatting and reparsing with a date-only pattern drops the time, giving midnight of the
		// current day in the default time zone.
		return setPattern(new Date(),"yyyy-M-d");
	}
	
	/**
	 * Returns an empty string if formatting fails.
	 */
	public static String todayStr()
	{
		String str="";
		try 
		{
			str=format(new Date());
		} 
		catch (Exception e) 
		{
			
		}
		return str;
	}
	
	public static Date today(String pattern) throws Exception
	{
		return setPattern(new Date(),pattern);
	}
	
	public static String format(Calendar c,String pattern)throws Exception
	{
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		String dateString = formatter.format(c.getTime());
		return dateString;
	}
	
	public static String format(long timeInterval,String pattern)throws Exception
	{
		Date date=new Date(timeInterval);
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String dateString = formatter.format(date);
        return dateString;
	}
	
	public static String format(Date date,String pattern)throws Exception
	{
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String dateString = formatter.format(date);
        return dateString;
	}
	
	public static String format(Date date)throws Exception
	{
		SimpleDateFormat formatter = new SimpleDateFormat(defaultFormat);
        String dateString = formatter.format(date);
        return dateString;
	}
	
	public static Date parse(String date)throws Exception
	{
		SimpleDateFormat  formatter = new SimpleDateFormat(defaultFormat);
		return formatter.parse(date);
	}
	
	public static Date parse(String date,String pattern)throws Exception
	{
		SimpleDateFormat  formatter = new SimpleDateFormat(pattern);
		return formatter.parse(date);
	}
	
	/**
	 * Parses with Locale.ENGLISH so English day and month names match. Any failure returns the
	 * current time, which callers cannot tell from a real result.
	 */
	public static Date toDate(String date,String pattern)
	{
		Date x = null;
		try 
		{
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
			x = sdf.parse(date);
		} 
		catch (Exception e) 
		{
			x = new Date();		
		}
		return x;
	}
	
	public static String toChar(Date date,String pattern) throws Exception
	{
		SimpleDateFormat  formatter = new SimpleDateFormat(pattern);
		return formatter.format(date);
	}
	
	public static Date setPattern(Date date,String pattern) throws Exception
	{
		// The round trip discards every field the pattern does not print.
		return toDate(toChar(date,pattern),pattern);
	}
	
	public static Date addMonth(Date date,int n) throws Exception
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, n);
		return cal.getTime();
	}
	
	public static Date addDay(Date date,int n) throws Exception
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, n);
		return cal.getTime();
	}
	
	public static String dateToString(String s) throws Exception
	{
		// Converts "05/03/2012" to "2012-03-05"; input that fails to parse yields today's date
		// through toDate's fallback.
		Date x=toDate(s,"dd/MM/yyyy");
		return format(x,"yyyy-MM-dd");
	}
	
	public static String toDateStr(String s,String pattern) throws Exception
	{
		// Null or empty input gives an empty string rather than an exception.
		if(s==null||s.length()==0)
			return "";
 
		Date date=null;
		// Both textual forms go through toDate, so a failed parse there yields the current time,
		// while the numeric branches below throw instead.
		if(s.indexOf(",")>=0&&s.indexOf("+")>=0)//e.g. Thu, 10 Nov 2011 04:59:26 +0800
		{
			date=toDate(s,"EEE, dd MMM yyyy HH:mm:ss Z");
		}
		else if(s.indexOf(",")>=0&&s.indexOf("GMT")>=0)//Wed, 30 Nov 2011 19:51:57 GMT
		{
			date=toDate(s,"EEE, dd MMM yyyy HH:mm:ss z");
		}
		else if(s.length()<=10)//e.g. 2011-1-1
		{
			date=parse(s,"yyyy-MM-dd");
		}
		else if(s.length()<=19&&s.length()>16)//e.g. 2011-1-2 10:02:15
		{
			date=parse(s,"yyyy-MM-dd HH:mm:ss");
		}
		else if(s.length()<=16&&s.length()>10)//e.g. 2011-1-2 10:02
		{
			date=parse(s,"yyyy-MM-dd HH:mm");
		}
		else
		{
			date=parse(s,"yyyy-MM-dd HH:mm:ss");
		}
		
		return format(date,pattern);
	}
	
	public static long millions(String date,String pattern)throws Exception
	{
		Date d=parse(date,pattern);
		return d.getTime();
	}
	
	public static int daysFrom(Date d)
	{
		// Whole days since the epoch in UTC, since the division ignores time zone; 172,800,000 ms
		// gives 2. A null date gives 0.
		return d!=null?(int)(d.getTime()/DAYMILLS):0;
	}
	
	public static int daysFrom(long mills)
	{
		return (int)(mills/DAYMILLS);
	}
	
	public static int daysFrom(String ds)
	{
		// A string that fails to parse returns 0 after the stack trace is printed.
		int r=0;
		try 
		{
			Date d=parse(ds,"yyyy-MM-dd HH:mm:ss");
			r=(int)(d.getTime()/DAYMILLS);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return r;
	}
	
	public static long interval(String t1,String t2,String pattern)throws Exception
	{
		Date d1=parse(t1,pattern);
		Date d2=parse(t2,pattern);
		// Positive when t1 is later than t2, in milliseconds.
		return d1.getTime()-d2.getTime();
	}

}
