package testgen;

import com.talvitec.model.lscsystem.LscProcess;

/**
 * Holds the scenario process of the system, if it has one.
 */
public class LscWrapper {
    public LscProcess process;
}
