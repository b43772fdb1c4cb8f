/*
 * Builds an elliptic-curve key pair at construction and publishes its public half as an ASN.1
 * public-key structure, encoded to bytes and then to text through Base58Codec. decrypt reverses
 * that text encoding for a message and a sender key, then runs a cofactor Diffie-Hellman agreement
 * with the stored private key. Labeled extract and expand steps over the shared hpke state then
 * give the AEAD key and nonce. A ChaCha20-Poly1305 decryption runs inline, and its plaintext is
 * returned decoded with Utf8Holder.CHARSET. The agreement object inside hpke receives the private
 * key on each decrypt call, so concurrent calls share that mutable state.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

public final class HpkeSession {
    /**
     * Zero-length info fed to the info_hash extract step.
     */
    public static final byte[] EMPTY_INFO = new byte[0];
    /**
     * Zero-length additional data; passing it only moves the cipher from phase 5 to 6, so no AAD
     * bytes reach the MAC.
     */
    public static final byte[] EMPTY_INPUT = new byte[0];
    /**
     * Holds the suite (curve, agreement, KDF, key-generation parameters) together with the AEAD
     * key length and labeled KDF, created once per session.
     */
    public final HpkeState hpke = new HpkeState();
    /**
     * first holds the PublicKeyParams and second the PrivateKeyParams built in the constructor
     * loop.
     */
    public final TaggedPair keyPair;
    /**
     * Text form of the encoded public key, fixed at construction.
     */
    public final String encodedPublicKey;

    public HpkeSession() {
        TaggedPair keyGenParams = this.hpke.suite.keyGenParams;
        BigInteger order = ((CurveParams) keyGenParams.first).order;
        int bitLength = order.bitLength();
        // minWeight is a quarter of the order's bit length; e.g. a 256-bit order requires at least
        // 64 non-zero NAF digits.
        int minWeight = bitLength >>> 2;
        TaggedPair generated;
        // Draw random scalars until one lies in range and has enough non-zero NAF digits
        while (true) {
            SecureRandom random = (SecureRandom) keyGenParams.second;
            // For an order of bit length 0 the loop stops after failIllegalArgument, leaving
            // generated null.
            if (bitLength < 1) {
                CoroutineErrors.failIllegalArgument("bitLength must be at least 1");
                generated = null;
                break;
            }
            // byteCount rounds bits up to whole bytes: 256 bits give 32 bytes, and 255 bits also
            // give 32.
            int byteCount = (bitLength + 7) / 8;
            byte[] randomBytes = new byte[byteCount];
            random.nextBytes(randomBytes);
            // Masks the surplus high bits of the first byte so the candidate has at most bitLength
            // bits; for 255 bits the mask is 255 >>> 1 = 0x7F, and for 256 bits it is 255 >>> 0 =
            // 0xFF.
            randomBytes[0] &= (byte) (255 >>> byteCount * 8 - bitLength);
            BigInteger candidate = new BigInteger(1, randomBytes);
            // Candidates below MIN_KEY, or at or above the order, are redrawn. The xor of 3k and k
            // counts the non-zero digits of k's non-adjacent form: for k = 7, 21 xor 7 = 0b10010
            // gives 2, matching 7 = 8 - 1. Too few such digits also forces a redraw.
            if (candidate.compareTo(EcConstants.MIN_KEY) < 0 || candidate.compareTo(order) >= 0
                    || (candidate.signum() == 0 ? 0 : candidate.shiftLeft(1).add(candidate).xor(candidate).bitCount()) < minWeight) {
                continue;
            }
            // The public point is the generator multiplied by the accepted scalar.
            EcPoint publicPoint = new PointMultiplier(0).multiply(((CurveParams) keyGenParams.first).generator, candidate);
            CurveParams publicDomain = (CurveParams) keyGenParams.first;
            PublicKeyParams publicKey = new PublicKeyParams(publicPoint, publicDomain);
            CurveParams privateDomain = (CurveParams) keyGenParams.first;
            PrivateKeyParams privateKey = new PrivateKeyParams(candidate, privateDomain);
            // Pair tag 3 is used as given, with the public params first and the private params
            // second.
            generated = new TaggedPair(publicKey, 3, privateKey);
            break;
        }
        this.keyPair = generated;
        Alphabet alphabet = Base58Codec.ALPHABET;
        KeyParamBase publicParams = (KeyParamBase) this.keyPair.first;
        Asn1Structure publicKeyInfo;
        // Only PublicKeyParams get full curve parameters; the two curve-key types receive just an
        // algorithm identifier and copyOf(null) key bytes, and any other type fails.
        if (publicParams instanceof PublicKeyParams) {
            PublicKeyParams ecPublicKey = (PublicKeyParams) publicParams;
            CurveParams domain = ecPublicKey.domain;
            Asn1Wrapper curveParameters;
            // A missing domain is written as ASN.1 NULL parameters.
            if (domain == null) {
                curveParameters = new Asn1Wrapper();
                curveParameters.value = Asn1Null.INSTANCE;
            } else {
                EcCurve curve = domain.curve;
                FiniteField field = curve.field;
                EcPoint generator = domain.generator;
                Asn1Wrapper encodedGenerator = new Asn1Wrapper(generator);
                BigInteger domainOrder = domain.order;
                BigInteger cofactor = domain.cofactor;
                byte[] seed = CommonUtils.copyOf(domain.seed);
                EcParametersAsn1 parameters = new EcParametersAsn1();
                parameters.curve = curve;
                parameters.basePoint = encodedGenerator;
                parameters.order = domainOrder;
                parameters.cofactor = cofactor;
                parameters.seed = CommonUtils.copyOf(seed);
                field.getClass();
                BigInteger characteristic = field.characteristic;
                // The field identifier pairs the prime-field OID with the field characteristic as
                // an ASN.1 integer.
                Asn1Structure fieldId = new Asn1Structure(2);
                fieldId.algorithm = Oids.PRIME_FIELD;
                fieldId.parameters = new Asn1Integer(characteristic);
                parameters.fieldId = fieldId;
                curveParameters = new Asn1Wrapper();
                curveParameters.value = null;
                // Explicit curve parameters replace the temporary null value.
                curveParameters.value = parameters.toPrimitive();
            }
            // The encoded public point becomes the key bits of the structure.
            byte[] encodedPoint = ecPublicKey.point.encoded();
            ObjectId algorithmOid = Oids.EC_PUBLIC_KEY;
            Asn1Structure algorithm = new Asn1Structure(0);
            algorithm.algorithm = algorithmOid;
            algorithm.parameters = curveParameters;
            publicKeyInfo = new Asn1Structure(algorithm, encodedPoint);
        } else if (publicParams instanceof CurveKeyParams) {
            ObjectId algorithmOid = CurveOids.CURVE_KEY_OID;
            Asn1Structure algorithm = new Asn1Structure(algorithmOid);
            byte[] encodedKey = CommonUtils.copyOf(null);
            publicKeyInfo = new Asn1Structure(algorithm, encodedKey);
        } else {
            // Unrecognized parameter types end construction through failUnrecognized, and throw
            // null keeps the branch from falling through.
            if (!(publicParams instanceof OtherCurveKeyParams)) {
                CoroutineErrors.failUnrecognized("key parameters not recognized");
                throw null;
            }
            ObjectId algorithmOid = CurveOids.OTHER_CURVE_KEY_OID;
            Asn1Structure algorithm = new Asn1Structure(algorithmOid);
            byte[] encodedKey = CommonUtils.copyOf(null);
            publicKeyInfo = new Asn1Structure(algorithm, encodedKey);
        }
        // DER-encode the public key and keep it in text form
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // toPrimitive turns the structure into its ASN.1 form before it is written into the byte
        // stream.
        publicKeyInfo.toPrimitive().encodeTo(new Asn1OutputStream(2, stream));
        byte[] encoded = stream.toByteArray();
        encoded.getClass();
        this.encodedPublicKey = Base58Codec.encode(alphabet, encoded);
    }

    /**
     * Both arguments must be non-null. A message whose final buffer holds fewer than 16 bytes, or
     * whose tag does not match, raises WalletError; the other checks below report through
     * CoroutineErrors.
     */
    public final String decrypt(String encryptedMessage, String senderPublicKey) throws WalletError {
        encryptedMessage.getClass();
        senderPublicKey.getClass();
        Alphabet alphabet = Base58Codec.ALPHABET;
        // Both inputs are decoded with the same alphabet used to produce encodedPublicKey.
        byte[] message = Base58Codec.decode(alphabet, encryptedMessage);
        byte[] senderPublicKeyRaw = Base58Codec.decode(alphabet, senderPublicKey);

        HpkeState state = hpke;
        LabeledKdf keySchedule = state.aead;

        // receiverDecap
        HpkeSuite ctx = state.suite;
        EcdhcAgreement kemContext = ctx.dh;
        CurveParams curve = ctx.curve;
        // The sender key must decode to a point on the suite curve.
        EcPoint senderPoint = curve.curve.decodePoint(senderPublicKeyRaw);
        PublicKeyParams remoteKey = new PublicKeyParams(senderPoint, curve);
        TaggedPair pair = this.keyPair;
        KeyParamBase privateParams = (KeyParamBase) pair.second;
        kemContext.getClass();
        EcKeyParams ownKey = (PrivateKeyParams) privateParams;
        // The private key is stored on the shared agreement object, replacing whatever an earlier
        // call left there.
        kemContext.privateKey = ownKey;
        CryptoChecks.checkCurve(ownKey.domain.curve);
        ((CryptoProperties) CryptoRegistry.CURRENT.get()).getClass();
        CurveParams ownDomain = ((PrivateKeyParams) kemContext.privateKey).domain;
        BigInteger agreed;
        String error;
        // Both keys must share domain parameters; otherwise failIllegalState is called.
        if (ownDomain.equals(remoteKey.domain)) {
            // Cofactor agreement uses scalar = cofactor × private value mod order; with cofactor 1
            // this is the private value itself.
            BigInteger scalar = ownDomain.cofactor.multiply(((PrivateKeyParams) kemContext.privateKey).privateValue).mod(ownDomain.order);
            EcCurve ownCurve = ownDomain.curve;
            EcPoint remotePoint = remoteKey.point;
            if (!ownCurve.sameAs(remotePoint.curve)) {
                CoroutineErrors.failIllegalArgument("Point must be on the same curve");
                agreed = null;
            } else {
                // The remote point is re-imported onto this curve from its encoding before
                // multiplication.
                EcPoint imported = ownCurve.decodePoint(remotePoint.encoded());
                if (!imported.isInfinity()) {
                    EcCurve importedCurve = imported.curve;
                    // A multiplier is attached to the curve the first time it is needed and reused
                    // after that.
                    if (importedCurve.multiplier == null) {
                        importedCurve.multiplier = new PointMultiplier(1);
                    }
                    EcPoint product = importedCurve.multiplier.multiply(imported, scalar).normalize();
                    // Infinity is refused both as the imported point and as the product; otherwise
                    // the affine x coordinate becomes the agreed value.
                    if (!product.isInfinity()) {
                        if (!product.isNormalized()) {
                            CoroutineErrors.failIllegalState("point not in normal form");
                        }
                        agreed = product.affineX.toBigInteger();
                    } else {
                        error = "Infinity is not a valid agreement value for ECDHC";
                        CoroutineErrors.failIllegalState(error);
                        agreed = null;
                    }
                } else {
                    error = "Infinity is not a valid public key for ECDHC";
                    CoroutineErrors.failIllegalState(error);
                    agreed = null;
                }
            }
        } else {
            error = "ECDHC public key has wrong domain parameters";
            CoroutineErrors.failIllegalState(error);
            agreed = null;
        }
        byte[] agreedBytes = agreed.toByteArray();
        // The secret has a fixed width, the field size rounded up to bytes; e.g. 256 bits give 32.
        int secretLength = (((PrivateKeyParams) kemContext.privateKey).domain.curve.fieldSize() + 7) / 8;
        byte[] rawSharedSecret = new byte[secretLength];
        // toByteArray can add a sign byte or drop leading zeros: a 33-byte result keeps its last
        // 32 bytes, and a 31-byte result is left-padded with one zero.
        if (agreedBytes.length <= secretLength) {
            System.arraycopy(agreedBytes, 0, rawSharedSecret, secretLength - agreedBytes.length, agreedBytes.length);
        } else {
            System.arraycopy(agreedBytes, agreedBytes.length - secretLength, rawSharedSecret, 0, secretLength);
        }
        // The KEM context is the sender's encoded key followed by this session's own encoded
        // public point.
        byte[] labeledContext = CommonUtils.concat(senderPublicKeyRaw, ((PublicKeyParams) (KeyParamBase) pair.first).point.encoded());
        // The KEM suite id is ASCII "KEM" followed by the two-byte value 16.
        byte[] suite_id = CommonUtils.concat(AsciiStrings.toBytes("KEM"), KeyParamBase.shortToBytes((short) 16));
        // Extract with label eae_prk, then expand with label shared_secret over the KEM context to
        // sharedSecretLength bytes.
        byte[] kdfEmptyKey = ctx.kdf.extract(null, suite_id, "eae_prk", rawSharedSecret);
        byte[] sharedSecret = ctx.kdf.expand(kdfEmptyKey, suite_id, "shared_secret", labeledContext, ctx.sharedSecretLength);

        // keyScheduleReceiver
        boolean pskEmpty = Arrays.equals((byte[]) null, (byte[]) null);
        // Both comparisons see two nulls, which Arrays.equals treats as equal, so pskEmpty is true
        // and this consistency check passes into the no-PSK branch.
        if (!pskEmpty == !Arrays.equals((byte[]) null, (byte[]) null)) {
            if (pskEmpty) {
                // The HPKE suite id is "HPKE" followed by the two-byte values 16, 1 and 3.
                byte[] hpkeSuiteId = CommonUtils.concatFour(AsciiStrings.toBytes("HPKE"), KeyParamBase.shortToBytes((short) 16),
                        KeyParamBase.shortToBytes((short) 1), KeyParamBase.shortToBytes((short) 3));
                byte[] pskIdHash = keySchedule.extract(null, hpkeSuiteId, "psk_id_hash", null);
                byte[] infoHash = keySchedule.extract(null, hpkeSuiteId, "info_hash", HpkeSession.EMPTY_INFO);
                // The key-schedule context is a zero mode byte, then psk_id_hash, then info_hash.
                byte[] constructInfo = CommonUtils.concatThree(new byte[]{0}, pskIdHash, infoHash);
                byte[] secret = keySchedule.extract(sharedSecret, hpkeSuiteId, "secret", null);
                // The AEAD key takes state.keyLength bytes, and the base nonce is 12 bytes, the
                // size the later checks demand.
                byte[] key = state.aead.expand(secret, hpkeSuiteId, "key", constructInfo, state.keyLength);
                byte[] baseNonce = state.aead.expand(secret, hpkeSuiteId, "base_nonce", constructInfo, 12);
                int exporterLength = keySchedule.length;
                int rawInputOffset = 0;
                keySchedule.expand(secret, hpkeSuiteId, "exp", constructInfo, exporterLength);
                ChaChaPoly cipher = new ChaChaPoly();
                int rawLength = message.length;
                // With rawLength equal to message.length, both range checks hold for any array.
                if (message.length >= 0) {
                    if (rawLength <= message.length) {
                        KeyParam keyParam = new KeyParam(key.length, key);
                        // Nonce = base nonce XOR sequence number (always 0 here)
                        byte[] aeadIv = new byte[8];
                        // Sequence number 0 is written as 8 bytes and xored into the last 8 bytes
                        // of the nonce; for a 12-byte nonce, bytes 4..11 are xored with zero, so
                        // the result equals the base nonce.
                        KeyParamBase.writeLong(0, 0L, aeadIv);
                        int rawAeadIvLength = baseNonce.length;
                        byte[] result = CommonUtils.copyOf(baseNonce);
                        for (int j = 0; j < 8; j++) {
                            result[rawAeadIvLength - 8 + j] ^= aeadIv[j];
                        }
                        int ivLength = result.length;
                        new LengthSpec(12);
                        byte[] outerAeadIv = new byte[ivLength];
                        System.arraycopy(result, 0, outerAeadIv, 0, ivLength);
                        byte[] k = (byte[]) keyParam.key;
                        // The key must be 32 bytes and the nonce 12; each failed check drops to
                        // its matching error call at the end of the method.
                        if (32 == k.length) {
                            if (12 == outerAeadIv.length) {
                                if (k.length == 32) {
                                    System.arraycopy(k, 0, cipher.key, 0, 32);
                                    System.arraycopy(outerAeadIv, 0, cipher.nonce, 0, 12);
                                    ChaChaEngine chacha = cipher.engine;
                                    chacha.getClass();
                                    if (outerAeadIv.length == 12) {
                                        int[] state2 = chacha.state;
                                        if (k != null) {
                                            if (k.length != 32) {
                                                CoroutineErrors.failIllegalArgument("ChaCha7539 requires 256 bit key");
                                            } else {
                                                // (32 - 16) / 4 = 4 selects the sigma constants for
                                                // a 256-bit key; words 4..11 take the key and words
                                                // 13..15 the nonce.
                                                int sigmaOffset = (k.length - 16) / 4;
                                                int[] sigma = ChaChaEngine.sigma;
                                                state2[0] = sigma[sigmaOffset];
                                                state2[1] = sigma[sigmaOffset + 1];
                                                state2[2] = sigma[sigmaOffset + 2];
                                                state2[3] = sigma[sigmaOffset + 3];
                                                KeyParamBase.loadWords(k, state2, 4, 8);
                                                KeyParamBase.loadWords(outerAeadIv, state2, 13, 3);
                                            }
                                        } else {
                                            KeyParamBase.loadWords(outerAeadIv, state2, 13, 3);
                                        }
                                        ((CryptoProperties) CryptoRegistry.CURRENT.get()).getClass();
                                        // The counters and word 12, the block counter, restart at
                                        // zero before the first keystream block is generated.
                                        chacha.index = 0;
                                        chacha.limitCounter0 = 0;
                                        chacha.limitCounter1 = 0;
                                        chacha.limitCounter2 = 0;
                                        chacha.state[12] = 0;
                                        chacha.generateKeyStream(chacha.keyStream);
                                        chacha.initialised = true;
                                        // Phase 5 followed by reset prepares decryption; the AAD
                                        // step below moves phase 5 to 6, and the data step moves 5
                                        // or 6 to 7.
                                        cipher.phase = 5;
                                        cipher.reset(true, false);
                                        byte[] in = EMPTY_INPUT;
                                        if (in != null) {
                                            if (in.length - 0 < 0) {
                                                throw new DataLengthException("Input buffer too short");
                                            }
                                            int aadPhase = cipher.phase;
                                            if (aadPhase != 1) {
                                                if (aadPhase != 2) {
                                                    if (aadPhase != 4) {
                                                        if (aadPhase != 5) {
                                                            if (aadPhase != 6) {
                                                                throw new IllegalStateException();
                                                            }
                                                        } else {
                                                            cipher.phase = 6;
                                                        }
                                                    } else {
                                                        CoroutineErrors.failIllegalState("ChaCha20Poly1305 cannot be reused for encryption");
                                                    }
                                                }
                                            } else {
                                                cipher.phase = 2;
                                            }
                                        } else {
                                            CoroutineErrors.failNullInput("'in' cannot be null");
                                        }
                                        // Output size is the buffered plus incoming bytes, minus
                                        // the 16-byte tag in phases 5 to 7 and clamped at 0; e.g.
                                        // a 50-byte message with an empty buffer gives 34 bytes.
                                        // Phases 1 to 3 add 16 instead.
                                        int rem = Math.max(0, rawLength) + cipher.bufferPosition;
                                        int sizePhase = cipher.phase;
                                        int agmax;
                                        if (sizePhase != 1 && sizePhase != 2 && sizePhase != 3) {
                                            if (sizePhase != 5 && sizePhase != 6 && sizePhase != 7) {
                                                throw new IllegalStateException();
                                            }
                                            rem -= 16;
                                            agmax = Math.max(0, rem);
                                        } else {
                                            agmax = rem + 16;
                                        }
                                        byte[] m = new byte[agmax];
                                        if (rawLength >= 0) {
                                            if (message.length - rawLength < 0) {
                                                throw new DataLengthException("Input buffer too short");
                                            }
                                            int dataPhase = cipher.phase;
                                            byte[] zeroBlock = ChaChaPoly.ZERO_BLOCK;
                                            PolyMac mac = cipher.mac;
                                            switch (dataPhase) {
                                                case 1:
                                                case 2:
                                                    {
                                                        // Before any data, the MAC input is zero-padded to a
                                                        // 16-byte boundary after the AAD; e.g. an aadCount
                                                        // of 5 adds 11 zeros, and a multiple of 16 adds
                                                        // none.
                                                        int charsAdded = (int) cipher.aadCount & 0xf;
                                                        if (charsAdded != 0) {
                                                            mac.update(zeroBlock, 0, 16 - charsAdded);
                                                        }
                                                        cipher.phase = 3;
                                                        break;
                                                    }
                                                case 3:
                                                case 7:
                                                    break;
                                                case 4:
                                                    CoroutineErrors.failIllegalState("ChaCha20Poly1305 cannot be reused for encryption");
                                                    return null;
                                                case 5:
                                                case 6:
                                                    {
                                                        int charsRemoved = (int) cipher.aadCount & 0xf;
                                                        if (charsRemoved != 0) {
                                                            mac.update(zeroBlock, 0, 16 - charsRemoved);
                                                        }
                                                        cipher.phase = 7;
                                                        break;
                                                    }
                                                default:
                                                    throw new IllegalStateException();
                                            }
                                            int processPhase = cipher.phase;
                                            byte[] buffer = cipher.buffer;
                                            int len;
                                            // Phase 7 takes bytes one at a time and holds back the
                                            // newest 16 as a possible tag. When the buffer fills,
                                            // its first 64 bytes go to the MAC and are decrypted
                                            // into m at len, and the last 16 slide to the front.
                                            // E.g. with 100 bytes, one block is decrypted at 80
                                            // buffered and 36 bytes stay in the buffer.
                                            if (processPhase != 3) {
                                                if (processPhase != 7) {
                                                    throw new IllegalStateException();
                                                }
                                                len = 0;
                                                for (int j = 0; j < rawLength; j++) {
                                                    int position = cipher.bufferPosition;
                                                    buffer[position] = message[j];
                                                    if ((cipher.bufferPosition = position + 1) == buffer.length) {
                                                        mac.update(buffer, 0, 64);
                                                        cipher.processData(0, 64, len, buffer, m);
                                                        System.arraycopy(buffer, 64, buffer, 0, 16);
                                                        cipher.bufferPosition = 16;
                                                        len += 64;
                                                    }
                                                }
                                            } else {
                                                // Phase 3 first tops up a partly filled buffer to 64
                                                // bytes, then handles whole 64-byte blocks straight
                                                // from message, MACing the produced output, and
                                                // keeps any tail in the buffer.
                                                if (cipher.bufferPosition != 0) {
                                                    int blockOff = 0;
                                                    while (true) {
                                                        if (rawLength <= 0) {
                                                            len = 0;
                                                            rawInputOffset = blockOff;
                                                            break;
                                                        }
                                                        rawLength--;
                                                        int position = cipher.bufferPosition;
                                                        rawInputOffset = blockOff + 1;
                                                        buffer[position] = message[blockOff];
                                                        if ((cipher.bufferPosition = position + 1) == 64) {
                                                            cipher.processData(0, 64, 0, buffer, m);
                                                            mac.update(m, 0, 64);
                                                            cipher.bufferPosition = 0;
                                                            len = 64;
                                                            break;
                                                        }
                                                        blockOff = rawInputOffset;
                                                    }
                                                } else {
                                                    len = 0;
                                                }
                                                while (rawLength >= 64) {
                                                    cipher.processData(rawInputOffset, 64, len, message, m);
                                                    mac.update(m, len, 64);
                                                    rawInputOffset += 64;
                                                    rawLength -= 64;
                                                    len += 64;
                                                }
                                                if (rawLength > 0) {
                                                    System.arraycopy(message, rawInputOffset, buffer, 0, rawLength);
                                                    cipher.bufferPosition = rawLength;
                                                }
                                            }
                                            if (len >= 0) {
                                                // After the first transition the phase is already 3
                                                // or 7, so this repeat leaves it unchanged.
                                                switch (cipher.phase) {
                                                    case 1:
                                                    case 2:
                                                        {
                                                            int charsAdded = (int) cipher.aadCount & 0xf;
                                                            if (charsAdded != 0) {
                                                                mac.update(zeroBlock, 0, 16 - charsAdded);
                                                            }
                                                            cipher.phase = 3;
                                                            break;
                                                        }
                                                    case 3:
                                                    case 7:
                                                        break;
                                                    case 4:
                                                        CoroutineErrors.failIllegalState("ChaCha20Poly1305 cannot be reused for encryption");
                                                        return null;
                                                    case 5:
                                                    case 6:
                                                        {
                                                            int charsRemoved = (int) cipher.aadCount & 0xf;
                                                            if (charsRemoved != 0) {
                                                                mac.update(zeroBlock, 0, 16 - charsRemoved);
                                                            }
                                                            cipher.phase = 7;
                                                            break;
                                                        }
                                                    default:
                                                        throw new IllegalStateException();
                                                }
                                                byte[] macBlock = cipher.macBlock;
                                                // macBlock is zeroed before finishData runs;
                                                // afterwards its 16 bytes are compared with the
                                                // held-back tag.
                                                Arrays.fill(macBlock, (byte) 0);
                                                int finalPhase = cipher.phase;
                                                if (finalPhase != 3) {
                                                    if (finalPhase != 7) {
                                                        throw new IllegalStateException();
                                                    }
                                                    int position = cipher.bufferPosition;
                                                    // Fewer than 16 buffered bytes means there is no
                                                    // complete tag, reported as WalletError "data too
                                                    // short".
                                                    if (position < 16) {
                                                        throw new WalletError(7, "data too short", false);
                                                    }
                                                    // remaining counts the ciphertext bytes still ahead
                                                    // of the tag; in the 100-byte example, 36 - 16 = 20,
                                                    // and 64 + 20 = 84 fills the output exactly.
                                                    int remaining = position - 16;
                                                    if (len > agmax - remaining) {
                                                        throw new OutputTooShortException("Output buffer too short");
                                                    }
                                                    // The remaining ciphertext is MACed before it is
                                                    // decrypted into m after the len bytes already
                                                    // written.
                                                    if (remaining > 0) {
                                                        mac.update(buffer, 0, remaining);
                                                        cipher.processData(0, remaining, len, buffer, m);
                                                    }
                                                    cipher.finishData(8);
                                                    if (macBlock.length - 16 < 0) {
                                                        CoroutineErrors.failOutOfRange("'aOff' value invalid for specified length");
                                                        return null;
                                                    }
                                                    if (remaining > buffer.length - 16) {
                                                        CoroutineErrors.failOutOfRange("'bOff' value invalid for specified length");
                                                        return null;
                                                    }
                                                    // Constant-time tag comparison
                                                    int nonEqual = 0;
                                                    for (int j = 0; j < 16; j++) {
                                                        nonEqual |= macBlock[j] ^ buffer[remaining + j];
                                                    }
                                                    // Any differing byte throws WalletError, so no
                                                    // plaintext is returned.
                                                    if (nonEqual != 0) {
                                                        throw new WalletError(7, "mac check in ChaCha20Poly1305 failed", false);
                                                    }
                                                } else {
                                                    int position = cipher.bufferPosition;
                                                    // At phase 3 the finish checks there is room for the
                                                    // tail plus 16 tag bytes, then appends macBlock
                                                    // after the output.
                                                    if (len > agmax - (position + 16)) {
                                                        throw new OutputTooShortException("Output buffer too short");
                                                    }
                                                    if (position > 0) {
                                                        cipher.processData(0, position, len, buffer, m);
                                                        mac.update(m, len, cipher.bufferPosition);
                                                    }
                                                    cipher.finishData(4);
                                                    System.arraycopy(macBlock, 0, m, len + cipher.bufferPosition, 16);
                                                }
                                                // The cipher is reset once the message is complete.
                                                cipher.reset(false, true);
                                                Charset charset = Utf8Holder.CHARSET;
                                                // The whole output array is decoded, and its length
                                                // was set by agmax.
                                                return new String(m, charset);
                                            }
                                            // The remaining returns pair with the nested checks
                                            // above, innermost first, and each follows a
                                            // CoroutineErrors call.
                                            CoroutineErrors.failIllegalArgument("'outOff' cannot be negative");
                                            return null;
                                        }
                                        CoroutineErrors.failIllegalArgument("'len' cannot be negative");
                                        return null;
                                    }
                                    CoroutineErrors.failIllegalArgument("ChaCha7539 requires exactly 12 bytes of IV");
                                    return null;
                                }
                                CoroutineErrors.failIllegalArgument("len");
                                return null;
                            }
                            CoroutineErrors.failIllegalArgument("Nonce must be 96 bits");
                            return null;
                        }
                        CoroutineErrors.failIllegalArgument("Key must be 256 bits");
                        return null;
                    }
                    CoroutineErrors.failOutOfRange("Invalid length");
                    return null;
                }
                CoroutineErrors.failOutOfRange("Invalid offset");
                return null;
            }
            CoroutineErrors.failIllegalArgument("PSK input provided when not needed");
            return null;
        }
        CoroutineErrors.failIllegalArgument("Inconsistent PSK inputs");
        return null;
    }
}
