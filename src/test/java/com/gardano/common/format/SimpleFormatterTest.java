/*
 * Checks the line SimpleFormatter builds from a log record: time with milliseconds, level, class
 * and method, each in brackets, then the message with its parameters filled in and a trailing
 * newline.
 */
package com.gardano.common.format;

import static org.junit.Assert.assertEquals;

import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class SimpleFormatterTest {

	@Test
	public void formatsTimeLevelClassAndMethod() {
		LogRecord record = new LogRecord(Level.WARNING, "sent {0}");
		record.setParameters(new Object[] { "ok" });
		record.setInstant(Instant.parse("2026-12-17T15:04:05.006Z"));
		record.setSourceClassName("com.gardano.Sender");
		record.setSourceMethodName("send");
		SimpleFormatter formatter = new SimpleFormatter();
		assertEquals("[20261217 15:04:05.006][WARNING][Sender.send] sent ok\n", formatter.format(record));
		// By default only the part of the class name after the last dot is printed; with
		// setFullClassName(true) the package is kept.
		formatter.setFullClassName(true);
		assertEquals("[20261217 15:04:05.006][WARNING][com.gardano.Sender.send] sent ok\n", formatter.format(record));
	}

}
