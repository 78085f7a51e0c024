/*
 * Drives the model checker to produce test cases for the current system and writes them out as
 * code files. Every query goes through runQuery, which first checks the document for problems,
 * then asks the engine for a witness trace whose transitions feed both the running coverage and a
 * per-trace coverage. Depth search and edge covering temporarily rewrite the declarations or an
 * edge assignment so that a reachability query targets a depth or one edge, and restore them
 * afterwards. writeCases reads file naming and the system property before renderCases turns each
 * result into text, with parseIssues shared by every CaseResult.
 */
package testgen;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineException;
import com.talvitec.engine.Problem;
import com.talvitec.engine.QueryResult;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.yggdrasil.Yggdrasil;
import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Query;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTransition;
import com.talvitec.plugin.Repository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class TestCaseBuilder {
    private final SystemInspector inspector;
    private final Repository systemSupplier;
    private final Yggdrasil parentWindow;
    /**
     * Running coverage over all queries since the last reset; runDepthSearch stops on its covered
     * count and done flag, and coverEdges skips edges it already holds.
     */
    public Coverage coverage;
    /**
     * One map passed by reference into every CaseResult; template expansion writes into it through
     * addProblem, and renderCases clears it first, so it shows only the latest rendering's issues.
     */
    private final TreeMap parseIssues = new TreeMap();
    /**
     * Set by writeCases before it calls renderCases, which needs it to build the
     * TestCodeGenerator.
     */
    private Property systemProperty;
    private String filePrefix;
    private String fileExtension;

    public TestCaseBuilder(SystemInspector inspector, Yggdrasil parentWindow, RepositoryProvider provider) {
        this.inspector = inspector;
        this.parentWindow = parentWindow;
        this.systemSupplier = provider.repository();
        resetCoverage();
    }

    /**
     * Replaces the running coverage with a new one, discarding what earlier queries recorded.
     */
    public final void resetCoverage() {
        this.coverage = new Coverage(true, this.systemSupplier);
        this.coverage.pending = true;
    }

    /**
     * Returns a result holding the witness trace only when the engine answers 'T'; every other
     * outcome, including document problems and exceptions, yields an error result whose text says
     * why.
     */
    private CaseResult runQuery(Query query, String options) {
        try {
            TalvitecSystem system = (TalvitecSystem) this.systemSupplier.get();
            TraceRecorder recorder = new TraceRecorder();
            ArrayList problems = new ArrayList();
            Engine engine = this.inspector.engine;
            // Has the engine read the document, collecting its problems into the list that the
            // loop below checks before any query runs.
            engine.getSystem(system.getDocument(), problems);
            Iterator it = problems.iterator();
            while (it.hasNext()) {
                Problem problem = (Problem) it.next();
                // Depth search and edge covering write these two helper variables, so the model
                // must declare them; a missing declaration gets a dialog saying what to add.
                if (problem.getMessage().equals("Unknown identifier: __reach__")) {
                    JOptionPane.showMessageDialog(this.parentWindow, "To do Depth search you have to add the following to global declarations:\n\nint __reach__=0;");
                    return new CaseResult(query, this.parseIssues, "Error... " + problem.getMessage());
                }
                if (problem.getMessage().equals("Unknown identifier: __single__")) {
                    JOptionPane.showMessageDialog(this.parentWindow, "To do Single step you have to add the following to global declarations:\n\nint __single__=0;");
                    return new CaseResult(query, this.parseIssues, "Error... " + problem.getMessage());
                }
                // Any type other than warning aborts after showing the message; warnings are
                // skipped and the loop moves on.
                if (!problem.getType().equals("warning")) {
                    JOptionPane.showMessageDialog(this.parentWindow, "Error!\n\n" + problem.getMessage());
                    return new CaseResult(query, this.parseIssues, "Error... " + problem.getMessage());
                }
            }
            // The recorder is passed as feedback; its trace field is read next when the result is
            // 'T'.
            QueryResult result = engine.query(system, options, query, recorder);
            // Each transition is recorded twice: into the running coverage and into a coverage for
            // this trace alone, which the recorder keeps for its toString.
            if (result.getResult() == 'T') {
                Coverage trCoverage = new Coverage(this.systemSupplier);
                recorder.coverage = trCoverage;
                for (Iterator traceIt = recorder.trace.iterator(); traceIt.hasNext();) {
                    SymbolicTransition transition = (SymbolicTransition) traceIt.next();
                    this.coverage.record(transition);
                    trCoverage.record(transition);
                }
                return new CaseResult(query, this.parseIssues, recorder);
            }
            if (result.getResult() == 'E') {
                return new CaseResult(query, this.parseIssues, "Error... " + result.getException().getMessage());
            }
            if (result.getResult() == 'F') {
                return new CaseResult(query, this.parseIssues, "Property is not satisfied.");
            }
            // Any other result code is reported with the QueryResult's string form.
            return new CaseResult(query, this.parseIssues, "Not verified... " + result);
        } catch (EngineException ex) {
            // This exact message gets an extra hint dialog; every EngineException still ends as an
            // error result carrying its message.
            if ("Cannot generate trace.".equals(ex.getMessage())) {
                JOptionPane.showMessageDialog(this.parentWindow, "Cannot generate trace.\n\nMake sure __reach__ and __single__ are not meta variables.");
            }
            ex.printStackTrace();
            return new CaseResult(query, this.parseIssues, ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return new CaseResult(query, this.parseIssues, ex.getMessage());
        }
    }

    /**
     * Runs the queries in order, one result per query, so results line up with queries by index.
     */
    public final ArrayList runQueries(ArrayList queries, String options) {
        ArrayList results = new ArrayList();
        Iterator it = queries.iterator();
        while (it.hasNext()) {
            results.add(runQuery((Query) it.next(), options));
        }
        return results;
    }

    /**
     * Repeats one depth query until the running coverage stops growing or reports done. The
     * appended after_update hook increments __reach__ on every step, so E<> __reach__ == limit
     * asks for a trace of limit steps when __reach__ starts at 0.
     */
    public final ArrayList runDepthSearch(int limit, String options) {
        TalvitecSystem system = (TalvitecSystem) this.systemSupplier.get();
        ArrayList results = new ArrayList();
        Property decl = system.getDocument().getProperty("declaration");
        String saved = decl.getValue().toString();
        system.getDocument().setProperty("declaration", saved + "\nafter_update { ++__reach__ }");
        // Starting at -1 makes the first query run even though covered has not changed, unless
        // coverage is already done; later passes need the previous query to have raised covered.
        int prev = -1;
        Query query = new Query("E<> __reach__ == " + limit, "random depth " + limit);
        while (prev != this.coverage.covered && !this.coverage.done) {
            prev = this.coverage.covered;
            results.add(runQuery(query, options));
        }
        // runQuery catches its exceptions, so the saved declaration is put back after the loop in
        // those cases too.
        system.getDocument().setProperty("declaration", saved);
        return results;
    }

    /**
     * Orders edges by a breadth-first search from the initial location of each edge's template. An
     * edge's layer is the round in which its source was first expanded: edges leaving an initial
     * location get 0, edges leaving their targets get 1, and so on. The list is then sorted in
     * place, deepest layer first.
     */
    private void sortEdges(ArrayList list) {
        HashMap orders = new HashMap();
        HashSet visitedLocs = new HashSet();
        HashSet frontier = new HashSet();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            SystemEdge sysEdge = (SystemEdge) it.next();
            Location initial = sysEdge.getEdge().getTemplate().findInitialLocation();
            assert initial != null;
            // A set, so several edges from the same template add its start location once.
            frontier.add(initial);
        }
        HashSet next = new HashSet();
        // Example: with edges A->B, B->C, C->A and A initial, the layers are 0, 1 and 2; round 3
        // finds A visited and adds nothing, so the loop ends.
        int depth = 0;
        while (!frontier.isEmpty()) {
            Iterator it2 = frontier.iterator();
            while (it2.hasNext()) {
                AbstractLocation loc = (AbstractLocation) it2.next();
                if (!visitedLocs.contains(loc)) {
                    ArrayList outEdges = new ArrayList();
                    loc.getTemplate().acceptSafe(new EdgeCollector(loc, outEdges));
                    for (Edge edge : (ArrayList<Edge>) outEdges) {
                        // An edge keeps the first layer assigned; its target joins the next round
                        // even if already visited, where the visited check skips it.
                        if (!orders.containsKey(edge)) {
                            orders.put(edge, Integer.valueOf(depth));
                            AbstractLocation target = edge.getTarget();
                            assert target != null;
                            next.add(target);
                        }
                    }
                    visitedLocs.add(loc);
                }
            }
            // Swaps the sets so this round's targets become the frontier and the cleared set
            // collects the round after.
            depth++;
            frontier.clear();
            HashSet tmp = frontier;
            frontier = next;
            next = tmp;
        }
        Collections.sort(list, new EdgeOrderComparator(orders));
    }

    /**
     * For each edge not yet covered, in sortEdges order, temporarily appends __single__=-1 to its
     * assignment and asks for a trace reaching __single__ == -1, so the query targets that edge.
     * Coverage is checked per edge, so an edge taken by an earlier trace in this call is skipped.
     */
    public final ArrayList coverEdges(ArrayList toCover, String options) {
        ArrayList results = new ArrayList();
        sortEdges(toCover);
        Iterator it = toCover.iterator();
        while (it.hasNext()) {
            SystemEdge edge = (SystemEdge) it.next();
            if (!this.coverage.isCovered(edge)) {
                String assignment = (String) edge.getEdge().getPropertyValue("assignment");
                String saved = assignment;
                // Example: an assignment "x = 1" becomes "x = 1, __single__=-1"; an empty one
                // becomes just "__single__=-1".
                if (!assignment.isEmpty()) {
                    assignment = assignment + ", ";
                }
                edge.getEdge().setProperty("assignment", assignment + "__single__=-1");
                results.add(runQuery(new Query("E<> __single__ == -1", "Cover " + edge.getProcessName() + ". " + edge.getEdge().getName()), options));
                // Puts the original assignment back after each query so the next edge's query is
                // not met through this one.
                edge.getEdge().setProperty("assignment", saved);
            }
        }
        return results;
    }

    /**
     * Turns results into code text, one string per result, in order. Variables and clocks are
     * numbered by their position in the system's lists, and these maps give TestCodeGenerator the
     * index into a state's value array and clock matrix.
     */
    public final ArrayList renderCases(ArrayList caseResults) {
        Map variableIndices = new HashMap();
        Map clockIndices = new HashMap();
        int v = 0;
        Iterator it = ((TalvitecSystem) this.systemSupplier.get()).getVariables().iterator();
        while (it.hasNext()) {
            variableIndices.put((String) it.next(), Integer.valueOf(v));
            v++;
        }
        int c = 0;
        Iterator it2 = ((TalvitecSystem) this.systemSupplier.get()).getClockNames().iterator();
        while (it2.hasNext()) {
            clockIndices.put((String) it2.next(), Integer.valueOf(c));
            c++;
        }
        // Cleared before generating because expansion reports into this same map; anything left
        // afterwards came from this rendering.
        this.parseIssues.clear();
        ArrayList rendered = new ArrayList();
        TestCodeGenerator generator = new TestCodeGenerator(this.systemProperty, variableIndices, clockIndices);
        Iterator it3 = caseResults.iterator();
        while (it3.hasNext()) {
            CaseResult cr = (CaseResult) it3.next();
            rendered.add(generator.generate(cr));
        }
        // Failed references appear in the code as ???name???, and the collected problems are sent
        // to the editor for display.
        if (!this.parseIssues.isEmpty()) {
            this.inspector.editor.showIssues(new ArrayList(this.parseIssues.values()));
            JOptionPane.showMessageDialog(this.parentWindow, "There were some variable parsing issues,\nplease inspect them in the editor tab.\nThe generated cases contain \"???\" instead.");
        }
        return rendered;
    }

    public final void writeCases(File dir, ArrayList caseResults) {
        this.systemProperty = ((TalvitecSystem) this.systemSupplier.get()).getDocument().getProperty("system");
        String systemText = this.systemProperty.getValue().toString();
        // Optional blocks in the system text name the files, defaulting to "testcase-" and
        // ".code".
        this.filePrefix = TestCodeGenerator.extractBetween(systemText, "/** TEST_FILENAME ", " */", "testcase-");
        this.fileExtension = TestCodeGenerator.extractBetween(systemText, "/** TEST_FILEEXT ", " */", ".code");
        ArrayList codeOut = renderCases(caseResults);
        int i = 0;
        Iterator it = codeOut.iterator();
        while (it.hasNext()) {
            String code = (String) it.next();
            // Files are named prefix, three-digit counter and extension, e.g. testcase-000.code
            // then testcase-001.code; an error result still gets a file, holding empty text.
            File fileOut = new File(dir, this.filePrefix + String.format("%03d", Integer.valueOf(i)) + this.fileExtension);
            try {
                PrintWriter out = new PrintWriter(fileOut);
                out.print(code);
                out.close();
                i++;
            } catch (FileNotFoundException e) {
                // A file that cannot be opened stops the whole write with an unchecked exception;
                // files written before it stay on disk.
                throw new RuntimeException("Unable to open file for writing: " + fileOut.getPath() + "\nError: " + e.getMessage());
            }
        }
    }
}
