package com.ralsanor.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

// A RadioGroup whose RadioButtons may sit inside rows (nested layouts): checking one unchecks the others.
public class MultiRowsRadioGroup extends LinearLayout {
    private final List<RadioButton> radioButtons = new ArrayList<>();
    private int checkedId = -1;
    private boolean protectFromCheckedChange = false;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protectFromCheckedChange) {
                return;
            }
            if (isChecked) {
                protectFromCheckedChange = true;
                for (RadioButton button : radioButtons) {
                    if (button != buttonView) {
                        button.setChecked(false);
                    }
                }
                protectFromCheckedChange = false;
                checkedId = buttonView.getId();
            } else if (buttonView.getId() == checkedId) {
                checkedId = -1;
            }
        }
    };

    public MultiRowsRadioGroup(Context context) {
        super(context);
    }

    public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectRadioButtons(this);
    }

    private void collectRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                if (button.getId() == View.NO_ID) {
                    button.setId(View.generateViewId());
                }
                if (button.isChecked()) {
                    checkedId = button.getId();
                }
                button.setOnCheckedChangeListener(childListener);
                radioButtons.add(button);
            } else if (child instanceof ViewGroup) {
                collectRadioButtons((ViewGroup) child);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void clearCheck() {
        protectFromCheckedChange = true;
        for (RadioButton button : radioButtons) {
            button.setChecked(false);
        }
        protectFromCheckedChange = false;
        checkedId = -1;
    }
}
