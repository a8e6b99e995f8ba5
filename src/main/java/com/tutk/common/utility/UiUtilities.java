/*
 * Helpers for looking up views with findViewById and setting their visibility. getView throws
 * IllegalArgumentException when the id is absent and casts the result to whatever view type the
 * caller expects. getViewOrNull returns null instead of throwing, and setVisibilitySafe does
 * nothing for a missing view.
 */
package com.tutk.common.utility;

import android.app.Activity;
import android.view.View;

public class UiUtilities {
    private static View requireNonNullView(View paramView)
    {
        if (paramView == null) {
            throw new IllegalArgumentException("View doesn't exist");
        }
        return paramView;
    }

    /**
     * The cast is unchecked, so a wrong expected type fails with ClassCastException at the
     * caller's assignment, not here.
     */
    public static <T extends View> T getView(Activity paramActivity, int paramInt)
    {
        return (T) requireNonNullView(paramActivity.findViewById(paramInt));
    }

    public static <T extends View> T getView(View paramView, int paramInt)
    {
        return (T) requireNonNullView(paramView.findViewById(paramInt));
    }

    public static <T extends View> T getViewOrNull(Activity paramActivity, int paramInt)
    {
        return paramActivity.findViewById(paramInt);
    }

    public static <T extends View> T getViewOrNull(View paramView, int paramInt)
    {
        return paramView.findViewById(paramInt);
    }

    public static void setVisibilitySafe(Activity paramActivity, int paramInt1, int paramInt2)
    {
        setVisibilitySafe(paramActivity.findViewById(paramInt1), paramInt2);
    }

    public static void setVisibilitySafe(View paramView, int paramInt)
    {
        if (paramView != null) {
            paramView.setVisibility(paramInt);
        }
    }

    /**
     * The parent view must be non-null; only the looked-up child may be missing.
     */
    public static void setVisibilitySafe(View paramView, int paramInt1, int paramInt2)
    {
        setVisibilitySafe(paramView.findViewById(paramInt1), paramInt2);
    }
}
