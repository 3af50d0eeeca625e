/*
 * Evaluates flat boolean expressions of integer comparisons, with no parentheses. Splitting on &&
 * comes before ||, so "a||b&&c" evaluates as (a||b)&&c. Each comparison is split on its operator,
 * and both sides are parsed with Integer.valueOf. Spaces or non-numbers raise
 * NumberFormatException. && and || short-circuit left to right, returning at the first false or
 * true part respectively.
 */
package com.dalranix.core.utils;

public class ComputeExpUtil {
	static final String AND = "&&";
	static final String OR = "||";
	static final String GREATER = ">";
	static final String GREATER_OR_EQUAL = ">=";
	static final String LESS = "<";
	static final String LESS_OR_EQUAL = "<=";
	static final String EQUAL = "==";

	public static Object compute(String exp) {
		Object bool;
		if (exp.contains(AND)) {
			String[] expArray = exp.split(AND);
			for (String sub : expArray) {
				bool = compute(sub);
				if ((bool instanceof Boolean)) {
					if (!(Boolean) bool)
						return false;
				} else
					return false;
			}
			return true;
		} else if (exp.contains(OR)) {
			// split takes a regex, and | is a metacharacter there, so it is escaped; "&&" needs no
			// escaping.
			String[] expArray = exp.split("\\|\\|");
			for (String sub : expArray) {
				bool = compute(sub);
				if ((bool instanceof Boolean)) {
					if ((Boolean) bool)
						return true;
				}
			}
			return false;
		} else if (exp.contains(GREATER_OR_EQUAL)) {// >=如果不放在>前面就会出问题了
			String[] expArray = exp.split(GREATER_OR_EQUAL);
			Integer l = Integer.valueOf(expArray[0]);
			Integer r = Integer.valueOf(expArray[1]);
			if (l >= r)
				return true;
			else
				return false;
		} else if (exp.contains(LESS_OR_EQUAL)) {// <=如果不放在<前面就会出问题了
			String[] expArray = exp.split(LESS_OR_EQUAL);
			Integer l = Integer.valueOf(expArray[0]);
			Integer r = Integer.valueOf(expArray[1]);
			if (l <= r)
				return true;
			else
				return false;
		} else if (exp.contains(EQUAL)) {
			String[] expArray = exp.split(EQUAL);
			int l = Integer.valueOf(expArray[0]);
			int r = Integer.valueOf(expArray[1]);
			if (l == r)
				return true;
			else
				return false;
		} else if (exp.contains(GREATER)) {
			String[] expArray = exp.split(GREATER);
			Integer l = Integer.valueOf(expArray[0]);
			Integer r = Integer.valueOf(expArray[1]);
			if (l > r)
				return true;
			else
				return false;
		} else if (exp.contains(LESS)) {
			String[] expArray = exp.split(LESS);
			Integer l = Integer.valueOf(expArray[0]);
			Integer r = Integer.valueOf(expArray[1]);
			if (l < r)
				return true;
			else
				return false;
		} else {
			// Also reached for an empty string or an operand with no operator.
			throw new RuntimeException("not support for exp[" + exp + "].");
		}

	}

	/**
	 * Expected output, in order: true, true, false (the first && part "2>3" fails), false
	 * ("2>3||2>1" is true but "3>4" is false), true.
	 */
	public static void main(String[] args) {
		System.out.println(ComputeExpUtil.compute("4>3&&4>2"));
		System.out.println(ComputeExpUtil.compute("2>1&&3>=3"));
		System.out.println(ComputeExpUtil.compute("2>3&&2>1||3>4"));
		System.out.println(ComputeExpUtil.compute("2>3||2>1&&3>4"));
		System.out.println(ComputeExpUtil.compute("4>3&&5>4&&7>6"));
	}
}
