/*
 * Checks the carrier lookup in PhoneUtils against its carrier data, including numbers with no
 * carrier and ranges that overlap, and the dial string that formatCarrierCode builds for numbers
 * of several lengths.
 */
package com.gardano.common.telecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PhoneUtilsTest {

	@Test
	public void carrierFromShippedFile() {
		assertEquals("VIVO", PhoneUtils.getCarrier("11", "960001234"));
		assertEquals("CLARO", PhoneUtils.getCarrier("11", "81001234"));
		// An area code given with a leading zero, as 011, is accepted.
		assertEquals("CLARO", PhoneUtils.getCarrier("011", "970001234"));
		assertNull(PhoneUtils.getCarrier("11", "950001234"));
		// 6500 lies in both VIVO's and TIM's ranges of area 11: VIVO comes first in the file
		assertEquals("VIVO", PhoneUtils.getCarrier("11", "965001234"));
	}

	@Test
	public void carrierCodeByLength() {
		// An 8-digit local number with the flag set becomes carrier code + area code + number: 015
		// + 11 + 33334444.
		assertEquals("0151133334444", PhoneUtils.formatCarrierCode("33334444", "11", "015", true));
		assertEquals("33334444", PhoneUtils.formatCarrierCode("33334444", "11", "015", false));
		assertEquals("0151133334444", PhoneUtils.formatCarrierCode("1133334444", "11", "015", true));
		// An 11-digit number in the caller's own area (11) loses its area code; one from another
		// area (21) gets the carrier code in front instead.
		assertEquals("933334444", PhoneUtils.formatCarrierCode("11933334444", "11", "015", false));
		assertEquals("01521933334444", PhoneUtils.formatCarrierCode("21933334444", "11", "015", false));
		// A 7-digit number is returned unchanged, even with the flag set.
		assertEquals("3333444", PhoneUtils.formatCarrierCode("3333444", "11", "015", true));
	}

	@Test(expected = IllegalArgumentException.class)
	public void emptyArgumentThrows() {
		// An empty area code is rejected.
		PhoneUtils.formatCarrierCode("33334444", "", "015", false);
	}

}
