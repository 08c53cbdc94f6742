/*
 * Styles text as spans over the selection, keeps whole-text snapshots for undo and redo, embeds
 * pictures and videos as one-character image spans, and converts to and from HTML. Text changes
 * reach record() through onTextChanged. format() calls record() itself, because adding or removing
 * spans is not a text change. A picture shows a placeholder until a background download posts the
 * real drawable to the UI thread. Videos travel through HTML as <video> tags, which are swapped
 * with <img> tags on the way out and on the way in.
 */
package com.dalrerix.app.richtext;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.*;
import android.net.Uri;
import android.text.*;
import android.text.style.*;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalrerix.app.richtext.span.ClickableImageSpan;

import java.io.InputStream;
import java.net.URL;
import java.util.*;
import java.util.regex.*;

/** Rich-text editor: formats, undo and redo, pictures and videos, HTML in and out. */
public class RichEditText extends AppCompatEditText {
    /**
     * range() treats formats from FORMAT_BULLET upward as whole-line formats, so the order of
     * these values matters.
     */
    public static final int FORMAT_BOLD = 1;
    public static final int FORMAT_ITALIC = 2;
    public static final int FORMAT_UNDERLINE = 3;
    public static final int FORMAT_STRIKETHROUGH = 4;
    public static final int FORMAT_BULLET = 5;
    public static final int FORMAT_QUOTE = 6;
    /**
     * Matches only the exact tag form that toHtml writes, with the source in group 1.
     */
    private static final Pattern VIDEO = Pattern.compile("<video src=\"([^\"]*)\"></video>");

    private final List<CharSequence> history = new ArrayList<>();
    private int current;
    /**
     * True during restore(), so the text change it causes neither records an entry nor drops the
     * redo tail.
     */
    private boolean restoring;

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        history.add(new SpannableStringBuilder(getText()));
    }

    public void bold(boolean valid) { format(FORMAT_BOLD, valid); }
    public void italic(boolean valid) { format(FORMAT_ITALIC, valid); }
    public void underline(boolean valid) { format(FORMAT_UNDERLINE, valid); }
    public void strikethrough(boolean valid) { format(FORMAT_STRIKETHROUGH, valid); }
    public void bullet(boolean valid) { format(FORMAT_BULLET, valid); }
    public void quote(boolean valid) { format(FORMAT_QUOTE, valid); }

    /**
     * Uses the same range as format(), so for bullet and quote any span on the caret's line
     * counts.
     */
    public boolean contains(int format) {
        return spans(format, range(format)).length > 0;
    }

    /**
     * Cuts every span of this format out of the range, keeping the parts outside it, then spans
     * the whole range when valid is true. Example: bold [1,5) cleared on [2,3) becomes [1,2) and
     * [3,5). An empty range changes nothing and records nothing.
     */
    private void format(int format, boolean valid) {
        Editable text = getText();
        int[] range = range(format);
        if (range[0] == range[1]) return;
        for (Object span : spans(format, range)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            text.removeSpan(span);
            // EXCLUSIVE_INCLUSIVE lets text typed at a span's end take the style, but not text
            // typed before its start.
            if (start < range[0]) text.setSpan(newSpan(format), start, range[0], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            if (end > range[1]) text.setSpan(newSpan(format), range[1], end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (valid) text.setSpan(newSpan(format), range[0], range[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        record();
    }

    /**
     * Gives {start, end} in order, whatever the selection direction; bullet and quote widen to
     * whole lines including their newline. In "abcdef\nghi" a caret at 8 gives [7,10], and a
     * selection 1..5 gives [0,7].
     */
    private int[] range(int format) {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (format >= FORMAT_BULLET) {
            String text = getText().toString();
            start = text.lastIndexOf('\n', start - 1) + 1;
            // When no newline follows, indexOf gives -1, so -1 + 1 = 0, and the next line turns
            // that into the text's end.
            end = text.indexOf('\n', end) + 1;
            if (end == 0) end = text.length();
        }
        return new int[]{start, end};
    }

    /**
     * Bold and italic share the StyleSpan class, so the filter also compares the sample's style.
     */
    private Object[] spans(int format, int[] range) {
        Object sample = newSpan(format);
        return Arrays.stream(getText().getSpans(range[0], range[1], sample.getClass()))
                .filter(span -> !(span instanceof StyleSpan) || ((StyleSpan) span).getStyle() == ((StyleSpan) sample).getStyle()).toArray();
    }

    /**
     * Any value other than the first five constants gives a QuoteSpan.
     */
    private static Object newSpan(int format) {
        return switch (format) {
            case FORMAT_BOLD -> new StyleSpan(Typeface.BOLD);
            case FORMAT_ITALIC -> new StyleSpan(Typeface.ITALIC);
            case FORMAT_UNDERLINE -> new UnderlineSpan();
            case FORMAT_STRIKETHROUGH -> new StrikethroughSpan();
            case FORMAT_BULLET -> new BulletSpan();
            default -> new QuoteSpan();
        };
    }

    /**
     * At either end of history, undo and redo do nothing.
     */
    public void undo() {
        if (current > 0) restore(--current);
    }

    public void redo() {
        if (current < history.size() - 1) restore(++current);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // history is still null while TextView's constructor sets the first text.
        if (history != null) record();
    }

    /**
     * Drops the entries after current, so an edit made after an undo discards the redo steps, then
     * appends a copy of the text. Example: [A,B,C] at current 1 becomes [A,B,D] at current 2.
     */
    private void record() {
        if (restoring) return;
        history.subList(++current, history.size()).clear();
        history.add(new SpannableStringBuilder(getText()));
    }

    private void restore(int index) {
        restoring = true;
        setText(history.get(index));
        // The caret moves to the end, since the old offsets may not exist in the restored text.
        setSelection(length());
        restoring = false;
    }

    public void image(Uri url, int width) {
        insert(picture(url.toString(), width));
    }

    public void video(Uri url, int width) {
        insert(new VideoSpan(url, width));
    }

    private void insert(ImageSpan span) {
        // U+FFFC, the object replacement character, carries the span; inserting it is a text
        // change and so counts as one undo step.
        getText().insert(getSelectionStart(), new SpannableStringBuilder().append("\uFFFC", span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
    }

    /**
     * The placeholder is a light-gray box of width by width/2. Once a decoded drawable arrives, it
     * is scaled to width keeping its aspect ratio, e.g. 600 and a 1000x500 picture give 600x300. A
     * failed read is only logged, and the placeholder stays.
     */
    private ImageSpan picture(String source, int width) {
        LevelListDrawable drawable = new LevelListDrawable();
        drawable.addLevel(0, 0, new ColorDrawable(Color.LTGRAY));
        drawable.setBounds(0, 0, width, width / 2);
        ImageSpan span = new ImageSpan(drawable, source);
        new Thread(() -> {
            try (InputStream in = new URL(source).openStream()) {
                Drawable picture = Drawable.createFromStream(in, source);
                if (picture != null) post(() -> {
                    drawable.addLevel(1, 1, picture);
                    drawable.setLevel(1);
                    drawable.setBounds(0, 0, width, width * picture.getIntrinsicHeight() / picture.getIntrinsicWidth());
                    // Setting the span again lays the text out with the new size.
                    int start = getText().getSpanStart(span);
                    // A start of -1 means the span has left the text meanwhile, so it isn't set
                    // back.
                    if (start >= 0) getText().setSpan(span, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                });
            } catch (Exception e) {
                Log.e("RichEditText", source, e);
            }
        }).start();
        return span;
    }

    public String toHtml() {
        String html = Html.toHtml(getText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
        // Html writes every image span, VideoSpan included, as an img tag from getSource(), so the
        // video tags are restored by text replacement.
        for (VideoSpan video : getText().getSpans(0, length(), VideoSpan.class)) {
            html = html.replace("<img src=\"" + video.getSource() + "\">", "<video src=\"" + video.getSource() + "\"></video>");
        }
        return html;
    }

    /**
     * Parses the videos as img tags while remembering their sources, then replaces each ImageSpan
     * in place. Known video sources become VideoSpans and all others become downloading pictures,
     * each sized to the inner width at the time of the call. The final setText counts as one undo
     * step.
     */
    public void fromHtml(String html) {
        Set<String> videos = new HashSet<>();
        Matcher matcher = VIDEO.matcher(html);
        while (matcher.find()) videos.add(matcher.group(1));
        SpannableStringBuilder text = new SpannableStringBuilder(
                Html.fromHtml(matcher.replaceAll("<img src=\"$1\">"), Html.FROM_HTML_MODE_COMPACT, null, null));
        // The last paragraph comes back with a line break that toHtml didn't write.
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') text.delete(text.length() - 1, text.length());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            String source = span.getSource();
            int start = text.getSpanStart(span);
            text.removeSpan(span);
            text.setSpan(videos.contains(source) ? new VideoSpan(Uri.parse(source), width) : picture(source, width),
                    start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            for (ClickableImageSpan span : getText().getSpans(offset, offset, ClickableImageSpan.class)) span.onClick(this);
            for (ClickableSpan span : getText().getSpans(offset, offset, ClickableSpan.class)) span.onClick(this);
        }
        return handled;
    }

    private static class VideoSpan extends ClickableImageSpan {
        private final Uri url;

        VideoSpan(Uri url, int width) {
            super(new ColorDrawable(Color.DKGRAY));
            getDrawable().setBounds(0, 0, width, width * 9 / 16);
            this.url = url;
        }

        @Override
        public String getSource() {
            return url.toString();
        }

        @Override
        public void onClick(View view) {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(url, "video/*"));
        }
    }
}
