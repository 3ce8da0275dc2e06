// Stand-in for the device record of the SmoothBluetooth library (classic Bluetooth SPP), as the repackaged copy
// names it: a device's name, address and whether it is paired.
package connection;

public class ConnectionInfo {
    private final String name;
    private final String address;
    private final boolean paired;

    public ConnectionInfo(String name, String address, boolean paired) {
        this.name = name;
        this.address = address;
        this.paired = paired;
    }

    public String getAddress() {
        return address;
    }
}
