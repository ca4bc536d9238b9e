// Stand-in for xyz.ixsadex.cskeyboardPro.KeyboardEditText, the CA SDK's PIN field with its own
// secure keyboard (not available here): a plain EditText, so the PIN is typed like any text.
package xyz.ixsadex.cskeyboardPro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class KeyboardEditText extends EditText {
    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
