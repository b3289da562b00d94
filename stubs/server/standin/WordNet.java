// Stand-in for the outside dictionary service that the app's Define asks: looks words up in
// Debian's wordnet-base files (index.<pos> gives synset offsets, data.<pos> holds the glosses).
package standin;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WordNet {
	private static final String[] POS = { "noun", "verb", "adj", "adv" };
	private static final String[] POS_NAMES = { "noun", "verb", "adjective", "adverb" };
	/** WordNet's suffix rules for inflected forms, as ending and replacement pairs per part of speech. */
	private static final String[][] RULES = {
		{ "s", "", "ses", "s", "xes", "x", "zes", "z", "ches", "ch", "shes", "sh", "men", "man", "ies", "y" },
		{ "s", "", "ies", "y", "es", "e", "es", "", "ed", "e", "ed", "", "ing", "e", "ing", "" },
		{ "er", "", "est", "", "er", "e", "est", "e" },
		{} };

	private final Path mDir;
	private final Map<String, Map<String, String>> mIndex = new HashMap<>();
	private final Map<String, Map<String, String>> mExceptions = new HashMap<>();

	WordNet(String dir) {
		mDir = Path.of(dir);
	}

	/** Up to limit definitions {text, partOfSpeech, sourceDictionary}; canonical looks up inflected forms by their base. */
	List<Map<String, Object>> define(String word, int limit, boolean canonical) throws IOException {
		List<Map<String, Object>> ret = new ArrayList<>();
		for (int p = 0; p < POS.length && ret.size() < limit; p++) {
			String line = lemma(p, word.toLowerCase(), canonical);
			if (line == null)
				continue;
			String[] parts = line.trim().split(" +");
			int senses = Integer.parseInt(parts[1]);
			try (RandomAccessFile data = new RandomAccessFile(mDir.resolve("data." + POS[p]).toFile(), "r")) {
				for (int i = parts.length - senses; i < parts.length && ret.size() < limit; i++) {
					data.seek(Long.parseLong(parts[i]));
					String synset = new String(data.readLine().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					String gloss = synset.substring(synset.indexOf(" | ") + 3).trim();
					int examples = gloss.indexOf("; \"");
					ret.add(Json.obj("text", examples > 0 ? gloss.substring(0, examples) : gloss,
							"partOfSpeech", POS_NAMES[p], "sourceDictionary", "wordnet"));
				}
			}
		}
		return ret;
	}

	/** The index line of the word, else (canonical) of its base form by the exception list or the suffix rules. */
	private String lemma(int p, String word, boolean canonical) throws IOException {
		Map<String, String> index = table(mIndex, "index." + POS[p]);
		if (index.containsKey(word) || !canonical)
			return index.get(word);
		String base = table(mExceptions, POS[p] + ".exc").get(word);
		if (base != null && index.containsKey(base))
			return index.get(base);
		for (int r = 0; r < RULES[p].length; r += 2) {
			String ending = RULES[p][r];
			if (word.endsWith(ending)) {
				base = word.substring(0, word.length() - ending.length()) + RULES[p][r + 1];
				if (index.containsKey(base))
					return index.get(base);
			}
		}
		return null;
	}

	/** A file's lines keyed by their first word, read once; header lines start with a space. */
	private Map<String, String> table(Map<String, Map<String, String>> cache, String file) throws IOException {
		Map<String, String> table = cache.get(file);
		if (table == null) {
			table = new HashMap<>();
			for (String line : Files.readAllLines(mDir.resolve(file), StandardCharsets.ISO_8859_1)) {
				int space = line.indexOf(' ');
				if (space > 0)
					table.putIfAbsent(line.substring(0, space), line.substring(space + 1));
			}
			cache.put(file, table);
		}
		return table;
	}
}
