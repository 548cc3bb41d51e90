/*
 * Keeps the Line of each client in two insertion-ordered maps keyed by client UUID: list holds
 * every entry and filtered holds those matching the current name filter. keySet, size, values and
 * iterator read the filtered map, while all and loadImages read the full one. add and remove
 * change both maps, and filter rebuilds filtered from list after reordering list with sortByValue.
 */
package at.lineapp.droid.ui.client.list;

import at.lineapp.droid.service.LineappMainService;
import at.lineapp.droid.ui.client.Line;
import at.lineapp.lineapplib.client.Client;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LineListSet {

    private LinkedHashMap<UUID, Line> list;
    private LinkedHashMap<UUID, Line> filtered;

    public LineListSet() {
        this.list = new LinkedHashMap<UUID, Line>();
        this.filtered = new LinkedHashMap<UUID, Line>();
    }

    public void clear() {
        this.list.clear();
        this.filtered.clear();
    }

    public Set<UUID> keySet() {
        return this.filtered.keySet();
    }

    /**
     * Matches a substring of the client name, ignoring case in the default locale; the filter
     * "ANN" keeps "Joanna". An empty filter keeps every entry, and a Line whose client the
     * provider no longer knows is kept as well.
     */
    public void filter(String filter) {
        filter = filter.toLowerCase(Locale.getDefault());
        // sortByValue builds a LinkedHashMap, so the cast holds; list is replaced by the reordered
        // copy, and filtered then takes that order.
        this.list = (LinkedHashMap) sortByValue(list);
        this.filtered.clear();
        this.filtered.putAll(this.list);
        this.sort();
        if (!filter.isEmpty()) {
            Iterator<Line> iterator = this.filtered.values().iterator();
            while (iterator.hasNext()) {
                Line item = iterator.next();
                Client client = LineappMainService.getClientProvider().getClient(item.getUUID());

                if (client != null) {
                    String clientName = client.getName().toLowerCase(Locale.getDefault());
                    if (!clientName.contains(filter)) {
                        iterator.remove();
                    }
                }

            }
        }
    }

    public void add(Client client, Line line) {

        if (!this.contains(client)) {
            this.list.put(client.getUUID(), line);
            this.filtered.put(client.getUUID(), line);
            this.sort();
        }
    }

    /**
     * True only when the client is in both maps, so a client hidden by the filter counts as absent
     * and add puts it back into both, replacing its Line in list.
     */
    public boolean contains(Client client) {
        return list.containsKey(client.getUUID()) && this.filtered.containsKey(client.getUUID());
    }

    public int size() {
        return this.filtered.size();
    }

    public void remove(Collection<Client> clients) {
        for (Client client : clients) {
            this.remove(client);
        }
    }

    public void loadImages() {
        for (Line line : this.list.values()) {
            line.updateButtonsImages();
        }
    }

    /**
     * Returns the Line from the full map, or null if the client was not there.
     */
    public Line remove(Client client) {
        Line line = this.list.remove(client.getUUID());
        this.filtered.remove(client.getUUID());
        this.sort();
        return line;
    }

    public Iterator<Line> iterator() {
        return this.filtered.values().iterator();
    }

    public Collection<Line> values() {
        return this.filtered.values();
    }

    /** Every line, whatever the filter hides. */
    public Collection<Line> all() {
        return this.list.values();
    }

    public void sort() {
    }

    /**
     * Sorts descending by the values' compareTo. For example, 1, 3, 2 becomes 3, 2, 1. Equal
     * values keep their input order, so sorting again changes nothing.
     */
    public <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        // Entries are copied to a list so Collections.sort can reorder them; a new LinkedHashMap
        // then keeps that order.
        List<Map.Entry<K, V>> list =
                new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                // descending order by value
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
