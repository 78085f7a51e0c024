package testgen;

import static org.junit.jupiter.api.Assertions.*;

import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.yggdrasil.Yggdrasil;
import com.talvitec.model.core2.*;

import java.awt.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;
import org.junit.jupiter.api.Test;

class TestCaseBuilderTest {
    public static class Ui extends BasicOptionPaneUI {
        static final List<Object> said = new ArrayList<>();

        public static ComponentUI createUI(JComponent c) {
            said.add(((JOptionPane) c).getMessage());
            return new Ui();
        }
    }

    static {
        UIManager.put("OptionPaneUI", Ui.class.getName());
    }

    static SystemInspector i;
    static Yggdrasil y;

    static void open(String xml) throws Exception {
        i = Fixture.open(xml);
        y = i.verifier;
        Ui.said.clear();
    }

    static List<Object> act(Action a) throws Exception {
        Fixture.run(() -> a.actionPerformed(null));
        Fixture.settle(i);
        return Arrays.asList(y.resultModel.toArray());
    }

    static String total() {
        return ((JLabel) ((BorderLayout) y.getLayout()).getLayoutComponent(BorderLayout.SOUTH)).getText();
    }

    static List<Object> assignments() {
        List<Object> l = new ArrayList<>();
        for (Template t : i.document.getTemplates()) {
            for (Edge e : t.getEdges()) {
                l.add(e.getPropertyValue("assignment"));
            }
        }
        return l;
    }

    // Jobs 1 and 6: Run Queries lists each query's result in order and prints the simulated run.
    @Test
    void runQueriesListsEachResultAndPrintsTheSimulation() throws Exception {
        open(Fixture.example());
        PrintStream o = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        List<Object> l;
        try {
            l = act(y.runQueriesAction);
        } finally {
            System.setOut(o);
        }
        assertEquals(List.of("received: Trace coverage: 2/3", "never: Property is not satisfied.", "bad: Error... Unknown identifier: y", "run: Not verified... simulated"), l);
        assertEquals("Total coverage: 2/3", total());
        assertTrue(b.toString().contains("traceSMC: S simulate [<=10] { x }\ntrans: 0\n(Sender.idle Receiver.wait) values [0, 0, 0, 0, 0, 0, 0] clocks [0, 0] time 0\nEdge null\ntrans: 1\n(Sender.sent Receiver.got) values [1, 0, 1, 0, 0, 0, 1] clocks [0, "), b.toString());
    }

    // Job 2: depth search adds cases while coverage grows and restores the declaration.
    @Test
    void depthSearchAddsCasesWhileCoverageGrows() throws Exception {
        open(Fixture.example());
        Object d = i.document.getPropertyValue("declaration");
        Fixture.run(() -> y.depth.setValue(1));
        assertEquals(List.of("Depth search 1: Trace coverage: 2/3", "Depth search 2: Trace coverage: 2/3"), act(y.depthSearchAction));
        Fixture.run(() -> y.depth.setValue(2));
        assertEquals("Depth search 1: Trace coverage: 3/3", act(y.depthSearchAction).get(2));
        assertEquals(3, y.resultModel.results.size());
        assertEquals("Total coverage: 3/3", total());
        assertEquals(d, i.document.getPropertyValue("declaration"));
    }

    // Job 3: single step queries the uncovered edges deepest layer first and restores assignments.
    @Test
    void singleStepCoversTheUncoveredEdges() throws Exception {
        open(Fixture.example());
        List<Object> a = assignments();
        assertEquals(List.of("Single step 1: Trace coverage: 3/3"), act(y.singleStepAction));
        assertEquals(a, assignments());
        assertEquals(1, act(y.singleStepAction).size());
        // An edge whose source no path reaches is queried last, and not found.
        open(Fixture.example().replace("<location id=\"g\"", "<location id=\"z\" name=\"z\"/><edge source=\"z\" target=\"w\"/><location id=\"g\""));
        assertEquals(List.of("Single step 1: Trace coverage: 3/4", "Single step 2: Property is not satisfied."), act(y.singleStepAction));
    }

    // Jobs 2 and 3: without __reach__ / __single__, or any global declaration, the dialog names the
    // declaration; edits are undone.
    @Test
    void missingCountersShowTheirDialogs() throws Exception {
        open(Fixture.example().replace("int __reach__ = 0; int __single__ = 0;", ""));
        Object d = i.document.getPropertyValue("declaration");
        List<Object> a = assignments();
        act(y.depthSearchAction);
        act(y.singleStepAction);
        assertEquals(List.of("To do Depth search you have to add the following to global declarations:\n\nint __reach__=0;", "To do Single step you have to add the following to global declarations:\n\nint __single__=0;"), Ui.said.subList(0, 2));
        assertEquals(d, i.document.getPropertyValue("declaration"));
        assertEquals(a, assignments());
        assertEquals("Total coverage: 0/3", total());
        open("<document><template name=\"P\"><declaration>int n;</declaration><location id=\"a\" name=\"a\" initial=\"true\"/><edge source=\"a\" target=\"a\"><assignment>n = 1</assignment></edge></template><system>system P;</system></document>");
        assertEquals(1, act(y.depthSearchAction).size());
        assertEquals(List.of("To do Depth search you have to add the following to global declarations:\n\nint __reach__=0;"), Ui.said);
        assertEquals("", i.document.getPropertyValue("declaration"));
    }

    // Job 4: Save writes a file per case with prefix, exit/edge/enter code, infix and postfix.
    @Test
    void saveWritesOneFilePerCase() throws Exception {
        open(Fixture.example());
        Fixture.run(() -> y.depth.setValue(1));
        act(y.depthSearchAction);
        act(y.singleStepAction);
        Path d = Files.createTempDirectory("cases");
        Fixture.run(() -> y.builder.writeCases(d.toFile(), y.resultModel.results));
        String s = "begin();\nenter(0);\nsend(0, 5);\n";
        String[] f = d.toFile().list();
        Arrays.sort(f);
        assertArrayEquals(new String[] {"case-000.txt", "case-001.txt", "case-002.txt"}, f);
        assertEquals(s + "end(1);\n", Files.readString(d.resolve(f[1])));
        assertEquals(s + "leave(1);\nback();\nenter(1);\nend(1);\n", Files.readString(d.resolve(f[2])));
        RuntimeException e = assertThrows(RuntimeException.class, () -> Fixture.run(() -> y.builder.writeCases(new File(d.toFile(), "no/such"), y.resultModel.results)));
        assertTrue(e.getMessage().startsWith("Unable to open file for writing: "));
    }

    // Job 4: an unknown name is listed in the issues tab before the issue dialog.
    @Test
    void saveListsUnknownNamesAsIssues() throws Exception {
        open(Fixture.example().replace("end($(x))", "end($(zz))"));
        act(y.singleStepAction);
        Path d = Files.createTempDirectory("cases");
        assertThrows(HeadlessException.class, () -> Fixture.run(() -> y.builder.writeCases(d.toFile(), y.resultModel.results)));
        assertEquals(1, i.editor.issues.getRowCount());
        assertEquals("Variable not found: zz", i.editor.issues.getValueAt(0, 1));
        assertEquals("/document/system", i.editor.issues.getValueAt(0, 2));
        assertTrue(Ui.said.get(0).toString().startsWith("There were some variable parsing issues"));
    }

    // Job 5: Reset Coverage starts coverage over, so single step finds the edges again.
    @Test
    void resetCoverageStartsOver() throws Exception {
        open(Fixture.example());
        act(y.singleStepAction);
        act(y.resetCoverageAction);
        assertEquals("Total coverage: 0/3", total());
        assertEquals(2, act(y.singleStepAction).size());
        assertEquals("Total coverage: 3/3", total());
    }
}
