/*
 * Routes named method calls to background tasks, with one router per variant number fixed at
 * construction. The constructor calls the MethodRouterBase constructor with the variant's list of
 * method names and keeps the variant and the coroutine scope, which invoke reads on every call.
 * invoke picks a branch by variant and then by method name, pulls the arguments out of the
 * MethodCall and checks them. It then either answers at once through the MethodResult (error or
 * notImplemented) or passes that MethodResult into a new task handed to Launcher.launch.
 * toOAuthProvider turns provider strings into OAuthProvider constants for the OAuth branch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Dispatches plugin method calls; {@code variant} selects which group of methods this instance handles.
 */
public final class WalletMethodRouter extends MethodRouterBase {
    /**
     * Read at the top of every invoke call to choose the branch. The constructor does not
     * range-check it, so a value outside 0 to 12 is kept as is and handled by the default arms of
     * both switches.
     */
    public final int variant;
    /**
     * Passed to Launcher.launch for every task this router launches.
     */
    public final CoroutineScope scope;
    
    /**
     * The variant numbers run from 0 to 12 without gaps. Each number selects both a method list in
     * calculateSupportedMethods and a branch in invoke, so a new variant needs a case in both
     * switches. VARIANT_CORE has no case of its own in calculateSupportedMethods and gets the
     * default list there.
     */
    public static final int VARIANT_CORE = 0;
    public static final int VARIANT_STREAMING_SIGNATURE = 1;
    public static final int VARIANT_CUSTOM_TOKEN = 2;
    public static final int VARIANT_EMAIL = 3;
    public static final int VARIANT_MFA_PASSKEY = 4;
    public static final int VARIANT_MFA_SMS = 5;
    public static final int VARIANT_MFA_TOTP = 6;
    public static final int VARIANT_OAUTH = 7;
    public static final int VARIANT_PASSKEY = 8;
    public static final int VARIANT_ETHEREUM = 9;
    public static final int VARIANT_SOLANA = 10;
    public static final int VARIANT_SMS = 11;
    /**
     * Not named in invoke; calls for this variant reach invoke's default branch, which holds the
     * wallet and signer methods.
     */
    public static final int VARIANT_WALLETS = 12;
    
    /**
     * The method list comes from a static helper because the super call must come first and cannot
     * read instance fields. The list therefore depends only on the variant argument, not on the
     * fields set afterwards.
     */
    public WalletMethodRouter(CoroutineScope scope, final int variant) {
        super(calculateSupportedMethods(variant));
        this.variant = variant;
        this.scope = scope;
    }
    
    // Method names handled by the given variant; unknown variants fall back to the core methods.
    private static List<String> calculateSupportedMethods(int variant) {
        // The switch expression yields exactly one list per call. The names in each case should
        // match the string cases in invoke for the same variant; a listed name that invoke does
        // not handle ends in handler.notImplemented() when called.
        return switch (variant) {
            case VARIANT_STREAMING_SIGNATURE -> CollectionsKt.listOf(new String[]{
                "generateAuthorizationSignature",
                "generateAuthorizationSignatureFromBytes"
            });
            // Uses the single-element listOf overload rather than an array, so the result is a
            // one-name list.
            case VARIANT_CUSTOM_TOKEN -> CollectionsKt.listOf("loginWithCustomAccessToken");
            case VARIANT_EMAIL -> CollectionsKt.listOf(new String[]{
                "emailSendCode",
                "emailLoginWithCode",
                "emailLinkWithCode",
                "emailUpdateWithCode",
                "emailUnlink"
            });
            case VARIANT_MFA_PASSKEY -> CollectionsKt.listOf(new String[]{
                "mfaPasskeyEnroll",
                "mfaPasskeyVerify",
                "mfaPasskeyUnenroll"
            });
            case VARIANT_MFA_SMS -> CollectionsKt.listOf(new String[]{
                "mfaSmsSendCodeEnroll",
                "mfaSmsEnroll",
                "mfaSmsSendCodeVerify",
                "mfaSmsVerify",
                "mfaSmsUnenroll"
            });
            case VARIANT_MFA_TOTP -> CollectionsKt.listOf(new String[]{
                "mfaTotpGenerateSecret",
                "mfaTotpEnroll",
                "mfaTotpVerify",
                "mfaTotpUnenroll"
            });
            case VARIANT_OAUTH -> CollectionsKt.listOf(new String[]{"oauthLogin", "oauthLink", "oauthUnlink"});
            case VARIANT_PASSKEY -> CollectionsKt.listOf(new String[]{"passkeySignup", "passkeyLogin", "passkeyLink", "passkeyUnlink"});
            case VARIANT_ETHEREUM -> CollectionsKt.listOf(new String[]{"generateSiweMessage", "siweLogin", "siweLink", "siweUnlink"});
            case VARIANT_SOLANA -> CollectionsKt.listOf(new String[]{"generateSiwsMessage", "siwsLogin", "siwsLink", "siwsUnlink"});
            case VARIANT_SMS -> CollectionsKt.listOf(new String[]{"smsSendCode", "smsLoginWithCode", "smsLinkWithCode", "smsUpdateWithCode", "smsUnlink"});
            // All ten names are handled by invoke's default branch, which is the branch that
            // VARIANT_WALLETS reaches.
            case VARIANT_WALLETS -> CollectionsKt.listOf(new String[]{
                "createEthereumWallet",
                "createSolanaWallet",
                "ethSendRpcRequest",
                "solanaSignMessage",
                "solanaSignTransaction",
                "solanaSignAndSendTransaction",
                "addSigners",
                "removeSigner",
                "removeAllSigners",
                "migrateWalletsIfNeeded"
            });
            // Reached by VARIANT_CORE (0) and by any number that is not 1 to 12, for example -1 or
            // 13. All seven names here are handled by the VARIANT_CORE branch of invoke.
            default -> CollectionsKt.listOf(new String[]{
                "logout",
                "awaitReady",
                "getUser",
                "refreshUser",
                "getAccessToken",
                "getAuthState",
                "onNetworkRestored"
            });
        };
    }
    
    /**
     * Upper-cases only the first character of the string, using Locale.ROOT so that the result
     * does not depend on the device language, and then looks the result up by exact enum name. A
     * null argument throws NullPointerException at length(). The OAuth branches reject null and
     * empty values before calling this method.
     */
    public static OAuthProvider toOAuthProvider(String providerString) {
        // Example: "google" becomes "Google" and "gOOGLE" becomes "GOOGLE"; the rest of the string
        // is left exactly as given. An empty string is passed through unchanged, because charAt(0)
        // would throw on it.
        String enumString = providerString.length() > 0 
            ? String.valueOf(providerString.charAt(0)).toUpperCase(java.util.Locale.ROOT) + providerString.substring(1)
            : providerString;
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException when no constant has
        // this exact name. The OAuth branches catch that exception and report its message as
        // INVALID_ARGUMENT.
        return OAuthProvider.valueOf(enumString);
    }
    
    /**
     * Dispatches first on variant, then on the method name in call.method. Each branch checks its own
     * required arguments and reports a missing one through handler.error with INVALID_ARGUMENT,
     * launching nothing; otherwise it passes a task to Launcher.launch on scope. Names a branch does not
     * handle go to handler.notImplemented(). Outside the SIWE and SIWS parsing blocks, a value of the wrong
     * type throws ClassCastException out of invoke rather than producing INVALID_ARGUMENT. A null
     * method name throws NullPointerException at the string switch.
     */
    @Override
    public final void invoke(MethodCall call, MethodResult handler) {
        // Outer switch on the int variant. Each arm runs its own inner switch on call.method, so
        // the same name sent to a router of another variant is not found and falls to that
        // router's notImplemented.
        switch (variant) {
            case VARIANT_CORE -> {
                switch (call.method) {
                    // The core methods read no arguments; call.arguments is ignored. Each of these
                    // branches builds an AuthSimpleCoroutine that differs only in its final
                    // integer, except refreshUser, which uses CoroutineTask.
                    case "awaitReady" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 1), 3);
                    case "getUser" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 3), 3);
                    case "refreshUser" -> Launcher.launch(this.scope, null, new CoroutineTask(handler, null, 0), 3);
                    case "getAccessToken" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 2), 3);
                    case "logout" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 4), 3);
                    case "onNetworkRestored" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 5), 3);
                    case "getAuthState" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 0), 3);
                    default -> handler.notImplemented();
                }
            }
            case VARIANT_STREAMING_SIGNATURE -> {
                String method = call.method;
                if (method.equals("generateAuthorizationSignature")) {
                    // The version must arrive as an Integer; the cast checks nothing else. The
                    // headers cast below checks only that the value is a Map, not the types of its
                    // keys or values.
                    Integer version = (Integer) call.argument("version");
                    String url = (String) call.argument("url");
                    String method2 = (String) call.argument("method");
                    java.util.Map<String, String> headers = (java.util.Map<String, String>) call.argument("headers");
                    String body = (String) call.argument("body");
                    // Only null values are rejected: an empty url, method or body and an empty
                    // headers map all pass. The single message names all five fields, whichever
                    // one is missing.
                    if (version == null || url == null || method2 == null || headers == null || body == null) {
                        handler.error("INVALID_ARGUMENT", "version, url, method, headers, and body are required", null);
                    } else {
                        // version is unboxed only after the null check above, so intValue() cannot
                        // throw here.
                        Launcher.launch(this.scope, null, new AuthorizationSignatureCoroutine(handler, body, version.intValue(), url, method2, headers, null), 3);
                    }
                } else if (method.equals("generateAuthorizationSignatureFromBytes")) {
                    // Here the payload is the whole arguments object, not a keyed argument, so the
                    // caller sends a bare list of numbers.
                    Object arguments = call.arguments;
                    // Anything other than a List, including a map or null, leaves payloadList null
                    // and ends in the "payload is required" error.
                    List<?> payloadList = arguments instanceof List ? (List<?>) arguments : null;
                    byte[] payload;
                    if (payloadList != null) {
                        int size = payloadList.size();
                        payload = new byte[size];
                        for (int i = 0; i < size; i++) {
                            // Each element must be a Number and is narrowed with byteValue(),
                            // which keeps the low 8 bits: 255 becomes -1, 256 becomes 0 and -1
                            // stays -1. A null element throws NullPointerException and a string
                            // element throws ClassCastException; neither is caught here.
                            payload[i] = ((Number) payloadList.get(i)).byteValue();
                        }
                    } else {
                        payload = null;
                    }
                    // An empty list gives a zero-length array, which is not null, so it passes
                    // this check and is launched.
                    if (payload == null) {
                        handler.error("INVALID_ARGUMENT", "payload is required", null);
                    } else {
                        Launcher.launch(this.scope, null, new CoroutineTask(handler, payload, null, 2), 3);
                    }
                } else {
                    handler.notImplemented();
                }
            }
            case VARIANT_CUSTOM_TOKEN -> {
                // This branch reads no arguments before launching; only the method name is
                // checked.
                if (call.method.equals("loginWithCustomAccessToken")) {
                    Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 6), 3);
                } else {
                    handler.notImplemented();
                }
            }
            case VARIANT_EMAIL -> {
                switch (call.method) {
                    case "emailSendCode" -> {
                        String email = (String) call.argument("email");
                        // A null or empty email is rejected; whitespace-only strings pass because
                        // only length is tested.
                        if (email == null || email.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Email is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(email, handler, null, 0), 3);
                        }
                    }
                    case "emailLoginWithCode" -> {
                        // Only code is checked; email may be null or empty and is passed to the
                        // task unchanged.
                        String email = (String) call.argument("email");
                        String code = (String) call.argument("code");
                        if (code == null || code.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "OTP code is required", null);
                        } else {
                            // The login and link branches build the same task type with the same
                            // argument order (code, then email) and differ only in the final
                            // integer.
                            Launcher.launch(this.scope, null, new AuthActionContinuation(code, email, handler, null, 1), 3);
                        }
                    }
                    case "emailLinkWithCode" -> {
                        String email = (String) call.argument("email");
                        String code = (String) call.argument("code");
                        if (code == null || code.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "OTP code is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new AuthActionContinuation(code, email, handler, null, 0), 3);
                        }
                    }
                    // The code is checked before the email, so when both are missing the caller
                    // sees the "OTP code is required" message.
                    case "emailUpdateWithCode" -> {
                        String email = (String) call.argument("email");
                        String code = (String) call.argument("code");
                        if (code == null || code.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "OTP code is required", null);
                        } else if (email == null || email.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Email is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new AuthActionContinuation(code, email, handler, null, 2), 3);
                        }
                    }
                    case "emailUnlink" -> {
                        String email = (String) call.argument("email");
                        if (email == null || email.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Email is required", null);
                        } else {
                            // Same MfaActionTask form as emailSendCode (email first, then
                            // handler), differing in the final integer.
                            Launcher.launch(this.scope, null, new MfaActionTask(email, handler, null, 1), 3);
                        }
                    }
                    default -> handler.notImplemented();
                }
            }
            case VARIANT_MFA_PASSKEY -> {
                String method = call.method;
                switch (method) {
                    case "mfaPasskeyEnroll" -> {
                        // Unchecked cast: only the List type is checked, not whether the elements
                        // are strings.
                        List<String> credentialIds = (List<String>) call.argument("credentialIds");
                        // An empty list is rejected just like a missing one, so at least one
                        // credential id is always passed on.
                        if (credentialIds == null || credentialIds.isEmpty()) {
                            handler.error("INVALID_ARGUMENT", "credentialIds is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new CoroutineTask(handler, credentialIds, null, 14), 3);
                        }
                    }
                    case "mfaPasskeyVerify" -> {
                        String relyingParty = (String) call.argument("relyingParty");
                        if (relyingParty == null || relyingParty.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "relyingParty is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(handler, relyingParty, null, 3), 3);
                        }
                    }
                    case "mfaPasskeyUnenroll" -> {
                        Boolean removeForLogin = (Boolean) call.argument("removeForLogin");
                        // A missing removeForLogin defaults to true; only an explicit false turns
                        // it off.
                        boolean removeFromLogin = removeForLogin != null ? removeForLogin.booleanValue() : true;
                        Launcher.launch(this.scope, null, new WalletCreateCoroutine(handler, removeFromLogin, null, 0), 3);
                    }
                    default -> handler.notImplemented();
                }
            }
            case VARIANT_MFA_SMS -> {
                switch (call.method) {
                    case "mfaSmsSendCodeEnroll" -> {
                        // The phone number is only checked for presence here; the E.164 pattern is
                        // applied only in the VARIANT_SMS branch.
                        String phoneNumber = (String) call.argument("phoneNumber");
                        if (phoneNumber == null || phoneNumber.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Phone number is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(handler, phoneNumber, null, 4), 3);
                        }
                    }
                    case "mfaSmsEnroll" -> {
                        String code = (String) call.argument("code");
                        String phoneNumber = (String) call.argument("phoneNumber");
                        // Both fields share one message, so the caller cannot tell which of them
                        // was missing.
                        if (code == null || code.length() == 0 || phoneNumber == null || phoneNumber.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Code and phone number are required", null);
                        } else {
                            Launcher.launch(this.scope, null, new AuthActionContinuation(handler, code, phoneNumber, null, 3), 3);
                        }
                    }
                    // Reads no arguments; the task is built from the handler alone.
                    case "mfaSmsSendCodeVerify" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 7), 3);
                    case "mfaSmsVerify" -> {
                        String code = (String) call.argument("code");
                        if (code == null || code.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Code is required", null);
                        } else {
                            // Same MfaActionTask form as the enrolment branches (handler first,
                            // then the value), differing in the final integer.
                            Launcher.launch(this.scope, null, new MfaActionTask(handler, code, null, 5), 3);
                        }
                    }
                    case "mfaSmsUnenroll" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 8), 3);
                    default -> handler.notImplemented();
                }
            }
            case VARIANT_MFA_TOTP -> {
                switch (call.method) {
                    case "mfaTotpEnroll" -> {
                        // Enrol and verify apply the same check to code and differ only in the
                        // final integer of MfaActionTask.
                        String code = (String) call.argument("code");
                        if (code == null || code.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Code is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(handler, code, null, 6), 3);
                        }
                    }
                    // Generating the secret and unenrolling take no arguments from the call.
                    case "mfaTotpGenerateSecret" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 9), 3);
                    case "mfaTotpUnenroll" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 10), 3);
                    case "mfaTotpVerify" -> {
                        String code = (String) call.argument("code");
                        if (code == null || code.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Code is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(handler, code, null, 7), 3);
                        }
                    }
                    default -> handler.notImplemented();
                }
            }
            case VARIANT_OAUTH -> {
                String method = call.method;
                switch (method) {
                    case "oauthLink" -> {
                        // oauthLink and oauthLogin apply the same checks and build the same
                        // OAuthCoroutine, differing only in the error text and the final integer.
                        String providerStr = (String) call.argument("provider");
                        String appUrlScheme = (String) call.argument("appUrlScheme");
                        // A missing appUrlScheme becomes an empty string, so the task never
                        // receives null for it; an empty value passes.
                        if (appUrlScheme == null) appUrlScheme = "";
                        if (providerStr == null || providerStr.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Provider is required for OAuth link", null);
                        } else {
                            OAuthProvider provider;
                            // The try covers only the enum lookup, so IllegalArgumentException
                            // thrown from Launcher.launch is not caught here.
                            try {
                                provider = toOAuthProvider(providerStr);
                            } catch (IllegalArgumentException e) {
                                handler.error("INVALID_ARGUMENT", e.getMessage(), null);
                                // The return leaves invoke after the error has been sent. It is
                                // needed because provider is unassigned on this path and the
                                // launch below must not run.
                                return;
                            }
                            Launcher.launch(this.scope, null, new OAuthCoroutine(provider, appUrlScheme, handler, null, 0), 3);
                        }
                    }
                    case "oauthLogin" -> {
                        String providerStr = (String) call.argument("provider");
                        String appUrlScheme = (String) call.argument("appUrlScheme");
                        if (appUrlScheme == null) appUrlScheme = "";
                        if (providerStr == null || providerStr.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Provider is required for OAuth login", null);
                        } else {
                            OAuthProvider provider;
                            try {
                                provider = toOAuthProvider(providerStr);
                            } catch (IllegalArgumentException e) {
                                handler.error("INVALID_ARGUMENT", e.getMessage(), null);
                                return;
                            }
                            Launcher.launch(this.scope, null, new OAuthCoroutine(provider, appUrlScheme, handler, null, 1), 3);
                        }
                    }
                    case "oauthUnlink" -> {
                        String providerStr = (String) call.argument("provider");
                        String subject = (String) call.argument("subject");
                        // The provider is checked before the subject, so when both are missing the
                        // provider message is reported.
                        if (providerStr == null || providerStr.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Provider is required for OAuth unlink", null);
                        } else if (subject == null || subject.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Subject is required for OAuth unlink", null);
                        } else {
                            OAuthProvider provider;
                            try {
                                provider = toOAuthProvider(providerStr);
                            } catch (IllegalArgumentException e) {
                                handler.error("INVALID_ARGUMENT", e.getMessage(), null);
                                return;
                            }
                            // The subject takes the argument slot that holds appUrlScheme in the
                            // link and login branches.
                            Launcher.launch(this.scope, null, new OAuthCoroutine(provider, subject, handler, null, 2), 3);
                        }
                    }
                    default -> handler.notImplemented();
                }
            }
            case VARIANT_PASSKEY -> {
                switch (call.method) {
                    case "passkeyLink" -> {
                        String relyingParty = (String) call.argument("relyingParty");
                        // displayName is optional: it may be null or empty and is passed on as is.
                        // Only relyingParty is checked.
                        String passkeyName = (String) call.argument("displayName");
                        if (relyingParty == null || relyingParty.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Relying party is required for passkey link", null);
                        } else {
                            Launcher.launch(this.scope, null, new AuthActionContinuation(relyingParty, passkeyName, handler, null, 4), 3);
                        }
                    }
                    case "passkeyLogin" -> {
                        String relyingParty = (String) call.argument("relyingParty");
                        if (relyingParty == null || relyingParty.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Relying party is required for passkey login", null);
                        } else {
                            // Login needs only the relying party, so it uses the single-string
                            // MfaActionTask form rather than the two-string form used by link and
                            // signup.
                            Launcher.launch(this.scope, null, new MfaActionTask(relyingParty, handler, null, 8), 3);
                        }
                    }
                    case "passkeySignup" -> {
                        String relyingParty = (String) call.argument("relyingParty");
                        String passkeyName = (String) call.argument("displayName");
                        if (relyingParty == null || relyingParty.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Relying party is required for passkey signup", null);
                        } else {
                            Launcher.launch(this.scope, null, new AuthActionContinuation(relyingParty, passkeyName, handler, null, 5), 3);
                        }
                    }
                    case "passkeyUnlink" -> {
                        // Unlinking needs only a non-empty credential id; no relying party is
                        // read.
                        String credentialId = (String) call.argument("credentialId");
                        if (credentialId == null || credentialId.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Credential ID is required for passkey unlink", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(credentialId, handler, null, 9), 3);
                        }
                    }
                    default -> handler.notImplemented();
                }
            }
            case VARIANT_ETHEREUM -> {
                String method = call.method;
                // The raw arguments object is kept so that the parsers below can read the whole
                // map; the keyed fields are still read through call.argument.
                Object arguments = call.arguments;
                switch (method) {
                    case "generateSiweMessage" -> {
                        // The whole argument map is handed to the parser. Any exception it throws
                        // becomes INVALID_ARGUMENT with its message appended; this includes
                        // ClassCastException when the arguments are not a map. The text ends in ":
                        // null" when the exception has no message. Launcher.launch is inside the try as
                        // well, so anything it throws synchronously is reported the same way.
                        try {
                            @SuppressWarnings("unchecked")
                            EthereumSignInParams params = SignInArgumentParser.parseSiweParams((java.util.Map<String, Object>) arguments);
                            Launcher.launch(this.scope, null, new WalletMessageGenerator(params, handler, null, 1), 3);
                        } catch (Exception e) {
                            handler.error("INVALID_ARGUMENT", "Invalid SIWE message parameters: " + e.getMessage(), null);
                        }
                    }
                    case "siweLogin" -> {
                        // The message and signature are checked before any parsing, so a missing
                        // one gives the plain message rather than the "Invalid SIWE login
                        // parameters" prefix.
                        String message = (String) call.argument("message");
                        String signature = (String) call.argument("signature");
                        if (message == null || message.length() == 0 || signature == null || signature.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Message and signature are required", null);
                        } else {
                            try {
                                @SuppressWarnings("unchecked")
                                EthereumSignInParams signInParams = SignInArgumentParser.parseSiweParams((java.util.Map<String, Object>) arguments);
                                @SuppressWarnings("unchecked")
                                RequestOptions requestOptions = SignInArgumentParser.parseRequestOptions((java.util.Map<String, Object>) arguments);
                                // Login and link pass the same values and differ only in the final
                                // integer, 1 here and 0 for siweLink.
                                Launcher.launch(this.scope, null, new SiweCoroutine(message, signature, signInParams, requestOptions, handler, null, 1), 3);
                            } catch (Exception e) {
                                handler.error("INVALID_ARGUMENT", "Invalid SIWE login parameters: " + e.getMessage(), null);
                            }
                        }
                    }
                    case "siweLink" -> {
                        String message = (String) call.argument("message");
                        String signature = (String) call.argument("signature");
                        if (message == null || message.length() == 0 || signature == null || signature.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Message and signature are required", null);
                        } else {
                            try {
                                @SuppressWarnings("unchecked")
                                EthereumSignInParams signInParams = SignInArgumentParser.parseSiweParams((java.util.Map<String, Object>) arguments);
                                @SuppressWarnings("unchecked")
                                RequestOptions requestOptions = SignInArgumentParser.parseRequestOptions((java.util.Map<String, Object>) arguments);
                                Launcher.launch(this.scope, null, new SiweCoroutine(message, signature, signInParams, requestOptions, handler, null, 0), 3);
                            } catch (Exception e) {
                                handler.error("INVALID_ARGUMENT", "Invalid SIWE link parameters: " + e.getMessage(), null);
                            }
                        }
                    }
                    case "siweUnlink" -> {
                        String address = (String) call.argument("address");
                        // Unlinking takes only the address; no message, signature or parsing is
                        // involved.
                        if (address == null || address.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Address is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(address, handler, null, 10), 3);
                        }
                    }
                    default -> handler.notImplemented();
                }
            }
            case VARIANT_SOLANA -> {
                String method = call.method;
                Object arguments = call.arguments;
                switch (method) {
                    case "generateSiwsMessage" -> {
                        // Handled like generateSiweMessage but with parseSiwsParams and a SIWS
                        // message prefix; any exception becomes INVALID_ARGUMENT.
                        try {
                            @SuppressWarnings("unchecked")
                            SolanaSignInParams params = SignInArgumentParser.parseSiwsParams((java.util.Map<String, Object>) arguments);
                            Launcher.launch(this.scope, null, new WalletMessageGenerator(params, handler, null, 2), 3);
                        } catch (Exception e) {
                            handler.error("INVALID_ARGUMENT", "Invalid SIWS message parameters: " + e.getMessage(), null);
                        }
                    }
                    case "siwsLogin" -> {
                        String message = (String) call.argument("message");
                        String signature = (String) call.argument("signature");
                        // As in the SIWE branches, presence is checked before parsing, so only
                        // parsing errors carry the "Invalid SIWS" prefix.
                        if (message == null || message.length() == 0 || signature == null || signature.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Message and signature are required", null);
                        } else {
                            try {
                                @SuppressWarnings("unchecked")
                                SolanaSignInParams signInParams = SignInArgumentParser.parseSiwsParams((java.util.Map<String, Object>) arguments);
                                @SuppressWarnings("unchecked")
                                RequestOptions requestOptions = SignInArgumentParser.parseRequestOptions((java.util.Map<String, Object>) arguments);
                                // Login and link differ only in the final integer, 1 here and 0
                                // for siwsLink.
                                Launcher.launch(this.scope, null, new SiwsWalletCoroutine(message, signature, signInParams, requestOptions, handler, null, 1), 3);
                            } catch (Exception e) {
                                handler.error("INVALID_ARGUMENT", "Invalid SIWS login parameters: " + e.getMessage(), null);
                            }
                        }
                    }
                    case "siwsLink" -> {
                        String message = (String) call.argument("message");
                        String signature = (String) call.argument("signature");
                        if (message == null || message.length() == 0 || signature == null || signature.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Message and signature are required", null);
                        } else {
                            try {
                                @SuppressWarnings("unchecked")
                                SolanaSignInParams signInParams = SignInArgumentParser.parseSiwsParams((java.util.Map<String, Object>) arguments);
                                @SuppressWarnings("unchecked")
                                RequestOptions requestOptions = SignInArgumentParser.parseRequestOptions((java.util.Map<String, Object>) arguments);
                                Launcher.launch(this.scope, null, new SiwsWalletCoroutine(message, signature, signInParams, requestOptions, handler, null, 0), 3);
                            } catch (Exception e) {
                                handler.error("INVALID_ARGUMENT", "Invalid SIWS link parameters: " + e.getMessage(), null);
                            }
                        }
                    }
                    case "siwsUnlink" -> {
                        String address = (String) call.argument("address");
                        // Unlinking reads only the address and never calls the parser.
                        if (address == null || address.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Address is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(address, handler, null, 11), 3);
                        }
                    }
                    default -> handler.notImplemented();
                }
            }
            case VARIANT_SMS -> {
                // Matches a plus sign followed by 10 to 15 digits and nothing else: "+1234567890"
                // (10 digits) matches, while "+123456789" (9 digits), "1234567890" (no plus) and
                // "+12 3456 7890" (spaces) do not. The pattern is compiled each time a call
                // reaches this branch.
                java.util.regex.Pattern E164_PATTERN = Pattern.compile("^\\+\\d{10,15}$");
                switch (call.method) {
                    case "smsLoginWithCode" -> {
                        String phoneNumber = (String) call.argument("phoneNumber");
                        // Only code is checked; phoneNumber may be null or empty and is passed to
                        // the task unchanged, with no format check.
                        String code = (String) call.argument("code");
                        if (code == null || code.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "OTP code is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new AuthActionContinuation(code, phoneNumber, handler, null, 7), 3);
                        }
                    }
                    case "smsLinkWithCode" -> {
                        String phoneNumber = (String) call.argument("phoneNumber");
                        String code = (String) call.argument("code");
                        // The phone is checked before the code here, the reverse of the email
                        // branches, so when both are missing the phone message is reported. No
                        // E.164 check is made for linking.
                        if (phoneNumber == null || phoneNumber.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Phone number is required", null);
                        } else if (code == null || code.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "OTP code is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new AuthActionContinuation(code, phoneNumber, handler, null, 6), 3);
                        }
                    }
                    case "smsUpdateWithCode" -> {
                        String phoneNumber = (String) call.argument("phoneNumber");
                        String code = (String) call.argument("code");
                        if (phoneNumber == null || phoneNumber.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Phone number is required", null);
                        } else if (code == null || code.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "OTP code is required", null);
                        } else if (!E164_PATTERN.matcher(phoneNumber).matches()) {
                            handler.error("INVALID_PHONE_FORMAT", "Phone number must be in E.164 format", null);
                        } else {
                            Launcher.launch(this.scope, null, new AuthActionContinuation(code, phoneNumber, handler, null, 8), 3);
                        }
                    }
                    case "smsSendCode" -> {
                        String phoneNumber = (String) call.argument("phoneNumber");
                        if (phoneNumber == null || phoneNumber.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Phone number is required", null);
                        } else if (!E164_PATTERN.matcher(phoneNumber).matches()) {
                            handler.error("INVALID_PHONE_FORMAT", "Phone number must be in E.164 format", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(phoneNumber, handler, null, 12), 3);
                        }
                    }
                    case "smsUnlink" -> {
                        String phoneNumber = (String) call.argument("phoneNumber");
                        // Unlinking checks only for presence, so a number that fails the E.164
                        // pattern is still passed on.
                        if (phoneNumber == null || phoneNumber.length() == 0) {
                            handler.error("INVALID_ARGUMENT", "Phone number is required", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(phoneNumber, handler, null, 13), 3);
                        }
                    }
                    default -> handler.notImplemented();
                }
            }
            // Every variant not matched above reaches this branch, not only VARIANT_WALLETS.
            // calculateSupportedMethods gives such a variant the core list, but here each core
            // name falls to handler.notImplemented().
            default -> {
                switch (call.method) {
                    case "createEthereumWallet" -> {
                        // A missing allowAdditional defaults to false; the Boolean cast throws if
                        // the value is not a Boolean.
                        Boolean recoveryMethodObj = (Boolean) call.argument("allowAdditional");
                        boolean recoveryMethod = recoveryMethodObj != null ? recoveryMethodObj.booleanValue() : false;
                        Launcher.launch(this.scope, null, new WalletCreateCoroutine(handler, recoveryMethod, null, 1), 3);
                    }
                    case "createSolanaWallet" -> {
                        Boolean onConflictObj = (Boolean) call.argument("allowAdditional");
                        boolean onConflict = onConflictObj != null ? onConflictObj.booleanValue() : false;
                        // The same WalletCreateCoroutine type is used as for Ethereum and for
                        // mfaPasskeyUnenroll; only the final integer tells them apart.
                        Launcher.launch(this.scope, null, new WalletCreateCoroutine(handler, onConflict, null, 2), 3);
                    }
                    case "ethSendRpcRequest" -> {
                        String address = (String) call.argument("walletAddress");
                        String method = (String) call.argument("method");
                        // Unchecked cast: only the List type is verified, not the element types.
                        java.util.List<Map<String, Object>> paramsList = (java.util.List<Map<String, Object>>) call.argument("params");
                        // A missing params list is replaced with an empty list, so the task never receives
                        // null for it. Only walletAddress and method are required, and empty
                        // strings pass.
                        List<Map<String, Object>> params = paramsList != null ? paramsList : CollectionsKt.emptyList();
                        // The check comes after params has been defaulted, so only the two string
                        // fields can cause this error.
                        if (address == null || method == null) {
                            handler.error("INVALID_ARGUMENT", "walletAddress and method are required.", null);
                        } else {
                            Launcher.launch(this.scope, null, new AuthFlowCoroutine(handler, method, params, address, null, 7), 3);
                        }
                    }
                    case "solanaSignMessage" -> {
                        String message = (String) call.argument("message");
                        String address = (String) call.argument("walletAddress");
                        // Only null is rejected; empty message or address strings pass.
                        if (message == null || address == null) {
                            handler.error("INVALID_ARGUMENT", "Message and Wallet Address are required.", null);
                        } else {
                            Launcher.launch(this.scope, null, new AuthActionContinuation(handler, message, address, null, 10), 3);
                        }
                    }
                    case "solanaSignTransaction" -> {
                        // Unchecked cast; the elements are not checked until the loop below calls
                        // intValue() on each one.
                        java.util.List<Number> byteListRaw = (java.util.List<Number>) call.argument("transaction");
                        String address = (String) call.argument("walletAddress");
                        if (byteListRaw == null || address == null) {
                            handler.error("INVALID_ARGUMENT", "Transaction and Wallet Address are required.", null);
                        } else {
                            // The size hint is the list's own size, since the list is a
                            // Collection; the 10 applies only to non-collection iterables.
                            ArrayList<Byte> bytes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(byteListRaw, 10));
                            for (Number number : byteListRaw) {
                                // Narrowed through intValue() and then a byte cast, keeping the
                                // low 8 bits: 200 becomes -56, 256 becomes 0 and 1.9 becomes 1. A
                                // null element throws NullPointerException.
                                bytes.add(Byte.valueOf((byte) number.intValue()));
                            }
                            // Unboxes the Byte list into the primitive array that the task
                            // receives, keeping the order of the incoming list.
                            byte[] transaction = CollectionsKt.toByteArray(bytes);
                            Launcher.launch(this.scope, null, new WalletSuspendLambda(handler, transaction, address, null, 19), 3);
                        }
                    }
                    case "solanaSignAndSendTransaction" -> {
                        java.util.List<Number> byteListRaw = (java.util.List<Number>) call.argument("transaction");
                        String address = (String) call.argument("walletAddress");
                        // cluster, rpcUrl and sendOptions are optional and may reach the task as
                        // null; only the transaction and wallet address are required.
                        String cluster = (String) call.argument("cluster");
                        String rpcUrl = (String) call.argument("rpcUrl");
                        Map<String, Object> sendOptions = (Map<String, Object>) call.argument("sendOptions");
                        if (byteListRaw == null || address == null) {
                            handler.error("INVALID_ARGUMENT", "Transaction and Wallet Address are required.", null);
                        } else {
                            // Same byte conversion as solanaSignTransaction, so the same narrowing
                            // rules apply to each element.
                            ArrayList<Byte> bytes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(byteListRaw, 10));
                            for (Number number : byteListRaw) {
                                bytes.add(Byte.valueOf((byte) number.intValue()));
                            }
                            byte[] transaction = CollectionsKt.toByteArray(bytes);
                            Launcher.launch(this.scope, null, new SolanaSignAndSendCoroutine(handler, cluster, sendOptions, transaction, rpcUrl, address, null), 3);
                        }
                    }
                    case "addSigners" -> {
                        String address = (String) call.argument("walletAddress");
                        // The signer entries are passed on without checking their type or count;
                        // an empty list passes.
                        java.util.List<Object> signers = (java.util.List<Object>) call.argument("signers");
                        if (address == null || signers == null) {
                            handler.error("INVALID_ARGUMENT", "walletAddress and signers are required.", null);
                        } else {
                            Launcher.launch(this.scope, null, new WalletSuspendLambda(handler, signers, address, null, 18), 3);
                        }
                    }
                    case "removeSigner" -> {
                        String address = (String) call.argument("walletAddress");
                        String signerId = (String) call.argument("signerId");
                        // Both values must be non-null; empty strings pass.
                        if (address == null || signerId == null) {
                            handler.error("INVALID_ARGUMENT", "walletAddress and signerId are required.", null);
                        } else {
                            // This AuthActionContinuation form takes the handler first, then the
                            // signer id and the address.
                            Launcher.launch(this.scope, null, new AuthActionContinuation(handler, signerId, address, null, 9), 3);
                        }
                    }
                    case "removeAllSigners" -> {
                        String address = (String) call.argument("walletAddress");
                        if (address == null) {
                            handler.error("INVALID_ARGUMENT", "walletAddress is required.", null);
                        } else {
                            Launcher.launch(this.scope, null, new MfaActionTask(handler, address, null, 14), 3);
                        }
                    }
                    // Reads no arguments; the task is built from the handler alone.
                    case "migrateWalletsIfNeeded" -> Launcher.launch(this.scope, null, new AuthSimpleCoroutine(handler, null, 11), 3);
                    // Core names such as getUser end here for this branch, as do names that belong
                    // to other variants.
                    default -> handler.notImplemented();
                }
            }
        }
    }
}
