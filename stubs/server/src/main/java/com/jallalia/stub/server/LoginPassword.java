package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The login password asked for in the mo wallet's pay-password flow (the app's PayLoginVerifyFragment):
 * /mo_wallet/payPwdCheck with check_type 1 takes the MD5 of the user's login password (400 another,
 * 808 for an account without one). The password is set with the profile update (user/userinfo/update
 * {password}).
 */
final class LoginPassword {
    private LoginPassword() {
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        if (!method.equals("/mo_wallet/payPwdCheck") || !param.has("check_type") || param.get("check_type").getAsInt() != 1) return null;
        State.User u = null;
        for (State.User x : state.users) if (x.id == user) u = x;
        if (u == null || u.password.isEmpty()) throw new LongSocket.Refused(808, "no login password set");
        JsonElement pwd = param.get("pass_word");
        if (pwd == null || !md5(u.password).equals(pwd.getAsString())) throw new LongSocket.Refused(400, "wrong password");
        return new JsonObject();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
