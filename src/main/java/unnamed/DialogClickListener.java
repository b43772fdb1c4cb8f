package unnamed;

import android.content.DialogInterface;

import java.nio.charset.Charset;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only reads Charsets.UTF_8, initializing that class if needed; the button index
        // goes unused.
        Charset charset = kotlin.text.Charsets.UTF_8;
    }
}
