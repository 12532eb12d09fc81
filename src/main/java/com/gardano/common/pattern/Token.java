package com.gardano.common.pattern;

/**
 * Esta classe representa um token da expressão
 * do matcher
 * 
 */
public class Token {
	public static final char ZERO_TO_NINE = 'X';
	public static final char ONE_TO_NINE = 'N';
	public static final char ZERO_OR_MORE = '.';
	public static final char ONE_OR_MORE = '+';
	public static final char NEGATE = '^';
	public static final char OPTIONAL = '!';
	public static final char RANGE_START = '[';
	public static final char RANGE_SEPARATOR = '-';
	public static final char RANGE_END = ']';
	/**
	 * Marker kind for literal characters. fromChar has no case for it, so a '\0' in a pattern
	 * becomes a literal DATA token.
	 */
	public static final char DATA = '\0';

	/**
	 * These are shared instances for the special characters, and their data stays '\0'.
	 */
	private static final Token ZTN = new Token(ZERO_TO_NINE);
	private static final Token OTN = new Token(ONE_TO_NINE);
	private static final Token ZOM = new Token(ZERO_OR_MORE);
	private static final Token OOM = new Token(ONE_OR_MORE);
	private static final Token NEG = new Token(NEGATE);
	private static final Token RST = new Token(RANGE_START);
	private static final Token RSE = new Token(RANGE_SEPARATOR);
	private static final Token RED = new Token(RANGE_END);
	private static final Token OPT = new Token(OPTIONAL);

	/**
	 * O dado
	 */
	private char data;
	/**
	 * O token
	 */
	private char token;

	/**
	 * Obtém um token a partir do char
	 * 
	 * @param token
	 * @return
	 */
	public static Token fromChar(char token) {
		// Special chars return the shared instances, so setData must never be called on them.
		// Every other char gets a new DATA token holding it.
		switch (token) {
		case ZERO_TO_NINE:
			return ZTN;
		case ONE_TO_NINE:
			return OTN;
		case ZERO_OR_MORE:
			return ZOM;
		case ONE_OR_MORE:
			return OOM;
		case NEGATE:
			return NEG;
		case RANGE_START:
			return RST;
		case RANGE_SEPARATOR:
			return RSE;
		case RANGE_END:
			return RED;
		case OPTIONAL:
			return OPT;
		default:
			Token t = new Token(DATA);
			t.setData(token);
			return t;
		}
	}

	public Token(char token) {
		this.token = token;
	}

	public char getData() {
		return data;
	}

	public char getToken() {
		return token;
	}

	/**
	 * Verifica se para este token é apenas um dígito
	 * 
	 * @return
	 */
	public boolean isNumber() {
		// Only a DATA token can hold a digit, so special tokens always answer false.
		if ((data >= '0') && (data <= '9')) {
			return true;
		}
		return false;
	}

	/**
	 * Verifica se este token é este definido
	 * 
	 * @param token
	 * @return
	 */
	public boolean isToken(char token) {
		if (this.token == token) {
			return true;
		}
		return false;
	}

	public void setData(char data) {
		this.data = data;
	}
}
