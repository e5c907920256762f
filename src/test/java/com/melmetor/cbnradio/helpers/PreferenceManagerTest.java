package com.melmetor.cbnradio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.melmetor.cbnradio.models.LoginResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    @Test
    public void keepsLoginAndFindsAuthCookieUntilLoggedOut() {
        PreferenceManager prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        LoginResponseModel login = new Gson().fromJson("{\"cookies\":{\"cookie\":["
                + "{\"name\":\"Other\",\"value\":\"x\"},{\"name\":\"CBNAuth\",\"value\":\"token-1\"}]}}",
                LoginResponseModel.class);

        prefs.setAccessToken(login);
        assertEquals("token-1", prefs.getCBNAuth());

        prefs.clearAccessToken();
        assertNull(prefs.getLoggedInResponse());
    }
}
