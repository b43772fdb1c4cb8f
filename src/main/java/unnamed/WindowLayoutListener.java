package unnamed;

import androidx.window.extensions.layout.WindowLayoutInfo;

import kotlin.Unit;

public final class WindowLayoutListener extends FunctionReferenceBase implements OneArgFunction {
    public WindowLayoutListener(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, obj, cls, str, str2, i2, i3);
    }

    /**
     * Forwards each window layout update to the receiver, which must be a ValueConsumer. Always
     * returns Unit.
     */
    @Override
    public final Object invoke(Object obj) {
        WindowLayoutInfo p0 = (WindowLayoutInfo) obj;
        ((ValueConsumer) this.receiver).accept(p0);
        return Unit.INSTANCE;
    }
}
