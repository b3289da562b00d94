/*
 * Answers whether a string is a full word, a prefix of longer words, both or neither, by walking a
 * letter graph held as a flat int array. The constructor sizes the array from a string resource
 * and loads every raw resource into it, one node per int. checkWord then reads nodes by index, and
 * each int is wrapped in a Node to read its letter, end-of-word flag, end-of-list flag and child
 * index.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DictionarySystem {
    private static Integer[] mResources = {R.raw.dawg};
    private int[] mNodes;
    private int mDictionarySize;
    /**
     * These values work as bit flags: 1 means partial, 2 means full, and FULL_PARTIAL is 3, both
     * at once.
     */
    public static byte NO_MATCH = 0x0000;
    public static byte PARTIAL_ONLY = 0x0001;
    public static byte FULL_ONLY = 0x0002;
    public static byte FULL_PARTIAL = 0x0003;
    
    String[] dictA;
    ArrayList<String> dictB;

    public DictionarySystem(Context context) {
        mDictionarySize = Integer.parseInt(context.getString(R.string.dictionaryLength));
        mNodes = new int[mDictionarySize];
        load(mResources, context);
    }
    
    /**
     * The word must not be empty, because charAt(0) throws on an empty string.
     */
    public byte checkWord(String check) {
    	byte ret = NO_MATCH;
        boolean searching = true;
        int level = 0;
        int wordLength = check.length();
        char letter = check.charAt(level);
        int nodeIndex = 1; // search starts at node 1
        while (searching) {
        	// An index outside the array counts as no match instead of throwing.
        	if (nodeIndex < 0 | nodeIndex >= mNodes.length) {
        		ret = NO_MATCH;
        		break;
        	}
        	Node node = new Node(mNodes[nodeIndex]);
        	// Siblings are scanned in order until the letter matches or an end-of-list node is
        	// reached. A match moves to the child list at NextLocation.
        	if (node.Letter == letter) {
        		if (++level < wordLength) {
        			letter = check.charAt(level);
        			nodeIndex = node.NextLocation;
        			continue;
        		}
        		else {
        			// On the last letter, EOW says the path is a word and a non-zero NextLocation
        			// says longer words continue from it. So if the graph holds cat and cats,
        			// checking cat gives FULL_PARTIAL.
        			if (node.EOW)
        				if (node.NextLocation == 0)
        					ret = FULL_ONLY;
        				else
        					ret = FULL_PARTIAL;
        			else if (node.NextLocation != 0)
        				ret = PARTIAL_ONLY;
        			else
        				ret = NO_MATCH;
        			break;
        		}
        	}
        	else if (node.EOL) {
        		ret = NO_MATCH;
        		break;
        	}
        	else 
        		nodeIndex++;
        }
    	return ret;
    }
    
    private boolean load(Integer[] resources, Context context) {
        try {
        	// The index carries on across resources, so several files fill one array in sequence.
        	int index = 0;
            for (int i = 0; i < resources.length; i++){
            	InputStream stream = context.getResources().openRawResource(resources[i]);

            	// First four bytes hold the node count, followed by one int per node
            	byte[] buff = new byte[4];
            	stream.read(buff, 0, 4);
                int size = bufferToInt(buff);
                byte[] dicContent = new byte[size * 4];
                new DataInputStream(stream).readFully(dicContent);
                
                for (int j = 0; j < dicContent.length; j+=4) {
                	buff[0] = dicContent[j];
                	buff[1] = dicContent[j+1];
                	buff[2] = dicContent[j+2];
                	buff[3] = dicContent[j+3];
                	mNodes[index] = bufferToInt(buff); 
                	index++;
                }
                
            	stream.close();
            }
        } catch (IOException ioe) {
        	Log.e("Dictionary", "LoadDictionary failed. Error: " + ioe);
        	return true;
        }
        return true;
    }
    
    // Little-endian bytes to int
    private static int bufferToInt(byte[] b){
        int ret = 0;
       
        // Masking with 255 stops sign extension of negative bytes. The bytes 01 02 00 00 build up
        // to 0x0201, which is 513.
        ret=(ret | (b[3] & 255));
        ret = ret << 8;
        ret=(ret | (b[2] & 255));
        ret = ret << 8;
        ret=(ret | (b[1] & 255));
        ret = ret << 8;
        ret=(ret | (b[0] & 255));
        
        return ret;
    }
}
