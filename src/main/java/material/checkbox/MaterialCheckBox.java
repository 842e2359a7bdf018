package material.checkbox;

import materialres.Attrs;
import materialres.Styleables;
import materialres.Styles;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;
import androidx.core.widget.c_2;

import color.ThemeColors;

import com.google.android.material.internal.ThemeEnforcement;

import overlay.ThemeOverlay;

import resources.StyledResources;

/** A check box that can tint its button with colors taken from the Material theme. */
public class MaterialCheckBox extends v_2 {

  /**
   * Both constructors fall back to this style resource when neither the XML nor the theme supplies
   * one.
   */
  private static final int defStyleRes = Styles.materialCheckBox;

  /**
   * Order matters: a ColorStateList uses the first row that matches the view's state. Each row
   * pairs with the colorAttrs entry at the same index.
   */
  private static final int[][] checkedStates =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
      };
  private ColorStateList tintList;
  private boolean useMaterialThemeColors;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, Attrs.checkboxStyle);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    // The theme overlay has to wrap the context before super runs, so the superclass resolves its
    // attributes against the overlaid theme.
    super(ThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
    // Read the wrapped context back so the attributes below come from the same theme as the
    // superclass.
    context = getContext();

    TypedArray a = ThemeEnforcement
        .obtainStyledAttributes(context, attrs, Styleables.materialCheckBox, defStyleAttr, defStyleRes);
    // An explicit button tint is applied only when the attribute is present. Otherwise the current
    // tint is left as it is.
    if (a.hasValue(Styleables.materialCheckBoxButtonTint)) {
      c_2.d(
          this, StyledResources.getColorStateList(context, a, Styleables.materialCheckBoxButtonTint));
    }

    useMaterialThemeColors = a.getBoolean(Styleables.materialCheckBoxUseMaterialThemeColors, false);
    a.recycle();
  }

  /**
   * Built on the first call and cached. Later theme changes are not picked up.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (tintList == null) {
      int[] colorAttrs = new int[checkedStates.length];
      int colorControlActivated = ThemeColors.getColor(this, Attrs.colorControlActivated);
      int colorOnSurface = ThemeColors.getColor(this, Attrs.colorOnSurface);
      int colorSurface = ThemeColors.getColor(this, Attrs.colorSurface);

      // One color per entry of checkedStates, in the same order.
      colorAttrs[0] = ThemeColors.layer(colorSurface, colorControlActivated, 1.0f);
      // Enabled but unchecked uses onSurface at alpha 0.54. Both disabled rows use 0.38, checked
      // or not.
      colorAttrs[1] = ThemeColors.layer(colorSurface, colorOnSurface, 0.54f);
      colorAttrs[2] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38f);
      colorAttrs[3] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38f);

      tintList = new ColorStateList(checkedStates, colorAttrs);
    }
    return tintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Theme colors are applied on attach only when the flag is set and c_2.b returns null. A
    // non-null result is left untouched.
    if (useMaterialThemeColors && c_2.b(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Passing false hands null to c_2.d rather than restoring any earlier tint.
    c_2.d(
        this,
        useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
