// Stand-in for the LINE SDK: LineCredential holding the access token.
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineCredential implements Serializable {

    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
