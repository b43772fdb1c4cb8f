package unnamed;

import androidx.window.extensions.layout.WindowLayoutInfo;

import androidx.window.layout.adapter.extensions.MulticastConsumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WindowLayoutListener extends FunctionReferenceImpl implements Function1 {
    public WindowLayoutListener(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, obj, cls, str, str2, i2);
    }

    /**
     * Forwards each window layout update to the receiver, which must be a MulticastConsumer. Always
     * returns Unit.
     */
    @Override
    public final Object invoke(Object obj) {
        WindowLayoutInfo p0 = (WindowLayoutInfo) obj;
        ((MulticastConsumer) this.receiver).accept(p0);
        return Unit.INSTANCE;
    }
}
