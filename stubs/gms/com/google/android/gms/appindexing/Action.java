// Stand-in for Google Play services app indexing: it does nothing but let the app run (no network).
package com.google.android.gms.appindexing;

public class Action {
    public static final String TYPE_VIEW = "view";
    public static final String STATUS_TYPE_COMPLETED = "completed";

    private Action() {
    }

    public static class Builder {
        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String status) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
