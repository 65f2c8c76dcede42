package be.bradavan.youwin;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 0x7f050021;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int icon_foreground = 0x7f07005e;
        public static int mascot_icon = 0x7f07005f;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0d001d;
        public static int asset_statements = 0x7f0d001e;
    }
}
