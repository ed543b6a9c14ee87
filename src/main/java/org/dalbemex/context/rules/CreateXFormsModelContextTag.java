package org.dalbemex.context.rules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dalbemex.context.db.XPathAccesObject;
import org.xml.sax.SAXException;
import org.xmldb.api.base.XMLDBException;

/**
 * Writes an XForms model with one boolean bind per context change time and one instance whose
 * wrapper holds a matching "date" plus code element.
 */
public class CreateXFormsModelContextTag extends TagSupport {

    public CreateXFormsModelContextTag() {
    }

    public void doTag(XMLOutput output)
            throws MissingAttributeException, JellyTagException {

        SAXWriter saxWriter = new SAXWriter(output);
        Namespace xformsNamespace = new Namespace("xforms", "http://www.w3.org/2002/xforms");

        Namespace xsNamespace = new Namespace("xs",
                "http://www.w3.org/2001/XMLSchema");

        Element xfModel = new DefaultElement("model", xformsNamespace);



        //instance
        Element xfInstance = new DefaultElement("instance", xformsNamespace);

        //model/instance
        xfInstance.addAttribute("xmlns", "");
        // The wrapper has no namespace; its children are named "date" plus the raw code, so codes
        // must be valid in an XML name after that prefix.
        Element wrapper = new DefaultElement("wrapper");
        Iterator itrTest = null;
        try {

            itrTest = XPathAccesObject.getContextChangeTimes(this.getContext()).iterator();

        } catch (XMLDBException ex) {

            // A database error is rethrown unchecked, so the loop never runs with a null iterator.
            throw new RuntimeException(ex);

        }

        List bindlist = new ArrayList();
        // With no change times the model holds an empty wrapper and no binds.
        while (itrTest.hasNext()) {
            String rawdate = "" + itrTest.next();

            //wrapper
            Element datum = new DefaultElement("date" + rawdate);
            wrapper.add(datum);

            //bind's
            Element xfModelBind = new DefaultElement("bind", xformsNamespace);

            //id
            xfModelBind.addAttribute("id", "date" + rawdate);

            //nodeset
            xfModelBind.addAttribute("nodeset", "date" + rawdate);

            //type
            // id and nodeset are both "date" plus code, matching the wrapper element and the
            // select refs in ContextChangesTag; the xs:boolean type makes each one a checkbox
            // flag. XForms reads a plain type attribute whose value names the xs prefix.
            xfModelBind.add(xsNamespace);
            xfModelBind.addAttribute("type", "xs:boolean");
            bindlist.add(xfModelBind);

        }
       
        //voeg binds toe aan model, en wrapper aan instance
        Iterator itr = bindlist.iterator();
        // Binds are added before the instance, so they come first among the model's children.
        while (itr.hasNext()) {
            xfModel.add((Element) itr.next());
        }
        xfInstance.add(wrapper);

        //voeg instance toe aan model
        xfModel.add(xfInstance);

        try {
            saxWriter.write(xfModel);
        } catch (SAXException ex) {
            throw new RuntimeException(ex);
        }
    }
}
