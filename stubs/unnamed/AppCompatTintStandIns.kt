// Stand-ins for androidx.appcompat's tint helpers (ThemeUtils, DrawableUtils,
// AppCompatDrawableManager, ResourceManagerInternal): appcompat is served only as an AAR, and these
// are its restricted internals. Called members only, under the names the tint manager role of
// WalletMigrationHelper (kind 1) uses.
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.ScaleDrawable
import android.util.TypedValue
import kotlin.math.roundToInt

/** appcompat ThemeUtils: theme attribute colors and the state sets of tint lists. */
object ThemeColors {
    @JvmField val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
    @JvmField val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)
    @JvmField val PRESSED_STATE_SET = intArrayOf(android.R.attr.state_pressed)
    @JvmField val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    @JvmField val EMPTY_STATE_SET = IntArray(0)

    @JvmStatic
    fun getThemeAttrColor(context: Context, attr: Int): Int {
        val a = context.obtainStyledAttributes(null, intArrayOf(attr))
        try {
            return a.getColor(0, 0)
        } finally {
            a.recycle()
        }
    }

    @JvmStatic
    fun getThemeAttrColorStateList(context: Context, attr: Int): ColorStateList? {
        val a = context.obtainStyledAttributes(null, intArrayOf(attr))
        try {
            return a.getColorStateList(0)
        } finally {
            a.recycle()
        }
    }

    /** The attribute's disabled color, or its plain color faded by the theme's disabledAlpha. */
    @JvmStatic
    fun getDisabledThemeAttrColor(context: Context, attr: Int): Int {
        val csl = getThemeAttrColorStateList(context, attr)
        if (csl != null && csl.isStateful) {
            return csl.getColorForState(DISABLED_STATE_SET, csl.defaultColor)
        }
        val tv = TypedValue()
        context.theme.resolveAttribute(android.R.attr.disabledAlpha, tv, true)
        val color = getThemeAttrColor(context, attr)
        val alpha = (Color.alpha(color) * tv.float).roundToInt()
        return (color and 0x00ffffff) or (alpha shl 24)
    }
}

/** appcompat DrawableUtils.canSafelyMutateDrawable: containers and wrappers ask their children. */
object DrawableMutation {
    @JvmStatic
    fun canSafelyMutate(drawable: Drawable): Boolean {
        if (drawable is DrawableContainer) {
            val state = drawable.constantState as? DrawableContainer.DrawableContainerState ?: return true
            return state.children.filterNotNull().all { canSafelyMutate(it) }
        }
        if (drawable is ScaleDrawable) {
            return drawable.drawable?.let { canSafelyMutate(it) } ?: true
        }
        // Unlike appcompat, which also looks through DrawableWrapper and WrappedDrawable wrappers
        // into their inner drawable, any other drawable, wrapped or not, gives true here.
        return true
    }
}

/** appcompat AppCompatDrawableManager: the tint mode used when none is given. */
object DrawableTintManager {
    @JvmField val DEFAULT_MODE: PorterDuff.Mode = PorterDuff.Mode.SRC_IN
}

/** appcompat ResourceManagerInternal: color filters kept in a small cache keyed by color and mode. */
object TintResourceManager {
    /**
     * Keyed by the exact color and mode pair, while appcompat's six-entry LRU cache keys by a hash
     * of the two.
     */
    private val cache = object : LinkedHashMap<Pair<Int, PorterDuff.Mode>, PorterDuffColorFilter>(6, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Pair<Int, PorterDuff.Mode>, PorterDuffColorFilter>?): Boolean = size > 6
    }

    @JvmStatic
    fun getPorterDuffColorFilter(color: Int, mode: PorterDuff.Mode): PorterDuffColorFilter =
        synchronized(cache) { cache.getOrPut(color to mode) { PorterDuffColorFilter(color, mode) } }
}
