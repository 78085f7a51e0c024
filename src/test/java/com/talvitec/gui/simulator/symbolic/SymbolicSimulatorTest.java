package com.talvitec.gui.simulator.symbolic;

import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.*;
import static testgen.Fixture.*;

import com.talvitec.gui.SystemInspector;
import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.stream.IntStream;
import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.jupiter.api.*;
import testgen.*;

class SymbolicSimulatorTest {
    final String T = "Sender.send Receiver.recv,Sender.back";
    SystemInspector in;
    SymbolicSimulator s;

    @BeforeEach
    void init() throws Exception {
        String g = "<location id=\"g\"";
        in = open(example().replace("clock c;", "clock c, d;").replace(g, "<edge name=\"tick\" source=\"w\" target=\"w\"/>" + g));
        s = in.symbolic;
    }

    void go(Runnable r) throws Exception {
        run(r);
        settle(in);
    }

    void go(Action a) throws Exception {
        go(() -> a.actionPerformed(null));
    }

    void key(String k) throws Exception {
        go(s.getActionMap().get(s.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(k))));
    }

    void sel(String n) throws Exception {
        go(() -> s.choiceList.setSelectedIndex(IntStream.range(0, s.choices.getSize()).filter(i -> s.choices.get(i).getEdges()[0].getEdge().getName().equals(n)).sum()));
    }

    void step(String n) throws Exception {
        sel(n);
        go(s.stepAction);
    }

    void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 99 && !edt(c); i++) Thread.sleep(50);
        settle(in);
        assertTrue(edt(c));
    }

    String tr() {
        return IntStream.range(1, s.traceModel.getSize()).filter(i -> i % 2 > 0).mapToObj(i -> Arrays.stream(s.traceModel.getTransition(i).getEdges()).map(Object::toString).collect(joining(" "))).collect(joining(","));
    }

    String view(String n) throws Exception {
        var f = ProcessView.class.getDeclaredField(n);
        f.setAccessible(true);
        String r = "";
        for (ProcessDisplayPanel p : s.processDisplayPanel) {
            Object o = f.get(p.view);
            r += (o == null ? "-" : o.getClass().getMethod("getName").invoke(o)) + " ";
        }
        return r;
    }

    String rows() {
        return Collections.list(((DefaultMutableTreeNode) s.variableTree.getModel().getRoot()).children()).stream().map(Object::toString).collect(joining(";"));
    }

    int sel() {
        return s.traceList.getSelectedIndex();
    }

    static AbstractButton button(Container c, Action a) {
        AbstractButton b = null;
        for (Component k : c.getComponents())
            b = b != null ? b : k instanceof AbstractButton && ((AbstractButton) k).getAction() == a ? (AbstractButton) k : button((Container) k, a);
        return b;
    }

    static int px(JComponent v, double x, double y) throws Exception {
        return edt(() -> {
            BufferedImage im = new BufferedImage(400, 400, 1);
            v.setSize(v.getPreferredSize());
            v.paint(im.getGraphics());
            return im.getRGB((int) x, (int) y) & 0xffffff;
        });
    }

    @Test
    void showsAndSteps() throws Exception {
        // job 1: state, choices, zone, edge marks, Step (button, Enter), chart
        assertEquals("idle wait ", view("location"));
        assertEquals(2, s.choices.getSize());
        assertTrue(rows().matches("x = 0;.*;c in \\[0, 5\\];d in \\[0, 5\\]"));
        sel("tick");
        assertEquals("- tick ", view("edge"));
        sel("send");
        assertEquals("send recv ", view("edge"));
        go(() -> button(s, s.stepAction).doClick(0));
        assertEquals("sent got back - ", view("location") + view("edge"));
        assertTrue(rows().endsWith("c in [2, \u221e);d in [2, \u221e)"));
        key("ENTER");
        assertEquals(T, tr());
        assertEquals(4, s.msc.getComponentPopupMenu().getComponentCount());
        int r = edt(() -> s.msc.getPreferredSize().height / 6);
        assertEquals(0, px(s.msc, 6 * r, 2.5 * r));
        assertEquals(0xffffff, px(s.msc, 6 * r, 3.5 * r));
    }

    @Test
    void navigates() throws Exception {
        // job 2: Prev, Next, First, Last, choice keys, the overwrite question
        step("send");
        step("back");
        go(s.prevAction);
        assertEquals(3, sel());
        go(s.prevAction);
        go(s.nextAction);
        assertEquals(3, sel());
        go(s.firstAction);
        assertEquals("0 false send recv ", sel() + " " + s.prevAction.isEnabled() + " " + view("edge"));
        go(s.lastAction);
        assertEquals("4 false", sel() + " " + s.nextAction.isEnabled());
        go(s.firstAction);
        key("X");
        key("X");
        key("Z");
        assertEquals(0, s.choiceList.getSelectedIndex());
        key("X");
        assertEquals(1, s.choiceList.getSelectedIndex());
        answer = false;
        go(s.stepAction);
        assertEquals("[This overwrites the rest of the trace. Continue?]", "" + questions);
        assertEquals(T, tr());
        answer = true;
        go(() -> s.choiceList.dispatchEvent(new MouseEvent(s.choiceList, 500, 0, 0, 1, 1, 2, false)));
        assertEquals(3, s.traceModel.getSize());
        assertEquals(2, sel());
    }

    @Test
    void runsAndReplays() throws Exception {
        // job 3: Random and Replay at the slider's speed, and stopping, also when choices cannot be evaluated
        go(() -> s.slider.setValue(60));
        go(s.randomAction);
        assertEquals(64, s.caller.getDelay());
        until(() -> s.traceModel.getSize() >= 5);
        go(() -> { if (s.caller != null) s.randomAction.actionPerformed(null); });
        assertNull(s.caller);
        String t = tr();
        go(s.firstAction);
        go(() -> s.slider.setValue(120));
        go(s.replayAction);
        assertEquals(4096, s.caller.getDelay());
        go(() -> s.slider.setValue(60));
        assertEquals(64, s.caller.getDelay());
        key("SPACE");
        assertNull(s.caller);
        go(s.replayAction);
        until(() -> s.caller == null);
        assertEquals(s.traceModel.getSize() - 1, sel());
        assertEquals(t, tr());
        go(s.firstAction);
        answer = false;
        go(s.randomAction);
        until(() -> s.caller == null);
        assertEquals(1, questions.size());
        assertEquals(t, tr());
        in = open("<document><declaration>int arr[2]; int n;</declaration><template name=\"P\"><location id=\"a\" name=\"a\" initial=\"true\"/><edge name=\"e\" source=\"a\" target=\"a\"><guard>arr[n] == 0</guard><assignment>n = n + 1</assignment></edge></template><system>system P;</system></document>");
        s = in.symbolic;
        go(() -> s.slider.setValue(60));
        go(s.randomAction);
        until(() -> s.caller == null);
        assertEquals("[Cannot evaluate: Array index out of range: 2]", "" + messages);
    }

    @Test
    void savesAndLoads() throws Exception {
        // job 4: Save, Load, a file that is no trace
        Path p = Files.createTempFile("t", ".xtr");
        TraceFileChooser c = new TraceFileChooser(in) {
            public boolean showOpenDialog(String t) { return true; }
            public boolean showSaveDialog(String t, String e) { return true; }
        };
        c.file = p.toFile();
        var f = SymbolicSimulator.class.getDeclaredField("traceFile");
        f.setAccessible(true);
        f.set(s, c);
        step("send");
        step("back");
        go(s.saveTraceAction);
        assertEquals("0:0 1:1\n0:1\n", Files.readString(p));
        go(s.firstAction);
        step("tick");
        go(s.loadTraceAction);
        assertEquals(T, tr());
        assertEquals(4, sel());
        Files.writeString(p, "0:0 1:1\n1:0\n");
        go(s.loadTraceAction);
        assertEquals("[This is not a valid trace file.]", "" + messages);
        assertEquals(T, tr());
    }

    @Test
    void marksVisitedAndCovers() throws Exception {
        // job 5: visited marks follow the selection; coverage runs take new edges
        go(() -> in.markVisited.doClick(0));
        go(s.coverageAction);
        step("tick");
        go(() -> s.slider.setValue(60));
        go(s.randomAction);
        until(() -> s.caller == null);
        assertEquals("Receiver.tick," + T, tr());
        ProcessView v = s.processDisplayPanel[0].view;
        double z = s.processDisplayPanel[0].getZoom();
        assertEquals(0x5a8ce6, px(v, 210 * z, 50 * z));
        go(s.firstAction);
        assertEquals(0xffffff, px(v, 210 * z, 50 * z));
        go(s.lastAction);
        go(() -> in.markVisited.doClick(0));
        assertEquals(0xffffff, px(v, 210 * z, 50 * z));
    }

    @Test
    void changesViews() throws Exception {
        // job 6: full-zone view, visible variables and processes
        go(s.viewFullDBMAction);
        assertTrue(rows().endsWith("c in [0, 5];c - d <= 0;d in [0, 5];d - c <= 0"));
        s.variableTree.visible[0] = false;
        go(s.viewFullDBMAction);
        assertTrue(rows().matches("a\\[0\\] = 0;.*;c in \\[0, 5\\];d in \\[0, 5\\]"));
        step("send");
        assertTrue(rows().startsWith("a[0] = 0;"));
        go(() -> s.setProcessVisibility(new boolean[] {true, false}));
        go(() -> in.tabs.setSelectedComponent(in.concrete));
        go(() -> in.tabs.setSelectedComponent(s));
        assertEquals("[true, false]", Arrays.toString(s.getProcessVisibility()));
    }
}
