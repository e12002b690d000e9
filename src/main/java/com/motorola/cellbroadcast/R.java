package com.motorola.cellbroadcast;

public final class R
{
    public static final class drawable
    {
        public static final int app_settings = 0x7f020000;
    }

    public static final class string
    {
        public static final int def_cb_channel = 0x7f040000;
        public static final int def_cb_language = 0x7f040001;
        public static final int broadcast_settings_title = 0x7f040002;
        public static final int broadcast_settings_summary = 0x7f040003;
        public static final int enable_cell_broadcast = 0x7f040004;
        public static final int enable_cell_broadcast_summary = 0x7f040005;
    }

    public static final class xml
    {
        public static final int cellbroadcast_prefs = 0x7f030000;
    }

    public static final class attr
    {

    }
}
