/*
 * Adds a carrier code to dialed numbers and finds which carrier serves a given area code and
 * number prefix. Carrier data is read from a serialized array on the classpath on the first
 * getCarrier call and kept in a static field. Each carrier maps area codes to sets of inclusive
 * four-digit prefix ranges, and a lookup returns the first carrier whose range holds the prefix.
 */
package com.gardano.common.telecom;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PhoneUtils {
	/**
	 * Stays null until a load succeeds, so after a failed load each later getCarrier call tries to
	 * load again.
	 */
	private static Carrier[] carriers;

	private static class Range implements Serializable {
		private static final long serialVersionUID = -5438496585033778016L;
		private int begin;
		private int end;

		public Range(int begin, int end) {
			this.begin = begin;
			this.end = end;
		}

		public int getBegin() {
			return begin;
		}

		public void setBegin(int begin) {
			this.begin = begin;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public boolean isOnRange(int value) {
			if (value >= begin && value <= end) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return new StringBuilder().append(begin).append("-").append(end).toString();
		}
	}

	private static class Carrier implements Serializable {
		private static final long serialVersionUID = -7841472013954217181L;
		private String name;
		private HashMap<Integer, Set<Range>> prefixes;

		public Carrier(String name) {
			super();
			this.name = name;
			this.prefixes = new HashMap<Integer, Set<Range>>();
		}

		/**
		 * A five-character bound drops its first character, so "91234" is stored as 1234. Bounds
		 * of any other length are parsed as they are, and a non-numeric bound throws
		 * NumberFormatException.
		 */
		public void add(int areaCode, String begin, String end) {
			if (begin.length() == 5) {
				begin = begin.substring(1);
			}
			if (end.length() == 5) {
				end = end.substring(1);
			}
			Set<Range> prefixList = prefixes.get(areaCode);
			if (prefixList == null) {
				prefixList = new HashSet<Range>();
				prefixes.put(areaCode, prefixList);
			}
			System.out.println(new StringBuilder().append("[").append(areaCode).append("] ").append(begin).append("-")
					.append(end).toString());
			prefixList.add(new Range(Integer.parseInt(begin), Integer.parseInt(end)));
		}

		/**
		 * An area code with no ranges gives false.
		 */
		public boolean validate(int areaCode, int prefix) {
			Set<Range> list = prefixes.get(areaCode);
			if (list != null) {
				for (Range r : list) {
					if (r.isOnRange(prefix)) {
						return true;
					}
				}
			}
			return false;
		}

		public String getName() {
			return this.name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static String formatCarrierCode(String number, String localAreaCode, String carrierCode,
			boolean addCarrierOnLocal) {
		if ((number == null) || (number.isEmpty()) || (localAreaCode == null) || (localAreaCode.isEmpty())
				|| (carrierCode == null) || (carrierCode.isEmpty())) {
			throw new IllegalArgumentException();
		}
		// Numbers of 8 or 9 characters count as local. Those of 10 or 11 characters start with a
		// two-character area code. With local area code "11" and addCarrierOnLocal false,
		// "11987654321" becomes "987654321", while "21987654321" gets the carrier code in front.
		// Other lengths come back unchanged.
		switch (number.length()) {
		case 8:
		case 9:
			// A local number dials its area code after the carrier code.
			return addCarrierOnLocal ? carrierCode + localAreaCode + number : number;
		case 10:
		case 11:
			if (addCarrierOnLocal) {
				return carrierCode + number;
			}
			if (localAreaCode.equalsIgnoreCase(number.substring(0, 2))) {
				return number.substring(2);
			} else {
				return carrierCode + number;
			}
		}
		return number;
	}

	private static void loadDatFile() {
		ObjectInputStream ois = null;
		try {
			InputStream is = PhoneUtils.class.getResourceAsStream("/carrier.dat");
			if (is == null) {
				throw new FileNotFoundException("/carrier.dat");
			}
			ois = new ObjectInputStream(is);
			// A read or class error is printed and leaves carriers null.
			carriers = (Carrier[]) ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getCarrier(String areaCode, String phone) {
		if (carriers == null) {
			loadDatFile();
		}
		// carrier data could not be loaded
		if (carriers == null) {
			return null;
		}

		int code = Integer.parseInt(areaCode);
		// A nine-digit number drops its leading digit, so the prefix is taken from the next four
		// digits: "987654321" gives 8765. A phone shorter than four characters throws.
		if (phone.length() == 9) {
			phone = phone.substring(1);
		}
		int prefix = Integer.parseInt(phone.substring(0, 4));

		// Carriers are tried in array order, so where ranges overlap the earlier carrier wins.
		for (Carrier c : carriers) {
			if (c.validate(code, prefix)) {
				return c.getName();
			}
		}
		return null;
	}

}
