package com.ralratra.arena.tactics.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131951617;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755047;

        private string() {
        }
    }

    public static final class raw {
        public static final int notifysnd = 2131689472;
        public static final int notifysnd2 = 2131689473;

        private raw() {
        }
    }

    public static final class drawable {
        public static final int notify_icon_big = 2131165376;
        public static final int notify_icon_small = 2131165377;

        private drawable() {
        }
    }
}
