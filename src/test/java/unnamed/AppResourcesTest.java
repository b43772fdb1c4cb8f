/*
 * Loads a color state list from the app's packed resources under Robolectric and checks that it
 * resolves to different fixed colors for the enabled and the disabled state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.ColorStateList;

import com.mimiccai.mimiccai_v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Proves the Robolectric set-up: the app's own resources, as aapt packs them, reach a Context. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void tintListsTellDisabledFromEnabled() {
        Context context = RuntimeEnvironment.getApplication();
        ColorStateList tint = context.getColorStateList(R.color.abc_tint_edittext);
        // A negated state attribute matches only when that state is absent, so the second lookup
        // reads the disabled entry; if no entry matched, the default of 0 would come back and fail
        // both checks.
        assertEquals(0xFF616161, tint.getColorForState(new int[] {android.R.attr.state_enabled}, 0));
        assertEquals(0xFF9E9E9E, tint.getColorForState(new int[] {-android.R.attr.state_enabled}, 0));
    }
}
