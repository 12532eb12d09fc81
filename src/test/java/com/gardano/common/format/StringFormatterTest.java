package com.gardano.common.format;

import static org.junit.Assert.assertEquals;

import java.time.Instant;
import java.util.Date;

import org.junit.Test;

public class StringFormatterTest {

	@Test
	public void formatsNumberAndDate() {
		assertEquals("1,234,567", StringFormatter.formatNumber(1234567));
		assertEquals("17/12/26 - 15:04:05", StringFormatter.formatDate(Date.from(Instant.parse("2026-12-17T15:04:05Z"))));
	}

}
