/*
 * A known user: a fixed long id and a name wrapped in a ValueModel, both set once by the
 * constructor.
 */
package com.lorledor.core.viewmodel;

/**
 * A user the messenger knows.
 */
public class UserVM {

    private final long id;
    private final ValueModel<String> name;

    public UserVM(long id, String name) {
        this.id = id;
        this.name = new ValueModel<>(name);
    }

    public long getId() {
        return id;
    }

    public ValueModel<String> getName() {
        return name;
    }
}
