package com.gardano.common.format;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringFormatter {
	
	// the formats are not thread safe: one thread at a time uses them
	private static NumberFormat numberFormat = NumberFormat.getInstance();
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy - HH:mm:ss");
	
	public static synchronized String formatNumber(int number) {
		return numberFormat.format(number);
	}
	
	public static synchronized String formatDate(Date date) {
		return dateFormat.format(date);
	}
	
}
