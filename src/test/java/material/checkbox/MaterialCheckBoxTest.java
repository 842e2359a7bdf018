package material.checkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialCheckBoxTest {
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light);

    @Test
    public void buttonTintAttributeTintsTheButton() {
        MaterialCheckBox box = new MaterialCheckBox(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.buttonTint, "#FF00C853").build());
        assertEquals(0xFF00C853, CompoundButtonCompat.getButtonTintList(box).getDefaultColor());
    }

    @Test
    public void themeColorsTintEachStateOnceAttached() {
        MaterialCheckBox box = new MaterialCheckBox(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.useMaterialThemeColors, "true").build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(box);
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
        TypedValue activated = new TypedValue();
        box.getContext().getTheme().resolveAttribute(R.attr.colorControlActivated, activated, true);
        int enabledChecked = tint.getColorForState(new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        int enabled = tint.getColorForState(new int[] {android.R.attr.state_enabled}, 0);
        int disabledChecked = tint.getColorForState(new int[] {android.R.attr.state_checked}, 0);
        int disabled = tint.getColorForState(new int[] {}, 0);
        assertEquals(activated.data, enabledChecked);
        assertNotEquals(enabled, enabledChecked);
        assertEquals(disabled, disabledChecked);
        assertNotEquals(disabled, enabled);
        box.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(box));
    }
}
