/*
 * Theory vertex whose distance only grows: setDistance keeps the larger of the stored and given
 * values.
 */
package org.dalbemex.context;

public class Theory extends ContextVertex{
    protected int distance = 0;
    public void setDistance(int distance){
        this.distance = Math.max(this.distance,distance);
    }
    public int getDistance(){return distance;}
}
