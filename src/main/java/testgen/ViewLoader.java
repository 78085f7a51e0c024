package testgen;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds components from an XML layout on the class path. A tag is a javax.swing class name
 * without its J, or the class attribute names a class. A child is added with its constraint
 * attribute (a scroll pane's child is its view). field injects the component into the simulator's
 * field, id makes it findable, action binds the simulator's action field, layout is border, box
 * (vertical) or grid (one row); other attributes set bean properties.
 */
public class ViewLoader {
    private static final Set<String> RESERVED = Set.of("class", "field", "id", "action", "layout", "constraint");
    private final SimulatorPanel panel;
    private final HashMap<String, Object> named = new HashMap<>();

    public ViewLoader(SimulatorPanel panel) {
        this.panel = panel;
    }

    /** Builds the layout to fill parent. */
    public void insert(String resource, Container parent) {
        parent.setLayout(new BorderLayout());
        parent.add((JComponent) this.render(resource));
    }

    /** The component with that id or field name. */
    public Object find(String name) {
        return this.named.get(name);
    }

    /** Builds the layout and returns its root, added nowhere. */
    public Object render(String resource) {
        try (InputStream in = ViewLoader.class.getResourceAsStream("/" + resource)) {
            return this.build(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot build " + resource, e);
        }
    }

    private JComponent build(Element element) throws Exception {
        String type = element.getAttribute("class");
        JComponent component = (JComponent) Class.forName(type.isEmpty() ? "javax.swing.J" + element.getTagName() : type).getDeclaredConstructor().newInstance();
        String layout = element.getAttribute("layout");
        if (!layout.isEmpty()) {
            component.setLayout(layout.equals("border") ? new BorderLayout() : layout.equals("box") ? new BoxLayout(component, BoxLayout.Y_AXIS) : new GridLayout(1, 0));
        }
        // bound first, so a text attribute overrides the action's name
        if (element.hasAttribute("action")) {
            ((AbstractButton) component).setAction((Action) this.field(element.getAttribute("action")).get(this.panel));
        }
        for (int i = 0; i < element.getAttributes().getLength(); ++i) {
            Node attribute = element.getAttributes().item(i);
            if (!RESERVED.contains(attribute.getNodeName())) {
                this.setProperty(component, attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                JComponent child = this.build((Element) node);
                if (component instanceof JScrollPane) {
                    ((JScrollPane) component).setViewportView(child);
                } else {
                    String constraint = ((Element) node).getAttribute("constraint");
                    component.add(child, constraint.isEmpty() ? null : constraint);
                }
            }
        }
        if (element.hasAttribute("field")) {
            this.field(element.getAttribute("field")).set(this.panel, component);
            this.named.put(element.getAttribute("field"), component);
        }
        if (element.hasAttribute("id")) {
            this.named.put(element.getAttribute("id"), component);
        }
        return component;
    }

    /** The simulator's field, in its class or a superclass, of any visibility. */
    private Field field(String name) throws NoSuchFieldException {
        for (Class<?> type = this.panel.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private void setProperty(Object bean, String name, String text) throws Exception {
        for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
            if (property.getName().equals(name) && property.getWriteMethod() != null) {
                PropertyEditor editor = PropertyEditorManager.findEditor(property.getPropertyType());
                editor.setAsText(text);
                property.getWriteMethod().invoke(bean, editor.getValue());
                return;
            }
        }
        throw new IllegalArgumentException("No property " + name + " on " + bean.getClass().getName());
    }
}
