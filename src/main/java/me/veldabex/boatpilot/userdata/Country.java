/*
 * Describes a country as an ISO country code paired with its English display name, and builds one
 * shared list of all countries known to the runtime locale data. The list is built lazily on the
 * first call to getCountries and cached in a static field, so later calls return the same list
 * instance. positionById searches that list for a code and always returns a usable index.
 */
package me.veldabex.boatpilot.userdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lombok.EqualsAndHashCode;
import me.veldabex.boatpilot.core.helpers.Lists;

@EqualsAndHashCode
public final class Country {
    /**
     * Placeholder entry with an empty id and name, added to the list ahead of the real countries.
     */
    public static final Country NO_COUNTRY = new Country("", "");
    private static List<Country> countries = null;

    private final String id;
    private final String name;

    public Country(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The list holds NO_COUNTRY plus every ISO code that has a display name, sorted by name.
     */
    public static final List<Country> getCountries() {
        if (countries == null) {
            String[] countryIsoCodes = Locale.getISOCountries();
            countries = new ArrayList<Country>(countryIsoCodes.length + 1);
            countries.add(Country.NO_COUNTRY);
            for (String code : countryIsoCodes) {
                String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
                if (name != null) {
                    countries.add(new Country(code, name));
                }
            }
            // Names are compared case-insensitively first, and only equal names fall back to
            // case-sensitive order, so the sort is stable across casing variants.
            Collections.sort(countries, (c1, c2) -> {
                int result = String.CASE_INSENSITIVE_ORDER.compare(c1.getName(), c2.getName());
                if (result == 0) {
                    result = c1.getName().compareTo(c2.getName());
                }
                return result;
            });
        }
        return countries;
    }

    /**
     * Returns 0 when the id is null or not found, so callers always get an index they can select
     * in the list.
     */
    public static final int positionById(String countryId) {
        int pos;
        List<Country> list = getCountries();
        if (countryId == null) {
            pos = -1;
        } else {
            pos = Lists.indexOf(list, c -> c.getId().equals(countryId));
        }
        if (pos == -1) {
            pos = 0;
        }
        return pos;
    }
}
