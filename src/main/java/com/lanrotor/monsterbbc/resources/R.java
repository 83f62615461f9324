package com.lanrotor.monsterbbc.resources;

/**
 * Class representing the Android resources used by the android plugin.
 */
public final class R {
    /**
     * Class representing xml resources.
     */
    public static final class xml {
        private xml() {}

        public static final int network_security_config = 0x7f0c0000;
    }

    /**
     * Class representing string resources.
     */
    public static final class string {
        private string() {}

        public static final int app_name = 0x7f090000;
    }

    /**
     * Class representing drawable resources.
     */
    public static final class drawable {
        private drawable() {}

        public static final int app_icon = 0x7f040000;
        public static final int pushicon = 0x7f040023;
    }

    private R() {}
}
