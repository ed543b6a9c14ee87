package org.dalbemex.context.variables.symboltable;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import nl.tue.win.riaca.gap.phrasebook.GapNewSocketPhrasebook;
import nl.tue.win.riaca.mathematica.phrasebook.MathematicaSocketPhrasebook;
import nl.tue.win.riaca.openmath.phrasebook.PhrasebookException;

import org.apache.commons.jelly.JellyContext;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.jgrapht.DirectedGraph;
import org.jgrapht.Graphs;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.VariableGraphVariable;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.context.variables.VariableException;
import org.dalbemex.gapclient.Debug;
import org.orbeon.oxf.properties.Properties;
import org.orbeon.oxf.properties.PropertySet;

/**
 * Defines an wrapper for a variable which has a value which it's implementation
 * language is openmath compatible
 */
public class OMVariable extends XMLVariable
{
    protected Element cacheValue = null;

    protected SymbolTable symboltable = null;

    protected JellyContext context = null;

    protected Document conditions;

    protected List casConditions;

    protected List xPathConditions;

    /**
     * Creates an variable which save the value in openmath and gets the
     * definition of the variable from the JellyContext to evaluate 'intensional
     * variables's
     * 
     * @param context
     *            The context from which the variable is accesible (this
     *            includes includes and imports)
     * @param symboltable
     *            the symboltable this variable is an entry from
     * @param properties
     *            properties belonging to this variable
     */
    public OMVariable(JellyContext context, SymbolTable symboltable,
            Map properties)
    {
        super(symboltable, properties);
        this.context = context;
        // The context must be assigned before this call, because the variable-graph lookup uses
        // it.
        checkForSpecificProperties();

    }

    public Object getProperty(String key)
    {
        return properties.get(key);
    }

    public void setProperty(String property, Object object)
    {
        properties.put(property, object);
    }

    public boolean isVariableGraphVariable()
    {
        return properties.get("variableGraphVariable") != null;
    }

    public VariableGraphVariable getVariableGraphVariable()
    {
        return (VariableGraphVariable) properties.get("variableGraphVariable");
    }

    /**
     * If the variable has an variableGraphVariable, it evalutates the value,
     * otherwise it returns the encapuslated value.
     * 
     * @return an openmath tree with this variable's content if applicable
     */
    public Element getValue()
    {
        // Evaluation only happens while no value is stored, and evaluateValue stores its first
        // result. Later calls therefore return that stored result without contacting the cas
        // again.
        if (value == null && isVariableGraphVariable() == true)
        { return evaluateValue(); }

        return value;
    }

    /**
     * Evaluates the value of this variable using the replacement expression the
     * proper variableGraphVariable defines and the cas link defined in the same
     * variableGraphVariable
     * 
     * @return OpenMath expression
     * @see #isVariableGraphVariable()
     */
    public Element evaluateValue()
    {
        Element resultValue = null;
        if (isVariableGraphVariable() == true && value == null)
        {
            // The expression to evaluate comes from the "OMExpression" entry of the graph
            // variable, not from this variable's own value.
            Element source = XPathAccesObject.getAsXML(""
                    + getVariableGraphVariable().getValue("OMExpression"))
                    .getRootElement();

            // The OMOBJ wrapper is stripped here because evaluate(String) wraps the expression in
            // a fresh OMOBJ. Without this the cas would receive nested OMOBJ elements.
            source = XPathAccesObject.stripOMOBJ(source);

            // replace all fastobjects by imported variables
            Element processedVars = replaceIncludedVariables(source);

            resultValue = evaluate(processedVars);
            // The result is stored and returned without its OMOBJ wrapper, so it can be pasted
            // into other expressions by replaceIncludedVariables.
            resultValue = XPathAccesObject.stripOMOBJ(resultValue);
        } else
        {
            resultValue = XPathAccesObject.stripOMOBJ(evaluate(getValue()));
        }
        // Only a first result is kept. An existing value is never overwritten by a later
        // evaluation.
        if (value == null)
        {
            value = resultValue;
        }

        return resultValue;
    }

    protected Element evaluate(String openMathExpr, String cas)
    {
        // strip line breaks
        openMathExpr = openMathExpr.replaceAll("\n", "");
        // Line breaks are removed from the expression before it is sent to the cas.
        return evaluateByCas(openMathExpr, cas).getRootElement();
    }

    protected Element evaluate(String openMathExpr)
    {
        String compoundOMexpression = "<OMOBJ version='2.0'>" + openMathExpr
                + "</OMOBJ>";
        // The cas name may be null here; evaluateByCas then falls back to the property and finally
        // to the configured default.
        return evaluate(compoundOMexpression, (String) properties.get("cas"));
    }

    protected Element evaluate(Element openMathExpr)
    {
        return evaluate(openMathExpr.asXML());
    }

    /**
     * Correct all dependencies of this variable searching the pred's for value
     * date later as this variables date.
     * 
     * @param context
     *            the context to use for checking dependencies
     * @return variable Either this variable (unchanged) or the changed
     *         variable.
     */
    public OMVariable correctDependencies(JellyContext context)
    {
        // Only graph variables have predecessors whose dates can make this variable outdated.
        if (isVariableGraphVariable() == false)
        {
            System.err.println("No var graph variable no correcting dependencies");
            return this;
        }
        DirectedGraph variableGraph = (DirectedGraph) getProperties().get("variableGraph");
        System.err.println("Parent1");

        Object varGraphNode = Theories.findNode(variableGraph,getCompleteName());
        List list = Graphs.predecessorListOf(variableGraph, varGraphNode);
        Iterator iterator = list.iterator(); // Iterator over the
        // parents/predecessors of
        // this node
        boolean outdated = false; // Becomes true when any predessor
        // is dated later than this variable

        while (iterator.hasNext())
        {
            String name = ((VariableGraphVariable) iterator.next()).getID();
            SymbolTableManager symboltablemanager = SymbolTableManager
                    .getInstance();

            try
            {
                OMVariable predessorVariable = (OMVariable) symboltablemanager
                        .getVariable(name, context);
                // Predecessors are corrected first, so the comparison uses their refreshed dates.
                // The recursion ends only if the variable graph has no cycle.
                predessorVariable = predessorVariable.correctDependencies(context);
                Date predessorDate = (Date) predessorVariable.getProperty("date");
                Date thisDate = (Date) getProperty("date");
                // a predecessor changed after this variable was computed
                outdated |= thisDate.before(predessorDate);

            } catch (VariableException e)
            {
                throw new RuntimeException(e);
            }
        }
        if (outdated == true)
        {
            // This object is left unchanged. A copy with the date set to now is built and stored,
            // and callers must use the returned variable.
            Map newProperties = new HashMap(getProperties());
            newProperties.put("date", new Date());
            SymbolTableManager symboltableManager = SymbolTableManager.getInstance();
            SymbolTable symboltable = symboltableManager.getSymbolTable(getSymboltableName(), context);
            OMVariable newVariable = (OMVariable) Variable.createVariable(context,
                    symboltable, newProperties);
            // Conditions are deliberately not tested for this refreshed entry.
            symboltable.put(getName(), newVariable, (Date) newProperties.get("date"), false);
            return newVariable;
        }

        return this;
    }

    /**
     * Evaluates the given OpenMath expression using the given cas link.
     * 
     * @param omExpr
     *            The OpenMath expression to be evaluated.
     * @param cas
     *            The name of the cas. See oxf.properties; its socket is then
     *            configured as org.dalbemex.phrasebook.[cas name].host and
     *            org.dalbemex.phrasebook.[cas name].port
     * @return The result as calculated by the cas.
     */
    protected Document evaluateByCas(String omExpr, String cas)
    {
        // perform takes an argument list; the single argument is the whole OMOBJ expression.
        Vector<String> vector = new Vector<String>();
        vector.add(omExpr);
        PropertySet oxfProperties = Properties.instance().getPropertySet();
        // The cas is resolved in this order: the argument, then this variable's "cas" property,
        // then the configured default. The default must contain "phrasebook/". For example, a
        // value ending in "phrasebook/gap#main" yields "gap".
        if (cas == null || "".equals(cas))
        {
            cas = (String) properties.get("cas");
            if (cas == null || "".equals(cas))
            {
                cas = oxfProperties.getString("org.dalbemex.phrasebook.default");
                cas = cas.split("#")[0].split("phrasebook/")[1];
            }
        }
        if (cas == null || "".equals(cas))
        { throw new RuntimeException("No cas defined!"); }

        else if ("gap".equalsIgnoreCase(cas))
        {
            try
            {
                GapNewSocketPhrasebook gap = new GapNewSocketPhrasebook();
                Debug.setVerbose(true);
                gap.setHost(oxfProperties.getString("org.dalbemex.phrasebook."
                        + cas + ".host"));
                gap.setPort(oxfProperties.getInteger("org.dalbemex.phrasebook."
                        + cas + ".port"));
                System.err.println("Sending to GAP " + vector);
                String result = gap.perform("EVAL", vector);
                System.err.println("Returning from GAP" + result);
                return XPathAccesObject.getAsXML(result);

            } catch (Exception exception)
            {
                throw new RuntimeException(
                        "Error in communication with gap phrasebook: "+exception);
            }
        } else if ("mathematica".equalsIgnoreCase(cas))
        {
            try
            {
                MathematicaSocketPhrasebook mathematica = new MathematicaSocketPhrasebook();
                mathematica.setHost(oxfProperties.getString("org.dalbemex.phrasebook."
                        + cas + ".host"));
                mathematica.setPort(oxfProperties.getInteger("org.dalbemex.phrasebook."
                        + cas + ".port"));
                String result = mathematica.perform("EVAL", vector);

                return XPathAccesObject.getAsXML(result);

            } catch (PhrasebookException exception)
            {
                throw new RuntimeException(
                        "Error in communication with mathematica phrasebook: "
                                +exception);
            }
        } else
        {
            throw new RuntimeException(
                    "No existing cas was recognised, cas is " + cas);
        }
    }

    /**
     * takes an omexpresion and replaces all occurences of included variables by
     * an omexpression calculated by applying the included variables to the
     * value already present as variable evaluation is done by the cas (we still
     * use the deprecated fast object)
     * 
     * @param expression
     *            the OpenMath expression containing occurences of fastobjects
     * @return the initial expression containing occurence of fastobjects
     *         evaluated by the corresponding variables
     */
    public Element replaceIncludedVariables(Element expression)
    {
        HashMap map = new HashMap();
        map.put("mdcv", "http://dalbemex.org/mathdoxcontext/variables");
        // Searches every descendant of the given element, not only its direct children.
        XPath xpath = DocumentHelper.createXPath(".//mdcv:variable");
        xpath.setNamespaceURIs(map);

        // The matches are collected before any replacement, so values inserted below are not
        // scanned again in this pass.
        List replacementVariablesElements = xpath.selectNodes(expression);
        Iterator replacementIterator = replacementVariablesElements.iterator();
        while (replacementIterator.hasNext())
        {
            System.err.println("Variable "
                    + ((Element) replacementIterator.next()).asXML());
        }

        replacementIterator = replacementVariablesElements.iterator(); // reset
        // iterator
        Element foundValue = null;
        while (replacementIterator.hasNext())
        {
            Element variableElement = (Element) replacementIterator.next();
            String variableName = variableElement.attributeValue("name");
            try
            {
                boolean selfReference = false;
                // A variable element without a name refers to this variable's own value. A named
                // one is looked up through the symbol table manager in this context.
                if (variableName != null && !"".equals(variableName))
                {
                    SymbolTableManager symbolTableManager = SymbolTableManager.getInstance();
                    Variable referentVariable = symbolTableManager.getVariable(
                            variableName, context);

                    foundValue = (Element) referentVariable.getValue();
                } else
                {
                    selfReference = true;
                    foundValue = this.getValue();
                }
                // A copy is inserted so the referenced variable's own tree is not detached or
                // changed. A dom4j node can have only one parent.
                Element foundvariableValue = foundValue.createCopy();
                if (selfReference)
                {
                    // mark that the element comes from the variable itself
                    foundvariableValue.addAttribute("class", "this");
                }
                Element parentElement = variableElement.getParent();

                int position = parentElement.elements()
                        .indexOf(variableElement);
                // Inserting at the same index before removing keeps the sibling order intact. The
                // expression is modified in place and is also returned.
                parentElement.elements().add(position, foundvariableValue);
                parentElement.elements().remove(variableElement);
            } catch (VariableException e)
            {
                e.printStackTrace();
            }
        }
        return expression;
    }

    /**
     * Looks up the variable in the corresponding variable graph and, if found,
     * stores it and its cas in the properties.
     */
    protected void checkForSpecificProperties()
    {
        TheoryGraphManager theoryGraphManager = TheoryGraphManager.getInstance();

        ContextDocument relations = theoryGraphManager.getDocument(context);
        VariableGraphVariable varGraphVariable = Theories.findVariable(
                relations.getVariableGraphName(), getCompleteName());
        if (varGraphVariable != null)
        {
            properties.put("variableGraphVariable", varGraphVariable);
            // The cas named by the graph variable overrides any "cas" entry passed in the
            // properties map.
            properties.put("cas", varGraphVariable.getValue("cas"));
        }
    }

    protected Element getConditions()
    {
        if (conditions == null)
            conditions = XPathAccesObject.getAsXML("" + getVariableGraphVariable().getValue("conditions"));
        return XPathAccesObject.getAsXML("" + getVariableGraphVariable().getValue("conditions")).getRootElement();
    }

    /**
     * 
     * @return list of Elements
     */
    protected List getCasConditions()
    {
        if (casConditions == null)
        {
            Element conditionsExpr = getConditions();
            // Only conditions carrying both a cas attribute and type='cas' are selected. The list
            // is computed once and reused afterwards.
            casConditions = conditionsExpr.selectNodes("./condition[@cas and @type='cas']");
        }
        return casConditions;
    }

    /**
     * 
     * @return list of Elements
     */
    protected List getXPathConditions()
    {
        if (xPathConditions == null)
            xPathConditions = getConditions().selectNodes("./condition[@type='xpath']");
        return xPathConditions;
    }

    /**
     * checks the value of a casCondition which need to be checked by the specified cas
     * @param casCondition the conditions we need to check the truth value for
     * @return Object[]: 0th Element is the openmath expr to check; 1st exprs the boolean value; the 2nd a message
     */
    protected Object[] testCasCondition(Element casCondition)
    {
        // The condition must have a cas attribute and a message child; otherwise this throws a
        // NullPointerException.
        String cas = casCondition.selectSingleNode("./@cas").getText();
        Node node = casCondition.selectSingleNode("./message");
        String message = node.getText();
        // From here on the variable holds the first child of omexpr with included variables
        // replaced. This is what goes into slot 0 of the result.
        casCondition = (Element) casCondition.selectSingleNode("./omexpr/*");
        casCondition = replaceIncludedVariables(casCondition.createCopy());
        String omexpr = "<OMOBJ version='2.0'>" + casCondition.asXML() + "</OMOBJ>";
        Element response = evaluate(omexpr, cas);
        // if the response is true
        Boolean resultCondition = new Boolean(isTrue(response));
        Object[] result = { casCondition, resultCondition, message };
        return result;
    }

    /**
     * Test xPath Condition against the current element
     * 
     * @param xpathCondition
     *            xml tree with @type='xpath' @return Object[] with array[0] :
     *            the xPath expression itself array[1]: true if it was satisfied
     *            array[2] : a message
     */
    protected Object[] testXPathCondition(Element xpathCondition)
    {
        Node node = xpathCondition.selectSingleNode("./message");
        String message = node.getText();
        xpathCondition = (Element) xpathCondition.selectSingleNode("./xpath");
        HashMap map = new HashMap();
        map.put("om", "http://www.openmath.org/OpenMath");
        XPath xpath = DocumentHelper.createXPath(xpathCondition.getStringValue());
        xpath.setNamespaceURIs(map);
        // The XPath is evaluated against this variable's current value, and may use the "om"
        // prefix for the OpenMath namespace.
        List response = xpath.selectNodes(getValue());
        System.err.println("xpath " + xpath.getText());
        System.err.println("xpathresult " + response);
        System.err.println("content " + getValue().asXML());
        // No match counts as false and several matches count as true. A single matched node counts
        // as true; any other single result only if its string form is "true" in any case, as for a
        // boolean-valued expression.
        if (response.size() == 0)
        {
            return new Object[] { xpathCondition.getStringValue(), false, message };
        } else if (response.size() > 1)
        {
            return new Object[] { xpathCondition.getStringValue(), true, message };
        } else if (response.size() == 1)
        {
            Object obj = (Object) response.get(0);
            System.err.println("boolean obj is " + obj);
            if (!(obj instanceof Node) && Boolean.parseBoolean("" + obj) == false)
            {
                System.err.println("parsed as false " + obj);
                return new Object[] { xpathCondition.getStringValue(), false, message };
            } else
            {
                System.err.println("C " + xpathCondition.getStringValue());
                return new Object[] { xpathCondition.getStringValue(), true, message };
            }
        }
        return new Object[] { xpathCondition.getStringValue(), false, message };
    }

    /**
     * Test all conditions for this Variable defined in the corresponding variableGraphVariable.
     * 
     * @return set of Object[]s (which each of them themselves containing the expression, the result boolean value and
     *         the message)
     */
    public Set testConditions()
    {
        HashSet resultSet = new HashSet();
        // Arrays hash by identity, so every tested condition stays a separate entry, even if two
        // have identical contents.
        resultSet.addAll(testAllXPathConditions());
        resultSet.addAll(testAllCasConditions());
        return resultSet;
    }

    /**
     * 
     * @return true if all casConditions are valid
     */
    public boolean testCasConditions()
    {
        // This is true when there are no cas conditions.
        Iterator iterator = testAllCasConditions().iterator();
        boolean result = true;
        while (iterator.hasNext())
            result &= (Boolean) ((Object[]) iterator.next())[1];
        return result;
    }

    /**
     * 
     * @return true if all xPathConditions are valid
     */
    public boolean testXPathConditions()
    {
        // This is true when there are no XPath conditions.
        Iterator iterator = testAllXPathConditions().iterator();
        boolean result = true;
        while (iterator.hasNext())
            result &= (Boolean) ((Object[]) iterator.next())[1];
        return result;
    }

    /**
     * 
     * @return set of casConditions tested.
     */
    public Set testAllCasConditions()
    {
        Set resultSet = new HashSet();
        Iterator iterator = getCasConditions().iterator();
        while (iterator.hasNext())
        {
            Object object = iterator.next();
            Element el = (Element) object;
            Object[] results = testCasCondition(el);
            resultSet.add(results);
        }
        return resultSet;
    }

    /**
     * 
     * @return set of xPathConditions tested.
     */
    public Set testAllXPathConditions()
    {
        Set resultSet = new HashSet();
        Iterator iterator = getXPathConditions().iterator();
        while (iterator.hasNext())
        {
            Object object = iterator.next();
            Element el = (Element) object;

            Object[] results = testXPathCondition(el);
            resultSet.add(results);
        }
        return resultSet;
    }

    /**
     * Looks if the openmath element contains a logic1 true OMS
     * 
     * @param response
     *            high level openmath element containing a logic:true OMS
     * @return true if a logic1 true symbol was found
     */
    protected boolean isTrue(Element response)
    {
        response = XPathAccesObject.stripOMOBJ(response);
        HashMap map = new HashMap();
        map.put("om", "http://www.openmath.org/OpenMath");
        // The leading // searches the whole document the response belongs to, not just the
        // response subtree.
        XPath xpath = DocumentHelper.createXPath("//om:OMS[@name='true' and @cd='logic1']");
        xpath.setNamespaceURIs(map);
        return (Element) xpath.selectSingleNode(response) != null;
    }

    public boolean hasConditions()
    {
        // Only graph variables carry conditions.
        boolean result = isVariableGraphVariable() && getVariableGraphVariable().getValue("conditions") != null;
        return result;
    }
}
