package com.evralix.qianghongbao.ad;

import java.util.Arrays;

/**
 * One ad of the outside ad exchange (AdLilupingMgr). AdLilupingMgr reaches no exchange, so nothing
 * fills it; the fields are what the app's screens read.
 */
public class AdLilupingReponse {
    /** 1 = link, 2 = download */
    public int adtype;
    public String deeplink;
    public String landingPageUrl;
    public String title;
    public String[] clickUrls;
    public String[] viewUrls;
    public String[] imgurls;

    @Override
    public String toString() {
        return "AdLilupingReponse{adtype=" + adtype + ", deeplink=" + deeplink + ", landingPageUrl="
                + landingPageUrl + ", title=" + title + ", clickUrls=" + Arrays.toString(clickUrls)
                + ", viewUrls=" + Arrays.toString(viewUrls) + ", imgurls=" + Arrays.toString(imgurls) + "}";
    }
}
