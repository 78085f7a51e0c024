package testgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talvitec.gui.SystemInspector;
import com.talvitec.model.system.TalvitecSystem;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SystemInspectorTest {
    @Test
    void opensEachTabOnTheModel() throws Exception {
        SystemInspector inspector = Fixture.open();
        assertEquals(4, inspector.tabs.getTabCount());
        assertSame(inspector.symbolic, inspector.tabs.getSelectedComponent());
        assertEquals(2, ((TalvitecSystem) inspector.registry.repository().get()).getNoOfProcesses());
        assertEquals(2, inspector.symbolic.processDisplayPanel.length);
        Fixture.run(() -> inspector.tabs.setSelectedComponent(inspector.concrete));
        Fixture.settle(inspector);
        assertEquals(2, inspector.concrete.processDisplayPanel.length);
        assertEquals(1, inspector.concrete.traceModel.getSize());
        // A system set after the tabs were built replaces the symbolic tab's panels.
        Fixture.run(() -> inspector.registry.repository().set(inspector.engine.getSystem(inspector.document, new ArrayList())));
        Fixture.run(() -> inspector.tabs.setSelectedComponent(inspector.symbolic));
        Fixture.settle(inspector);
        assertEquals(2, inspector.symbolic.mainArea.getComponentCount());
    }

    @Test
    void reloadAfterAnEditListsTheProblem() throws Exception {
        SystemInspector inspector = Fixture.open();
        Fixture.run(() -> inspector.document.setProperty("declaration", "int x = y;"));
        Fixture.run(() -> inspector.tabs.setSelectedComponent(inspector.concrete));
        Fixture.run(() -> inspector.tabs.setSelectedComponent(inspector.symbolic));
        Fixture.settle(inspector);
        assertNull(inspector.registry.repository().get());
        assertEquals("Unknown identifier: y", inspector.editor.issues.getValueAt(0, 1));
        assertEquals("/document/declaration", inspector.editor.issues.getValueAt(0, 2));
        assertEquals(0, inspector.symbolic.mainArea.getComponentCount());
    }
}
