/*
 * Turns a recorded symbolic trace into test code by expanding code snippets attached to the model.
 * The system property supplies a prefix, a separator placed after each non-empty snippet, and a
 * postfix; locations and edges supply testcodeEnter, testcodeExit and testcode snippets. Each
 * snippet is expanded against a symbolic state, replacing bracketed references with variable
 * values or clock bounds looked up by name in the index maps. A lookup failure becomes ???name???
 * in the output and a problem recorded on the CaseResult.
 */
package testgen;

import com.talvitec.model.core2.Property;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.Iterator;
import java.util.Map;

public final class TestCodeGenerator {
    /**
     * The system property: its text holds the prefix, infix and postfix blocks, and problems in
     * those templates are reported against its XPath.
     */
    private Property property;
    private String prefix;
    private String infix;
    private String postfix;
    private Map variableIndices;
    private Map clockIndices;

    public TestCodeGenerator(Property property, Map variableIndices, Map clockIndices) {
        this.property = property;
        String value = property.getValue().toString();
        this.prefix = extractBetween(value, "/** TEST_PREFIX\n", "*/", "");
        this.infix = extractBetween(value, "/** TEST_INFIX", "*/", "\n");
        this.postfix = extractBetween(value, "/** TEST_POSTFIX\n", "*/", "");
        this.variableIndices = variableIndices;
        this.clockIndices = clockIndices;
    }

    public static String extractBetween(String source, String startMarker, String endMarker, String defaultVal) {
        String result = defaultVal;
        int startIndex = source.indexOf(startMarker);
        if (startIndex >= 0) {
            int blockStart = startIndex + startMarker.length();
            int blockEnd = source.indexOf(endMarker, blockStart);
            if (blockEnd >= blockStart) {
                result = source.substring(blockStart, blockEnd);
            }
        }
        return result;
    }

    /**
     * Builds the code for one case. Preset text wins, an error result gives an empty string, and
     * otherwise the trace is walked once: the prefix uses the first transition's target, each
     * transition adds its snippets, and the postfix uses the last target.
     */
    public final String generate(CaseResult caseResult) {
        if (caseResult.text != null) {
            return caseResult.text;
        }
        if (caseResult.hasError) {
            return "";
        }
        SymbolicTrace symbolicTrace = caseResult.trace.trace;
        StringBuilder sb = new StringBuilder();
        // get(0) needs a non-empty trace.
        SymbolicState target = ((SymbolicTransition) symbolicTrace.get(0)).getTarget();
        String expandedPrefix = expandTemplate(caseResult, this.prefix, this.property, target, null);
        if (!expandedPrefix.isEmpty()) {
            sb.append(expandedPrefix);
        }
        for (Iterator it = symbolicTrace.iterator(); it.hasNext();) {
            SymbolicTransition transition = (SymbolicTransition) it.next();
            // A transition without edges is treated as a starting state: every location of its
            // target contributes its enter snippet, in the order getLocations returns them.
            if (transition.getEdges() == null) {
                for (SystemLocation location : transition.getTarget().getLocations()) {
                    Property property = location.getLocation().getProperty("testcodeEnter");
                    if (property != null) {
                        String code = expandTemplate(caseResult, property.getValue().toString(), property, transition.getTarget(), location.getProcessName());
                        if (!code.isEmpty()) {
                            sb.append(code);
                            String separator = expandTemplate(caseResult, this.infix, this.property, transition.getTarget(), location.getProcessName());
                            if (!separator.isEmpty()) {
                                sb.append(separator);
                            }
                        }
                    }
                }
            } else {
                // Snippets are grouped by kind over all edges of the transition, so with edges
                // from processes P and Q the output is exit P, exit Q, then edge P, edge Q, then
                // enter P, enter Q.
                StringBuilder exitCode = new StringBuilder();
                StringBuilder edgeCode = new StringBuilder();
                StringBuilder enterCode = new StringBuilder();
                for (SystemEdgeSelect edge : transition.getEdges()) {
                    Property exitProperty = edge.getEdge().getSource().getProperty("testcodeExit");
                    if (exitProperty != null) {
                        // Exit and edge code are expanded in the source state, enter code in the
                        // target state, so references see values before or after the step.
                        String code = expandTemplate(caseResult, exitProperty.getValue().toString(), exitProperty, transition.getSource(), edge.getProcessName());
                        if (!code.isEmpty()) {
                            exitCode.append(code);
                            // The separator follows only a non-empty snippet and is expanded in
                            // the same state and process as that snippet.
                            String separator = expandTemplate(caseResult, this.infix, this.property, transition.getSource(), edge.getProcessName());
                            if (!separator.isEmpty()) {
                                exitCode.append(separator);
                            }
                        }
                    }
                    Property edgeProperty = edge.getEdge().getProperty("testcode");
                    if (edgeProperty != null) {
                        String code = expandTemplate(caseResult, edgeProperty.getValue().toString(), edgeProperty, transition.getSource(), edge.getProcessName());
                        if (!code.isEmpty()) {
                            edgeCode.append(code);
                            String separator = expandTemplate(caseResult, this.infix, this.property, transition.getSource(), edge.getProcessName());
                            if (!separator.isEmpty()) {
                                edgeCode.append(separator);
                            }
                        }
                    }
                    Property enterProperty = edge.getEdge().getTarget().getProperty("testcodeEnter");
                    if (enterProperty != null) {
                        String code = expandTemplate(caseResult, enterProperty.getValue().toString(), enterProperty, transition.getTarget(), edge.getProcessName());
                        if (!code.isEmpty()) {
                            enterCode.append(code);
                            String separator = expandTemplate(caseResult, this.infix, this.property, transition.getTarget(), edge.getProcessName());
                            if (!separator.isEmpty()) {
                                enterCode.append(separator);
                            }
                        }
                    }
                }
                sb.append(exitCode).append(edgeCode).append(enterCode);
            }
            // Tracks the last target so the postfix sees the final state.
            target = transition.getTarget();
        }
        sb.append(expandTemplate(caseResult, this.postfix, this.property, target, null));
        return sb.toString();
    }

    /**
     * Tries the process-qualified "process.name" first, then the bare name: inside P, "x" looks up
     * "P.x" and falls back to "x". In prefix and postfix processName is null, so the key becomes
     * "null.x" and the bare name normally decides. A name found only in the other map yields a
     * message naming the kind found.
     */
    private int lookupIndex(String processName, String name, boolean isClock) throws TestCodeException {
        String key = processName + "." + name;
        if (isClock) {
            Integer index = (Integer) this.clockIndices.get(key);
            if (index == null) {
                index = (Integer) this.clockIndices.get(name);
            }
            if (index == null) {
                if (this.variableIndices.containsKey(key) || this.variableIndices.containsKey(name)) {
                    throw new TestCodeException("Expected a clock, but found a variable: " + name);
                }
                throw new TestCodeException("Clock not found: " + name);
            }
            return index.intValue();
        }
        Integer index = (Integer) this.variableIndices.get(key);
        if (index == null) {
            index = (Integer) this.variableIndices.get(name);
        }
        if (index == null) {
            if (this.clockIndices.containsKey(key) || this.clockIndices.containsKey(name)) {
                // The message lists the operator characters applyClockOp accepts.
                throw new TestCodeException("Operator (,^-~#) suffix missing for clock " + name);
            }
            throw new TestCodeException("Variable not found: " + name);
        }
        return index.intValue();
    }

    /**
     * lower and upper are the bounds themselves; the caller negates the DBM's lower-bound entry.
     * With lower 2 and upper 6: '#' gives 4, ',' gives 2, '^' gives 6, '-' gives 4.0, and '~'
     * gives a random double in [2.0, 6.0).
     */
    private static String applyClockOp(char op, int lower, int upper) throws TestCodeException {
        switch (op) {
            case '#':
                return Integer.toString(upper - lower);
            case ',':
                return Integer.toString(lower);
            case '-':
                // Adding 0.0d first makes the sum floating-point so an odd sum keeps its half:
                // bounds 3 and 6 give 4.5.
                return Double.toString((0.0d + upper + lower) / 2.0d);
            case '^':
                return Integer.toString(upper);
            case '~':
                return Double.toString((Math.random() * (upper - lower)) + lower);
            default:
                throw new TestCodeException("Unsupported operation over clock bounds: " + op);
        }
    }

    // Replaces $(...), $[...] and ${...} references with variable values or clock bounds of the state;
    // a backslash escapes '$' and '\'.
    private String expandTemplate(CaseResult caseResult, String template, Property property, SymbolicState state, String processName) {
        // An empty template, such as a missing TEST_PREFIX block, returns at once.
        if (template == null || template.isEmpty()) {
            return template;
        }
        StringBuffer buffer = new StringBuffer();
        int pos = 0;
        while (pos < template.length()) {
            char ch = template.charAt(pos);
            switch (ch) {
                case '$':
                    pos++;
                    // A '$' at the very end is copied as is.
                    if (pos >= template.length()) {
                        buffer.append(ch);
                        break;
                    } else {
                        char opener = template.charAt(pos);
                        char closer = opener == '(' ? ')' : opener == '[' ? ']' : opener == '{' ? '}' : (char) 0;
                        // A '$' before anything other than the three openers is copied along with
                        // that character, which is not examined further, so "$$(x)" stays literal;
                        // only "\$" escapes.
                        if (closer == 0) {
                            buffer.append('$').append(opener);
                            pos++;
                            break;
                        } else {
                            pos++;
                            int end = pos;
                            // Counts nesting of the same bracket kind only, so "$(a(b))" takes
                            // "a(b)" as the reference.
                            int depth = 1;
                            while (true) {
                                if (end >= template.length()) {
                                    break;
                                } else {
                                    char inner = template.charAt(end);
                                    if (inner == closer) {
                                        depth--;
                                        if (depth == 0) {
                                            break;
                                        }
                                    } else if (inner == opener) {
                                        depth++;
                                    }
                                    end++;
                                }
                            }
                            // Unterminated: reports it and copies the rest of the template
                            // literally; end has reached the template length, so setting pos to it
                            // ends the outer loop.
                            if (depth > 0) {
                                caseResult.addProblem(property.getXPath(), "No closing brace for: '" + opener + "'");
                                buffer.append('$').append(opener).append(template.substring(pos));
                                pos = end;
                                break;
                            } else {
                                String reference = template.substring(pos, end);
                                // The reference is expanded first, so nested references can build
                                // a name: "$(a$(i))" with i equal to 2 looks up "a2".
                                String varName = expandTemplate(caseResult, reference, property, state, processName);
                                try {
                                    // A final letter, digit, '_' or ']' means a plain variable.
                                    // Any other final character is a clock operator. An empty
                                    // name is looked up as a variable and is not found.
                                    char varOp = varName.isEmpty() ? '_' : varName.charAt(varName.length() - 1);
                                    String value;
                                    if (Character.isLetterOrDigit(varOp) || varOp == '_' || varOp == ']') {
                                        int idx = lookupIndex(processName, varName, false);
                                        // idx follows the order of the system's variable list that
                                        // built the map.
                                        int[] values = state.getVariableValues();
                                        value = Integer.toString(values[idx]);
                                    } else {
                                        int[][] dbm = state.getPolyhedron().getDBM();
                                        int minus = varName.indexOf('-');
                                        // "x-y^" is a clock difference. Its upper value is
                                        // dbm[x][y] and its lower value is -dbm[y][x]. A minus in
                                        // first or last place does not split the name, so "x-" is
                                        // clock x with operator '-'.
                                        if (minus > 0 && minus < varName.length() - 1) {
                                            int p0 = lookupIndex(processName, varName.substring(0, minus), true);
                                            // The last character is the operator, so the second
                                            // name stops one short of the end: "x-y^" looks up x
                                            // and y.
                                            int p1 = lookupIndex(processName, varName.substring(minus + 1, varName.length() - 1), true);
                                            // With dbm[x][y] = 5 and dbm[y][x] = -2, "x-y^" gives
                                            // 5 and "x-y," gives 2.
                                            value = applyClockOp(varOp, -dbm[p1][p0], dbm[p0][p1]);
                                        } else {
                                            // Dropping the operator gives the clock name: "x^"
                                            // looks up x.
                                            int clock = lookupIndex(processName, varName.substring(0, varName.length() - 1), true);
                                            // For a single clock, column 0 holds the upper bound
                                            // and row 0 the negated lower bound.
                                            value = applyClockOp(varOp, -dbm[0][clock], dbm[clock][0]);
                                        }
                                    }
                                    buffer.append(value);
                                } catch (TestCodeException e) {
                                    // The failed name stays visible between ??? marks, and the
                                    // problem is reported against this template's property XPath,
                                    // kept once per XPath.
                                    buffer.append("???" + varName + "???");
                                    caseResult.addProblem(property.getXPath(), e.getMessage());
                                }
                                // Continues after the closing bracket.
                                pos = end + 1;
                                break;
                            }
                        }
                    }
                case '\\':
                    pos++;
                    // A trailing backslash is kept.
                    if (pos >= template.length()) {
                        buffer.append(ch);
                        break;
                    } else {
                        char next = template.charAt(pos);
                        // Only "\\" and "\$" are escapes; a backslash before any other character
                        // is kept, so "\n" stays two characters.
                        if (next == '\\' || next == '$') {
                            buffer.append(next);
                        } else {
                            buffer.append('\\').append(next);
                        }
                        pos++;
                        break;
                    }
                default:
                    buffer.append(ch);
                    pos++;
                    break;
            }
        }
        return buffer.toString();
    }
}
