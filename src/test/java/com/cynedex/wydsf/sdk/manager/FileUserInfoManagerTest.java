/*
 * Checks that FileUserInfoManager returns null before any user is saved, and that saved users are
 * read back after the singleton is dropped, newest first with one entry per uid.
 */
package com.cynedex.wydsf.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.cynedex.wydsf.TestHost;
import com.gm.wzsgdcz.sdk.model.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileUserInfoManagerTest {

    private static User user(String uid, String token) {
        User u = new User();
        u.setUid(uid);
        u.setToken(token);
        u.setNickname("n" + uid);
        return u;
    }

    @Test
    public void nullBeforeAnyThenNewestFirstOnePerUidAcrossRestart() {
        TestHost.reset();
        assertNull(FileUserInfoManager.getInstance().getUserList());
        FileUserInfoManager.getInstance().saveUser(user("1", "t1"));
        FileUserInfoManager.getInstance().saveUser(user("2", "t2"));
        FileUserInfoManager.getInstance().saveUser(user("1", "t1b"));
        // Clearing the static mInstance makes getInstance build a new manager, so this read models
        // a restart instead of reusing the earlier object.
        ReflectionHelpers.setStaticField(FileUserInfoManager.class, "mInstance", null);
        List<User> users = FileUserInfoManager.getInstance().getUserList();
        assertEquals(2, users.size());
        // uid 1 was saved again with token t1b, so it replaces its earlier entry and moves ahead
        // of uid 2.
        assertEquals("t1b", users.get(0).getToken());
        assertEquals("2", users.get(1).getUid());
    }
}
