/*
 * Shows a round text avatar. init sets its minimum size in pixels and its text size in sp, and
 * bind paints the circle with a colour chosen by the user id and shows the name's first letter in
 * upper case.
 */
package com.lorledor.im.view.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.lorledor.core.viewmodel.UserVM;
import com.lorledor.dreamers.R;
import com.lorledor.im.controllers.whatsapp.CircularTextView;

/**
 * A user's avatar: the name's initial on a circle of a colour picked by the user's id.
 */
public class AvatarView2 extends CircularTextView {

    public AvatarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
    }

    public void init(int sizePx, float textSize) {
        setMinimumWidth(sizePx);
        setMinimumHeight(sizePx);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void bind(UserVM user) {
        int[] clr = getResources().getIntArray(R.array.clr);
        // The id modulo the array length picks the colour, so a given user always gets the same
        // one; with 8 colours, id 19 picks index 3.
        setSolidColor(clr[(int) (user.getId() % clr.length)]);
        String name = user.getName().get();
        // An empty name shows no text, which keeps substring from failing.
        setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
    }
}
