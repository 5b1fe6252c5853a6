/*
 * Wraps an XmlPull serializer with helpers that write whole elements, text or attributes and
 * rethrow checked IOExceptions as RuntimeExceptions. Typed values are turned into text first, with
 * floats, doubles and dates going through WebserviceUtils formatters. Nested elements are opened
 * with startNode and ended with closeNode, which pops the name from the stack kept in
 * openNodeTree, so each closeNode must pair with an earlier startNode. Attributes must be added
 * right after a start tag, before any text or child.
 */
package com.zenmeren.commons.xml;

import android.util.Xml;

import com.zenmeren.commons.utils.WebserviceUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class SimpleXMLSerializer {

    /**
     * Stack of open element names; the last entry is the innermost element and tells closeNode
     * which tag to end.
     */
    private ArrayList<String> openNodeTree = new ArrayList<>();

    private XmlSerializer serializer;

    public SimpleXMLSerializer(XmlSerializer serializer) {
        this.serializer = serializer;
    }

    /**
     * Builds a platform serializer writing to the stream in the given encoding; any setup failure
     * is rethrown unchecked.
     */
    public SimpleXMLSerializer(OutputStream out, String encoding) {
        this.serializer = Xml.newSerializer();
        try {
            this.serializer.setOutput(out, encoding);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public SimpleXMLSerializer(Writer writer) {
        this.serializer = Xml.newSerializer();
        try {
            this.serializer.setOutput(writer);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Must come before any node is written; the declaration is written with standalone set to
     * true.
     */
    public void startDocument(String encoding) {
        try {
            serializer.startDocument("UTF-8", true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void endDocument() {
        try {
            this.serializer.endDocument();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only valid while a start tag is still open, i.e. after startNode and before any text or
     * child; no namespace is used.
     */
    public void addAttribute(String name, String value) {
        try {
            this.serializer.attribute(null, name, value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null value is handed to the serializer as a null string rather than converted.
     */
    public void addAttribute(String name, Integer value) {
        try {
            this.serializer.attribute(null, name, value != null ? value.toString() : null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void addAttribute(String name, Long value) {
        try {
            this.serializer.attribute(null, name, value != null ? value.toString() : null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a complete element in one call; a null value gives an element with no content.
     */
    public void createNode(String name, String value) {
        try {
            this.serializer.startTag(null, name);
            if (value != null)
                this.serializer.text(value);
            this.serializer.endTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as createNode but the content goes into a CDATA section, so markup characters in value
     * are written as-is rather than escaped.
     */
    public void createCDATANode(String name, String value) {
        try {
            this.serializer.startTag(null, name);
            if (value != null)
                this.serializer.cdsect(value);
            this.serializer.endTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void createNode(String name, Integer value) {
        try {
            this.serializer.startTag(null, name);
            if (value != null)
                this.serializer.text(value.toString());
            this.serializer.endTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes text into the currently open element without a tag of its own; null writes nothing.
     */
    public void createTextNode(String value) {
        try {
            if (value != null)
                this.serializer.text(value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Any non-null object is written through its toString.
     */
    public void createTextNode(Object value) {
        try {
            if (value != null)
                this.serializer.text(value.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void createNode(String name, Long value) {
        try {
            this.serializer.startTag(null, name);
            if (value != null)
                this.serializer.text(value.toString());
            this.serializer.endTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The text comes from WebserviceUtils.formatFloat, not Float.toString.
     */
    public void createNode(String name, Float value) {
        try {
            this.serializer.startTag(null, name);
            if (value != null)
                this.serializer.text(WebserviceUtils.formatFloat(value));
            this.serializer.endTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void createNode(String name, Double value) {
        try {
            this.serializer.startTag(null, name);
            if (value != null)
                this.serializer.text(WebserviceUtils.formatDouble(value));
            this.serializer.endTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the literal words "true" or "false".
     */
    public void createNode(String name, Boolean value) {
        try {
            this.serializer.startTag(null, name);
            if (value != null)
                this.serializer.text(value ? "true" : "false");
            this.serializer.endTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void createWsDateNode(String name, Date value) {
        try {
            this.serializer.startTag(null, name);
            if (value != null)
                this.serializer.text(WebserviceUtils.formatWSDate(value));
            this.serializer.endTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Differs from createWsDateNode only in using formatWSDateTime for the text.
     */
    public void createWsDateTimeNode(String name, Date value) {
        try {
            this.serializer.startTag(null, name);
            if (value != null)
                this.serializer.text(WebserviceUtils.formatWSDateTime(value));
            this.serializer.endTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void startNode(String name) {
        try {
            this.serializer.startTag(null, name);
            // The name is pushed only after startTag succeeds, so a failed start leaves the stack
            // unchanged.
            this.openNodeTree.add(name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void closeNode() {
        try {
            // Ends the innermost element opened by startNode, e.g. startNode("a"), startNode("b"),
            // then closeNode ends b and the next call ends a; with nothing open, get at index -1
            // throws an IndexOutOfBoundsException, which the catch does not handle.
            String name = this.openNodeTree.get(this.openNodeTree.size() - 1);
            // The name is popped before endTag, so it is dropped from the stack even if endTag
            // fails.
            this.openNodeTree.remove(this.openNodeTree.size() - 1);
            this.serializer.endTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
