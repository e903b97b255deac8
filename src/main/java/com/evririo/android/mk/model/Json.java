/*
 * Gson container whose "d" key holds policemen and whose "k" key holds locations; both start as
 * empty lists.
 */
package com.evririo.android.mk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Json {

    @Expose
    @SerializedName("d")
    private List<Policeman> policeman = new ArrayList<>();
    @Expose
    @SerializedName("k")
    private List<Location> komendy = new ArrayList<>();
}
