// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.security;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The OAuth settings of an app for one portal.
 */
public class OAuthConfiguration {

    private final URL mPortalUrl;
    private final String mClientId;
    private final String mRedirectUri;

    /**
     * @throws MalformedURLException when the portal URL is not a URL
     */
    public OAuthConfiguration(String portalUrl, String clientId, String redirectUri) throws MalformedURLException {
        mPortalUrl = new URL(portalUrl);
        mClientId = clientId;
        mRedirectUri = redirectUri;
    }

    URL getPortalUrl() {
        return mPortalUrl;
    }
}
