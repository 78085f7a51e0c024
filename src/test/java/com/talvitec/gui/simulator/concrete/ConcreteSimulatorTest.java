package com.talvitec.gui.simulator.concrete;

import static org.junit.jupiter.api.Assertions.*;

import com.talvitec.gui.SystemInspector;
import com.talvitec.model.system.concrete.*;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.*;
import java.util.concurrent.Callable;
import javax.swing.*;
import javax.swing.tree.TreeNode;
import org.junit.jupiter.api.Test;
import testgen.Fixture;

class ConcreteSimulatorTest {
    SystemInspector in;
    ConcreteSimulator c;

    void open(String xml) throws Exception {
        in = Fixture.open(xml);
        c = in.concrete;
        Fixture.run(() -> in.tabs.setSelectedComponent(c));
        Fixture.settle(in);
    }

    <T> T on(Callable<T> b) throws Exception {
        T t = Fixture.edt(b);
        Fixture.settle(in);
        return t;
    }

    int act(Action a) throws Exception {
        return on(() -> {
            a.actionPerformed(null);
            return c.traceList.getSelectedIndex();
        });
    }

    void fire(String d) throws Exception {
        on(() -> {
            c.choiceViewModel.setSelectedEdges(c.choiceViewModel.transitions[0].getEdges());
            if (d != null) c.setDelay(new BigDecimal(d));
            c.fireTransitionAction.actionPerformed(null);
            return 0;
        });
    }

    String rows() throws Exception {
        return on(() -> {
            List<Object> r = new ArrayList<>();
            TreeNode t = (TreeNode) c.variableTree.getModel().getRoot();
            for (int i = 0; i < t.getChildCount(); i++) r.add(t.getChildAt(i));
            return r.toString();
        });
    }

    String text(int i) throws Exception {
        return on(() -> ((JLabel) c.traceList.getCellRenderer().getListCellRendererComponent(c.traceList, c.traceModel.getElementAt(i), i, false, false)).getText());
    }

    void two() throws Exception {
        open(Fixture.example());
        fire("3");
        fire("1");
    }

    String offered() {
        ConcreteTransition t = c.choiceViewModel.transitions[0];
        return Arrays.toString(t.getEdges()) + t.getStartSelect().getValue() + "," + t.getEndSelect().getValue();
    }

    Object f(String n) throws Exception {
        Field f = ConcreteSimulator.class.getDeclaredField(n);
        f.setAccessible(true);
        return f.get(c);
    }

    static void is(String e, Object v) {
        assertTrue(new BigDecimal(e).compareTo((BigDecimal) v) == 0, v + " is not " + e);
    }

    static boolean sel(Action a) {
        return Boolean.TRUE.equals(a.getValue(Action.SELECTED_KEY));
    }

    int at() throws Exception {
        return on(() -> c.traceList.getSelectedIndex());
    }

    // Job 1: initial state, offered windows, firing a chosen step after a typed delay, a delay the guard refuses.
    @Test
    void firesAChosenStep() throws Exception {
        open(Fixture.example());
        assertEquals("[x = 0, a[0] = 0, a[1] = 0, a[2] = 0, __reach__ = 0, __single__ = 0, Sender.n = 0, c = 0, time = 0]", rows());
        assertEquals("[Sender.send, Receiver.recv]2,5", offered());
        int h = c.msc.getPreferredSize().height;
        JFormattedTextField d = ((JSpinner.DefaultEditor) ((JSpinner) f("delaySpinner")).getEditor()).getTextField();
        on(() -> {
            d.selectAll();
            d.getKeymap().getDefaultAction().actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, "3"));
            d.commitEdit();
            return 0;
        });
        fire(null);
        assertEquals(2, at());
        is("3", c.getCurrentTime());
        assertEquals("Sender.send, Receiver.recv", text(1));
        assertEquals("(Sender.sent, Receiver.got) @ 3", text(2));
        assertEquals("[x = 1, a[0] = 0, a[1] = 1, a[2] = 0, __reach__ = 0, __single__ = 0, Sender.n = 1, c = 3, time = 3]", rows());
        assertEquals("[Sender.back]0,null", offered());
        assertEquals(2 * h, c.msc.getPreferredSize().height);
        act(c.firstAction);
        fire("1");
        assertEquals("[Cannot evaluate: The guard does not allow a delay of 1]", "" + Fixture.messages);
    }

    // Job 2: Prev, Next, First, Last with the recorded delays, time and delay spinners, Reset.
    @Test
    void navigatesSeeksAndResetsTheDelay() throws Exception {
        two();
        assertEquals(3, act(c.prevAction));
        is("1", c.getDelay());
        assertEquals(2, act(c.prevAction));
        assertEquals(3, act(c.nextAction));
        assertEquals(0, act(c.firstAction));
        is("3", c.getDelay());
        assertEquals(4, act(c.lastAction));
        is("0", c.getDelay());
        JSpinner t = (JSpinner) f("currentTimeSpinner"), d = (JSpinner) f("delaySpinner");
        on(() -> { t.setValue("3.5"); return 0; });
        assertEquals(2, at());
        is("0.5", d.getValue());
        is("3.6", t.getNextValue());
        on(() -> { d.setValue("0.7"); return 0; });
        is("3.7", t.getValue());
        assertTrue(c.resetDelayAction.isEnabled());
        act(c.resetDelayAction);
        is("0", d.getValue());
        on(() -> { t.setValue("1.5"); return 0; });
        assertEquals(0, at());
        is("1.5", c.getDelay());
        // A state picked in the list after a seek shows the delay recorded after it.
        on(() -> { c.traceList.setSelectedIndex(2); return 0; });
        is("1", c.getDelay());
    }

    // Job 3: Random and Play run and stop.
    @Test
    void randomRunsAndPlayReplays() throws Exception {
        open(Fixture.example().replace("\"w\" target=\"g\"", "\"w\" target=\"w\""));
        on(() -> { c.slider.setValue(10); c.randomAction.actionPerformed(null); return 0; });
        for (int i = 0; i < 100 && c.traceModel.records.size() < 4; i++) Thread.sleep(20);
        act(c.randomAction);
        assertFalse(sel(c.randomAction));
        int n = c.traceModel.getSize();
        Thread.sleep(300);
        assertEquals(n, (int) on(() -> c.traceModel.getSize()));
        assertTrue(n >= 7);
        for (int k = 1; k < c.traceModel.records.size(); k++) {
            ConcreteTransitionRecord r = (ConcreteTransitionRecord) c.traceModel.records.get(k);
            double d = r.getDelay().doubleValue();
            assertTrue(r.getEdges().length > 1 ? d >= 2 && d <= 5 : d >= 10, "" + d);
        }
        act(c.firstAction);
        act(c.toggleAutomaticTimeAction);
        assertTrue(sel(c.toggleAutomaticTimeAction));
        for (int i = 0; i < 200 && sel(c.toggleAutomaticTimeAction); i++) Thread.sleep(20);
        assertEquals(n - 1, at());
        act(c.firstAction);
        act(c.toggleAutomaticTimeAction);
        int s = act(c.toggleAutomaticTimeAction);
        Thread.sleep(300);
        assertFalse(sel(c.toggleAutomaticTimeAction));
        assertEquals(s, at());
    }

    int width() throws Exception {
        return on(() -> c.ganttPane.getViewport().getView().getPreferredSize().width);
    }

    static int hsb(String l) {
        return Color.getHSBColor((l.hashCode() & 255) / 255f, 0.25f, 1f).getRGB();
    }

    // Job 4: Gantt bars per process and location; zooms.
    @Test
    void ganttShowsLocationsAndZooms() throws Exception {
        two();
        assertEquals(120, width());
        act(c.ganttZoomInAction);
        assertEquals(200, width());
        act(c.ganttZoomOutAction);
        assertEquals(120, width());
        on(() -> { c.ganttPane.getViewport().setSize(440, 60); return 0; });
        act(c.ganttZoomFitAction);
        assertEquals(440, width());
        BufferedImage im = new BufferedImage(440, 40, 1);
        on(() -> {
            JComponent v = (JComponent) c.ganttPane.getViewport().getView();
            v.setSize(440, 40);
            v.paint(im.getGraphics());
            return 0;
        });
        assertEquals(hsb("idle"), im.getRGB(100, 10));
        assertEquals(hsb("sent"), im.getRGB(350, 10));
        assertEquals(hsb("wait"), im.getRGB(100, 30));
        assertEquals(hsb("got"), im.getRGB(350, 30));
    }

    // Job 5: the dialog's flags choose the rows shown.
    @Test
    void showsTheChosenVariablesAndClocks() throws Exception {
        open(Fixture.example());
        boolean[] v = (boolean[]) f("visible");
        Arrays.fill(v, false);
        v[0] = v[8] = true;
        fire("3");
        assertEquals("[x = 1, c = 3, time = 3]", rows());
    }

    BigDecimal draw(String a, boolean sa, String b, boolean sb) throws Exception {
        return on(() -> {
            var m = c.choiceViewModel;
            c.setDelay(BigDecimal.TEN);
            m.setTransitions(new ConcreteTransition[] {new ConcreteTransition(m.transitions[0].getEdges(), new Limit(new BigDecimal(a), sa), new Limit(b == null ? null : new BigDecimal(b), sb))});
            c.runSimulation(c.simulateRandomRunnable);
            BigDecimal d = m.selectedIndex < 0 ? null : c.getDelay();
            c.runSimulation(null);
            return d;
        });
    }

    // fireRandomTransition's delay rules.
    @Test
    void randomDelaysKeepToTheWindow() throws Exception {
        open(Fixture.example());
        for (int i = 0; i < 50; i++) {
            double d = draw("2", true, "3", true).doubleValue();
            assertTrue(d >= 2.001 && d < 3, "" + d);
            assertTrue(draw("4", false, null, false).doubleValue() >= 14);
        }
        is("1.0005", draw("1", true, "1.001", true));
        assertNull(draw("1", true, "1", true));
        is("10", c.getDelay());
    }
}
