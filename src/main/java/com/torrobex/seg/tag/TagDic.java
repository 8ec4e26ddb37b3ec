/*
 * Stores a fixed set of letter patterns with factors in a ternary search tree and answers exact
 * and prefix queries over short arrays of tags. The private constructor inserts each pattern
 * through getOrCreateNode, mapping each letter to its offset from 'A', so "BCD" becomes 1, 2, 3.
 * Only the shared instance from getInstance is ever built. get returns a factor or negative
 * infinity. checkPrefix tells whether a tag range is a full pattern, a proper prefix of one, or
 * neither.
 */
package com.torrobex.seg.tag;

/**
 * Ternary search tree holding tag patterns and their factors.
 */
public class TagDic {
    
	/** 
	 * Root node of Ternary Search Tree.
	 */
	private TSTNode root;


	/**
	 * Inner class for Ternary Search Tree
	 */
	protected final class TSTNode {

		/**
		 * A node that ends no pattern keeps negative infinity, which checkPrefix and
		 * sortKeyRecursion read as no pattern here.
		 */
		protected double factor= Double.NEGATIVE_INFINITY;
		
		/**
		 * Letter offset from 'A', so 'B' is 1; keys passed to get must use the same numbering.
		 */
		protected short splitchar;

		protected TSTNode LOKID;

		protected TSTNode EQKID;

		protected TSTNode HIKID;

		protected TSTNode(short splitchar) {
			this.splitchar = splitchar;
		}

	}

    // singleton
    private static TagDic tagDic = new TagDic();

    public static TagDic getInstance()
    {
        return tagDic;
    }
	// constract dictionary
    private TagDic() {
        
    	// Patterns and factors pair up by index, so both arrays must keep the same length and
    	// order.
    	String[] sPatterns = {
                "BBCD", "BBC", "BBE", "BBZ",
                "BCD", "BEE", "BE", "BG",
                "BXD", "BZ", "CD", "EE",
                "FB", "Y", "XD", "B"};
        
    	double[] dFactor = new double[] {
                0.003606,
                0.000021,
                0.001314,
                0.000315,
                
                0.656624,
                0.000021,
                0.146116,
                0.009136,
                
                0.000042,
                0.038971,
                0.090367,
                0.000273,
                
                0.009157,
                0.034324,
                0.009735,
                0.000021
        };
    	
    	for (int i = 0; i < sPatterns.length; i++) {
    		String key=sPatterns[i];
    		double f=dFactor[i];
    		
    		if (root == null) {
    			root = new TSTNode((short) (key.charAt( 0 )-'A'));
    		}
    		TSTNode currentNode = getOrCreateNode(key);
    		currentNode.factor=f;
		}
    }
   
    public double get(short[] key, int start, int end)
    {
        TSTNode node = getNode(key, root, start, end);
        if (node == null) {
            return Double.NEGATIVE_INFINITY;
        } else {
            return node.factor;
        }
    }
    
    public TSTNode getNode(short[] key, int start, int end) {
		return getNode(key, root, start, end);
    }
    
	/**
	 * Walks from startNode comparing key[start..end) one element per EQKID step; LOKID and HIKID
	 * move sideways without consuming an element. It returns the node where the last element
	 * matched, or null for a null key, an empty range or no match. For {1, 2} it matches B at the
	 * root, steps to the second B node, goes HIKID to the C node inserted by "BCD" and returns
	 * that node.
	 */
	protected TSTNode getNode(short[] key, TSTNode startNode, int start, int end) {
		if (key == null) {
			return null;
		}
		
		if (end - start == 0) {
		    return null;
		}
		
		TSTNode currentNode = startNode;
		int charIndex = start;
		short cmpChar = key[start];
		
		while (currentNode != null) {
			int charComp = cmpChar - currentNode.splitchar;
			if (charComp == 0) {
				if (++charIndex == end) {
					return currentNode;
				}
				cmpChar = key[charIndex];
				currentNode = currentNode.EQKID;
			} else if (charComp < 0) {
				currentNode = currentNode.LOKID;
			} else {
				currentNode = currentNode.HIKID;
			}
		}
		return null;
		
	}
	
	/**
	 * Missing nodes along the path are created on the way, each seeded with the letter at the
	 * current index, so the next comparison matches and descends.
	 */
	protected TSTNode getOrCreateNode(String key) throws NullPointerException,
			IllegalArgumentException {
		if (key == null) {
			throw new NullPointerException(
					"attempt to get or create node with null key");
		}
		if ("".equals(key)) {
			throw new IllegalArgumentException(
					"attempt to get or create node with key " + "of zero length");
		}
		if (root == null) {
			root = new TSTNode((short) (key.charAt( 0 )-'A'));
		}
		
		TSTNode currentNode = root;
		int charIndex = 0;
		while (true) {
			int charComp = (short)(key.charAt( charIndex)-'A') - currentNode.splitchar;
			if (charComp == 0) {
				charIndex++;
				if (charIndex == key.length()) {
					return currentNode;
				}
				if (currentNode.EQKID == null) {
					currentNode.EQKID = new TSTNode((short) (key.charAt( charIndex )-'A'));
				}
				currentNode = currentNode.EQKID;
			} else if (charComp < 0) {
				if (currentNode.LOKID == null) {
					currentNode.LOKID = new TSTNode( (short)(key.charAt( charIndex )-'A'));
				}
				currentNode = currentNode.LOKID;
			} else {
				if (currentNode.HIKID == null) {
					currentNode.HIKID = new TSTNode( (short)(key.charAt( charIndex )-'A'));
				}
				currentNode = currentNode.HIKID;
			}
		}
	}


    public static final class Prefix {
        private byte value = (byte)0;
        public Prefix (byte v) 
        {
        	value = v;
        }
        
        public static final Prefix Match = new Prefix((byte) 0);
        public static final Prefix MisMatch = new Prefix((byte)1);
        public static final Prefix MatchPrefix = new Prefix((byte)2);
        
        public String toString()
        {
            if (value == Match.value)
                return "Match";
            if (value == MisMatch.value) 
                return "MisMatch";
            if (value == MatchPrefix.value)
                return "MatchPrefix";
            return "Invalid";
        }
    }
    
    public static class PrefixRet {
        public Prefix value;
        public double data;
        public PrefixRet(Prefix v, double d) { value = v; data = d; }
        
        public String toString()
        {
            return data + ":" + value;
        }
    }

    /**
     * Classifies key[start..end). It returns Match with the node's factor when the range ends on a
     * positive factor, MatchPrefix when only longer patterns continue from it, and MisMatch
     * otherwise. Match wins even when longer patterns exist: {1, 1, 2} ("BBC") is Match although
     * "BBCD" extends it, while {1, 2} ("BC") is MatchPrefix through "BCD".
     */
    public void checkPrefix(short[] prefix, int start, int end, PrefixRet ret)
	{
        TSTNode startNode = getNode(prefix, start, end);
        if (startNode == null) {
           ret.value = Prefix.MisMatch;
           ret.data = Double.NEGATIVE_INFINITY;
           return;
        }
		if (startNode.factor > 0) {
            ret.value = Prefix.Match;
            ret.data = startNode.factor;
            return;
        }
		// Searches only below EQKID, since sideways nodes at this level belong to other prefixes.
		boolean retb = sortKeyRecursion(startNode.EQKID, false);
	    if (!retb) {
           ret.value = Prefix.MisMatch;
           ret.data = Double.NEGATIVE_INFINITY;
            return;
		}
	    ret.value = Prefix.MatchPrefix;
        ret.data = Double.NEGATIVE_INFINITY;
        return;
	}


	/**
	 * Returns true if any node of the subtree carries a factor.
	 */
	private boolean sortKeyRecursion(
			TSTNode currentNode, boolean defaultResult) {
		boolean sortKeyResult = defaultResult;
		if (currentNode == null) {
			return defaultResult;
		}
		// Visits LOKID, then this node, then EQKID and HIKID, stopping at the first pattern end
		// found.
		sortKeyResult = sortKeyRecursion( currentNode.LOKID, defaultResult);
		if (sortKeyResult) {
			return sortKeyResult;
		}
        if (currentNode.factor >= 0)
            return true;
		sortKeyResult = sortKeyRecursion( currentNode.EQKID, sortKeyResult);
		sortKeyResult = sortKeyRecursion( currentNode.HIKID, sortKeyResult);
        
		return sortKeyResult;
	}


}
