package evvatra.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int splash_zjjh = 2131165405;

        private drawable() {
        }
    }

    public static final class id {
        public static final int text_view_id = 2131231193;

        private id() {
        }
    }

    public static final class layout {
        public static final int downloadact = 2131427385;

        private layout() {
        }
    }
}
