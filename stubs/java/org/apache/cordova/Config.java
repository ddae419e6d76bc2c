// Stand-in for the Cordova 2.x/3.x embedded API (org.apache.cordova:framework 3.x is not served):
// the whitelist of the URLs a CordovaWebView may load.
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Config {
    private static final List<Pattern> whiteList = new ArrayList<>();

    /**
     * Only empties the whitelist; Cordova's Config.init(Activity) also reads the access entries of
     * config.xml.
     */
    public static void init() {
        whiteList.clear();
    }

    /** origin is a glob such as "*" or "tel:*"; the callers give no host entries, so subdomains changes nothing. */
    public static void addWhiteListEntry(String origin, boolean subdomains) {
        whiteList.add(Pattern.compile(Pattern.quote(origin).replace("*", "\\E.*\\Q")));
    }

    public static boolean isUrlWhiteListed(String url) {
        for (Pattern p : whiteList) {
            if (p.matcher(url).matches()) {
                return true;
            }
        }
        return false;
    }
}
