/*
 * Checks the catalog calls of WarplyManager that go to the public endpoint: products, content,
 * merchants, tags and the contact form. These tests run without the login setup that the other
 * test classes use. Each test queues one reply per call in order, then checks the parsed list
 * together with the microapp key and action in the request that was sent.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;

import ly.warp.sdk.io.models.ContentList;
import ly.warp.sdk.io.models.MerchantCategoriesList;
import ly.warp.sdk.io.models.MerchantList;
import ly.warp.sdk.io.models.ProductList;
import ly.warp.sdk.io.models.TagsCategoriesList;
import ly.warp.sdk.io.models.TagsList;
import ly.warp.sdk.io.request.WarplyContactRequest;
import ly.warp.sdk.io.request.WarplyProductsRequest;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;
import org.junit.Test;

import okhttp3.mockwebserver.RecordedRequest;

public class CatalogTest extends ServerTestBase {

    /**
     * Wraps items in the envelope the list calls parse: status 1 with context.<key>.result. The
     * same builder serves every microapp key.
     */
    private static String list(String key, String items) {
        return "{\"status\":1,\"context\":{\"" + key + "\":{\"result\":[" + items + "]}}}";
    }

    @Test
    public void productsAndContentComeFromTheirMicroapps() throws Exception {
        reply(list("mapp_products", "{\"uuid\":\"p1\"}"), list("mapp_content", "{\"uuid\":\"c1\"},{\"uuid\":\"c2\"}"));

        WarplyProductsRequest request = new WarplyProductsRequest();
        Result<ProductList> products = call(r -> WarplyManager.getProducts(request, r));
        assertEquals("p1", products.value.get(0).getString("uuid"));
        // The returned list must carry the signature of the request that produced it.
        assertEquals(request.getSignature(), products.value.getRequestSignature());
        RecordedRequest sent = next();
        assertEquals(PUBLIC, sent.getPath());
        assertEquals("retrieve", body(sent).getJSONObject("products").getString("action"));
        // The request also carries a loyalty-bundle-id header of android: plus the app's package
        // name, and a channel header of mobile.
        assertEquals("android:" + context.getPackageName(), sent.getHeader("loyalty-bundle-id"));
        assertEquals("mobile", sent.getHeader("channel"));

        // A null request is accepted and still sends the content retrieve action.
        Result<ContentList> content = call(r -> WarplyManager.getContent(null, r));
        assertEquals(2, content.value.size());
        expect(PUBLIC, "content", "retrieve");
    }

    @Test
    public void merchantsPlainMultilingualAndCategories() throws Exception {
        // The merchant reply carries status as the string "1" rather than a number, and both
        // merchant calls must still accept it. The same reply serves both calls.
        String shops = list("mapp_shops", "{\"uuid\":\"m1\",\"name\":\"Cafe\",\"latitude\":37.9}").replace("\"status\":1", "\"status\":\"1\"");
        reply(shops, shops, list("mapp_shop_categories", "{\"uuid\":\"food\"}"));

        Result<MerchantList> plain = call(r -> WarplyManager.getMerchants(null, r));
        assertEquals("Cafe", plain.value.get(0).getName());
        expect(PUBLIC, "shops", "retrieve");
        Result<MerchantList> multilingual = call(r -> WarplyManager.getMerchantsMultilingual(null, r));
        // Latitude is parsed as a double, and the zero delta demands the exact value.
        assertEquals(37.9, multilingual.value.get(0).getLatitude(), 0);
        expect(PUBLIC, "shops", "retrieve_multilingual");
        Result<MerchantCategoriesList> categories = call(r -> WarplyManager.getMerchantCategories(null, r));
        assertEquals("food", categories.value.get(0).getString("uuid"));
        expect(PUBLIC, "shops", "retrieve_categories");
    }

    @Test
    public void tagsAndTagCategories() throws Exception {
        reply(list("mapp_tags", "{\"tag\":\"vegan\"}"), list("mapp_tags_categories", "{\"uuid\":\"diet\"}"));

        Result<TagsList> tags = call(r -> WarplyManager.getTags(null, r));
        assertEquals("vegan", tags.value.get(0).getString("tag"));
        expect(PUBLIC, "tags", "retrieve");
        Result<TagsCategoriesList> categories = call(r -> WarplyManager.getTagsCategories(null, r));
        assertEquals("diet", categories.value.get(0).getString("uuid"));
        expect(PUBLIC, "tags", "retrieve_categories");
    }

    @Test
    public void sendContactPassesTheReplyOrItsStatus() throws Exception {
        // The second reply has status 4. sendContact passes that status to the receiver as a
        // failure instead of a value, and a null request still reaches the server.
        reply("{\"status\":1,\"id\":7}", "{\"status\":4}");

        Result<JSONObject> sent = call(r -> WarplyManager.sendContact(new WarplyContactRequest().setMessage("hi"), r));
        assertEquals(7, sent.value.getInt("id"));
        assertEquals("hi", expect(PUBLIC, "contact", "send").getString("message"));
        Result<JSONObject> refused = call(r -> WarplyManager.sendContact(null, r));
        assertEquals(4, refused.failure);
    }
}
