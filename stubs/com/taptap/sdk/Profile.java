// Stand-in for TapTap's login SDK (com.taptap.sdk), which is not served: the profile of the
// authorized TapTap user.
package com.taptap.sdk;

public class Profile {
    private final String openid;
    private final String name;

    public Profile(String openid, String name) {
        this.openid = openid;
        this.name = name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getName() {
        return name;
    }
}
