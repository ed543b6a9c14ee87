package org.dalbemex.context;

import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;

/**
 * Sorted by title, falling back to ids when this vertex's title is empty; compareTo casts its
 * argument, so only ContextVertex values can be compared.
 */
public abstract class ContextVertex extends SimpleGraphmlVertex implements Comparable{

    public String toString(){
        return id;
    }
    public String getTitle(){
        return getValue("title")+"";
    }
        public int compareTo(Object o) {
            String s = getTitle();
            System.err.println("title " + s);
            if (s == null || "".equals(s)){
            return id.compareTo(((ContextVertex)o).id);
            } else {
                System.err.println("in if ");
            return getTitle().compareTo(((ContextVertex)o).getTitle());
            }



            //Compares this object with the specified object for order. Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.

    }
}
