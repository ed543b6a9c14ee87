package org.dalbemex.context.variables.symboltable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.commons.jelly.JellyContext;
import org.dom4j.Node;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.context.variables.VariableException;

/**
 * The SymbolTable class maintains the symbols used in a 'context', a hashtable
 * of variables which collects all changes in the variable separated by date. A
 * symboltable can have parents. A local symboltable has exactly one parent, a
 * non-local symboltable is a 'nodal' table itself.
 */
public class SymbolTable extends HashMap
{
    protected String id;

    protected Collection<SymbolTable> parents = new HashSet<SymbolTable>();

    protected String docID;

    protected boolean local;

    protected boolean dirty = false;

    /**
     * updateDB writes only entries dated after this moment.
     */
    protected Date cleanDate = new Date(); // Date at which the symboltable was
    // last marked clean

    /**
     * @param id
     *            id of symboltable stored in database
     * @param local
     *            whether symbols in this symboltable are local
     */
    public SymbolTable(String id, boolean local, String theoryGraphURL)
    {
        super();
        this.id = id;
        this.local = local;
        this.docID = theoryGraphURL;
    }

    public SymbolTable(String id, boolean local, Collection<SymbolTable> parents, String theoryGraphURL)
    {
        this(id, local, theoryGraphURL);
        // The given collection is used as is, so later changes through setParent also affect the
        // caller's collection.
        this.parents = parents;
    }

    /**
     * @param id
     *            id of symboltable stored in database
     * @param local
     *            whether symbols in this symboltable are local
     * @param parent
     *            a symboltable for which this symboltable is a child.
     */
    public SymbolTable(String id, boolean local, SymbolTable parent, String theoryGraphURL)
    {
        this(id, local, theoryGraphURL);
        parents.add(parent);
    }

    /**
     * Gets whether the SymbolTable is dirty. dirty means this object contains
     * definitions that have not yet been written to the database.
     * 
     * @return True if dirty, false if not.
     */
    public boolean dirty()
    {
        return this.dirty;
    }

    /**
     * Sets whether the SymbolTable is dirty. dirty means this object contains
     * definitions that have not yet been written to the database. Marking it
     * clean resets the clean date to now.
     * 
     * @param dirty
     *            True if dirty, false if not.
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
        if (dirty == false)
        {
            // Moving the clean date to now means entries dated earlier are no longer written by
            // updateDB.
            this.cleanDate = new java.util.Date();
        }
    }

    /**
     * Returns a 'nodal' symboltable belonging to the symboltable for this
     * symboltable marked with the present ID.
     */
    public SymbolTable getNodalTable()
    {
        if (local)
        {
            if (parents.size() == 1)
            {
                // Local tables are walked upward through their single parent until a non-local
                // table is reached.
                return (parents.iterator().next()).getNodalTable();
            }
            throw new RuntimeException(
                    "A local symbol table should have exactly one parent,"
                            + "none or more parents where found");
        }
        return this;
    }

    public String getId()
    {
        return id;
    }

    public void setParent(SymbolTable parent)
    {
        this.parents.add(parent);
    }

    /**
     * Get an element from the SymbolTable
     * 
     * @return Object The variable which has been stored in the symboltable
     */
    public Object get(String variable) throws VariableException
    {
        return getValue(variable, new Date());
    }

    /**
     * Get an element from the SymbolTable
     * 
     * @param date
     *            string representation in the format yyyyMMddHHmmss
     * @return Object The variable which has been stored in the SymbolTable for
     *         this date
     */
    public Object get(String variable, String date, SymbolTable rootSymbolTable, JellyContext context)
            throws VariableException
    {
        boolean checkForNewerPredessors = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        if (date == null)
        {
            Date dateObject = null;
            // With no date given, the root table must hold a "date" text entry dated before now.
            // An empty value or "now" means the current time.
            TextVariable textVar = (TextVariable) rootSymbolTable.getValue("date", new Date());
            String predefinedDateStr = textVar.getValue();// TextVar getValue
            // returns string
            if (predefinedDateStr != null && !"".equals(predefinedDateStr) && !"now".equalsIgnoreCase(predefinedDateStr))
            {
                try
                {
                    // The format is yyyyMMddHHmmss: four digits for the year, then two each for
                    // month, day, hour, minute and second.
                    dateObject = format.parse(predefinedDateStr);

                } catch (Exception exception)
                {
                    throw new RuntimeException("Illegal date given: "
                            + predefinedDateStr, exception);
                }
            } else
            {
                // Dependencies are corrected only when reading at the current time, never for an
                // explicit past date.
                checkForNewerPredessors = true;
                dateObject = new Date();
            }
            Variable value = (Variable) getValue(variable, dateObject);
            // Only OpenMath values can have graph predecessors to correct.
            if (checkForNewerPredessors == true && value != null && value.isOpenMathValue() == true)
            {
                value = ((OMVariable) value).correctDependencies(context);
            }
            return value;

        }
        try
        {
            return getValue(variable, format.parse(date));
        } catch (ParseException exception)
        {
            throw new VariableException("Date " + date + " does not parse", exception);
        }
    }

    /**
     * Get an element from the SymbolTable
     * 
     * @param date
     *            The requested date
     * @return Object The variable which has been stored in the symboltable for
     *         this date
     */
    public Object get(String variable, Date date) throws VariableException
    {
        return getValue(variable, date);
    }

    /**
     * Retrieves a variable from the symboltable
     * 
     * @param variableName
     *            The name of the expression
     * @return An TreeMap containing all updates for value sorted by date
     */
    public TreeMap getVariable(String variableName) throws VariableException
    {
        TreeMap variableMap = (TreeMap) super.get(variableName);
        return variableMap;
    }

    /**
     * Gets variable cached in the symboltable
     * 
     * @param variableName
     *            Name of variable. Type is either OpenMathVariable,
     *            TextVariable or NumericalVariable
     * @param date
     *            The requested date
     * @return Object with most recent date before the date given
     * @throws VariableException
     */
    public Object getValue(String variableName, Date date) throws VariableException
    {
        TreeMap variableMap = getVariable(variableName);

        if (variableMap == null || variableMap.isEmpty() == true)
        { return null; }

        Date currentDate = null;
        Iterator iterator = variableMap.keySet().iterator();
        Date inspectionDate = null;
        while (iterator.hasNext() == true)
        {
            inspectionDate = (Date) iterator.next();
            // The comparison is strict and keys ascend, so the last entry dated before the
            // requested date wins. Example: with entries at 10:00 and 11:00, asking for 10:30
            // gives the 10:00 entry, and asking for exactly 10:00 gives null.
            if (date.after(inspectionDate) == true)
            {
                currentDate = inspectionDate;
            }
        }

        // no value was stored before the given date
        if (currentDate == null)
        { return null; }

        Variable variable = (Variable) variableMap.get(currentDate);

        return variable;
    }

    /**
     * Puts a variable in the symboltable.
     * 
     * @param variableName
     *            key of the value being stored
     * @param variable
     *            the value being stored
     * @param date
     *            date indicating when this entry was created
     * @param testConditions
     *            whether the conditions of the variable should be tested
     */
    public void put(String variableName, Variable variable, Date date, boolean testConditions)
    {
        Variable previousValue;
        try
        {
            previousValue = (Variable) get(variableName);
        } catch (VariableException exception)
        {
            System.err.println("Caught exception: " + exception);
            throw new RuntimeException(exception);
        }
        // Storing a value equal to the current one is a no-op. No new date is recorded and the
        // table is not marked dirty.
        if (previousValue != null && previousValue.getValue().equals(variable.getValue()))
        { return; }

        if (testConditions == true && variable.hasConditions() == true)
            variable.testConditions();

        // Because keys are Dates in a TreeMap, versions stay sorted ascending. This is what
        // getValue and updateDB rely on.
        if (containsKey(variableName) == false)
        {
            super.put(variableName, new TreeMap()); // create a new map
        } // tree map is sorted by his natural order the dates are sorted
        // ascending
        TreeMap valueMap = (TreeMap) super.get(variableName);
        // Storing again under an identical date replaces the earlier entry for that date.
        valueMap.put(date, variable);
        setDirty(true);
    }

    /**
     * Puts a variable in the symboltable with the date for now. testing
     * conditions on variable
     * 
     * @param variableName
     *            key of the value being stored
     * @param variable
     *            the value being stored
     */
    public void put(String variableName, Variable variable)
    {
        put(variableName, variable, new Date(), true);
    }

    /**
     * writes all variable updates in this symboltable to the database.
     * 
     * @param context
     *            The (Jelly)context holding this symboltable
     */
    public void updateDB(JellyContext context)
    {
        System.err.println("DIRTY " + dirty);
        if (dirty == false)
            return;
        Collection set = this.keySet();
        Iterator iterator = set.iterator();
        String varName;
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

        while (iterator.hasNext() == true)
        {
            varName = (String) iterator.next();
            // One update expression is built per variable name, holding all of its entries newer
            // than the clean date as one sequence: (<variable/>, <variable/>).
            String xUpdateExpression = "update insert (";
            TreeMap valueMap = (TreeMap) super.get(varName);
            Iterator valueIterator = valueMap.keySet().iterator();
            Date varDate;
            boolean needToStore = false;
            while (valueIterator.hasNext() == true)
            {
                // Since dates ascend, the last entry is the newest. So this ends true exactly when
                // at least one entry is newer than the clean date.
                needToStore = false;
                varDate = (Date) valueIterator.next();
                if (varDate.after(cleanDate) == true)
                {
                    needToStore = true;
                    Variable variable = (Variable) valueMap.get(varDate);
                    xUpdateExpression = xUpdateExpression
                            + "<variable name='"
                            + escapeXml(varName)
                            + "' "
                            + "type='"
                            + escapeXml(String.valueOf(variable.getProperty("type")))
                            + "' "
                            + "date='"
                            + formatter.format(varDate)
                            + "' "
                            + "vargraphvar='"
                            + (variable.getProperty("variableGraphVariable") != null)
                            + "' "
                            + ">";
                    // Every stored variable must carry a non-null Boolean "openmath" property. XML
                    // values are written as markup too.
                    if (((Boolean) variable.getProperty("openmath")).booleanValue() == true || variable.isXMLValue())
                    {
                        // Braces are turned into character references because in XQuery element
                        // content they would start an enclosed expression.
                        xUpdateExpression += ((Node) variable.getValue()).asXML()
                                .replace("{", "&#123;").replace("}", "&#125;");
                    } else
                    {
                        xUpdateExpression += escapeXml(String.valueOf(variable.getValue()));
                    }
                    xUpdateExpression += "</variable>, ";
                }
            }
            if (needToStore == true)
            {
                TheoryGraphManager theoryGraphManager = TheoryGraphManager.getInstance();
                ContextDocument relations = theoryGraphManager.getDocument(context);
                // Ids are placed inside single-quoted XQuery string literals. Apostrophes are
                // therefore doubled and ampersands escaped.
                xUpdateExpression = xUpdateExpression.substring(0, xUpdateExpression.length() - 2)
                        + ") into doc('variables')/variables/document[@docid='"
                        + escapeStringLiteral(String.valueOf(relations.getDocID()))
                        + "']/symboltable[@name='" + escapeStringLiteral(String.valueOf(id)) + "']";
                XPathAccesObject.writeSymbolTableToDB(xUpdateExpression, context);
            }
        }
    }

    public String toString()
    {
        return id + super.toString();
    }

    /**
     * Attributes are delimited by single quotes and the text is embedded in an XQuery constructor.
     * So quotes and braces are escaped as well as markup characters.
     */
    private static String escapeXml(String text)
    {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': builder.append("&amp;"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '\'': builder.append("&apos;"); break;
                case '"': builder.append("&quot;"); break;
                case '{': builder.append("&#123;"); break;
                case '}': builder.append("&#125;"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }

    private static String escapeStringLiteral(String text)
    {
        return text.replace("&", "&amp;").replace("'", "''");
    }
}
