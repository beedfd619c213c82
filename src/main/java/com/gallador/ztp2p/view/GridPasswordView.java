/*
 * Draws a six-cell password entry. A 1x1 EditText with transparent text holds what is typed, and a
 * row of TextViews shows one dot or character for each typed position. Every change to the input
 * goes through one TextWatcher, whether it is typed or set through setPassword or clearPassword;
 * the watcher redraws the cells and then informs the listener. A tap on the view moves focus to
 * the hidden input and asks for the soft keyboard.
 */
package com.gallador.ztp2p.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of six cells for the six-digit trade password. A hidden EditText takes the input; each
 * cell shows a dot, or the character when the password is visible.
 */
public class GridPasswordView extends FrameLayout implements PasswordView {

    /**
     * One constant sizes both the length filter and the cell row, so a full input fills every
     * cell.
     */
    private static final int LENGTH = 6;
    private final TextView[] cells = new TextView[LENGTH];
    private EditText input;
    private PasswordType type = PasswordType.NUMBER;
    private boolean visible;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        input = new EditText(context);
        input.setBackgroundColor(0);
        // Colour 0 is fully transparent, which hides both the typed text and the field's
        // background.
        input.setTextColor(0);
        input.setCursorVisible(false);
        input.setLongClickable(false);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
        // A 1x1 size keeps the field attached and able to take focus while it shows nothing.
        addView(input, new LayoutParams(1, 1));
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(0xffcccccc);
        // The grey row shows through the padding and the left margins as grid lines one line wide.
        // Density 0.75 truncates to 0 and is raised to 1; density 2 gives 2 px.
        int line = Math.max(1, (int) dp);
        row.setPadding(line, line, line, line);
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setBackgroundColor(0xffffffff);
            cell.setTextColor(0xff333333);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cell.setGravity(Gravity.CENTER);
            cell.setMinHeight((int) (44 * dp));
            // Width 0 with weight 1 shares the row's width equally among the six cells.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1f);
            lp.leftMargin = i == 0 ? 0 : line;
            row.addView(cell, lp);
            cells[i] = cell;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Cells are redrawn before the listener runs. onInputFinish follows onTextChanged only
            // when the length is exactly 6, and the length filter keeps the input from going
            // beyond that.
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                showCells();
                if (listener != null) {
                    listener.onTextChanged(psw);
                    if (psw.length() == LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
        // Applies the default numeric password input type and hides the characters before the
        // first layout.
        setPasswordType(type);
    }

    private void showCells() {
        String psw = getPassWord();
        for (int i = 0; i < LENGTH; i++) {
            // Positions past the typed length show nothing; while visibility is off, each typed
            // position shows a dot.
            cells[i].setText(i >= psw.length() ? "" : visible ? psw.substring(i, i + 1) : "\u25CF");
        }
    }

    /** Focuses the hidden input and raises the soft keyboard. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        return handled;
    }

    @Override
    public void setPasswordType(PasswordType mPasswordType) {
        type = mPasswordType;
        switch (type) {
        case TEXT:
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            break;
        case TEXTVISIBLE:
            input.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            break;
        case TEXTWEB:
            input.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
            break;
        default:
            input.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        // Only TEXTVISIBLE shows characters. Every other type, NUMBER included, resets visibility
        // to hidden and so undoes an earlier toggle.
        setPasswordVisibility(type == PasswordType.TEXTVISIBLE);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener mPasswordChangedListener) {
        listener = mPasswordChangedListener;
    }

    @Override
    public void togglePasswordVisibility() {
        // Only the cells change; the input type set by setPasswordType stays as it is.
        setPasswordVisibility(!visible);
    }

    @Override
    public void setPasswordVisibility(boolean mIsPasswordVisible) {
        visible = mIsPasswordVisible;
        showCells();
    }

    @Override
    public void setPassword(String pass) {
        // null clears the field like clearPassword does; both fire the watcher, so the listener
        // gets onTextChanged with the new text.
        input.setText(pass == null ? "" : pass);
    }

    @Override
    public String getPassWord() {
        return input.getText().toString();
    }

    @Override
    public void clearPassword() {
        input.setText("");
    }

    public interface OnPasswordChangedListener {
        /** Called on every change of the typed password. */
        void onTextChanged(String psw);

        /** Called when the last cell is filled, with the whole password. */
        void onInputFinish(String psw);
    }
}
