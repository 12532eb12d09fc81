/*
 * Runs a dial-pattern match, a carrier lookup, the dial-string builder, number and date formatting
 * and the log-record formatter once each on fixed inputs, and prints every result to standard
 * output. Nothing is checked, so it only shows how the calls are made.
 */
package com.gardano.common.test;

import java.time.Instant;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import com.gardano.common.format.SimpleFormatter;
import com.gardano.common.format.StringFormatter;
import com.gardano.common.pattern.DialPatternMatcher;
import com.gardano.common.telecom.PhoneUtils;

/**
 * Calls the library on a few fixed inputs and prints the results.
 */
public class Example {

	public static void main(final String... args) {
		System.out.println("0XX. matches 0119: " + new DialPatternMatcher("0XX.").match("0119"));
		// As PhoneUtilsTest shows for these arguments, the flag set to true turns the 8-digit
		// local number into carrier code, area code and number: 0151133334444.
		System.out.println("dial string of 33334444: " + PhoneUtils.formatCarrierCode("33334444", "11", "015", true));
		System.out.println("carrier of (11) 960001234: " + PhoneUtils.getCarrier("11", "960001234"));
		System.out.println("1234567: " + StringFormatter.formatNumber(1234567));
		Date date = Date.from(Instant.parse("2026-12-17T15:04:05Z"));
		System.out.println("date: " + StringFormatter.formatDate(date));

		LogRecord record = new LogRecord(Level.INFO, "example finished");
		record.setInstant(date.toInstant());
		record.setSourceClassName(Example.class.getName());
		record.setSourceMethodName("main");
		// print, not println: format already ends its line with a newline, as SimpleFormatterTest
		// shows.
		System.out.print(new SimpleFormatter().format(record));
	}

}
