// Stand-in for the LINE SDK: LineAccessToken.
package com.linecorp.linesdk;

import java.io.Serializable;

/**
 * This holds only the token string.
 */
public class LineAccessToken implements Serializable {

    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
