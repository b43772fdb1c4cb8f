/*
 * Decodes the two polymorphic lists in a user payload, linked accounts and second factors, through
 * the main Json. It checks each element's concrete class and fields, including that unknown type
 * values become fallback objects instead of failures. A second test pins down which twitter_oauth
 * fields are required.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import kotlin.jvm.internal.Reflection;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.PolymorphicSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonObject;
import org.junit.Test;

/**
 * The main Json (LambdaDispatcher index 1) decodes a user's linked accounts and second factors by
 * their "type" into the account classes.
 */
public class LinkedAccountsJsonTest {
    /**
     * Built by copying the default configuration and applying the LambdaDispatcher(1) builder
     * action; the default configuration alone knows no account subclasses, so the registrations
     * and fallbacks asserted below come from that action.
     */
    private static final Json JSON = JsonKt.Json(Json.Default, new LambdaDispatcher(1));

    /**
     * Each list decodes its elements polymorphically against its base class, so every element's
     * class is picked from the serializers known for that base.
     */
    private static final KSerializer ACCOUNTS =
            BuiltinSerializersKt.ListSerializer(new PolymorphicSerializer(Reflection.getOrCreateKotlinClass(LinkedAccountBase.class)));
    private static final KSerializer FACTORS =
            BuiltinSerializersKt.ListSerializer(new PolymorphicSerializer(Reflection.getOrCreateKotlinClass(MfaMethod.class)));

    /**
     * Five accounts and three factors, the last of each with a type value outside the known ones.
     * The top-level id and created_at are never decoded, because the test pulls out only the two
     * arrays.
     */
    private static final String USER = "{\"id\":\"user-1\",\"created_at\":1700000000,"
            + "\"linked_accounts\":["
            + "{\"type\":\"email\",\"address\":\"ada@example.com\",\"verified_at\":1700000001},"
            + "{\"type\":\"twitter_oauth\",\"subject\":\"42\",\"username\":\"ada\",\"name\":\"Ada\",\"email\":null,"
            + "\"profile_picture_url\":null,\"first_verified_at\":1700000002,\"latest_verified_at\":1700000003},"
            + "{\"type\":\"custom_auth\",\"custom_user_id\":\"cu-7\",\"first_verified_at\":1700000004},"
            + "{\"type\":\"solana_wallet\",\"id\":\"w-1\",\"address\":\"So1111\",\"chain_id\":\"solana:devnet\","
            + "\"recovery_method\":\"user-passcode\",\"hd_wallet_index\":0,\"imported\":false},"
            + "{\"type\":\"a_kind_added_later\",\"handle\":\"x\"}],"
            + "\"mfa_methods\":[{\"type\":\"passkey\",\"verified_at\":1700000005},"
            + "{\"type\":\"sms\",\"verified_at\":1700000006},{\"type\":\"a_factor_added_later\"}]}";

    @Test
    public void decodesLinkedAccountsAndSecondFactorsByType() {
        // Parsed to a tree first, so each array can be handed to its own list serializer.
        JsonObject user = JsonElementKt.getJsonObject(JSON.parseToJsonElement(USER));

        List accounts = (List) JSON.decodeFromJsonElement(ACCOUNTS, user.get("linked_accounts"));
        // The unknown element still counts, so the list keeps all five entries in their sent
        // order.
        assertEquals(5, accounts.size());
        assertEquals(new EmailAccount("ada@example.com"), accounts.get(0));
        // The explicit nulls for email and profile picture decode to null, while the two
        // timestamps keep their sent values.
        assertEquals(new TwitterOAuthAccount(127, "42", "ada", "Ada", null, null, 1700000002, 1700000003), accounts.get(1));
        assertEquals(new CustomAuth("cu-7", 1700000004, null), accounts.get(2));
        assertEquals(new EmbeddedSolanaWalletAccount(0, "w-1", "So1111", "solana:devnet", "user-passcode", false), accounts.get(3));
        assertTrue(accounts.get(4) instanceof FallbackLinkedAccount);

        List factors = (List) JSON.decodeFromJsonElement(FACTORS, user.get("mfa_methods"));
        assertEquals(3, factors.size());
        assertEquals(new PasskeyRecord(1700000005L), factors.get(0));
        // The SMS factor is checked through its verifiedAt field alone, not by equality with a
        // built object.
        assertEquals(1700000006L, ((SmsMfaMarker) factors.get(1)).verifiedAt);
        assertTrue(factors.get(2) instanceof FallbackMfaMethod);
    }

    @Test
    public void twitterAccountNeedsItsSubjectAndUsername() {
        // With explicit nulls off, absent nullable fields count as null.
        List accounts = (List) JSON.decodeFromString(ACCOUNTS, "[{\"type\":\"twitter_oauth\",\"subject\":\"42\",\"username\":\"ada\"}]");
        // Only subject and username are sent, so every later slot holds null.
        assertEquals(new TwitterOAuthAccount(127, "42", "ada", null, null, null, null, null), accounts.get(0));
        // Dropping username must fail with MissingFieldException; the exception text becomes the
        // assertion message, so a failure shows which field the decoder named.
        try {
            JSON.decodeFromString(ACCOUNTS, "[{\"type\":\"twitter_oauth\",\"subject\":\"42\"}]");
            fail("a Twitter account without a username must not decode");
        } catch (MissingFieldException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("username"));
        }
    }
}
