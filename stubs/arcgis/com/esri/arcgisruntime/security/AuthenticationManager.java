// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.security;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the challenge handler and the OAuth configurations, one per portal.
 */
public final class AuthenticationManager {

    private static DefaultAuthenticationChallengeHandler sChallengeHandler;
    private static final Map<String, OAuthConfiguration> sOAuthConfigurations = new HashMap<>();

    private AuthenticationManager() {
    }

    public static synchronized void setAuthenticationChallengeHandler(DefaultAuthenticationChallengeHandler handler) {
        sChallengeHandler = handler;
    }

    /**
     * Adds a configuration; one for the same portal is replaced.
     */
    public static synchronized void addOAuthConfiguration(OAuthConfiguration configuration) {
        sOAuthConfigurations.put(configuration.getPortalUrl().toString(), configuration);
    }
}
