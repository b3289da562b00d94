package com.melvono.WordTwist.Core;

/**
 * One dictionary node unpacked from an int: bits 0-7 the letter, bit 8 EOW (a word ends here),
 * bit 9 EOL (last node of its sibling list), bits 10-31 the index of the first child (0 = none).
 * tools/MakeDawg.java writes R.raw.dawg in this packing.
 */
public class Node
{
	public char Letter;
	public int NextLocation;
	public boolean EOW;
	public boolean EOL;

	public Node(int packed)
	{
		Letter = (char) (packed & 0xFF);
		EOW = (packed & 0x100) != 0;
		EOL = (packed & 0x200) != 0;
		NextLocation = packed >>> 10;
	}
}
