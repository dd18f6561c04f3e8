// Stand-in for TapTap's login SDK (com.taptap.sdk), which is not served: the access token that a
// TapTap authorization returns, with the MAC token fields the game server checks.
package com.taptap.sdk;

public class AccessToken {
    public String kid;
    public String access_token;
    public String token_type;
    public String mac_key;
    public String mac_algorithm;
}
