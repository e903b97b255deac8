/*
 * Shows one policeman, looked up by the station id and policeman id in the fragment arguments. It
 * fills text rows through showText, which hides any row whose text is null or empty, and makes the
 * phone rows dial and the email row open an email intent. His districts become a flat list of city
 * header rows, each followed by its street rows, for an AreaAdapter. The favourite star reads and
 * flips the shared policeman field inside a transaction run through LocationDAO. If the lookup
 * finds nothing, the view is left as inflated, with no listeners set.
 */
package com.evririo.android.mk.ui.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.District;
import com.evririo.android.mk.model.Event;
import com.evririo.android.mk.model.Location;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.utils.BaseFragment;
import com.evririo.android.mk.utils.Logger;
import com.evririo.android.mk.utils.Utils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Detail screen for one policeman, found by the arguments "policeStationIdKey" and
 * "policeman_id"; his districts are listed grouped by city.
 */
public class PolicemanDetailsFragment extends BaseFragment {

    /**
     * Bound in onViewCreated; until then it is null, which toggleFavouriteDrawableChange checks
     * for.
     */
    private ImageView favouriteButton;

    /**
     * Set once per view creation and shared with the favourite methods, which check isValid()
     * before reading it.
     */
    private Policeman policeman;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_policeman_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing argument yields -1, and that value is passed on to both lookups unchanged.
        long locationId = getArguments().getLong("policeStationIdKey", -1);
        policeman = PoliceStationsDAO.getInstance().selectPolicemanByLocationIdAsync(locationId, getArguments().getLong("policeman_id", -1));
        // On a miss the method returns before any row is filled, so the favourite button gets no
        // click listener and keeps its layout icon.
        if (policeman == null) {
            Logger.w("Policeman not found for location " + locationId);
            return;
        }
        showText(view, R.id.policeman_name, Utils.getNameFromRankId(policeman.getRankId()) + " " + policeman.getFirstName() + " " + policeman.getLastName());
        Location location = LocationDAO.getInstance().selectLocationByIdAsync(locationId);
        // A missing station passes null, which showText turns into a hidden row.
        showText(view, R.id.police_station_name, location != null ? location.getName() : null);
        showPhone(view, R.id.policeman_phone, R.string.tel_info, policeman.getPhone());
        showPhone(view, R.id.policeman_cellphone, R.string.policeman_cellphone_info, policeman.getCellphone());

        final String email = policeman.getEmail();
        // showText returns the view it filled, so the listener is chained on; it is attached even
        // when the email is empty and the row is hidden.
        showText(view, R.id.policeman_email, email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from building or starting the email intent is reported with the
                // activity_not_found toast.
                try {
                    startActivity(Utils.newEmailIntent(email, null, null, null));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.activity_not_found, Toast.LENGTH_LONG).show();
                }
            }
        });

        showText(view, R.id.policeman_description, policeman.getContent());
        // The priority task is wrapped in its format string only when present; otherwise null
        // hides the row.
        showText(view, R.id.policeman_priority_task, StringUtils.isEmpty(policeman.getPriorityTask()) ? null
                : getString(R.string.policeman_priority_task_info, policeman.getPriorityTask()));
        final List<String> events = new ArrayList<>();
        for (Event event : policeman.getEvents()) {
            events.add(event.getContent());
        }
        // Event texts are joined one per line, so events "A" and "B" give "A\nB" inside the
        // format; no events give null and hide the row.
        showText(view, R.id.policeman_events, events.isEmpty() ? null
                : getString(R.string.policeman_events_info, StringUtils.join(events, "\n")));

        RecyclerView districts = ButterKnife.findById(view, R.id.policeman_districts);
        districts.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list is laid out in full inside the page's scroll view.
        districts.setNestedScrollingEnabled(false);
        // The adapter receives the already grouped rows; see getAreaItems for their order.
        districts.setAdapter(new AreaAdapter(getAreaItems(policeman), getActivity()));

        favouriteButton = ButterKnife.findById(view, R.id.favourite_button);
        // Sets the icon for the stored favourite value before any tap can change it.
        toggleFavouriteDrawableChange();
        // The icon is refreshed after the transaction so that it reflects the toggled value.
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeUpdatePolicemanIsFavourite();
                toggleFavouriteDrawableChange();
            }
        });
    }

    /**
     * Empty text hides the view.
     */
    private TextView showText(View root, int id, String text) {
        TextView textView = ButterKnife.findById(root, id);
        // The else branch only sets text and leaves visibility as the layout defined it.
        if (StringUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
        return textView;
    }

    /**
     * A tap dials the number, as on the police station screen.
     */
    private void showPhone(View root, int id, int formatId, final String phone) {
        // A null or empty phone becomes null text, which hides the row; a present one is shown
        // through its format string.
        showText(root, id, StringUtils.isEmpty(phone) ? null : getString(formatId, phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The raw number is appended to "tel:" unescaped, and ACTION_VIEW on that URI
                    // opens the dialer.
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (Exception e) {
                    // A failure is only logged; the user sees no message.
                    Logger.e("Error when try  call to policeman, phone nr : " + phone, e);
                }
            }
        });
    }

    /**
     * A city row, then the street rows of that city, cities in the order they first appear.
     */
    private static List<AreaAdapter.Item> getAreaItems(Policeman policeman) {
        // LinkedHashMap keeps cities in first-seen order: districts (A, s1), (B, s2), (A, s3) give
        // rows A, s1, s3, B, s2.
        Map<String, List<String>> streetsByCity = new LinkedHashMap<>();
        for (District district : policeman.getDistricts()) {
            // A null city is a valid key here, so districts without a city form one group of their
            // own.
            List<String> streets = streetsByCity.get(district.getCity());
            if (streets == null) {
                streets = new ArrayList<>();
                streetsByCity.put(district.getCity(), streets);
            }
            streets.add(getStreetText(district));
        }
        List<AreaAdapter.Item> items = new ArrayList<>();
        for (Map.Entry<String, List<String>> city : streetsByCity.entrySet()) {
            // true marks the city header row; the street rows that follow are passed false.
            items.add(new AreaAdapter.Item(city.getKey(), true));
            for (String street : city.getValue()) {
                items.add(new AreaAdapter.Item(street, false));
            }
        }
        return items;
    }

    /**
     * Written as in the address search results: "street from-to", the city standing in for an
     * empty street, then the even or odd note.
     */
    private static String getStreetText(District district) {
        // An empty street falls back to the city, and defaultString turns a remaining null into
        // "". Example: street "Main", from "1", to "9", type "odd" give "Main 1-9 (nr
        // nieparzyste)"; with an empty to it is "Main 1".
        StringBuilder text = new StringBuilder(StringUtils.defaultString(StringUtils.defaultIfEmpty(district.getStreetName(), district.getCity())));
        text.append(" ").append(StringUtils.defaultString(district.getStreetFrom()));
        if (!StringUtils.isEmpty(district.getStreetTo())) {
            text.append("-").append(district.getStreetTo());
        }
        // trimToEmpty maps null to "", which matches no case, so nothing is appended; any value
        // other than "even" or "odd" also appends nothing.
        switch (StringUtils.trimToEmpty(district.getStreetType())) {
            case "even":
                text.append(" (nr parzyste)");
                break;
            case "odd":
                text.append(" (nr nieparzyste)");
                break;
        }
        // The trim drops the trailing space left when streetFrom is empty, so an empty street with
        // city "X" and nothing else gives "X".
        return StringUtils.trim(text.toString());
    }

    private void toggleFavouriteDrawableChange() {
        // Skipped when the button is not bound yet, the lookup failed, or the policeman is no
        // longer valid.
        if (favouriteButton != null && policeman != null && policeman.isValid()) {
            favouriteButton.setImageDrawable(getResources().getDrawable(policeman.isFavourite() ? R.drawable.ic_star : R.drawable.ic_star_outline));
        }
    }

    private void executeUpdatePolicemanIsFavourite() {
        LocationDAO.getInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Validity is checked again inside the transaction; when it fails the flag is left
                // as it was.
                if (policeman.isValid())
                    policeman.setFavourite(!policeman.isFavourite());
            }
        });
    }
}
