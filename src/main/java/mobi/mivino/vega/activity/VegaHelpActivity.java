/*
 * Shows help text read from a raw resource written in bracket-tag markup. The text is split into
 * entries with a title and an optional HTML body, and the chosen body is rendered in a WebView.
 * With a panel view in the layout, the list and the content are visible together. Without one, the
 * list and the WebView swap with slide animations, and Back returns to the list. onCreate must run
 * initViews, then loadHelpText, then notify the adapter. On panel layouts it then shows the first
 * entry that has a body. Lifecycle events are forwarded to the VegaFeature controller.
 */
package mobi.mivino.vega.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import mobi.mivino.vega.AnimRes;
import mobi.mivino.vega.AttrResIds;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.RawRes;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;

public class VegaHelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private WebView webView;
    private HelpAdapter adapter;
    private VegaFeature controller;
    /**
     * True when the inflated layout contains a panel view (two-pane); it is recomputed on every
     * initViews.
     */
    private boolean hasPanel;
    /**
     * Index into entries of the entry whose body is shown, after skipping headlines; -1 until the
     * first one is shown.
     */
    private int selectedIndex;

    /**
     * HelpItem objects in file order; headline entries carry a null body.
     */
    ArrayList entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadTheme();
        super.onCreate(savedInstanceState);

        entries = new ArrayList();
        adapter = new HelpAdapter(this);
        // With -1, a replay after a configuration change does nothing, because showEntry returns
        // on out-of-range positions.
        selectedIndex = -1;

        initViews();
        loadHelpText();
        adapter.notifyDataSetChanged();

        // If entry 0 is a headline, showEntry moves on to the next entry that has a body.
        if (hasPanel) {
            onEntryClicked(0);
        }
    }

    private void initViews() {    
        setContentView(LayoutRes.view_help);
        // On re-inflation the old ListView is detached from the listener and the adapter before
        // the new layout's list takes them over.
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
        }

        hasPanel = findViewById(ViewResIds.panel) != null;

        listView = (ListView)findViewById(ViewResIds.list);
        webView = (WebView)findViewById(ViewResIds.content);
        // The two-pane layout uses a larger default font, 20 against 18.
        webView.getSettings().setDefaultFontSize(hasPanel ? 20 : 18);

        listView.setOnItemClickListener(this);
        listView.setAdapter(this.adapter);
        // onPause, onResume and onConfigurationChanged use the controller without a null check,
        // which relies on onCreate having run initViews.
        this.controller = VegaFeature.forActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (this.controller != null) {
            this.controller.onDestroy();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        this.controller.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.controller.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In two-pane mode the layout is rebuilt and the selected entry is re-rendered with replay
        // set, because the fresh WebView starts empty; otherwise the views are kept.
        if (hasPanel) {
            initViews();
            showEntry(selectedIndex, true);
        } else {
            this.controller.setActive(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity in two-pane mode or while the list is showing; in single-pane
        // mode with an entry open it returns to the list.
        if (hasPanel || !webView.isShown()) {
            super.onBackPressed();
        } else {
            showList();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        onEntryClicked(position);
    }

    private void showList() {
        if (!hasPanel) {
            webView.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.slide_right_out));
            webView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.slide_right_in));
        }
    }

    private void onEntryClicked(int position) {
        showEntry(position, false);
    }

    /**
     * replay forces rendering even when the position is already selected. In two-pane mode,
     * tapping the entry already shown does nothing; in single-pane mode every tap renders the
     * entry and hides the list.
     */
    private void showEntry(int position, boolean replay) {
        if (position < 0 || position >= entries.size()) {
            return;
        }

        // headline entries have no body, so show the next entry instead; with none after it
        // nothing is shown
        HelpItem item = (HelpItem)entries.get(position);
        // With entries [headline H, A, B], position 0 moves to A at position 1, which is then
        // stored in selectedIndex.
        while (item.body == null && position + 1 < entries.size()) {
            item = (HelpItem)entries.get(++position);
        }
        if (item.body == null) {
            return;
        }
        if (!hasPanel || replay || selectedIndex != position) {
            selectedIndex = position;
            if (!hasPanel) {
                listView.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.slide_left_out));
                listView.setVisibility(View.GONE);
            }
            // The body style is the theme's CSS string plus a 6px top padding; before Honeycomb a
            // 6px left padding is added as well.
            String style = resolveThemeAttr(AttrResIds.q_css_faq).string 
                + ";padding-top:6px";
           
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                style += ";padding-left:6px";
            }
            // The title and body are inserted as-is, so the body must already be HTML, as addEntry
            // makes it.
            String html = "<html><body style='" + style + "'><div style='"
                + "border-style:dotted;border-color:grey;border-width:1px;"
                + "padding:8px'>" + item.title + "</div><div style='"
                + "padding:4px;margin-top:12px'>" + item.body + "</div></body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            webView.setVisibility(View.VISIBLE);
            webView.startAnimation(AnimationUtils.loadAnimation(this,
                        hasPanel ? AnimRes.transition_in : AnimRes.slide_left_in));

        }
    }

    /**
     * A null key adds nothing; this drops text collected while no subhead is set. A blank value
     * becomes a null body, marking a headline. The replacement order matters:
     * "<ul>\n<li>a\n<li>b\n</ul>" becomes "<ul><br/><li>a<br/><li>b<br/></ul>", and then
     * "<ul><li>a</li><li>b</ul>" after the first three replaces. The last replace then gives
     * "<ul><li>a</li><li>b</li></ul>". The first "<li>" gets no "</li>" because "<ul><br/>" is
     * removed first.
     */
    private void addEntry(String key, String value) {
        if (key != null) {
            if (value != null) {
                String trimmed = value.trim();
                if (trimmed.length() == 0) { 
                    value = null;
                } else {
                    // post process special strings
                    value = trimmed.replaceAll("(\r\n|\r|\n|\n\r)", "<br/>")
                        .replace("<ul><br/>", "<ul>")
                        .replace("<br/><li>", "</li><li>")
                        .replace("<br/></ul>", "</ul>")
                        .replace("</ul><br/>", "</ul>")
                        .replace("</ul>", "</li></ul>");
                }
            }
            HelpItem item = new HelpItem();
            item.title = key;
            item.body = value;
            entries.add(item);
        }
    }

    private void loadHelpText() {
        final String content;
        InputStreamReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            // The whole resource is read as UTF-8 in 1024-char chunks; on any failure the error is
            // logged and entries stay empty.
            InputStream in = getResources().openRawResource(RawRes.help);
            reader = new InputStreamReader(in, "UTF-8");
            char[] buf = new char[1024];
            int readCount = 0;
            while ((readCount = reader.read(buf)) >= 0) {
                builder.append(buf, 0, readCount);
            }
            reader.close();
            content = builder.toString();            
        } catch (Exception ex) {
            Log.d("vega", "error in loading help", ex);
            return;
        }
        
        // convert the bbcode-like markup into html entries
        final int maxIndex = content.length();
        StringBuilder entry = new StringBuilder();
        String subhead = null;

        for (int index = 0; index < maxIndex; ) {
            char c = content.charAt(index++);
            if (c == '[') {
                // A '[' with no closing ']' stops parsing, but the text gathered so far is still
                // flushed after the loop. Unknown tags are dropped while their surrounding text is
                // kept.
                int tagEnd = content.indexOf(']', index);
                if (tagEnd < 0) {
                    break;
                }

                String tag = content.substring(index, tagEnd);
                index = tagEnd + 1;

                if (tag.equals("h1")) {
                    addEntry(subhead, entry.toString());
                    entry.setLength(0);
                } else if (tag.equals("/h1")) {
                    addEntry(entry.toString().trim(), null);
                    entry.setLength(0);
                    subhead = null;
                } else if (tag.equals("quote")) {
                    addEntry(subhead, entry.toString());
                    entry.setLength(0);
                } else if (tag.equals("/quote")) {
                    subhead = entry.toString().trim();
                    entry.setLength(0);
                } else if (tag.equals("list")) {
                    entry.append("<ul>");
                } else if (tag.equals("/list")) {
                    entry.append("</ul>");
                } else if (tag.equals("*")) {
                    entry.append("<li>");
                } else if (tag.equals("b") || tag.equals("i") || tag.equals("u") || tag.equals("s")) {
                    // b, i, u and s map to the HTML tag of the same name, and the closing branch
                    // does the same, so "/b" becomes "</b>".
                    entry.append("<".concat(tag).concat(">"));
                } else if (tag.equals("/b") || tag.equals("/i") || tag.equals("/u") || tag.equals("/s")) {
                    entry.append("<".concat(tag).concat(">"));
                } else if (tag.equals("url")) {
                    // "[url]X[/url]" becomes a link whose text is X itself; 6 is the length of
                    // "[/url]". A missing closing tag stops parsing.
                    tagEnd = content.indexOf("[/url]", index);
                    if (tagEnd < 0) {
                        break;
                    }
                    String url = content.substring(index, tagEnd);
                    entry.append("<a href=\"" + url + "\">" + url + "</a>");
                    index = tagEnd + 6;
                } else if (tag.startsWith("url=")) {
                    tagEnd = content.indexOf("[/url]", index);
                    if (tagEnd < 0) {
                        break;
                    }
                    // "[url=X]text[/url]" links the text to X.
                    entry.append("<a href=\"" + tag.substring(4) + "\">" + content.substring(index, tagEnd) + "</a>");
                    index = tagEnd + 6;
                }
            } else {
                entry.append(c);
            }
        }
        // Flushes the body that follows the last heading or quote.
        addEntry(subhead, entry.toString());
    }
}
