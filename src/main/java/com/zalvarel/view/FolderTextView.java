/*
 * Shows text folded to FOLD_LINE lines ending in a coloured expand word, or unfolded ending in a
 * coloured fold word, and each click toggles between the two. setText stores the caller's text as
 * fullText and posts render. render measures fullText with StaticLayout at the content width and
 * calls setText again with the trimmed or extended copy. The rendering flag stops that inner call
 * from replacing fullText. A change of width posts render again, because the line breaks depend on
 * it.
 */
package com.zalvarel.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalvarel.R;

/**
 * A text that folds to three lines with "...展开" at the end when it is longer; a tap unfolds it
 * (ending in "收起") and the next tap folds it again.
 */
public class FolderTextView extends AppCompatTextView {

    private static final int FOLD_LINE = 3;

    /**
     * Set by setText, which TextView's constructor already calls: no initializer, or it would
     * overwrite the text from the layout.
     */
    private CharSequence fullText;
    private boolean folded = true;
    /**
     * True only while render calls setText, so that call shows the folded or unfolded copy without
     * overwriting fullText.
     */
    private boolean rendering;

    public FolderTextView(Context context) {
        this(context, null);
    }

    public FolderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FolderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Text that fits in FOLD_LINE lines looks the same in both states, so the flag still flips
        // but nothing on screen changes.
        setOnClickListener(v -> {
            folded = !folded;
            render();
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!rendering) {
            fullText = text == null ? "" : text;
            // Posted rather than run at once, because during construction or before the first
            // layout the width is zero and render would return early.
            post(this::render);
        }
        super.setText(text, type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(this::render);
        }
    }

    private void render() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Render is skipped until layout gives a positive content width, then onSizeChanged posts
        // it again.
        if (width <= 0 || fullText == null) {
            return;
        }
        CharSequence shown = fullText;
        if (lineCount(fullText, width) > FOLD_LINE) {
            if (folded) {
                String tail = getContext().getString(R.string.folder_expand);
                // Starts at the offset where the third line ends. If appending "..." and the tail
                // pushes the text onto a fourth line, the loop below drops one character at a time
                // until it fits in three.
                int end = layout(fullText, width).getLineEnd(FOLD_LINE - 1);
                shown = withTail(fullText.subSequence(0, end), "..." + tail, tail);
                // Drop characters until the text and its tail fit in the folded lines.
                while (end > 0 && lineCount(shown, width) > FOLD_LINE) {
                    end--;
                    shown = withTail(fullText.subSequence(0, end), "..." + tail, tail);
                }
            } else {
                String tail = getContext().getString(R.string.folder_fold);
                shown = withTail(fullText, " " + tail, tail);
            }
        }
        rendering = true;
        setText(shown);
        rendering = false;
    }

    private CharSequence withTail(CharSequence head, String tail, String word) {
        SpannableStringBuilder builder = new SpannableStringBuilder(head).append(tail);
        // The span covers only the last word.length() characters, so the leading dots or space
        // keep the normal text colour.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1E6FD9")), builder.length() - word.length(),
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private int lineCount(CharSequence text, int width) {
        return layout(text, width).getLineCount();
    }

    /**
     * Uses the view's own paint, spacing and font padding, so the line counts match what the
     * TextView itself draws.
     */
    private StaticLayout layout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
