package unnamed;

import android.content.DialogInterface;

import java.nio.charset.Charset;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only reads EncodingDefaults.charset, initializing that class if needed; the button index
        // goes unused.
        Charset charset = EncodingDefaults.charset;
    }
}
