/*
 * Shows a full-width bottom popup whose NumberPicker holds indexes 0 to ROLES.length - 1 but
 * displays the role names in their place. getSelectedRole maps the current index back to its name,
 * and onClick passes that name on when the confirm button is tapped and a listener is set.
 */
package com.dravivan.utils.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.dravivan.classuilib.R;

/**
 * Bottom popup to pick a parent's role toward a child (爸爸, 妈妈, ...). "确定" hands the picked
 * role to the listener and closes; "取消" only closes.
 */
public class SelectRolewindow extends PopupWindow implements View.OnClickListener {

    /** The roles offered, in order. */
    public static final String[] ROLES = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他"};

    private final NumberPicker mPicker;
    private OnBirthListener mListener;

    public interface OnBirthListener {
        void onClick(String number);
    }

    public SelectRolewindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_select_role, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        mPicker = (NumberPicker) view.findViewById(R.id.np_role);
        mPicker.setMinValue(0);
        // The max is the last index, so every value is a valid index into ROLES, and
        // setDisplayedValues gets exactly one label for each value.
        mPicker.setMaxValue(ROLES.length - 1);
        mPicker.setDisplayedValues(ROLES);
        // Wrapping is off, so scrolling stops at the first and last role instead of cycling round.
        mPicker.setWrapSelectorWheel(false);
        // Blocks focus on the wheel's inner text field, so a role cannot be typed in, only
        // scrolled to.
        mPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        view.findViewById(R.id.tv_pop_sure).setOnClickListener(this);
        view.findViewById(R.id.tv_pop_cancel).setOnClickListener(this);
    }

    public void setBirthdayListener(OnBirthListener listener) {
        mListener = listener;
    }

    /** The role the picker shows now. */
    public String getSelectedRole() {
        return ROLES[mPicker.getValue()];
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pop_sure && mListener != null) {
            mListener.onClick(getSelectedRole());
        }
        dismiss();
    }
}
