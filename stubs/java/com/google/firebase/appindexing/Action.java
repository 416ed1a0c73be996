// Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which no registry here serves:
// an action built from the members the project calls.
package com.google.firebase.appindexing;

public class Action {
    final String type;
    final String name;
    final String url;
    final String status;

    private Action(Builder builder) {
        type = builder.type;
        name = builder.name;
        url = builder.url;
        status = builder.status;
    }

    public static class Builder {
        private final String type;
        private String name;
        private String url;
        private String status;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            this.name = name;
            this.url = url;
            return this;
        }

        public Builder setActionStatus(String status) {
            this.status = status;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
