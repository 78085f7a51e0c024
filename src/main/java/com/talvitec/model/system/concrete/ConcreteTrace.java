/*
 * A trace whose steps are concrete transition records; it adds nothing to the generic trace.
 */
package com.talvitec.model.system.concrete;

import com.talvitec.model.system.AbstractTrace;

public class ConcreteTrace extends AbstractTrace<ConcreteTransitionRecord> {
}
