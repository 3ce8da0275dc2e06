/*
 * Pairs a module name with an integer type to key the per-module TLS settings map in TlsConfig;
 * two keys are equal when both name and type match.
 */
package net.ralmero;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 业务方模块key
 */
public class ModuleKey {

    public String name;
    public int type;

    public ModuleKey(@NonNull String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ModuleKey)) {
            return false;
        }
        ModuleKey other = (ModuleKey) obj;
        return TextUtils.equals(this.name, other.getName()) && type == other.getType();
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Uses name directly, so a null name throws NullPointerException here; changing name or
        // type after the key is put into a HashMap changes its hash and hides the entry.
        result = 31 * result + name.hashCode();
        result = 31 * result + type;
        return result;
    }
}
