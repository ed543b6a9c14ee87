/*
 * Draws amount exercise keys at random from a map of keys to integer weights, each draw choosing a
 * key with probability proportional to its weight, and writes each key as an exercise element. The
 * weights are summed once, and each draw then walks the map in its iteration order.
 */
package org.dalbemex.context.rules;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.SAXException;

public class ExercisesRandomizerTag extends TagSupport {

    protected Map spreading;
    protected int amount;

    public ExercisesRandomizerTag() {
    }

    public void setAmount(int attr) {
        amount = attr;
    }

    public void setSpreading(Map attr) {
        spreading = attr;
    }

    public void doTag(XMLOutput output)
            throws MissingAttributeException, JellyTagException {
        if (spreading == null) {
            throw new MissingAttributeException("No spreading map specified.");
        }

        if (!(spreading instanceof Map)) {
            throw new MissingAttributeException(
                    "the spreading attribute needs to be of the type Map");
        }
        // Values may be any objects whose toString parses as an int.
        int totalWeight = 0;

        Iterator weights = spreading.values().iterator();
        while (weights.hasNext()) {            
            String weight = weights.next().toString();
            int number = Integer.parseInt(weight);
            totalWeight = totalWeight + number;
        }
        System.err.println("Total is " + totalWeight);
        //generate random number
        Random rand = new Random();
        // An amount of zero or less writes nothing.
        int total = 0;
        // Writes amount elements; the same key can appear more than once.
        while(total < amount) {

            // nextInt needs a positive bound, so the weights must sum to at least 1; the draw lies
            // in 1..totalWeight.
            int randomNr = rand.nextInt(totalWeight) + 1;
            System.err.println("randomnr " +randomNr);
            // Subtracts weights in key order until the draw drops to zero or below; with a=2 and
            // b=3, a draw of 3 passes a (3-2=1) and stops at b (1-3=-2).
            Iterator itr = spreading.keySet().iterator();
            String key = "";
            while(randomNr > 0) {
                key = itr.next().toString();
                String value = spreading.get(key).toString();
                randomNr -= Integer.parseInt(value);
            }
            System.err.println("Key " +key);
            try {
                output.startElement("exercise");
                output.write(key);
                output.endElement("exercise");
                total = total+ 1;
            } catch (SAXException ex) {
                // SAX errors end the loop with an unchecked exception, after the exercises written
                // so far.
                throw new RuntimeException(ex);
            }
        }
    }
}
