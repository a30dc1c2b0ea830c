package com.naver.plug;

import com.naver.glink.android.sdk.R;

/**
 * Images that screens load with Glide, given as Glide models.
 */
public class PlugDrawables {

    /** The plug copyright logo, shown in plug mode where the cafe shows its own logo. */
    public static final int PLUG_COPYRIGHT_LOGO = R.drawable.plug_copyright_logo;

    /**
     * Holds constants only and is never instantiated.
     */
    private PlugDrawables() {
    }
}
