/*
 * Searches the local Realm database by address or by region and lists the matches, either as
 * policemen with their districts or as police stations. onCreate first refreshes each Location's
 * normalized voievodeship2 field, then reads and normalizes the intent extras and picks the
 * region-only path or the full address path. The address path selects District rows by city prefix
 * and street, checks the house number against each district's range and parity, then maps
 * districts to policemen and, for stations, to the policemen's location and parent ids. The Realm
 * opened in onCreate is passed down and closed by whichever search method finishes.
 */
package com.evririo.android.mk.ui.search;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.R;
import com.evririo.android.mk.model.District;
import com.evririo.android.mk.model.Location;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.ui.details.AddressSearchResultsAdapter;
import com.evririo.android.mk.ui.details.PoliceManSearchResultFragment.SearchResult;
import com.evririo.android.mk.ui.details.PoliceStationDetailsActivity;
import com.evririo.android.mk.ui.details.SearchPolicemanActivity;
import com.evririo.android.mk.ui.favourites.adapter.SimplePoliceStationListAdapter;
import com.evririo.android.mk.utils.Utils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import static com.evririo.android.mk.utils.Utils.hideKeyboard;
import static com.evririo.android.mk.utils.Utils.replacePolishCharacters;
import static com.evririo.android.mk.utils.Utils.lowercaseAndReplacePolishCharacters;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.trimToEmpty;

public class SearchResultActivity extends FragmentActivity {

    /**
     * Intent extra keys read in onCreate. Each string extra is trimmed and passed through
     * replacePolishCharacters before use, and a missing one becomes an empty string through
     * trimToEmpty.
     */
    public static final String HOUSE_NUMBER_EXTRA = "HOUSE_NUMBER_EXTRA";
    public static final String STREET_EXTRA = "STREET_EXTRA";
    public static final String REGION_EXTRA = "REGION_EXTRA";
    public static final String CITY_EXTRA = "CITY_EXTRA";
    public static final String TITLE_EXTRA = "TITLE_EXTRA";
    /**
     * When this extra is absent it defaults to true, so a caller that sets no flag gets the
     * policeman list rather than the station list.
     */
    public static final String IS_POLICEMAN_SEARCH_EXTRA = "IS_POLICEMAN_SEARCH_EXTRA";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Rewrites voievodeship2 on every Location in one transaction each time the activity is
        // created. searchLocationsByRegion and parentUnitIsInRightVoievodeship query that field,
        // so it has to be filled before any search runs. A null voievodeship is stored as an empty
        // string.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Location> locations = realm.where(Location.class)
                .findAll();
        realm.beginTransaction();
        for (Location location : locations) {
            location.setVoievodeship2(lowercaseAndReplacePolishCharacters(trimToEmpty(location.getVoievodeship())));
        }
        realm.commitTransaction();
        realm.close();

        internalEmpty = (TextView) findViewById(R.id.internalEmpty);
        list = (ListView) findViewById(android.R.id.list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        internalEmpty.setText(R.string.search_empty_text);

        // This second instance is handed to the search methods, and each of them closes it through
        // safeCloseRealm after the list is bound.
        Realm realmInstance = Realm.getDefaultInstance();
        final Intent intent = getIntent();
        if (intent != null) {
            String city = replacePolishCharacters(trimToEmpty(intent.getStringExtra(CITY_EXTRA)));
            String houseNumber = replacePolishCharacters(trimToEmpty(intent.getStringExtra(HOUSE_NUMBER_EXTRA)));
            String street = replacePolishCharacters(trimToEmpty(intent.getStringExtra(STREET_EXTRA)));
            String region = replacePolishCharacters(trimToEmpty(intent.getStringExtra(REGION_EXTRA)));
            boolean isPolicemanSearch = intent.getBooleanExtra(IS_POLICEMAN_SEARCH_EXTRA, true);

            // Only a region with no city, street or house number takes the region path; for
            // example region "mazowieckie" alone goes to searchForVoievodeship, while the same
            // region plus a city goes to searchForRobustData, which then uses the region as a
            // filter on policemen.
            if (isEmpty(city) && isEmpty(street) && isEmpty(houseNumber) && !isEmpty(region)) {
                Timber.e("searchForVoievodeship " + isPolicemanSearch);
                searchForVoievodeship(realmInstance, isPolicemanSearch, region);
            } else {
                Timber.e("searchForRobustData " + isPolicemanSearch);
                searchForRobustData(realmInstance, isPolicemanSearch, city, houseNumber, street, region);
            }
        }

    }

    /**
     * Lists either the stations whose voievodeship2 begins with the region, or the policemen of
     * those stations paired with each of their districts. One SearchResult is made per district,
     * so a policeman with three districts gives three rows.
     */
    private void searchForVoievodeship(Realm realmInstance, boolean isPolicemanSearch, String voievodeship) {
        if (isPolicemanSearch) {
            ArrayList<SearchResult> searchResults = new ArrayList<>();
            final ArrayList<PoliceStationTO> policeStationTOS = searchLocationsByRegion(realmInstance, voievodeship);
            Timber.e("policeStationTOS " + policeStationTOS);
            int i = 0;
            // Caps the policeman search, which runs one Realm query per station and one per
            // policeman and can otherwise grow very large for a whole region.
            int maxCount = 500;
            for (PoliceStationTO policeStationTO : policeStationTOS) {
                RealmResults<Policeman> policemen = realmInstance.where(Policeman.class)
                        .equalTo("locationId", policeStationTO.locationId)
                        .findAll();
                Timber.e("locationId " + policemen);
                for (final Policeman dzielnicowy : policemen) {
                    final RealmResults<District> districts = realmInstance.where(District.class)
                            .equalTo("dzielnicowyId", dzielnicowy.getDzielnicowyId()).findAll();
                    Timber.e("districts " + districts);
                    for (District district : districts) {
                        searchResults.add(new SearchResult(dzielnicowy, district));
                        if (i < maxCount) {
                            i++;
                        } else {
                            break;
                        }
                    }
                    // The break inside the district loop only leaves that loop; this check and the
                    // one after it carry the stop out through the policeman and station loops.
                    if (i >= maxCount) break;
                }
                if (i >= maxCount) break;
            }
            if (!searchResults.isEmpty()) {
                internalEmpty.setVisibility(View.GONE);
                setupPolicemenList(searchResults);
            } else {
                internalEmpty.setVisibility(View.VISIBLE);
            }
            safeCloseRealm(realmInstance);
        } else {
            final ArrayList<PoliceStationTO> locations = searchLocationsByRegion(realmInstance, voievodeship);
            if (!locations.isEmpty()) {
                internalEmpty.setVisibility(View.GONE);
                setupPoliceStationList(locations);
            } else {
                internalEmpty.setVisibility(View.VISIBLE);
            }
            safeCloseRealm(realmInstance);
        }
    }

    /**
     * Matches locations whose voievodeship2 begins with the region, ignoring case, and converts
     * each valid one to a PoliceStationTO with the same arguments the other station paths use.
     * Returns an empty list, never null, when nothing matches.
     */
    @NonNull
    private ArrayList<PoliceStationTO> searchLocationsByRegion(Realm realmInstance, String region) {
        RealmResults<Location> locations;
        Timber.e("region " + region);
        locations = realmInstance.where(Location.class)
                .beginsWith("voievodeship2", region, Case.INSENSITIVE)
                .or()
                .equalTo("voievodeship2", region, Case.INSENSITIVE)
                .findAll();

        final RealmResults<Location> all = realmInstance.where(Location.class)
                .findAll();
        Timber.e("all size " + all.size());
        for (Location l : all) {
            Timber.e("location " + l.getVoievodeship());
        }

        ArrayList<PoliceStationTO> searchResults = new ArrayList<>(locations.size());
        Timber.d("locations " + locations.size());
        for (Location l : locations) {
            // Rows deleted since the query ran are no longer valid and are skipped rather than
            // converted.
            if (l.isValid()) {
                final PoliceStationTO item = l.toPoliceStationTO(false, null);
                searchResults.add(item);
            }
        }
        return searchResults;
    }

    private void searchForRobustData(Realm realmInstance, boolean isPolicemanSearch, String city, String houseNumber, String street, String voievodeship) {
        if (isPolicemanSearch) {
            searchForPolicemen(realmInstance, city, houseNumber, street, voievodeship);
        } else {
            searchForPoliceStations(realmInstance, city, houseNumber, street, voievodeship);
        }
    }

    /**
     * Finds stations indirectly: it runs the same district-to-policeman search as the policeman
     * view, then shows the locations those policemen point to, further narrowed by the typed city.
     */
    private void searchForPoliceStations(Realm realm, String city, String houseNumber, String street, String voievodeship) {
        final ArrayList<SearchResult> searchResults = searchPolicemenByDistricts(realm, city, houseNumber, street, voievodeship);
        Timber.e("city " + city);
        final HashSet<Long> locationIds = new HashSet<>();
        for (SearchResult searchResult : searchResults) {
            // Both the policeman's own location and its parent unit are collected, so a match can
            // show the local station and the unit above it; the set keeps each id once.
            locationIds.add(searchResult.policeman.getLocationId());
            locationIds.add(searchResult.policeman.getParentId());
            Timber.e("search result " + searchResult.district.getCity());
        }
        // Stays null when no policeman matched, and the check below treats null like an empty
        // list.
        ArrayList<PoliceStationTO> locations = null;
        // Skips the query entirely when there are no ids, so in() is never called with an empty
        // array.
        if (!locationIds.isEmpty()) {
            final RealmResults<Location> matchingLocations = getLocationsQuery(realm, locationIds)
                    .findAll();
            Timber.e("searchForPoliceStations " + matchingLocations.size());
            for (Location location : matchingLocations) {
                Timber.e("location " + location.getCity() + " " + location.getName());
            }
            locations = new ArrayList<>(matchingLocations.size());
            for (Location location : matchingLocations) {
                // The direction matters here: the typed city must contain the station's normalized
                // city, not the other way round. An empty city, as in a street-only search, keeps
                // every station.
                if (location.isValid() && (city.isEmpty() || city.contains(Utils.lowercaseAndReplacePolishCharacters(location.getCitySafe())))) {
                    locations.add(location.toPoliceStationTO(false, null));
                }
            }
        }
        if (locations != null && !locations.isEmpty()) {
            internalEmpty.setVisibility(View.GONE);
            setupPoliceStationList(locations);
        } else {
            internalEmpty.setVisibility(View.VISIBLE);
        }
        safeCloseRealm(realm);
    }

    private void searchForPolicemen(Realm realmInstance, String city, String houseNumber, String street, String voievodeship) {
        final ArrayList<SearchResult> searchResults =
                searchPolicemenByDistricts(realmInstance, city, houseNumber, street, voievodeship);
        if (!searchResults.isEmpty()) {
            internalEmpty.setVisibility(View.GONE);
            setupPolicemenList(searchResults);
        } else {
            internalEmpty.setVisibility(View.VISIBLE);
        }
        safeCloseRealm(realmInstance);
    }

    @NonNull
    private ArrayList<SearchResult> searchPolicemenByDistricts(final Realm realmInstance, String city, String houseNumber, String street, final String voievodeship) {
        final int houseNumberInteger = parseHouseNumber(houseNumber);

        RealmQuery<District> districtsRealmQuery = getDistrictRealmQuery(realmInstance, city, street);
        final ArrayList<SearchResult> searchResults = new ArrayList<>();
        final Collator collator = getCollator();
        final RealmResults<District> districts = districtsRealmQuery.findAll();
        for (final District d : districts) {

            Timber.e("findAll " + d.getCity());
            searchPolicemenForDistrict(street, houseNumber, city, realmInstance, houseNumberInteger, searchResults, d, collator, voievodeship);

        }
        return searchResults;
    }

    @NonNull
    private RealmQuery<Location> getLocationsQuery(Realm realm, HashSet<Long> locationIds) {
        // A zero-length array lets toArray allocate a Long[] of the set's size.
        Long[] ids = new Long[]{};
        return realm.where(Location.class)
                .in("locationId", locationIds.toArray(ids));
    }

    /**
     * Any exception from close is logged and swallowed, so a failing close does not stop the
     * activity after results are shown.
     */
    private void safeCloseRealm(Realm realmInstance) {
        try {
            realmInstance.close();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @NonNull
    private RealmQuery<District> getDistrictRealmQuery(Realm realmInstance, String city, String street) {
        RealmQuery<District> districtsRealmQuery;
        if (isEmpty(city)) {
            districtsRealmQuery = realmInstance.where(District.class);
        } else {
            districtsRealmQuery = realmInstance.where(District.class).beginsWith("cityNoPolishLetters",
                    city,
                    Case.INSENSITIVE)
                    .findAll().where();
        }
        if (!isEmpty(street)) {
            // A district with a null or empty street name matches any typed street, so districts
            // that cover a whole town stay among the candidates.
            districtsRealmQuery.contains("streetNameNoPolishLetters",
                    street,
                    Case.INSENSITIVE)
                    .or()
                    .isNull("streetNameNoPolishLetters")
                    .or()
                    .isEmpty("streetNameNoPolishLetters");

        }
        return districtsRealmQuery;
    }

    /**
     * Keeps only the digits and parses them, so "12a" gives 12. An empty result or a number too
     * large for int makes parseInt throw, and -1 is returned, which the numeric check treats as no
     * house number.
     */
    private int parseHouseNumber(String houseNumber) {
        int houseNumberInteger = -1;
        try {
            houseNumberInteger = Integer.parseInt(houseNumber.replaceAll("[^0-9]", ""));
        } catch (Throwable e) {
        }
        return houseNumberInteger;
    }

    /**
     * Uses the first available locale whose language is "pl", or the device default when none
     * exists; the collator orders single letters for the alphabetic house-number range check.
     */
    private Collator getCollator() {
        Locale locale = null;
        List<Locale> list = Arrays.asList(Locale.getAvailableLocales());
        for (Locale candidate : list) {
            Log.e("Locale", candidate.getLanguage() + " " + candidate.getDisplayLanguage());
            if (candidate.getLanguage().equals("pl")) {
                locale = candidate;
                break;
            }
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return Collator.getInstance(locale);
    }

    /**
     * Decides whether one district covers the typed address and, if so, appends one SearchResult
     * for each of its policemen that passes the region filter. The outcome depends on
     * matchesStreet from the house-number checks, needsHouseNumberMatch, and a city-prefix test.
     */
    private void searchPolicemenForDistrict(String street, String houseNumber, String city, Realm realmInstance, int houseNumberInteger, ArrayList<SearchResult> searchResults, District district, final Collator collator, final String voievodeship) {
        // Only the beginning of this string matters, because it is used just for the
        // startsWith(city) test; the district's city comes first when present, followed by street
        // name, from and to values.
        final StringBuilder streetBuilder = new StringBuilder();
        boolean matchesStreet = false;
        if (!TextUtils.isEmpty(district.getCity())) {
            streetBuilder.append(replacePolishCharacters(trimToEmpty(district.getCity()).toLowerCase()));
        }
        if (!TextUtils.isEmpty(district.getStreetName())) {
            streetBuilder.append(" ").append(replacePolishCharacters(trimToEmpty(district.getStreetName()).toLowerCase()));
        }
        if (!TextUtils.isEmpty(district.getStreetFrom())) {
            streetBuilder.append(" ").append(replacePolishCharacters(trimToEmpty(district.getStreetFrom()).toLowerCase()));
        }
        if (!TextUtils.isEmpty(district.getStreetTo())) {
            streetBuilder.append(" ").append(replacePolishCharacters(trimToEmpty(district.getStreetTo()).toLowerCase()));
        }

        // Each bound is -1 when it has no digits, which the numeric branch below relies on.
        final int streetFromNumber = tryParseStreet(district.getStreetFrom());
        final int streetToNumber = tryParseStreet(district.getStreetTo());

        /*
        * An alphabetic house number is matched by its first letter
        * against the district's from-to range
        * */
        if (StringUtils.isAlphaSpace(houseNumber)) {
            // isAlphaSpace is also true for an empty string, so an empty house number takes this
            // branch, finds needleValue empty and leaves matchesStreet false; such a district can
            // still be kept because needsHouseNumberMatch is false without a house number.
            final String needleValue = trimToEmpty(houseNumber).toLowerCase().trim();
            final String hayStackFrom = trimToEmpty(district.getStreetFrom()).toLowerCase().trim();
            final String hayStackTo = trimToEmpty(district.getStreetTo()).toLowerCase().trim();
            Timber.d("************************");
            Timber.d(needleValue);
            Timber.d(needleValue + " - " + hayStackFrom + " - " + hayStackTo);

            if (needleValue.length() >= 1) {
                matchesStreet = false;
                Timber.d("      houseNumberTrimmed#length >= 1)");
                final char c = needleValue.charAt(0);
                // A district with an empty from value never matches a letter, and one with an
                // empty to value matches only when the first letters are equal.
                if (hayStackFrom.length() >= 1) {
                    Timber.d("      fromTrimmed#length >= 1");
                    final char c1 = hayStackFrom.charAt(0);
                    Timber.d("c == c1 " + (c == c1));
                    if (c == c1) {
                        matchesStreet = true;
                    } else {
                        if (hayStackTo.length() >= 1) {
                            final char c2 = hayStackTo.charAt(0);
                            Timber.d("c == c2 " + (c == c2));
                            if (c == c2) {
                                matchesStreet = true;
                            } else {
                                // The needle falls inside the range when it sorts between the two
                                // bounds: for "k" with from "a" and to "m" the sorted list is a,
                                // k, m and "k" sits at index 1, so it matches; "z" would sit at
                                // index 2 and not match.
                                final List<Character> letters = new ArrayList<>();
                                letters.add(c);
                                letters.add(c1);
                                letters.add(c2);
                                Collections.sort(letters, new Comparator<Character>() {
                                    @Override
                                    public int compare(Character o1, Character o2) {
                                        return collator.compare("" + o1, "" + o2);
                                    }
                                });
                                Timber.d("letters.indexOf(c) " + letters.indexOf(c));
                                if (letters.indexOf(c) == 1) {
                                    matchesStreet = true;
                                } else {
                                    matchesStreet = false;
                                }
                            }
                        }
                    }
                }
                Timber.d("" + matchesStreet);
                Timber.d("************************");
            }
        } else {
            // A number equal to either bound matches regardless of parity. Inside the range,
            // streetType "even" or "odd" must agree with the parity (range 2–20 with "even"
            // accepts 8 and rejects 7); any other streetType, such as "all", accepts every
            // number. An unparsed bound is -1, so a missing lower bound admits every positive
            // number up to the upper one.
            if (houseNumberInteger != -1) {
                // With a missing upper bound, streetToNumber is -1, so only a number equal to the
                // lower bound matches: range 5 to nothing accepts 5 but rejects 6.
                if (streetFromNumber == houseNumberInteger || streetToNumber == houseNumberInteger) {
                    matchesStreet = true;
                } else if (streetFromNumber <= houseNumberInteger && streetToNumber >= houseNumberInteger) {
                    boolean even = houseNumberInteger % 2 == 0;
                    String stype = trimToEmpty(district.getStreetType());
                    switch (stype) {
                        case "even":
                            if (even) {
                                matchesStreet = true;
                            }
                            break;
                        case "odd":
                            if (!even) {
                                matchesStreet = true;
                            }
                            break;
                        default:
                            matchesStreet = true;
                            break;
                    }
                } else {
                    matchesStreet = false;
                }
            }
        }

        /*
        * Without a house number match a district still counts, unless a street and
        * house number were given and the district has a numbered range to check against
        * */
        boolean needsHouseNumberMatch = !TextUtils.isEmpty(street)
                && !TextUtils.isEmpty(houseNumber)
                && !StringUtils.contains(district.getStreetName(), houseNumber)
                && (!isEmpty(district.getStreetFrom()) || !isEmpty(district.getStreetTo())
                || !trimToEmpty(district.getStreetNameNoPolishLetters()).replaceAll("[^0-9]", "").isEmpty());

        // For street "lipowa" and house "7", a district with range 1–5 needs a number match and
        // fails, while a district with no range and no digits in its street name is kept without
        // one.
        if (matchesStreet || !needsHouseNumberMatch) {
            // An empty city passes, since every string starts with it; otherwise the district's
            // normalized city must begin with the typed city.
            if (streetBuilder.toString().toLowerCase().startsWith(city)) {

                final RealmResults<Policeman> policemen =
                        realmInstance.where(Policeman.class)
                                .equalTo("dzielnicowyId", district.getDzielnicowyId())
                                .findAll();
                for (final Policeman dzielnicowy : policemen) {

                    boolean isFineWithVoievodeship = true;
                    // The region filter runs per policeman and is skipped entirely when no region
                    // was given.
                    if (!isEmpty(voievodeship)) {
                        isFineWithVoievodeship = parentUnitIsInRightVoievodeship(realmInstance, voievodeship, dzielnicowy);
                    }

                    if (isFineWithVoievodeship) {
                        searchResults.add(new SearchResult(dzielnicowy, district));
                    }
                }
            }
        }
    }

    /**
     * True when the policeman's own location, found by its locationId, has a voievodeship2
     * beginning with the region, ignoring case; an unknown locationId gives false.
     */
    private boolean parentUnitIsInRightVoievodeship(Realm realmInstance, @NonNull String voievodeship, Policeman dzielnicowy) {
        return realmInstance.where(Location.class)
                .equalTo("locationId", dzielnicowy.getLocationId())
                .findAll()
                .where()
                .beginsWith("voievodeship2", voievodeship, Case.INSENSITIVE)
                .count() > 0;
    }

    /**
     * Extracts the leading number of a street bound for the numeric range check, returning -1 when
     * neither the pattern nor the digit fallback yields an int.
     */
    private int tryParseStreet(String streetBound) {
        int number = -1;
        try {
            // group(1) is the first run of digits, so "10-20" and "nr 10-20" both give 10. When
            // find() failed and group(1) throws, the fallback joins every digit. Text without
            // digits stays -1.
            final Pattern pattern = Pattern.compile("^[^\\d]*(\\d+)");
            final Matcher matcher = pattern.matcher(trimToEmpty(streetBound));
            // find() must run before group(1) can return a value; when it fails, group(1) throws
            // and the fallback below is used.
            if (matcher.find()) {
                Log.e("Regex", matcher.group());
            }
            try {
                number = Integer.parseInt(matcher.group(1));
            } catch (Throwable t) {
                number = Integer.parseInt(trimToEmpty(streetBound).replaceAll("[^0-9]", ""));
            }
        } catch (Throwable e) {
        }
        return number;
    }

    /**
     * Bound in onCreate before any search runs; the setup methods and the visibility toggles in
     * every search path rely on them.
     */
    TextView internalEmpty;
    ListView list;

    /**
     * Shows stations; a tap stores the current time as the station's lastSearch, then opens its
     * details for a result that onActivityResult may forward.
     */
    private void setupPoliceStationList(ArrayList<PoliceStationTO> locations) {
        list.setAdapter(new SimplePoliceStationListAdapter(this, locations));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@SuppressWarnings("unused") AdapterView<?> parent,
                                    @SuppressWarnings("unused") View view, int pos, @SuppressWarnings("unused") long id) {
                final PoliceStationTO policeStation = (PoliceStationTO) parent.getAdapter().getItem(pos);

                // Runs through LocationDAO's transaction, which writes to the stored Location
                // looked up by id, not to the PoliceStationTO held by the adapter.
                LocationDAO.getInstance().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        final Location location = realm.where(Location.class)
                                .equalTo("locationId", policeStation.locationId)
                                .findFirst();
                        location.setLastSearch(System.currentTimeMillis());
                    }
                });

                if (policeStation != null) {
                    Intent intent = PoliceStationDetailsActivity.newIntent(SearchResultActivity.this, policeStation.getLocationId(), null);
                    // The request code must match the check in onActivityResult.
                    startActivityForResult(intent, MainActivity.SHOW_POLICE_STATION_DETAILS_REQUEST);
                }
            }
        });
    }

    /**
     * Shows policeman-and-district rows; a tap hides the keyboard, stamps the policeman's
     * lastSearch, and opens the policeman screen without waiting for a result.
     */
    private void setupPolicemenList(final ArrayList<SearchResult> searchResults) {
        final AddressSearchResultsAdapter adapter = new AddressSearchResultsAdapter(SearchResultActivity.this, searchResults, null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@SuppressWarnings("unused") AdapterView<?> parent,
                                    @SuppressWarnings("unused") View view, int pos, @SuppressWarnings("unused") long id) {
                final SearchResult searchResult = (SearchResult) parent.getAdapter().getItem(pos);

                if (searchResult != null) {
                    hideKeyboard(SearchResultActivity.this);
                    LocationDAO.getInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            final Policeman policeman = realm.where(Policeman.class)
                                    .equalTo("dzielnicowyId", searchResult.policeman.getDzielnicowyId())
                                    .findFirst();
                            policeman.setLastSearch(System.currentTimeMillis());
                        }
                    });
                    Intent intent = new Intent(SearchResultActivity.this, SearchPolicemanActivity.class);
                    // The policeman screen gets the policeman's station id and the policeman's id
                    // under these two keys.
                    intent.putExtra("policeStationIdKey", searchResult.policeman.getLocationId());
                    intent.putExtra("policeman_id", searchResult.policeman.getDzielnicowyId());
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean okStatus = resultCode == RESULT_OK;
        // Only an OK result from the details request that carries the policeDetailsMarker extra is
        // passed on: it becomes this activity's own result and the activity finishes, so the
        // caller receives the details data. Every other result gets the default handling.
        boolean returnedStatus = okStatus && requestCode == MainActivity.SHOW_POLICE_STATION_DETAILS_REQUEST && Utils.intentHasExtraData(data, "policeDetailsMarker");

        if (returnedStatus) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
