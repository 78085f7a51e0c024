package com.talvitec.engine;

import static org.junit.jupiter.api.Assertions.*;

import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.*;
import com.talvitec.model.system.symbolic.*;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.*;
import org.junit.jupiter.api.Test;
import testgen.Fixture;

class EngineTest {
    final Engine e = new Engine();
    SymbolicTrace tr;

    TalvitecSystem sys() throws Exception {
        ArrayList<Problem> p = new ArrayList<>();
        TalvitecSystem s = e.getSystem(Fixture.document(Fixture.example()), p);
        assertEquals(List.of(), p);
        return s;
    }

    static String at(Object[] o) {
        return Arrays.toString(o);
    }

    static void eq(int x, BigDecimal b) {
        assertEquals(0, BigDecimal.valueOf(x).compareTo(b), "" + b);
    }

    static void zone(SymbolicState s, int lo, int hi) {
        int[][] d = s.getPolyhedron().getDBM();
        assertEquals(lo, -d[0][1]);
        assertEquals(hi, d[1][0]);
    }

    // Compiling: processes, variables, clocks; an unknown name is a Problem at its XPath.
    @Test
    void compiles() throws Exception {
        TalvitecSystem s = sys();
        assertEquals("Receiver", s.getProcess(1).getName());
        assertEquals(List.of("x", "a[0]", "a[1]", "a[2]", "__reach__", "__single__", "Sender.n"), s.getVariables());
        assertEquals(List.of("t(0)", "c"), s.getClockNames());
        ArrayList<Problem> p = new ArrayList<>();
        assertNull(e.getSystem(Fixture.document(Fixture.example().replace("a[1] = x", "a[1] = n")), p));
        Problem b = p.get(0);
        assertEquals("1 error Unknown identifier: n /document/template[2]/edge[1]/assignment", p.size() + " " + b.getType() + " " + b.getMessage() + " " + b.getXPath());
    }

    // Symbolic successors: zones, the handshake and its assignments, the reset, no lone sync.
    @Test
    void symbolic() throws Exception {
        TalvitecSystem s = sys();
        SymbolicState i = e.getInitialState(s);
        zone(i, 0, 5);
        List<SymbolicTransition> n = e.getTransitions(s, i);
        assertEquals(1, n.size());
        assertEquals("[Sender.send, Receiver.recv]", at(n.get(0).getEdges()));
        SymbolicState t = n.get(0).getTarget();
        assertEquals("[1, 0, 1, 0, 0, 0, 1]", Arrays.toString(t.getVariableValues()));
        assertEquals(0, i.getVariableValues()[0]);
        zone(t, 2, Integer.MAX_VALUE);
        n = e.getTransitions(s, t);
        assertEquals("[Sender.back]", at(n.get(0).getEdges()));
        t = n.get(0).getTarget();
        assertEquals("[Sender.idle, Receiver.got]", at(t.getLocations()));
        zone(t, 0, 5);
        assertTrue(e.getTransitions(s, t).isEmpty());
    }

    // Concrete successors: the delay window, firing after a delay, a reset, a delay past the invariant.
    @Test
    void concrete() throws Exception {
        TalvitecSystem s = sys();
        ConcreteSuccessor i = e.getConcreteInitial(s);
        ConcreteTransition[] c = i.getTransitions();
        assertEquals(1, c.length);
        eq(2, c[0].getStartSelect().getValue());
        eq(5, c[0].getEndSelect().getValue());
        ConcreteSuccessor n = e.getConcreteSuccessor(s, i.getState(), c[0].getEdges(), BigDecimal.valueOf(3));
        ConcreteState t = n.getState();
        assertNull(n.getException());
        eq(3, t.getTime());
        eq(3, t.getClockValues()[1]);
        assertEquals(1, t.getVariableValues()[0]);
        assertEquals("[Sender.sent, Receiver.got]", at(t.getLocations()));
        c = n.getTransitions();
        assertNull(c[0].getEndSelect().getValue());
        t = e.getConcreteSuccessor(s, t, c[0].getEdges(), BigDecimal.ONE).getState();
        eq(4, t.getTime());
        eq(0, t.getClockValues()[1]);
        n = e.getConcreteSuccessor(s, i.getState(), new SystemEdgeSelect[0], BigDecimal.valueOf(6));
        assertNotNull(n.getException());
    }

    char q(TalvitecSystem s, String o, int k) throws Exception {
        tr = null;
        QueryResult r = e.query(s, o, s.getDocument().getQueries().get(k), new QueryFeedback() {
            public void setTrace(char c, String f, SymbolicTrace t, QueryResult x) {
                tr = t;
            }

            public void setTrace(char c, String f, ConcreteTrace t, QueryResult x) {
            }
        });
        if (r.getResult() == 'E') {
            assertEquals("Unknown identifier: y", r.getException().getMessage());
        }
        return r.getResult();
    }

    // Queries: 'T' with a trace to the goal (both orders), 'F', 'E'; edits to the document count.
    @Test
    void queries() throws Exception {
        TalvitecSystem s = sys();
        for (String o : new String[] {"", "order=random"}) {
            assertEquals('T', q(s, o, 0));
            assertNull(tr.get(0).getEdges());
            assertEquals("Receiver.got", tr.get(tr.size() - 1).getTarget().getLocations()[1].toString());
            assertEquals('F', q(s, o, 1));
        }
        assertEquals('E', q(s, "", 2));
        s.getDocument().setProperty("declaration", "int x = 5, a[3]; clock c; chan go;");
        assertEquals('T', q(s, "", 1));
    }

    SymbolicTrace parse(TalvitecSystem s, String t) throws Exception {
        return new Parser(new ByteArrayInputStream(t.getBytes())).parseXTRTrace(s);
    }

    // Trace files: a good one replays; no trace, or a step the system cannot take, is a ProtocolException.
    @Test
    void traceFiles() throws Exception {
        TalvitecSystem s = sys();
        SymbolicTrace t = parse(s, "0:0 1:0\n\n0:1\n");
        assertEquals(3, t.size());
        assertEquals("[Sender.idle, Receiver.got]", at(t.get(2).getTarget().getLocations()));
        for (String b : new String[] {"<trace/>", "0:1", "1:0 0:0", "0:0 1:0\n0:0 1:0"}) {
            assertThrows(ProtocolException.class, () -> parse(s, b), b);
        }
    }
}
