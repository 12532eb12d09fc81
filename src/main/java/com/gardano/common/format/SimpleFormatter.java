package com.gardano.common.format;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A simple formatter that includes the time of the message, the level, the class and method name
 * Extends the java.util.logging.Formatter.
 */
public class SimpleFormatter extends Formatter {
	
	// we can re-use the same formatter, from any thread
	private final static DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());
	private boolean fullClassName;
	
	@Override
	public String format(LogRecord record) {
		String className = null;
		if (isFullClassName())
			className = record.getSourceClassName();
		else {
			String[] names = record.getSourceClassName().split("\\.");
			className = names[names.length - 1];
		}
		return String.format("[%s][%s][%s.%s] %s\n", df.format(Instant.ofEpochMilli(record.getMillis())), record.getLevel(), className, record.getSourceMethodName(), formatMessage(record));
	}

	public boolean isFullClassName() {
		return fullClassName;
	}

	public void setFullClassName(boolean fullClassName) {
		this.fullClassName = fullClassName;
	}

}
