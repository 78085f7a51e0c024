/*
 * A trace whose steps are symbolic transitions; it adds nothing to the generic trace.
 */
package com.talvitec.model.system.symbolic;

import com.talvitec.model.system.AbstractTrace;

public class SymbolicTrace extends AbstractTrace<SymbolicTransition> {
}
