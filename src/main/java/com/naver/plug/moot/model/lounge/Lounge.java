package com.naver.plug.moot.model.lounge;

/**
 * One lounge (a regional channel of the community): its number, region name, language and cover
 * image.
 */
public class Lounge {
    /**
     * Public fields, filled by Gson and read directly.
     */
    public long loungeNo;
    public String regionName;
    public String langCode;
    public String coverUrl;
}
