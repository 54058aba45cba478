// Stand-in for the LINE SDK: LineProfile (user id and display name).
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineProfile implements Serializable {

    private final String userId, displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
