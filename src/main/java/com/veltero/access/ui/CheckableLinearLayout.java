/*
 * ListView checks the row through setChecked, which stores the state and pushes it down the view
 * tree; isChecked answers from the field, not from the children.
 */
package com.veltero.access.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A list row that a ListView in multiple choice mode can check; its checked state goes to the
 * Checkable views inside it.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private boolean mChecked;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        setChildrenChecked(this, checked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * Recursion stops at the first Checkable on each branch, leaving a Checkable group's own
     * children to it; other groups are searched to any depth.
     */
    private static void setChildrenChecked(ViewGroup viewGroup, boolean checked) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }
}
