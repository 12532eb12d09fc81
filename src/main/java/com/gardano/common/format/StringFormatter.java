package com.gardano.common.format;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringFormatter {
	
	private static NumberFormat numberFormat = NumberFormat.getInstance();
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy - HH:mm:ss");
	
	public static String formatNumber(int number) {
		return numberFormat.format(number);
	}
	
	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}
	
}
