package testgen;

import static org.junit.jupiter.api.Assertions.*;

import com.talvitec.engine.Problem;
import com.talvitec.model.core2.*;
import com.talvitec.model.system.Process;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.symbolic.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class TestCodeGeneratorTest {
    static TreeMap<String, Problem> p;

    static String gen(String pre, String enter) throws Exception {
        Document d = Fixture.document("<document><template name='P'><location id='a' name='a'/></template><system/></document>");
        Location l = d.getTemplates().get(0).getLocations().get(0);
        d.setProperty("system", "/** TEST_PREFIX\n" + pre + "*/");
        l.setProperty("testcodeEnter", enter);
        SystemLocation[] s = {new SystemLocation(new Process(0, "P", d.getTemplates().get(0)), l)};
        SymbolicTrace t = new SymbolicTrace();
        t.add(new SymbolicTransition(null, null, new SymbolicState(s, new int[] {5, 7, 1, 10, 20}, new Polyhedron(new int[][] {{0, -2, -1}, {6, 0, 4}, {3, -1, 0}}))));
        TraceRecorder r = new TraceRecorder();
        r.trace = t;
        p = new TreeMap<>();
        return new TestCodeGenerator(d.getProperty("system"), Map.of("v", 0, "P.v", 1, "i", 2, "a[0]", 3, "a[1]", 4), Map.of("c", 1, "d", 2)).generate(new CaseResult(null, p, r));
    }

    // Expansion: nested references, brackets, clock operators, escapes, process-local before global.
    @Test
    void expandsReferencesFromTheState() throws Exception {
        assertEquals("5 20 5 5 2 6 4 4.0 1 4 3 $(v) \\ \\q $x $7\n", gen("$(v) $(a[$(i)]) $[v] ${v} $(c,) $(c^) $(c#) $(c-) $(c-d,) $(c-d^) $(c-d#) \\$(v) \\\\ \\q $x $", "$(v)"));
        assertTrue(p.isEmpty());
        double r = Double.parseDouble(gen("$(c~)", ""));
        assertTrue(r >= 2 && r < 6, "" + r);
    }

    // Expansion errors: ???name??? in the text and the problem listed under the property's XPath.
    @Test
    void marksBadReferencesAndListsTheProblem() throws Exception {
        String[][] k = {
            {"$(zz)", "???zz???", "Variable not found: zz"},
            {"$(c)", "???c???", "Operator (,^-~#) suffix missing for clock c"},
            {"$(v^)", "???v^???", "Expected a clock, but found a variable: v"},
            {"$(q,)", "???q,???", "Clock not found: q"},
            {"$(c-q^)", "???c-q^???", "Clock not found: q"},
            {"$(c!)", "???c!???", "Unsupported operation over clock bounds: !"},
            {"$()", "??????", "Variable not found: "},
            {"a$(v b", "a$(v b", "No closing brace for: '('"}};
        for (String[] c : k) {
            assertEquals(c[1] + "7\n", gen(c[0], "$(v)"));
            assertEquals(c[2], p.get("/document/system").getMessage());
        }
        assertEquals(1, p.size());
        gen("", "$(u)");
        assertEquals("Variable not found: u", p.get("/document/template[1]/location[1]/testcodeEnter").getMessage());
    }
}
