package com.talvitec.model.core2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A model: global properties (declaration, system), templates and queries. It is read from the
 * plain XML model file; every child element that holds text is a property of that name.
 */
public class Document extends Element {
    private final List<Template> templates = new ArrayList<>();
    private final List<Query> queries = new ArrayList<>();
    private final List<Runnable> listeners = new ArrayList<>();
    private int version = 0;

    public Document() {
        super("/document");
        // A file without a global declaration reads as an empty one.
        this.putProperty("declaration", "");
    }

    @Override
    public Document getDocument() {
        return this;
    }

    public List<Template> getTemplates() {
        return this.templates;
    }

    public List<Query> getQueries() {
        return this.queries;
    }

    /**
     * Counts the changes made to the document since it was read.
     */
    public int getVersion() {
        return this.version;
    }

    public void addChangeListener(Runnable listener) {
        this.listeners.add(listener);
    }

    void changed() {
        ++this.version;
        for (Runnable listener : this.listeners) {
            listener.run();
        }
    }

    public static Document read(InputStream in) throws IOException {
        org.w3c.dom.Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (!"document".equals(root.getTagName())) {
            throw new IOException("Not a model file: the root element is not <document>");
        }
        Document document = new Document();
        for (org.w3c.dom.Element child : children(root)) {
            switch (child.getTagName()) {
                case "template":
                    document.templates.add(readTemplate(document, child, document.templates.size() + 1));
                    break;
                case "query":
                    document.queries.add(new Query(child.getAttribute("formula"), child.getAttribute("comment")));
                    break;
                default:
                    document.putProperty(child.getTagName(), child.getTextContent());
            }
        }
        return document;
    }

    private static Template readTemplate(Document document, org.w3c.dom.Element element, int index) throws IOException {
        String xpath = "/document/template[" + index + "]";
        Template template = new Template(document, xpath, element.getAttribute("name"));
        Map<String, Location> ids = new HashMap<>();
        for (org.w3c.dom.Element child : children(element)) {
            switch (child.getTagName()) {
                case "location": {
                    Location location = new Location(template, xpath + "/location[" + (template.locations.size() + 1) + "]", child.getAttribute("name"), number(child, "x"), number(child, "y"));
                    readProperties(location, child);
                    template.locations.add(location);
                    ids.put(child.getAttribute("id"), location);
                    if ("true".equals(child.getAttribute("initial"))) {
                        template.initial = location;
                    }
                    break;
                }
                case "edge": {
                    Location source = ids.get(child.getAttribute("source"));
                    Location target = ids.get(child.getAttribute("target"));
                    if (source == null || target == null) {
                        throw new IOException("Edge of " + template.getName() + " names an unknown location");
                    }
                    Edge edge = new Edge(template, xpath + "/edge[" + (template.edges.size() + 1) + "]", child.getAttribute("name"), source, target);
                    readProperties(edge, child);
                    template.edges.add(edge);
                    break;
                }
                default:
                    template.putProperty(child.getTagName(), child.getTextContent());
            }
        }
        return template;
    }

    private static void readProperties(Element owner, org.w3c.dom.Element element) {
        for (org.w3c.dom.Element child : children(element)) {
            owner.putProperty(child.getTagName(), child.getTextContent());
        }
    }

    private static int number(org.w3c.dom.Element element, String attribute) {
        String text = element.getAttribute(attribute);
        return text.isEmpty() ? 0 : Integer.parseInt(text.trim());
    }

    private static List<org.w3c.dom.Element> children(org.w3c.dom.Element element) {
        List<org.w3c.dom.Element> list = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof org.w3c.dom.Element) {
                list.add((org.w3c.dom.Element) node);
            }
        }
        return list;
    }
}
