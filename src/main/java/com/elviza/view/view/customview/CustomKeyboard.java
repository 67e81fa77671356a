package com.elviza.view.view.customview;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elviza.view.R;
import com.elviza.view.util.Util;

class CustomKeyboard {
    private Activity mHostActivity;
    private final View mWrapper;

    // Custom keyboard
    private KeyboardView mKeyboardView;

    // Custom keypad codes
    public static final int CODE_CANCEL = -3;
    public static final int CODE_NS_EW = -4;
    public static final int CODE_DELETE = -5;
    public static final int CODE_DEGREE = -6;

    private static final long ANIMATION_DURATION = 200L;

    private KeyboardType keyboardType;

    /**
     * Dispatches a key press to the currently focused EditText, if any, so
     * that its Editable receives the corresponding output.
     */
    public void pressKey(int code) {
        View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
        if (focusCurrent == null || !(focusCurrent instanceof EditText)) {
            return;
        }

        EditText edittext = (EditText) focusCurrent;
        edittext.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        Editable editable = edittext.getText();
        int start = edittext.getSelectionStart();
        // If the required input is 'other', the N/S E/W key and the
        // degree symbol are ignored.
        switch (code) {
        case CODE_CANCEL:
            hideCustomKeyboard();
            break;
        case CODE_DELETE:
            if (editable == null || start <= 0) {
                break;
            }
            editable.delete(start - 1, start);
            break;
        case CODE_DEGREE:
            if (keyboardType != KeyboardType.OTHER)
                editable.insert(start, getContext().getString(R.string.degree_symbol));
            break;
        case CODE_NS_EW:
            if (keyboardType != KeyboardType.OTHER) {
                swapNSEW(editable);
            }
            break;
        default:
            editable.insert(start, Character.toString((char) code));
            break;
        }
    }

    private void swapNSEW(Editable input) {
        boolean latitude = false;
        if (keyboardType == KeyboardType.LATITUDE)
            latitude = true;
        switch (input.length()) {
        case 0:
            input.append(latitude ? "N " : "E ");
            break;
        case 1:
            switch (input.charAt(0)) {
            case 'N':
                if (latitude) {
                    input.replace(0, 1, "S ");
                    break;
                }
            case 'S':
                if (latitude) {
                    input.replace(0, 1, "N ");
                    break;
                }
                // N or S on the longitude keyboard is a clue letter: the hemisphere goes before it
                input.insert(0, "E ");
                break;
            case 'E':
                if (!latitude) {
                    input.replace(0, 1, "W ");
                    break;
                }
            case 'W':
                if (!latitude) {
                    input.replace(0, 1, "E ");
                    break;
                }
            default:
                input.insert(0, latitude ? "N " : "E ");
            }

            break;
        default:
            int replaceTo = input.charAt(1) == ' ' ? 2 : 1;
            switch (input.charAt(0)) {
            case 'N':
                if (latitude) {
                    input.replace(0, replaceTo, "S ");
                    break;
                }
            case 'S':
                if (latitude) {
                    input.replace(0, replaceTo, "N ");
                    break;
                }
                // N or S on the longitude keyboard is a clue letter: the hemisphere goes before it
                input.insert(0, "E ");
                break;
            case 'E':
                if (!latitude) {
                    input.replace(0, replaceTo, "W ");
                    break;
                }
            case 'W':
                if (!latitude) {
                    input.replace(0, replaceTo, "E ");
                    break;
                }
            default:
                input.insert(0, latitude ? "N " : "E ");
            }
            break;
        }

    }

    public CustomKeyboard(Activity host, int viewid, int layoutid) {
        mHostActivity = host;
        mWrapper = mHostActivity.findViewById(R.id.keyboard_container);
        mKeyboardView = (KeyboardView) mHostActivity.findViewById(viewid);

        // Set the layout for the keyboard according to id.
        Keyboard keyboard = new Keyboard(mHostActivity, layoutid);
        mKeyboardView.setKeyboard(keyboard);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);

        // Clue keys seem to be good with a recycler view
        ClueKeyAdapter adapter = new ClueKeyAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mHostActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView recyclerView = (RecyclerView) mHostActivity.findViewById(R.id.clues_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // We have our own virtual keyboard
        // As such, we disable whatever default Android shows.
        mHostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    public enum KeyboardType {
        LATITUDE, LONGITUDE, OTHER
    }

    public void setKeyboardType(KeyboardType keyboardType) {
        this.keyboardType = keyboardType;
        Keyboard keyboard = mKeyboardView.getKeyboard();
        boolean isDirty = false;

        for (Keyboard.Key k : keyboard.getKeys()) {
            CharSequence oldLabel = k.label;
            if (k.codes[0] == CODE_NS_EW) {
                switch (keyboardType) {
                case OTHER:
                    k.label = "";
                    break;
                case LATITUDE:
                    k.label = "N/S";
                    break;
                default:
                    k.label = "E/W";
                }
            } else if (k.codes[0] == CODE_DEGREE) {
                k.label = keyboardType == KeyboardType.OTHER ? "" : getContext().getString(R.string.degree_symbol);
            }

            if (oldLabel != null && !oldLabel.equals(k.label))
                isDirty = true;
        }
        if (isDirty)
            mKeyboardView.invalidateAllKeys();

    }

    /**
     * @return the host activity as context
     */
    public Context getContext() {
        return mHostActivity;
    }

    /**
     * Checks whether the keyboard is visible.
     * 
     * @return true if the keyboard is within the visible part of the screen,
     *         false if it is hidden.
     */
    public boolean isCustomKeyboardVisible() {
        return mWrapper.getVisibility() == View.VISIBLE;
    }

    /**
     * Make the custom keyboard visible, hiding the default system keyboard
     * first if it is shown.
     * 
     * @param v
     *            The view that has most recently been active (focused)
     */
    public void showCustomKeyboard(View v) {
        if (mWrapper == null) {
            return;
        }
        // Assume that if 'v' is null, and because it should NEVER
        // be null, we should show the keyboard. If it's not, we
        // have bigger issues.
        if (v != null) {
            InputMethodManager systemService = ((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));

            // Animation handler callback if the soft input is hidden
            ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    animateKeyboardUp();
                }
            };

            boolean hideReturnsTrue = systemService.hideSoftInputFromWindow(v.getWindowToken(), 0, resultReceiver);

            // If the system keyboard wasn't hidden, the receiver above won't
            // be called, so animate right away.
            if (!hideReturnsTrue) {
                animateKeyboardUp();
            }
        } else {
            // This shouldn't ever be reached. But it's here, in case it does.
            // Normally, the hideReturnsTrue would return true, and thus
            // animations are wrapped in the resultReceiver. But if a view
            // isn't passed, the resultReceiver isn't called.
            animateKeyboardUp();
        }

        // Finally, the keyboard view is enabled, so that it reacts to touch.
        mKeyboardView.setEnabled(true);
    }

    /**
     * Called by showCustomKeyboard to animate the keyboard showing on screen.
     */
    private void animateKeyboardUp() {
        mWrapper.setVisibility(View.VISIBLE);
        mWrapper.setAlpha(0f); // Minimize visibility
        mWrapper.setTranslationY(mWrapper.getHeight()); // Start below its final position
        mWrapper.animate().alpha(1f).translationY(0f).setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
    }

    /**
     * Animate the hiding of the keyboard. Called by hideCustomKeyboard.
     */
    private void animateKeyboardDown() {
        mWrapper.setAlpha(1f);
        mWrapper.setTranslationY(0f);
        mWrapper.animate().alpha(0f).translationY(mWrapper.getHeight()).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mWrapper.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Hide the keyboard (animated), on command/click of user.
     */
    public void hideCustomKeyboard() {
        animateKeyboardDown();
        mKeyboardView.setEnabled(false);
    }

    private class ClueKeyViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        public ClueKeyViewHolder(TextView itemView) {
            super(itemView);
            mTextView = itemView;
        }

    }

    private class ClueKeyAdapter extends RecyclerView.Adapter<ClueKeyViewHolder> {
        @Override
        public ClueKeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            TextView tv = new TextView(context);
            int pixels = Math.round(Util.convertDpToPixel(46, parent.getContext()));
            tv.setWidth(pixels);
            tv.setHeight(pixels);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(20f);
            tv.setTextColor(context.getResources().getColor(R.color.darkgrey));
            return new ClueKeyViewHolder(tv);
        }

        @Override
        public void onBindViewHolder(ClueKeyViewHolder holder, final int position) {
            holder.mTextView.setText(String.valueOf((char) (position + 'A')));
            holder.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressKey(position + 'A');
                }
            });

        }

        @Override
        public int getItemCount() {
            return 26;
        }

    }

    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            pressKey(primaryCode);
        }

    };

}
