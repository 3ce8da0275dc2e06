/*
 * Plain data holder pairing an integer id with a latLng string; toString prints both.
 */
package app.lbs;

public class IpLbsModel {


    @Override
    public String toString() {
        return "IpLbsModel{" +
                "id=" + id +
                ", latlng='" + latLng + '\'' +
                '}';
    }

    /**
     * Leaves id at 0 and latLng null.
     */
    public IpLbsModel() {
    }

    public int id;
    public String latLng;

    public IpLbsModel(int id, String latlng) {
        this.id = id;
        this.latLng = latlng;
    }




}
