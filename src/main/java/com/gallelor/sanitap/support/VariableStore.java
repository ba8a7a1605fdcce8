/*
 * Lazily created process-wide holder for the current User, which any code can read or replace
 * through the public field and which may be null.
 */
package com.gallelor.sanitap.support;

import com.gallelor.sanitap.support.db.User;

public class VariableStore {
    private static VariableStore singleton;

    /**
     * Utente corrente, potrebbe essere null.
     */
    public User currentUser;

    private VariableStore() {

    }

    public static VariableStore getInstance() {
        if (singleton == null) {
            singleton = new VariableStore();
        }

        return singleton;
    }
}
