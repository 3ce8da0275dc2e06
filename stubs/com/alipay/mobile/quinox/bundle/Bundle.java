// Stand-in for the quinox bundle (host framework): a bundle's name and the file it is in.
package com.alipay.mobile.quinox.bundle;

public class Bundle implements IBundle {
    private final String name;
    private final String location;

    public Bundle(String name, String location) {
        this.name = name;
        this.location = location;
    }

    public String getName() { return name; }

    @Override
    public String getLocation() { return location; }
}
