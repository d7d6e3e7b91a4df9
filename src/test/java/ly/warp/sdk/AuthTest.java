package ly.warp.sdk;

import static org.junit.Assert.assertEquals;

import ly.warp.sdk.io.request.WarplyLoginRequest;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;
import org.junit.Test;

import okhttp3.mockwebserver.RecordedRequest;

public class AuthTest extends ServerTestBase {

    @Test
    public void loginRunsTheChainAndStoresTheTokens() throws Exception {
        reply("{\"status\":1,\"client_id\":\"cid\",\"client_secret\":\"csecret\"}",
                "{\"code\":\"c0de\"}",
                "{\"token_type\":\"Bearer\",\"access_token\":\"at\",\"refresh_token\":\"rt\"}");

        Result<JSONObject> result = new Result<>();
        WarplyManager.login(new WarplyLoginRequest().setId("user").setPassword("pw"), result);
        await(result);

        assertEquals(1, result.value.getInt("status"));
        RecordedRequest login = next();
        assertEquals("/api/mobile/v2/app-uuid/login/", login.getPath());
        assertEquals("user", body(login).getString("id"));
        assertEquals("cid", body(next()).getString("client_id"));
        JSONObject token = body(next());
        assertEquals("c0de", token.getString("code"));
        assertEquals("at", db().getAuthValue("access_token"));
        assertEquals("rt", db().getAuthValue("refresh_token"));
        assertEquals("csecret", db().getClientValue("client_secret"));
    }
}
