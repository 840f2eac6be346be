/*
 * Converts between whole Unix seconds and java.util.Date. Seconds are multiplied by 1000 to build
 * a Date, and milliseconds are divided by 1000 with truncation, so 1999 ms becomes 1.
 */
package hui.surf.util;

import java.util.Date;

public class Timestamp {

	public static Date toDate(long t) {
		Date val = new Date(t * 1000L);
		return val;
	}

	public static Date toDate(String t){
		// Non-numeric text makes Long.valueOf throw NumberFormatException.
		return toDate(Long.valueOf(t));
	}
	
	public static long fromTime(long timeMillis){
		long secs = timeMillis / 1000;
		return secs;
	}
	
	public static long fromDate(Date date){
		return fromTime(date.getTime());
	}
	
	public static String format(Date date){
		return String.valueOf(fromDate(date));
	}

	public static long now(){
		return fromTime(System.currentTimeMillis());
	}
	
	public static void main(String args[]){
		System.out.println(now());
	}
}
