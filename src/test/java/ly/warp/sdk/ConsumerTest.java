/*
 * Covers the logged-in consumer calls of WarplyManager: reading and editing the profile, uploading
 * a photo, changing the password, and adding, listing, editing and deleting cards and addresses.
 * Each test queues one reply per call in order. It then checks the parsed result, the endpoint and
 * action each request went to, and that the field set on the request object appears in its body.
 * Photo upload and password change post to their own paths instead of the shared authorised
 * endpoint, so those checks pass no microapp or action.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;

import ly.warp.sdk.io.models.Card;
import ly.warp.sdk.io.models.CardList;
import ly.warp.sdk.io.models.AddressList;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.request.WarplyAddAddressRequest;
import ly.warp.sdk.io.request.WarplyAddCardRequest;
import ly.warp.sdk.io.request.WarplyChangePasswordRequest;
import ly.warp.sdk.io.request.WarplyConsumerRequest;
import ly.warp.sdk.io.request.WarplyDeleteAddressRequest;
import ly.warp.sdk.io.request.WarplyDeleteCardRequest;
import ly.warp.sdk.io.request.WarplyEditAddressRequest;
import ly.warp.sdk.io.request.WarplyEditConsumerRequest;
import ly.warp.sdk.io.request.WarplyGetAddressRequest;
import ly.warp.sdk.io.request.WarplyGetCardsRequest;
import ly.warp.sdk.io.request.WarplyUploadConsumerPhotoRequest;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ConsumerTest extends ServerTestBase {

    private static final String OK = "{\"status\":1}";

    @Before
    public void logIn() {
        loggedIn();
    }

    @Test
    public void getConsumerReadsTheProfile() throws Exception {
        // The profile_metadata object is read back through getProfileMetadata and parsed again
        // into a JSONObject to reach the badge.
        reply("{\"status\":1,\"result\":{\"name\":\"Maria\",\"email\":\"m@example.com\",\"profile_metadata\":{\"badge\":\"gold\"}}}");

        Result<Consumer> result = call(r -> WarplyManager.getConsumer(new WarplyConsumerRequest(), r));

        assertEquals("Maria", result.value.getName());
        assertEquals("gold", new JSONObject(result.value.getProfileMetadata()).getString("badge"));
        expect(AUTH, "consumer_data", "get_profile");
        // Reading the profile posts this success event first.
        assertEquals("custom_success_profile_loyalty", events.get(0));
    }

    @Test
    public void profileChangesPostTheirEndpoints() throws Exception {
        reply(OK, OK, OK);

        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.editConsumer(new WarplyEditConsumerRequest().setName("Eva"), r)).value.getInt("status"));
        assertEquals("Eva", expect(AUTH, "consumer_data", "update_profile").getString("name"));
        // The image string is sent unchanged in the body's image field.
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.uploadConsumerPhoto(new WarplyUploadConsumerPhotoRequest().setImage("aW1n"), r)).value.getInt("status"));
        assertEquals("aW1n", expect("/api/mobile/v2/app-uuid/handle_image/", null, null).getString("image"));
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.changePassword(new WarplyChangePasswordRequest().setOldPassword("a").setNewPassword("b"), r)).value.getInt("status"));
        assertEquals("b", expect("/oauth/app-uuid/change_password", null, null).getString("new_password"));
    }

    @Test
    public void cardsAreAddedListedAndDeleted() throws Exception {
        // The replies answer add, list and delete in turn. The add reply returns one card object
        // and the list reply returns an array of two.
        reply("{\"status\":1,\"result\":{\"token\":\"t1\",\"number\":\"4111\"}}",
                "{\"status\":1,\"result\":[{\"token\":\"t1\"},{\"token\":\"t2\"}]}", OK);

        Result<Card> added = call(r -> WarplyManager.addCard(new WarplyAddCardRequest().setNumber("4111"), r));
        assertEquals("t1", added.value.getToken());
        assertEquals("4111", expect(AUTH, "cards", "add_card").getString("number"));

        WarplyGetCardsRequest list = new WarplyGetCardsRequest();
        Result<CardList> cards = call(r -> WarplyManager.getCards(list, r));
        assertEquals("t2", cards.value.get(1).getToken());
        // As with the other list calls, the card list carries the signature of the request that
        // fetched it.
        assertEquals(list.getSignature(), cards.value.getRequestSignature());
        expect(AUTH, "cards", "get_cards");

        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.deleteCard(new WarplyDeleteCardRequest().setToken("t1"), r)).value.getInt("status"));
        assertEquals("t1", expect(AUTH, "cards", "delete_card").getString("token"));
    }

    @Test
    public void addressesAreAddedListedEditedAndDeleted() throws Exception {
        // Four replies in order: add, a list holding the single address a1, edit, and delete.
        reply(OK, "{\"status\":1,\"result\":[{\"uuid\":\"a1\"}]}", OK, OK);

        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.addAddress(new WarplyAddAddressRequest().setFriendlyName("Home"), r)).value.getInt("status"));
        assertEquals("Home", expect(AUTH, "consumer_data", "add_address").getString("friendly_name"));
        Result<AddressList> list = call(r -> WarplyManager.getAddressList(new WarplyGetAddressRequest(), r));
        assertEquals("a1", list.value.get(0).getString("uuid"));
        expect(AUTH, "consumer_data", "get_address");
        // Edit and delete name the address by the uuid the list returned.
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.editAddress(new WarplyEditAddressRequest().setUuid("a1").setRegion("Attica"), r)).value.getInt("status"));
        assertEquals("Attica", expect(AUTH, "consumer_data", "edit_address").getString("region"));
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.deleteAddress(new WarplyDeleteAddressRequest().setUuid("a1"), r)).value.getInt("status"));
        assertEquals("a1", expect(AUTH, "consumer_data", "delete_address").getString("uuid"));
    }
}
