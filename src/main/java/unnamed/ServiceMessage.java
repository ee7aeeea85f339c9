package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/**
 * The protobuf-lite message that ServiceBridge builds; no field of it is read anywhere.
 */
public final class ServiceMessage extends GeneratedMessageLite<ServiceMessage, ServiceBridge> implements BuilderMessageView {
    private static final ServiceMessage DEFAULT = new ServiceMessage();

    static {
        GeneratedMessageLite.registerDefaultInstance(ServiceMessage.class, DEFAULT);
    }

    public static ServiceMessage getDefaultInstance() {
        return DEFAULT;
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case BUILD_MESSAGE_INFO:
                // No fields: flags 0, field count 0.
                return newMessageInfo(DEFAULT, "\u0000\u0000", null);
            case NEW_MUTABLE_INSTANCE:
                return new ServiceMessage();
            case NEW_BUILDER:
                return new ServiceBridge();
            case GET_DEFAULT_INSTANCE:
                return DEFAULT;
            case GET_PARSER:
                return new DefaultInstanceBasedParser<ServiceMessage>(DEFAULT);
            default:
                return null;
        }
    }
}
