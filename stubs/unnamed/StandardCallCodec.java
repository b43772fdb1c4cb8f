package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's standard method codec: method calls and reply envelopes as
 * bytes. It encodes what Dart can receive (null, booleans, numbers, strings, byte arrays, lists and
 * maps of these) and refuses anything else, as the engine's codec does.
 */
public final class StandardCallCodec {
    public static final StandardCallCodec INSTANCE = new StandardCallCodec();

    /** A decoded error envelope. */
    public static final class Failure extends RuntimeException {
        public final String code;
        public final Object details;

        public Failure(String code, String message, Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

    /** One value as a message, as the engine's standard message codec writes it. */
    public ByteBuffer encodeMessage(Object message) {
        return message == null ? null : encode(out -> write(out, message));
    }

    public Object decodeMessage(ByteBuffer message) {
        return message == null ? null : read(message.duplicate());
    }

    public ByteBuffer encodeMethodCall(MethodCall call) {
        return encode(out -> {
            write(out, call.method);
            write(out, call.arguments);
        });
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        // Neither the method name's type nor leftover bytes are checked here; Flutter's codec
        // rejects both as a corrupted method call.
        ByteBuffer in = message.duplicate();
        return new MethodCall((String) read(in), read(in));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(out -> {
            out.writeByte(0);
            write(out, result);
        });
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encode(out -> {
            out.writeByte(1);
            write(out, code);
            write(out, message);
            write(out, details);
        });
    }

    /** The success value, or throws {@link Failure} for an error envelope. */
    public Object decodeEnvelope(ByteBuffer envelope) {
        ByteBuffer in = envelope.duplicate();
        // Any non-zero first byte is read as an error envelope and trailing bytes are ignored;
        // Flutter's codec throws for both as a corrupted envelope.
        if (in.get() == 0) {
            return read(in);
        }
        throw new Failure((String) read(in), (String) read(in), read(in));
    }

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private static ByteBuffer encode(Body body) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            body.write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    /**
     * Sizes and numbers go as fixed 4- or 8-byte big-endian values with no alignment padding, and
     * BigInteger and typed arrays are refused; Flutter's codec writes variable-length sizes in
     * native byte order with alignment and accepts both.
     */
    private static void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(0);
        } else if (value instanceof Boolean) {
            out.writeByte((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.writeByte(3);
            out.writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.writeByte(4);
            out.writeLong((Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            out.writeByte(6);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            byte[] utf8 = ((String) value).getBytes(StandardCharsets.UTF_8);
            out.writeByte(7);
            out.writeInt(utf8.length);
            out.write(utf8);
        } else if (value instanceof byte[]) {
            out.writeByte(8);
            out.writeInt(((byte[]) value).length);
            out.write((byte[]) value);
        } else if (value instanceof List) {
            out.writeByte(12);
            out.writeInt(((List<?>) value).size());
            for (Object element : (List<?>) value) {
                write(out, element);
            }
        } else if (value instanceof Map) {
            out.writeByte(13);
            out.writeInt(((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                write(out, entry.getKey());
                write(out, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    private static Object read(ByteBuffer in) {
        byte type = in.get();
        switch (type) {
            case 0: return null;
            case 1: return Boolean.TRUE;
            case 2: return Boolean.FALSE;
            case 3: return in.getInt();
            case 4: return in.getLong();
            case 6: return in.getDouble();
            case 7:
            case 8: {
                byte[] bytes = new byte[in.getInt()];
                in.get(bytes);
                return type == 7 ? new String(bytes, StandardCharsets.UTF_8) : bytes;
            }
            case 12: {
                int size = in.getInt();
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(read(in));
                }
                return list;
            }
            case 13: {
                int size = in.getInt();
                Map<Object, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(read(in), read(in));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted: type " + type);
        }
    }
}
