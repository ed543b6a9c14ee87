/*
 * Stand-in for the host platform's (Orbeon) external context: turns a path
 * into an absolute URL against the setting "oxf.url.base".
 */
package org.orbeon.oxf.pipeline;

import org.orbeon.oxf.properties.Properties;

public class StaticExternalContext {

    /**
     * A URL with a scheme is returned as it is; a path is appended to the base URL.
     */
    public static String rewriteResourceURL(String urlString, boolean absolute) {
        if (urlString.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*"))
            return urlString;
        String base = Properties.instance().getPropertySet().getString("oxf.url.base");
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        return base + (urlString.startsWith("/") ? "" : "/") + urlString;
    }
}
