package com.gardano.common.pattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementação para interpretar padrões e comparar
 * com números. Cada objeto guarda o padrão e possui
 * métodos para comparação entre padrões e números
 * 
 */
public class DialPatternMatcher {
	
	/**
	 * O número mínimo de caracteres deste padrão
	 */
	private int minLength = 0;
	/**
	 * A lista de padrões processados
	 */
	private List<TokenPattern> patterns;
	/**
	 * O padrão original, usado em equals e hashCode
	 */
	private String rawPattern;
	
	public DialPatternMatcher(String pattern) {
		buildPattern(pattern);
	}

	/**
	 * Interpreta o padrão e cria os tokens para
	 * fazer o matching entre o número e este
	 * 
	 * @param pattern
	 */
	public void buildPattern(String pattern) {
		// pattern must not be null. All state is rebuilt, so the same matcher can be reused for a
		// new pattern.
		this.rawPattern = pattern;
		this.patterns = new ArrayList<TokenPattern>();
		this.minLength = 0;
		int length = pattern.length();
		Token tokens[] = new Token[length];

		// Every character is tokenized first so a range can look ahead. Characters with no special
		// meaning, including letters other than X and N, become literal DATA tokens.
		for (int i = 0; i < length; tokens[i] = Token.fromChar(pattern.charAt(i++)));

		int patternIdx = 0;
		// A pending '^' applies to the next pattern created and is cleared by it. Two '^' cancel
		// out, and modifiers do not clear it.
		boolean negateNext = false;
		for (int i = 0; i < length; i++) {
			Token currentToken = tokens[i];
			switch (currentToken.getToken()) {
			case Token.DATA:
				TokenPattern tmpPattern = new TokenPattern();
				tmpPattern.setNegate(negateNext);
				tmpPattern.setRangeBegin(currentToken.getData());
				tmpPattern.setRangeEnd(currentToken.getData());
				patterns.add(tmpPattern);
				patternIdx++;
				negateNext = false;
				break;
			case Token.NEGATE:
				negateNext = !negateNext;
				break;
			// The '+', '.' and '!' modifiers change the last pattern created and are ignored at
			// the start of a pattern. patternIdx always equals patterns.size().
			case Token.ONE_OR_MORE:
				if (patterns.size() > 0) {
					tmpPattern = patterns.get(patternIdx - 1);
					tmpPattern.setMore(true);
				}
				break;
			case Token.ZERO_OR_MORE:
				if (patterns.size() > 0) {
					tmpPattern = patterns.get(patternIdx - 1);
					tmpPattern.setZero(true);
					tmpPattern.setMore(true);
				}
				break;
			case Token.OPTIONAL:
				if (patterns.size() > 0) {
					tmpPattern = patterns.get(patternIdx - 1);
					tmpPattern.optional = true;
				}
				break;
			case Token.ONE_TO_NINE:
				tmpPattern = new TokenPattern();
				tmpPattern.setNegate(negateNext);
				tmpPattern.setRangeBegin('1');
				tmpPattern.setRangeEnd('9');
				patterns.add(tmpPattern);
				patternIdx++;
				negateNext = false;
				break;
			case Token.ZERO_TO_NINE:
				tmpPattern = new TokenPattern();
				tmpPattern.setNegate(negateNext);
				tmpPattern.setRangeBegin('0');
				tmpPattern.setRangeEnd('9');
				patterns.add(tmpPattern);
				patternIdx++;
				negateNext = false;
				break;
			// Accepts [d] and [d-d]. The closing ']' of [d-d] is left for the loop, where it has
			// no case and is skipped, like a stray '-' or ']'. A non-digit right after '[' is
			// consumed and dropped.
			case Token.RANGE_START:
				if (i + 1 < tokens.length) {
					currentToken = tokens[++i];
					if (currentToken.isNumber()) {
						tmpPattern = new TokenPattern();
						tmpPattern.setNegate(negateNext);
						tmpPattern.setRangeBegin(currentToken.getData());
						negateNext = false;
						// a pattern that ends here leaves the range out
						if (i + 1 >= tokens.length) {
							break;
						}
						currentToken = tokens[++i];
						if (currentToken.getToken() == Token.RANGE_END) {
							tmpPattern.setRangeEnd(tmpPattern.getRangeBegin());
							patterns.add(tmpPattern);
							patternIdx++;
							continue;
						}
						if ((currentToken.getToken() == Token.RANGE_SEPARATOR)
								&& (i + 1 < tokens.length)) {
							currentToken = tokens[++i];
							if (currentToken.isNumber()) {
								tmpPattern.setRangeEnd(currentToken.getData());
							} else {
								tmpPattern
										.setRangeEnd(tmpPattern.getRangeBegin());
							}
							patterns.add(tmpPattern);
							patternIdx++;
						}
					}
				}
				break;
			}
		}
		// For example "0XX." gives 0, X, X and a zero-or-more X, so minLength is 3.
		for (TokenPattern p : patterns) {
			minLength += (p.isOptional()||p.isZero()) ? 0 : 1;
		}
	}

	/**
	 * Verifica se o número atende ao padrão atual
	 * 
	 * @param data
	 * @return
	 */
	public boolean match(String data) {
		// Input shorter than the count of required patterns is rejected before any scan.
		if ((data == null) || (data.isEmpty()) || (patterns.isEmpty())
				|| data.length() < minLength) {
			return false;
		}
		
		TokenPattern currentPattern = null;
		int patternIdx = 0;
		int dataIdx = 0;
		int optionalMatched = 0;
		// Where the chars given back start. Past the data until a char is given back.
		int givenBack = data.length();
		char[] chars = data.toCharArray();
		do {
			if (patternIdx >= patterns.size()) {
				if (dataIdx >= data.length()) {
					return true;
				}
				return false;
			}
			if (dataIdx >= data.length()) {
				// If no more patterns are left than optional ones were met, the optional ones may
				// give their chars up: the last chars are given back, one for each pattern left, so
				// those patterns are still matched. With "X!1" on "1", '1' gets the char back, and
				// on "5" it fails.
				if (patternIdx + optionalMatched >= patterns.size()) {
					dataIdx -= Math.min(patterns.size() - patternIdx, dataIdx);
					givenBack = dataIdx;
				// If data ran out after a repeat, its last char is given back so the next pattern
				// can match it. With "X+1" on "551", X+ takes all three chars and '1' then gets
				// the final one back. Only one char is given back here.
				} else if ((currentPattern != null) && (currentPattern.isMore())) {
					givenBack = --dataIdx;
				} else {
					boolean result = false;
					// Otherwise every remaining pattern must be optional or repeating.
					while (patternIdx < patterns.size()) {
						currentPattern = patterns.get(patternIdx++);
						result = (currentPattern.isOptional()) || (currentPattern.isMore());
						if (!result) {							
							return false;
						}
					}					
					return result;
				}				
			}	

			currentPattern = patterns.get(patternIdx++);
			char c = chars[dataIdx++];
			if (currentPattern.match(c)) {
				if (currentPattern.isOptional()) {
					optionalMatched++;
				}
				if (currentPattern.isMore()) {
					// Repetition is greedy. It stops at the first char the pattern rejects, and
					// that char is left for the next pattern.
					while (dataIdx < data.length()) {
						if (!currentPattern.match(chars[dataIdx++])) {
							dataIdx--;
							break;
						}
						if (currentPattern.isOptional()) {
							optionalMatched++;
						}
					}
				}
			} else {
				// An optional or zero-or-more pattern that misses a digit is skipped, and the same
				// digit is tried against the next pattern. Only a digit given back may stay with
				// the pattern that took it when the last pattern misses it; any other is left over,
				// and fails. A mismatch on a non-digit always fails.
				if ((c >= '0') && (c <= '9')) {
					if (currentPattern.isOptional()) {
						if ((patternIdx < patterns.size()) || (dataIdx <= givenBack)) {
							dataIdx--;
						}
						optionalMatched++;
					} else if (currentPattern.isZero()) {
						if ((patternIdx < patterns.size()) || (dataIdx <= givenBack)) {
							dataIdx--;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		} while (true);
	}
	
	/**
	 * Equality and hash follow only the last string given to buildPattern. Calling buildPattern on
	 * a matcher held in a hash collection changes its hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((rawPattern == null) ? 0 : rawPattern.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DialPatternMatcher other = (DialPatternMatcher) obj;
		if (rawPattern == null) {
			if (other.rawPattern != null)
				return false;
		} else if (!rawPattern.equals(other.rawPattern))
			return false;
		return true;
	}
}
