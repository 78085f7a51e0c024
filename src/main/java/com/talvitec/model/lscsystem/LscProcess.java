package com.talvitec.model.lscsystem;

import com.talvitec.model.core2.Template;
import com.talvitec.model.system.Process;

/**
 * A scenario (live sequence chart) process of a system.
 */
public class LscProcess extends Process {
    public LscProcess(int index, String name, Template template) {
        super(index, name, template);
    }
}
