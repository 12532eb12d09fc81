/*
 * Checks StringFormatter's digit grouping and its day/month/year date layout, then calls both from
 * four threads at once to show that the results don't change under concurrent use.
 */
package com.gardano.common.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class StringFormatterTest {

	@Test
	public void formatsNumberAndDate() {
		assertEquals("1,234,567", StringFormatter.formatNumber(1234567));
		assertEquals("17/12/26 - 15:04:05", StringFormatter.formatDate(Date.from(Instant.parse("2026-12-17T15:04:05Z"))));
	}

	@Test
	public void formatsFromSeveralThreads() throws Exception {
		List<Callable<Boolean>> calls = new ArrayList<Callable<Boolean>>();
		for (int i = 1; i <= 4; i++) {
			// Each thread gets its own values, i * 400000000000 ms and i * 1111111, so output
			// mixed up between threads would show as a mismatch.
			Date date = new Date(i * 400000000000L);
			int number = i * 1111111;
			// The expected text is built once on the test thread before any concurrency starts,
			// then compared 20000 times in each call.
			String expected = StringFormatter.formatDate(date) + StringFormatter.formatNumber(number);
			calls.add(() -> {
				for (int j = 0; j < 20000; j++) {
					if (!expected.equals(StringFormatter.formatDate(date) + StringFormatter.formatNumber(number)))
						return false;
				}
				return true;
			});
		}
		ExecutorService pool = Executors.newFixedThreadPool(calls.size());
		// invokeAll returns only after every call has finished; get rethrows any exception raised
		// inside a call.
		for (Future<Boolean> f : pool.invokeAll(calls)) {
			assertTrue(f.get());
		}
		pool.shutdown();
	}

}
