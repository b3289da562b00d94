/*
 * Scores words: each letter has a fixed point value, and a word's letter total is multiplied by
 * its length.
 */
package com.melvono.WordTwist.Core;

import java.util.ArrayList;

public class ScoreSystem {

	/**
	 * For example, CAT scores (3 + 1 + 1) × 3 = 15; a null or empty word scores 0.
	 */
	public static int getWordValue(String word) {
		if (word != null) {
			int score = 0;
			for (int i = 0; i < word.length(); i++)
				score += getLetterValue(word.charAt(i));
			score *= word.length();
			return score;
		} else
			return 0;
	}
	
	public static int getWordListValue(ArrayList<String> words) {
		int score = 0;
		for (String word : words)
			score += getWordValue(word);
		return score;
	}
	
	/**
	 * Only uppercase letters are listed; lowercase letters and any other character fall to the
	 * default of 1.
	 */
	public static int getLetterValue(char letter) {
		int score = 1;
		switch(letter) {
		case 'E':
		case 'A':
		case 'O':
		case 'I':
		case 'N':
		case 'R':
		case 'T':
		case 'L':
		case 'S':
		case 'U':
			score = 1;
			break;
		case 'D':
		case 'G':
			score = 2;
			break;
		case 'B':
		case 'C':
		case 'M':
		case 'P':
			score = 3;
			break;
		case 'F':
		case 'H':
		case 'V':
		case 'W':
		case 'Y':
			score = 4;
			break;
		case 'K':
			score = 5;
			break;
		case 'J':
		case 'X':
			score = 8;
			break;
		case 'Q':
			score = 7;
			break;
		case 'Z':
			score = 10;
			break;
		}
		return score;
	}
}
