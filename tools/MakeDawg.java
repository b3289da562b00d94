import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the dictionary file DictionarySystem reads from a word list, one word a line:
 * java tools/MakeDawg.java /usr/share/dict/american-english src/main/res/raw/dawg
 * Keeps words of 3 to 12 plain letters a-z in which every Q is followed by U, in upper case. Equal
 * child lists are stored once. Writes the node count N, then N nodes, each an int32 little-endian
 * packed as Node unpacks it, and prints N (dictionaryLength must be at least N).
 */
public class MakeDawg
{
	static class Trie
	{
		TreeMap<Character, Trie> kids = new TreeMap<Character, Trie>();
		boolean word;
	}

	static Map<String, Integer> ids = new HashMap<String, Integer>();
	// Each list holds {letter, EOW, id of the child list} per node; id 0 means no children.
	static List<int[][]> lists = new ArrayList<int[][]>();

	public static void main(String[] args) throws Exception
	{
		Trie root = new Trie();
		for (String line : Files.readAllLines(Paths.get(args[0])))
		{
			if (!line.matches("[a-z]{3,12}") || line.matches(".*q([^u].*)?"))
				continue;
			Trie t = root;
			for (char c : line.toUpperCase().toCharArray())
				t = t.kids.computeIfAbsent(c, k -> new Trie());
			t.word = true;
		}
		lists.add(new int[0][]);
		int rootId = listOf(root);
		// Node 0 is the sentinel (no letter, EOL), and the root's list starts at node 1.
		List<Integer> order = new ArrayList<Integer>();
		order.add(rootId);
		for (int id = 1; id < lists.size(); id++)
			if (id != rootId)
				order.add(id);
		int[] at = new int[lists.size()];
		int n = 1;
		for (int id : order)
		{
			at[id] = n;
			n += lists.get(id).length;
		}
		ByteBuffer out = ByteBuffer.allocate(4 * (n + 1)).order(ByteOrder.LITTLE_ENDIAN);
		out.putInt(n).putInt(1 << 9);
		for (int id : order)
		{
			int[][] list = lists.get(id);
			for (int j = 0; j < list.length; j++)
				out.putInt(list[j][0] | list[j][1] << 8 | (j == list.length - 1 ? 1 : 0) << 9 | at[list[j][2]] << 10);
		}
		try (FileOutputStream file = new FileOutputStream(args[1]))
		{
			file.write(out.array());
		}
		System.out.println(n);
	}

	// Returns the id of the node's child list, made once for each distinct list.
	static int listOf(Trie t)
	{
		if (t.kids.isEmpty())
			return 0;
		int[][] list = new int[t.kids.size()][];
		int i = 0;
		for (Map.Entry<Character, Trie> kid : t.kids.entrySet())
			list[i++] = new int[] { kid.getKey(), kid.getValue().word ? 1 : 0, listOf(kid.getValue()) };
		String key = Arrays.deepToString(list);
		Integer id = ids.get(key);
		if (id == null)
		{
			id = lists.size();
			ids.put(key, id);
			lists.add(list);
		}
		return id;
	}
}
