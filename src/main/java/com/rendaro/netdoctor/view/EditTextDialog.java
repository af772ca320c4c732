/*
 * Dialog with a title, one text field and two buttons, built once from dialog_edittext; the public
 * setContentView overrides do nothing, so that layout stays in place.
 */
package com.rendaro.netdoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.netdoctor.R;

public class EditTextDialog extends Dialog {

    private TextView titleText;
    private EditText inputField;
    private TextView positiveButton, negativeButton;

    public EditTextDialog(Context context) {
        super(context, R.style.DialogTheme);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
        titleText = (TextView) view.findViewById(R.id.title);
        inputField = (EditText) view.findViewById(R.id.number);
        inputField.requestFocus();
        positiveButton = (TextView) view.findViewById(R.id.positiveButton);
        negativeButton = (TextView) view.findViewById(R.id.negativeButton);
        // super is called because this class's own setContentView overrides ignore their
        // arguments.
        super.setContentView(view);
    }

    public void setDialogTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Returned as a plain View, so callers cast it to EditText to read the entered text.
     */
    public View getInputField() {
        return inputField;
    }

    @Override
    public void setContentView(final int layoutResID) {
        // 这里故意置空
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // 这里故意置空
    }

    @Override
    public void setContentView(View view) {
        // 这里故意置空
    }

    /**
     * This dialog attaches no handler of its own to either button; any dismissal is up to the
     * listener.
     */
    public void setPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }
}
