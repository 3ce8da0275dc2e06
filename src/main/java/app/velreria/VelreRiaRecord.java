/*
 * Maps a key/value pair to the "velreria" table through ORMLite annotations. The no-argument
 * constructor lets ORMLite build records when reading rows.
 */
package app.velreria;

import com.alibaba.j256.ormlite.field.DatabaseField;
import com.alibaba.j256.ormlite.table.DatabaseTable;

/**
 * Key/value row stored in the "velreria" table.
 */
@DatabaseTable(tableName = "velreria")
public class VelreRiaRecord {
    /**
     * The database assigns this id on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setId(int i) {
        id = i;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @DatabaseField(columnName = "key")
    public String key;

    @DatabaseField(columnName = "value")
    public String value;

    public VelreRiaRecord() {

    }

    /**
     * The id stays 0 until the record is inserted.
     */
    public VelreRiaRecord(String _key, String _value) {
        this.key = _key;
        this.value = _value;
    }


}
