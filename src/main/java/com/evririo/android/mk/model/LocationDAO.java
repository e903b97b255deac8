/*
 * Stores police station locations and Policeman records in the default Realm database. Before
 * saving, station lists get lowercase, accent-free search fields and keep the favourite flag and
 * last-search time of any stored copy. The list is then cut into 500-item chunks, and each chunk
 * is written by its own background task. Policeman records are read one at a time from a JSON
 * array, merged with the per-user fields already stored, and written in batches. After that,
 * stored Policeman rows and districts missing from the feed are deleted. The static savedCount and
 * totalCount counters are reset at the start of each stream sync, and savedCount goes up once per
 * parsed object.
 */
package com.evririo.android.mk.model;

import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.evririo.android.mk.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Singleton with no state of its own; each method opens its own default Realm instance.
 */
public final class LocationDAO {

    /**
     * Created lazily on the first getInstance call.
     */
    private static LocationDAO instance;

    private LocationDAO() {
        //empty
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized LocationDAO getInstance() {
        if (instance == null) instance = new LocationDAO();
        return instance;
    }

    /**
     * Runs on the calling thread despite its name, and returns the same result as
     * selectLocationById.
     */
    public synchronized Location selectLocationByIdAsync(final long locationId) {
        return selectLocationById(locationId);
    }

    private synchronized Location selectLocationById(final long locationId) {
        // findFirst returns the first Location whose locationId column equals the argument, or
        // null when no row matches.
        return Realm.getDefaultInstance().where(Location.class).equalTo("locationId", locationId).findFirst();
    }


    /**
     * The returned task completes when every chunk write has finished; Task.whenAll faults if any
     * chunk task faults. Example: 1,234 locations are partitioned into 500, 500 and 234, giving
     * three background writes.
     */
    public Task<Void> saveAllPoliceStations(final List<Location> locations) {
        // The count is read before any write, so it shows the number of rows stored before this
        // save.
        Log.e("Parse", "toSave locations size: " + locations.size() + "  " + Realm.getDefaultInstance().where(Location.class).count());
        // Task.forResult yields an already-completed task, and continueWithTask without an
        // executor runs the continuation at once on the current thread. The enrichment below
        // therefore runs on the caller's thread, and only the writes move to the background.
        return Task.forResult(ListUtils.partition(locations, 500)).continueWithTask(new Continuation<List<List<Location>>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<List<Location>>> task) throws Exception {
                final List<Task<Void>> taskList = new ArrayList<>();
                // This instance is used only to look up existing rows and is closed before the
                // continuation returns.
                final Realm realm = Realm.getDefaultInstance();
                List<List<Location>> listOfLists = task.getResult();
                for (List<Location> locations : listOfLists) {
                    for (Location location : locations) {
                        // City search text is set only for a non-blank city; otherwise the field
                        // keeps whatever the incoming object already holds.
                        if (!StringUtils.isBlank(location.getCitySafe())) {
                            location.setCityNoPolishLetters(Utils.replaceLowercasePolishCharacters(StringUtils.lowerCase(location.getCitySafe())));
                        }
                        // trimToEmpty turns a null voivodeship into an empty string first, so this
                        // field is set on every location.
                        location.setVoievodeship2(Utils.lowercaseAndReplacePolishCharacters(StringUtils.trimToEmpty(location.getVoievodeship())));
                        if (!StringUtils.isBlank(location.getStreetSafe())) {
                            location.setStreetNameNoPolishLetters(Utils.replaceLowercasePolishCharacters(StringUtils.lowerCase(location.getStreetSafe())));
                        }
                        // The incoming getId value is matched against the stored locationId
                        // column.
                        Location existingLocation = realm.where(Location.class).equalTo("locationId", location.getId()).findFirst();
                        if (existingLocation != null) {
                            // Copying the user's last-search time and favourite flag onto the
                            // incoming object keeps the upsert in savePoliceStations from
                            // overwriting them with incoming values.
                            location.setLastSearch(existingLocation.getLatestSearchTimestamp());
                            location.setIsFavourite(existingLocation.isFavourite());
                        }
                    }
                    // callInBackground starts each chunk's task immediately, so chunks can be
                    // written concurrently, each in its own transaction.
                    taskList.add(savePoliceStations(locations));
                }
                // Closed after all lookups are done; the background writes open their own
                // instances because a Realm instance is tied to the thread that opened it.
                realm.close();
                return Task.whenAll(taskList);
            }
        });
    }

    /**
     * Writes one chunk on Bolts' background executor, using a Realm instance opened and closed on
     * that worker thread.
     */
    private Task<Void> savePoliceStations(final List<Location> locations) {
        Timber.e("save police stations " + locations);
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Realm realm = Realm.getDefaultInstance();
                try {
                    Log.e("Parse", "location sync start");
                    // Each chunk commits in its own transaction, so a failure in one chunk leaves
                    // chunks that are already committed in place, and cancels its own.
                    realm.beginTransaction();
                    // copyToRealmOrUpdate inserts rows with new primary keys and overwrites rows
                    // whose primary key already exists.
                    realm.copyToRealmOrUpdate(locations);
                    realm.commitTransaction();
                    Log.e("Parse", "location sync end");
                    return null;
                } finally {
                    // A transaction is still open here only if copy or commit threw; the exception
                    // still propagates and faults the returned task.
                    if (realm.isInTransaction()) realm.cancelTransaction();
                    realm.close();
                }
            }
        });
    }

    /**
     * Runs the block in a transaction on a fresh default instance, and closes that instance
     * whether the block succeeds or throws.
     */
    public void executeTransaction(Realm.Transaction transaction) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(transaction);
        } finally {
            realm.close();
        }
    }

    /**
     * The reader must be positioned just before a JSON array of objects. The method works in four
     * phases: it snapshots the stored ids and district ids, parses each object and merges it with
     * its stored copy, writes the parsed objects in batches, then deletes the stored rows the feed
     * no longer contains.
     */
    static void savePolicemansSync(final List<Policeman> policemenFromBase, final JsonReader reader) throws IOException {

        // Stored and incoming ids, and stored and incoming district ids per id, are collected
        // separately and compared only after the whole array is read.
        final List<Long> existingDzielnicowyIds = new ArrayList<>();
        final List<Long> incomingDzielnicowyIds = new ArrayList<>();
        final Map<Long, List<Long>> existingDzielnicowyDistricts = new HashMap<>();
        final Map<Long, List<Long>> incomingDzielnicowyDistricts = new HashMap<>();
        // totalCount is set to a fixed value, not to the real number of objects in the stream.
        savedCount = 0;
        totalCount = 8000;

        Log.e("Parse", "policeman sync start");
        final Realm realmParse = Realm.getDefaultInstance();
        try {

            reader.beginArray();

            final List<Policeman> psSync = new ArrayList<>();

            // The snapshot is taken before any write, so the later comparison is made against the
            // state that existed before this sync.
            for (final Policeman policeman : realmParse.where(Policeman.class).findAll()) {
                existingDzielnicowyIds.add(policeman.getDzielnicowyId());
                List<Long> districtIds = new ArrayList<>();
                for (final District district : policeman.getDistricts()) {
                    districtIds.add(district.getDistrictId());
                }
                existingDzielnicowyDistricts.put(policeman.getDzielnicowyId(), districtIds);
            }


            while (reader.hasNext()) {

                reader.beginObject();

                final Policeman policemanDto = new Policeman();
                while (reader.hasNext()) {
                    String name;
                    // nextName throws IllegalStateException when the next token is not a name; the
                    // empty name then falls to the default case, which skips the value.
                    try {
                        name = reader.nextName();
                    } catch (IllegalStateException e) {
                        name = "";
                    }
                    // At this level a null is consumed and the switch is not run, so the field
                    // keeps its default. Every nextSafe call below therefore receives false and
                    // reads a real value.
                    boolean skipValue = (reader.peek() == JsonToken.NULL);

                    if (skipValue) {
                        reader.skipValue();
                    } else {
                        switch (name) {
                            case "did":
                                policemanDto.setDzielnicowyId(nextSafeLong(reader, skipValue));
                                // Only objects with a non-null "did" count as incoming; an object
                                // without one is saved but can never protect a stored id from
                                // deletion.
                                incomingDzielnicowyIds.add(policemanDto.getDzielnicowyId());
                                break;
                            case "dlid":
                                policemanDto.setLocationId(nextSafeLong(reader, skipValue));
                                break;
                            case "dpid":
                                policemanDto.setParentId(nextSafeLong(reader, skipValue));
                                break;
                            case "dem":
                                policemanDto.setEmail(nextSafeString(reader, skipValue));
                                break;
                            case "dfn":
                                policemanDto.setFirstName(nextSafeString(reader, skipValue));
                                break;
                            case "dln":
                                policemanDto.setLastName(nextSafeString(reader, skipValue));
                                break;
                            case "do":
                                policemanDto.setContent(nextSafeString(reader, skipValue));
                                break;
                            case "dcp":
                                policemanDto.setCellphone(nextSafeString(reader, skipValue));
                                break;
                            case "dp":
                                policemanDto.setPhone(nextSafeString(reader, skipValue));
                                break;
                            case "drid":
                                policemanDto.setRankId(nextSafeInt(reader, skipValue));
                                break;
                            case "dprt":
                                policemanDto.setPriorityTask(nextSafeString(reader, skipValue));
                                break;
                            // "r" holds an array of district objects; their ids are collected for
                            // the district comparison after the stream is read.
                            case "r":
                                reader.beginArray();
                                List<Long> districtIds = new ArrayList<>();
                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    District district = new District();
                                    while (reader.hasNext()) {
                                        String districtKey = reader.nextName();
                                        // Here a null is consumed but the switch still runs. The
                                        // nextSafe calls then return 0 or an empty string, and the
                                        // default skip passes an unknown key, without reading further.
                                        boolean skipDistrictValue = (reader.peek() == JsonToken.NULL);
                                        if (skipDistrictValue) {
                                            reader.skipValue();
                                        }
                                        switch (districtKey) {
                                            case "rid":
                                                district.setDistrictId(nextSafeLong(reader, skipDistrictValue));
                                                // A null "rid" still adds 0 to the list. For
                                                // example, {"rid":null} consumes the null,
                                                // nextSafeLong returns 0L, and 0 is recorded.
                                                districtIds.add(district.getDistrictId());
                                                break;
                                            case "rd":
                                                district.setDzielnicowyId(nextSafeLong(reader, skipDistrictValue));
                                                break;
                                            case "rn":
                                                district.setStreetType(nextSafeString(reader, skipDistrictValue));
                                                break;
                                            case "ru":
                                                district.setStreetName(nextSafeString(reader, skipDistrictValue));
                                                try {
                                                    if (!StringUtils.isBlank(district.getStreetName())) {
                                                        district.setStreetNameNoPolishLetters(Utils.replaceLowercasePolishCharacters(StringUtils.lowerCase(district.getStreetName())));
                                                    }
                                                } catch (Throwable t) {
                                                    // normalization failures are ignored
                                                }
                                                break;
                                            case "rf":
                                                district.setStreetFrom(nextSafeString(reader, skipDistrictValue));
                                                try {
                                                    if (!StringUtils.isBlank(district.getStreetFrom())) {
                                                        // Non-digits are stripped before parsing. For
                                                        // example, "12a" becomes "12", giving 12. A value
                                                        // with no digits becomes "", which isNumeric
                                                        // rejects, so no number is set. A digit string too
                                                        // large for an int makes parseInt throw, and the
                                                        // catch swallows that.
                                                        String cleaned = StringUtils.trimToEmpty(district.getStreetFrom()).replaceAll("[^0-9]", "");
                                                        if (StringUtils.isNumeric(cleaned)) {
                                                            district.setStreetFromInt(Integer.parseInt(cleaned));
                                                        }
                                                    }
                                                } catch (Throwable t) {
                                                    // normalization failures are ignored
                                                }
                                                break;
                                            case "rt":
                                                district.setStreetTo(nextSafeString(reader, skipDistrictValue));
                                                try {
                                                    if (!StringUtils.isBlank(district.getStreetTo())) {
                                                        String cleaned = StringUtils.trimToEmpty(district.getStreetTo()).replaceAll("[^0-9]", "");
                                                        if (StringUtils.isNumeric(cleaned)) {
                                                            district.setStreetToInt(Integer.parseInt(cleaned));
                                                        }
                                                    }
                                                } catch (Throwable t) {
                                                    // normalization failures are ignored
                                                }
                                                break;
                                            case "rc":
                                                district.setCity(nextSafeString(reader, skipDistrictValue));
                                                try {
                                                    if (!StringUtils.isBlank(district.getCity())) {
                                                        district.setCityNoPolishLetters(Utils.replaceLowercasePolishCharacters(StringUtils.lowerCase(district.getCity())));
                                                    }
                                                } catch (Throwable t) {
                                                    // normalization failures are ignored
                                                }
                                                break;
                                            default:
                                                if (!skipDistrictValue) reader.skipValue();
                                                break;
                                        }
                                    }
                                    reader.endObject();
                                    policemanDto.getDistricts().add(district);
                                }
                                // The key is the id read so far, so if "did" comes after "r"
                                // within the same object, these districts are stored under the
                                // earlier default id.
                                incomingDzielnicowyDistricts.put(policemanDto.getDzielnicowyId(), districtIds);
                                reader.endArray();
                                break;
                            // Events are parsed like districts and attached to the object. They
                            // replace the stored events, which are deleted further down.
                            case "e":
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    Event event = new Event();
                                    while (reader.hasNext()) {
                                        String eventKey = reader.nextName();
                                        boolean skipEventValue = (reader.peek() == JsonToken.NULL);
                                        if (skipEventValue) {
                                            reader.skipValue();
                                        }
                                        switch (eventKey) {
                                            case "eid":
                                                event.setEventId(nextSafeLong(reader, skipEventValue));
                                                Timber.d("Event id: " + event.getEventId());
                                                break;
                                            case "ed":
                                                event.setDzielnicowyId(nextSafeLong(reader, skipEventValue));
                                                break;
                                            case "ec":
                                                event.setContent(nextSafeString(reader, skipEventValue));
                                                try {
                                                    if (!StringUtils.isBlank(event.getContent())) {
                                                        event.setContentNoPolishLetters(Utils.replaceLowercasePolishCharacters(StringUtils.lowerCase(event.getContent())));
                                                    }
                                                } catch (Throwable t) {
                                                    // normalization failures are ignored
                                                }
                                                break;
                                            default:
                                                if (!skipEventValue) reader.skipValue();
                                                break;
                                        }
                                    }
                                    reader.endObject();
                                    policemanDto.getEvents().add(event);
                                }
                                reader.endArray();
                                break;
                            // skipValue also passes over nested arrays and objects under unknown
                            // keys.
                            default:
                                reader.skipValue();
                                break;

                        }
                    }
                }
                reader.endObject();
                // Counts parsed objects, including ones still waiting in psSync, for readers of
                // the static progress counter.
                savedCount++;
                Timber.e("saving policemans " + savedCount);
                // Batches already committed are visible to this query; objects still in psSync are
                // not.
                Policeman policemanInDb = realmParse.where(Policeman.class).equalTo("dzielnicowyId", policemanDto.getDzielnicowyId()).findFirst();
                if (policemanInDb != null) {
                    policemanDto.setLastSearch(policemanInDb.getLatestSearchTimestamp());
                    policemanDto.setFavourite(policemanInDb.isFavourite());

                    // stored events are removed; the incoming ones replace them
                    if (policemanInDb.getEvents() != null) {
                        // The ids are copied into an ArrayList before deletion so the loop does
                        // not walk a list that the deletions change. Each event is deleted in its
                        // own transaction.
                        for (final Event event : new ArrayList<>(policemanInDb.getEvents())) {
                            realmParse.beginTransaction();
                            Event eventToRemove = realmParse.where(Event.class).equalTo("eventId", event.getEventId()).findFirst();
                            eventToRemove.deleteFromRealm();
                            realmParse.commitTransaction();
                        }
                    }
                }

                psSync.add(policemanDto);
                // A batch is flushed once it exceeds 500 entries, so at 501. For example, 1,200
                // objects flush at 501 and again at the next 501, and the remaining 198 are
                // written after the loop.
                if (psSync.size() > 500) {
                    realmParse.beginTransaction();
                    realmParse.copyToRealmOrUpdate(psSync);
                    realmParse.commitTransaction();
                    psSync.clear();
                }

            }

            reader.endArray();


            // Writes the last partial batch.
            if (psSync.size() > 0) {
                realmParse.beginTransaction();
                realmParse.copyToRealmOrUpdate(psSync);
                realmParse.commitTransaction();
                psSync.clear();
            }

            // With no Policeman stored before the sync, there is nothing to compare, so the
            // deletion pass is skipped.
            if (!existingDzielnicowyIds.isEmpty()) {
                try {
                    // Afterwards the list holds ids that were stored before but are absent from
                    // the feed. For example, stored [1,2,3] and incoming [2,3,4] leave [1], which
                    // is deleted.
                    existingDzielnicowyIds.removeAll(incomingDzielnicowyIds);
                } catch (Throwable t) {
                    Crashlytics.logException(t);
                }
                for (Long id : existingDzielnicowyIds) {
                    Policeman toRemove = realmParse.where(Policeman.class).equalTo("dzielnicowyId", id).findFirst();
                    if (toRemove != null) {
                        realmParse.beginTransaction();
                        toRemove.deleteFromRealm();
                        realmParse.commitTransaction();
                    }
                }

            } else {
                Timber.e("Czyste dane. Pomijam sprawdzanie usuniętych policjantów");
            }

            // Only ids that had an "r" array in the feed and were stored before are compared.
            // District rows no longer listed under that id are deleted, one transaction per
            // district id.
            for (Map.Entry<Long, List<Long>> incomingDzielnicowyDistrictsEntry : incomingDzielnicowyDistricts.entrySet()) {
                List<Long> existingDzielnicowyDistrictsById = existingDzielnicowyDistricts.get(incomingDzielnicowyDistrictsEntry.getKey());
                if (existingDzielnicowyDistrictsById != null) {
                    try {
                        existingDzielnicowyDistrictsById.removeAll(incomingDzielnicowyDistrictsEntry.getValue());
                    } catch (Throwable t) {
                        Crashlytics.logException(t);
                    }
                    for (final Long districtId : existingDzielnicowyDistrictsById) {
                        realmParse.beginTransaction();
                        realmParse.where(District.class)
                                .equalTo("dzielnicowyId", incomingDzielnicowyDistrictsEntry.getKey())
                                .equalTo("districtId", districtId)
                                .findAll().deleteAllFromRealm();
                        realmParse.commitTransaction();
                    }
                }
            }

            // The collections are cleared to drop references once the sync is finished.
            existingDzielnicowyIds.clear();
            incomingDzielnicowyIds.clear();
            existingDzielnicowyDistricts.clear();
            incomingDzielnicowyDistricts.clear();
            System.gc();

            // psSync has been emptied by this point, so the first number logged is always 0.
            Timber.e("policeman sync end " + psSync.size() + " inDb " + realmParse.where(Policeman.class).count());
        } finally {
            // A parse or write error leaves no transaction open.
            if (realmParse.isInTransaction()) realmParse.cancelTransaction();
            realmParse.close();
        }
    }


    /**
     * The nextSafe helpers return a default without touching the reader when the caller has
     * already consumed a null; otherwise they read the next token.
     */
    private static String nextSafeString(final JsonReader reader, final boolean skipValue) throws IOException {
        return skipValue ? StringUtils.EMPTY : reader.nextString();
    }

    private static int nextSafeInt(final JsonReader reader, final boolean skipValue) throws IOException {
        return skipValue ? 0 : reader.nextInt();
    }

    private static long nextSafeLong(final JsonReader reader, final boolean skipValue) throws IOException {
        return skipValue ? 0L : reader.nextLong();
    }

    /**
     * Mutable static counters shared by every caller; savePolicemansSync resets both and updates
     * savedCount as it parses.
     */
    public static int savedCount = 0;
    public static int totalCount = 0;
}
