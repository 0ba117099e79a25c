/*
 * Stand-in for the messenger's sign-in and its server's contact sync, which are not rebuilt here.
 * At the app's start it hands the messenger the signed-in user and that user's contacts from the
 * data file stubs/data/signin.json (on the class path as /signin.json).
 */
package com.lorledor.core.auth;

import com.lorledor.core.Messenger;
import com.lorledor.core.viewmodel.UserVM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SignIn {

    public static void signIn(Messenger messenger) {
        try (InputStream in = SignIn.class.getResourceAsStream("/signin.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject data = new JSONObject(out.toString("UTF-8"));
            JSONArray users = data.getJSONArray("users");
            ArrayList<UserVM> contacts = new ArrayList<>();
            for (int i = 0; i < users.length(); i++) {
                contacts.add(new UserVM(users.getJSONObject(i).getLong("id"), users.getJSONObject(i).getString("name")));
            }
            messenger.onLoggedIn(data.getLong("me"), contacts);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("signin.json", e);
        }
    }
}
