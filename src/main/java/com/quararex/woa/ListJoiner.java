/*
 * Joins the string forms of a list's or set's elements with a separator. Null elements and
 * elements whose toString is blank after trimming are skipped, and a null collection yields an
 * empty string.
 */
package com.quararex.woa;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 列表拼接
 *
 */
public class ListJoiner {
	
	public static String join(List list ,String joiner) {
		StringBuffer buffer = new StringBuffer("");
		if (list == null) {
			return buffer.toString();
		}
		// j counts the items already kept, so the joiner goes only between kept items: ["a", null,
		// " ", "b"] joined with "," gives "a,b".
		for(int i= 0,j=0,len = list.size(); i < len; i++) {
			if(list.get(i) !=null 
					&& list.get(i).toString().trim().length() != 0) {
				if(j > 0) {
					buffer.append(joiner);
				}
				buffer.append(list.get(i).toString());
				j++;
			}
		}
		return buffer.toString();
	}

	public static String join(Set set ,String joiner) {
		StringBuffer buffer = new StringBuffer("");
		if (set == null) {
			return buffer.toString();
		}
		int j = 0;
        // The output order is whatever the set's iterator gives.
        for (Iterator i = set.iterator(); i.hasNext();) {
            Object item = i.next();
            if(item != null &&
            		item.toString().trim().length() != 0) {
            	if(j > 0) {
            		buffer.append(joiner);
            	}
                buffer.append(item.toString());
                j++;
            }
        }
		return buffer.toString();
	}
	
	
}
