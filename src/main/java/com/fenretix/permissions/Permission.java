/*
 * Defines the permission groups the SDK asks for. The constructor is private, so the only
 * instances are CAMERA and the storage group that storage() returns, and callers can compare
 * groups by identity.
 */
package com.fenretix.permissions;

import android.Manifest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A group of Android permissions the SDK asks for together, under one name. */
public final class Permission {
    public static final Permission CAMERA = new Permission("camera", Collections.singletonList(Manifest.permission.CAMERA));
    private static final Permission STORAGE = new Permission("storage", Arrays.asList(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));

    private final String name;
    private final List<String> permissions;

    private Permission(String name, List<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public static Permission storage() {
        return STORAGE;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself; both lists here are fixed-size, so adding to them throws.
     */
    public List<String> getPermissions() {
        return permissions;
    }
}
