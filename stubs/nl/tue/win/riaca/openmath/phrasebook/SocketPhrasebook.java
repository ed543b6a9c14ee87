/*
 * Stand-in for the RIACA socket phrasebooks of the GAP and Mathematica servers,
 * which can't be had here: instead of sending the OpenMath object to a server
 * at host and port, perform("EVAL", ...) evaluates it in-process. It knows
 * OMI, OMF, arith1 plus/minus/times/divide/power/unary_minus, relation1
 * eq/neq/lt/gt/leq/geq and logic1 and/or/not/true/false, and answers an OMOBJ
 * in the OpenMath namespace; anything else is a PhrasebookException.
 */
package nl.tue.win.riaca.openmath.phrasebook;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SocketPhrasebook {

    public static final String OPENMATH = "http://www.openmath.org/OpenMath";

    protected String host;

    protected int port;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Evaluates the request in this process and never contacts the server set by setHost and
     * setPort, unlike the RIACA phrasebook, which sends it to a GAP or Mathematica server. Here
     * only EVAL with one argument is accepted.
     */
    public String perform(String command, Vector arguments) throws PhrasebookException {
        if (!"EVAL".equals(command) || arguments.size() != 1)
            throw new PhrasebookException("Unknown request " + command + " " + arguments);
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader("" + arguments.get(0)))).getDocumentElement();
        } catch (Exception e) {
            throw new PhrasebookException("Not an OpenMath object: " + e.getMessage());
        }
        if ("OMOBJ".equals(root.getLocalName()))
            root = children(root).get(0);
        Object value = evaluate(root);
        String result;
        if (value instanceof Boolean)
            result = "<OMS cd=\"logic1\" name=\"" + value + "\"/>";
        else if (value instanceof Long)
            result = "<OMI>" + value + "</OMI>";
        else
            result = "<OMF dec=\"" + value + "\"/>";
        return "<OMOBJ xmlns=\"" + OPENMATH + "\">" + result + "</OMOBJ>";
    }

    protected List<Element> children(Element element) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element)
                children.add((Element) node);
        return children;
    }

    protected Object evaluate(Element element) throws PhrasebookException {
        String name = element.getLocalName();
        if ("OMI".equals(name))
            return Long.valueOf(element.getTextContent().trim());
        if ("OMF".equals(name))
            return number(Double.parseDouble(element.getAttribute("dec")));
        if ("OMS".equals(name) && "logic1".equals(element.getAttribute("cd"))
                && ("true".equals(element.getAttribute("name")) || "false".equals(element.getAttribute("name"))))
            return Boolean.valueOf(element.getAttribute("name"));
        if (!"OMA".equals(name))
            throw new PhrasebookException("Cannot evaluate " + name);
        List<Element> children = children(element);
        Element operator = children.get(0);
        String symbol = operator.getAttribute("cd") + "." + operator.getAttribute("name");
        List<Object> arguments = new ArrayList<Object>();
        for (Element child : children.subList(1, children.size()))
            arguments.add(evaluate(child));
        if (symbol.startsWith("logic1.")) {
            if (!"logic1.and".equals(symbol) && !"logic1.or".equals(symbol) && !("logic1.not".equals(symbol) && arguments.size() == 1))
                throw new PhrasebookException("Unknown symbol " + symbol);
            boolean result = "logic1.and".equals(symbol);
            for (Object argument : arguments) {
                if (!(argument instanceof Boolean))
                    throw new PhrasebookException("Not a truth value: " + argument);
                if ("logic1.and".equals(symbol))
                    result &= (Boolean) argument;
                else if ("logic1.or".equals(symbol))
                    result |= (Boolean) argument;
                else
                    result = !(Boolean) argument;
            }
            return result;
        }
        for (Object argument : arguments)
            if (!(argument instanceof Number))
                throw new PhrasebookException("Not a number: " + argument);
        if ("arith1.unary_minus".equals(symbol) && arguments.size() == 1)
            return subtract(0L, (Number) arguments.get(0));
        if (arguments.size() < 1)
            throw new PhrasebookException("No arguments for " + symbol);
        Number first = (Number) arguments.get(0);
        if ("arith1.plus".equals(symbol) || "arith1.times".equals(symbol)) {
            Number result = first;
            for (Object argument : arguments.subList(1, arguments.size()))
                result = "arith1.plus".equals(symbol) ? add(result, (Number) argument) : multiply(result, (Number) argument);
            return result;
        }
        if (arguments.size() != 2)
            throw new PhrasebookException("Wrong number of arguments for " + symbol);
        Number second = (Number) arguments.get(1);
        double a = first.doubleValue(), b = second.doubleValue();
        if ("arith1.minus".equals(symbol))
            return subtract(first, second);
        if ("arith1.divide".equals(symbol)) {
            if (b == 0)
                throw new PhrasebookException("Division by zero");
            return number(a / b);
        }
        if ("arith1.power".equals(symbol))
            return number(Math.pow(a, b));
        if ("relation1.eq".equals(symbol))
            return a == b;
        if ("relation1.neq".equals(symbol))
            return a != b;
        if ("relation1.lt".equals(symbol))
            return a < b;
        if ("relation1.gt".equals(symbol))
            return a > b;
        if ("relation1.leq".equals(symbol))
            return a <= b;
        if ("relation1.geq".equals(symbol))
            return a >= b;
        throw new PhrasebookException("Unknown symbol " + symbol);
    }

    /**
     * An integral value within the range of long is a Long, anything else a Double.
     */
    protected Number number(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 9.0E18)
            return Long.valueOf((long) value);
        return Double.valueOf(value);
    }

    protected Number add(Number a, Number b) {
        if (a instanceof Long && b instanceof Long)
            return Math.addExact(a.longValue(), b.longValue());
        return number(a.doubleValue() + b.doubleValue());
    }

    protected Number subtract(Number a, Number b) {
        if (a instanceof Long && b instanceof Long)
            return Math.subtractExact(a.longValue(), b.longValue());
        return number(a.doubleValue() - b.doubleValue());
    }

    protected Number multiply(Number a, Number b) {
        if (a instanceof Long && b instanceof Long)
            return Math.multiplyExact(a.longValue(), b.longValue());
        return number(a.doubleValue() * b.doubleValue());
    }
}
