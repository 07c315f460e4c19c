package com.nordevik.views.zdy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** SDK界面的输入框 */
public class HYGameEditText extends EditText {

    public HYGameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
