package com.talvitec.plugin;

/**
 * Holds one shared value, such as the current system or trace.
 */
public interface Repository {
    enum ChangeType {
        REPLACED
    }

    Object get();
}
