// Stand-in for com.libizo:CustomEditText (an EditText with a clear icon), which is not served by
// the registries this build uses. Only the member the screens touch is here.
package com.libizo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {
    /** The screens turn the clear icon off; this stand-in draws none either way. */
    public boolean isClearIconVisible = true;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
