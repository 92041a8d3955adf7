package org.apache.http.entity.a;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A class for combining a set of headers.
 * This class allows for multiple headers with the same name and
 * keeps track of the order in which headers were added.
 */
public class b_2
    implements Iterable

{

    /** The list of headers for this group, in the order in which they were added. */
    private final List a = new LinkedList();
  
    /**
     * Map from lowercase header name to list of headers with this name.
     * This is used for quickly finding headers based on their name.
     * The list contains the same objects that are in the {@link #a a}
     * field, just in a different order.
     */
    private final Map b = new HashMap();

    /**
     * Adds a header to this group.
     * The order in which headers are added is preserved.
     *
     * @param header    the header to add, ignored if null
     */
    public void a(final f header) {
        if (header == null) {
            return;
        }

        // Names are lower-cased with Locale.US so lookups are case-insensitive and don't depend on
        // the device locale.
        final String key = header.a().toLowerCase(Locale.US);

        List valueList = (List) this.b.get(key);
        if (valueList == null) {
            valueList = new LinkedList();
            this.b.put(key, valueList);
        }
        // Each header is put in both the per-name list and the ordered list, so the two
        // collections always hold the same objects.
        valueList.add(header);
        this.a.add(header);
    }

    /**
     * Returns the first header for a given name.
     *
     * @param name      the name of the header, in a case-insensitive manner
     *
     * @return  the first header for the given name,
     *          or {@code null} if there is none
     */
    public f a(final String name) {
        f result = null;

        // A null name gives null instead of throwing.
        if (name != null) {
            final String key = name.toLowerCase(Locale.US);
            final List valueList = (List) this.b.get(key);

            if ((valueList != null && !valueList.isEmpty())) {
                // The per-name list keeps insertion order, so this is the earliest header added
                // with that name.
                result = (f) valueList.get(0);
            }
        }

        return result;
    }

    @Override
    public Iterator iterator() {
        // An unmodifiable view means the iterator's remove throws, and callers can't change the
        // group around add.
        return Collections.unmodifiableList(this.a).iterator();
    }

    @Override
    public String toString() {
        return this.a.toString();
    }

}
