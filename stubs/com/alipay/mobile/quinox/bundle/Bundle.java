// Stand-in for the quinox bundle (host framework): a bundle's name, the file it is in and its version.
package com.alipay.mobile.quinox.bundle;

public class Bundle implements IBundle {
    private final String name;
    private final String location;
    private final String version;

    public Bundle(String name, String location) {
        this(name, location, null);
    }

    public Bundle(String name, String location, String version) {
        this.name = name;
        this.location = location;
        this.version = version;
    }

    public String getName() { return name; }

    @Override
    public String getLocation() { return location; }

    public String getVersion() { return version; }
}
