/*
 * Stand-in for the MarkdownView library (no registry serves it): a WebView that shows Markdown through markdownj.
 */
package us.feras.mdv;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.markdownj.MarkdownProcessor;

public class MarkdownView extends WebView {

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This stub has no loadMarkdownFile, which the MarkdownView library offers to load Markdown
     * from a file or URL.
     */
    public void loadMarkdown(String markdown) {
        loadMarkdown(markdown, null);
    }

    public void loadMarkdown(String markdown, String cssUrl) {
        String body = new MarkdownProcessor().markdown(markdown == null ? "" : markdown);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">");
        if (cssUrl != null) {
            html.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(cssUrl).append("\">");
        }
        html.append("</head><body>").append(body).append("</body></html>");
        loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "UTF-8", null);
    }
}
