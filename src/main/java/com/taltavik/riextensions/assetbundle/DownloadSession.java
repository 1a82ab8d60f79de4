/*
 * Holds a ready flag, an AdConfig instance named lock, and a list of hash strings.
 */
package com.taltavik.riextensions.assetbundle;

import java.util.ArrayList;

import com.taltavik.riextensions.utilities.AdConfig;

public class DownloadSession {
    private boolean ready = true;
    private AdConfig lock = new AdConfig();

    ArrayList<String> hashes = new ArrayList<>();
}
