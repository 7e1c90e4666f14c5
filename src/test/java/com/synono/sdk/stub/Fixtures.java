package com.synono.sdk.stub;

import java.util.HashMap;
import java.util.Map;

/**
 * Server records that tests start from where this build has no endpoint that makes them yet.
 */
public class Fixtures {

    /**
     * Gives the account behind the token an adult's real-name record, as a passed real-name check
     * leaves it.
     */
    public static void realNameAdult(StubServer server, String token) throws StubServer.Refusal {
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", "Bearer " + token);
        Accounts.Account account = server.mAccounts.byToken(headers);
        account.idNumber = "110101199003070016";
        account.realNameAuthStatus = 3;
    }
}
