/*
 * Reads JSON from a Reader into model objects with one shared Gson instance.
 */
package com.zaltafen.pmx_client.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltafen.pmx_client.models.profile.CoversContainer;
import com.zaltafen.pmx_client.models.profile.Place;
import com.zaltafen.pmx_client.models.profile.Profile;

import java.io.Reader;
import java.util.List;

public class GsonHelper {

    private static final Gson GSON = new Gson();

    public static Profile parseProfileFromReader(Reader reader) {
        return GSON.fromJson(reader, Profile.class);
    }

    public static CoversContainer parseCoversContainerFromReader(Reader reader) {
        return GSON.fromJson(reader, CoversContainer.class);
    }

    /** The places JSON is an array of places. */
    public static List<Place> parsePlacesFromReader(Reader reader) {
        // The anonymous TypeToken subclass keeps the List<Place> generic type at runtime, so Gson
        // builds Place elements rather than maps; input that ends before any value yields null.
        return GSON.fromJson(reader, new TypeToken<List<Place>>() { }.getType());
    }
}
