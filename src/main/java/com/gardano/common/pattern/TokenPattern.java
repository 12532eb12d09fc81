/*
 * Holds one position of a dial pattern: an inclusive character range, a negate flag, and the
 * repeat and optional flags that DialPatternMatcher reads while walking a number. A single digit
 * is stored as a range whose begin and end are the same character.
 */
package com.gardano.common.pattern;

public class TokenPattern {

	private char rangeBegin;
	private char rangeEnd;
	private boolean negate;
	/**
	 * Set together with more for a zero-or-more position, so the position may also match nothing.
	 */
	private boolean zero;
	private boolean more;
	public boolean optional;

	public char getRangeBegin() {
		return rangeBegin;
	}

	public void setRangeBegin(char rangeBegin) {
		this.rangeBegin = rangeBegin;
	}

	public char getRangeEnd() {
		return rangeEnd;
	}

	public void setRangeEnd(char rangeEnd) {
		this.rangeEnd = rangeEnd;
	}

	public boolean isNegate() {
		return negate;
	}

	public void setNegate(boolean negate) {
		this.negate = negate;
	}

	public boolean isZero() {
		return zero;
	}

	public void setZero(boolean zero) {
		this.zero = zero;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	@Override
	public String toString() {
		return new StringBuilder()
		.append("[")
		.append(rangeBegin)
		.append((rangeBegin == rangeEnd) ? "]" : "-" + rangeEnd + "]") 
		.append(", negate(").append(negate)
		.append("), zero(").append(zero)
		.append("), more(").append(more)
		.append("), optional(").append(optional)
		.append(")").toString();
	}

	/**
	 * Negation applies only to digits. With range 2-5 negated, '7' matches and '3' does not, while
	 * a non-digit such as '#' must still fall inside the range, so it fails here.
	 */
	public boolean match(char data) {
		if ((data >= '0') && (data <= '9') && negate) {
			return (data < rangeBegin) || (data > rangeEnd);
		}
		return (data >= rangeBegin) && (data <= rangeEnd);
	}
	public boolean isOptional() {
		return optional;
	}
}
