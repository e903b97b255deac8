/*
 * Shows police officers found by address or by name, reading every search input from the fragment
 * arguments and querying Realm. ui() runs once the view exists, and the presence of the
 * "first_name" argument key picks the mode. In address mode, District rows are filtered by city
 * and street, each one is tested by searchByAddress, and every Policeman sharing the district's
 * dzielnicowyId is collected as a SearchResult. In name mode, all Policeman rows are
 * prefix-matched in memory. When a position is given, either list is sorted by station distance
 * through PoliceStationsDAO, and tapping a row opens PolicemanDetailsFragment in
 * R.id.search_container.
 */
package com.evririo.android.mk.ui.details;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.District;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.apache.commons.lang3.StringUtils;

@EFragment
public class PoliceManSearchResultFragment extends ListFragment {


    /**
     * Reads the "title" argument, so arguments must have been set before this is called.
     */
    public String getTitle(){
        return getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must hold the list view that ListFragment expects, because ui()
        // calls getListView(). If it lacks R.id.internalEmpty, the empty-text helpers do nothing.
        return inflater.inflate(R.layout.fragment_policeman_list, container, false);
    }

    @AfterViews
    void ui() {
        // This stays null when there is no view yet; every setInternal* helper checks for null
        // before touching it.
        TextView internalEmpty = null;
        if (getView() != null) {
            internalEmpty = (TextView) getView().findViewById(R.id.internalEmpty);
        }
        LatLng location = null;
        // Any failure reading the position is reported to Crashlytics. location then stays null,
        // which turns off distance sorting and leaves the adapters with a null position.
        try {
            location = getArguments().getParcelable("position");
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }
        // Inputs are trimmed, lowercased and passed through replacePolishCharacters, so they
        // compare with model text normalized the same way. A missing argument becomes "" rather
        // than null.
        String street = Utils.replacePolishCharacters(StringUtils.trimToEmpty(getArguments().getString("street")).toLowerCase());
        String houseNumber = Utils.replacePolishCharacters(StringUtils.trimToEmpty(getArguments().getString("houseNumber")).toLowerCase());
        String city = Utils.replacePolishCharacters(StringUtils.trimToEmpty(getArguments().getString("city")).toLowerCase());
        // Digits are stripped from the city before the prefix search, so "xyz 12" becomes "xyz".
        String cityToFind = StringUtils.trimToEmpty(city.replaceAll("[0-9]", ""));
        String firstName = Utils.replacePolishCharacters(StringUtils.trimToEmpty(getArguments().getString("first_name")).toLowerCase());
        String lastName = Utils.replacePolishCharacters(StringUtils.trimToEmpty(getArguments().getString("last_name")).toLowerCase());
        Log.e("SearchArgs", "cityToFind " + cityToFind);
        Realm realm = Realm.getDefaultInstance();
        // Address search runs when the "first_name" key is absent. If the key is present, even
        // with an empty value, the name search runs instead.
        if (!getArguments().containsKey("first_name")) {
            setInternalEmptyText(internalEmpty, "Brak wyników według podanych kryteriów - być może wpisałeś błędnie lub zbyt szczegółowo nazwę w polu wyszukiwania. Spróbuj pominąć numer posesji gdy jest on nietypowy.");

            //szukanie po adresie

            int parsedHouseNumber = -1;
            try {
                // Only the digits are kept, so "12a" gives 12. A number with no digits makes
                // parseInt("") throw, and the value stays -1, which turns off range matching in
                // searchByAddress.
                parsedHouseNumber = Integer.parseInt(houseNumber.replaceAll("[^0-9]", ""));
            } catch (Throwable t) {
            }
            // City rows are matched by case-insensitive prefix, and findAll().where() starts a new
            // query over those rows so the street conditions narrow them. A district whose street
            // name contains the input, or is null or empty, is kept, so street-less districts
            // still reach searchByAddress.
            RealmQuery<District> query = realm.where(District.class)
                    .beginsWith("cityNoPolishLetters", cityToFind, Case.INSENSITIVE).findAll()
                    .where();
            if (!StringUtils.isEmpty(street)) {
                query.contains("streetNameNoPolishLetters", street, Case.INSENSITIVE)
                        .or().isNull("streetNameNoPolishLetters").or().isEmpty("streetNameNoPolishLetters");
            }
            Log.e("QueryCount", "" + query.count());

            Log.e("QueryCount", "" + realm.where(District.class).count());


            RealmResults<District> results = query.findAll();
            for (District d : results) {

                Log.e("QueryCountBeforeSearch",d.getCity() + " " + d.getStreetName());
            }

            // The break comes after the district at i == 500 has been checked, so at most 501
            // districts are examined.
            int i = 0;
            ArrayList<SearchResult> result = new ArrayList<SearchResult>();


            // The first available locale with language "pl" is used, or the default locale if none
            // has it. The resulting collator orders letter house numbers in searchByAddress.
            Locale[] locales = Locale.getAvailableLocales();
            Locale plLocale = null;
            for (Locale loc : locales) {
                Log.e("Locale", loc.getLanguage() + " " + loc.getDisplayLanguage());
                if (loc.getLanguage().equals("pl")) {
                    plLocale = loc;
                    break;
                }
            }

            if(plLocale == null){
                plLocale = Locale.getDefault();
            }

            final Collator collator = Collator.getInstance(plLocale);
            for (District district : results) {

                searchByAddress(street, houseNumber, cityToFind, realm, parsedHouseNumber, result, district, collator);
                if (i == 500) {
                    break;
                }
                i++;
            }

            // With a position, matches are ordered nearest first. Without one, they keep Realm
            // result order and the adapter gets null.
            if (location != null) {

                if (!result.isEmpty()) {
                    sortResultsAddress(result, location);
                    setInternalGone(internalEmpty);
                    setListAdapter(new AddressSearchResultsAdapter(getActivity(), result, location));
                } else {
                    setInternalVisible(internalEmpty);
                }

            } else {
                if (!result.isEmpty()) {
                    setInternalGone(internalEmpty);
                    setListAdapter(new AddressSearchResultsAdapter(getActivity(), result, null));
                } else {
                    setInternalVisible(internalEmpty);
                }
            }
        } else {
            setInternalEmptyText(internalEmpty, "Brak danych. Spróbuj jeszcze raz");

            // Every Policeman row is loaded and filtered here. The LinkedHashSet drops entries
            // that are equal to an earlier one and keeps the first-seen order.
            RealmResults<Policeman> results = realm.where(Policeman.class).findAll();
            Set<Policeman> set = new LinkedHashSet<>();
            for (Policeman p : results) {
                // With a first name given, both the first and last name must start with the
                // inputs. An empty last name input matches any record, because startsWith("") is
                // true. Without a first name, only the last name prefix counts, and if both are
                // empty every policeman is listed.
                if (!StringUtils.isEmpty(firstName)) {
                    if (StringUtils.startsWith(Utils.replacePolishCharacters(StringUtils.trimToEmpty(p.getFirstName()).toLowerCase()), firstName)
                            && StringUtils.startsWith(Utils.replacePolishCharacters(StringUtils.trimToEmpty(p.getLastName())).toLowerCase(), lastName)) {
                        set.add(p);
                    }
                } else {
                    if (StringUtils.startsWith(Utils.replacePolishCharacters(StringUtils.trimToEmpty(p.getLastName()).toLowerCase()), lastName)) {
                        set.add(p);
                    }
                }
            }
            if (location != null) {
                List<Policeman> result = new ArrayList<>(set);
                // Sorting runs before the empty check, which is harmless because sorting an empty
                // list does nothing.
                sortResults(result, location);
                if (!result.isEmpty()) {
                    setInternalGone(internalEmpty);
                    setListAdapter(new PolicemanListAdapter(getActivity(), null, result, false, location));
                } else {
                    setInternalVisible(internalEmpty);
                }
            } else {
                List<Policeman> result = new ArrayList<>(set);
                if (!result.isEmpty()) {
                    setInternalGone(internalEmpty);
                    setListAdapter(new PolicemanListAdapter(getActivity(), null, result, false, location));
                } else {
                    setInternalVisible(internalEmpty);
                }
            }


        }


        // The adapter item is a Policeman in name mode and a SearchResult in address mode, and
        // each supplies the station and officer ids. Any other item type leaves args empty. The
        // transaction goes on the back stack, so Back returns to this list.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.hideKeyboard(getActivity());
                Bundle args = new Bundle();
                Object obj = getListAdapter().getItem(position);
                if (obj instanceof Policeman) {
                    Policeman policeman = ((Policeman) obj);
                    args.putLong("policeStationIdKey", policeman.getLocationId());
                    args.putLong("policeman_id", policeman.getDzielnicowyId());
                } else if (obj instanceof SearchResult) {
                    SearchResult searchResult = ((SearchResult) obj);
                    args.putLong("policeStationIdKey", searchResult.policeman.getLocationId());
                    args.putLong("policeman_id", searchResult.policeman.getDzielnicowyId());
                }
                PolicemanDetailsFragment detailsFragment = new PolicemanDetailsFragment();
                detailsFragment.setArguments(args);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.search_container, detailsFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

    }

    /**
     * These helpers are null-tolerant wrappers around the empty-message TextView, whose text is
     * set before the search and shown only when no results are found.
     */
    private void setInternalEmptyText(TextView internalEmpty, String message) {
        if (internalEmpty != null) {
            internalEmpty.setText(message);
        }
    }

    private void setInternalVisible(TextView internalEmpty) {
        if (internalEmpty != null) {
            internalEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void setInternalGone(TextView internalEmpty) {
        if (internalEmpty != null) {
            internalEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts ascending by the distance the DAO reports for each policeman's station given location,
     * so the nearest comes first. Each comparison performs two DAO lookups.
     */
    private void sortResults(List<Policeman> result, final LatLng location) {
        Collections.sort(result, new Comparator<Policeman>() {
            @Override
            public int compare(Policeman lhs, Policeman rhs) {
                double leftDistance = PoliceStationsDAO.getInstance().selectPoliceStationByLocationId(lhs.getLocationId(), location).getDistance();
                double rightDistance = PoliceStationsDAO.getInstance().selectPoliceStationByLocationId(rhs.getLocationId(), location).getDistance();

                return Double.valueOf(leftDistance).compareTo(rightDistance);
            }
        });
    }

    /**
     * Same distance ordering as sortResults, taking the station from each SearchResult's
     * policeman.
     */
    private void sortResultsAddress(List<SearchResult> result, final LatLng location) {
        Collections.sort(result, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult lhs, SearchResult rhs) {
                double leftDistance = PoliceStationsDAO.getInstance().selectPoliceStationByLocationId(lhs.policeman.getLocationId(), location).getDistance();
                double rightDistance = PoliceStationsDAO.getInstance().selectPoliceStationByLocationId(rhs.policeman.getLocationId(), location).getDistance();

                return Double.valueOf(leftDistance).compareTo(rightDistance);
            }
        });
    }

    /**
     * Decides whether one district matches the house number and city, and if so appends a
     * SearchResult to result for each policeman with the district's dzielnicowyId. The found flag
     * can be set by several independent rules below, and any one of them is enough.
     */
    private void searchByAddress(String street, String houseNumber, String cityToFind, Realm realm, int parsedHouseNumber, ArrayList<SearchResult> result, District district, Collator collator) {
        // Normalized city, street, from and to are joined with spaces. For example, city "abc" and
        // street "def" give "abc def". Only the city prefix check at the end uses this.
        StringBuilder cityStreet = new StringBuilder();

        boolean found = false;
        if (!TextUtils.isEmpty(district.getCity())) {
            cityStreet.append(Utils.replacePolishCharacters(StringUtils.trimToEmpty(district.getCity()).toLowerCase()));
        }
        if (!TextUtils.isEmpty(district.getStreetName())) {
            cityStreet.append(" ").append(Utils.replacePolishCharacters(StringUtils.trimToEmpty(district.getStreetName()).toLowerCase()));
        }
        if (!TextUtils.isEmpty(district.getStreetFrom())) {
            cityStreet.append(" ").append(Utils.replacePolishCharacters(StringUtils.trimToEmpty(district.getStreetFrom()).toLowerCase()));
        }
        if (!TextUtils.isEmpty(district.getStreetTo())) {
            cityStreet.append(" ").append(Utils.replacePolishCharacters(StringUtils.trimToEmpty(district.getStreetTo()).toLowerCase()));
        }

        int from = -1;
        try {
            // group(1) is the first run of digits, so "12a" and "nr 12" yield 12. If find() failed,
            // group(1) throws and the fallback strips non-digits. If both attempts fail, the value
            // stays -1.
            Pattern p = Pattern.compile("^[^\\d]*(\\d+)");
            Matcher m = p.matcher(StringUtils.trimToEmpty(district.getStreetFrom()));
            if (m.find()) {
                Log.e("Regex", m.group());
            }
            try {
                from = Integer.parseInt(m.group(1));
            } catch (Throwable t2) {
                from = Integer.parseInt(StringUtils.trimToEmpty(district.getStreetFrom()).replaceAll("[^0-9]", ""));
            }

        } catch (Throwable ex) {
        }

        // This extracts the upper bound the same way as from, staying -1 when streetTo holds no
        // digits.
        int to = -1;
        try {

            Pattern p = Pattern.compile("^[^\\d]*(\\d+)");
            Matcher m = p.matcher(StringUtils.trimToEmpty(district.getStreetTo()));
            if (m.find()) {
                Log.e("Regex", m.group());
            }
            try {
                to = Integer.parseInt(m.group(1));
            } catch (Throwable t2) {
                to = Integer.parseInt(StringUtils.trimToEmpty(district.getStreetTo()).replaceAll("[^0-9]", ""));
            }
        } catch (Throwable ex) {
        }


        // This branch takes house numbers made only of letters and spaces. isAlphaSpace is also
        // true for "", but then the length check skips the comparison and the empty-input rule
        // further down decides.
        if (StringUtils.isAlphaSpace(houseNumber)) {


            String s = StringUtils.trimToEmpty(houseNumber).toLowerCase().trim();
            String f = StringUtils.trimToEmpty(district.getStreetFrom()).toLowerCase().trim();
            String t = StringUtils.trimToEmpty(district.getStreetTo()).toLowerCase().trim();
            Log.e("HOuseNumber", "************************");

            Log.e("HOuseNumber", s);
            StringBuilder sb = new StringBuilder();
            sb.append(s).append(" - ").append(f).append(" - ").append(t);
            if (s.length() >= 1) {
                Log.e("HOuseNumber", "      if(s.length()> 1) {");
                char c = s.charAt(0);
                if (f.length() >= 1) {
                    Log.e("HOuseNumber", "      if(f.length()> 1) {");
                    char c1 = f.charAt(0);
                    sb.append("c == c1 ").append(c == c1).append(",");
                    found = c == c1;
                    if (t.length() >= 1) {
                        char c2 = t.charAt(0);

                        sb.append("c == c2 ").append(c == c2).append(",");
                        found = found || c == c2;

                        // letter lies between the range bounds in collation order
                        List<Character> letters = new ArrayList<Character>();
                        letters.add(c);
                        letters.add(c1);
                        letters.add(c2);
                        // With house letter "c", from "a" and to "e", the sorted order is a, c, e
                        // and c sits at index 1, so it matches. With house letter "f", the order
                        // is a, e, f at index 2, so it does not. Only first characters are
                        // compared.
                        Collections.sort(letters, new Comparator<Character>() {
                            @Override
                            public int compare(Character lhs, Character rhs) {
                                return collator.compare("" + lhs, "" + rhs);
                            }
                        });
                        sb.append("letters.indexOf(c) ").append(letters.indexOf(c)).append(",");
                        found = letters.indexOf(c) == 1 || found;

                    }
                }
                Log.e("HOuseNumber", found + "");
                Log.e("HOuseNumber", "************************");

                Log.e("Char", sb.toString());
            }

        } else if (parsedHouseNumber != -1) {

            // A house number equal to either bound matches. Otherwise it must lie in the inclusive
            // range, and an "even" or "odd" street type also requires that parity. For from 10 and
            // to 20 with "even", 14 matches and 15 does not. If to stayed -1, only an exact match
            // on from can succeed.
            if (from == parsedHouseNumber || to == parsedHouseNumber) {
                found = true;
            } else if (from <= parsedHouseNumber && to >= parsedHouseNumber) {
                switch (StringUtils.trimToEmpty(district.getStreetType())) {
                    case "even":
                        if (parsedHouseNumber % 2 == 0) {
                            found = true;
                        }
                        break;
                    case "odd":
                        if (parsedHouseNumber % 2 != 0) {
                            found = true;
                        }
                        break;
                    default:
                        found = true;
                        break;
                }
            }
        }


        String cityStreetFull = cityStreet.toString().toLowerCase();
        // An empty street or house number accepts every district that passes the city check.
        if (TextUtils.isEmpty(street) || TextUtils.isEmpty(houseNumber)) {
            found = true;
        }


        // A district whose street name text contains the typed house number also matches.
        if (StringUtils.contains(district.getStreetName(), houseNumber)) {
            found = true;
        }


        // A district with no range bounds and no digits in its street name matches any house
        // number.
        if (StringUtils.isEmpty(district.getStreetFrom()) && StringUtils.isEmpty(district.getStreetTo())
                && StringUtils.trimToEmpty(district.getStreetNameNoPolishLetters()).replaceAll("[^0-9]", "").isEmpty()) {
            found = true;
        }


        // The composed text begins with the district's city, or with its street when the city is
        // empty, so this is a prefix test against the digit-free city input. Only districts that
        // pass both checks produce results.
        if (cityStreetFull.startsWith(cityToFind) && found) {

            RealmResults<Policeman> policemen = realm.where(Policeman.class).equalTo("dzielnicowyId", district.getDzielnicowyId()).findAll();
            for (Policeman policeman : policemen) {
                String policeStationCity = Utils.replacePolishCharacters(StringUtils.trimToEmpty(PoliceStationsDAO.getInstance().selectPoliceStationByLocationId(policeman.getLocationId(), null).getCity()).toLowerCase());
                Log.e("PoliceStationCity", cityStreetFull + " " + policeStationCity + " " + policeStationCity.startsWith(cityStreetFull));

                result.add(new SearchResult(policeman, district));
            }
        }
    }


    /**
     * Pairs a policeman with the district that matched. The click listener, the distance sort and
     * AddressSearchResultsAdapter read its public fields directly.
     */
    public static class SearchResult {

        public Policeman policeman;
        public District district;

        public SearchResult(Policeman policeman, District district) {
            this.policeman = policeman;
            this.district = district;
        }
    }
}
