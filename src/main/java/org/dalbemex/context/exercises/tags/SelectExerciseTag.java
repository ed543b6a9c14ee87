/*
 * Jelly tag that loads every exercise element from one repository resource, picks one by its
 * number counting from 1 or at random, and stores it as a dom4j node in a Jelly variable. The
 * XPath query goes through XPathAccesObject against /db/workplace/repository plus the exercise
 * path. The chosen DOM node is replayed by an identity Transformer into a SAXHandler bound to the
 * context, which builds the dom4j result. Database and transformation errors surface as the
 * unchecked InvalidSelectExerciseException.
 */
package org.dalbemex.context.exercises.tags;

import java.util.Random;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.exist.xmldb.RemoteXMLResource;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.util.SAXHandler;
import org.w3c.dom.Node;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

/**
 * Stores an exercise from the database into a Jelly variable. Exercise number
 * 0 selects a random exercise.
 */
public class SelectExerciseTag extends TagSupport {

    protected String path;
    protected int exerciseNr;
    protected String exercisePath;
    protected String resourceName;
    protected String jellyVariable;

    public void setPath(String value) {
        path = value;
    }

    public void setExercisenr(String value) {
        // Integer.parseInt throws NumberFormatException for non-numeric text, so a bad attribute
        // fails while attributes are set, before doTag runs.
        exerciseNr = Integer.parseInt(value);
    }

    public void setResourceName(String value) {
        resourceName = value;
    }

    public void setExercisePath(String value) {
        exercisePath = value;
    }

    public void setJellyvariable(String value) {
        jellyVariable = value;
    }

    /**
     * 
     * The result is stored as a DOM4j node in the jelly variable given by
     * the jellyvariable attribute, if set.
     * 
     */
    public void doTag(XMLOutput output) {

        String xPathExpr = "//exercise";

        if ((resourceName != null) && !"".equals(resourceName)) {
            // Each match of //exercise in the named resource becomes one entry of the result set,
            // in the order the database returns them.
            ResourceSet resultSet = XPathAccesObject.executeXPath(xPathExpr,
                    getContext(),
                    "/db/workplace/repository/" + exercisePath, resourceName);

            Transformer transformer;

            try {
                long size = resultSet.getSize();

                // Valid numbers run from 0 to size inclusive, from a resource with exercises.
                // Numbers count from 1, so size itself selects the last exercise.
                if ((exerciseNr < 0) || (size < exerciseNr) || (size == 0)) {
                    throw new InvalidSelectExerciseException(
                            "Invalid exercise requested, exerciseNR was "
                                    + this.exerciseNr);
                }

                if (exerciseNr == 0) {
                    Random r = new Random();
                    // nextInt(size) yields 0 to size-1, and the +1 shifts this onto 1 to size.
                    // With 3 exercises, a draw of 2 selects number 3. The chosen number is written
                    // back into exerciseNr, so the tag object keeps it afterwards.
                    exerciseNr = (r.nextInt((int) size)) + 1;
                }

                // Resources are indexed from 0, hence the -1: exercise number 1 reads index 0.
                RemoteXMLResource xmlResource = (RemoteXMLResource) resultSet
                        .getResource(exerciseNr - 1);

                // The content comes back as a DOM document, and its first child is the exercise
                // element that is passed on.
                Node exerciseNode = xmlResource.getContentAsDOM().getFirstChild();

                SAXHandler handler = new SAXHandler(getContext());

                SAXResult sResult = new SAXResult();
                sResult.setHandler(handler);

                transformer = TransformerFactory.newInstance().newTransformer();
                // A transformer built without a stylesheet copies the node unchanged, turning the
                // DOM tree into SAX events that the handler assembles into dom4j.
                transformer.transform(new DOMSource(exerciseNode), sResult);

                org.dom4j.Node defaultDocument = handler.getResult();

                // Without a jellyvariable attribute, the exercise is built but stored nowhere.
                if (jellyVariable != null)
                    getContext().setVariable(jellyVariable, defaultDocument);

            } catch (XMLDBException err) {
                throw new InvalidSelectExerciseException(err);
            } catch (TransformerConfigurationException err) {
                throw new InvalidSelectExerciseException(err);
            } catch (TransformerException terr) {
                throw new InvalidSelectExerciseException(terr);
            } catch (InvalidSelectExerciseException err) {
                // The range error is rethrown as is, keeping its own message instead of being
                // wrapped again.
                throw err;
            }
        } else {
            // A missing resourceName fails with a plain RuntimeException rather than the tag's own
            // exception type.
            throw new RuntimeException("ResourceName was empty or null");
        }
    }

    /**
     * select-exercise-exception
     */
    public class InvalidSelectExerciseException extends RuntimeException {
        public InvalidSelectExerciseException(String message) {
            super(message);
        }

        public InvalidSelectExerciseException(String message, Exception err) {
            super(message, err);
        }

        public InvalidSelectExerciseException(Exception err) {
            super(err);
        }
    }
}
