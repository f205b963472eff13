/*
 * Keeps an ordered list of keys and a key-to-label map, so a set of choices can be shown by label
 * and stored by key. Pairs are added singly or from parallel arrays or resource arrays. update
 * prunes or extends the list against entries of the form 'key' or 'key=hint'. getLabels and
 * getKeys read the list back in order. labelFor builds a label for a key with no direct entry by
 * splitting off an '=' hint and a '#' tag.
 */
package mobi.mivino.vega.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import mobi.mivino.vega.StringIds;

public class LabelMap
{
    /**
     * Label for each key; a key added twice keeps only its last label.
     */
    private HashMap labels;
    /**
     * Keys in display order; add does not check for duplicates, so the same key may appear more
     * than once.
     */
    private ArrayList keys;
    /**
     * Used to load string arrays and the hint_unknown text.
     */
    private Context context;

    public LabelMap(Context context)
    {
        this.context = context;
        keys = new ArrayList();
        labels = new HashMap();
    }

    /**
     * A null key makes the label its own key. The key is always appended to the order list, even
     * if already present, while its map entry is overwritten.
     */
    public LabelMap add(String label, String key)
    {
        if (key == null)
        {
            key = label;
        }
        labels.put(key, label);
        keys.add(key);
        return this;
    }

    /**
     * Both ids name string arrays, read as parallel labels and keys; addAll sets the length rule.
     */
    public LabelMap addResources(int labelKey, int valueKey)
    {
        final Resources res = context.getResources();
        return addAll(res.getStringArray(labelKey), res.getStringArray(valueKey));
    }

    /**
     * Pairs labels[i] with keys[i] in order. keys must be at least as long as labels or the loop
     * throws, and a null entry in keys falls back to its label.
     */
    public LabelMap addAll(String[] labels, String[] keys)
    {
        for (int i = 0; i < labels.length; ++i)
        {
            add(labels[i], keys[i]);
        }
        return this;
    }

    /**
     * Removes only the first occurrence from the order list, but removes the label mapping
     * entirely.
     */
    public LabelMap remove(String key)
    {
        keys.remove(key);
        labels.remove(key);
        return this;
    }

    /**
     * Trims the key list to the keys named in keyLabels. With always, '*' and '!' survive if
     * already present. With addMissing, named keys not yet present are appended, labelled by
     * labelFor on the full entry text. Kept keys stay in their existing order, not in keyLabels
     * order.
     */
    public LabelMap update(String[] keyLabels, boolean always, boolean addMissing)
    {
        // merge key list
        final ArrayList keyList = new ArrayList(keyLabels.length + 2);
        if (always)
        {
            if (keys.contains("*"))
            {
                keyList.add("*");
            }
            if (keys.contains("!"))
            {
                keyList.add("!");
            }
        }
        for (String item : keyLabels)
        {
            final String key;
            final int splitPos = item.indexOf('=');
            // The '=' must follow at least one character; an entry starting with '=' is used whole
            // as its key.
            if (splitPos > 0)
            {
                key = item.substring(0, splitPos);
            }
            else
            {
                key = item;
            }
            keyList.add(key);
        }
        final HashSet keysToKeep = new HashSet(keyList);
        final HashSet usedKeys = new HashSet(keysToKeep.size());

        // remove unmatched keys
        for (int i = keys.size() - 1; i >= 0; --i)
        {
            // Walking backwards lets keys.remove(i) run without shifting the indices still to
            // visit.
            final String key = (String) keys.get(i);
            if (keysToKeep.contains(key))
            {
                usedKeys.add(key);
            }
            else
            {
                keys.remove(i);
            }
        }

        // add missing keys
        if (addMissing)
        {
            for (String item : keyLabels)
            {
                final String key;
                final int splitPos = item.indexOf('=');
                if (splitPos > 0)
                {
                    key = item.substring(0, splitPos);
                }
                else
                {
                    key = item;
                }
                // Example: keys [a, b] and keyLabels ['b', 'c=Cee'] with addMissing leave [b, c],
                // and c gets its label from labelFor('c=Cee').
                if (!usedKeys.contains(key))
                {
                    add(labelFor(item), key);
                }
            }
        }
        return this;
    }

    /**
     * A direct map hit is returned as is. Otherwise 'base#tag=hint' is parsed, and base's label
     * gets ' (tag)' appended, with a nonempty hint replacing the tag. With 'mp3' mapped to 'MP3
     * Audio': 'mp3#hq' gives 'MP3 Audio (#hq)', 'mp3#hq=High' gives 'MP3 Audio (High)', and
     * 'mp3=High' gives plain 'MP3 Audio' because base equals key.
     */
    public String labelFor(String key)
    {
        String label = (String) labels.get(key);
        if (label == null)
        {
            // split off explicit hint after '='
            String hint = null;
            final int splitPos = key.indexOf('=');
            if (splitPos > 0)
            {
                hint = key.substring(splitPos + 1);
                key = key.substring(0, splitPos);
            }

            // strip tag
            String baseKey, tag;
            final int tagPos = key.indexOf('#');
            // A '#' at position 0 does not count as a tag separator.
            if (tagPos > 0)
            {
                baseKey = key.substring(0, tagPos);
                tag = key.substring(tagPos);
            }
            else
            {
                baseKey = tag = key;
            }

            // explicit hint replaces the tag, then look up the base label
            if (hint != null && hint.length() != 0)
            {
                tag = hint;
            }
            label = (String) labels.get(baseKey);
            if (label != null && !baseKey.equals(key))
            {
                label += " (" + tag + ")";
            }

            // label missing, create manually
            if (label == null)
            {
                // The tag, or the hint if one was given, fills the hint_unknown format; with
                // neither '#' nor hint this is the whole key.
                label = context.getString(StringIds.hint_unknown, tag);
            }
        }
        return label;
    }

    /**
     * Builds one label per entry of the order list, so duplicate keys repeat.
     */
    public String[] getLabels()
    {
        final String[] list = new String[keys.size()];
        for (int i = 0; i < list.length; ++i)
        {
            list[i] = labelFor((String) keys.get(i));
        }
        return list;
    }

    public String getKey(int index)
    {
        return (String) keys.get(index);
    }

    public String[] getKeys()
    {
        return (String[]) keys.toArray(new String[keys.size()]);
    }
}
