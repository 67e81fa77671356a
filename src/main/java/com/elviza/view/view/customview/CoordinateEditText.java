/*
 * A text field for coordinate entry that opens an app-provided on-screen keyboard instead of the
 * system one. The XML editType attribute picks a latitude, longitude or other keyboard layout.
 * Tapping the field, or moving focus onto any such field, shows the keyboard with that field's
 * layout, and moving focus to another kind of view hides it. The keyboard is created lazily and
 * needs the field's context to be an Activity.
 */
package com.elviza.view.view.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.elviza.view.R;

public class CoordinateEditText extends EditText implements ViewTreeObserver.OnGlobalFocusChangeListener {

  private CustomKeyboard mCustomKeyboard;
  private CustomKeyboard.KeyboardType keyboardType;

  public CoordinateEditText(Context context) {
    super(context);
  }

  public CoordinateEditText(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoordinateEditText);

    // A missing editType defaults to 2, the longitude layout; 1 selects latitude, and any other
    // value selects the general layout.
    int editType = a.getInt(R.styleable.CoordinateEditText_editType, 2);

    switch(editType) {
      case 1:
        keyboardType = CustomKeyboard.KeyboardType.LATITUDE;
        break;

      case 2:
        keyboardType = CustomKeyboard.KeyboardType.LONGITUDE;
        break;

      default:
        keyboardType = CustomKeyboard.KeyboardType.OTHER;
    }

    a.recycle();

    setTextIsSelectable(true);
    // The raw type reports text, so the cursor, selection and editing keep working; the soft
    // keyboard is kept from opening when the field is focused or tapped.
    setInputType(InputType.TYPE_NULL);
    setRawInputType(InputType.TYPE_CLASS_TEXT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) setShowSoftInputOnFocus(false);
    setHapticFeedbackEnabled(true);
    // The layout is set before showing, so the keyboard opens with this field's layout; if it is
    // already visible, only its layout changes.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        CustomKeyboard k = getCustomKeyboard(v);
        k.setKeyboardType(keyboardType);
        if( !k.isCustomKeyboardVisible() ) k.showCustomKeyboard(v);
      }
    });

    // getInputType now returns the text class set above, so the result is text input with
    // suggestions turned off.
    setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
  }

  /**
   * Reuses the cached keyboard unless it was built for a different context; the cast fails if the
   * context is not an Activity.
   */
  private CustomKeyboard getCustomKeyboard(View v) {
    if(mCustomKeyboard == null || mCustomKeyboard.getContext() != v.getContext()) {
      mCustomKeyboard  = new CustomKeyboard((Activity)v.getContext(), R.id.keyboardview, R.xml.formula_keyboard);
    }
    return mCustomKeyboard;
  }

  public CoordinateEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Every field in a window listens to global focus, so each can react when focus moves between
    // coordinate fields or away from them; a field taken out of the window stops listening.
    getViewTreeObserver().addOnGlobalFocusChangeListener(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
    super.onDetachedFromWindow();
  }

  @Override
  public void onGlobalFocusChanged(View oldFocus, View newFocus) {
    // Focus arriving on a coordinate field is handled before focus leaving one, so moving between
    // two coordinate fields keeps the keyboard open and only switches it to the new field's
    // layout.
    if (newFocus instanceof CoordinateEditText) {
      CustomKeyboard k = getCustomKeyboard(newFocus);
      if (!k.isCustomKeyboardVisible()) k.showCustomKeyboard(newFocus);
      k.setKeyboardType(((CoordinateEditText)newFocus).keyboardType);
    } else if(oldFocus instanceof  CoordinateEditText) {
      CustomKeyboard k = getCustomKeyboard(oldFocus);
      if (k.isCustomKeyboardVisible()) k.hideCustomKeyboard();
    }
  }
}
