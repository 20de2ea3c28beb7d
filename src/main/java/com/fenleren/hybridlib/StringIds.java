package com.fenleren.hybridlib;

/**
 * String resource ids used by the library, taken from res/values/strings.xml.
 */
public final class StringIds {
    public static final int file_sel = R.string.file_sel;
    public static final int info_noti = R.string.info_noti;
    public static final int info_error = R.string.info_error;
    public static final int confirm = R.string.confirm;
    public static final int cancel = R.string.cancel;
    public static final int location_share = R.string.location_share;
    public static final int msg_location = R.string.msg_location;
    public static final int msg_data_inqy = R.string.msg_data_inqy;
    public static final int err_json = R.string.err_json;
    public static final int err_io = R.string.err_io;
    public static final int err_timeout = R.string.err_timeout;
    public static final int err_url = R.string.err_url;

    private StringIds() {
    }
}
