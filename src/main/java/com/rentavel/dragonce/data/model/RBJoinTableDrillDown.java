/*
 * Describes a drill-down into a joined table: the table's name, its RBTableMeta, and column
 * identifiers copied as strings from a JSON array. It gives a display name derived from the table
 * name, finds the source column through the table's data sources, and reports whether the table is
 * linked.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.StringDecoder;

public class RBJoinTableDrillDown implements Serializable {
    public String tableName;
    public RBTableMeta table;
    public ArrayList<String> columns;

    public RBJoinTableDrillDown(String tableName, RBTableMeta table, JSONArray columnIdx) {
        this.tableName = tableName;
        this.table = table;
        this.columns = new ArrayList<>();
        for (int i = 0; i < columnIdx.length(); i++)
            this.columns.add(columnIdx.optString(i));
    }

    /**
     * One fixed table name maps to a decoded label. Names that start with a decoded prefix lose
     * their first three characters, e.g. a 10-character name becomes its last 7. Every other name
     * is returned unchanged.
     */
    public String getDisplayName() {
        if (StringDecoder.decode(new byte[]{}).equals(getTableName()))
            return StringDecoder.decode(new byte[]{});
        else if (getTableName().startsWith(StringDecoder.decode(new byte[]{})))
            return getTableName().substring(3, getTableName().length());
        else
            return getTableName();
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Looks up this table's RBDataSource in the table metadata by tableName and returns its
     * column, which is null when the source defines none.
     */
    public String getSourceColumn() {
        return ((RBDataSource) table.getDataSources().get(tableName)).getColumn();
    }

    public RBTableMeta getTable() {
        return table;
    }

    public ArrayList<String> getColumns() {
        return columns;
    }

    /**
     * Linked status comes from the table metadata's isMarked flag.
     */
    public boolean isLinked() {
        return table.isMarked();
    }
}
